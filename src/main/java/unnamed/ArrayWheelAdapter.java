/*
 * Serves an array's items to a wheel as strings, with an optional default index that is -1 when
 * not given.
 */
package unnamed;

/**
 * Array wheel adapter
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;
	private int defaultIndex;

	public ArrayWheelAdapter(T[] items, int defaultIndex) {
		this.items = items;
		this.defaultIndex = defaultIndex;
	}
	
	public ArrayWheelAdapter(T[] items) {
		this(items, -1);
	}

	/** The context is not needed to show plain text items. */
	public ArrayWheelAdapter(android.content.Context context, T[] items) {
		this(items, -1);
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes, negatives included, yield null instead of throwing; a null element
		// inside the range still throws.
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
	
	@Override
	public int getDefaultIndex() {
		return defaultIndex;
	}

}
