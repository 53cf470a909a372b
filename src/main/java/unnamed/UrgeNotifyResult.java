/*
 * Plain holder of three strings set through setters: text, tag and result. tag has no getter here,
 * so it can be written but not read back.
 */
package unnamed;

public class UrgeNotifyResult {
    private String text;
    private String tag;
    /** The server's status for the urge, "0" on success. */
    private String result;

    public String getText() {
        return text;
    }
    public void setText(String s) {
        text = s;
    }

    public void setTag(String s) {
        tag = s;
    }

    public String getResult() {
        return result;
    }

    /** The same status as getResult(). */
    public String getResultCode() {
        return result;
    }

    public void setResult(String s) {
        result = s;
    }
}
