package unnamed;

/**
 * Link to one card or tag over an Android tag technology: open it, exchange raw frames, close it.
 */
public interface CardConnection extends CardReader {

    void connect() throws CardConnectionException;

    void disconnect() throws CardConnectionException;

    /**
     * Closing is the same as disconnecting the technology.
     */
    @Override
    default void close() throws CardConnectionException {
        disconnect();
    }

    boolean isConnected();

    void setTimeout(long timeout);

    byte[] transceive(byte[] data) throws CardConnectionException;

    TagInfo getCardInfo();

    /**
     * Information about the card behind this link.
     */
    default TagInfo getInfo() {
        return getCardInfo();
    }
}
