/*
 * Unchecked exception that keeps its message a second time in detail, together with a severity
 * level. The level defaults to 3, but the constructor always overwrites it.
 */
package unnamed;

public class RuntimeCardException extends RuntimeException {

    private int level = 3;
    private String detail = null;

    public RuntimeCardException(final String detailMessage,int lvl) {
        super(detailMessage);
        setDetail(detailMessage);
        setLevel(lvl);
    }


    public void setDetail(String detailMessage) {
        this.detail = detailMessage;
    }


    public void setLevel(int lvl) {
        this.level = lvl;
    }
}
