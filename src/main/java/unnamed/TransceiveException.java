/*
 * CryptoException subtype that only forwards a message and a numeric code.
 */
package unnamed;

public class TransceiveException extends CryptoException {

    public TransceiveException(final String message, int code) {
        super(message, code);
    }

}
