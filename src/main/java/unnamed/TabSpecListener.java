/*
 * Callback with one argument-free method for a change of tab specification.
 */
package unnamed;

public interface TabSpecListener {
	void onTabSpecChanged();
}
