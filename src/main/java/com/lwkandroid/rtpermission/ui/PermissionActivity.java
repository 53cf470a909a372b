package com.lwkandroid.rtpermission.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lwkandroid.rtpermission.R;
import com.lwkandroid.rtpermission.data.PermissionOptions;
import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;
import com.lwkandroid.rtpermission.utils.RTUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions of its options that are not held yet and reports to the listener. A
 * permission refused for good ("never ask again") brings a dialog that can open the app's settings.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_OPTIONS = "rtpermission_options";
    private static final int REQUEST_CODE = 0x52;
    private static OnPermissionResultListener listener;

    private String[] permissions;

    public static void setOnGrandResultListener(OnPermissionResultListener l) {
        listener = l;
    }

    public static void start(Activity activity, PermissionOptions options) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionOptions options = (PermissionOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        permissions = options != null ? options.getPermissions() : new String[0];
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!RTUtils.hasPermission(this, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            finishGranted();
        } else {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, asked, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final List<String> denied = new ArrayList<String>();
        boolean neverAsk = false;
        for (String permission : permissions) {
            if (!RTUtils.hasPermission(this, permission)) {
                denied.add(permission);
                neverAsk = neverAsk || !shouldShowRequestPermissionRationale(permission);
            }
        }
        if (denied.isEmpty()) {
            finishGranted();
        } else if (neverAsk) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.rtpermission_dialog_title)
                    .setMessage(R.string.rtpermission_nerverask_dialog_message)
                    .setNegativeButton(R.string.rtpermission_nerverask_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishDenied(denied);
                        }
                    })
                    .setPositiveButton(R.string.rtpermission_nerverask_dialog_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                            finishDenied(denied);
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            finishDenied(denied);
        }
    }

    private void finishGranted() {
        if (listener != null) {
            listener.onAllGranted(permissions);
        }
        listener = null;
        finish();
    }

    private void finishDenied(List<String> denied) {
        if (listener != null) {
            listener.onDenied(denied.toArray(new String[0]));
        }
        listener = null;
        finish();
    }
}
