package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Passes the live publisher's encoder events to a listener on the main thread. */
public class EncodeEventHandler {

    public interface Listener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public EncodeEventHandler(Listener listener) {
        this.listener = listener;
    }

    public void notifyNetworkWeak() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNetworkWeak();
            }
        });
    }

    public void notifyNetworkResume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onNetworkResume();
            }
        });
    }
}
