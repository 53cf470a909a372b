/*
 * Holds one filter option: a fixed display label and a changeable checked flag.
 */
package unnamed;

public class ChoiceItem {
    public final String label;
    public boolean checked;//是否选中

    public ChoiceItem(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
    }
}
