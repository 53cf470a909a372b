/*
 * Base checked exception that keeps a fixed message and numeric code. It also holds a sub-code
 * that stays -1 unless the message, sub-code and code constructor sets it.
 */
package unnamed;

public class CryptoException extends  Exception {

    private final int code;
    private final String message;
    private int subCode = -1;


    public CryptoException(final String message, int code) {
        this.code = code;
        this.message = message;
    }

    /**
     * Parameter order is message, then sub-code, then code.
     */
    public CryptoException(final String message, int subCode,int code) {
        this.code = code;
        this.message = message;
        this.subCode = subCode;
    }

    public CryptoException(Throwable cause, String message, int code) {
        super(message, cause);
        this.code = code;
        this.message = message;
    }

    /**
     * Overridden because the first two constructors never pass the message to Exception, so the
     * inherited getMessage would return null for them.
     */
    @Override
    public String getMessage(){
        return message;
    }
}
