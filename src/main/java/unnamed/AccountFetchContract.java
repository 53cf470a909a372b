/*
 * Runs one blocking ServiceResult request on a new thread behind an optional loading dialog, as
 * the base for task classes that each wrap a single service call. A subclass assigns service; each
 * public call builds a RequestTask and passes it to requestData, which shows the dialog, runs the
 * task, gives the result to the callback and dismisses the dialog. Cancelling the dialog cancels
 * service and notifies cancelCallback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.oncon.R;

public class AccountFetchContract implements DialogInterface.OnCancelListener {
    protected boolean showDialog = true;
    protected LoadingDialog progressDialog;
    protected AccountFetchCallback resultCallback;
    protected OnCancelCallback cancelCallback;
    protected BaseApi service;
    private Context context;

    /**
     * A state of 1 or 2 picks the register or login loading text for the next request, then is
     * reset to 0; the chosen text stays on the dialog for later requests.
     */
    protected int state;

    public AccountFetchContract(Context ctx, AccountFetchCallback  callback) {
	context = ctx;
	resultCallback = callback;

	progressDialog = new LoadingDialog(ctx, R.style.NormalProgressDialog);
	progressDialog.setMessage(ctx.getString(R.string.loading));
	progressDialog.setOnCancelListener(this);
    }

    public void setShowDialog(boolean showDialog) {
	this.showDialog = showDialog;
    }

    public void requestData(final  RequestTask  task) {
	if(task == null) {
	    return;
	}
	try {

	    if (state == 1) {
		progressDialog
			.setMessage(context.getResources().getText(R.string.tip_register_loading));
		state = 0;
	    } else if (state == 2) {
		progressDialog
			.setMessage(context.getResources().getText(R.string.tip_login_loading));
		state = 0;
	    }
	    if (showDialog) {

		progressDialog.show();
	    }
	    // The callback runs on this worker thread before the dialog is dismissed, so callers that
	    // update views must post to the main thread themselves.
	    Thread thread = new Thread(new Runnable() {
		@Override
		public void run() {
		    ServiceResult result = task.request();
		    if (result != null) {
			if (resultCallback != null) {
			    resultCallback.onResult(result);
			}
		    } else {
			// A null result from the task still reaches the callback, as a new result with code
			// "1".
			ServiceResult errorResult = new ServiceResult();
			errorResult.setCode("1");
			if (resultCallback != null) {
			    resultCallback.onResult(errorResult);
			}
		    }
		    if (showDialog) {
			progressDialog.dismiss();
		    }
		}
	    });
	    thread.start();
	} catch (Exception e) {
	    Logger.error(AppConfig.logTag, e.getMessage(), e);
	}
    }

    public interface AccountFetchCallback {

	void onResult(ServiceResult result);

    }

    public interface OnCancelCallback {

	void onCancel();

    }

    public interface RequestTask {

	ServiceResult request();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
	if (service != null) {
	    service.cancel();
	}
	if (cancelCallback != null) {
	    cancelCallback.onCancel();
	}
    }

}
