/*
 * Builds, shows and returns an alert dialog that neither outside touches nor the Back key can
 * dismiss, so only its buttons close it. A button is added only when its text is non-empty, and a
 * failure in show() is swallowed while the dialog is still returned.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

public final class DialogUtils {
    private static boolean isHoneycomb = Build.VERSION.SDK_INT >= 11;

    public static Dialog createDialog(Context context, String title, String message1, String positiveButtonText, DialogInterface.OnClickListener positiveOCL, String negativeButtonText, DialogInterface.OnClickListener negativeOCL) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // On API 11 and later the negative text and listener go in the positive slot and the
        // positive ones in the negative slot; older versions keep them as named.
        if (isHoneycomb) {
            if (!TextUtils.isEmpty(negativeButtonText)) {
                builder.setPositiveButton(negativeButtonText, negativeOCL);
            }
            if (!TextUtils.isEmpty(positiveButtonText)) {
                builder.setNegativeButton(positiveButtonText, positiveOCL);
            }
        } else {
            if (!TextUtils.isEmpty(positiveButtonText)) {
                builder.setPositiveButton(positiveButtonText, positiveOCL);
            }
            if (!TextUtils.isEmpty(negativeButtonText)) {
                builder.setNegativeButton(negativeButtonText, negativeOCL);
            }
        }
        builder.setTitle(title);
        builder.setMessage(message1);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        try {
            dialog.show();
        } catch (Throwable th) {
        }
        return dialog;
    }

}
