package unnamed;

public interface ResultCallback3 {
	void onStatusChanged(boolean isConnect, String deviceType);
}
