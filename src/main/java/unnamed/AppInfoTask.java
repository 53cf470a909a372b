/*
 * Runs ApiClient queries for enterprise info and app base info on a background thread through
 * requestData, and reports each result to the constructor's callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

public class AppInfoTask extends AccountFetchContract implements DialogInterface.OnCancelListener {

    public AppInfoTask(Context ctx, AccountFetchCallback callback) {
	super(ctx, callback);

	// Both tasks cast service to ApiClient, so it must stay one.
	service = new ApiClient(ctx);
    }

    public void queryEnterInfo(final String enterCode) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((ApiClient) service).queryPrimaryEnter(enterCode);
	    }
	};
	requestData(task);
    }
    
    public void queryAppBaseInfo(final String appIdList) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((ApiClient) service).queryAppBaseInfo(appIdList);
	    }
	};
	requestData(task);
    }

    /**
     * Loads the base info of one app; the callback gets the ArrayList of PersonAppData as data.
     */
    public void execute(String appId) {
	// The single id is sent as the whole app_id_list value.
	queryAppBaseInfo(appId);
    }
    
}
