package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.music.MusicService;

/**
 * The one player that the music screens and chat's music messages share. Like MusicService it
 * plays a single audio URL and reports its state as the broadcasts "buffering", "playing",
 * "error" and "stoped".
 */
public class MusicPlayerManager {
    private static MusicPlayerManager instance;

    public final Player player = new Player(MyApplication.getInstance());

    public static synchronized MusicPlayerManager getInstance() {
        if (instance == null) {
            instance = new MusicPlayerManager();
        }
        return instance;
    }

    /** Makes the player ready for use; a player whose MediaPlayer was released gets a new one. */
    public void init() {
        player.ensureMediaPlayer();
    }

    public static class Player {
        private final Context context;
        public MediaPlayer mediaPlayer;
        /** The last state reported; state and playState always hold the same value. */
        public MusicService.PlayState playState = MusicService.PlayState.STOPED;
        public MusicService.PlayState state = MusicService.PlayState.STOPED;
        /** Cleared by stop so that a prepare still running does not start playback. */
        private boolean autoPlay;

        Player(Context context) {
            this.context = context;
        }

        void ensureMediaPlayer() {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (autoPlay) {
                            mp.start();
                            report("playing", MusicService.PlayState.PLAYING);
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        autoPlay = false;
                        report("error", MusicService.PlayState.ERROR);
                        // true: the error is handled here, so no completion follows
                        return true;
                    }
                });
            }
        }

        /** Starts url from the beginning; without a network nothing changes. */
        public void play(String url) {
            if (!new NetworkInfoHelper(context).isAnyNetworkConnected()) {
                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                return;
            }
            ensureMediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                autoPlay = true;
                mediaPlayer.prepareAsync();
                report("buffering", MusicService.PlayState.BUFFERING);
            } catch (Exception e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
                autoPlay = false;
                report("error", MusicService.PlayState.ERROR);
            }
        }

        public void stop() {
            autoPlay = false;
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            }
            report("stoped", MusicService.PlayState.STOPED);
        }

        public void pause() {
            if (isPlaying()) {
                mediaPlayer.pause();
                report("stoped", MusicService.PlayState.STOPED);
            }
        }

        public boolean isPlaying() {
            if (mediaPlayer == null) {
                return false;
            }
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return playState == MusicService.PlayState.PLAYING || playState == MusicService.PlayState.BUFFERING
                        || playState == MusicService.PlayState.PREPARING;
            }
        }

        private void report(String action, MusicService.PlayState newState) {
            playState = newState;
            state = newState;
            context.sendBroadcast(new Intent(action));
        }
    }
}
