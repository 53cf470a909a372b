/*
 * Builds the contacts tab as a sectioned list. One section holds fixed entry rows (friends,
 * groups, circle and rows switched on by config flags). The other holds organizations read from
 * the local database, filtered and sorted. Clicks go to a screen chosen by the row's type and, for
 * entry rows, by matching its title text. Two local broadcast receivers, registered in onCreate
 * and unregistered in onDestroy, report to finishNoti, which posts to MessageHandler to reload the
 * list or show a toast. The title bar's left button starts a sync on click and a fuller resync on
 * long click.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddContactActivity;
import com.ralreno.oncon.activity.DepartmentActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FriendActivity;
import com.ralreno.oncon.activity.MyBusinessActivity;
import com.ralreno.oncon.activity.TopContactActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.connections.ConnectionsMainActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMGroupListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OrganizationFragment extends SkinnedTitleFragment implements View.OnLongClickListener, AdapterView.OnItemClickListener, OnNotiReceiver.NotiListener {
    /**
     * Set from getActivity() in onCreate; it is the context for every intent, inflation, analytics
     * call and toast below.
     */
    private Activity activity;

    /**
     * Kept across onCreateView calls so the same view hierarchy and list are reused instead of
     * inflated again.
     */
    private View rootView;
    // 上下布局
    private FrameLayout topLayout;
    private SearchBar searchBar;// 搜索条
    private ListView orgListView;
    /**
     * Merges the personal and category adapters under captions; this subclass supplies the header
     * rows, and onItemClick treats items that are Section instances as headers.
     */
    private SectionAdapter sectionAdapter = new SectionAdapter() {
        @Override
        protected View getSectionView(String caption, int section, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates the header layout only when no recycled view is offered, keeping the holder
            // in the view's tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = activity.getLayoutInflater().inflate(R.layout.category_title, null);
                holder.categoryView = (TextView) convertView.findViewById(R.id.bigCategory);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A section added with this caption shows an empty header row with its text hidden;
            // any other caption is shown as its title.
            if (caption.equals("recommend_notitle")) {
                holder.categoryView.setVisibility(View.GONE);
            } else {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.categoryView.setText(caption);
            }

            return convertView;
        }

        class ViewHolder {
            TextView categoryView;
        }
    };
    /**
     * Both receivers report to finishNoti on this fragment and are unregistered in onDestroy.
     */
    OnNotiReceiver notiDialogReceiver;
    OnNotiReceiver addContactFailReceiver;
    // 组织单位数据与群数据
    private ContactListAdapter categoryAdapter;
    private ContactListAdapter personalAdapter;
    private ArrayList<Orgnization> orgList;
    private OrgHelper orgHelper;
    /**
     * Holds only Orgnization objects, which the sort comparator in loadData relies on when it
     * casts.
     */
    private ArrayList<Object> categoryItems;
    /**
     * Holds String[]{title, ""} rows; onItemClick finds the target screen by comparing element 0
     * with localized strings.
     */
    private ArrayList<Object> personalItems;
    /**
     * Posts here move work from the broadcast callbacks to the handler's thread; the reference to
     * the fragment is weak.
     */
    private MessageHandler handler = new MessageHandler(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = getActivity();

        IntentFilter facette_notiDialog = new IntentFilter();
        facette_notiDialog.addAction("ONCON_NOTI_DIALOG");
        notiDialogReceiver = new OnNotiReceiver();
        notiDialogReceiver.addListener("ONCON_NOTI_DIALOG", this);
        AppUtil.registerLocalReceiver(activity, notiDialogReceiver, facette_notiDialog);

        IntentFilter intentFilter_addcontact = new IntentFilter();
        intentFilter_addcontact.addAction("ONCON_ADDSYSCONTACT_FAIL");
        addContactFailReceiver = new OnNotiReceiver();
        addContactFailReceiver.addListener("ONCON_ADDSYSCONTACT_FAIL", this);
        AppUtil.registerLocalReceiver(activity, addContactFailReceiver, intentFilter_addcontact);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_orgnization, container, false);

            bindViews(rootView);
            setListeners();
            dismissPopup();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsAgent.logPage(AppConstants.contactsPage);
        AnalyticsAgent.logEventCode(activity.getApplicationContext(), AppConstants.contactsTabClick, null, null);  // 点击tab  通讯录
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Assigns the inherited titleView. The add-contact icon appears only when showAddContact is
     * set, and setListeners checks the same flag before attaching its click listener.
     */
    public void bindViews(View rootView) {
        this.topLayout = (FrameLayout) rootView.findViewById(R.id.topLayout_FL);
        this.titleView = (CustomWebTitleView) rootView.findViewById(R.id.title);
        this.searchBar = (SearchBar) rootView.findViewById(R.id.search_bar);
        this.orgListView = (ListView) rootView.findViewById(R.id.org_listview);
        // 是否显示“添加联系人”按钮
        if (AppConfig2.showAddContact) {
            this.titleView.setRightViewOfRightLL(R.drawable.ic_add_contact);
        } else {
            this.titleView.setRightViewOfRightLLVisible(false);
        }

        initTitleView();
    }

    /** The contacts tab's title bar shows its name in the centre. */
    private void initTitleView() {
        this.titleView.setYxTitleCenterTxt(getString(R.string.contacts_title));
    }

    public void dismissPopup() {
        loadData();
    }

    @Override
    public void onDestroy() {

        try {
            AppUtil.unregisterLocalReceiver(activity, notiDialogReceiver);
            AppUtil.unregisterLocalReceiver(activity, addContactFailReceiver);
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }

        super.onDestroy();
    }

    /**
     * The search bar's input is hidden and its hint acts as a button that opens the separate
     * search screen.
     */
    public void setListeners() {
        // GROUP
        orgListView.setOnItemClickListener(this);

        // SEARCHBAR
        this.searchBar.searchInput.setVisibility(View.GONE);
        this.searchBar.searchHint.setVisibility(View.VISIBLE);
        this.searchBar.searchHint.setText(getString(R.string.search_memo_message));
        this.searchBar.searchHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转成一级搜索页
                titleView.hideDetailLayout();
                Intent intent = new Intent(activity, ContactSearchActivity.class);
                startActivityForResult(intent, 999);
                // Zero for both animations switches off the transition into the search screen.
                activity.overridePendingTransition(0, 0);
            }
        });

        // Click and long click on the left title area are handled by onClick and onLongClick
        // below.
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
        rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnLongClickListener(this);
        // 是否显示“添加联系人”按钮
        if (AppConfig2.showAddContact) {
            rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999) {
            titleView.showDetailLayout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
        if (sectionAdapter.getItem(position) instanceof Section) {
            // 分组标题，不处理
        } else {
            if (sectionAdapter.getItem(position) instanceof Orgnization) {
                Orgnization orgnization = (Orgnization) sectionAdapter.getItem(position);
                String additional = orgnization.additional;

                // additional picks the analytics event only; the synthetic team entry built in
                // loadData carries "3".
                if ("1".equals(additional)) {
                    AnalyticsAgent.logEventCode(activity.getApplicationContext(),AppConstants.orgAdditional1Click, null, null);
                } else if ("2".equals(additional)) {
                    AnalyticsAgent.logEventCode(activity.getApplicationContext(),AppConstants.orgAdditional2Click, null, null);
                } else if ("3".equals(additional)) {
                    AnalyticsAgent.logEventCode(activity.getApplicationContext(), AppConstants.myTeamClick, null, null);
                }

                // A positive id opens the department screen with the org's code and name. Entries
                // with id 0 or less, such as the synthetic team entry, open a web page instead.
                if (orgnization.id > 0) {

                    Intent intent = new Intent();
                    intent.setClass(activity, DepartmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("org_enter_code", orgnization.enter_code);
                    bundle.putString("org_enter_name", orgnization.enter_name);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    String url = "";

                    // Looks up the current user's member record by bound phone number in the org
                    // derived from the stored enter code. When one is found, its enterid goes into
                    // the URL; otherwise an empty string does.
                    String orgIdLPA = StringUtils.toOrgId(MyApplication.getInstance().appPreferences.getEnterCode());
                    MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
                    MemberData member = memberHelper.findMem(orgIdLPA, AccountData
                            .getInstance().getBindphonenumber());

                    if (member != null) {
                        url = ScanResultSender.buildUrl(AppConfig2.officeUrl, "APP_KEY_PLACEHOLDER",
                                activity, "", member.enterid);
                    } else {
                        url = ScanResultSender.buildUrl(AppConfig2.officeUrl, "APP_KEY_PLACEHOLDER",
                                activity, "", "");
                    }

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }

            // Matching works only while these strings are the same resources used to build
            // personalItems in loadData.
            if (sectionAdapter.getItem(position) instanceof String[]) {
                String titlename = ((String[]) sectionAdapter.getItem(position))[0];

                if (getString(R.string.friend).equals(titlename)) {

                    AnalyticsAgent.logEventCode(activity.getApplicationContext(), AppConstants.friendClick,null, null);
                    Intent intent = new Intent(activity, FriendActivity.class);
                    startActivity(intent);
                } else if (getString(R.string.my_group).equals(titlename)) {

                    AnalyticsAgent.logEventCode(activity.getApplicationContext(), AppConstants.myGroupClick, null, null);
                    Intent intent = new Intent(activity, IMGroupListActivity.class);
                    startActivity(intent);
                } else if (getString(R.string.public_account).equals(titlename)) {

                    AnalyticsAgent.logEventCode(activity.getApplicationContext(), AppConstants.publicAccountClick, null, null);
                    Intent intent = new Intent(activity, MyPublicAccountListActivity.class);
                    startActivity(intent);
                } else if (getString(R.string.top_contact).equals(titlename)) {

                    Intent intent = new Intent(activity, TopContactActivity.class);
                    startActivity(intent);

                } else if (getString(R.string.org_category_right).equals(titlename)) {

                    Intent intent = new Intent(activity, MyBusinessActivity.class);
                    startActivity(intent);
                }
                else if(getString(R.string.mycircle).equals(titlename)){
                    AnalyticsAgent.logEventCode(activity.getApplicationContext(), AppConstants.myCircleClick, null, null);
                    // The per-user flag username + "_sync_personalcontact" is set by syncContacts.
                    // The confirmation dialog therefore appears until the user confirms once;
                    // cancelling (onError) does nothing and leaves the flag unset.
                    if(MyApplication.getInstance().appPreferences.getBoolean(AccountData.getInstance().getUsername()
                                  + "_sync_personalcontact")){
                        syncContacts(activity);
                    }else{
                        TipDialog.showTipDialog(activity, R.string.enter_into_connections_alert, R.string.confirm, R.string.dialog_cancel,
                                false, new CropCallback() {
                                    @Override
                                    public void onSuccess() {
                                        syncContacts(activity);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                }
            }
        }

    }

    /**
     * Rebuilds both sections from scratch and sets the adapter on the list again, so it is safe to
     * repeat on every reload message.
     */
    private void loadData() {
        // The helper is created once per fragment, keyed by the username current at that moment.
        if (orgHelper == null)
            this.orgHelper = new OrgHelper(AccountData.getInstance().getUsername());

        orgList = orgHelper.findAll();

        // Without clearing, each reload would append duplicate sections.
        this.sectionAdapter.clearSections();

        this.personalItems = new ArrayList<Object>();
        this.categoryItems = new ArrayList<Object>();

        // 个人信息
        this.personalItems.add(new String[]{getString(R.string.friend), ""});
        this.personalItems.add(new String[]{getString(R.string.my_group), ""});
        this.personalItems.add(new String[]{getString(R.string.mycircle), ""});
        // Friend, group and circle rows are added unconditionally, so the size check below always
        // passes.
        if (AppConfig2.showTopContact) {
            this.personalItems.add(new String[]{getString(R.string.top_contact), ""});
        }
        if (AppConfig2.showPublicAccount) {
            this.personalItems.add(new String[]{getString(R.string.public_account), ""});
        }
        if (AppConfig2.showMyBusiness) {
            this.personalItems.add(new String[]{getString(R.string.org_category_right), ""});
        }
        // 个人信息
        if (this.personalItems.size() > 0) {
            this.personalAdapter = new ContactListAdapter(activity, this.personalItems);
            this.sectionAdapter.addSection(getResources().getString(R.string.personal_title), personalAdapter);
        }

        // 企业组织信息
        if (orgList != null) {
            // Ordinary orgs get sequence numbers 0, 1, 2… in database order.
            int index = 0;// 排序参数

            for (int i = 0; i < orgList.size(); i++) {
                try {
                    // Only orgs whose count parses to a positive integer are listed; a count that
                    // is null or not numeric throws, and the catch skips that org.
                    if (Integer.parseInt(orgList.get(i).count) > 0) {
                        Orgnization orgnization = orgList.get(i);

                        // 客户和服务的企业号特殊处理
                        if (getString(R.string.my_customer).equals(orgnization.enter_name)) {
                            orgnization.org_Seq = (Integer.MAX_VALUE - 2);
                        } else if (getString(R.string.my_service).equals(orgnization.enter_name)) {
                            orgnization.org_Seq = (Integer.MAX_VALUE - 1);
                        } else {
                            orgnization.org_Seq = index++;
                        }
                        if (getString(R.string.my_customer).equals(orgnization.enter_name)) {
                            if(!"0".equals(orgnization.count)) {
                                this.categoryItems.add(orgList.get(i));
                            }
                        } else if (getString(R.string.my_service).equals(orgnization.enter_name)) {
                            if(!"0".equals(orgnization.count)) {
                                this.categoryItems.add(orgList.get(i));
                            }
                        } else {
                            this.categoryItems.add(orgList.get(i));
                        }

                    }
                } catch (Exception e) {
                }

            }//EOF for ...
        }

        // The team entry appears only when the stored enter code is "9999" and both the showMyTeam
        // flag and the user's manage-team preference hold. Its id 0 sends clicks to the web page,
        // and seq 0 places it with the first ordinary org.
        if ("9999".equals(MyApplication.getInstance().appPreferences
                .getEnterCode())
                && AppConfig2.showMyTeam &&
                MyApplication.getInstance().appPreferences.isManageTeam()) {
            Orgnization team = new Orgnization();
            team.id = 0;
            team.enter_name = getString(R.string.my_team);
            team.additional = "3";
            team.org_Seq = 0;
            this.categoryItems.add(team);
        }

        // Orders by ascending org_Seq; the comparator returns 1 when the left sequence is larger
        // and -1 otherwise.
        Collections.sort(this.categoryItems, new Comparator<Object>() {

            @Override
            public int compare(Object lhs, Object rhs) {
                int result = -1;

                Orgnization organizationLeft = (Orgnization) lhs;
                Orgnization organizationRight = (Orgnization) rhs;

                if (organizationLeft.org_Seq > organizationRight.org_Seq) {
                    result = 1;
                }

                return result;
            }
        });
        // Unlike the personal section, the category section is added even when no org qualifies.
        this.categoryAdapter = new ContactListAdapter(activity, this.categoryItems);
        this.sectionAdapter.addSection(getResources().getString(R.string.category_title), categoryAdapter);

        if (personalAdapter != null)
            this.personalAdapter.notifyDataSetChanged();
        if (categoryAdapter != null)
            this.categoryAdapter.notifyDataSetChanged();

        // On the first call, made from onCreateView, bindViews has already set the list view.
        if (orgListView != null)
            orgListView.setAdapter(sectionAdapter);
    }

    @Override
    public void finishNoti(String action) {
        if ("ONCON_NOTI_DIALOG".equals(action)) {
            handler.sendEmptyMessage(1002);
        } else if ("ONCON_ADDSYSCONTACT_FAIL".equals(action)) {
            handler.sendEmptyMessage(25);
        }
    }

    /**
     * Stopping and then starting the service through the application context restarts it; being
     * static, it needs no fragment.
     */
    public static void restartRecommendService() {
        Intent intent = new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class);
        MyApplication.getInstance().stopService(intent);
        MyApplication.getInstance().startService(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.yxTitle_Left_LL_RL:
                String mobile = AccountData.getInstance().getBindphonenumber();
                if (!StringUtils.isEmpty(mobile)) {

                    AppUtil.startSynService(true);
                    CompanyListSync.startSync();
                }
                break;
            case R.id.yxTitle_Right_LL_RLRight:
                startActivity(new Intent(activity, AddContactActivity.class));
                break;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.yxTitle_Left_LL_RL:
                String mobile = AccountData.getInstance().getBindphonenumber();
                if (!StringUtils.isEmpty(mobile)) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            restartRecommendService();
                        }
                    }).start();
                    AccountData.getInstance().setLasttime("0");
                    AppUtil.startSynService(true);
                    AppUtil.syncGroups();
                    SyncScheduler.startSync(true);
                    PublicAccountManager accManager = new PublicAccountManager(activity);
                    accManager.syncIfStale(true, false);
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Message 1002 reaches the fragment through the weak reference. Message 25 uses the outer
     * fragment's activity, which must be a FragmentBaseActivity for the cast to succeed.
     */
    class MessageHandler extends Handler {

        WeakReference<OrganizationFragment> activityRef;

        MessageHandler(OrganizationFragment reference) {
            activityRef = new WeakReference<OrganizationFragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            final OrganizationFragment activity = activityRef.get();

            switch (msg.what) {
                case 1002:
                    // Reloads only while the fragment is attached, because loadData reads string
                    // resources.
                    if (isAdded()) {
                        activity.loadData();
                    }
                    break;
                case 25:
                    ((FragmentBaseActivity) OrganizationFragment.this.activity).showToast(R.string.add_syncontact_fail);
                    break;
                default:
                    break;
            }
        }
    }// EOF class MessageHandler

    /**
     * Starts the personal contact sync only when the device has at least one readable contact, and
     * shows a toast otherwise. In both cases it sets the per-user flag checked in onItemClick and
     * opens the connections screen.
     */
    private void syncContacts(Context context) {
        if (hasContacts(context)) {
            AppUtil.syncPersonalContacts();
        } else {
            Toast.makeText(context, R.string.read_contact_fail, Toast.LENGTH_SHORT).show();
        }
        MyApplication.getInstance().appPreferences.putBoolean(AccountData.getInstance().getUsername() +
                "_sync_personalcontact", true);
        Intent intent1 = new Intent(context, ConnectionsMainActivity.class);
        context.startActivity(intent1);
    }

    /**
     * Appending "limit 1" to the sort order fetches at most one row. A null cursor counts as no
     * contacts, and the finally block closes the cursor on every path.
     */
    private boolean hasContacts(Context context) {
        String[] projection = {ContactsContract.Contacts.DISPLAY_NAME };
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " asc limit 1");
        if (cur == null) {
            return false;
        }
        try {
            return cur.getCount() > 0;
        } finally {
            cur.close();
        }
    }
}
