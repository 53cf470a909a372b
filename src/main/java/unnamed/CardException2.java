package unnamed;

/**
 * Checked wrapper that keeps both a message and the underlying cause.
 */
public class CardException2 extends Exception {

    public CardException2(Throwable cause, String msg) {
        super(msg, cause);
    }
}
