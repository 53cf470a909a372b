// Stand-in for android.smartcardio (a vendor port of javax.smartcardio for SAM readers), not served by a registry.
package android.smartcardio;

/**
 * A logical channel to a card: sends one command APDU and returns the card's response.
 */
public abstract class CardChannel {

    public abstract ResponseAPDU transmit(CommandAPDU command) throws CardException;
}
