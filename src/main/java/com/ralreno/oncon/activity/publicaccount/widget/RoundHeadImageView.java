/*
 * Shows a circular avatar for a public account id. The view keeps a placeholder drawable made from
 * a drawable resource. setMobile starts a Glide load that shows that placeholder, crops the loaded
 * image to a circle and keys the cache on the id's current head version. setDefaultImage only
 * replaces the placeholder, so it must be called before setMobile to affect that load.
 */
package com.ralreno.oncon.activity.publicaccount.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AvatarModel;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import unnamed.HeadVersionCache;

/**
 * 圆形头像
 */
public class RoundHeadImageView extends ImageView {

    private String mobile;

    private int defaultImage = R.drawable.head_publicaccount;

    /**
     * Built from the application's resources, not the view's Context, and decoded again for every
     * view instance.
     */
    private RoundedBitmapDrawable placeholder = RoundedBitmapDrawableFactory.create(MyApplication.getInstance().getResources(),
            BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), defaultImage));

    public RoundHeadImageView(Context context) {
        super(context);
    }

    public RoundHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundHeadImageView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置默认图片
     */
    public void setDefaultImage(int imgId) {
        this.defaultImage = imgId;
        placeholder = RoundedBitmapDrawableFactory.create(MyApplication.getInstance().getResources(),
                BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), defaultImage));
    }

    /**
     * 订阅号头像
     */
    public void setMobile(String pubId) {
        // Making the placeholder circular lets it match the CircleCrop result while the image
        // loads.
        placeholder.setCircular(true);
        this.mobile = pubId;
        // This version string becomes the Glide signature below. When the cached version for this
        // id changes, the cache key changes and the image is fetched again.
        String signature = HeadVersionCache.getInstance().getVersion(pubId);

        AvatarModel imgUrl = new AvatarModel(pubId);

        RequestOptions options = new RequestOptions().fitCenter()
                .placeholder(placeholder)
                .transform(new CircleCrop())
                .signature(new ObjectKey(signature));

        Glide.with(MyApplication.getInstance()).load(imgUrl).apply(options).into(this);
    }

    public String getMobile() {
        return mobile;
    }

}
