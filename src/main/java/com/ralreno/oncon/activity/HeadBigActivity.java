/*
 * Shows one avatar full screen in a zoomable PhotoView and closes on a tap. onCreate picks the
 * source in this order: the person extra's large, then normal, avatar URL loaded through
 * FaceHelper; else a cached head bitmap for the "data" extra, followed by ImageViewLoader; else
 * the file path in "pic_local", decoded and scaled up. Every close goes through the finish
 * override, which adds a slide animation.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.photoview.PhotoView;
import com.umeng.analytics.MobclickAgent;

import unnamed.ImageViewLoader;
import unnamed.StringUtils;

public class HeadBigActivity extends BaseActivity implements OnClickListener {
    PhotoView photoView;

    private PersonInfoData personInfo;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Screen metrics are read first because the file-path branch scales against them.
        this.displayMetrics = this.getResources().getDisplayMetrics();
        this.density = this.displayMetrics.density;
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.headicon_big);

        photoView = (PhotoView) this.findViewById(R.id.head_icon);
        Intent intent = getIntent();
        String data = intent.getExtras().getString("pic_local");
        String mobile_local = intent.getExtras().getString("data");
        personInfo = (PersonInfoData) intent.getSerializableExtra("person");
        if (personInfo != null && (!TextUtils.isEmpty(personInfo.largeAvatarUrl) || !TextUtils.isEmpty(personInfo.avatarUrl))) {
            // 优先加载大头像
            if (!TextUtils.isEmpty(personInfo.largeAvatarUrl)) {
                FaceHelper.loadPicByGlide(HeadBigActivity.this, personInfo.largeAvatarUrl, "", R.drawable.qmen, photoView);
            }else {
                FaceHelper.loadPicByGlide(HeadBigActivity.this, personInfo.avatarUrl, "", R.drawable.qmen, photoView);
            }
        } else if (!TextUtils.isEmpty(mobile_local)) {
            // The cached bitmap, or the qmen placeholder when none is cached, is shown right away,
            // and loadLocalHead then hands the view to ImageViewLoader.loadHead for the same id.
            Bitmap bitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(mobile_local);
            if(bitmap==null){
                photoView.setImageResource(R.drawable.qmen);
            }else{
                photoView.setImageBitmap(bitmap);
            }
            loadLocalHead(mobile_local);
        } else {
            Bitmap mb;
            // An empty path skips decoding; both an empty path and a file that fails to decode
            // show the qmen placeholder.
            if (!StringUtils.isEmpty(data)) {
                mb = BitmapFactory.decodeFile(data);
            } else {
                mb = null;
            }
            if(mb == null) {
                photoView.setImageResource(R.drawable.qmen);
            } else {
                Bitmap bitmap = null;
                // The density is cast to int before multiplying, so a density of 1.5 scales by 1,
                // and 3.0 turns a 100x80 image into 300x240; the enlargement stops at the screen's
                // size, and an image already larger keeps its own size.
                float scale = Math.max(1f, Math.min((int) density, Math.min((float) displayMetrics.widthPixels / mb.getWidth(),
                        (float) displayMetrics.heightPixels / mb.getHeight())));
                bitmap = ThumbnailUtils.extractThumbnail(mb, (int) (scale * mb.getWidth()),
                        (int) (scale * mb.getHeight()));
                photoView.setImageBitmap(bitmap);
            }
        }

        // A tap anywhere on the photo closes the screen.
        photoView.setOnViewTapListener(new PhotoView.OnViewTapListener() {
            @Override
            public void onViewTapped(View view, float x, float y) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library records the time this screen is visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from either the head view or the root layout close the screen.
        final int id = v.getId();
        if (id == R.id.head_icon) {
            finish();
        } else if (id == R.id.head_big_RL) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so this slide transition replaces the default one for the
        // close.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left_top);
    }

    private void loadLocalHead(String head) {
        ImageViewLoader.loadHead(photoView, head);
    }
}
