/*
 * Shows the enterprises tied to the user's bound phone number and lets the user resync enterprise
 * contacts or open registration. onCreate loads the list on a background thread through
 * EnterpriseApi. parseEnterprises fills the enterprises list and reports to uiHandler with a code:
 * 0 loaded, 1 no response, 2 non-zero status. uiHandler then builds the adapter on the main
 * thread. A sync started from the title's right image shows a progress dialog, and
 * SyncResultReceiver forwards its outcome, which arrives as a local broadcast, to uiHandler as
 * code 4. Separately, checkBusiOpen may query settings and, through OpenBusiHandler, either record
 * that the business is open or send an admin to EnterpriseBusiOpenActivity.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.SecretActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Enterprise;
import com.ralreno.oncon.data.db.RegEnterpriseHelper;
import com.ralreno.oncon.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.AsyncRequester;
import unnamed.ImUtils;
import unnamed.EnterpriseApi;
import unnamed.EnterpriseListAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class EnterpriseValidateListActivity extends BaseActivity {
    /**
     * Filled by the fetch thread in parseEnterprises and read on the main thread only after
     * uiHandler receives code 0, when the adapter is built from it.
     */
    ArrayList<Enterprise> enterprises = new ArrayList<Enterprise>();
    ListView validateListView;
    EnterpriseListAdapter enterpriseAdapter;
    EnterpriseApi enterpriseFetcher;
    TitleView titleView;
    Button submitButton;
    RegEnterpriseHelper regEnterpriseHelper;
    String busiCode;
    SyncResultReceiver syncReceiver;
    /**
     * Broadcast action that, with a "sync_result" string extra, ends a sync started by
     * syncEnterprises; SyncResultReceiver acts only on this action.
     */
    public static String syncRefreshAction = "com.ralreno.rhtx.synentercontact.refresh";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: initViews must run before registerListeners, which attaches
        // listeners to titleView and submitButton, and loadBusiCode must run before checkBusiOpen,
        // which reads busiCode.
        super.onCreate(savedInstanceState);
        initHelper();
        initLayout();
        initViews();
        loadBusiCode();
        registerListeners();
        checkBusiOpen();
    }

    public void initLayout() {
        setContentView(R.layout.enter_validate_list);
    }

    public void initHelper() {
        regEnterpriseHelper = new RegEnterpriseHelper(AccountData.getInstance().getUsername());
    }

    public void initViews() {
        validateListView = (ListView) findViewById(R.id.validate_listview);
        titleView = (TitleView) findViewById(R.id.validate_listtitle);
        submitButton = (Button) findViewById(R.id.submit);
        enterpriseFetcher = new EnterpriseApi(EnterpriseValidateListActivity.this);
        // The network call runs off the main thread, so parseEnterprises also runs on this worker
        // thread and reaches the views only through uiHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject res = enterpriseFetcher.listCompany(AccountData.getInstance().getBindphonenumber());
                parseEnterprises(res);

            }
        }).start();
    }

    /**
     * Turns the listCompany response into Enterprise objects appended to enterprises, then signals
     * uiHandler: 0 when status is "0", 2 for any other status, 1 when the response is null.
     */
    public void parseEnterprises(JSONObject res) {
        Log.d("devuser", "enterprise info:" + res);
        if (res != null) {
            try {
                // Example: {"status":"0","data":[...]} adds one Enterprise per array element,
                // while {"status":"1"} sends code 2 and leaves the list untouched.
                if ("0".equals(res.getString("status"))) {
                    JSONArray enterList = res.getJSONArray("data");
                    for (int i = 0; i < enterList.length(); i++) {
                        JSONObject enter = enterList.getJSONObject(i);
                        // Every key read with getString must be present; a missing key throws
                        // JSONException, so the loop stops, entries already added stay in
                        // enterprises, and no uiHandler message is sent.
                        Enterprise enterprise = new Enterprise(enter.getString("enter_name"),
                                enter.getString("enter_code"), enter.getString("review_status"));
                        enterprise.contact_email = enter.getString("contact_email");
                        enterprise.contact_fax = enter.getString("contact_fax");
                        enterprise.contact_mobile = enter.getString("contact_mobile");
                        enterprise.contact_name = enter.getString("contact_name");
                        enterprise.create_time = enter.getString("create_time");
                        enterprise.creator = enter.getString("creator");
                        enterprise.enter_address = enter.getString("enter_address");
                        // Only the exact string "1" marks the primary enterprise; "0", "true" or
                        // any other value gives false.
                        enterprise.primary = "1".equals(enter.getString("is_primary"));
                        enterprise.remark = enter.getString("remark");
                        enterprise.validateStatus = enter.getString("review_status");
                        enterprise.authority = enter.getString("authority");

                        // pic and postCode are not in the response, so they are set to empty
                        // strings rather than left null.
                        enterprise.pic = "";
                        enterprise.postCode = "";
                        enterprises.add(enterprise);
                    }
                    // Sent once after the whole array is parsed, so an empty data array still
                    // yields code 0 and an empty list.
                    uiHandler.sendEmptyMessage(0);
                } else {
                    uiHandler.sendEmptyMessage(2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    public void registerListeners() {
        syncReceiver = new SyncResultReceiver();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction(syncRefreshAction);
        AppUtil.registerLocalReceiver(this, syncReceiver, updateFilter);

        titleView.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setRightImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sync is offered only when at least one enterprise was loaded; with an empty
                // list the tap does nothing.
                if (enterprises.size() > 0) {
                    // Off Wi-Fi the user must confirm in a dialog before syncEnterprises runs; on
                    // Wi-Fi it starts at once.
                    if (!ImUtils.isWifiConnected(EnterpriseValidateListActivity.this)) {

                        new AlertDialog.Builder(EnterpriseValidateListActivity.this)
                                .setTitle(getString(R.string.memo))
                                .setMessage(getString(R.string.enter_validate_synctip))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        syncEnterprises();
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();

                    } else {
                        syncEnterprises();
                    }
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event carrying the username and bound phone number before
                // SecretActivity is opened.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("用户名", AccountData.getInstance().getUsername());
                map.put("用户电话号码", AccountData.getInstance().getBindphonenumber());
                MobclickAgent.onEvent(EnterpriseValidateListActivity.this, "enter_register_click", map);

                Intent intent = new Intent(EnterpriseValidateListActivity.this, SecretActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing when no bound phone number is stored: no progress dialog appears and no sync
     * starts.
     */
    public void syncEnterprises() {
        if (!StringUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
            // Code 3 shows a progress dialog that stays up until code 4 arrives through
            // SyncResultReceiver.
            Message msg = new Message();
            msg.what = 3;
            uiHandler.sendMessage(msg);

            AccountData.getInstance().setLasttime("0");
            AppUtil.startSynService();
            AppUtil.syncGroups();
        }
    }

    public void loadBusiCode() {
        // A null enterprise code becomes an empty string, which checkBusiOpen treats the same as
        // having no code.
        busiCode = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread; all
     * list and toast updates in this class pass through here.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Codes 0 to 2 end the load: 0 shows the list, while 1 and 2 show different
                    // failure toasts.
                    hideProgressDialog();
                    // A new adapter is built each time code 0 arrives, always wrapping the same
                    // enterprises list.
                    enterpriseAdapter = new EnterpriseListAdapter(EnterpriseValidateListActivity.this, enterprises);
                    validateListView.setAdapter(enterpriseAdapter);
                    enterpriseAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    hideProgressDialog();
                    toastToMessage(R.string.enter_getenter_fail);
                    break;
                case 2:
                    hideProgressDialog();
                    toastToMessage(R.string.enter_getenter_null);
                    break;
                case 3:
                    showProgressDialog(R.string.toast_enter_fresh_enter, true);
                    break;
                case 4:
                    hideProgressDialog();
                    // Example: "0" shows the success tip, "-2" shows nothing, and any other value,
                    // null included, shows the fail tip; the progress dialog is hidden in all
                    // three cases.
                    String result = (String) msg.obj;
                    if ("0".equals(result)) {
                        String tip = String.format(getString(R.string.enterprise_sync_resulttip),
                                getString(R.string.success));
                        toastToMessage(tip);
                    } else if ("-2".equals(result)) {
                        // no tip for this result
                    } else {
                        String tip = String.format(getString(R.string.enterprise_sync_resulttip),
                                getString(R.string.fail));
                        toastToMessage(tip);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Registered as a local receiver in registerListeners and unregistered in onDestroy; it passes
     * the sync result on to uiHandler as a code 4 message.
     */
    class SyncResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String syncResult = intent.getStringExtra("sync_result");
            if (action.equals(syncRefreshAction)) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = syncResult;
                uiHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Skips the query when there is no enterprise code, when the code is "9999", or when the
     * preference already records the business as open. Example: busiCode "" or "9999" returns at
     * once; any other code with isEnterOpen false starts the request.
     */
    private void checkBusiOpen() {
        if (StringUtils.isEmpty(busiCode) || busiCode.equals("9999")) {
            return;
        }
        if (MyApplication.getInstance().appPreferences.isEnterOpen()) {
            return;
        }

        // The callback posts the ServiceResult to openBusiHandler instead of handling it inline;
        // the requester shows a loading text and the user cannot cancel it.
        AsyncRequester requester = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult result) {
                openBusiHandler.obtainMessage(OpenBusiHandler.H_RESULT, result).sendToTarget();
            }
        });
        requester.setLoadingText(getString(R.string.qry_busi_open));
        requester.setCancelable(false);
        requester.fetchSettings(AccountData.getInstance().getBindphonenumber());
    }

    /**
     * Field initializers run when the activity is constructed, so this handler exists before
     * onCreate calls checkBusiOpen.
     */
    private OpenBusiHandler openBusiHandler = new OpenBusiHandler(this);

    /**
     * Static and holding only a WeakReference, so a pending message does not keep the activity
     * strongly reachable.
     */
    static class OpenBusiHandler extends Handler {
        static final int H_RESULT = 1;
        WeakReference<EnterpriseValidateListActivity> activityRef;

        OpenBusiHandler(EnterpriseValidateListActivity activity) {
            this.activityRef = new WeakReference<EnterpriseValidateListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() returns null once the activity has been garbage collected.
            EnterpriseValidateListActivity activity = activityRef.get();
            switch (msg.what) {
                case H_RESULT: {
                    ServiceResult result = (ServiceResult) msg.obj;
                    try {
                        // Example with code "0": data {"audit":"2","flag":"1"} saves enter-open,
                        // so later visits skip the request; {"audit":"2","flag":"0","isadmin":"1"}
                        // opens EnterpriseBusiOpenActivity; any other audit value, a missing flag,
                        // or flag "0" for a non-admin does nothing.
                        if ("0".equals(result.getCode())) {
                            JSONObject data = (JSONObject) result.getData();
                            if (data == null) {
                                break;
                            }
                            if (!data.has("audit") || !"2".equals(data.getString("audit"))) {
                                break;
                            }
                            if (!data.has("flag")) {
                                break;
                            }
                            if ("1".equals(data.getString("flag"))) {
                                MyApplication.getInstance().appPreferences.setEnterOpen(true);
                            } else if ("0".equals(data.getString("flag"))) {
                                if (data.has("isadmin") && "1".equals(data.getString("isadmin"))) {
                                    Intent intent = new Intent(activity, EnterpriseBusiOpenActivity.class);
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a JSONException from getString, is only logged,
                        // so a malformed response leaves the preference unchanged.
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerListeners, so the receiver does not outlive the
        // activity.
        AppUtil.unregisterLocalReceiver(this, syncReceiver);
    }
}
