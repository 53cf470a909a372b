/*
 * Callback receiving the new on/off state after a toggle.
 */
package unnamed;

public interface ToggleCallback {
	void onToggled(boolean isOn);
}
