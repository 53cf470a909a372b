package unnamed;

public class UrgeNotifyResult {
    private String text;
    private String tag;

    public String getText() {
        return text;
    }
    public void setText(String s) {
        text = s;
    }

    public void setTag(String s) {
        tag = s;
    }
}
