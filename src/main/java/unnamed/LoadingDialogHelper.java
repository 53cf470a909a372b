package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows and hides one loading dialog from any thread; the dialog is made on the main thread the
 * first time it is shown.
 */
public class LoadingDialogHelper {

    final Context context;
    final boolean cancelable;
    LoadingDialog dialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The loading dialog this helper owns. */
    class LoadingDialog extends unnamed.LoadingDialog {
        LoadingDialog(Context context) {
            super(context);
        }
    }

    public LoadingDialogHelper(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public void show() {
        handler.post(new ShowDialogRunnable(this));
    }

    public void dismiss() {
        handler.post(new DismissDialogRunnable(this));
    }
}
