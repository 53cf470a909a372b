package unnamed;

public interface LifecycleListener {
	void onResume2();
}
