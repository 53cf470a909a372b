package unnamed;

/**
 * Receives the log lines of a card session.
 */
public interface CardLogger {

    enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    void log(LogLevel level, String tag, String message);

    void log(LogLevel level, String tag, String message, Throwable tr);

    default void logWithThrowable(LogLevel level, String tag, String message, Throwable tr) {
        log(level, tag, message, tr);
    }
}
