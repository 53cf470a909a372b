package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread, from any thread.
 */
public class TaskRunner {

    private static TaskRunner instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    /** Runs at once when already on the main thread, else as soon as the main thread is free. */
    public void post(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    /** Runs on the main thread after the delay; a delay of 0 or less behaves like post(task). */
    public void post(Runnable task, long delayMillis) {
        if (delayMillis <= 0) {
            post(task);
        } else {
            handler.postDelayed(task, delayMillis);
        }
    }
}
