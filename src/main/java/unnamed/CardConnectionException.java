/*
 * Checked exception with a message and a cause; note that the constructor takes the cause first.
 */
package unnamed;

public class CardConnectionException extends Exception {

    public CardConnectionException(Throwable cause, String msg) {
        super(msg, cause);
    }
}
