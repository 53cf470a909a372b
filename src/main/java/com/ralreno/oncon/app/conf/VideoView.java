/*
 * Wraps a PLVideoView with a cover image and a loading indicator, configured for live streams with
 * software decoding, and offers play, pause, resume and stop keyed by a stream path. Info events
 * from the player become messages for CoverHandler, which shows the cover and loading views while
 * buffering and hides them once frames render or buffering ends. The remembered path gates pause
 * and resume, and it lets playVideo skip a path that is already playing; stopPlayback clears it.
 * The error listener asks for a reconnect unless an IO error happens with neither Wi-Fi nor mobile
 * data connected, and the other listeners only log.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.loadingdrawable.LoadingView;

import unnamed.Logger;
import unnamed.NetworkChecker;

public class VideoView extends FrameLayout {

    /**
     * Both paths are computed once, when the class is initialized.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String playerDir = externalStorageDir + "/PLDroidPlayer";
    private static String logTag = "PLDroidPlayer";
    PLVideoView videoView;
    HeadImageView coverView;
    LoadingView bufferingView;

    NetworkChecker networkChecker;

    /**
     * Last value passed to setMobile; comparing against it lets repeated calls with the same value
     * skip reloading the cover.
     */
    String mobile = "";

    /**
     * Path of the current stream; while it is empty, resumePlayback and pausePlayback do nothing.
     */
    String videoPath = "";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this view; the info listener changes view visibility through it rather than
     * directly.
     */
    private CoverHandler coverHandler = new CoverHandler();

    public VideoView(Context context) {
        super(context);
        initView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();

    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    /**
     * Inflates the layout with this FrameLayout as parent, then binds the children; this must come
     * before configurePlayer, which hands coverView and bufferingView to the player.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_video_view, this);

        videoView = (PLVideoView) findViewById(R.id.video);
        coverView = (HeadImageView) findViewById(R.id.head);
        coverView.headClickable = false;
        bufferingView = (LoadingView) findViewById(R.id.loading);

        configurePlayer();
    }

    private void configurePlayer(){

        // The player gets both views so it can toggle them itself; CoverHandler also toggles them
        // from info events.
        videoView.setBufferingIndicator(bufferingView);

        videoView.setCoverView(coverView);
        // software decoding
        int codec = 0;

        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);

        options.setInteger("mediacodec", codec);

        options.setInteger("live-streaming", 1);

        videoView.setAVOptions(options);
        videoView.setDebugLoggingEnabled(false);
        // The listener fields are initialized before the constructor body calls initView, so none
        // of them is null here.
        videoView.setOnInfoListener(this.infoListener);
        videoView.setOnVideoSizeChangedListener(this.videoSizeListener);
        videoView.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        videoView.setOnCompletionListener(this.completionListener);
        videoView.setOnErrorListener(this.errorListener);
        videoView.setOnVideoFrameListener(this.videoFrameListener);
        videoView.setOnAudioFrameListener(this.audioFrameListener);

        // With looping off, the end of a stream reaches completionListener, which only logs.
        videoView.setLooping(false);

        videoView.setDisplayAspectRatio(1);
    }

    /**
     * The argument must not be null, since equals is called on it.
     */
    public void setMobile(String mobile){
        if (mobile.equals(this.mobile)){
            return;
        }
        coverView.setMobile(mobile);
        this.mobile = mobile;
    }

    /**
     * Returns early only when the path matches and the player is playing; the same path while
     * paused or stopped is loaded again. The cover and loading views are shown first and stay
     * until a rendering-start or buffering-end event hides them. The argument must not be null.
     */
    public void playVideo(String videoPath){
        if (videoPath.equals(this.videoPath) && videoView.isPlaying()){
            return;
        }
        coverView.setVisibility(View.VISIBLE);
        bufferingView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoPath);
        this.videoPath = videoPath;
        videoView.start();
    }

    public boolean isPlaying(){
        return videoView.isPlaying();
    }

    public void resumePlayback(){
        if (!TextUtils.isEmpty(videoPath)){
            videoView.start();
        }
    }

    public void pausePlayback(){
        if (!TextUtils.isEmpty(videoPath)){
            videoView.pause();
        }
    }

    /**
     * Clearing the path turns later pause and resume calls into no-ops and lets playVideo reload
     * the same path.
     */
    public void stopPlayback(){
        videoView.stopPlayback();
        videoPath = "";
    }

    /**
     * Returns true for every code, whether or not it is handled.
     */
    private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            switch (what) {
                // These two player-specific codes only trigger a bitrate and frame-rate log.
                case 20001:
                case 20002:
                    logVideoStats();
                    break;
                // the first frame or the end of buffering hides the cover; buffering shows it
                case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Visibility changes go through coverHandler rather than touching the views
                    // here.
                    coverHandler.sendEmptyMessage(1001);
                    break;
                case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    coverHandler.sendEmptyMessage(1002);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * The return value is the reconnect flag: true for every error code except an IO error while
     * no network is connected. For example, code -3 with Wi-Fi and mobile both down returns false.
     */
    private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            boolean isNeedReconnect = true;

            Logger.error(logTag, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                // IO error
                case -3:
                    // The checker is created lazily on the first IO error, using the application
                    // context.
                    if (networkChecker == null) {
                        networkChecker = new NetworkChecker(MyApplication.getInstance());
                    }
                    Logger.error(logTag, "IO Error!");
                    if (!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()) {
                        isNeedReconnect = false;
                    }
                    break;
                default:
                    break;
            }
            return isNeedReconnect;
        }
    };

    private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            Logger.info(logTag, "Play Completed !");
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            Logger.info(logTag, "onBufferingUpdate: " + percent);
        }
    };

    private PLMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height) {
            Logger.info(logTag, "onVideoSizeChanged: width = " + width + ", height = " + height);
        }
    };

    /**
     * Logs every decoded video frame at info level.
     */
    private PLMediaPlayer.OnVideoFrameListener videoFrameListener = new PLMediaPlayer.OnVideoFrameListener() {
        @Override
        public void onVideoFrameAvailable(byte[] frameData, int size, int width, int height, int format, long ts) {
            Logger.info(logTag, "onVideoFrameAvailable: " + size + ", " + width + " x " + height + ", " + format +", "+ ts);
        }
    };

    private PLMediaPlayer.OnAudioFrameListener audioFrameListener = new PLMediaPlayer.OnAudioFrameListener() {
        @Override
        public void onAudioFrameAvailable(byte[] frameData, int size, int sampleRate, int channels, int fmt, long ts) {
            Logger.info(logTag, "onAudioFrameAvailable: " + size + ", " + sampleRate +  ", " + channels + ", " + fmt +", "+ ts);
        }
    };

    /**
     * The bitrate is divided by 1024 with integer division, so 512000 becomes 500 and the log
     * reads "500kbps, " followed by the frame rate.
     */
    private void logVideoStats(){
        String videoStat = (videoView.getVideoBitrate() / 1024) + "kbps, " + videoView.getVideoFps() + "fps";
        Logger.info(logTag, "video stat: " + videoStat);
    }

    // shows or hides the cover and loading views
    class CoverHandler extends Handler {
        /**
         * Only 1001 (hide) and 1002 (show) are sent, both from infoListener; any other code falls
         * to default and does nothing.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    coverView.setVisibility(View.GONE);
                    bufferingView.setVisibility(View.GONE);
                    break;
                case 1002:
                    coverView.setVisibility(View.VISIBLE);
                    bufferingView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }
}
