/*
 * Runs the last registration step, where the user either syncs enterprise contacts or skips
 * straight to the main screen. onCreate builds the sync helper, layout and both confirmation
 * dialogs, reads the bound phone number and registers a local receiver; the layout must be set
 * before initViews looks up its views. Confirming the sync dialog starts the sync service. Its
 * result comes back as a local broadcast, which SyncResultReceiver forwards to SyncHandler, which
 * shows a success or failure toast and opens the main screen. Confirming the skip dialog opens the
 * main screen at once, and the back key is swallowed.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import unnamed.AnalyticsAgent;
import unnamed.AppCenterBase;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.AppUtil;

public class RegisterActivity4 extends BaseActivity{

    SyncResultReceiver syncReceiver;
    TextView syncView;
    String bindPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHelper();
        setupLayout();
        initViews();
        loadBindPhoneNumber();
        registerSyncReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.logPageCode(AppConstants.REGISTER4_PAGE);
        AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.REGISTER4_RESUME,
                null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.REGISTER4_PAUSE,
                null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        AppUtil.unregisterLocalReceiver(this, syncReceiver);
    }

    public void setupLayout() {
        setContentView(R.layout.register4);
    }

    public AppCenterBase contactSyncHelper;

    public void initHelper() {
        contactSyncHelper = new UserAccountManager(this);
    }

    public void initViews() {
        syncView = (TextView) findViewById(R.id.syn);
        syncDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.read_contacts_memo, getString(R.string.app_name))).setPositiveButton(R.string.good, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MobclickAgent.onEvent(RegisterActivity4.this, "oncon_register_syncentercontacts");
                // Only starts the sync; the result arrives later through the broadcast handled by
                // SyncResultReceiver, which ends this screen.
                AppUtil.startSynService(true);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        skipDialog = new AlertDialog.Builder(this).setMessage(R.string.skip_contacts_memo).setPositiveButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MobclickAgent.onEvent(RegisterActivity4.this, "oncon_register_cancel_syncentercontacts");
                // Skipping leaves without waiting for any sync result.
                goToMainAndFinish();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    AlertDialog syncDialog;
    AlertDialog skipDialog;

    public void registerSyncReceiver() {
        syncReceiver = new SyncResultReceiver();
        IntentFilter filter = new IntentFilter();
        // The only action in the filter, so onReceive sees just this one.
        filter.addAction("com.ralreno.rhtx.synentercontact.refresh");
        AppUtil.registerLocalReceiver(this, syncReceiver, filter);
    }

    public void loadBindPhoneNumber() {
        AccountData data = AccountData.getInstance();
        bindPhoneNumber = data.getBindphonenumber();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.skip) {
            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.REGISTER4_SKIP,
                    null, null);
            // Both buttons show their dialog only when it is not already visible, so repeated taps
            // do not stack copies.
            if (!skipDialog.isShowing()) {
                skipDialog.show();
            }
        } else if (id == R.id.syn) {
            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.REGISTER4_SYNC,
                    null, null);
            if (!syncDialog.isShowing()) {
                syncDialog.show();
            }
        }
    }

    private void goToMainAndFinish() {
        // Prepares the session and background work before switching screens, then finishes so this
        // step is not left behind the main screen.
        AppUtil.ensureImLogin();
        AppUtil.startBackgroundTask();
        startActivity(AppUtil.createMainIntent(this));
        finish();
    }

    class SyncResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String result = intent.getStringExtra("sync_result");
            if(action.equals("com.ralreno.rhtx.synentercontact.refresh")){
                // Hands the result string to the handler as message 1, the only code SyncHandler
                // acts on.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming BACK keeps the user from leaving this step except through sync or skip; other
        // keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * Created with the instance, before onCreate, so it already exists when the receiver can first
     * deliver.
     */
    private SyncHandler handler = new SyncHandler(this);

    /**
     * A static class holding only a weak reference, so a queued message does not keep a finished
     * activity reachable.
     */
    static class SyncHandler extends Handler {

        WeakReference<RegisterActivity4> activityRef;

        SyncHandler(RegisterActivity4 activity) {
            this.activityRef = new WeakReference<RegisterActivity4>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity4 activity = this.activityRef.get();
            String message = "";
            switch (msg.what) {
                case 1:
                    // Only the exact string "0" counts as success; for example "1" or a missing
                    // extra (null) both give the failure text, and either way the screen moves on
                    // to the main screen.
                    if ("0".equals((String) msg.obj)) {
                        message = String.format(activity.getString(R.string.enterprise_sync_resulttip), activity.getString(R.string.success));
                    } else {
                        message = String.format(activity.getString(R.string.enterprise_sync_resulttip), activity.getString(R.string.fail));
                    }
                    activity.toastToMessage(message);
                    activity.goToMainAndFinish();
                    break;
            }
        }
    }

}
