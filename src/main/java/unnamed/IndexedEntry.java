package unnamed;

/**
 * A row of an A-Z sectioned list, under the name the lucky-packet member list uses.
 */
public class IndexedEntry<T> extends IndexedItem<T> {

    public IndexedEntry(int type, String index, String pinyin, T data, int originalIndex) {
        super(type, index, pinyin, data, originalIndex);
    }
}
