/*
 * Alert dialog builder that configures itself at construction with a position-accuracy title and
 * message, a cancel button that only dismisses, and a settings button that opens a system settings
 * screen and then dismisses; callers only need to create or show it.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.ralreno.oncon.R;

public class PositionAccuracyDialogBuilder extends AlertDialog.Builder {
    private Context context;
    public PositionAccuracyDialogBuilder(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        this.setTitle(R.string.position_accuracy);
        this.setMessage(R.string.position_accuracy_memo);
        this.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // API levels above 10 open the general settings page; older ones open the wireless
                // settings page.
                if (Build.VERSION.SDK_INT > 10) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                } else {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
                dialog.dismiss();
            }
        });
    }
}
