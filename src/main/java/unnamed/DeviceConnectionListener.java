/*
 * Callback reporting a connection state change together with a device type string.
 */
package unnamed;

public interface DeviceConnectionListener {
	void onStatusChanged(boolean isConnect, String deviceType);
}
