package unnamed;

/**
 * One cell of a function grid (the chat's more-functions pages): index is the icon's drawable
 * resource (also the cell's id), offset the label's string resource; a function from the server
 * has its icon address in label and its name in value instead.
 */
public class SelectionItem {
    public String label;
    public String value;
    private int index;
    private int offset;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
