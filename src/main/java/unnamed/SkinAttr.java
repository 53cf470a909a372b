package unnamed;

/**
 * One skinnable attribute of a view: its name ("background", "src", "text", "textColor") and the
 * app resource it shows, which the current skin may replace.
 */
public class SkinAttr {

    public String attrName;

    public int resId;

    public SkinAttr(String attrName, int resId) {
        this.attrName = attrName;
        this.resId = resId;
    }
}
