/*
 * Full-screen viewer that opens the "Cameras" album in AlbumViewPager at the item named by the
 * "path" extra. The pager reports three things: single taps, which fade the header and bottom bars
 * out or back in; video play requests, which go to VideoPlayerContainer; and page changes, which
 * rewrite the "n/total" counter. While the player is visible, back stops playback instead of
 * closing the screen, and onStop stops it before the activity stops.
 */
package com.ralreno.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoria.album.view.AlbumViewPager;
import com.renvoria.album.view.MatrixImageView;
import com.renvoria.video.view.VideoPlayerContainer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;

/*
 * 相册具体某个图片查看
 * 
 */
public class AlbumItemAty extends BaseActivity implements View.OnClickListener,
        AlbumViewPager.OnPlayVideoListener, MatrixImageView.OnSingleTapListener {
    private ImageView toCameraView;
    private TextView countView;

    private Button deleteButton;
    private Button editButton;
    private ImageView backView;

    private View headerBar;
    private View bottomBar;
    private AlbumViewPager viewPager;
    private VideoPlayerContainer videoPlayer;
    private String rootPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.albumitem);

        viewPager = (AlbumViewPager) findViewById(R.id.albumviewpager);
        videoPlayer = (VideoPlayerContainer) findViewById(R.id.videoview);
        backView = (ImageView) findViewById(R.id.header_bar_photo_back);
        toCameraView = (ImageView) findViewById(R.id.header_bar_photo_to_camera);
        countView = (TextView) findViewById(R.id.header_bar_photo_count);
        headerBar = findViewById(R.id.album_item_header_bar);
        bottomBar = findViewById(R.id.album_item_bottom_bar);
        deleteButton = (Button) findViewById(R.id.delete);
        editButton = (Button) findViewById(R.id.edit);

        backView.setOnClickListener(this);
        toCameraView.setOnClickListener(this);
        countView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        rootPath = "Cameras";

        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setOnSingleTapListener(this);
        viewPager.setOnPlayVideoListener(this);

        String showPath = null;
        if (getIntent().getExtras() != null) {
            showPath = getIntent().getExtras().getString("path");
        }
        if (showPath != null) {
            // Reduces the path to its base name. For example, "/x/Cameras/IMG_1.jpg" becomes
            // "IMG_1", and "a.b.jpg" becomes "a.b" because lastIndexOf is used. A name whose only
            // dot is first, such as ".x", is kept whole because of the > 0 test.
            showPath = new File(showPath).getName();
            if (showPath.indexOf(".") > 0) {
                showPath = showPath.substring(0, showPath.lastIndexOf("."));
            }
        }
        // A null showPath, meaning no extras or no "path", is passed through unchanged.
        viewPager.loadAlbum(rootPath, showPath, countView);
    }

    @Override
    public void onSingleTap() {
        // Toggles both bars together with one 300 ms fade. Visibility changes just after the
        // animation starts, so the bars fade while taking their new state.
        if (headerBar.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            headerBar.startAnimation(animation);
            bottomBar.startAnimation(animation);
            headerBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(300);
            headerBar.startAnimation(animation);
            bottomBar.startAnimation(animation);
            headerBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    protected void onStop() {
        // Playback is stopped when the screen leaves the foreground, but only if the player is
        // showing.
        if (videoPlayer.getVisibility() == View.VISIBLE) {
            videoPlayer.stopPlay();
        }
        super.onStop();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_bar_photo_back) {
            finish();
        } else if (id == R.id.header_bar_photo_to_camera) {
            Intent it = new Intent(this, CameraAty.class);
            startActivity(it);
        } else if (id == R.id.delete) {
            // deleteCurrentItem returns the new counter text or null. On null the counter keeps
            // its old text.
            String count = viewPager.deleteCurrentItem();
            if (count != null)
                countView.setText(count);
        } else if (id == R.id.edit) {
            // The edit button only makes the player visible and does not start playback.
            videoPlayer.setVisibility(View.VISIBLE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // 页面切换中
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        // 页面切换后
        public void onPageSelected(int position) {
            if (viewPager.getAdapter() != null) {
                // The position is zero-based, so position 0 of 5 shows "1/5". Without an adapter
                // the counter shows "0/0".
                String count = (position + 1) + "/"
                        + viewPager.getAdapter().getCount();
                countView.setText(count);
            } else {
                countView.setText("0/0");
            }

        }

        // 状态变化
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onPlayVideo(String path) {
        // A failed playback is shown as a toast with the exception text instead of ending the
        // activity.
        try {
            videoPlayer.playVideo(path,null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is visible, back only stops it, and a second back then closes the
        // viewer.
        if (videoPlayer.getVisibility() == View.VISIBLE) {
            videoPlayer.stopPlay();
        } else {
            super.onBackPressed();
        }

    }
}
