/*
 * Lets the user pick contacts from phone friends, recent contacts, top contacts, IM groups,
 * enterprise department trees or a keyword search, then hands the selection to another screen
 * chosen by an integer launch mode read from the intent. Selected contacts live in the
 * SelectionManager singleton; list adapters and worker threads post numbered messages to
 * messageHandler, which adds or removes entries through the selected-list strip and refreshes
 * adapters on the main thread. A ViewState field records which panel is showing, so the back key
 * and the search bar can unwind one level at a time. The department tree is browsed level by
 * level, with each level's list and department id kept in two maps keyed by the level number as a
 * string. Database lookups, registration checks, group invites and share reports run on background
 * threads and report back through runOnUiThread or handler messages.
 */
package com.ralreno.oncon.app.im.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.core.util.js.SelectContacts;
import com.ralreno.mas.activity.MMSActivity;
import com.ralreno.mas.activity.SMSActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppGrantEmpActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.app.cnf.ui.InstantMeetingActivity;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMNewMessageActivity;
import com.ralreno.oncon.app.im.ui.IMPerContactListView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.CurrentHelper;
import com.ralreno.oncon.data.db.DepartmentHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.data.db.TopContactHelper;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AsyncRequester;
import unnamed.ButtonPopupWindow;
import unnamed.ChatSessionManager;
import unnamed.ChatSender;
import unnamed.ClipboardUtil;
import unnamed.ContactListAdapter;
import unnamed.ContactNameResolver;
import unnamed.ContactSearchProvider;
import unnamed.DepartmentAdapter;
import unnamed.FriendPickerAdapter;
import unnamed.GroupAdapter;
import unnamed.ImManager;
import unnamed.Logger;
import unnamed.OnconServiceClient;
import unnamed.PopupCloseListener;
import unnamed.RosterRegistrationChecker;
import unnamed.SearchListAdapter;
import unnamed.Section;
import unnamed.SectionAdapter;
import unnamed.SelectionManager;
import unnamed.ServiceResult;
import unnamed.ShareIntentParser;
import unnamed.StringUtils;
import unnamed.ImGroupInfo;

/**
 * <p>
 * have selectcontacts & org
 * </p>
 * <p>
 * for: send 2 contacts
 * </p>
 *
 */
public class ContactMsgCenterActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, MyLetterListView.LetterTouchListener {

    /**
     * Filled by readScreenSize at the end of onCreate; being static, the most recently created
     * instance sets the value that every reader sees.
     */
    public static int screenWidth;
    public static int screenHeight;
    // title
    TitleView titleView;
    // layout
    private LinearLayout searchLayout;
    private LinearLayout orgLayout;
    private LinearLayout enterpriseLayout;
    RelativeLayout phoneContactLayout;
    private LinearLayout groupLayout;

    // 分组数，用来判断分组数据是否变化
    int groupCount;

    private ListView orgListView;
    private ListView searchListView;
    private ListView depListView;
    private SearchBar searchBar;

    private IMPerContactListView friendListView;// 手机好友列表
    private MyLetterListView letterListView;
    TextView overlayView;

    /**
     * Strip of chosen contacts; its OK button is routed to onClick, where the
     * selectedlist_Button_ok branch acts according to launchMode.
     */
    private ChooserSelectedListView selectedListView;

    SearchListAdapter searchAdapter;// 搜索结果adapter
    FriendPickerAdapter friendAdapter;// 手机好友adapter
    private ArrayList<Orgnization> orgList;// 组织架构list
    private ExtraShareData shareData;
    /**
     * Not reassigned in this class, so opening the phone-friend entry loads the friend search with
     * an empty keyword.
     */
    String searchKeyword = "";
    /**
     * Raw list that can mix MemberData, FriendData, account search results, TopContactData,
     * CurrentData and SIXmppGroupInfo; the global search fills it on a worker thread and the UI
     * thread then hands it to a SearchListAdapter.
     */
    private ArrayList searchResults;
    private ListView groupListView;
    GroupAdapter groupAdapter;
    /**
     * Group list bound to groupListView; onItemClick indexes it by the clicked position, so it
     * must stay the same list the adapter shows (showGroups and message 3013 keep both in step).
     */
    ArrayList<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();

    /**
     * Which panel is on screen; handleBack switches on it to decide how far one back press
     * unwinds, and doSearch switches on it to decide what to search.
     */
    public enum ViewState {
        GLOBAL, PHONECONTACT, MYCOMPANY, SEARCH, PHONESERACH, EMPLOYEE, NOZSDEMP, MYGROUP, RECENTCONTACT
    }

    /**
     * Stays 0 unless the intent has a "launch" extra or the share parser returns a result other
     * than cancelled or OK; it selects both the OK-button action in onClick and the exit action in
     * handleBack.
     */
    private int launchMode = 0;
    /**
     * Read only when launchMode is 1, where inviteMembersToGroup looks the group up by this id.
     */
    private String groupId = null;

    private MemberHelper memberHelper;
    private DepartmentHelper deptHelper;
    private ArrayList<DepartmentData> deptList;
    private ArrayList<MemberData> memberList;
    private ArrayList<DepartmentData> parentDepts;
    private String currentDeptId;
    /**
     * When true, showDepartment queries departments and members for currentDeptId itself;
     * onItemClick sets it false because it has already loaded both lists before calling
     * showDepartment.
     */
    private boolean deptNavigating;
    /**
     * When true, showDepartment builds a new level list and stores it in deptStackMap; handleBack
     * sets it false so the stored list of the level it returns to is reused rather than rebuilt.
     */
    private boolean fromDeptStack;
    /**
     * True when the synthetic "zs" entry at index 0 of the stored level list is kept out of the
     * adapter, so onItemClick adds one to the clicked position before indexing the stored list.
     */
    private boolean hasZsHeader;
    private DepartmentAdapter deptAdapter;
    /**
     * Synthetic department row named "zs" whose deptid is the current department and whose count
     * is the number of members found directly in it; it is always placed first in the level list
     * when members exist.
     */
    private DepartmentData zsDept;
    /**
     * Depth in the department tree; 0 is the top of the organisation, and the string form of this
     * value is the key into deptStackMap and deptIdMap.
     */
    private int deptLevel;
    HideOverlayTask hideTask;
    /**
     * Working copy of the stored list for the current level, refilled on every showDepartment
     * call.
     */
    ArrayList<DepartmentData> deptNavStack = new ArrayList<DepartmentData>();
    /**
     * The list actually handed to deptAdapter: the stored level list, with the "zs" head removed
     * when it has no members.
     */
    ArrayList<DepartmentData> deptNodes = new ArrayList<DepartmentData>();
    /**
     * lastState keeps the panel that was showing before a search, so that a repeated search or a
     * cleared search bar can return to it.
     */
    ViewState state = ViewState.GLOBAL;
    ViewState lastState = ViewState.GLOBAL;
    private ArrayList<DepartmentData> deptDataList;
    private ArrayList pendingDepts = new ArrayList();
    private ArrayList<MemberData> deptMembers;
    /**
     * Level list per depth, keyed "0", "1", "2" and so on; e.g. after opening two sub-departments
     * it holds three entries and going back reads the entry for the new, lower level.
     */
    private HashMap<String, ArrayList<DepartmentData>> deptStackMap = new HashMap<String, ArrayList<DepartmentData>>();
    /**
     * Department id shown at each depth, keyed like deptStackMap, so handleBack can restore
     * currentDeptId when climbing up.
     */
    private HashMap<String, String> deptIdMap = new HashMap<String, String>();
    private OrgHelper orgHelper;
    private CurrentHelper currentHelper;
    TopContactHelper topContactHelper;
    private ContactNameResolver nameResolver;
    /**
     * Once set, the over-limit toast in message 3009 is not shown again for the life of this
     * activity, so a select-all over many rows yields one toast instead of one per row.
     */
    private boolean limitToastShown;
    private ContactSearchProvider searchProvider;
    private ButtonPopupWindow actionDialog;
    /**
     * Set when a group is chosen in share mode 13, so the share popup is told the target is a
     * group.
     */
    private boolean fromGroupChooser;
    private int contentType = 0;
    private String parseContent = "";
    /**
     * Class name of the meeting screen to return to in launch mode 5; empty when the intent lacks
     * "enterence".
     */
    private String entrance;
    String smsContent;
    ArrayList<MemberData> memberResults = new ArrayList<MemberData>();
    String deptName;
    private List<FriendData> phoneFriends;

    // 组织架构 adapter
    private SectionAdapter categoryAdapter = new SectionAdapter() {
        // Builds a section header with the view-holder pattern, reusing convertView and its tagged
        // holder when the list recycles a row.
        @Override
        protected View getSectionView(String section, int position,
                                      View convertView, ViewGroup parent) {
            CategoryViewHolder holder;
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.category_title, null);
                holder.categoryView = (TextView) convertView
                        .findViewById(R.id.bigCategory);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }
            // The section name "recommend_notitle" keeps the section but hides its header text.
            if (section.equals("recommend_notitle")) {
                holder.categoryView.setVisibility(View.GONE);
            } else {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.categoryView.setText(section);
            }
            return convertView;
        }

        class CategoryViewHolder {
            TextView categoryView;
        }
    };

    // refreshes the department list after it was cleared
    Handler postHandler = new Handler() {
        // Second half of the refresh in showDepartment: the adapter is first emptied, then 50 ms
        // later message 0 puts deptNodes back so the list redraws with the new level.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                deptAdapter.setDepartments(deptNodes);
                deptAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Runs on the main thread; adapters, worker threads and onClick post codes here so that every
     * change to the selected list and every adapter refresh happens on the UI thread.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Share result for mode 13: arg1 is 1 when sendShareMessage was called for a
                // group, which picks the group chat screen instead of the single chat screen.
                case 3099:
                    if (shareData.sharePopupWindow != null) {
                        // Closing the popup resets its group flag and finishes this activity, so
                        // the chooser does not stay behind the chat.
                        shareData.sharePopupWindow.onCloseListener = new PopupCloseListener() {
                            @Override
                            public void onClose() {
                                shareData.sharePopupWindow.fromGroup = false;
                                ContactMsgCenterActivity.this.finish();
                            }
                        };
                        shareData.sharePopupWindow.targetId = (String) msg.obj;
                        shareData.sharePopupWindow.launchMode = launchMode;
                        if (fromGroupChooser) {
                            shareData.sharePopupWindow.fromGroup = fromGroupChooser;
                        }
                        shareData.sharePopupWindow.show();
                    } else {
                        // Without a share popup, the share fields of this activity's own intent
                        // are copied to the chat screen unchanged.
                        Intent intent = new Intent(
                                ContactMsgCenterActivity.this,
                                msg.arg1 == 1 ? IMGroupMessageListActivity.class
                                        : IMMessageListActivity.class);
                        intent.putExtra("mLaunchMode", launchMode);
                        intent.putExtra("data", (String) msg.obj);
                        intent.putExtra("title",
                                getIntent().getStringExtra("title"));
                        intent.putExtra("brief",
                                getIntent().getStringExtra("brief"));
                        intent.putExtra("image_url",
                                getIntent().getStringExtra("image_url"));
                        intent.putExtra("detail_url",
                                getIntent().getStringExtra("detail_url"));
                        intent.putExtra("pub_account",
                                getIntent().getStringExtra("pub_account"));
                        intent.putExtra("author",
                                getIntent().getStringExtra("author"));
                        intent.putExtra("share_text",
                                getIntent().getStringExtra("share_text"));
                        startActivity(intent);
                        ContactMsgCenterActivity.this.finish();
                    }
                    break;
                // Sent by worker threads once their blocking work is done, to close the progress
                // dialog from the main thread.
                case 9999:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Adds msg.obj to the selection, using its mobile field (contact_mobile for
                // TopContactData) as the key; any other type gets an empty key. initOrgList uses
                // this for the "onconid" extra.
                case 3003:
                    String idStr = "";
                    Object object3 = msg.obj;
                    if (object3 instanceof FriendData) {
                        idStr = ((FriendData) object3).mobile;
                    } else if (object3 instanceof MemberData) {
                        idStr = ((MemberData) object3).mobile;
                    } else if (object3 instanceof FriendData) {
                        idStr = ((FriendData) object3).mobile;
                    } else if (object3 instanceof TopContactData) {
                        idStr = ((TopContactData) object3).contact_mobile;
                    }
                    selectedListView.addContact(idStr, object3, friendAdapter);
                    break;
                // Removes the contact whose id is msg.obj and refreshes the phone-friend adapter.
                case 3004:
                    String person = (String) msg.obj;
                    selectedListView.removeContact(person, friendAdapter);
                    break;
                // Closes the dialog and redraws the selection strip and both adapters so check
                // marks match the selection.
                case 3006:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    selectedListView.refresh();
                    if (friendAdapter != null) {
                        friendAdapter.notifyDataSetChanged();
                    }
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                    break;
                // Same refresh as 3006, with a failure toast first.
                case 3007:// 创建圈聊失败
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ContactMsgCenterActivity.this, "创建圈聊失败",
                            Toast.LENGTH_SHORT).show();
                    selectedListView.refresh();
                    if (friendAdapter != null) {
                        friendAdapter.notifyDataSetChanged();
                    }
                    if (searchAdapter != null) {
                        searchAdapter.notifyDataSetChanged();
                    }
                    break;
                // Posted by the friend-loading thread after it built friendAdapter off the main
                // thread; the adapter is attached here because views may only be touched on the UI
                // thread.
                case 3008:
                    friendListView.setAdapter(friendAdapter);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Adds one contact from the search adapter, keyed by its mobile field, subject to
                // a cap on the selection size.
                case 3009:
                    Object object2 = msg.obj;
                    String idStr2 = "";
                    if (object2 instanceof FriendData) {
                        idStr2 = ((FriendData) object2).mobile;
                    } else if (object2 instanceof MemberData) {
                        idStr2 = ((MemberData) object2).mobile;
                    } else if (object2 instanceof CurrentData) {
                        idStr2 = ((CurrentData) object2).mobile;
                    } else if (object2 instanceof TopContactData) {
                        idStr2 = ((TopContactData) object2).contact_mobile;
                    }
                    // The cap counts the selection before adding: with 19 selected one more is
                    // added, with 20 the row is refused and the limit toast is shown once.
                    if (SelectionManager.getInstance().getSelectedMap().size() < 20) {
                        selectedListView.addContact(
                                idStr2, object2, searchAdapter);
                    } else {
                        if (!limitToastShown) {
                            limitToastShown = true;
                            toastToMessage(R.string.message_limit_people);
                        }
                    }
                    break;
                // Removes by id and refreshes the search adapter; sent by the deselect-all branch
                // of onClick.
                case 3010:
                    String id = (String) msg.obj;
                    selectedListView.removeContact(id, searchAdapter);
                    break;
                case 3012:
                    Toast.makeText(ContactMsgCenterActivity.this,
                            getString(R.string.permission_no_invite),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Sent from onResume: reloads all groups and rebinds the adapter only when the
                // group count differs from the count stored at the last bind.
                case 3013:
                    groups = ChatSessionManager.getInstance().getAllGroups();
                    if (groupAdapter != null && groupCount != groups.size()) {
                        groupAdapter.setGroups(groups);
                        groupAdapter.notifyDataSetChanged();
                        groupCount = groups.size();
                    }
                    break;
                // Result of the status check made in launch mode 7; status "0" clears the
                // selection and closes the chooser, anything else keeps the selection so the user
                // can retry.
                case 3025:
                    if ("0".equals(((ServiceResult) msg.obj).getStatus())) {
                        toastToMessage(R.string.recommend_success);
                        SelectionManager.getInstance()
                                .clear();
                        ContactMsgCenterActivity.this.finish();
                    } else {
                        toastToMessage(R.string.recommend_fail);
                    }
                    break;
                // Opens dialog 1 from onCreateDialog, which offers to send an SMS to contacts who
                // are not registered.
                case 3026://非yixin用户提示
                    showDialog(1);
                    break;
                // 3027 and 3028 flip the right title text between the select-all and cancel
                // labels; onClick compares that text to decide whether the next tap selects or
                // deselects.
                case 3027:// 全选
                    titleView.setRightText(true,
                            ContactMsgCenterActivity.this.getResources()
                                    .getString(R.string.all_chooser_contact));
                    break;
                case 3028:// 批量
                    titleView.setRightText(true,
                            ContactMsgCenterActivity.this.getResources()
                                    .getString(R.string.cancal_chooser_contact));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The order matters: the login and IM checks run first, intent extras are read before the
     * share parser may override launchMode, views are found before initOrgList posts preselected
     * contacts to the selected list, and listeners are bound last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in account or a created IM manager the helpers below cannot be built,
        // so the activity closes before inflating anything.
        if (!MyApplication.getInstance().appPreferences
                .isLogined()
                || !ImManager.isCreated()) {
            finish();
            return;
        }
        setTitle(R.string.send_to_friend);
        readIntentExtras();
        setContentView(R.layout.contact_tab_switcher);
        shareData = ShareIntentParser.parseShareIntent(this, getIntent(),
                false);
        if (shareData != null) {
            // RESULT_OK is -1 and RESULT_CANCELED is 0 in Android; any other parser result, such
            // as 13 or 23, replaces the launch mode read from the extras.
            if (shareData.result != Activity.RESULT_CANCELED && shareData.result != Activity.RESULT_OK) {
                launchMode = shareData.result;
            }
        } else {
            finish();
            return;
        }

        initSearchView();
        initViews();
        initOrgList();
        bindListeners();
        initOverlay();
        readScreenSize();
    }

    /**
     * Returns with all defaults when there is no "launch" extra, leaving launchMode 0 and the
     * content fields at their initial values.
     */
    public void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null || !bundle.containsKey("launch")) {
            return;
        }
        contentType = getIntent().getIntExtra(
                "contentType", 0);
        parseContent = getIntent().hasExtra("content") ? getIntent()
                .getStringExtra("content") : "";
        entrance = getIntent().hasExtra("enterence") ? getIntent()
                .getStringExtra("enterence") : "";
        smsContent = getIntent().hasExtra("smsContent") ? getIntent()
                .getStringExtra("smsContent") : "";
        // Only mode 1 needs an extra field, the group id used when inviting members.
        launchMode = bundle.getInt("launch");
        switch (launchMode) {
            case 1:
                groupId = bundle.getString("groupid");
                break;
        }
    }

    /**
     * The search bar's callback re-runs or clears a search, using state and lastState to decide
     * where to go.
     */
    private void initSearchView() {
        searchListView = (ListView) findViewById(R.id.search_lv);
        searchBar = (SearchBar) findViewById(R.id.search_bar);

        searchBar.callback = new SearchBar.SearchCallback() {
            @Override
            public void search() {
                // A repeated search while results are showing first restores the panel under the
                // results, so doSearch searches that panel again instead of falling into its
                // default branch.
                if (ViewState.SEARCH == state) {
                    state = lastState;
                }
                doSearch();
            }

            @Override
            public void clear() {
                if (lastState == ViewState.MYGROUP
                        && state == ViewState.SEARCH) {
                    showGroups(true);
                } else if (state != ViewState.GLOBAL) {
                    handleBack();
                }
            }

        };
    }

    /**
     * Finds the views and creates the helpers; it must run before initOrgList and bindListeners,
     * which use these fields.
     */
    public void initViews() {
        titleView = (TitleView) findViewById(R.id.contact_title);
        titleView.setRightImgVisible(false);
        orgLayout = (LinearLayout) findViewById(R.id.orgLayout);
        orgListView = (ListView) findViewById(R.id.org_listview);
        orgListView.setCacheColorHint(0);
        groupLayout = (LinearLayout) findViewById(R.id.groupLayout);
        groupListView = (ListView) findViewById(R.id.groupLV);

        initHelpers();
        enterpriseLayout = (LinearLayout) findViewById(R.id.enterpriseLayout);
        depListView = (ListView) findViewById(R.id.dep_listview);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        phoneContactLayout = (RelativeLayout) findViewById(R.id.phoneContactLayout);
        friendListView = (IMPerContactListView) findViewById(R.id.friend_LV);
        letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
        letterListView.setOnTouchingLetterChangedListener(this);

        selectedListView = (ChooserSelectedListView) findViewById(R.id.im_contactchooser_selectedlist);
        selectedListView.getmOKButton().setOnClickListener(this);
    }

    /**
     * Each helper is tied to the logged-in username and created only once, so a second call keeps
     * the existing instances.
     */
    public void initHelpers() {
        if (orgHelper == null) {
            orgHelper = new OrgHelper(AccountData.getInstance()
                    .getUsername());
        }
        if (deptHelper == null) {
            deptHelper = new DepartmentHelper(
                    AccountData.getInstance().getUsername());
        }
        if (memberHelper == null) {
            memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        }
        if (currentHelper == null) {
            currentHelper = new CurrentHelper(AccountData.getInstance()
                    .getUsername());
        }
        if (searchProvider == null) {
            searchProvider = new ContactSearchProvider(
                    ContactMsgCenterActivity.this);
        }
    }

    /**
     * Shows department level deptLevel and returns false only when the level has members but no
     * sub-departments, in which case members are listed at once and state becomes NOZSDEMP. With
     * fromDeptStack it builds the level list as a "zs" row followed by the sub-departments and
     * stores it; it then copies the stored list into the adapter. Example: 3 direct members and
     * departments A and B give [zs (count "3"), A, B].
     */
    public boolean showDepartment(String enterCode, String title) {
        if (!"nochange".equals(title)) {
            titleView.setTitle(title);
        }
        // Set by loadOrg for the top level; onItemClick clears it because it has already filled
        // deptList and memberList for the clicked department.
        if (deptNavigating) {
            deptList = deptHelper.findDep(enterCode, currentDeptId);
            memberList = memberHelper.findAll(enterCode, currentDeptId);
        }
        // Only a forward move builds and stores a new level list; going back reuses the stored
        // one.
        if (fromDeptStack) {
            if (memberList != null) {
                // Records which department this depth shows, so handleBack can restore
                // currentDeptId for it.
                deptIdMap.put("" + deptLevel, currentDeptId);
                zsDept = new DepartmentData();
                zsDept.deptid = deptIdMap.get("" + deptLevel);
                zsDept.deptname = "zs";
                zsDept.enter_code = enterCode;
                zsDept.parentid = currentDeptId;
                zsDept.count = "" + memberList.size();
                deptDataList = new ArrayList<DepartmentData>();
                deptDataList.add(zsDept);
                // No sub-departments: the member list is shown in the search layout and false is
                // returned, so onItemClick does not set MYCOMPANY over NOZSDEMP.
                if (deptList == null) {
                    enterpriseLayout.setVisibility(View.GONE);
                    searchAdapter = new SearchListAdapter(
                            getApplicationContext(), memberList, messageHandler);
                    searchListView.setAdapter(searchAdapter);
                    searchLayout.setVisibility(View.VISIBLE);
                    titleView.setRightImgVisible(true);
                    state = ViewState.NOZSDEMP;
                    return false;
                } else {
                    deptDataList.addAll(deptList);
                }
            } else if (deptList != null) {
                deptDataList = deptList;
                deptIdMap.put("" + deptLevel, currentDeptId);
            }
            if (deptDataList != null) {
                deptStackMap.put("" + deptLevel, deptDataList);
            }
        }
        // Draws the stored list for the current depth, whether just built or reached by going
        // back.
        if (deptStackMap != null && deptStackMap.size() > 0) {
            deptNavigating = true;
            if (deptNavStack != null && deptNavStack.size() > 0) {
                deptNavStack.clear();
            }
            if (deptNodes != null && deptNodes.size() > 0) {
                deptNodes.clear();
            }
            deptNavStack.addAll(deptStackMap.get("" + deptLevel));
            DepartmentData tempDept = new DepartmentData();
            if (deptNavStack != null && deptNavStack.size() > 0) {
                tempDept = deptNavStack.get(0);
            }
            // The "zs" head is shown only when a member query for its deptid returns a list;
            // otherwise it stays in the stored list but is left out of deptNodes, and hasZsHeader
            // tells onItemClick to shift positions by one.
            if ("zs".equals(tempDept.deptname)) {
                deptMembers = memberHelper.findAll(enterCode, tempDept.deptid);
                if (deptMembers == null) {
                    for (int i = 1; i < deptNavStack.size(); i++) {
                        deptNodes.add(deptNavStack.get(i));
                        hasZsHeader = true;
                    }
                } else {
                    deptNodes.addAll(deptNavStack);
                    hasZsHeader = false;
                }
            } else {
                deptNodes.addAll(deptNavStack);
                hasZsHeader = false;
            }
            // Drops null rows before the list reaches the adapter.
            for (int j = 0; j < deptNodes.size(); j++) {
                if (deptNodes.get(j) == null) {
                    deptNodes.remove(j);
                }
            }
            // The first call creates the adapter; later calls empty it and let postHandler refill
            // it 50 ms later.
            if (deptAdapter == null) {
                deptAdapter = new DepartmentAdapter(this, deptNodes);
                depListView.setAdapter(deptAdapter);
            } else {
                deptAdapter.setDepartments(null);
                deptAdapter.notifyDataSetChanged();
                postHandler.postDelayed(new Runnable() {
                    public void run() {
                        postHandler.sendEmptyMessage(0);
                    }
                }, 50);
            }
            return true;
        }
        return true;
    }

    /**
     * Builds the root list: a personal section with friend, recent and top contact entries plus a
     * group entry in group-capable modes, then an enterprise section with organisations that have
     * members, and finally preselects contacts passed in the intent.
     */
    public void initOrgList() {
        if (orgHelper == null) {
            orgHelper = new OrgHelper(AccountData.getInstance()
                    .getUsername());
        }
        orgList = orgHelper.findAll();
        ArrayList<Object> personalList = new ArrayList<Object>();
        ArrayList<Object> enterList = new ArrayList<Object>();
        personalList.add(new String[]{getString(R.string.friend), ""});
        personalList.add(new String[]{getString(R.string.my_recently), ""});
        personalList.add(new String[]{getString(R.string.top_contact), ""});
        // The group entry is shown only in the modes isGroupEntryAllowed lists, the same modes
        // where openGroup forwards content.
        if (isGroupEntryAllowed()) {
            personalList.add(new String[]{getString(R.string.my_group), ""});
        }
        if (personalList.size() > 0) {
            categoryAdapter.addSection(getResources().getString(
                    R.string.personal_title), new ContactListAdapter(this,
                    personalList));
        }
        if (orgList != null) {
            for (int i = 0; i < orgList.size(); i++) {
                try {
                    // Organisations whose count is "0" or not a number (the parse exception is
                    // swallowed) are left out of the list.
                    if (Integer.parseInt(orgList.get(i).count) > 0) {
                        enterList.add(orgList.get(i));
                    }
                } catch (Exception e) {
                }
            }
            if (enterList.size() > 0) {
                categoryAdapter.addSection(getResources().getString(
                        R.string.category_title), new ContactListAdapter(this,
                        enterList));
            }
        }
        orgListView.setAdapter(categoryAdapter);
        // A single id passed as "onconid" is wrapped in a MemberData and preselected through
        // message 3003, so it is added on a later pass of the main thread.
        if (getIntent().hasExtra("onconid")) {
            MemberData data = new MemberData();
            data.mobile = getIntent().getStringExtra("onconid");
            this.messageHandler.obtainMessage(3003, data)
                    .sendToTarget();
        }
        // "members" carries a map from id to contact object, e.g. from a screen that already has a
        // selection; each entry is added straight to the selected list.
        if (getIntent().hasExtra("members")) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> members = (HashMap<String, Object>) getIntent()
                    .getSerializableExtra("members");
            if (members.size() > 0) {
                for (String mobile : members.keySet()) {
                    Object object = members.get(mobile);
                    this.selectedListView
                            .addContact(mobile, object, friendAdapter);
                }
            }
        }
    }

    /**
     * All three lists share onItemClick, which tells them apart by view id.
     */
    public void bindListeners() {
        depListView.setOnItemClickListener(this);
        orgListView.setOnItemClickListener(this);
        groupListView.setOnItemClickListener(this);
    }

    /**
     * 加载yixin企业级别
     */
    public boolean loadOrg(String enterCode, String name) {
        // Opening an organisation starts at root department "0", depth 0, and wipes the stored
        // levels so nothing from an earlier organisation remains; the flags make showDepartment
        // query, build and store level 0.
        currentDeptId = "0";
        deptLevel = 0;
        clearDeptState();
        zsDept = null;
        deptNavigating = true;
        fromDeptStack = true;
        hasZsHeader = true;
        enterpriseLayout.setVisibility(View.VISIBLE);
        return showDepartment(enterCode, name);
    }

    /**
     * 首字母Toast
     */
    public void initOverlay() {
        // Adds a letter overlay as its own window that takes no touches or focus, so it floats
        // over the friend list while the letter bar is dragged.
        hideTask = new HideOverlayTask();
        LayoutInflater inflater = LayoutInflater.from(this);
        overlayView = (TextView) inflater.inflate(R.layout.overlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // If the window cannot be added the exception is swallowed and the overlay is simply not
        // shown.
        try {
            windowManager.addView(overlayView, lp);
        } catch (Throwable t) {
        }
    }

    /**
     * Reads the current display size in pixels into the static fields.
     */
    public void readScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * 满足条件添加到圈聊
     */
    private void inviteMembersToGroup() {
        // Splits the normalised selected ids into those to invite and those filtered out: the
        // user's own IM account and ids already in the group. If any id is filtered, their names
        // are shown in a toast and nothing is invited. Example: A (new) and B (already a member)
        // gives a toast naming B, and A is not invited either.
        ImGroupInfo group = ChatSessionManager.getInstance()
                .getGroup(groupId);
        if (nameResolver == null) {
            nameResolver = new ContactNameResolver(MyApplication
                    .getInstance().getApplicationContext());
        }
        final ArrayList<String> toInvite = new ArrayList<String>();
        ArrayList<String> filtered = new ArrayList<String>();
        // With no group for groupId the filter is skipped, and the thread below finds no group and
        // invites no one.
        if (group != null) {
            HashMap<String, Object> selectedFriends = SelectionManager.getInstance()
                    .getSelectedMap();
            if (selectedFriends != null) {
                Set<String> mobiles = selectedFriends.keySet();
                Iterator<String> iterator = mobiles.iterator();
                ArrayList<String> existMembers = group.getAllMembers();
                while (iterator.hasNext()) {
                    String mobile = StringUtils
                            .normalizeId(iterator.next());
                    // The own account is compared ignoring case, so a selection of one's own id
                    // never reaches the invite list.
                    if (mobile.equalsIgnoreCase(AccountData.getInstance().getIMUsername())) {
                        filtered.add(mobile);
                    } else if (existMembers.contains(mobile)) {
                        filtered.add(mobile);
                    } else {
                        toInvite.add(mobile);
                    }
                }
                // Names are joined with commas after the "added" label, e.g. "label:Ann,Bob"; a
                // naming error only prints its stack trace, and the method still returns.
                if (filtered.size() > 0) {
                    try {
                        String toastMessage = getString(R.string.contact_added)
                                + ":";
                        for (int i = 0; i < filtered.size(); i++) {
                            toastMessage = toastMessage
                                    + nameResolver.getDisplayName(filtered
                                    .get(i));
                            if (i < filtered.size() - 1) {
                                toastMessage = toastMessage + ",";
                            }
                        }
                        toastToMessage(toastMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }
        }
        // The network is checked only after filtering, so the filter toast appears even offline.
        if (!NetworkStatusCheck
                .isNetworkConnected(ContactMsgCenterActivity.this)) {
            toastToMessage(R.string.im_warning_network_check2);
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
        // The invite call runs off the main thread and its result toast is posted back; the thread
        // then opens the group chat if "nextactivity" names that screen, finishes, clears the
        // selection and posts 9999 to close the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImGroupInfo group = ChatSessionManager.getInstance()
                        .getGroup(groupId);
                if (group != null && toInvite != null && toInvite.size() > 0) {
                    final boolean inviteMembers = group.inviteMembers(toInvite);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (inviteMembers) {
                                    toastToMessage(getString(R.string.add_contact)
                                            + getString(R.string.success));
                                } else {
                                    toastToMessage(getString(R.string.add_contact)
                                            + getString(R.string.fail));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Only the group message list class name in "nextactivity" opens a screen; any
                // other value just ends the chooser.
                if (getIntent().hasExtra("nextactivity")) {
                    String next = getIntent().getStringExtra("nextactivity");
                    if (IMGroupMessageListActivity.class.getName().equals(next)) {
                        Intent intent = new Intent(ContactMsgCenterActivity.this, IMGroupMessageListActivity.class);
                        intent.putExtra("data", groupId);
                        startActivity(intent);
                    }
                }
                ContactMsgCenterActivity.this.finish();
                SelectionManager.getInstance().clear();
                messageHandler
                        .sendEmptyMessage(9999);
            }
        }).start();
    }

    /**
     * Back to the root panel with the search bar and organisation list visible.
     */
    public void resetSearchView() {
        searchBar.setVisibility(View.VISIBLE);
        orgLayout.setVisibility(View.VISIBLE);
        state = ViewState.GLOBAL;
        titleView.setTitle(getString(R.string.chooser_contact_title));
    }

    /**
     * Unwinds one level per call based on state; at the root it leaves the chooser in a way that
     * depends on launchMode.
     */
    public void handleBack() {
        titleView.setRightImgVisible(false);
        // Member list of a department: back to the department list of the same depth.
        if (state == ViewState.EMPLOYEE) {
            searchLayout.setVisibility(View.GONE);
            enterpriseLayout.setVisibility(View.VISIBLE);
            state = ViewState.MYCOMPANY;
        } else if (state == ViewState.NOZSDEMP) {
            // Members-only organisation: there is no department list to return to, so it goes
            // straight to the root.
            searchLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            orgLayout.setVisibility(View.VISIBLE);
            state = ViewState.GLOBAL;
            titleView.setTitle(getString(R.string.chooser_contact_title));
        } else if (state == ViewState.SEARCH) {
            // Clearing the text and hiding the group list before resetting leaves no search or
            // group panel showing at the root.
            if (!TextUtils.isEmpty(searchBar.searchEdit.getText().toString())) {
                searchBar.searchEdit.setText("");
            }
            if (groupLayout.getVisibility() == View.VISIBLE) {
                groupLayout.setVisibility(View.GONE);
            }
            searchLayout.setVisibility(View.GONE);
            resetSearchView();
        } else if (state == ViewState.PHONECONTACT) {
            // Phone friends and groups each go straight back to the root.
            phoneContactLayout.setVisibility(View.GONE);
            resetSearchView();
        } else if (state == ViewState.MYGROUP) {
            groupLayout.setVisibility(View.GONE);
            resetSearchView();
        } else if (state == ViewState.GLOBAL) {
            // At the root the chooser closes: mode 1 just clears; modes 3 and 4 reopen the SMS or
            // MMS screen; mode 17 returns an empty JSON array to SelectContacts; other modes clear
            // the selection and finish.
            if (launchMode == 1) {
                SelectionManager.getInstance().clear();
                finish();
            } else if (launchMode == 3) {
                Intent intent = new Intent(this, SMSActivity.class);
                intent.putExtra("launch", 3);
                startActivity(intent);
                SelectionManager.getInstance().clear();
                finish();
            } else if (launchMode == 4) {
                Intent intent = new Intent(this, MMSActivity.class);
                intent.putExtra("launch", 4);
                startActivity(intent);
                SelectionManager.getInstance().clear();
                finish();
            } else if (launchMode == 5) {
                try {
                    Intent intent = new Intent(this, InstantMeetingActivity.class);
                    intent.putExtra("launch", 5);
                } catch (Exception e) {
                }
                SelectionManager.getInstance().clear();
                finish();
            } else if (launchMode == 7) {
                SelectionManager.getInstance().clear();
                finish();
            } else if (launchMode == 17) {
                SelectContacts.getInstance(this, null).returnSelectContacts(new JSONArray());
                SelectionManager.getInstance().clear();
                finish();
            } else {
                SelectionManager.getInstance().clear();
                finish();
            }
        } else if (state == ViewState.MYCOMPANY) {
            // At depth 0 it leaves the organisation and clears its stored levels; deeper, it drops
            // one level and redraws the stored list for it. Example: from depth 2 it reads
            // deptStackMap "1" and deptIdMap "1", taking the enter code from that list's first
            // row.
            if (deptLevel == 0) {
                enterpriseLayout.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                resetSearchView();
                deptStackMap.clear();
                deptIdMap.clear();
            } else {
                deptLevel--;
                fromDeptStack = false;
                deptList = deptStackMap.get("" + deptLevel);
                currentDeptId = deptIdMap.get("" + deptLevel);
                showDepartment(deptList.get(0).enter_code, "nochange");
            }
        }
    }

    /**
     * Shows members, recent or top contacts in the search list, reusing the search adapter when
     * one exists, and sets EMPLOYEE so back returns to the department list.
     */
    public void showEmployees(List list) {
        if (searchAdapter == null) {
            searchAdapter = new SearchListAdapter(getApplicationContext(),
                    list, messageHandler);
            searchListView.setAdapter(searchAdapter);
        } else {
            searchAdapter.setItems(list);
            searchAdapter.notifyDataSetChanged();
        }
        // Global list mode shared through AppConfig2; set to 1 whenever contacts are listed for
        // selection here.
        AppConfig2.listMode = 1;
        titleView.setRightImgVisible(true);
        searchLayout.setVisibility(View.VISIBLE);
        state = ViewState.EMPLOYEE;
    }

    /**
     * Empties the department lists in place; used by loadOrg before a new organisation and by
     * onDestroy.
     */
    public void clearDeptState() {
        if (deptStackMap != null) {
            deptStackMap.clear();
        }
        if (deptIdMap != null) {
            deptIdMap.clear();
        }
        if (deptList != null) {
            deptList.clear();
        }
        if (parentDepts != null) {
            parentDepts.clear();
        }
        if (pendingDepts != null) {
            pendingDepts.clear();
        }
        if (deptDataList != null) {
            deptDataList.clear();
        }
        if (memberList != null) {
            memberList.clear();
        }
        if (deptMembers != null) {
            deptMembers.clear();
        }
    }

    /**
     * Requires at least one selected contact and a network connection before sending.
     */
    private void checkAndSend() {
        if (SelectionManager.getInstance()
                .getCount() == 0) {
            toastToMessage(R.string.message_minselect_people);
            return;
        } else if (!NetworkStatusCheck
                .isNetworkConnected(ContactMsgCenterActivity.this)) {
            toastToMessage(R.string.im_warning_network_check2);
            return;
        }
        sendSelectedContacts();// 普通发送

    }

    /**
     * Opens a chat for the selection: with one contact, a single chat if registered, or the SMS
     * dialog if not; with several, a batch chat unless every contact is unregistered. Both paths
     * check registration on a worker thread.
     */
    public void sendSelectedContacts() {
        // 收集选择的人员手机号码
        int visitorCount = SelectionManager.getInstance().getCount();
        if (visitorCount == 0) {
            toastToMessage(R.string.no_receiver_selected);
            return;
        }
        // The limit is 20: 20 contacts proceed, 21 get a toast and nothing is sent.
        if (visitorCount > 20) {
            toastToMessage(R.string.no_more_than_20_receivers_selected);
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }
        // Although it loops over the map, this branch runs with exactly one key, so at most one
        // chat screen opens.
        if (visitorCount == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> visitMap = SelectionManager.getInstance()
                            .getSelectedMap();
                    if (visitMap != null) {
                        Set<String> visitKeys = visitMap.keySet();
                        for (String key : visitKeys) {
                            String visitMobile = StringUtils
                                    .normalizeId(key);
                            RosterRegistrationChecker registrationChecker = new RosterRegistrationChecker(
                                    ContactMsgCenterActivity.this, AccountData.getInstance().getUsername());
                            String visitRegisterStatus = registrationChecker
                                    .queryRegisterStatus(visitMobile);
                            // 9999 is sent before the outcome is known, so the dialog closes
                            // whether the chat opens or the SMS dialog appears.
                            messageHandler
                                    .sendEmptyMessage(9999);
                            if (!visitRegisterStatus
                                    .equals(RosterRegistrationChecker.REGISTERED)) {// 非yixin用户
                                messageHandler
                                        .sendEmptyMessage(3026);
                            } else {
                                if (registrationChecker != null
                                        && visitMobile != null) {
                                    Intent intent = new Intent(
                                            ContactMsgCenterActivity.this,
                                            IMMessageListActivity.class);
                                    intent.putExtra("mLaunchMode",
                                            11);
                                    intent.putExtra("data", visitMobile);
                                    startActivity(intent);
                                    SelectionManager.getInstance().clearSelected();
                                    ContactMsgCenterActivity.this.finish();
                                }
                            }
                        }
                    }
                }
            }).start();
        } else {
            // collectSelectedMobiles queries each contact's registration status before any screen
            // opens, so it runs on this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> invitedMobiles = collectSelectedMobiles();
                    messageHandler
                            .sendEmptyMessage(9999);
                    // The SMS dialog appears only when every selected contact is unregistered;
                    // e.g. 3 selected with 1 unregistered still open the batch chat with all 3.
                    if (invitedMobiles != null && invitedMobiles.size() > 0
                            && SelectionManager.getInstance()
                            .getSelectedMap() != null
                            && invitedMobiles.size() == SelectionManager.getInstance()
                            .getSelectedMap().size()) {// 邀请非yixin的人
                        messageHandler
                                .sendEmptyMessage(3026);
                    } else {
                        // Joins the keys of the id map with commas; that call also clears the
                        // selection.
                        String mobiles = joinSelectedMobiles(",");
                        Intent intent = new Intent(ContactMsgCenterActivity.this,
                                IMBatchMessageListActivity.class);
                        intent.putExtra("data", mobiles);
                        startActivity(intent);
                        ContactMsgCenterActivity.this.finish();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the selected keys whose registration status is not REGISTERED; unlike the
     * single-contact path, keys are queried as stored, without normalisation.
     */
    private ArrayList<String> collectSelectedMobiles() {
        ArrayList<String> invitedMobiles = new ArrayList<String>();
        RosterRegistrationChecker registrationChecker = new RosterRegistrationChecker(
                this, AccountData.getInstance().getUsername());
        HashMap<String, Object> visitMap = SelectionManager.getInstance().getSelectedMap();
        if (visitMap != null) {
            Set<String> visitKeys = visitMap.keySet();
            for (String key : visitKeys) {
                // Each status query is a separate call to the checker, one per selected contact.
                String visitMobile = key;
                String status = registrationChecker
                        .queryRegisterStatus(visitMobile);
                if (!status.equals(RosterRegistrationChecker.REGISTERED)) {
                    invitedMobiles.add(visitMobile);
                }
            }
        }
        return invitedMobiles;
    }

    /**
     * 连接选择的手机号码
     */
    private String joinSelectedMobiles(String separator) {
        // Joins the keys of the selection's id map with the separator, falling back to a comma
        // when the separator is empty; e.g. ids a and b with ";" give "a;b".
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (Map.Entry<String, String> entry : SelectionManager.getInstance().getIdMap()
                .entrySet()) {
            // The separator goes only between entries, so one entry yields just its key.
            if (i > 0) {
                if (StringUtils.isEmpty(separator)) {
                    buffer.append(",");
                } else {
                    buffer.append(separator);
                }
            }
            buffer.append(entry.getKey());
            i++;
        }
        // Clearing here means the selection is gone after one call, so each caller reads the ids
        // once and builds its result from this string.
        SelectionManager.getInstance()
                .clearSelected();
        return buffer.toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 1 is the unregistered-contact prompt shown through message 3026.
        switch (id) {
            case 1:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.not_yixin_user_info)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Confirming sends an empty-body SMS to all selected ids
                                        // joined with ";", then clears the selection and closes;
                                        // cancelling only dismisses and keeps the selection.
                                        String smsreceivers = joinSelectedMobiles(";");
                                        ChatSender.sendSms(ContactMsgCenterActivity.this,
                                                smsreceivers, "");
                                        SelectionManager.getInstance().clearSelected();
                                        ContactMsgCenterActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Searches according to the current panel, then records that panel in lastState and switches
     * to SEARCH. The trimmed keyword is captured once, so later edits to the box do not affect a
     * running search.
     */
    private void doSearch() {
        final String keyword = StringUtils
                .trimKeyword(searchBar.searchEdit.getText().toString());
        switch (state) {
            // Root search: a worker thread merges members, phone friends, account matches, top
            // contacts, recent contacts and, in group modes, groups whose name contains the
            // keyword ignoring case. The finally block always posts the UI update, so the dialog
            // hides even after an error.
            case GLOBAL:
                if (!StringUtils.isEmpty(keyword)) {
                    showProgressDialog(R.string.wait, false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MemberHelper memberHelper = new MemberHelper(AccountData
                                        .getInstance().getUsername());
                                searchResults = memberHelper.search(keyword);
                                List<FriendData> friendDatas = searchFriends(keyword);
                                if (searchResults == null) {
                                    searchResults = new ArrayList<Object>();
                                }
                                if (friendDatas != null && friendDatas.size() > 0) {
                                    searchResults.addAll(friendDatas);
                                }
                                List accounts = searchProvider
                                        .search(keyword);
                                if (accounts != null && accounts.size() > 0) {
                                    searchResults.addAll(accounts);
                                }
                                // Top and recent contacts are added last so containsMobile can
                                // drop any whose mobile already appears, e.g. a recent contact
                                // with the same number as a matched member is skipped.
                                addTopContactMatches(keyword);
                                addCurrentMatches(keyword);
                                // Group names are compared in lower case, so "Team" matches the
                                // keyword "tea".
                                if (isGroupEntryAllowed()) {
                                    List groupInfos = ChatSessionManager
                                            .getInstance().getAllGroups();
                                    if (groupInfos != null && groupInfos.size() > 0) {
                                        for (SIXmppGroupInfo groupInfo : (List<SIXmppGroupInfo>) groupInfos) {
                                            if (!TextUtils.isEmpty(groupInfo.name)) {
                                                if (groupInfo.name.toLowerCase()
                                                        .indexOf(
                                                                keyword.toLowerCase()) >= 0) {
                                                    searchResults.add(groupInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e(AppConfig2.logTag, e.getMessage(), e);
                            } finally {
                                // An empty merged list keeps the root panel and shows a "no data"
                                // toast instead of the search layout.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (searchResults != null
                                                && searchResults.size() > 0) {
                                            searchAdapter = new SearchListAdapter(
                                                    ContactMsgCenterActivity.this,
                                                    searchResults,
                                                    messageHandler);
                                            searchListView.setAdapter(searchAdapter);
                                            AppConfig2.listMode = 1;
                                            titleView.setRightImgVisible(true);
                                            searchLayout
                                                    .setVisibility(View.VISIBLE);
                                            orgLayout.setVisibility(
                                                    View.GONE);
                                        } else {
                                            toastToMessage(R.string.no_search_data);
                                        }
                                        hideProgressDialog();
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    toastToMessage(R.string.no_search_word);
                }
                break;
            // Filters the phone-friend adapter in place instead of switching to the search list.
            case PHONECONTACT:
                showProgressDialog(R.string.wait, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            friendAdapter.setFriends(searchFriends(keyword));
                        } catch (Exception e) {
                            Log.e(AppConfig2.logTag, e.getMessage(), e);
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    friendAdapter.notifyDataSetChanged();
                                    hideProgressDialog();
                                    hideProgressDialog();
                                }
                            });
                        }
                    }
                }).start();
                break;
            // Nothing is searched while a department list is showing, though state still becomes
            // SEARCH below.
            case MYCOMPANY:
                break;
            // Group search runs on the calling thread; the result is still posted with
            // runOnUiThread, and a match replaces the group list with the search list.
            case MYGROUP:
                try {
                    if (searchResults == null) {
                        searchResults = new ArrayList<Object>();
                    } else {
                        searchResults.clear();
                    }
                    List groupInfos = ChatSessionManager.getInstance().getAllGroups();
                    if (groupInfos != null && groupInfos.size() > 0) {
                        for (SIXmppGroupInfo groupInfo : (List<SIXmppGroupInfo>) groupInfos) {
                            if (!TextUtils.isEmpty(groupInfo.name)) {
                                if (groupInfo.name.toLowerCase().indexOf(
                                        keyword.toLowerCase()) >= 0) {
                                    searchResults.add(groupInfo);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (searchResults != null && searchResults.size() > 0) {
                                searchAdapter = new SearchListAdapter(
                                        ContactMsgCenterActivity.this,
                                        searchResults, messageHandler);
                                searchListView.setAdapter(searchAdapter);
                                searchLayout.setVisibility(View.VISIBLE);
                                groupLayout.setVisibility(View.GONE);
                            } else {
                                toastToMessage(R.string.no_search_data);
                            }
                            hideProgressDialog();
                        }
                    });
                }
                break;

            default:
                break;
        }
        // The switch to SEARCH is why the search callback and the search button restore lastState
        // before calling this again.
        lastState = state;
        state = ViewState.SEARCH;
    }

    /**
     * Adds recent contacts matching the keyword unless their mobile is already among the results.
     */
    private void addCurrentMatches(String keyword) {
        ArrayList<CurrentData> currentDatas = currentHelper.findAll(keyword);
        if (currentDatas != null && currentDatas.size() > 0) {
            for (CurrentData data : currentDatas) {
                if (containsMobile(data.mobile)) {
                    continue;
                } else {
                    searchResults.add(data);
                }
            }
        }
    }

    /**
     * Like addCurrentMatches, but for top contacts, keyed by contact_mobile; the helper is created
     * on first use.
     */
    private void addTopContactMatches(String keyword) {
        if (topContactHelper == null) {
            topContactHelper = new TopContactHelper(
                    AccountData.getInstance().getUsername());
        }
        ArrayList<TopContactData> topContactDatas = topContactHelper
                .findAll(keyword);
        if (topContactDatas != null && topContactDatas.size() > 0) {
            for (TopContactData data : topContactDatas) {
                if (containsMobile(data.contact_mobile)) {
                    continue;
                } else {
                    searchResults.add(data);
                }
            }
        }
    }

    /**
     * Linear scan comparing mobiles ignoring case against MemberData, FriendData, CurrentData and
     * TopContactData entries; groups and account results never count as matches.
     */
    private boolean containsMobile(String mobile) {
        int size = searchResults.size();
        for (int i = 0; i < size; i++) {
            Object object = searchResults.get(i);
            if (object instanceof MemberData) {
                if (mobile.equalsIgnoreCase(((MemberData) object).mobile)) {
                    return true;
                }
            } else if (object instanceof FriendData) {
                if (mobile.equalsIgnoreCase(((FriendData) object).mobile)) {
                    return true;
                }
            } else if (object instanceof CurrentData) {
                if (mobile.equalsIgnoreCase(((CurrentData) object).mobile)) {
                    return true;
                }
            } else if (object instanceof TopContactData) {
                if (mobile.equalsIgnoreCase(((TopContactData) object).contact_mobile)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The back key is consumed so every press goes through handleBack's one-level unwind; other
     * keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * Hides the letter overlay; onTouchingLetterChanged reschedules it 1500 ms after the latest
     * letter touch.
     */
    class HideOverlayTask implements Runnable {
        private HideOverlayTask() {
        }

        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Each return to this screen posts 3013 so the group list picks up groups created or left
     * meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        messageHandler.sendEmptyMessage(3013);
    }

    /**
     * Acts only in share mode 13, handing the target id to message 3099 with arg1 1 for a group
     * and 0 for a single chat.
     */
    private void sendShareMessage(String targetId, boolean isGroupMode) {

        if (launchMode == 13) {
            messageHandler.obtainMessage(3099, isGroupMode ? 1 : 0, 0,
                    targetId).sendToTarget();
        }
    }

    /**
     * Removes the overlay window added in initOverlay and empties the department lists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (overlayView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayView);
        }
        clearDeptState();
    }

    /**
     * Handles the title buttons, the search button and the OK button; OK acts according to
     * launchMode.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The left title button behaves like the back key.
        if (id == R.id.common_title_TV_left) {
            handleBack();
        } else if (id == R.id.common_title_TV_right) {
            // Select-all toggle: the search list is used when it has rows, otherwise the
            // phone-friend list. The right title text decides the action: the select-all label
            // posts 3009 per row then 3028; any other text posts 3010 per row then 3027.
            List searchlist = null;
            if (searchAdapter != null) {
                searchlist = searchAdapter.getItems();
            }
            List<FriendData> friendlist = null;
            if (friendAdapter != null) {
                friendlist = friendAdapter.getFriends();
            }
            if (searchlist != null && searchlist.size() > 0) {
                for (int i = 0; i < searchlist.size(); i++) {
                    Message message = Message.obtain();
                    String idstr = "";
                    // Removal needs an id; PublicAccountData rows use their id field, and types
                    // not listed here give an empty id.
                    if (searchlist.get(i) instanceof MemberData)
                        idstr = ((MemberData) searchlist.get(i)).mobile;
                    else if (searchlist.get(i) instanceof FriendData)
                        idstr = ((FriendData) searchlist.get(i)).mobile;
                    else if (searchlist.get(i) instanceof PublicAccountData)
                        idstr = ((PublicAccountData) searchlist.get(i)).id;
                    if (getResources().getString(R.string.all_chooser_contact)
                            .equals(titleView.getRightView().getText()
                                    .toString())) {
                        message.what = 3009;
                        message.obj = searchlist.get(i);
                    } else {
                        message.what = 3010;
                        message.obj = idstr;
                    }
                    messageHandler.sendMessage(message);
                }
                if (getResources().getString(R.string.all_chooser_contact)
                        .equals(titleView.getRightView().getText().toString())) {
                    messageHandler
                            .sendEmptyMessage(3028);
                } else {
                    messageHandler
                            .sendEmptyMessage(3027);
                }
                searchAdapter.notifyDataSetChanged();
            } else if (friendlist != null && friendlist.size() > 0) {
                for (int i = 0; i < friendlist.size(); i++) {
                    Message message = Message.obtain();
                    String idstr = "";
                    if (friendlist.get(i) instanceof FriendData)
                        idstr = friendlist.get(i).mobile;
                    if (getResources().getString(R.string.all_chooser_contact)
                            .equals(titleView.getRightView().getText()
                                    .toString())) {
                        message.what = 3009;
                        message.obj = friendlist.get(i);
                    } else {
                        message.what = 3010;
                        message.obj = idstr;
                    }
                    messageHandler.sendMessage(message);
                }
                if (getResources().getString(R.string.all_chooser_contact)
                        .equals(titleView.getRightView().getText().toString())) {
                    messageHandler
                            .sendEmptyMessage(3028);
                } else {
                    messageHandler
                            .sendEmptyMessage(3027);
                }
                friendAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.search_button) {//搜索
            // Same restore-then-search step as the search bar callback.
            if (ViewState.SEARCH == state) {
                state = lastState;
            }
            doSearch();
        } else if (id == R.id.selectedlist_Button_ok) {
            // Mode 1 invites the selection into groupId.
            if (launchMode == 1) {
                inviteMembersToGroup();// 群成员邀请
            } else if (launchMode == 2) {
                // Mode 2 shows a popup with a create-group button when enabled, and one send
                // button labelled for a single or group chat by selection count; both send buttons
                // call checkAndSend.
                actionDialog = new ButtonPopupWindow(ContactMsgCenterActivity.this);
                if (AppConfig2.createGroupEnabled) {
                    actionDialog.addButton(
                            R.string.create_group_title, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (SelectionManager.getInstance().getCount() == 0) {
                                        actionDialog.dismiss();
                                        toastToMessage(R.string.message_minselect_people);
                                        return;
                                    } else {
                                        Intent intent = new Intent(ContactMsgCenterActivity.this,
                                                CreateGroupActivity.class);
                                        intent.putExtra("launch",
                                                1);
                                        startActivity(intent);

                                        ContactMsgCenterActivity.this.finish();
                                        actionDialog.dismiss();
                                    }
                                }
                            }, false);
                }
                // The label is picked now, so a selection changed while the popup is open keeps
                // the old label.
                if (SelectionManager.getInstance().getCount() == 1) {
                    actionDialog.addButton(R.string.dialog_to_oncon,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkAndSend();
                                    actionDialog.dismiss();
                                }
                            }, false);
                } else {
                    actionDialog.addButton(R.string.group_send,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkAndSend();
                                    actionDialog.dismiss();
                                }
                            }, false);
                }

                if (actionDialog != null && !actionDialog.isShowing()) {
                    actionDialog.showAtLocation((View) findViewById(R.id.topLayout),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (launchMode == 3) {
                // Modes 3 and 4 open the SMS or MMS screen with the mode as "launch"; the
                // selection is not cleared here.
                Intent intent = new Intent(this, SMSActivity.class);
                intent.putExtra("launch", 3);
                startActivity(intent);
                finish();
            } else if (launchMode == 4) {
                Intent intent = new Intent(this, MMSActivity.class);
                intent.putExtra("launch", 4);
                startActivity(intent);
                finish();
            } else if (launchMode == 5) {
                // Mode 5 goes back to the meeting screen; a non-empty entrance replaces the target
                // class, and the CLEAR_TOP and SINGLE_TOP flags reuse an existing instance instead
                // of stacking a new one. Errors are swallowed and the chooser always finishes.
                try {
                    Intent intent = new Intent(this, InstantMeetingActivity.class);
                    if (!TextUtils.isEmpty(entrance)) {
                        // back to the meeting screen that asked for the members
                        intent.setClassName(this, entrance);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                    intent.putExtra("launch", 5);
                    startActivity(intent);
                } catch (Exception e) {
                }
                finish();
            } else if (launchMode == 6) {
                // Mode 6 opens the new-message screen.
                Intent intent = new Intent(this,
                        IMNewMessageActivity.class);
                intent.putExtra("launch",
                        6);
                startActivity(intent);
                finish();
            } else if (launchMode == 7) {
                // Mode 7 needs a network and at least one contact; the selected keys are joined
                // with commas for the status check, whose result comes back as message 3025.
                if (!NetworkStatusCheck.isNetworkConnected(this)) {
                    toastToMessage(R.string.im_warning_network_check2);
                    return;
                }
                HashMap<String, Object> selectedFriends = SelectionManager.getInstance()
                        .getSelectedMap();
                if (selectedFriends == null || selectedFriends.size() <= 0) {
                    toastToMessage(R.string.please_choose_contacts);
                    return;
                }
                ArrayList<String> slist = new ArrayList<String>();
                slist.addAll(selectedFriends.keySet());
                StringBuffer receivers = new StringBuffer();
                for (int i = 0; i < slist.size(); i++) {
                    if (i > 0) {
                        receivers.append(",");
                    }
                    receivers.append(slist.get(i));
                }
                new AsyncRequester(ContactMsgCenterActivity.this, new AsyncRequester.FinishCallback() {
                    @Override
                    public void finish(ServiceResult result) {
                        messageHandler.obtainMessage(3025, result).sendToTarget();
                    }
                }).checkStatus(AccountData.getInstance()
                        .getBindphonenumber(), receivers.toString(), "2");
            } else if (launchMode == 8) {
                // Mode 8 sends an email invitation to the selected contacts.
                sendInviteSms();
            } else if (launchMode == 9) {
                // Mode 9 sends one SMS with smsContent to all selected ids, each formatted and
                // joined with ";", e.g. ids x and y give "fx;fy" where f is formatMobile's result.
                StringBuffer strReceiver = new StringBuffer();
                ArrayList<String> listMobiles = SelectionManager.getInstance().getSelectedIds();

                if (listMobiles != null && listMobiles.size() > 0) {
                    for (int i = 0; i < listMobiles.size(); i++) {
                        String mobile = listMobiles.get(i);
                        if (listMobiles.size() - 1 != i) {
                            strReceiver.append(StringUtils.formatMobile(mobile)).append(";");
                        } else {
                            strReceiver.append(StringUtils.formatMobile(mobile));
                        }
                    }
                    String currentMobile = strReceiver.toString();
                    if (StringUtils.isEmpty(currentMobile)) {
                        return;
                    }
                    ChatSender.sendSms(this, currentMobile, smsContent);
                }
            }
            // 文本转发单聊
            else if (launchMode == 10) {
                // Mode 10 forwards parsed content to exactly one contact; several contacts get a
                // toast, and none does nothing.
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers != null && receivers.size() == 1) {
                    String receiver = receivers.get(0);
                    if (StringUtils.isEmpty(receiver)) {
                        return;
                    }
                    Intent intent = new Intent(this,
                            IMMessageListActivity.class);
                    intent.putExtra("mLaunchMode",
                            10);
                    intent.putExtra("data", receiver);

                    intent.putExtra(
                            "contentType",
                            contentType);

                    intent.putExtra("parseMsg", parseContent);

                    startActivity(intent);
                    finish();
                } else if (receivers != null && receivers.size() > 1) {
                    toastToMessage(R.string.message_transmit);
                }
            }
            // 复制粘贴
            else if (launchMode == 20) {
                // Mode 20 forwards the current clipboard text to a single contact, using an empty
                // string when there is none.
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers != null && receivers.size() == 1) {
                    String receiver = receivers.get(0);
                    if (StringUtils.isEmpty(receiver)) {
                        return;
                    }
                    Intent intent = new Intent(this,
                            IMMessageListActivity.class);
                    intent.putExtra("mLaunchMode",
                            20);
                    intent.putExtra("data", receiver);
                    intent.putExtra("parseMsg",
                            StringUtils.nullToEmpty(ClipboardUtil
                                    .getClipboardText(ContactMsgCenterActivity.this)));
                    startActivity(intent);
                    finish();
                } else if (receivers != null && receivers.size() > 1) {
                    toastToMessage(R.string.message_transmit);
                }
            } else if (launchMode == 12) {
                // Mode 12 opens group creation once at least one contact is selected.
                if (SelectionManager.getInstance()
                        .getCount() == 0) {
                    toastToMessage(R.string.message_minselect_people);
                    return;
                } else {
                    Intent intent = new Intent(this, CreateGroupActivity.class);
                    intent.putExtra("launch", 1);
                    startActivity(intent);
                    finish();
                }
            } else if (launchMode == 13) {
                // Mode 13 hands a single contact to the share popup path through sendShareMessage.
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers != null && receivers.size() == 1) {
                    String receiver = receivers.get(0);
                    if (StringUtils.isEmpty(receiver)) {
                        return;
                    }
                    sendShareMessage(receiver, false);// true为group,false为single
                } else if (receivers != null && receivers.size() > 1) {
                    toastToMessage(R.string.message_transmit);
                }
            } else if (launchMode == 23) {
                // Mode 23 sends shared media to one contact; the MIME type prefix picks the
                // extras: image/ sends picture URLs, video/ the video path and album, anything
                // else the file path.
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers != null && receivers.size() == 1) {
                    String receiver = receivers.get(0);
                    if (StringUtils.isEmpty(receiver)) {
                        return;
                    }
                    if (!TextUtils.isEmpty(shareData.mimeType)
                            && shareData.mimeType.startsWith("image/")) {
                        Intent intent = new Intent(this,
                                IMMessageListActivity.class);
                        intent.putExtra("mLaunchMode", 23);
                        intent.putExtra("data", receiver);
                        intent.putExtra("mimeType", shareData.mimeType);
                        intent.putExtra("sharePic", shareData.picUrls);
                        intent.putExtra("original_isSelected", shareData.original_isSelected);
                        startActivity(intent);
                        finish();
                    } else if (!TextUtils.isEmpty(shareData.mimeType)
                            && shareData.mimeType.startsWith("video/")) {
                        Intent intent = new Intent(this,
                                IMMessageListActivity.class);
                        intent.putExtra("mLaunchMode", 23);
                        intent.putExtra("data", receiver);
                        intent.putExtra("mimeType", shareData.mimeType);
                        intent.putExtra("videoPath", shareData.videoPath);
                        intent.putExtra("videoAlbum", shareData.videoAlbum);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this,
                                IMMessageListActivity.class);
                        intent.putExtra("mLaunchMode", 23);
                        intent.putExtra("data", receiver);
                        intent.putExtra("mimeType", shareData.mimeType);
                        intent.putExtra("filePath", shareData.filePath);
                        startActivity(intent);
                        finish();
                    }
                } else if (receivers != null && receivers.size() > 1) {
                    toastToMessage(R.string.message_transmit);
                }
            } else if (launchMode == 16) {
                // Mode 16 forwards the "id" and "name" extras to one contact; several contacts get
                // a toast.
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers != null && receivers.size() == 1) {
                    String receiver = receivers.get(0);
                    if (StringUtils.isEmpty(receiver)) {
                        return;
                    }
                    Intent intent = new Intent(this,
                            IMMessageListActivity.class);
                    intent.putExtra("mLaunchMode", 16);
                    intent.putExtra("data", receiver);
                    intent.putExtra("id", getIntent().getStringExtra("id"));
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    startActivity(intent);
                    finish();
                } else if (receivers != null && receivers.size() > 1) {
                    toastToMessage(R.string.message_imagetext_nomulti);
                }
            } else if (launchMode == 17) {
                // Mode 17 returns the selection as a JSON array through SelectContacts: one object
                // per non-empty key, with fields that depend on the contact type.
                HashMap<String, Object> selectedFriends = SelectionManager.getInstance()
                        .getSelectedMap();
                if (selectedFriends == null || selectedFriends.size() < 1) {
                    toastToMessage(R.string.please_choose_contacts);
                    return;
                }
                if (selectedFriends.size() > 20) {
                    toastToMessage(R.string.no_more_than_20_receivers_selected);
                }
                showProgressDialog(R.string.wait, false);
                try {
                    JSONArray jsonArray = new JSONArray();
                    Set<String> mobiles = selectedFriends.keySet();
                    for (String mobile : mobiles) {
                        String idStr = mobile.toString();
                        if (StringUtils.isEmpty(idStr)) {
                            continue;
                        }
                        Object object = selectedFriends.get(idStr);
                        JSONObject jsonObject = new JSONObject();
                        if (object instanceof FriendData) {
                            jsonObject.put("mobile", idStr);
                            jsonObject.put("name",
                                    StringUtils
                                            .nullToEmpty(((FriendData) object).contactName));
                            jsonObject.put(
                                    "email",
                                    StringUtils.nullToEmpty(((FriendData) object).email));
                        } else if (object instanceof MemberData) {
                            jsonObject.put("mobile", idStr);
                            jsonObject.put("name",
                                    StringUtils.nullToEmpty(((MemberData) object).name));
                            jsonObject.put(
                                    "enterid",
                                    StringUtils
                                            .nullToEmpty(((MemberData) object).enterid));
                            // Members also carry their department name, looked up from enter code
                            // and deptid, or "" when no department is found.
                            DepartmentData departmentData = deptHelper.findDetail(
                                    ((MemberData) object).enter_code,
                                    ((MemberData) object).deptid);
                            if (departmentData != null) {
                                jsonObject.put("deptname",
                                        StringUtils.nullToEmpty(departmentData.deptname));
                            } else {
                                jsonObject.put("deptname", "");
                            }
                            jsonObject.put(
                                    "position",
                                    StringUtils
                                            .nullToEmpty(((MemberData) object).position));
                            jsonObject.put(
                                    "email",
                                    StringUtils.nullToEmpty(((MemberData) object).email));
                        } else if (object instanceof CurrentData) {
                            jsonObject.put("mobile", idStr);
                            jsonObject.put("name",
                                    StringUtils.nullToEmpty(((CurrentData) object).name));
                            jsonObject
                                    .put("email",
                                            StringUtils
                                                    .nullToEmpty(((CurrentData) object).email));
                        } else if (object instanceof TopContactData) {
                            jsonObject.put("mobile", idStr);
                            jsonObject.put("name",
                                    StringUtils.nullToEmpty(((TopContactData) object).contact_name));
                        }
                        jsonArray.put(jsonObject);
                    }
                    SelectContacts.getInstance(this, null).returnSelectContacts(jsonArray);
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                } finally {
                    hideProgressDialog();
                    finish();
                }
                SelectionManager.getInstance().clearSelected();
            } else if (launchMode == 21) {
                // Mode 21 passes 1 to 20 selected contacts to the app grant screen as the
                // "members" map, then clears the selection.
                Intent intent = new Intent(this, BuyAppGrantEmpActivity.class);

                final ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers == null || receivers.size() <= 0) {
                    toastToMessage(R.string.please_choose_contacts);
                    return;
                }
                if (receivers != null && receivers.size() > 20) {
                    toastToMessage(R.string.no_more_than_20_receivers_selected);
                    return;
                }

                intent.putExtra("launch", 21);
                intent.putExtra("members", SelectionManager.getInstance()
                        .getSelectedMap());
                startActivity(intent);

                SelectionManager.getInstance()
                        .clearSelected();
                finish();
            } else if (launchMode == 24) {
                // Mode 24 starts the action named by a string resource, restricted to this app's
                // package, with the selection as "members".
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers == null || receivers.size() <= 0) {
                    toastToMessage(R.string.please_choose_contacts);
                    return;
                }
                // setPackage makes the implicit intent resolve only inside this app.
                Intent intent = new Intent(getString(R.string.action_conf));
                intent.setPackage(getPackageName());
                intent.putExtra("launch", 24);
                intent.putExtra("members", SelectionManager.getInstance().getSelectedMap());
                startActivity(intent);
                SelectionManager.getInstance().clearSelected();
                finish();
            } else if (launchMode == 15 || launchMode == 18 || launchMode == 22) {
                // Modes 15, 18 and 22 forward the share fields of this intent to a single chat;
                // mode 18 also reports the share in the background.
                ArrayList<String> receivers = SelectionManager.getInstance()
                        .getSelectedIds();
                if (receivers != null && receivers.size() == 1) {
                    String receiver = receivers.get(0);
                    if (StringUtils.isEmpty(receiver)) {
                        return;
                    }
                    Intent intent = new Intent(this,
                            IMMessageListActivity.class);
                    intent.putExtra("mLaunchMode",
                            launchMode);
                    intent.putExtra("data", receiver);
                    intent.putExtra("title",
                            getIntent().getStringExtra("title"));
                    intent.putExtra("brief",
                            getIntent().getStringExtra("brief"));
                    intent.putExtra("image_url",
                            getIntent().getStringExtra("image_url"));
                    intent.putExtra("detail_url",
                            getIntent().getStringExtra("detail_url"));
                    intent.putExtra("pub_account",
                            getIntent().getStringExtra("pub_account"));
                    intent.putExtra("author",
                            getIntent().getStringExtra("author"));
                    intent.putExtra("share_text",
                            getIntent().getStringExtra("share_text"));
                    startActivity(intent);
                    // The report runs on its own thread, so the chooser can finish without waiting
                    // for the server.
                    if (launchMode == 18) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    new OnconServiceClient(
                                            MyApplication.getInstance()).reportShare(
                                            "9", getIntent().getStringExtra("detail_url"));
                                } catch (Exception e) {
                                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                                }
                            }
                        }).start();// 上报服务器
                    }
                    finish();
                } else if (receivers != null && receivers.size() > 1) {
                    toastToMessage(R.string.message_transmit);
                }
            }
        }
    }

    /**
     * Jumps the friend list to the first row of the touched letter when the index map has it,
     * shows the letter in the overlay, and reschedules the hide task so fast scrubbing keeps the
     * overlay visible.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if (friendAdapter.getIndexMap().get(s) != null) {
            int position = friendAdapter.getIndexMap().get(s);
            friendListView.setSelection(position);
        }
        overlayView.setText(s);
        overlayView.setVisibility(View.VISIBLE);
        messageHandler.removeCallbacks(hideTask);
        messageHandler.postDelayed(hideTask, 1500);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        int idt = adapterView.getId();
        // A department row: the clicked position is mapped onto the stored level list.
        if (idt == R.id.dep_listview) {
            DepartmentData department = new DepartmentData();
            // Example: stored [zs, A, B] with the "zs" row hidden shows [A, B], so position 0
            // reads index 1, which is A.
            if (hasZsHeader) {
                department = deptStackMap.get("" + deptLevel).get(position + 1);
            } else {
                department = deptStackMap.get("" + deptLevel).get(position);
            }
            String enterCode = department.enter_code;
            String deptId = department.deptid;
            deptName = department.deptname;
            // The "zs" row lists the members directly in that department, with a toast instead
            // when there are none.
            if ("zs".equals(department.deptname)) {
                loadDeptMembers(enterCode, department);
                if (deptMembers == null) {
                    toastToMessage(R.string.department_no_directly_person);
                    return;
                }
                showEmployees(deptMembers);
            } else {
                // When findParent2 returns a list it becomes the next level's department list,
                // with currentDeptId, the member list and the depth moved down before
                // showDepartment builds and stores that level.
                parentDepts = deptHelper.findParent2(enterCode, deptId);
                if (parentDepts != null) {
                    deptList = parentDepts;
                    currentDeptId = deptId;
                    deptMembers = memberHelper.findAll(enterCode,
                            currentDeptId);
                    if (deptMembers != null) {
                        memberList = deptMembers;
                    }
                    deptLevel++;
                    deptNavigating = false;
                    fromDeptStack = true;
                    showDepartment(enterCode, "nochange");
                } else {
                    // With no list from findParent2 the department's members are shown instead, or
                    // a toast when it has none.
                    loadDeptMembers(enterCode, department);
                    if (deptMembers == null) {
                        toastToMessage(R.string.department_no_person);
                        return;
                    }
                    showEmployees(deptMembers);
                }
            }
        } else if (idt == R.id.org_listview) {
            // Organisation list: section headers ignore taps, an organisation opens its department
            // tree, and a personal entry is matched by its title text.
            if (categoryAdapter.getItem(position) instanceof Section) {
                return;
            }
            if (categoryAdapter.getItem(position) instanceof Orgnization) {
                orgLayout.setVisibility(View.GONE);
                searchBar.setVisibility(View.GONE);
                Orgnization org = null;
                if (launchMode != 3) {
                    org = (Orgnization) categoryAdapter.getItem(position);
                } else {
                    org = (Orgnization) categoryAdapter.getItem(position);
                }
                // loadOrg returns false for a members-only organisation, which already set
                // NOZSDEMP, so MYCOMPANY is set only when a department list is showing.
                if (loadOrg(org.enter_code, org.enter_name)) {
                    state = ViewState.MYCOMPANY;
                }
            }
            if (categoryAdapter.getItem(position) instanceof String[]) {
                String title = ((String[]) categoryAdapter.getItem(position))[0];
                if (getString(R.string.my_group).equals(title)) {
                    showGroups(false);
                } else if (getString(R.string.friend).equals(title)) {
                    // Phone friends are searched and the adapter built on a worker thread; message
                    // 3008 attaches it and closes the dialog.
                    titleView.setTitle(title);
                    searchLayout.setVisibility(View.GONE);
                    orgLayout.setVisibility(View.GONE);
                    phoneContactLayout.setVisibility(View.VISIBLE);
                    titleView.setRightImgVisible(true);
                    state = ViewState.PHONECONTACT;
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.setMessage(getString(R.string.loading));
                        progressDialog.show();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            phoneFriends = searchFriends(searchKeyword);
                            friendAdapter = new FriendPickerAdapter(ContactMsgCenterActivity.this,
                                    phoneFriends, messageHandler);
                            messageHandler
                                    .sendEmptyMessage(3008);
                        }
                    }).start();
                } else if (getString(R.string.my_recently).equals(title)) {
                    // Recent contacts, limited to those with email in mode 8; an empty result
                    // keeps the root panel and shows a toast.
                    List<CurrentData> noRegist = loadRecentContacts();
                    if (noRegist == null || noRegist.size() == 0) {
                        toastToMessage(R.string.my_recently_is_empty);
                        return;
                    }
                    showEmployees(noRegist);
                } else if (getString(R.string.top_contact).equals(title)) {
                    // Top contacts are read from the local table right away; a sync may start in
                    // the background first.
                    List<TopContactData> topContactDatas = loadTopContactsWithSync();
                    if (topContactDatas == null || topContactDatas.size() == 0) {
                        toastToMessage(R.string.top_contact_is_empty);
                        return;
                    }
                    showEmployees(topContactDatas);
                }
            }
        } else if (idt == R.id.groupLV) {
            // Opens or shares into the tapped group, indexed in the same groups list the adapter
            // shows.
            openGroup(groups.get(position));
        }
    }

    /**
     * Shows all groups and records their count for message 3013. isSearch is true when a group
     * search is cleared, which leaves state at SEARCH so the next back press resets to the root.
     */
    private void showGroups(boolean isSearch) {
        searchLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.VISIBLE);
        groups = ChatSessionManager.getInstance().getAllGroups();
        groupCount = groups.size();
        groupAdapter = new GroupAdapter(this, groups);
        groupListView.setAdapter(groupAdapter);
        if (!isSearch) {
            state = ViewState.MYGROUP;
        }
    }

    /**
     * Opens the chosen group's chat, adding extras according to launchMode; mode 13 goes through
     * the share popup instead, and modes not listed open a plain group chat.
     */
    public void openGroup(SIXmppGroupInfo groupInfo) {
        Intent intent = new Intent(this, IMGroupMessageListActivity.class);
        intent.putExtra("data", groupInfo.groupid);
        if (launchMode == 13) {
            fromGroupChooser = true;
            sendShareMessage(groupInfo.groupid, true);// true为group,false为single
            return;
        } else if (launchMode == 23) {
            // Same MIME type split as the single-contact branch of mode 23 in onClick.
            if (!TextUtils.isEmpty(shareData.mimeType)
                    && shareData.mimeType.startsWith("image/")) {
                intent.putExtra("mLaunchMode", 23);
                intent.putExtra("mimeType", shareData.mimeType);
                intent.putExtra("sharePic", shareData.picUrls);
            } else if (!TextUtils.isEmpty(shareData.mimeType)
                    && shareData.mimeType.startsWith("video/")) {
                intent.putExtra("mLaunchMode", 23);
                intent.putExtra("mimeType", shareData.mimeType);
                intent.putExtra("videoPath", shareData.videoPath);
                intent.putExtra("videoAlbum", shareData.videoAlbum);
            } else {
                intent.putExtra("mLaunchMode", 23);
                intent.putExtra("mimeType", shareData.mimeType);
                intent.putExtra("filePath", shareData.filePath);
            }
        } else if (launchMode == 10) {
            intent.putExtra("mLaunchMode", 10);
            intent.putExtra(
                    "contentType",
                    contentType);
            intent.putExtra("parseMsg", parseContent);
        } else if (launchMode == 20) {
            intent.putExtra("mLaunchMode", 20);
            intent.putExtra("parseMsg",
                    StringUtils.nullToEmpty(ClipboardUtil.getClipboardText(this)));
        } else if (launchMode == 18) {
            intent.putExtra("mLaunchMode", 18);
            intent.putExtra("title", getIntent().getStringExtra("title"));
            intent.putExtra("brief", getIntent().getStringExtra("brief"));
            intent.putExtra("image_url",
                    getIntent().getStringExtra("image_url"));
            intent.putExtra("detail_url",
                    getIntent().getStringExtra("detail_url"));
            intent.putExtra("pub_account",
                    getIntent().getStringExtra("pub_account"));
            intent.putExtra("author", getIntent().getStringExtra("author"));
            intent.putExtra("share_text",
                    getIntent().getStringExtra("share_text"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new OnconServiceClient(MyApplication.getInstance()).reportShare(
                                "9", getIntent().getStringExtra("detail_url"));
                    } catch (Exception e) {
                        Logger.error(AppConfig2.logTag, e.getMessage(), e);
                    }
                }
            }).start();// 上报服务器
        }
        startActivity(intent);
        finish();
    }

    /**
     * Mode 8 lists only members with an email address, since that mode sends an email invitation;
     * other modes list every member.
     */
    private void loadDeptMembers(String enterCode, DepartmentData department) {
        if (launchMode == 8) {
            deptMembers = memberHelper.findAllHasMail(enterCode, department.deptid);
        } else {
            deptMembers = memberHelper.findAll(enterCode,
                    department.deptid);
        }
    }

    /**
     * Phone contacts, again limited to those with email in mode 8.
     */
    private ArrayList<FriendData> searchFriends(String keyword) {
        if (launchMode == 8) {
            return ContactManager.instance(this).searchHasEmail(keyword);
        } else {
            return ContactManager.instance(this).search(keyword);
        }
    }

    /**
     * Recent contacts, limited to those with email in mode 8.
     */
    private List<CurrentData> loadRecentContacts() {
        if (launchMode == 8) {
            return currentHelper.findAllHasEmail();
        }
        return currentHelper.findAll();
    }

    /**
     * Starts a background request for frequent contacts and returns at once;
     * loadTopContactsWithSync reads the local table without waiting, so a sync's results appear on
     * a later open.
     */
    private void syncTopContacts(boolean waitForDialog) {
        new Thread(new Runnable() {
            public void run() {
                new OnconServiceClient(ContactMsgCenterActivity.this).getFrequentContacts("999", "1");
            }
        }).start();
    }

    /**
     * Reads every top contact from the local table.
     */
    private ArrayList<TopContactData> loadTopContacts() {
        ArrayList<TopContactData> contacts = topContactHelper
                .findAll();
        return contacts;
    }

    /**
     * Starts a sync when there is no version row, or when the row's upd_time, read as epoch
     * milliseconds, is more than a day old; e.g. 25 hours triggers a sync and 23 hours does not.
     */
    private ArrayList<TopContactData> loadTopContactsWithSync() {
        if (topContactHelper == null) {
            topContactHelper = new TopContactHelper(
                    AccountData.getInstance().getUsername());
        }
        TopContactData versionData = topContactHelper.find();
        if (versionData == null) {
            syncTopContacts(true);
        } else {
            // upd_time must hold a number; parseLong throws on anything else.
            long lastUpdateTime = Long.parseLong(versionData.upd_time);
            if ((System.currentTimeMillis() - lastUpdateTime) > DateUtils.DAY_IN_MILLIS) {
                syncTopContacts(false);
            }
        }
        return loadTopContacts();
    }

    /**
     * Collects the email of every selected FriendData or MemberData, puts them all in BCC and the
     * text in both subject and body, and opens a mail app chooser; other contact types add no
     * address. Any exception, such as no mail app, ends in a toast and leaves the chooser open.
     */
    private void sendEmail(String body) {
        try {
            ArrayList<String> contacts = new ArrayList<String>();
            HashMap<String, Object> selectedFriends = SelectionManager.getInstance()
                    .getSelectedMap();
            if (selectedFriends != null) {
                Set<String> mobiles = selectedFriends.keySet();
                for (String mobile : mobiles) {
                    Object object = selectedFriends.get(mobile);
                    if (object instanceof FriendData) {
                        contacts.add(((FriendData) object).email);
                    } else if (object instanceof MemberData) {
                        contacts.add(((MemberData) object).email);
                    }
                }
            }
            // The plain-text ACTION_SEND intent is wrapped in a chooser so the user picks the mail
            // app.
            Intent itt = new Intent(Intent.ACTION_SEND);
            itt.setType("text/plain");
            String[] tos = new String[contacts.size()];
            contacts.toArray(tos);
            itt.putExtra(Intent.EXTRA_BCC, tos);
            itt.putExtra(Intent.EXTRA_SUBJECT, body);
            itt.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(itt,
                    getString(R.string.please_choose_mail_soft)));
            SelectionManager.getInstance().clear();
            ContactMsgCenterActivity.this.finish();
        } catch (Exception e) {
            // 没有可用邮件程序，提示
            toastToMessage(R.string.send_email_fail);
        }
    }

    /**
     * Emails an invitation with a template that is cached for one day; otherwise it fetches a new
     * template, falling back to a built-in text on error.
     */
    private void sendInviteSms() {
        long time = -1;
        time = MyApplication.getInstance().appPreferences
                .getMailInviteTemplateTime();

        // A template fetched less than a day ago is reused without a request; e.g. one fetched 2
        // hours ago is sent as is.
        if (time > 0 && (System.currentTimeMillis() - time) < DateUtils.DAY_IN_MILLIS) {
            sendEmail(MyApplication.getInstance().appPreferences.getMailInviteTemplate());
            return;
        }

        // Each outcome calls sendEmail through runOnUiThread, since sendEmail starts an activity
        // and finishes this one.
        AsyncRequester.FinishCallback callback = new AsyncRequester.FinishCallback() {
            @Override
            public void finish(ServiceResult result) {
                if (result != null && result.getStatus() != null) {
                    if (result.getStatus().equals("0")) {
                        final SMSTemplateData template = (SMSTemplateData) result.getData();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendEmail(template.text + " " + template.href);
                            }
                        });
                        // Caches "text href" and the current time, so the next call within a day
                        // skips the request.
                        MyApplication.getInstance().appPreferences
                                .setMailInviteTemplate(template.text + " " + template.href);
                        MyApplication.getInstance().appPreferences.setMailInviteTemplateTime(System.currentTimeMillis());
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                sendEmail(getString(R.string.group_invite_sms_content));
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            sendEmail(getString(R.string.group_invite_sms_content));
                        }
                    });
                }
            }
        };
        // Requests the invite template for the bound phone number with a count of 3.
        new AsyncRequester(ContactMsgCenterActivity.this,
                callback).fetchByCount(
                MyApplication.getInstance().appPreferences.getBindPhoneNumber(),
                3);
    }

    /**
     * 是否允许好友及多人群聊等
     */
    private boolean isGroupEntryAllowed() {
        // Group-capable modes are 13, 23, 10, 20 and 18: these control both the group entry at the
        // root and group matches in the global search, and they are the modes openGroup forwards
        // content for.
        return launchMode == 13
                || launchMode == 23
                || launchMode == 10
                || launchMode == 20
                || launchMode == 18;
    }
}
