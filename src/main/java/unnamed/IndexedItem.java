package unnamed;

/**
 * One row of an A-Z sectioned list: a section title (its letter) or an item with the letter it
 * is filed under and its place in the list the adapter was given.
 */
public class IndexedItem<T> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;

    private final int type;
    private final String index;
    private final String pinyin;
    private final T data;
    private final int originalIndex;

    public IndexedItem(int type, String index, String pinyin, T data, int originalIndex) {
        this.type = type;
        this.index = index;
        this.pinyin = pinyin;
        this.data = data;
        this.originalIndex = originalIndex;
    }

    public boolean isTitle() {
        return type == TYPE_TITLE;
    }

    public int getType() {
        return type;
    }

    /** The section letter, "A" to "Z" or "#". */
    public String getIndex() {
        return index;
    }

    public String getPinyin() {
        return pinyin;
    }

    /** The item, or null for a title row. */
    public T getData() {
        return data;
    }

    /** The item's position in the list given to the adapter, -1 for a title row. */
    public int getOriginalIndex() {
        return originalIndex;
    }
}
