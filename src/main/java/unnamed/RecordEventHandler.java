package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/** Passes the live publisher's recording events to a listener on the main thread. */
public class RecordEventHandler {

    public interface Listener {
        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIllegalArgumentException(IllegalArgumentException e);

        void onRecordIOException(IOException e);
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RecordEventHandler(Listener listener) {
        this.listener = listener;
    }

    public void notifyRecordFinished(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordFinished(msg);
            }
        });
    }
}
