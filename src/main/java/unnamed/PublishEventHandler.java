package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

/** Passes the live publisher's connection and streaming events to a listener on the main thread. */
public class PublishEventHandler {

    public interface Listener {
        void onConnecting(String msg);

        void onConnected(String msg);

        void onVideoStreaming();

        void onAudioStreaming();

        void onStopped();

        void onDisconnected();

        void onVideoBitrateChanged(double bitrate);

        void onAudioBitrateChanged(double bitrate);

        void onFpsChanged(double fps);

        void onSocketException(SocketException e);

        void onIOException(IOException e);

        void onIllegalArgumentException(IllegalArgumentException e);

        void onIllegalStateException(IllegalStateException e);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PublishEventHandler(Listener listener) {
        this.listener = listener;
    }

    public void notifyConnecting(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnecting(msg);
            }
        });
    }

    public void notifyConnected(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(msg);
            }
        });
    }

    public void notifyStreaming(final boolean video) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (video) {
                    listener.onVideoStreaming();
                }
                listener.onAudioStreaming();
            }
        });
    }

    public void notifyStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStopped();
            }
        });
    }

    public void notifyDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected();
            }
        });
    }

    public void notifyException(final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof SocketException) {
                    listener.onSocketException((SocketException) e);
                } else if (e instanceof IOException) {
                    listener.onIOException((IOException) e);
                } else if (e instanceof IllegalArgumentException) {
                    listener.onIllegalArgumentException((IllegalArgumentException) e);
                } else if (e instanceof IllegalStateException) {
                    listener.onIllegalStateException((IllegalStateException) e);
                }
            }
        });
    }
}
