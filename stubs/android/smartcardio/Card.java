// Stand-in for android.smartcardio (a vendor port of javax.smartcardio for SAM readers), not served by a registry.
package android.smartcardio;

/**
 * A card in a reader; the reader driver supplies the channel it talks through.
 */
public abstract class Card {

    /**
     * The basic logical channel (number 0) of this card.
     */
    public abstract CardChannel getBasicChannel();
}
