/*
 * Callback with a single no-argument method, called when an operation completes.
 */
package unnamed;

public interface CompletionCallback {
    public void onComplete();
}
