package unnamed;

public interface LifecycleListener {
	void onTabSpecChanged();
}
