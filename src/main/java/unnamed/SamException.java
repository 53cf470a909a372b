/*
 * CryptoException subtype with a message-and-code constructor and a constructor that also keeps a
 * cause, both forwarding to the parent.
 */
package unnamed;

public class SamException extends CryptoException {

    private byte code = -1;
    private byte subCode3 = -1;

    public SamException(final String message, int code) {
        super(message, code);
    }

    public SamException(Throwable cause, String message, int code) {
        super(cause,message, code);
    }
}
