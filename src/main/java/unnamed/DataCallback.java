package unnamed;

public interface DataCallback {
	void onDataLoaded(ApiResult result);
}
