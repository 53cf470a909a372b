package unnamed;

import android.content.DialogInterface;

import com.ralreno.oncon.barcode.core.CaptureActivity;

/**
 * The camera error dialog of the scan screen: OK or cancel tries the camera again.
 */
public class RetryClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final CaptureActivity activity;

    public RetryClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        retry();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        retry();
    }

    private void retry() {
        if (!activity.isFinishing()) {
            activity.restartScan();
        }
    }
}
