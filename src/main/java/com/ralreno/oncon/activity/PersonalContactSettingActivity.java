/*
 * Settings screen for the signed-in account. It has a per-account contact-sync toggle, a
 * message-record switch that changes only after the server accepts it, storage labels, and three
 * confirm popups. The popups clear the message list, clear message records and their files, or
 * download all messages as a zip and import them. Server replies arrive through AsyncRequester
 * callbacks and are posted to the static SettingHandler as what 1, 2 or 3. The download-and-import
 * chain reports only through syncHandler using the SYNC_* codes. Each confirm button opens a
 * progress dialog that its task or its final syncHandler case hides again.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.onconference.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.AppUtil;
import unnamed.ButtonPopupWindow;
import unnamed.ChatHistoryImporter;
import unnamed.ChatSessionManager;
import unnamed.AsyncRequester;
import unnamed.FileDownloader;
import unnamed.FileUtils;
import unnamed.LogTags;
import unnamed.MessageNotifier;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.ShareIntentParser;
import unnamed.StorageInfoParser;
import unnamed.ZipHelper;

public class PersonalContactSettingActivity extends BaseActivity {
    TextView accountText;
    TextView totalStorageText;
    TextView emptyStorageText;
    ButtonPopupWindow clearMsgListDialog;
    ButtonPopupWindow clearMsgRecordDialog;
    ButtonPopupWindow syncYixinyunDialog;
    /**
     * Used by SettingHandler case 3 to read the storage figures and to format the unused size.
     */
    StorageInfoParser storageInfoHelper;
    AccountData accountData;
    ImageView msgRecordToggle;
    private ChatHistoryImporter contactSyncTask;//同步导入消息到用户数据库的任务

    ImageView syncContactToggle;


    private OnconServiceClient contactApi;

    /**
     * Posting here lets request callbacks hand their ServiceResult to one place that updates
     * preferences and views; it holds the activity only weakly.
     */
    private SettingHandler settingHandler = new SettingHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before anything else because downloadAndSyncAll uses it from a background thread.
        contactApi = new OnconServiceClient(this);

        // initData must run before initViews, which reads accountData for the preference key.
        // setSyncLayout must run before initViews, whose findViewById calls need the inflated
        // layout. loadSettings comes last because it writes into the views.
        initData();
        setSyncLayout();
        initViews();
        loadSettings();
        afterInit();
    }

    /**
     * Public so the layout can be chosen in one place; every view id looked up in initViews must
     * exist in this layout.
     */
    public void setSyncLayout() {
        setContentView(R.layout.personalcontact_syncsetting);
    }

    public void initData() {
        accountData = AccountData.getInstance();

        storageInfoHelper = new StorageInfoParser();
    }

    public void initViews() {
        syncContactToggle = (ImageView) findViewById(R.id.togglebutton_syncpcontact);
        syncContactToggle.setOnClickListener(this);
        // The key is the username followed by "_sync_personalcontact", so each account on the
        // device keeps its own flag. toggleContactSync reads and writes the same key.
        if (MyApplication.getInstance().appPreferences.getBoolean(accountData.getUsername()+"_sync_personalcontact")) {
            syncContactToggle.setSelected(true);

        } else {
            syncContactToggle.setSelected(false);

        }
        msgRecordToggle = (ImageView) findViewById(R.id.togglebutton_msgrecord);
        accountText = (TextView) findViewById(R.id.accountTV);
        totalStorageText = (TextView) findViewById(R.id.entTotalStorTV);
        emptyStorageText = (TextView) findViewById(R.id.entEmptyStorTV);

        //清除消息列表
        clearMsgListDialog = new ButtonPopupWindow(PersonalContactSettingActivity.this);
        clearMsgListDialog.setTitle(R.string.will_clear_msg_list);
        // Confirm dismisses the popup, shows the progress dialog and starts ClearMsgListTask. The
        // task's finally block hides the dialog again whether or not the clearing threw.
        clearMsgListDialog.addButton(R.string.confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearMsgListDialog.dismiss();
                        showProgressDialog(
                                R.string.clear_msg_list_ing, false);
                        new ClearMsgListTask()
                                .execute();
                    }
                }, false);
        //清除消息记录
        clearMsgRecordDialog = new ButtonPopupWindow(PersonalContactSettingActivity.this);
        clearMsgRecordDialog.setTitle(R.string.will_clear_msg_record);
        // Same flow as the list popup, but it runs ClearMsgRecordTask, which also deletes message
        // data folders on disk.
        clearMsgRecordDialog.addButton(R.string.confirm,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearMsgRecordDialog.dismiss();
                        showProgressDialog(
                                R.string.clear_msg_record_ing, false);
                        new ClearMsgRecordTask()
                                .execute();
                    }
                }, false);
        //同步消息到易信云
        syncYixinyunDialog = new ButtonPopupWindow(PersonalContactSettingActivity.this);
        syncYixinyunDialog.setTitle(R.string.sync_msg_for_yixinyun);
        // The button label reuses the title string. Confirming starts downloadAndSyncAll, and
        // every end of that chain lands in a syncHandler case that hides the progress dialog.
        syncYixinyunDialog.addButton(R.string.sync_msg_for_yixinyun,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        syncYixinyunDialog.dismiss();
                        showProgressDialog(R.string.sync_msg_for_all_now,
                                false);
                        downloadAndSyncAll();
                    }
                }, false);
    }


    /**
     * The stored flag, not the toggle's selected state, decides which dialog appears. When the
     * flag is off, the positive button stores true, runs AppUtil.syncPersonalContacts and selects
     * the toggle. When it is on, the positive button stores false, stops the sync and clears the
     * toggle. Cancel only dismisses, so the flag and the toggle stay as they were.
     */
    public void toggleContactSync(){
        if(!MyApplication.getInstance().appPreferences.getBoolean(accountData.getUsername()+"_sync_personalcontact")) {
            String message = getString(R.string.more_syncpcontact_on);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.memo))
                    .setMessage(message)
                    .setPositiveButton(
                            getString(R.string.more_syncpcontact_combine),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MyApplication.getInstance().appPreferences
                                            .putBoolean(accountData.getUsername() + "_sync_personalcontact",
                                                    true);
                                    //执行本地合并同步数据
                                    AppUtil.syncPersonalContacts();
                                    syncContactToggle.setSelected(true);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //用户取消操作-关闭对话框
                                    dialog.dismiss();
                                }

                            }).show();
        }else{
            String message = getString(R.string.more_syncpcontact_off);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.memo))
                    .setMessage(message)
                    .setPositiveButton(
                            getString(R.string.more_syncpcontact_nosync),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MyApplication.getInstance().appPreferences.putBoolean(
                                            accountData.getUsername()
                                                    + "_sync_personalcontact",
                                            false);
                                    //执行取消合并同步数据
                                    AppUtil.stopPersonalContactSync();
                                    syncContactToggle.setSelected(false);
                                }
                            })
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //用户取消操作-关闭对话框
                                    dialog.dismiss();
                                }

                            }).show();
        }
    }

    /**
     * Shows the locally cached switch at once, then asks the server; reply 2 overwrites both the
     * cache and the toggle. Only the exact string "1" counts as on, so null or any other value
     * shows off.
     */
    public void loadSettings() {
        //加载是否允许恢复历史数据
        if ("1".equals(MyApplication.getInstance().appPreferences.getMsgRecordSwitch())) {
            msgRecordToggle.setSelected( true);
        }else{
            msgRecordToggle.setSelected( false);
        }
        //获取设置
        AsyncRequester request = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult result) {
                // The callback does not touch views. It forwards the result as what 2, so the
                // cache and toggle update runs in SettingHandler.
                settingHandler.obtainMessage(2, result).sendToTarget();
            }
        });

        request.fetchAppInfo(AccountData.getInstance().getBindphonenumber(), "1");
        //获取空间大小
        AsyncRequester request2 = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult result) {
                settingHandler.obtainMessage(3, result).sendToTarget();
            }
        });

        // The reply comes back as what 3, which caches the storage JSON and refreshes both storage
        // labels.
        request2.refresh();
        //设置用户名
        accountText.setText(AccountData.getInstance().getBindphonenumber());
    }



    /**
     * Back finishes and consumes the key. Any other key returns false without calling super, so
     * Activity's default key handling does not run here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page's constant to AnalyticsAgent on every resume, not only on the first
        // start.
        AnalyticsAgent.setAppVersion(AppConstants.PERSONAL_CONTACT_SETTING_PAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Each popup is shown only when it is not already open, so repeated taps do not stack it.
        // All three are anchored to topLayout at the bottom centre.
        if(id==R.id.downloadAllMsgToLocal) {
            //显示设为易信云数据的确认对话框
            if(syncYixinyunDialog!=null&&!syncYixinyunDialog.isShowing())
                syncYixinyunDialog.showAtLocation((View) findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else if(id==R.id.togglebutton_syncpcontact){
            toggleContactSync();
        }else if(id==R.id.togglebutton_msgrecord){
            // Sends the inverse of the cached switch: "1" becomes "0", anything else becomes "1".
            // The cache is not changed here; SettingHandler case 1 flips it only when the server
            // answers code "0".
            String status;
            if ("1".equals(MyApplication.getInstance().appPreferences.getMsgRecordSwitch()))
                status = "0";
            else
                status = "1";

            AsyncRequester asyncRequester = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult result) {
                    settingHandler.obtainMessage(1, result).sendToTarget();
                }
            });
            // The reply is posted as what 1. Until it arrives, the toggle keeps showing the old
            // value.
            asyncRequester.syncData(AccountData.getInstance().getBindphonenumber(), "1", status);
        }else if(id==R.id.common_title_TV_left){
                finish();
        }else if(id==R.id.storageBakupRL){
            startActivity(new Intent(this, StorageAndBakupActivity.class));
        }
        else if(id==R.id.updStoragePlanRL){

        }
        else if(id==R.id.clearMsgListRL){
            //显示清除消息列表的确认对话框
            if(clearMsgListDialog!=null&&!clearMsgListDialog.isShowing())
                clearMsgListDialog.showAtLocation((View) findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else if(id==R.id.clearMsgRecordRL){
            //显示清除消息记录的确认对话框
            if(clearMsgRecordDialog!=null&&!clearMsgRecordDialog.isShowing())
                clearMsgRecordDialog.showAtLocation((View) findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }else if(id==R.id.retain_message){
            startActivity(new Intent(this, RetainMsgActivity.class));
        }

    }

    /**
     * Static with a weak reference, so queued messages do not hold the activity. activity may be
     * null once it has been collected; cases 1 and 2 call it without a check. In cases 1 and
     * 2 a resulting exception is caught and logged.
     */
    static class SettingHandler extends Handler {
        WeakReference<PersonalContactSettingActivity> activityRef;
        SettingHandler(PersonalContactSettingActivity s){
            activityRef=new WeakReference<PersonalContactSettingActivity>(s);
        }
        @Override
        public void handleMessage(Message msg) {
            PersonalContactSettingActivity activity=activityRef.get();
            switch (msg.what) {
                // The flip is recomputed from the cache rather than from the value that was sent,
                // so it matches the request as long as the cache is unchanged since the click. For
                // example, cache "1" becomes stored "0" and the toggle is cleared. The toggle is
                // then set from the stored value read back, not from the local variable.
                case 1:
                    ServiceResult result = (ServiceResult) msg.obj;

                    try {
                        if ("0".equals(result.getCode())) {
                            String status;
                            if ("1".equals(MyApplication.getInstance().appPreferences
                                    .getMsgRecordSwitch()))
                                status = "0";
                            else
                                status = "1";

                            MyApplication.getInstance().appPreferences.setMsgRecordSwitch(status);

                            if ("1".equals(MyApplication.getInstance().appPreferences
                                    .getMsgRecordSwitch())) {
                                activity.msgRecordToggle.setSelected(true);
                            } else {
                                activity.msgRecordToggle.setSelected(false);
                            }
                        } else {
                            activity.toastToMessage(R.string.setting_fail);
                        }
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                // The server's value is stored as it comes. Null data or a missing "switch_status"
                // key stores "0", meaning off. Any code other than "0" leaves both the cache and
                // the toggle untouched.
                case 2:
                    result = (ServiceResult) msg.obj;
                    try {
                        if ("0".equals(result.getCode())) {
                            // If the data is not a JSONObject, the cast throws ClassCastException,
                            // which the catch below logs.
                            JSONObject resultJSON = (JSONObject) result
                                    .getData();
                            String status = "0";
                            if (resultJSON != null&&resultJSON.has("switch_status")) {

                                status = resultJSON.getString("switch_status");

                            }
                            MyApplication.getInstance().appPreferences.setMsgRecordSwitch(status);

                            if ("1".equals(MyApplication.getInstance().appPreferences
                                    .getMsgRecordSwitch())) {
                                activity.msgRecordToggle.setSelected(true);
                            } else {
                                activity.msgRecordToggle.setSelected(false);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(AppConfig2.logTag, e.getMessage(), e);
                    }
                    break;
                // The storage JSON is cached before the activity check, so the preference is
                // updated even when the screen is gone. The labels are refreshed on every reply,
                // including failed ones, from whatever storageInfoHelper.getStorageData() returns.
                case 3:
                    ServiceResult storage = (ServiceResult) msg.obj;
                    if (storage != null && "0".equals(storage.getCode())) {
                        MyApplication.getInstance().appPreferences.setStorage(String.valueOf(storage.getJsonResult()));
                    }
                    if (activity == null) {
                        break;
                    }
                    StorageData data = activity.storageInfoHelper.getStorageData();

                    // The total is shown raw with "G" appended. The unused size goes through
                    // formatSize instead.
                    activity.totalStorageText.setText(data.space_total + "G");
                    activity.emptyStorageText.setText(activity.storageInfoHelper.formatSize(data.space_unused));

                    break;


            }
        }
    }
    /**
     * Runs its work on an AsyncTask worker thread. No params are passed, the result string is
     * always empty, and the post-execute and progress hooks forward to empty methods.
     */
    class ClearMsgListTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return clearList(params);
        }

        /*
         * 此方法在后台任务执行完毕后被调用，用于对任务结果进行相关处理
         */
        @Override
        protected void onPostExecute(String result) {
            onTaskResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onTaskProgress(progress);
        }

        /**
         * Clears the conversation threads through clearThreadsKeepMessages, releases the notifier
         * and closes the four IM list screens. Those screens would otherwise keep showing the
         * cleared threads. Any exception is only printed.
         */
        protected String clearList(String... params) {
            String result = "";

            try {

                //清除数据
                ChatSessionManager.getInstance().clearThreadsKeepMessages();
                //检查通知
                MessageNotifier.getInstance().release();

                MyApplication.getInstance().appController.closeActivity(IMMessageListActivity.class);
                MyApplication.getInstance().appController.closeActivity(IMGroupMessageListActivity.class);
                MyApplication.getInstance().appController.closeActivity(IMBatchMessageListActivity.class);
                MyApplication.getInstance().appController.closeActivity(IMSysMessageListActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    hideProgressDialog();
                    // The toast is posted to the UI thread. It appears even when the clearing
                    // above threw, because it runs from finally.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                toastToMessage(R.string.clear_msg_list_end);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * No-op; onPostExecute routes the empty result string here on the main thread.
         */
        protected void onTaskResult(String result) {

        }

        protected void onTaskProgress(Integer... progress) {

        }
    }

    /**
     * Same structure as ClearMsgListTask, but it wipes all chat data and the files behind it.
     */
    class ClearMsgRecordTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return clearRecords(params);
        }

        /*
         * 此方法在后台任务执行完毕后被调用，用于对任务结果进行相关处理
         */
        @Override
        protected void onPostExecute(String result) {
            onTaskResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onTaskProgress(progress);
        }

        protected String clearRecords(String... params) {
            String result = "";

            try {
                // Uses clearAll instead of keeping messages, then releases the notifier and closes
                // the same four IM screens as the list task.
                ChatSessionManager.getInstance().clearAll();
                //检查通知
                MessageNotifier.getInstance().release();

                MyApplication.getInstance().appController.closeActivity(IMMessageListActivity.class);
                MyApplication.getInstance().appController.closeActivity(IMGroupMessageListActivity.class);
                MyApplication.getInstance().appController.closeActivity(IMBatchMessageListActivity.class);
                MyApplication.getInstance().appController.closeActivity(IMSysMessageListActivity.class);
                //清空数据文件夹
                String dataDir = null;
                // When external storage is not mounted, the data folder is <app files dir>/oncon/.
                // Otherwise it is <external storage root>/<package name>/oncon/.
                String state = Environment.getExternalStorageState();

                if (!state.equals(Environment.MEDIA_MOUNTED)) {
                    dataDir = getFilesDir().getAbsolutePath()
                            + File.separator + "oncon" + File.separator;
                } else {
                    dataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName() + File.separator
                            + "oncon" + File.separator;
                }

                // Each of the four folders is deleted recursively only if it exists, in this
                // order: both thumbnail folders, the data folder, then LogTags.storageDir. A throw
                // stops the remaining deletions and goes to the catch.
                File thumb0File = new File(ShareIntentParser.thumb0Dir);
                if (thumb0File.exists()) {
                    FileUtils.deleteRecursively(thumb0File);
                }

                File thumb1File = new File(ShareIntentParser.thumb1Dir);
                if (thumb1File.exists()) {
                    FileUtils.deleteRecursively(thumb1File);
                }

                File dataDirFile = new File(dataDir);
                if (dataDirFile.exists()) {

                    FileUtils.deleteRecursively(dataDirFile);
                }

                File storageDirFile = new File(LogTags.storageDir);
                if (storageDirFile.exists()) {

                    FileUtils.deleteRecursively(storageDirFile);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // As in the list task, the finally block always hides the dialog and posts the
                    // completion toast.
                    hideProgressDialog();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                toastToMessage(R.string.clear_msg_record_end);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        protected void onTaskResult(String result) {
        }

        protected void onTaskProgress(Integer... progress) {
        }
    }

    /**
     * With no network, it posts NONETWORK at once. Otherwise a plain thread calls downloadMessages
     * with two empty strings and turns the result into one syncHandler message. A null result is
     * reported as a store failure.
     */
    public void downloadAndSyncAll() {

        if (NetworkInfoHelper.isNetworkAvailable(PersonalContactSettingActivity.this)) {
            new Thread(new Runnable() {
                public void run() {
                    ServiceResult serviceResult = new ServiceResult();
                    serviceResult = contactApi.downloadMessages("", "");
                    if (serviceResult != null) {

                        // Code "0" with an empty URL counts as a store failure. Code "1" passes
                        // the server's message on for display. Any other code reports a plain
                        // download failure.
                        if (serviceResult.getCode().equals("0")) {
                            // On code "0", the data is expected to be the zip's download URL and
                            // is cast to String.
                            String downloadUrl = (String) serviceResult.getData();
                            if (!TextUtils
                                    .isEmpty(downloadUrl)) {
                                Message msg = new Message();
                                msg.what = SYNC_DOWNLOAD_MESSAGE_SUCCESS;
                                msg.obj = downloadUrl;
                                syncHandler.sendMessage(msg);
                            } else {
                                syncHandler
                                        .sendEmptyMessage(SYNC_STORE_MESSAGE_FAILS);
                            }
                        } else if (serviceResult.getCode().equals("1")) {
                            String resultDesc = serviceResult.getMessage();
                            Message msg = new Message();
                            msg.what = SYNC_DOWNLOAD_MESSAGE_FAILS;
                            msg.obj = resultDesc;
                            syncHandler.sendMessage(msg);
                        } else {
                            syncHandler
                                    .sendEmptyMessage(SYNC_DOWNLOAD_MESSAGE_FAILS);
                        }
                    } else {
                        syncHandler
                                .sendEmptyMessage(SYNC_STORE_MESSAGE_FAILS);
                    }
                }

            }).start();
        } else {
            syncHandler.sendEmptyMessage(SYNC_DOWNLOAD_MESSAGE_NONETWORK);
        }
    }

    public void afterInit() {
    }

    /**
     * Message codes for syncHandler; they only need to be distinct from each other.
     * DOWNLOAD_SUCCESS starts the zip download, STORE_SUCCESS and STORE_FAILS end the chain, and
     * DOWNLOAD_FAILS and NONETWORK end it early.
     */
    public final static int SYNC_DOWNLOAD_MESSAGE_SUCCESS = 10005;
    public final static int SYNC_DOWNLOAD_MESSAGE_FAILS = 10003;
    public final static int SYNC_STORE_MESSAGE_SUCCESS = 10001;
    public final static int SYNC_STORE_MESSAGE_FAILS = 10004;
    public final static int SYNC_DOWNLOAD_MESSAGE_NONETWORK = 10002;

    /**
     * Created with the activity on its constructing thread. Every SYNC_* outcome ends in this
     * handler, so dialogs, toasts and thread updates all run there.
     */
    private Handler syncHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SYNC_DOWNLOAD_MESSAGE_SUCCESS: {
                    String downmsgurl = (String) msg.obj;
                    // Each run targets the same file, ZipHelper.msgZipDir followed by "all.zip".
                    String zipFilePath = ZipHelper.msgZipDir + "all.zip";
                    final File zipFile = new File(zipFilePath);
                    final String url = downmsgurl;
                    // The download and the import run on a separate thread so network and file
                    // work stay off the handler's thread. Results return only as messages.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileDownloader fd = new FileDownloader();
                            fd.filePath = zipFile.getAbsolutePath();
                            fd.url = url;
                            // download() returns false on failure, which is reported as a store
                            // failure rather than a download failure.
                            boolean ret = fd.download();
                            Log.d(AppConfig2.logTag, "download zip is " + ret);
                            if (ret) {
                                // The importer reports through callbacks that post back to this
                                // handler. A failed unzip is reported the same way as an error.
                                contactSyncTask = new ChatHistoryImporter(PersonalContactSettingActivity.this, new ChatHistoryImporter.ImportListener() {

                                    @Override
                                    public void onImported(HashMap<String, SIXmppMessage> messages) {
                                        Message msg = new Message();
                                        msg.what = SYNC_STORE_MESSAGE_SUCCESS;
                                        msg.obj = messages;
                                        syncHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onError() {
                                        syncHandler.sendEmptyMessage(SYNC_STORE_MESSAGE_FAILS);
                                    }

                                    @Override
                                    public void onUnzipFailed() {
                                        syncHandler.sendEmptyMessage(SYNC_STORE_MESSAGE_FAILS);
                                    }
                                });
                                // ALL is the import type for the full-history zip. Any result of
                                // the import comes back through the listener above.
                                contactSyncTask.importFile(zipFile, ChatHistoryImporter.ImportType.ALL);
                            } else {
                                syncHandler
                                        .sendEmptyMessage(SYNC_STORE_MESSAGE_FAILS);
                            }
                        }

                    }).start();

                }
                break;

                // Shows success first, then passes the imported map from onImported to
                // ChatSessionManager.updateThreads. The cast is unchecked because msg.obj only
                // ever carries that map here.
                case SYNC_STORE_MESSAGE_SUCCESS: {
                    hideProgressDialog();
                    toastToMessage(R.string.sync_msg_succuss);
                    HashMap<String, SIXmppMessage> messages = (HashMap<String, SIXmppMessage>) msg.obj;
                    ChatSessionManager.getInstance().updateThreads(messages);
                }
                break;
                case SYNC_STORE_MESSAGE_FAILS:
                    hideProgressDialog();
                    toastToMessage(R.string.sync_msg_fails);
                    break;
                // A server message from code "1" is shown as it is. Any other failure arrives with
                // a null obj and falls back to the generic failure string.
                case SYNC_DOWNLOAD_MESSAGE_FAILS: {
                    hideProgressDialog();
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        toastToMessage(message);
                    } else {
                        toastToMessage(R.string.sync_msg_fails);
                    }
                }
                break;
                // Sent at once when no network is found; no thread or request is started.
                case SYNC_DOWNLOAD_MESSAGE_NONETWORK: {
                    hideProgressDialog();
                    toastToMessage(R.string.sync_msg_no_network);
                }
                break;
            }
        }
    };

}
