/*
 * Supplies the TabItem describing the tab at a given position.
 */
package unnamed;

public interface TabProvider {
    TabItem getTab(int position);

}
