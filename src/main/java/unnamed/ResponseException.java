/*
 * Checked exception that carries only a message string.
 */
package unnamed;

public class ResponseException extends Exception {

    public ResponseException(final String message) {
        super(message);
    }

}
