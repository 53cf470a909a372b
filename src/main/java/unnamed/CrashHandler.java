package unnamed;

import android.content.Context;

/**
 * Records an uncaught exception in the app log and the analytics exception log before the
 * system's own handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    public void install(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            Logger.error(AppConfig2.logTag, "uncaught in " + thread.getName() + ": " + e.getMessage(), e);
            AnalyticsAgent.logException(context, e);
        } catch (Throwable ignored) {
            // Recording must never hide the original crash.
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
