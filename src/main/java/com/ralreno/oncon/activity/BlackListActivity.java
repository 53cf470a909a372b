/*
 * Shows the user's blacklist of mobile numbers and opens the detail page of a tapped entry.
 * onCreate sets the layout and finds the list. loadBlackList then queries the service on a worker
 * thread and posts the result to BlackListHandler, which fills blackList and the adapter on
 * success or shows a toast on failure. A tap checks the number against local contacts first and
 * then against the current user's members, and opens a detail page only when one of them matches.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.BlackListAdapter;
import unnamed.ContactDetailLauncher;
import unnamed.ContactNameResolver;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 黑名单
 */
public class BlackListActivity extends BaseActivity {

    private ListView listView;
    /**
     * Set only by the handler after a successful reply; the click listener reads it by position,
     * so it must stay the list the adapter shows.
     */
    private ArrayList<String> blackList;
    private BlackListAdapter adapter;
    private BlackListHandler handler = new BlackListHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        loadBlackList();
        setItemClickListener();
    }

    private void initLayout() {
        this.initContentView(R.layout.activity_blacklist);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.black_list);
    }

    private void loadBlackList() {
        // The dialog cannot be cancelled, and both handler cases hide it.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = new OnconServiceClient(BlackListActivity.this).queryBlacklist();
                // Code "0" sends what 1 with the result; any other code sends what 2, so the
                // handler can show the server's message.
                if ("0".equals(result.getCode())) {
                    final Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    final Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void setItemClickListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A number found in neither store is ignored, so tapping it does nothing.
                if (isContact(blackList.get(i))) {
                    // 联系人
                    ContactDetailLauncher.openDetailByMobile(BlackListActivity.this, blackList.get(i));
                } else if (isMember(blackList.get(i))) {
                    // For a member, a PersonInfoData is filled with the mobile and the display
                    // name, but only the mobile is passed to the detail page.
                    PersonInfoData personinfo = new PersonInfoData();
                    personinfo.mobile = blackList.get(i);
                    ContactNameResolver contactNameResolver = new ContactNameResolver(MyApplication.getInstance());
                    personinfo.name = contactNameResolver.getDisplayName(blackList.get(i));
                    ContactDetailLauncher.openDetailByMobile(BlackListActivity.this, personinfo.mobile);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    /**
     * Searches contacts by the number as given, then once more by its formatted form, so a number
     * stored in a different layout still matches. A null result and an empty result both count as
     * no match.
     */
    public static boolean isContact(String mobile) {
        List users = ContactManager.instance(MyApplication.getInstance()).search(mobile);
        if (users != null && users.size() > 0) {
            return true;
        } else {
            String formartMobile = StringUtils.formatMobile(mobile);
            users = ContactManager.instance(MyApplication.getInstance()).search(formartMobile);
            if (users != null && users.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the same two-step lookup as isContact, but in the member table of the logged-in user,
     * which is chosen by the username from AccountData.
     */
    public static boolean isMember(String mobile) {
        List memberData = new MemberHelper(AccountData.getInstance().getUsername()).search(mobile);
        if (memberData != null && memberData.size() > 0) {
            return true;
        } else {
            String formartMobile = StringUtils.formatMobile(mobile);
            memberData = new MemberHelper(AccountData.getInstance().getUsername()).search(formartMobile);
            if (memberData != null && memberData.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Keeps the activity only weakly, so a late query reply does not hold a closed screen in
     * memory.
     */
    static class BlackListHandler extends Handler {
        WeakReference<BlackListActivity> activityRef;

        BlackListHandler(BlackListActivity activity) {
            activityRef = new WeakReference<BlackListActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BlackListActivity activity = activityRef.get();
            // Both cases carry the ServiceResult in obj.
            ServiceResult result = (ServiceResult) msg.obj;
            switch (msg.what) {
                case 1:
                    activity.hideProgressDialog();
                    activity.blackList = (ArrayList<String>) result.getData();
                    // A missing or empty list leaves the adapter unset and shows the no-data
                    // toast.
                    if (activity.blackList != null && activity.blackList.size() > 0) {
                        activity.adapter = new BlackListAdapter(activity, activity.blackList);
                        activity.listView.setAdapter(activity.adapter);

                    } else {
                        activity.toastToMessage(activity.getResources().getString(R.string.no_data));
                    }
                    break;
                case 2:
                    activity.hideProgressDialog();
                    // When the server sent no message, the generic no-response text is shown
                    // instead.
                    if (TextUtils.isEmpty(result.getMessage())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(result.getMessage());
                    }
                    break;
            }
        }
    }
}
