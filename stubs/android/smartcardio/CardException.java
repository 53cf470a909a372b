// Stand-in for android.smartcardio (a vendor port of javax.smartcardio for SAM readers), not served by a registry.
package android.smartcardio;

/**
 * Error talking to a card or its reader.
 */
public class CardException extends Exception {

    public CardException(String message) {
        super(message);
    }
}
