/*
 * Callback reporting an on/off change for the item at an index.
 */
package unnamed;

public interface IndexCallback {
	void onItemChanged(int index, boolean on);
}
