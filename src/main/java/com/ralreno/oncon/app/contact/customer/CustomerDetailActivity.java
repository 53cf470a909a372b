/*
 * Shows one customer passed as the serializable "employee_key" extra: name, head image, phone
 * number list, and a button labelled chat or invite. refreshView normalizes the number, starts the
 * head bitmap load, asks RosterRegistrationChecker for the number's registration status and posts
 * a code to CustomerDetailHandler, which updates the views on the main thread. Later status
 * changes and bitmap loads feed the same handler. The title's right button opens
 * CustomerEditActivity for a result, and a returned code 1 replaces the customer, redraws the
 * screen and sets edited. exitPage then passes result 1 back to this screen's own caller.
 */
package com.ralreno.oncon.app.contact.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.HeadBigActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AsyncRequester;
import unnamed.ShareMenuManager;
import unnamed.ApiResult;
import unnamed.NetworkInfoHelper;
import unnamed.ImUtils;
import unnamed.Customer;
import unnamed.CustomerApi;
import unnamed.LogTags;
import unnamed.Logger;
import unnamed.CallHelperImpl;
import unnamed.MobileListAdapter;
import unnamed.RosterRegistrationChecker;
import unnamed.StringStore;
import unnamed.StringUtils;

public class CustomerDetailActivity extends BaseActivity implements RosterRegistrationChecker.RegistrationListener, HeadBitmapData.LoadHeadBitmapCallback {

    private HeadImageView headImage;
    private TextView nameText;
    private TextView labelText;
    private TextView chatOrInviteText;
    CustomerApi customerService;

    String enterCode, mobile, name, deptName, deptId;
    Customer employee;
    /**
     * Set once an edit is saved, and read by exitPage to report the change upward.
     */
    boolean edited = false;
    private ListView mobileList;
    MobileListAdapter mobileAdapter;
    LinearLayout labelLayout;

    NetworkInfoHelper networkChecker;

    AlertDialog.Builder menuDialog;
    CallHelperImpl inviteHelper;

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity in memory.
     */
    private CustomerDetailHandler handler = new CustomerDetailHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(R.layout.app_contact_customer_detail);
        initServices();
        initViews();
        refreshView();
        onDataChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 means the edit was saved. If reading the new customer throws, the error is
        // logged, the previous customer is kept and the view is still refreshed.
        if (resultCode == 1) {
            edited = true;
            try {
                employee = (Customer) data.getExtras().getSerializable("employee_key");
            } catch (Exception e) {
                Logger.error(LogTags.logTag, e.getMessage(), e);
            }
            refreshView();
        }
    }

    public void initServices() {
        inviteHelper = new CallHelperImpl(this);
        networkChecker = new NetworkInfoHelper(this);
        customerService = new CustomerApi(this);
        Bundle extras = getIntent().getExtras();
        // The fields below are set only when the intent has extras.
        if (extras != null) {
            employee = (Customer) extras.getSerializable("employee_key");
            enterCode = getIntent().hasExtra("enter_code") ? getIntent().getStringExtra("enter_code") : MyApplication.getInstance().appPreferences.getEnterCode();
            // The department id falls back to the enterprise code and the name to the enterprise
            // name. CustomerAddActivity instead falls back to empty strings.
            deptId = getIntent().hasExtra("dept_id") ? getIntent().getStringExtra("dept_id") : MyApplication.getInstance().appPreferences.getEnterCode();
            deptName = getIntent().hasExtra("dept_name") ? getIntent().getStringExtra("dept_name") : MyApplication.getInstance().appPreferences.getEnterName();
        }
    }

    public void initViews() {

        headImage = (HeadImageView) findViewById(R.id.detail_headpic);
        nameText = (TextView) findViewById(R.id.detail_name);
        labelText = (TextView) findViewById(R.id.labelDetail);
        chatOrInviteText = (TextView) findViewById(R.id.friend_detail_TV_ChatOrInvite);

        labelLayout = (LinearLayout) findViewById(R.id.labelLayout);
        mobileList = (ListView) findViewById(R.id.friend_detail_LV_mobile);

        // One builder is created here and reused each time the menu in handler case 4 is shown.
        menuDialog = new AlertDialog.Builder(this);
        menuDialog.setTitle(R.string.sip_status_invalid);
        menuDialog.setCancelable(true);
    }

    public void refreshView() {

        mobile = employee.mobile;
        // All later steps, including the registration lookup, the chat intent and the head image,
        // use this stripped number.
        mobile = ImUtils.stripCountryCode(mobile);
        name = employee.name;

        nameText.setText(name);

        // Customers of type "M", compared case-insensitively, get the group-chat image on the
        // title's right side.
        if ("M".equalsIgnoreCase(employee.type)) {
            TitleView titleView = (TitleView) findViewById(R.id.title);
            titleView.setRightImg(R.drawable.groupchat);
        }

        // The head image, bitmap load and number list are set up only for a non-blank number. A
        // blank number leaves the list without an adapter.
        if (!StringUtils.isBlank(mobile)) {
            List<String> numbers = new ArrayList<String>();
            numbers.add(mobile);

            headImage.setMobile(mobile);

            HeadBitmapData.getInstance().loadHeadBitmap(mobile, true, this);

            mobileAdapter = new MobileListAdapter(this, numbers, name);
            // the directory's customers are the enterprise's own contacts: their numbers show
            mobileAdapter.setShowMobile(true);
            mobileList.setAdapter(mobileAdapter);
        }

        // get the status of this phone
        String username = AccountData.getInstance().getUsername();
        RosterRegistrationChecker checker = new RosterRegistrationChecker(this, username);
        checker.setListener(this);
        String status = null;
        // Prefix handling before the lookup. "+86" and "0086" prefixes are cut off, 3 and 4
        // characters. When the account's national number is "0086", the number is looked up
        // unchanged. Otherwise numbers not starting with "00" get the national number prepended,
        // so "0044" with "712" queries "0044712".
        if (mobile.startsWith("+86")) {
            status = checker.fetchRegisterStatus(mobile.substring("+86".length(), mobile.length()));
        } else if (mobile.startsWith("0086")) {
            // Strips "0086", so "00861..." is looked up starting from the "1".
            status = checker.fetchRegisterStatus(mobile.substring("0086".length(), mobile.length()));
        } else {
            if ("0086".equals(AccountData.getInstance().getNationalNumber())) {
                // check directly
                status = checker.fetchRegisterStatus(mobile);
            } else {
                if (!mobile.startsWith("00")) {
                    // if mobile not start with '00', add prefix
                    String target = AccountData.getInstance().getNationalNumber() + mobile;
                    status = checker.fetchRegisterStatus(target);
                } else {

                    status = checker.fetchRegisterStatus(mobile);
                }
            }
        }

        // REGISTERED posts 1, which shows chat. NOT_REGISTERED posts 2, and any other value,
        // including null, posts 3. Both show invite the same way.
        if (RosterRegistrationChecker.REGISTERED.equals(status)) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            if (RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through exitPage so an edit made here is still reported to the caller.
        // Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            exitPage();
        } else if (id == R.id.common_title_TV_right) {
            Intent intent = new Intent(this, CustomerEditActivity.class);
            intent.putExtra("employee_key", employee);
            intent.putExtra("enter_code", enterCode);
            intent.putExtra("dept_id", deptId);
            intent.putExtra("dept_name", deptName);
            // Request code 100 is not checked in onActivityResult, which acts on the result code
            // alone.
            startActivityForResult(intent, 100);
        } else if (id == R.id.friend_detail_TV_ChatOrInvite) {
            TextView tv = (TextView) v;

            // The button's current label, set by the handler, decides between opening a chat and
            // sending an invite.
            if (tv.getText().equals(getString(R.string.chat))) {
                Intent intent = new Intent(this, IMMessageListActivity.class);
                intent.putExtra("data", mobile);
                intent.putExtra("key_contactinfo_name", name);
                startActivity(intent);
            } else if (tv.getText().equals(getString(R.string.invite))) {
                // The invite sends the user's own bound number, the customer's number and "1" to
                // AsyncRequester.checkStatus. Its ApiResult is posted to the handler as message 5.
                String username = AccountData.getInstance().getBindphonenumber();
                AsyncRequester apiRequest = new AsyncRequester(this, new AsyncRequester.DeleteCallback() {

                    @Override
                    public void finish(ApiResult result) {
                        handler.obtainMessage(5, result).sendToTarget(); // 发送消息
                    }
                });
                apiRequest.checkStatus(username, mobile, "1");
            }
        } else if (id == R.id.detail_headpic) {
            Intent intent = new Intent(this, HeadBigActivity.class);
            intent.putExtra("data", mobile);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
        }
    }

    private void exitPage() {
        if (edited) {
            setResult(1);
        }
        finish();
    }

    public void onDataChanged() {

    }

    @Override
    public void headBitmapLoaded(String mobile, Bitmap bitmap) {
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    static class CustomerDetailHandler extends Handler {

        WeakReference<CustomerDetailActivity> activityRef;

        CustomerDetailHandler(CustomerDetailActivity ref) {
            activityRef = new WeakReference<CustomerDetailActivity>(ref);
        }

        @Override
        public void handleMessage(Message msg) {

            final CustomerDetailActivity activity = activityRef.get();

            // Codes 1 to 3 set the chat or invite button from the registration status. Code 0
            // redraws the head, and code 4 shows the not-online menu.
            switch (msg.what) {
                case 0:
                    activity.headImage.setMobile(activity.mobile);
                    break;
                case 1:
                    activity.chatOrInviteText.setText(R.string.chat);
                    activity.chatOrInviteText.setBackgroundResource(R.drawable.btn_chat_or_invite);
                    activity.chatOrInviteText.setClickable(true);
                    break;
                case 2:
                    activity.chatOrInviteText.setText(R.string.invite);
                    activity.chatOrInviteText.setBackgroundResource(R.drawable.btn_chat_or_invite);
                    activity.chatOrInviteText.setClickable(true);
                    break;
                case 3:
                    activity.chatOrInviteText.setText(R.string.invite);
                    activity.chatOrInviteText.setBackgroundResource(R.drawable.btn_chat_or_invite);
                    activity.chatOrInviteText.setClickable(true);
                    break;
                case 4:
                    // Expects msg.obj to be a string of "|"-separated fields and uses parts[1] as
                    // the number for chat, invite and call. The pipe is escaped because split
                    // takes a regular expression.
                    final String[] parts = ((String) msg.obj).split("\\|");

                    activity.menuDialog.setItems(R.array.sip_not_online_menu, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:

                                    // open chat box
                                    dialog.dismiss();
                                    // Stores the not-online text under the number before opening
                                    // the chat for that number.
                                    StringStore.getInstance().put(parts[1], activity.getString(R.string.sip_status_invalid_msg));
                                    // init the message box
                                    Intent intent = new Intent(activity, IMMessageListActivity.class);
                                    intent.putExtra("data", parts[1]);
                                    activity.startActivity(intent);

                                    break;
                                case 1:

                                    // issue invite message
                                    dialog.dismiss();
                                    ShareMenuManager.getInstance(activity).invite(parts[1]);

                                    break;
                                case 2:

                                    dialog.dismiss();

                                    // ACTION_CALL needs call permission. Without it a
                                    // SecurityException is caught and a no-permission toast is
                                    // shown, while other errors are only logged.
                                    try {
                                        Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parts[1]));
                                        activity.startActivity(intent_call);
                                    } catch (SecurityException e) {
                                        activity.toastToMessage(R.string.no_right_tel);
                                    } catch (Exception e) {
                                        Logger.error(LogTags.logTag, e.getMessage(), e);
                                    }
                                    break;

                                case 3:

                                    dialog.dismiss();
                                    break;

                                default:
                                    break;

                            }
                        }
                    });

                    activity.menuDialog.show();

                    break;
            }
        }
    }

    @Override
    public void onStatusChanged(String mobile, String status) {

        if (RosterRegistrationChecker.REGISTERED.equals(status)) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            if (RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onStatusesChanged(List<String[]> statuses) {

    }
}
