/*
 * An ImageView that shows a rounded avatar loaded through Glide, either for one person by number
 * or for a group built from its member numbers. Each load uses a cache signature built from
 * HeadVersionCache, so a changed version makes Glide bypass its cached image and load again. The
 * loads go through the application-level Glide request manager, and getMobile returns the last
 * number or group id given.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import unnamed.GroupModel;
import unnamed.AvatarModel;
import unnamed.HeadVersionCache;
import unnamed.RoundCornerTransform;

public class HeadImageView extends ImageView {

    private int defaultImgResId = R.drawable.qmen;
    private int groupDefaultResId = R.drawable.groupren;
    private String mobile;

    public boolean useCache = true;
    /** Whether the head takes taps; a head drawn over a video player leaves them to the player. */
    public boolean headClickable = true;

    public HeadImageView(Context context) {
        super(context);
    }


    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setDefaultImgResId(int resId) {
        defaultImgResId = resId;

    }

    /**
     * Each call starts a new load into this view, and Glide replaces any earlier request aimed at
     * it. The placeholder is the current defaultImgResId, so setDefaultImgResId must be called
     * first to take effect.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        // Clickability is reapplied from headClickable on every call, so that flag must be set
        // before setMobile.
        setClickable(headClickable);

        String version = HeadVersionCache.getInstance().getVersion(mobile);
        AvatarModel model = new AvatarModel(mobile);
        if (useCache) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(defaultImgResId)
                    .transform(new RoundCornerTransform())
                    .signature(new ObjectKey(version));

            Glide.with(MyApplication.getInstance())
                    .load(model)
                    .apply(options)
                    .into(this);

        } else {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(defaultImgResId)
                    .transform(new RoundCornerTransform())
                    .signature(new ObjectKey(version));

            Glide.with(MyApplication.getInstance())
                    .load(model)
                    .apply(options)
                    .into(this);
        }


    }


    public void setGroupMobiles(String gid, ArrayList<String> mobiles) {
        // For a group the group id is stored in mobile, so getMobile returns it.
        this.mobile = gid;
        GroupModel model = new GroupModel(gid, mobiles);

        // The signature joins each of the first five members with its version, each followed by
        // "|": members a and b with versions 3 and 7 give "a|3|b|7|". Later members are left out,
        // so their version changes do not force a reload.
        StringBuilder sb = new StringBuilder();
        if (mobiles != null && mobiles.size() > 0) {
            int index = 0;
            // the signature covers at most the first five members
            for (String str : mobiles) {
                sb.append(str);
                sb.append("|");
                sb.append(HeadVersionCache.getInstance().getVersion(str));
                sb.append("|");
                if (++index >= 5) {
                    break;
                }
            }
        }

        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(groupDefaultResId)
                .transform(new RoundCornerTransform())
                .signature(new ObjectKey(sb.toString()));

        Glide.with(MyApplication.getInstance())
                .load(model)
                .apply(options)
                .into(this);
    }

    /** A group's head drawn from its members' heads. */
    public void setGroupMembers(String gid, ArrayList<String> members) {
        setGroupMobiles(gid, members);
    }

    public String getMobile() {
        return mobile;
    }
}
