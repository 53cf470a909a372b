/*
 * Callbacks the controller fires after a sync, an account check or a bind.
 */
package unnamed;

public interface LuckyPacketListener {
	void onPacketsLoaded(String type, LuckyPacketGroup group);
	void onAccountChecked();
	void onAccountBound();
}
