package unnamed;

/**
 * Opens and closes the link to a card.
 */
public interface CardReader {

    void connect() throws CardException2;

    void close() throws CardException2;
}
