// Stand-in for the androidilbc library's IlbcPlayer (a native iLBC decoder, not served by a
// registry): plays the voice file with the platform's MediaPlayer, one file at a time.
package com.googlecode.androidilbc;

import android.media.MediaPlayer;

public class IlbcPlayer {

    /** Told when a file played to its end or could not be played. */
    public interface OnPlayCompleteListener {
        void onComplete();
    }

    private MediaPlayer mediaPlayer;

    /** Stops what plays now and plays the file at path. */
    public synchronized void play(String path, final OnPlayCompleteListener listener) {
        stop();
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                release(player);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        try {
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            release(mp);
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            try {
                mp.stop();
            } catch (Exception e) {
                // never started
            }
            mp.release();
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private synchronized void release(MediaPlayer mp) {
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
        mp.release();
    }
}
