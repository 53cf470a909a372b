package unnamed;

import java.io.IOException;

/**
 * Carries the frames of a card session over its Card2 link; link errors come out as IOException.
 */
public class CardTransport {

    private final Card2 card;

    public CardTransport(Card2 card) {
        this.card = card;
    }

    /**
     * The link to the tag; the caller opens and closes it.
     */
    public Card2 connect() {
        return card;
    }

    public Card2 getCard() {
        return card;
    }

    public byte[] transceive(byte[] command) throws IOException {
        try {
            return card.transceive(command);
        } catch (CardException2 e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
