/*
 * Callback with a single no-argument method that signals an action has completed.
 */
package unnamed;

public interface ActionListener {
    void onComplete();
}
