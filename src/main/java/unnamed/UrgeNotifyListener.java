/*
 * Single-method callback that receives a filled-in UrgeNotifyResult.
 */
package unnamed;

public interface UrgeNotifyListener {
    public void onResult(UrgeNotifyResult result);
}
