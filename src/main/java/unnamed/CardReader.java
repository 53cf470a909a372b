package unnamed;

/**
 * Opens and closes the link to a card.
 */
public interface CardReader {

    void connect() throws CardConnectionException;

    void close() throws CardConnectionException;
}
