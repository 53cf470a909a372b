package unnamed;

/**
 * Receives the answer to a message of the web page's JS bridge.
 */
public interface ResponseCallback {
    void onCallBack(String data);
}
