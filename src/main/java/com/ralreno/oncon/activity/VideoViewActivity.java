/*
 * Plays a local video file in portrait with no window title, taking the path from the "local_path"
 * intent extra. The title bar and control bar start hidden; tapping the video shows both and posts
 * a task that hides them after three seconds, and a second tap hides them at once and cancels that
 * task. Back stops playback before leaving, the right title button shares the file, and the
 * player's replay callback plays the same path again.
 */
package com.ralreno.oncon.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.renvoria.video.view.VideoPlayerContainer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.TitleView;

import unnamed.DensityUtil;

public class VideoViewActivity extends BaseActivity {

    private VideoPlayerContainer playerContainer;
    private String localPath;

    private TitleView titleView;

    private Handler handler;
    /**
     * Non-null only while a delayed hide is pending; it clears itself when run, so a tap on
     * visible controls can cancel the pending hide.
     */
    private Runnable hideControlsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, since the window cannot
        // change features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_videoview);

        localPath = getIntent().getStringExtra("local_path");

        playerContainer = (VideoPlayerContainer) findViewById(R.id.videoview);
        playerContainer.controlBar.setVisibility(View.GONE);

        titleView = (TitleView) findViewById(R.id.title);
        titleView.setVisibility(View.GONE);
        // A transparent background lets the title bar overlay the video instead of covering it
        // with a solid bar.
        titleView.setBG(R.color.transparent);

        handler = new Handler();
        // Tapping the video shows the controls for three seconds, or hides them
        playerContainer.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (titleView.getVisibility() == View.GONE) {
                    titleView.setVisibility(View.VISIBLE);
                    playerContainer.controlBar.setVisibility(View.VISIBLE);

                    hideControlsTask = new Runnable() {
                        @Override
                        public void run() {
                            titleView.setVisibility(View.GONE);
                            playerContainer.controlBar
                                    .setVisibility(View.GONE);
                            hideControlsTask = null;
                        }
                    };
                    // 3000 ms later the task hides both bars, unless a tap removes it first.
                    handler.postDelayed(hideControlsTask, 3000L);
                } else {
                    if (hideControlsTask != null) {
                        // Removing the pending hide keeps an old task from firing later and hiding
                        // the controls after a new tap has shown them again.
                        handler.removeCallbacks(hideControlsTask);
                    }
                    titleView.setVisibility(View.GONE);
                    playerContainer.controlBar.setVisibility(View.GONE);
                }
            }
        });

        playVideo(localPath);
    }


    @Override
    public void onBackPressed() {
        // Playback is stopped before the activity finishes so the player does not keep running as
        // it closes.
        if (playerContainer != null && playerContainer.isPlaying()) {
            playerContainer.stop();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.common_title_TV_left) {
            onBackPressed();
        } else if (v.getId() == R.id.common_title_TV_right) {
            // The same local path that is being played is handed to the share helper as a video
            // file.
            DensityUtil.shareFile(VideoViewActivity.this, localPath, DensityUtil.FILE_TYPE_VIDEO);
        }
    }

    public void playVideo(final String localPath) {
        try {
            playerContainer.play(localPath, new VideoPlayerContainer.OnReplayListener() {
                @Override
                public void onReplay() {
                    // Replays the path saved in onCreate, the same one first passed to this
                    // method.
                    playVideo(VideoViewActivity.this.localPath);
                }
            });
        } catch (Exception e) {
            // A failure to start playback is only logged; the screen stays open with nothing
            // playing.
            e.printStackTrace();
        }
    }
}
