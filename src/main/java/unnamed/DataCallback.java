/*
 * Callback that receives a ServiceResult once a data load reports back.
 */
package unnamed;

public interface DataCallback {
	void onDataLoaded(ServiceResult result);
}
