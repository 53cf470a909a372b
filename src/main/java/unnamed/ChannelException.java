/*
 * CryptoException subtype whose constructors forward a message, a code and optionally a sub-code
 * or a cause. setCode and setSubCode store bytes in this class's own fields, which are kept apart
 * from the parent's code.
 */
package unnamed;

public class ChannelException extends CryptoException {

    private byte code = -1;
    private byte subCode2 = -1;

    public ChannelException(final String message, int code) {
        super(message, code);
    }

    public ChannelException(final String message, int code, int subCode) {
        super(message, code, subCode);
    }

    public ChannelException(Throwable cause, String message, int code) {
        super(cause,message, code);
    }

    public void setCode(byte code) {
        this.code = code;
    }
    public void setSubCode(byte subCode2){this.subCode2 = subCode2;}
}
