package com.renvoria.video.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Locale;

/**
 * A video player: the video fills the view, and a control bar at the bottom holds a play/pause
 * button, a seek bar and the time. It plays local files or URLs.
 */
public class VideoPlayerContainer extends FrameLayout {

    /** 播放结束后点击播放按钮时回调，由调用方重新播放 */
    public interface OnReplayListener {
        void onReplay();
    }

    /** 播放结束时回调 */
    public interface PlayListener {
        void onFinish();
    }

    /** 视频已加载、可播放时回调 */
    public interface OnLoadListener {
        void onLoaded();
    }

    /** 视频控件；playerView 为同一控件 */
    public VideoView videoView;
    public VideoView playerView;

    /** 底部控制栏；controlLayout 为同一控件 */
    public LinearLayout controlBar;
    public LinearLayout controlLayout;

    /** 视频是否已加载完成 */
    public boolean prepared = false;

    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;
    private boolean finished = false;
    private OnReplayListener replayListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public VideoPlayerContainer(Context context) {
        super(context);
        initViews(context);
    }

    public VideoPlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoPlayerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;

        videoView = new VideoView(context);
        playerView = videoView;
        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        addView(videoView, videoParams);

        controlBar = new LinearLayout(context);
        controlLayout = controlBar;
        controlBar.setOrientation(LinearLayout.HORIZONTAL);
        controlBar.setGravity(Gravity.CENTER_VERTICAL);
        controlBar.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        int pad = (int) (8 * density);
        controlBar.setPadding(pad, pad, pad, pad);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        int btn = (int) (36 * density);
        controlBar.addView(playButton, new LinearLayout.LayoutParams(btn, btn));

        seekBar = new SeekBar(context);
        controlBar.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(12);
        timeText.setText(formatTime(0) + "/" + formatTime(0));
        controlBar.addView(timeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else if (finished && replayListener != null) {
                    finished = false;
                    replayListener.onReplay();
                } else {
                    start();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && prepared) {
                    videoView.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    /**
     * Plays the video; when it ends, the play button asks the listener to replay it.
     */
    public void play(String path, OnReplayListener listener) {
        this.replayListener = listener;
        open(path, true, null, null);
    }

    /**
     * Plays the video; the listener hears when it ends.
     */
    public void play(String path, PlayListener listener) {
        this.replayListener = null;
        open(path, true, listener, null);
    }

    /**
     * Shows the player and plays the video; the listener, if any, hears when it ends.
     */
    public void playVideo(String path, PlayListener listener) {
        setVisibility(View.VISIBLE);
        play(path, listener);
    }

    /**
     * Loads the video and shows its first frame without playing; the play button starts it.
     */
    public void load(String path, OnLoadListener listener) {
        this.replayListener = null;
        open(path, false, null, listener);
    }

    private void open(String path, final boolean autoStart, final PlayListener playListener,
                      final OnLoadListener loadListener) {
        prepared = false;
        finished = false;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                seekBar.setMax(Math.max(0, videoView.getDuration()));
                updateProgress();
                if (loadListener != null) {
                    loadListener.onLoaded();
                }
                if (autoStart) {
                    start();
                } else {
                    // Seeking to the start draws the first frame.
                    videoView.seekTo(1);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finished = true;
                handler.removeCallbacks(progressTask);
                playButton.setImageResource(android.R.drawable.ic_media_play);
                controlBar.setVisibility(View.VISIBLE);
                updateProgress();
                if (playListener != null) {
                    playListener.onFinish();
                }
            }
        });
        videoView.setVideoPath(path);
    }

    private void start() {
        finished = false;
        videoView.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void pause() {
        videoView.pause();
        playButton.setImageResource(android.R.drawable.ic_media_play);
        handler.removeCallbacks(progressTask);
        updateProgress();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Stops playback and releases the video.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        videoView.stopPlayback();
        prepared = false;
        playButton.setImageResource(android.R.drawable.ic_media_play);
    }

    /**
     * Stops playback and hides the player.
     */
    public void stopPlay() {
        stop();
        setVisibility(View.GONE);
    }

    private void updateProgress() {
        int position = prepared ? videoView.getCurrentPosition() : 0;
        int duration = prepared ? Math.max(0, videoView.getDuration()) : 0;
        seekBar.setProgress(position);
        timeText.setText(formatTime(position) + "/" + formatTime(duration));
    }

    private static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(progressTask);
        super.onDetachedFromWindow();
    }
}
