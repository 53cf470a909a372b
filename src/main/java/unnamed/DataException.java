/*
 * CryptoException subtype that only forwards a message and a numeric code.
 */
package unnamed;

public class DataException extends CryptoException {

    public DataException(final String message, int code) {
        super(message, code);
    }

}
