package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Base of the page helpers (presenters) that pages hold for their background work. It keeps the
 * page's context, shows toasts and a loading dialog on the main thread for them, and defines the
 * lifecycle hooks the helpers override: init/release around use, initCache/initHelper for
 * per-account stores, onStart/onStop and onStartRequest/onFinishRequest around requests, and
 * unregisterReceiver for helpers that listen to broadcasts. The owner calls init() when it needs
 * the helper's stores and release() when it is done.
 */
public abstract class AppCenterBase {

	protected Context context;
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LoadingDialog progressDialog;

	public AppCenterBase(Context context) {
		this.context = context;
		initCache();
	}

	/** Opens what the helper works on. */
	public void init() {
	}

	/** Frees what init opened and closes a loading dialog still shown. */
	public void release() {
		hideProgressDialog();
	}

	/** Opens the per-account cache; the constructor runs it, and it runs again after the account changes. */
	public void initCache() {
	}

	/** Opens the per-account helper store. */
	public void initHelper() {
	}

	/** Stops listening to broadcasts registered by the helper. */
	public void unregisterReceiver() {
	}

	public void onStart() {
	}

	public void onStop() {
		hideProgressDialog();
	}

	/** Called before a request starts: shows the loading dialog. */
	public void onStartRequest() {
		showProgressDialog(R.string.loading, true);
	}

	/** Called when a request has finished: closes the loading dialog. */
	public void onFinishRequest() {
		hideProgressDialog();
	}

	public void showToast(final int resId) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(final String text) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows the loading dialog with the message resId; it needs a page (Activity) context. */
	public void showProgressDialog(final int resId, final boolean cancelable) {
		if (!(context instanceof Activity)) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Activity activity = (Activity) context;
				if (activity.isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new LoadingDialog(activity, R.style.NormalProgressDialog);
				}
				progressDialog.setMessage(activity.getString(resId));
				progressDialog.setCancelable(cancelable);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	public void hideProgressDialog() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	protected void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}
}
