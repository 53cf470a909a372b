package unnamed;

/**
 * Handles one named call of the web page's JS bridge and answers it through the callback.
 */
public interface MessageHandler {
    void handle(String data, ResponseCallback function);
}
