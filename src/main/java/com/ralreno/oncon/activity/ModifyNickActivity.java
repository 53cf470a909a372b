/*
 * Lets the user change their nickname. The right title button checks connectivity, reads the text
 * field and, when the text is non-empty, sends it with the formatted bound mobile to the server on
 * a worker thread. The reply reaches NickHandler as what 1. On code "0" the new name is written to
 * the local nickname table and the app returns to the main screen on the More tab; otherwise the
 * server's message, or a default failure text, is shown. With no network, what 2 shows a dialog
 * that leads to the wireless settings.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.NickNameHelper;

import java.lang.ref.WeakReference;

import unnamed.AppConfig2;
import unnamed.AppCenterBase;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class ModifyNickActivity extends BaseActivity {
    /**
     * Static so the static NickHandler can write to it; it is set in onCreate.
     */
    static NickNameHelper nickNameHelper;
    /**
     * Holds the name being submitted; onClick sets it before submitNickName, and the handler reads
     * it on success.
     */
    private static String newNickName = "";
    EditText nickEditText;
    /**
     * The handler holds the activity weakly, so a reply that arrives after the activity is gone
     * only updates the nickname table.
     */
    private NickHandler handler = new NickHandler(this);
    public AppCenterBase profileController;
    NetworkInfoHelper networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManager();
        initLayout();
        initViews();
        nickNameHelper = new NickNameHelper(AccountData.getInstance().getUsername());
        networkChecker = new NetworkInfoHelper(this);

    }

    public void initLayout() {
        setContentView(R.layout.activity_modify_nick);
    }

    public void initManager() {
        profileController = new UserAccountManager(this);
    }

    public void initViews() {
        nickEditText = (EditText) findViewById(R.id.modifynick_ET_nick);
    }

    static class NickHandler extends Handler {
        WeakReference<ModifyNickActivity> activityRef;

        NickHandler(ModifyNickActivity activity) {
            activityRef = new WeakReference<ModifyNickActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ModifyNickActivity activity = activityRef.get();
            // Only case 1 reads the result; the what 2 message carries no obj.
            ServiceResult serviceResult = (ServiceResult) msg.obj;

            switch (msg.what) {
                case 1:
                    if ("0".equalsIgnoreCase(serviceResult.getCode())) {
                        // The table write comes before the null check, so the new name is saved
                        // even if the activity has been destroyed.
                        nickNameHelper.add(StringUtils
                                        .formatMobile(AccountData.getInstance().getBindphonenumber()),
                                newNickName);
                        if (activity == null) {
                            break;
                        }
                        activity.hideProgressDialog();
                        activity.toastToMessage(R.string.my_modifynick_success);
                        //跳转至主面板
                        Intent intent = AppUtil.createMainIntent(activity);
                        intent.putExtra("ActivityWillSwitch",
                                AppConfig2.HomeItem.More);
                        activity.startActivity(intent);
                        //销毁当前Activity(本页面)
                        activity.finish();
                    } else {
                        if (activity == null) {
                            break;
                        }
                        // Shows the server's message when it has one, and otherwise the default
                        // failure text.
                        activity.toastToMessage(StringUtils
                                .isEmpty(serviceResult.getMessage()) ? activity
                                .getResources().getString(
                                        R.string.my_modifynick_fail) : serviceResult
                                .getMessage());
                        activity.hideProgressDialog();
                    }
                    break;
                case 2:
                    if (activity == null) {
                        break;
                    }
                    new AlertDialog.Builder(activity).setCancelable(false)
                            .setTitle(activity.getResources().getString(R.string.memo))
                            .setMessage(
                                    activity.getResources().getString(
                                            R.string.im_warning_network_check2))
                            .setNegativeButton(
                                    activity.getResources().getString(R.string.setting),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                                            // NEW_TASK is set on the settings intent.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                activity.startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                // If the wireless settings screen is missing, the
                                                // general settings screen is tried, and a second
                                                // failure is ignored.
                                                intent.setAction(Settings.ACTION_SETTINGS);
                                                try {
                                                    activity.startActivity(intent);
                                                } catch (Exception e2) {
                                                }
                                            }
                                        }

                                    })
                            .setPositiveButton(
                                    activity.getResources().getString(R.string.dialog_cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();

                    break;
            }
        }
    }

    public void submitNickName(final String mobile, final String nickname) {
        // The progress dialog is hidden by the handler in either branch of case 1; a null server
        // result sends no message to the handler.
        showProgressDialog(R.string.commit_wait, false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                ServiceResult serviceResult = new OnconServiceClient(MyApplication.getInstance()).updateNickname(
                        mobile, nickname);

                if (serviceResult != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = serviceResult;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int onClickID = v.getId();
        if (onClickID == R.id.common_title_TV_left) {
            this.finish();
        } else if (onClickID == R.id.common_title_TV_right) {
            // Without a connection no request is made and what 2 shows the settings dialog.
            if (networkChecker.isAnyNetworkConnected()) {
                newNickName = nickEditText.getText().toString();
                // Only an exactly empty string is rejected, so text made only of spaces is still
                // submitted.
                if (newNickName == null || "".equals(newNickName)) {
                    toastToMessage(R.string.my_modifynick_fail_null);
                } else {
                    submitNickName(
                            StringUtils.formatMobile(AccountData
                                    .getInstance().getBindphonenumber()), newNickName);
                }

            } else {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        }
    }
}
