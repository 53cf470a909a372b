package com.ralreno.oncon.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.oncon.R;

import unnamed.UpdateManager;

/**
 * Shows on the screen what UpdateManager broadcasts ("com.ralreno.rhtx.action.APPUPDATE"): a toast,
 * or a dialog for a new version (download now), a missing SD card or unknown sources blocked.
 */
public class UpdateServiceReceiver extends BroadcastReceiver {

    private final Activity activity;

    public UpdateServiceReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.isFinishing()) {
            return;
        }
        String type = intent.getStringExtra("ALERTTYPE");
        String content = intent.getStringExtra("UPDATE_CONTENT");
        if ("toast".equals(type)) {
            if (!TextUtils.isEmpty(content)) {
                Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
            }
        } else if ("alertdialog".equals(type)) {
            showDialog(intent, content);
        }
    }

    private void showDialog(Intent intent, String content) {
        final String alertInfo = intent.getStringExtra("ALERT_INFO");
        final String url = intent.getStringExtra("UPDATE_URL");
        boolean enforce = "1".equals(intent.getStringExtra("ISENFORCE"));
        boolean cancelable = "true".equals(intent.getStringExtra("CANCELABLE")) && !enforce;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(intent.getStringExtra("UPDATE_TITLE"))
                .setMessage(content)
                .setCancelable(cancelable);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if ("bUpdateAlert".equals(alertInfo) && !TextUtils.isEmpty(url)) {
                    UpdateManager.getInstance(activity).startDownload(url);
                } else if ("unknownAppAlert".equals(alertInfo)) {
                    Intent settings = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(settings);
                }
            }
        });
        if (cancelable) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show();
    }
}
