package unnamed;

import android.util.Log;

/**
 * 日志：按级别过滤后写入 android.util.Log。level 取 android.util.Log 的级别常量，低于它的日志不输出；
 * 关于页面可以在 DEBUG 与 ERROR 之间切换。
 */
public class Logger {

    /** 当前输出级别 */
    public static int level = Log.ERROR;

    private static final String DEFAULT_TAG = "oncon";

    private static boolean enabled(int priority) {
        return priority >= level;
    }

    private static String tag(String tag) {
        return tag == null || tag.length() == 0 ? DEFAULT_TAG : tag;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    private static void print(int priority, String tag, String msg, Throwable t) {
        if (!enabled(priority)) {
            return;
        }
        String body = text(msg);
        if (t != null) {
            body = body + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag(tag), body);
    }

    // debug
    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, msg, t);
    }

    public static void log(Throwable t) {
        print(Log.DEBUG, DEFAULT_TAG, t == null ? null : t.getMessage(), t);
    }

    public static void debug(String tag, String msg, Throwable t) {
        print(Log.DEBUG, tag, msg, t);
    }

    public static void d(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    // info
    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        print(Log.INFO, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    // warn
    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable t) {
        print(Log.WARN, tag, msg, t);
    }

    // error
    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, msg, t);
    }

    public static void error(Throwable t) {
        print(Log.ERROR, DEFAULT_TAG, t == null ? null : t.getMessage(), t);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void e(Throwable t) {
        error(t);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logError(Throwable t) {
        error(t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logException(Throwable t) {
        error(t);
    }

    public static void logThrowable(Throwable t) {
        error(t);
    }

    public static void exception(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void exception(Throwable t) {
        error(t);
    }
}
