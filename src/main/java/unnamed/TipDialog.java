package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirm dialog with a message and two buttons: the first calls the callback's onSuccess, the
 * second its onError. cancelable lets the back key close it without an answer.
 */
public class TipDialog {

    public static AlertDialog showTipDialog(Context context, int messageRes, int confirmRes, int cancelRes,
                                            boolean cancelable, CropCallback callback) {
        return showTipDialogWithText(context, context.getString(messageRes), confirmRes, cancelRes,
                cancelable, callback);
    }

    public static AlertDialog showTipDialogWithText(Context context, String message, int confirmRes,
                                                    int cancelRes, boolean cancelable, final CropCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(confirmRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
