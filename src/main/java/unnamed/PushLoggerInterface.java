package unnamed;

/**
 * Log sink the Xiaomi push client writes its own messages to (set through MiPushLogger).
 */
public interface PushLoggerInterface {
    void log(String content);

    void log(String content, Throwable t);

    void setTag(String tag);
}
