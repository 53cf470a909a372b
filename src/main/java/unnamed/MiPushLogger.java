package unnamed;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's logger (MiPush is not available on this machine): holds the
 * log sink that XiaomiPush writes its messages to.
 */
public class MiPushLogger {

    private static PushLoggerInterface sLogger;

    public static void setLogger(Context context, PushLoggerInterface logger) {
        sLogger = logger;
        if (logger != null && context != null) {
            logger.setTag(context.getPackageName());
        }
    }

    static void log(String content) {
        PushLoggerInterface l = sLogger;
        if (l != null) {
            l.log(content);
        }
    }

    static void log(String content, Throwable t) {
        PushLoggerInterface l = sLogger;
        if (l != null) {
            l.log(content, t);
        }
    }
}
