package unnamed;

/**
 * The items of a picker wheel: their count, the text of each, and the index to start on (-1 for
 * none).
 */
public interface WheelAdapter {

    String getItem(int index);

    int getItemsCount();

    int getDefaultIndex();
}
