package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The app's message dialog (ExitDialog) under the names of a standard dialog: a message, a
 * positive and a negative button and an optional check box. Its Builder makes a plain dialog
 * around a given view.
 */
public class CustomDialog extends ExitDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public void setCheckBoxVisibility(int visibility) {
		setCheckVisibility(visibility);
	}

	public void setPositiveButton(int resourceId, OnClickListener listener) {
		setConfirmButton(resourceId, listener);
	}

	public void setNegativeButton(int resourceId, OnClickListener listener) {
		setCancelButton(resourceId, listener);
	}

	public boolean isCheckBoxChecked() {
		return isChecked();
	}

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
