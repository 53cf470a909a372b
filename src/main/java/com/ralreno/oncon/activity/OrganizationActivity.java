/*
 * Shows the contacts screen as one sectioned list: a personal section (friend, my group) and a
 * category section of organizations read through OrgHelper for the current user. The category
 * section always ends up holding my team, my customer and my service, adding placeholder rows when
 * the stored data lacks them, and is ordered by org_Seq. Row taps log an analytics event and open
 * the matching screen. Two local broadcast receivers report through finishNoti, which posts a
 * message to ActivityHandler so the list is rebuilt or a toast is shown. The title's left button
 * starts sync work, and the back key sends the user to the home screen.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.ConnectionsMainActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.AppUtil;
import unnamed.ContactListAdapter;
import unnamed.CropCallback;
import unnamed.PublicAccountManager;
import unnamed.Section;
import unnamed.SectionAdapter;
import unnamed.StringUtils;
import unnamed.TipDialog;

/**
 * 通讯录
 */
public class OrganizationActivity extends BaseActivity implements View.OnLongClickListener,
        AdapterView.OnItemClickListener, OnNotiReceiver.NotiListener {

    private TitleView titleView;
    private SearchBar searchBar;
    /**
     * Registered in initListeners and unregistered in onDestroy, so both fields are only non-null
     * between those two calls.
     */
    OnNotiReceiver receiver; // 系统通知
    OnNotiReceiver addContactFailReceiver; // 添加到系统通信录失败

    private OrgHelper orgHelper;
    /**
     * Replaced on every loadOrganizations call; rows from it are copied into categoryList only
     * when their count is positive.
     */
    private ArrayList<Orgnization> orgList;

    // 个人相关和群组
    private ArrayList<Object> personalList;

    // 公司分类
    private ArrayList<Object> categoryList;
    private ContactListAdapter personalAdapter;
    private ContactListAdapter categoryAdapter;
    private ListView listView;

    /**
     * Merges the personal and category adapters into one list, with a header view for each
     * section.
     */
    private SectionAdapter adapter = new SectionAdapter() {
        @Override
        protected View getSectionView(String caption, int index, View convertView,
                                      ViewGroup parent) {
            CategoryHolder currHolder;
            if (convertView == null) {
                currHolder = new CategoryHolder();
                convertView = getLayoutInflater().inflate(R.layout.category_title, null);
                currHolder.categoryText = (TextView) convertView.findViewById(R.id.bigCategory);
                convertView.setTag(currHolder);
            } else {
                currHolder = (CategoryHolder) convertView.getTag();
            }
            // Header views are recycled, so visibility is set in both branches; otherwise a header
            // hidden for "recommend_notitle" could stay hidden when its view is reused for another
            // caption.
            if (caption.equals("recommend_notitle")) {
                currHolder.categoryText.setVisibility(View.GONE);
            } else {
                currHolder.categoryText.setVisibility(View.VISIBLE);
                currHolder.categoryText.setText(caption);
            }
            return (convertView);
        }

        class CategoryHolder {
            TextView categoryText;
        }
    };
    /**
     * Built during field initialization, so its looper is the thread that constructs the activity,
     * and handleMessage runs on that thread.
     */
    private ActivityHandler handler = new ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews must run first: initListeners uses listView and searchBar, and loadData sets
        // the adapter on listView.
        initLayout();
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.logEventId(AppConstants.ORGANIZATION_PAGE_ID);
        // 统计
        AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_CONTACTS_RESUME, null, null);
    }

    public void initLayout() {
        setContentView(R.layout.activity_orgnization);
    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        listView = (ListView) this.findViewById(R.id.org_listview);
        findViewById(R.id.common_title_TV_left).setOnLongClickListener(this);
    }

    public void loadData() {
        loadOrganizations();
    }

    @Override
    protected void onDestroy() {
        AppUtil.unregisterLocalReceiver(this, receiver);
        AppUtil.unregisterLocalReceiver(this, addContactFailReceiver);
        super.onDestroy();
    }

    public void initListeners() {
        listView.setOnItemClickListener(this);

        // 应用内通知
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is passed to setListener and later compared in finishNoti to
        // choose which message is posted.
        intentFilter.addAction("ONCON_NOTI_DIALOG");
        receiver = new OnNotiReceiver();
        receiver.setListener("ONCON_NOTI_DIALOG", this);
        AppUtil.registerLocalReceiver(OrganizationActivity.this, receiver, intentFilter);

        IntentFilter addSysContact_fail_filter = new IntentFilter();
        addSysContact_fail_filter.addAction("ONCON_ADDSYSCONTACT_FAIL");
        addContactFailReceiver = new OnNotiReceiver();
        addContactFailReceiver.setListener("ONCON_ADDSYSCONTACT_FAIL", this);
        AppUtil.registerLocalReceiver(OrganizationActivity.this, addContactFailReceiver, addSysContact_fail_filter);

        // 搜索
        searchBar.searchInput.setVisibility(View.GONE);
        // Only the overlay takes taps; it hides the title, and onActivityResult shows it again
        // when the search screen returns with code 999.
        searchBar.searchOverlay.setVisibility(View.VISIBLE);
        searchBar.searchOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.GONE);
                Intent intent = new Intent(OrganizationActivity.this, ContactSearchActivity.class);
                startActivityForResult(intent, 999);
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code passed to startActivityForResult for the search screen,
        // whatever the result code.
        if (requestCode == 999) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View target, int arg2, long arg3) {

        // Section header rows share positions with data rows and open nothing.
        if (adapter.getItem(arg2) instanceof Section) {
            return;
        }

        // 公司分类
        if (adapter.getItem(arg2) instanceof Orgnization) {
            Orgnization organ = (Orgnization) adapter.getItem(arg2);
            String additional = organ.additional;
            if ("1".equals(additional)) {
                //本人管辖客户-我的客户
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_CUSTOMER_CLICK, null, null);
            } else if ("2".equals(additional)) {
                //本人服务客户--我的客服
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_SERVICE_CLICK, null, null);
            } else if ("3".equals(additional)) {
                //本人组内坐席--我的团队
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_TEAM_CLICK, null, null);
            }
            // Placeholder rows built in loadOrganizations have id 0, so tapping them only logs the
            // analytics event and opens no screen.
            if (organ.id > 0) {
                Intent intent = new Intent();
                intent.setClass(OrganizationActivity.this, DepartmentActivity.class);
                Bundle bundle = new Bundle();
                // 企业编码
                bundle.putString("org_enter_code", organ.enter_code);
                bundle.putString("org_enter_name", organ.enter_name);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }

        // 个人相关和群组
        if (adapter.getItem(arg2) instanceof String[]) {
            // Rows of the personal section are String arrays whose first element is the displayed
            // label, matched against the same string resources.
            String itemData = ((String[]) adapter.getItem(arg2))[0];
            if (getString(R.string.friend).equals(itemData)) {// 好友
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_FRIEND_CLICK, null, null);
                Intent intent = new Intent(this, FriendActivity.class);
                startActivity(intent);
            } else if (getString(R.string.my_group).equals(itemData)) {// 我的群组
                //点击了我的群
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_GROUP_CLICK, null, null);
                Intent intent = new Intent(this, IMGroupListActivity.class);
                startActivity(intent);
            } else if (getString(R.string.public_account).equals(itemData)) {// 公众账号
                //点击了公众账号
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_PUBLIC_ACCOUNT_CLICK, null, null);
                Intent intent = new Intent(this, MyPublicAccountListActivity.class);
                startActivity(intent);
            } else if (getString(R.string.mycircle).equals(itemData)) {// 朋友圈
                //点击了朋友圈
                AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_MY_CIRCLE_CLICK, null, null);
                // The per-user flag is set by syncPersonalContacts, so the confirmation dialog
                // appears only until the first successful entry into connections.
                if (MyApplication.getInstance().appPreferences.getBoolean(AccountData.getInstance().getUsername()+"_sync_personalcontact")) {
                    syncPersonalContacts(this);
                } else {
                    TipDialog.showTipDialog(this, R.string.enter_into_connections_alert,
                            R.string.confirm, R.string.dialog_cancel, false, new CropCallback() {

                        @Override
                        public void onSuccess() {
                            syncPersonalContacts(OrganizationActivity.this);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            }
        }

    }

    /**
     * Rebuilds both sections from the database and replaces the list's adapter; it runs from
     * onCreate and again for each reload message.
     */
    private void loadOrganizations() {
        if (orgHelper == null) {
            orgHelper = new OrgHelper(AccountData.getInstance().getUsername());
        }
        orgList = orgHelper.findAll();

        // Clearing first keeps repeated reloads from stacking duplicate sections.
        adapter.clearSections();
        personalList = new ArrayList<Object>();
        categoryList = new ArrayList<Object>();

        personalList.add(new String[]{getString(R.string.friend), ""});
        personalList.add(new String[]{getString(R.string.my_group), ""});

        int internalIndex = 0; // 普通企业的排序序号
        if (personalList.size() > 0) {
            personalAdapter = new ContactListAdapter(this,
                    personalList);
            adapter.addSection(getResources().getString(R.string.personal_title),
                    personalAdapter);
        }

        if (null != orgList) {
            for (int i = 0; i < orgList.size(); i++) {
                try {
                    // A count that is not a number throws, and the catch below drops that
                    // organization silently; a count of "0" is also left out.
                    if (Integer.parseInt(orgList.get(i).count) > 0) {
                        Orgnization org = orgList.get(i);
                        if (getString(R.string.my_customer).equals(org.enter_name)) {
                            // Ordinary organizations get 0, 1, 2 and so on in database order,
                            // while my customer and my service get MAX_VALUE-2 and MAX_VALUE-1 so
                            // they sort to the end in that order.
                            org.org_Seq = Integer.MAX_VALUE - 2;
                            categoryList.add(orgList.get(i));
                            continue;
                        }
                        // 我的客服
                        if (getString(R.string.my_service).equals(org.enter_name)) {
                            org.org_Seq = Integer.MAX_VALUE - 1;
                            categoryList.add(orgList.get(i));
                            continue;
                        }
                        org.org_Seq = internalIndex++;
                        categoryList.add(orgList.get(i));
                    }
                } catch (Exception e) {

                }
            }
        }

        // Detects which of the three fixed categories came from the database so that only the
        // missing ones get placeholders.
        boolean isMyTeamEx = false;
        boolean isMyServiceEx = false;
        boolean isMyCustomerEx = false;
        for (Object organTemp : categoryList) {
            Orgnization org = (Orgnization) organTemp;
            String enterName = org.enter_name;
            if (enterName.equals(getString(R.string.my_team))) {
                isMyTeamEx = true;
            } else if (enterName.equals(getString(R.string.my_service))) {
                isMyServiceEx = true;
            } else if (enterName.equals(getString(R.string.my_customer))) {
                isMyCustomerEx = true;
            }
        }
        if (isMyTeamEx == false) {
            // 内部并未传我的团队回来
            Orgnization myTeam = new Orgnization();
            myTeam.id = 0;
            myTeam.enter_name = getString(R.string.my_team);
            myTeam.additional = "3";
            // Sequence 0 places my team at the start, tied with the first ordinary organization.
            myTeam.org_Seq = 0;
            categoryList.add(myTeam);
        }
        if (isMyCustomerEx == false) {
            // 内部并未传我的客户回来
            Orgnization myCustomer = new Orgnization();
            myCustomer.id = 0;
            myCustomer.enter_name = getString(R.string.my_customer);
            myCustomer.additional = "1";
            myCustomer.org_Seq = Integer.MAX_VALUE - 2;
            categoryList.add(myCustomer);
        }
        if (isMyServiceEx == false) {
            // 内部并未传我的客服回来
            Orgnization myService = new Orgnization();
            myService.id = 0;
            myService.enter_name = getString(R.string.my_service);
            myService.additional = "2";
            myService.org_Seq = Integer.MAX_VALUE - 1;
            categoryList.add(myService);
        }
        // Ascending by org_Seq: for ordinary organizations A and B (0, 1) plus the two
        // placeholders, the order becomes my team and A in either order, then B, then my customer
        // (MAX_VALUE-2), then my service (MAX_VALUE-1).
        Collections.sort(categoryList, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                Orgnization lOrgnization = (Orgnization) lhs;
                Orgnization rOrgnization = (Orgnization) rhs;
                return lOrgnization.org_Seq > rOrgnization.org_Seq ? 1 : -1;
            }
        });
        categoryAdapter = new ContactListAdapter(this, categoryList);
        adapter.addSection(
                getResources().getString(R.string.category_title), categoryAdapter);

        if (personalAdapter != null)
            personalAdapter.notifyDataSetChanged();
        if (categoryAdapter != null)
            categoryAdapter.notifyDataSetChanged();

        // The merged adapter is set again after each rebuild because the category adapter is a new
        // object every time.
        listView.setAdapter(adapter);
    }

    @Override
    public void finishNoti(String notiName) {
        super.finishNoti(notiName);

        if ("ONCON_NOTI_DIALOG".equals(notiName)) {
            // 1002 reloads the list and 25 shows the add-to-system-contacts failure toast, both
            // through the handler rather than directly in the receiver callback.
            handler.sendEmptyMessage(1002);
        } else if ("ONCON_ADDSYSCONTACT_FAIL".equals(notiName)) {
            handler.sendEmptyMessage(25);
        }
    }

    /**
     * Keeps only a weak reference to the activity, so get() returns null once the activity has
     * been collected.
     */
    class ActivityHandler extends Handler {
        WeakReference<OrganizationActivity> activityRef;

        ActivityHandler(OrganizationActivity activity) {
            activityRef = new WeakReference<OrganizationActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OrganizationActivity theActivity = activityRef.get();
            switch (msg.what) {
                case 25:
                    OrganizationActivity.this.toastToMessage(R.string.add_syncontact_fail);
                    break;
                case 1002:
                    theActivity.loadData();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming the back key keeps this activity from finishing; the app is moved to
                // the home screen instead.
                AppUtil.goToHomeScreen(this);// 点击返回键返回home画面
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 重启推荐关注服务
     */
    public static void restartRecommendService() {
        // Stopping before starting makes the recommendation service start fresh even if it is
        // already running.
        Intent intent = new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class);
        MyApplication.getInstance().stopService(intent);
        MyApplication.getInstance().startService(intent);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                // Sync work runs only for accounts with a non-blank bound phone number; otherwise
                // the tap does nothing here.
                if (!StringUtils.isBlank(AccountData.getInstance().getBindphonenumber())) {
                    restartRecommendService();
                    AppUtil.startSynService(true);
                    AppUtil.syncGroups();
                    new PublicAccountManager(this)
                            .syncIfStale(true, false);
                }
                break;
            case R.id.common_title_TV_right://添加联系人
                startActivity(new Intent(this, AddContactActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            if (!StringUtils.isBlank(AccountData.getInstance().getBindphonenumber())) {
                // Unlike a plain click, a long press resets the stored last time to "0" before the
                // sync, and it does not restart the recommendation service.
                AccountData.getInstance().setLasttime("0");
                AppUtil.startSynService(true);
                AppUtil.syncGroups();
                new PublicAccountManager(this)
                        .syncIfStale(true, false);
                // Returns true only when the sync was started; otherwise false lets the long press
                // go on as unhandled.
                return true;
            }
        }
        return false;
    }

    /**
     * Whether or not contacts can be read, the per-user flag is saved and the connections screen
     * is opened; an empty or unreadable contact store only adds a failure toast.
     */
    private void syncPersonalContacts(Context context) {
        if (hasContacts(context)) {
            AppUtil.doNothing();

        } else {
            Toast.makeText(context, R.string.read_contact_fail, Toast.LENGTH_SHORT).show();
        }
        MyApplication.getInstance().appPreferences.putBoolean(AccountData.getInstance().getUsername()+"_sync_personalcontact", true);
        context.startActivity(new Intent(context, ConnectionsMainActivity.class));
    }

    private boolean hasContacts(Context context) {
        String[] projection = new String[]{
                ContactsContract.Contacts.DISPLAY_NAME
        };
        // Appending "limit 1" to the sort order makes the provider return at most one row, so the
        // check is just whether any contact exists.
        String sortOrderStr = ContactsContract.Contacts.DISPLAY_NAME
                + " asc limit 1";
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                sortOrderStr);
        // A null cursor, for example when the query cannot be run, counts as having no contacts.
        boolean result = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
