/*
 * A grid of up to four VideoView players for a conference's video members. setConf sizes and fills
 * the first views from conf.videoMembers and hides the rest, stopping any that are still playing.
 * stopAll, startAll and releaseAll pause, resume or stop all four views. A long press reports that
 * view's mobile to the VideoSelectListener. The context must be an Activity, because the screen
 * width is read through its window manager at construction.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

import java.util.ArrayList;

import unnamed.ConfInfo;
import unnamed.LiveMember;

public class VideoPannel extends LinearLayout {

    ArrayList<VideoView> videoViews;
    ConfInfo conf;
    VideoSelectListener listener;

    /**
     * screenWidth is fixed at construction. playerHeight is taken from the panel's height on the
     * first setConf and then kept, so later size changes do not reach it.
     */
    int screenWidth;
    int playerHeight;

    public VideoPannel(Context context) {
        super(context);
        videoViews = new ArrayList<VideoView>();
        initViews();
    }

    public VideoPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoViews = new ArrayList<VideoView>();
        initViews();
    }

    public VideoPannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        videoViews = new ArrayList<VideoView>();
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        videoViews = new ArrayList<VideoView>();
        initViews();
    }

    public interface VideoSelectListener {
        void onVideoSelected(String mobile);
    }

    /**
     * The four view ids are looked up in order, so videoViews index i shows videoMembers index i.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_pannel, this);

        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity)getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        videoViews.add((VideoView) findViewById(R.id.videoView));
        videoViews.add((VideoView) findViewById(R.id.videoView2));
        videoViews.add((VideoView) findViewById(R.id.videoView3));
        videoViews.add((VideoView) findViewById(R.id.videoView4));

        for (final VideoView videoView : videoViews) {
            videoView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onVideoSelected(videoView.mobile);
                    }
                    // Returning false leaves the long press unconsumed, so the view's click
                    // handling may still run.
                    return false;
                }
            });
        }

    }

    public void setConf(ConfInfo _conf) {
        this.conf = _conf;

        // If setConf runs before layout, getHeight returns 0 and playerHeight stays 0 until a
        // later call finds a nonzero height.
        if (playerHeight == 0) {
            playerHeight = getHeight();
        }

        LayoutParams params;

        // A single member fills the whole area. Otherwise each cell is half the width and half the
        // height minus 10 px; for example, width 1080 and height 800 give cells of 530 x 390. All
        // visible cells share one params object.
        if (conf.videoMembers.size() == 1) {
            params = new LayoutParams(screenWidth, playerHeight);
        } else {
            params = new LayoutParams(screenWidth/2-10, playerHeight/2-10);
        }

        // Only four views exist, so members past the fourth are not shown.
        for (int i=0; i<4; i++) {

            if (conf.videoMembers.size() > i) {
                videoViews.get(i).setVisibility(VISIBLE);
                videoViews.get(i).setLayoutParams(params);

                LiveMember member = conf.videoMembers.get(i);
                videoViews.get(i).setMobile(member.mobile);
                videoViews.get(i).playVideo(member.videoUrl);
            } else {
                videoViews.get(i).setVisibility(GONE);
                // Zero-size params make hidden views take no space.
                videoViews.get(i).setLayoutParams(new LinearLayoutCompat.LayoutParams(0, 0));

                if (videoViews.get(i).isPlaying()) {
                    videoViews.get(i).stopPlayback();
                }
            }
        }

    }

    /**
     * An exception stops the loop at the failing view, and the views after it are left as they
     * were.
     */
    public void stopAll() {
        try {
            for (int i=0; i<4; i++) {
                videoViews.get(i).pausePlayback();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same loop as stopAll but resumes playback; a failure leaves the remaining views paused.
     */
    public void startAll() {
        try {
            for (int i=0; i<4; i++) {
                videoViews.get(i).resumePlayback();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Same loop as stopAll but stops playback entirely; a failure leaves the remaining views as
     * they were.
     */
    public void releaseAll() {
        try {
            for (int i=0; i<4; i++) {
                videoViews.get(i).stopPlayback();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
    }
}
