/*
 * Runs account actions such as subscribing, reporting, searching and fetching details as single
 * PublicAccountService calls on a background thread through requestData. Every method wraps its
 * call in a RequestTask and returns at once. The outcome arrives later in the constructor's
 * callback, with code "1" when the service returns null.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

public class AccountFetchTask extends AccountFetchContract implements DialogInterface.OnCancelListener {

    public AccountFetchTask(Context ctx, AccountFetchCallback callback) {
	super(ctx, callback);

	// The service must stay a PublicAccountService, because every task below casts it to that type
	// when it runs.
	service = new  PublicAccountService(ctx);
    }

    public void setAttention(final String share_target_id, final String source) {
	// The task reads share_target_id and source only when the worker thread calls request(), so
	// the subscribe call happens after setAttention has returned.
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).subscribe(share_target_id, source);
	    }
	};
	requestData(task);
    }

    /**
     * Reports content (its id, e.g. a shared link) as illegal; contentType names what it is.
     */
    public void report(final String reportId, final String contentType) {
	AccountFetchContract.RequestTask task = new AccountFetchContract.RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).reportIllegal(reportId, contentType);
	    }
	};
	requestData(task);
    }

    public void cancelRequest(final String subs_account_id, final String latitude) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).setGeoSetting(subs_account_id, latitude);
	    }
	};
	requestData(task);
    }
    
    /**
     * queryAccounts and searchAccounts take the same four arguments but call different service
     * methods, queryIndustry and searchByKeyword.
     */
    public void queryAccounts(final String account_id, final String phonenumber, final String key, final String key_type) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).queryIndustry(account_id, phonenumber, key, key_type);
	    }
	};
	requestData(task);
    }

    public void searchAccounts(final String account_id, final String phonenumber, final String key, final String key_type) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).searchByKeyword(account_id, phonenumber, key, key_type);
	    }
	};
	requestData(task);
    }

    /**
     * Several calls on one task object each start their own thread, so their results can reach the
     * callback in any order.
     */
    public void fetchAccount(final String account_id) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).getDetail(account_id);
	    }
	};
	requestData(task);
    }

    public void setReceiveMessage(final String account_id, final String phonenumber) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).setPushReceive(account_id, phonenumber);
	    }
	};
	requestData(task);
    }

    public void queryDetail(final String account_id, final String phonenumber) {
	AccountFetchContract.RequestTask  task = new AccountFetchContract. RequestTask() {
	    @Override
	    public ServiceResult request() {
		return ((PublicAccountService) service).reportIllegal(account_id, phonenumber);
	    }
	};
	requestData(task);
    }
}
