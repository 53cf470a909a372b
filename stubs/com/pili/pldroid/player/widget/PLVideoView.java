// Stand-in for the PLDroidPlayer (pili) com.pili.pldroid.player.widget.PLVideoView, a live stream
// player view with native decoders (a renderer; not served). It keeps the stream path, the options,
// the listeners and the play state, and shows its cover and buffering views while a stream is
// opened; it decodes and draws no picture, so no frame, size or bitrate is ever reported.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoView extends FrameLayout {

    private View bufferingIndicator;
    private View coverView;
    private AVOptions options = new AVOptions();
    private boolean looping;
    private int aspectRatio;
    private String videoPath;
    private boolean playing;
    private PLMediaPlayer.OnErrorListener errorListener;
    private PLMediaPlayer.OnCompletionListener completionListener;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setDebugLoggingEnabled(boolean enabled) {
    }

    public void setOnInfoListener(PLMediaPlayer.OnInfoListener listener) {
    }

    public void setOnVideoSizeChangedListener(PLMediaPlayer.OnVideoSizeChangedListener listener) {
    }

    public void setOnBufferingUpdateListener(PLMediaPlayer.OnBufferingUpdateListener listener) {
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoFrameListener(PLMediaPlayer.OnVideoFrameListener listener) {
    }

    public void setOnAudioFrameListener(PLMediaPlayer.OnAudioFrameListener listener) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        playing = false;
    }

    /** Plays the stream set; a missing path is reported to the error listener as an IO error (-3). */
    public void start() {
        if (videoPath == null || videoPath.length() == 0) {
            if (errorListener != null) {
                errorListener.onError(null, -3);
            }
            return;
        }
        playing = true;
        show(coverView, true);
        show(bufferingIndicator, true);
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        boolean wasPlaying = playing;
        playing = false;
        videoPath = null;
        show(bufferingIndicator, false);
        if (wasPlaying && !looping && completionListener != null) {
            completionListener.onCompletion(null);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Bits per second of the decoded stream: none is decoded here. */
    public long getVideoBitrate() {
        return 0;
    }

    public int getVideoFps() {
        return 0;
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
