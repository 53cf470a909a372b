package unnamed;

import java.io.IOException;

/**
 * Carries the frames of a card session over its CardConnection link; link errors come out as IOException.
 */
public class CardTransport {

    private final CardConnection card;

    public CardTransport(CardConnection card) {
        this.card = card;
    }

    /**
     * The link to the tag; the caller opens and closes it.
     */
    public CardConnection connect() {
        return card;
    }

    public CardConnection getCard() {
        return card;
    }

    public byte[] transceive(byte[] command) throws IOException {
        try {
            return card.transceive(command);
        } catch (CardConnectionException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
