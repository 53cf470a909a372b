/*
 * CryptoException subtype that only forwards a message and a numeric code to its parent.
 */
package unnamed;

public class AuthenticationException extends CryptoException {

    public AuthenticationException(final String message, int code) {
        super(message, code);
    }

}
