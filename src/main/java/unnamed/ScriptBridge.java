/*
 * Outgoing channel: send a message string, send text tagged with an id, or close.
 */
package unnamed;

public interface ScriptBridge {
    void sendMessage(String obj);

    void sendTaggedMessage(String id, String text);

    void close();
}
