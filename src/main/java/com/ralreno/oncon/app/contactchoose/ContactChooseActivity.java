/*
 * Lets the user pick contacts from phone contacts, from an organization's departments or from a
 * search, and returns the chosen numbers to the caller. onCreate reads any preselected numbers and
 * builds a sectioned top list with one phone-contact group row and the organizations. currentMode
 * records which panel is showing, so goBack and doSearch know what to do. Organizations are
 * browsed level by level: levelDepts and levelParents remember each level's department list and
 * parent id, and loadDepartments rebuilds or restores the visible list from them. Every select and
 * deselect, single or select-all, goes as a message through mainHandler into selectedListView, and
 * the OK button returns its numbers under the extra "members".
 */
package com.ralreno.oncon.app.contactchoose;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.DepartmentHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.ContactListAdapter;
import unnamed.DepartmentAdapter;
import unnamed.FriendChooserAdapter;
import unnamed.Section;
import unnamed.SectionAdapter;
import unnamed.SearchResultAdapter;
import unnamed.StringUtils;

/**
 * 用户选择
 */
public class ContactChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, MyLetterListView.LetterTouchListener {

    /**
     * Says which panel is visible; goBack, doSearch and the search callback all branch on it.
     */
    public enum ChooseMode//用户选择模式
    {
        GLOBAL, PHONECONTACT, MYCOMPANY, SEARCH, PHONESERACH , EMPLOYEE, NOZSDEMP
    }

    /* 本地好友信息  */
    private PerContactListView friendListView;
    /**
     * One adapter shared by search results, a department's employee list and the no-subdepartment
     * member list; messages 3009 and 3010 update the selection against it.
     */
    private SearchResultAdapter memberAdapter;
    /**
     * Stays null until the friends row is opened; it is then built on a worker thread in
     * onItemClick.
     */
    private FriendChooserAdapter phoneContactAdapter;
    private List<FriendData> friends;
    private MyLetterListView letterListView;
    /**
     * 选择列表
     */
    private ChooserSelectedListView selectedListView;

    /* 企业信息  */
    private ListView orgListView;
    private ListView departmentListView;
    private DepartmentAdapter departmentAdapter;
    /**
     * Organizations read from the database, filtered into the top list by a positive count.
     */
    private ArrayList<Orgnization> orgs;
    /**
     * Child departments returned by findParent2 for the department just tapped; null means the
     * tapped department is a leaf.
     */
    private ArrayList<DepartmentData> parentDepartments;
    /**
     * The list the department adapter actually shows: the current level's list, with or without
     * the virtual first entry.
     */
    private ArrayList<DepartmentData> departmentList = new ArrayList<DepartmentData>();
    /**
     * List built for the current level, with the virtual "zs" department first when the parent has
     * direct members.
     */
    private ArrayList<DepartmentData> currentDepts;
    /**
     * Child departments of parentId, either queried in loadDepartments or preloaded by
     * onItemClick.
     */
    private ArrayList<DepartmentData> departments;

    private ArrayList<MemberData> members;

    /**
     * False only right after onItemClick has already fetched departments and members for the new
     * parent, so loadDepartments skips the query once and then sets it back to true.
     */
    private boolean loadFromDb; //是否从数据库重新读取当前层级的部门和成员
    /**
     * When true, loadDepartments builds and stores a new list for the current level; goBack sets
     * it false so the stored list is reused.
     */
    private boolean inDepartment;
    /**
     * When true, the shown list omits the virtual entry at index 0, so a click at position p maps
     * to levelDepts entry p + 1.
     */
    private boolean skipFirstItem;
    /**
     * Depth in the department tree; 0 is the organization root, where parentId is "0".
     */
    private int level; //层级
    private String parentId;
    private ArrayList cachedList = new ArrayList();
    /**
     * Keyed by the level as a decimal string, such as "0" or "1", holding that level's department
     * list, virtual entry included.
     */
    private HashMap<String, ArrayList<DepartmentData>> levelDepts = new HashMap<String, ArrayList<DepartmentData>>();
    /**
     * Parent department id for each level, keyed the same way as levelDepts; goBack restores
     * parentId from it.
     */
    private HashMap<String, String> levelParents = new HashMap<String, String>();

    /* 搜索  */
    private SearchBar searchBar;
    /**
     * Never reassigned in this class, so the friend count and the friends list always search with
     * this initial value.
     */
    private String searchKeyword = "";
    private ListView searchListView;

    /**
     * previousMode keeps the mode in force before the last search, so a new search runs against
     * the same list instead of hitting the default branch.
     */
    private ChooseMode currentMode = ChooseMode.GLOBAL;
    private ChooseMode previousMode = ChooseMode.GLOBAL;

    /* 其他  */
    private TitleView titleView;
    private LinearLayout orgLayout;
    private LinearLayout searchLayout;
    private RelativeLayout phoneContactLayout;
    private LinearLayout enterpriseLayout;
    private MemberHelper memberHelper;
    private OrgHelper orgHelper;
    private DepartmentHelper departmentHelper;
    /**
     * Mixes MemberData from the member database with FriendData from phone contacts.
     */
    private ArrayList searchResults;


    /**
     * Numbers passed in by the caller under "members", preselected when the screen opens.
     */
    private ArrayList<String> initialMembers;
    /**
     * Placeholder department whose deptname is "zs" and whose deptid is the parent's id; tapping
     * it lists the parent's direct members.
     */
    private DepartmentData virtualDept;
    private ArrayList<DepartmentData> displayDepts = new ArrayList<DepartmentData>();

    /**
     * The letter overlay is a separate window; hideOverlayTask hides it again after a delay.
     */
    private OverlayHideTask hideOverlayTask;
    private TextView overlayText;

    /**
     * Members directly under the last department queried; null when it has none, which callers
     * treat as empty.
     */
    private ArrayList<MemberData> directMembers;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initData has to run before initViews, because initViews preselects the numbers it reads.
        initData();
        // The layout must be set before the init methods look up their views.
        setContentView(R.layout.app_contact_choose);
        initSearchBar();
        initViews();
        loadOrgs();
        setListeners();
        // The overlay window added here is removed again in onDestroy.
        initOverlay();
    }


    /**
     * 获取intent传递的并初始化信息
     */
    public void initData()
    {

        // Read with an unchecked cast; the value is expected to be a list of number strings, the
        // same shape the OK button returns.
        if (getIntent().hasExtra("members")) {
            initialMembers = (ArrayList) getIntent().getSerializableExtra("members");
        } else {
            initialMembers = new ArrayList<String>();
        }

    }

    private void initSearchBar() {
        searchListView = (ListView) findViewById(R.id.search_lv);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        // The SearchBar calls this callback when the user searches or clears the field.
        searchBar.searchCallback = new SearchBar.SearchCallback() {

            @Override
            public void search() {
                // Restores the pre-search mode first; otherwise doSearch's switch would see
                // SEARCH, fall to default and show nothing new.
                if (ChooseMode.SEARCH == currentMode) {
                    currentMode = previousMode;
                }
                doSearch();
            }

            @Override
            public void clear() {
                // Clearing the field anywhere but the top list steps back one state through
                // goBack.
                if (currentMode != ChooseMode.GLOBAL) {
                    goBack();
                }
            }
        };
    }


    /**
     * 加载界面数据
     */
    @SuppressWarnings("unchecked")
    public void initViews()
    {
        titleView = (TitleView) findViewById(R.id.contact_title);
        // The select-all control stays hidden until a selectable member or friend list is showing.
        titleView.setRightImgVisible(false);
        //企业信息
        orgLayout = (LinearLayout) findViewById(R.id.orgLayout);
        orgListView = (ListView) findViewById(R.id.org_listview);
        orgListView.setCacheColorHint(0);
        // Must run before loadOrgs and any department lookup that uses the helpers.
        initHelpers();
        //企业员工
        enterpriseLayout = (LinearLayout) findViewById(R.id.enterpriseLayout);
        departmentListView = (ListView) findViewById(R.id.dep_listview);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        phoneContactLayout = (RelativeLayout) findViewById(R.id.phoneContactLayout);
        friendListView = (PerContactListView) findViewById(R.id.friend_LV);
        letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
        letterListView.setOnTouchingLetterChangedListener(this);
        selectedListView = (ChooserSelectedListView) findViewById(R.id.im_contactchooser_selectedlist);
        // Returns the selection under the same "members" key initData reads, so a caller can
        // reopen the picker with the previous result.
        selectedListView.getmOKButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> numbers = selectedListView.getMemberNumber();

                        setResult(RESULT_OK, new Intent().putExtra("members", numbers));
                        finish();
                    }
                });
        //初始化已选成员
        if (initialMembers != null && initialMembers.size() > 0) {
            // Each preselected number becomes a MemberData with only mobile set;
            // phoneContactAdapter is still null at this point.
            for (String number : initialMembers) {
                MemberData md = new MemberData();
                md.mobile = number;
                selectedListView.addMember(number, md, phoneContactAdapter);
            }
        }
    }

    /**
     * 获取数据库管理类
     */
    public void initHelpers()
    {
        // Each helper is bound to the current account's username and is created only once.
        if (orgHelper == null)
        {
            orgHelper = new OrgHelper(AccountData.getInstance().getUsername());
        }
        if (departmentHelper == null)
        {
            departmentHelper = new DepartmentHelper(AccountData.getInstance().getUsername());
        }
        if (memberHelper == null)
        {
            memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        }
    }

    /**
     * 加载数据库企业部门数据
     */
    public boolean loadDepartments(String enter_code, String enter_name)
    {
        // "nochange" keeps the current title while moving between department levels.
        if (!"nochange".equals(enter_name)) {
            titleView.setTitle(enter_name);
        }
        // Skipped when onItemClick has already preloaded departments and members for the new
        // parentId.
        if (loadFromDb) {
            departments = departmentHelper.findDep(enter_code, parentId);
            members = memberHelper.findAll(enter_code, parentId);

        }

        if (inDepartment) {
            // 如果当前部门有成员则在部门列表中添个虚拟部门，虚拟部门为列表第一个
            if (members != null){
                levelParents.put("" + level, parentId);
                //动态添加一个虚拟部门, deptname 为 "zs"
                virtualDept = new DepartmentData();
                virtualDept.deptid = levelParents.get("" + level);
                virtualDept.deptname = "zs";
                virtualDept.enter_code = enter_code;
                virtualDept.parentid = parentId;
                virtualDept.count = "" + members.size();
                currentDepts = new ArrayList<DepartmentData>();
                currentDepts.add(virtualDept);
                // A parent with members but no child departments shows its members right away in
                // NOZSDEMP mode. Returning false tells the org click not to switch to MYCOMPANY,
                // so back leads to the top list.
                if (departments == null) {
                    enterpriseLayout.setVisibility(View.GONE);

                    memberAdapter = new SearchResultAdapter(getApplicationContext(), members, mainHandler);
                    memberAdapter.setCheckedMap(selectedListView.getMembers());
                    searchListView.setAdapter(memberAdapter);
                    searchLayout.setVisibility(View.VISIBLE);
                    titleView.setRightImgVisible(true);
                    currentMode = ChooseMode.NOZSDEMP;
                    return false;
                } else {
                    currentDepts.addAll(departments);
                }
            } else if (departments != null) {
                currentDepts = departments;
                levelParents.put("" + level, parentId);
            }

            if (currentDepts != null) {
                levelDepts.put("" + level, currentDepts);
            }
        }

        // 显示部门列表
        if (levelDepts != null && levelDepts.size() > 0) {
            // Resets the one-shot skip set by onItemClick, so the next call queries again.
            loadFromDb = true;
            if (displayDepts != null && displayDepts.size() > 0) {
                displayDepts.clear();
            }
            if (departmentList != null && departmentList.size() > 0) {
                departmentList.clear();
            }

            // Assumes levelDepts holds an entry for the current level.
            displayDepts.addAll(levelDepts.get("" + level));
            DepartmentData departmentDataTemp = new DepartmentData();
            if (displayDepts != null && displayDepts.size() > 0) {
                departmentDataTemp = displayDepts.get(0);
            }
            // Example: the level list [zs, A, B] with direct members is shown in full, and
            // position 0 opens the members. If the members have since gone, only [A, B] is shown
            // and position 0 maps to A.
            if ("zs".equals(departmentDataTemp.deptname)) {
                directMembers = memberHelper.findAll(enter_code,
                        departmentDataTemp.deptid);
                if (directMembers == null) {
                    for (int i = 1; i < displayDepts.size(); i++) {
                        departmentList.add(displayDepts.get(i));
                        skipFirstItem = true;
                    }
                } else {
                    departmentList.addAll(displayDepts);
                    skipFirstItem = false;
                }
            } else {
                departmentList.addAll(displayDepts);
                skipFirstItem = false;
            }
            // Drops null entries from the shown list.
            for (int j = 0; j < departmentList.size(); j++) {
                if (departmentList.get(j) == null) {
                    departmentList.remove(j);
                }
            }
            // The adapter is created once. Afterwards it is emptied and redrawn, and
            // refreshHandler puts departmentList back 50 ms later.
            if (departmentAdapter == null)
            {
                departmentAdapter = new DepartmentAdapter(this, departmentList);
                departmentListView.setAdapter(departmentAdapter);
            }
            else
            {
                departmentAdapter.setDepartments(null);
                departmentAdapter.notifyDataSetChanged();
                refreshHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshHandler.sendEmptyMessage(0);
                    }
                }, 50L);
            }
        }

        // True means a department list, not a member list, is now on screen.
        return true;
    }

    /**
     * Message 0 refills the department adapter after the delayed post in loadDepartments.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                departmentAdapter.setDepartments(departmentList);
                departmentAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * 加载全局模式列表信息
     */
    private SectionAdapter orgAdapter = new SectionAdapter() {

        @Override
        protected View getSectionView(String section, int index, View convertView, ViewGroup parent) {
            CategoryHolder categoryHolder = null;
            if(convertView == null) {
                categoryHolder = new CategoryHolder();
                convertView = getLayoutInflater().inflate(R.layout.category_title, null);
                categoryHolder.categoryTitle = (TextView) convertView.findViewById(R.id.bigCategory);
                convertView.setTag(categoryHolder);
            } else {
                categoryHolder = (CategoryHolder) convertView.getTag();
            }
            if (section.equals("recommend_notitle")) {
                categoryHolder.categoryTitle.setVisibility(View.GONE);
            } else {
                categoryHolder.categoryTitle.setVisibility(View.VISIBLE);
                categoryHolder.categoryTitle.setText(section);
            }

            return convertView;
        }

        class CategoryHolder {
            TextView categoryTitle;
        }
    };

    public void loadOrgs()
    {
        if (orgHelper == null) {
            orgHelper = new OrgHelper(AccountData.getInstance().getUsername());
        }

        //从数据库中获取企业
        orgs = orgHelper.findAll();

        ArrayList largeCategorys = new ArrayList();

        // The phone-contact group is added only when the contact search returns at least one
        // entry, as a single {label, count} row that onItemClick recognizes by its label.
        List<FriendData> datas = searchContacts(searchKeyword);
        int friendCount = datas == null ? 0 : datas.size();
        if (friendCount > 0) {
            largeCategorys.add(new String[] { getString(R.string.friend), "" + friendCount });
        }

        if (largeCategorys.size() > 0) {
            orgAdapter.addSection(getResources().getString(R.string.personal_title), new ContactListAdapter(this, largeCategorys));
        }

        largeCategorys = new ArrayList();
        if (orgs != null) {
            // Only organizations whose count parses to a positive number are listed. For example
            // "5" is kept, while "0" and a non-numeric count (caught and ignored) are skipped.
            for (int i = 0; i < orgs.size(); i++) {
                try {
                    if (Integer.parseInt(orgs.get(i).count) > 0) {
                        largeCategorys.add(orgs.get(i));
                    }
                } catch (Exception e) {
                }
            }
            if (largeCategorys.size() > 0) {
                orgAdapter.addSection(getResources().getString(R.string.category_title), new ContactListAdapter(this, largeCategorys));
            }
        }

        // Section header rows are ignored on click; the other rows are Orgnization objects or
        // String arrays.
        orgListView.setAdapter(orgAdapter);

    }

    public void setListeners()
    {
        departmentListView.setOnItemClickListener(this);
        orgListView.setOnItemClickListener(this);
    }

    //点击企业触发事件
    public boolean enterOrg(String enter_code, String enter_name)
    {
        // Entering an organization always restarts at the root: parentId "0", level 0, stored
        // levels wiped, and a database query forced.
        parentId = "0";
        level = 0;
        clearData();
        virtualDept = null;
        loadFromDb = true;
        inDepartment = true;
        skipFirstItem = true;
        enterpriseLayout.setVisibility(View.VISIBLE);
        return loadDepartments(enter_code, enter_name);
    }

    /**
     * The overlay window cannot take focus or touches, so it only shows the current index letter
     * over the screen.
     */
    public void initOverlay() {
        hideOverlayTask = new OverlayHideTask();
        overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlayText, lp);
    }

    public void showGlobal()
    {
        searchBar.setVisibility(View.VISIBLE);
        orgLayout.setVisibility(View.VISIBLE);
        currentMode = ChooseMode.GLOBAL;
        titleView.setTitle(getString(R.string.chooser_contact_title));
    }

    /**
     * 回退到上一次显示状态
     */
    public void goBack()
    {
        // Each mode steps back one state; in GLOBAL, back closes the screen.
        titleView.setRightImgVisible(false);
        if (currentMode == ChooseMode.EMPLOYEE)
        {
            searchLayout.setVisibility(View.GONE);
            enterpriseLayout.setVisibility(View.VISIBLE);
            // From an employee list, back returns to the department list still held by the
            // adapter.
            currentMode = ChooseMode.MYCOMPANY;
        }
        else if (currentMode == ChooseMode.NOZSDEMP)
        {
            searchLayout.setVisibility(View.GONE);

            searchBar.setVisibility(View.VISIBLE);
            orgLayout.setVisibility(View.VISIBLE);
            currentMode = ChooseMode.GLOBAL;
            titleView.setTitle(getString(R.string.chooser_contact_title));

        }
        else if (currentMode == ChooseMode.SEARCH)
        {
            // The field is cleared only when it has text.
            if (!TextUtils.isEmpty(searchBar.editText.getText().toString())) {
                searchBar.editText.setText("");
            }
            searchLayout.setVisibility(View.GONE);
            phoneContactLayout.setVisibility(View.GONE);
            showGlobal();
        }
        else if (currentMode == ChooseMode.PHONECONTACT)
        {
            phoneContactLayout.setVisibility(View.GONE);
            showGlobal();
        }
        else if (currentMode == ChooseMode.GLOBAL)
        {
            finish();
        }
        else if (currentMode == ChooseMode.MYCOMPANY)
        {
            //顶层则返回全局列表，否则回到上一层部门
            if (level == 0) {
                enterpriseLayout.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                showGlobal();
                levelDepts.clear();
                levelParents.clear();
            } else {
                // Going up one level reuses the list stored for that level, since inDepartment is
                // false. For example, at level 2 back shows levelDepts["1"] with parentId from
                // levelParents["1"]; enter_code is read before loadDepartments replaces
                // departments.
                level--;
                inDepartment = false;
                departments = levelDepts.get("" + level);
                parentId = levelParents.get("" + level);
                loadDepartments(departments.get(0).enter_code, "nochange");
            }
        }
    }

    public void showEmployees(ArrayList mmbers)
    {
        // The adapter is created on first use and then only fed new items, keeping its checked map
        // bound to selectedListView.
        if (memberAdapter == null)
        {
            memberAdapter = new SearchResultAdapter(getApplicationContext(), mmbers, mainHandler);
            memberAdapter.setCheckedMap(selectedListView.getMembers());
            searchListView.setAdapter(memberAdapter);
        }
        else
        {
            memberAdapter.setItems(mmbers);
            memberAdapter.notifyDataSetChanged();
        }
        AppConfig2.listMode = 1;
        titleView.setRightImgVisible(true);
        searchLayout.setVisibility(View.VISIBLE);
        // EMPLOYEE makes back return to the department list rather than the top list.
        currentMode = ChooseMode.EMPLOYEE;
    }

    /**
     * 清除数据
     */
    public void clearData()
    {
        // Lists are emptied in place, so any list shared by reference, such as a stored level list
        // or members taken from directMembers, is emptied as well.
        if (levelDepts != null)
        {
            levelDepts.clear();
        }
        if (levelParents != null)
        {
            levelParents.clear();
        }
        if (departments != null)
        {
            departments.clear();
        }
        if (parentDepartments != null)
        {
            parentDepartments.clear();
        }
        if (cachedList != null)
        {
            cachedList.clear();
        }
        if (currentDepts != null)
        {
            currentDepts.clear();
        }
        if (members != null)
        {
            members.clear();
        }
        if (directMembers != null)
        {
            directMembers.clear();
        }

    }

    /**
     * 执行搜索
     */
    private void doSearch()
    {

        String search = searchBar.editText.getText().toString();
        // The raw text is normalized before its emptiness check and before the query.
        search = StringUtils.normalize(search);

        List<FriendData> datas;

        switch (currentMode)
        {
            case GLOBAL:

                // A global search merges member database hits with matching phone contacts into
                // one list and shows it in place of the top list; an empty result or empty keyword
                // only shows a toast.
                if (!StringUtils.isEmpty(search)) {

                    searchResults = new MemberHelper(AccountData.getInstance().getUsername()).search(search);

                    datas = searchContacts(search);
                    if (searchResults == null) {
                        searchResults = new ArrayList();
                    }
                    if (datas != null && datas.size() > 0) {
                        searchResults.addAll(datas);
                    }

                    if (searchResults != null && searchResults.size() > 0) {
                        memberAdapter = new SearchResultAdapter(getApplicationContext(), searchResults, mainHandler);
                        memberAdapter.setCheckedMap(selectedListView.getMembers());
                        searchListView.setAdapter(memberAdapter);
                        AppConfig2.listMode = 1;
                        titleView.setRightImgVisible(true);
                        searchLayout.setVisibility(View.VISIBLE);
                        orgLayout.setVisibility(View.GONE);
                    } else {
                        toastToMessage(R.string.no_search_data);
                    }
                } else {
                    toastToMessage(R.string.no_search_word);
                }
                break;
            case PHONECONTACT:

                // In the friends panel the search filters the existing adapter in place.
                datas = searchContacts(search);
                if (phoneContactAdapter != null) {
                    phoneContactAdapter.setFriends(datas);
                    phoneContactAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

        // The mode becomes SEARCH even when nothing was found or the mode had no search, so back
        // takes the SEARCH branch.
        previousMode = currentMode;

        currentMode = ChooseMode.SEARCH;

    }

    //--------------------------------------------------------------------------------
    //													   回调 & 系统事件
    //--------------------------------------------------------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always routed through goBack and consumed; other keys return false without
        // reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Removes the overlay window that initOverlay added.
        wm.removeView(overlayText);
        clearData();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int ID = view.getId();

        if (ID == R.id.common_title_TV_left)
        {
            goBack();
        }
        else if (ID == R.id.common_title_TV_right)
        {
            // Select-all toggle: when the right label reads "select all", every visible item is
            // queued as 3009 (select), otherwise as 3010 (deselect by number).
            Message msg = null;
            ArrayList members = null;
            List<FriendData> friendDatas = null;
            // Members are used unless the friends panel is visible; only when there are none does
            // the friends list supply the items.
            if (memberAdapter != null && phoneContactLayout.getVisibility() != View.VISIBLE)
            {
                members = memberAdapter.getItems();
            }
            if (phoneContactAdapter != null)
            {
                friendDatas = phoneContactAdapter.getFriends();
            }
            if (members != null && members.size() > 0)
            {
                for (int i = 0; i < members.size(); i++)
                {
                    msg = Message.obtain();
                    String mobile = "";
                    // The number is the mobile for members and friends, and the id for public
                    // accounts.
                    if (members.get(i) instanceof MemberData)
                    {
                        mobile = ((MemberData) members.get(i)).mobile;
                    }
                    else if (members.get(i) instanceof FriendData)
                    {
                        mobile = ((FriendData) members.get(i)).mobile;
                    }
                    else if (members.get(i) instanceof PublicAccountData)
                    {
                        mobile = ((PublicAccountData)members.get(i)).id;
                    }
                    // Once getMemberCount reaches 20, each further 3009 only shows the limit
                    // toast. So selecting all of 25 items adds 20 and shows 5 toasts.
                    if (getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString()))
                    {
                        msg.what = 3009;
                        msg.obj = members.get(i);
                    }
                    else
                    {
                        msg.what = 3010;
                        msg.obj = mobile;
                    }
                    mainHandler.sendMessage(msg);
                }
                // Sent after the item messages, so the label flips only after every item has been
                // handled in queue order.
                if (getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString())) {
                    mainHandler.sendEmptyMessage(3028);
                }else{
                    mainHandler.sendEmptyMessage(3027);
                }
                memberAdapter.notifyDataSetChanged();
            }
            else if (friendDatas != null && friendDatas.size() > 0)
            {
                for (int i = 0; i < friendDatas.size(); i++)
                {
                    msg = Message.obtain();
                    String mobile = "";
                    if (friendDatas.get(i) instanceof FriendData)
                    {
                        mobile = friendDatas.get(i).mobile;
                    }
                    if (getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString()))
                    {
                        msg.what = 3009;
                        msg.obj = friendDatas.get(i);
                    }
                    else
                    {
                        msg.what = 3010;
                        msg.obj = mobile;
                    }
                    mainHandler.sendMessage(msg);
                }
                if (getResources().getString(R.string.all_chooser_contact).equals(titleView.getRightView().getText().toString())) {
                    mainHandler.sendEmptyMessage(3028);
                }else{
                    mainHandler.sendEmptyMessage(3027);
                }
                phoneContactAdapter.notifyDataSetChanged();
            }
        }
        else if (ID == R.id.search_button) {
            if (ChooseMode.SEARCH == currentMode) {
                currentMode = previousMode;
            }
            doSearch();
        }

    }

    /**
     * 处理消息
     */
    Handler mainHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // 3003 and 3004 come from the friend list and update the selection against
                // phoneContactAdapter, with no size limit.
                case 3003: // 好友列表中选中
                    Object obj = msg.obj;
                    String num = "";
                    if(obj instanceof FriendData) {
                        num = ((FriendData)obj).mobile;
                    } else if (obj instanceof MemberData) {
                        num = ((MemberData)obj).mobile;
                    }
                    selectedListView.addMember(num, obj, phoneContactAdapter);
                    break;
                case 3004: // 好友列表中取消选中
                    String delNum = (String) msg.obj;
                    selectedListView.removeMember(delNum, phoneContactAdapter);
                    break;
                case 3008: // 好友列表加载完成
                    // The adapter is built on a worker thread and attached here on the main
                    // thread.
                    friendListView.setAdapter(phoneContactAdapter);
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    break;
                case 3009: // 成员列表中选中
                    Object obj1 = msg.obj;
                    String num1 = "";
                    if(obj1 instanceof FriendData) {
                        num1 = ((FriendData)obj1).mobile;
                    } else if (obj1 instanceof MemberData) {
                        num1 = ((MemberData)obj1).mobile;
                    }
                    // Member selection is capped at 20 entries.
                    if (selectedListView.getMemberCount() < 20) {
                        selectedListView.addMember(num1, obj1, memberAdapter);
                    } else {
                        toastToMessage(R.string.message_limit_people);
                    }
                    break;
                case 3010: // 成员列表中取消选中
                    String delNum1 = (String) msg.obj;
                    selectedListView.removeMember(delNum1, memberAdapter);
                    break;
                case 3027: // 标题显示"全选"
                    titleView.setRightText(true, getResources().getString(R.string.all_chooser_contact));
                    break;
                case 3028: // 标题显示"取消全选"
                    titleView.setRightText(true, getResources().getString(R.string.cancal_chooser_contact));
                    break;
                // Message 9999 only dismisses the progress dialog.
                case 9999:
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Posted on mainHandler by onTouchingLetterChanged to hide the letter overlay.
     */
    class OverlayHideTask implements Runnable {

        private OverlayHideTask() {
        }

        @Override
        public void run() {
            overlayText.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTouchingLetterChanged(String s) {

        // Jumps the friend list to the first position of the touched letter, when the index map
        // has it.
        if (phoneContactAdapter != null && phoneContactAdapter.getIndexMap().get(s) != null) {
            int position = phoneContactAdapter.getIndexMap().get(s);
            friendListView.setSelection(position);
        }

        overlayText.setText(s);
        overlayText.setVisibility(View.VISIBLE);
        // Dropping the pending hide first keeps the overlay visible until 1.5 s after the last
        // letter change.
        mainHandler.removeCallbacks(hideOverlayTask);
        mainHandler.postDelayed(hideOverlayTask, 1500L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        DepartmentData firstItem = null;
        String orgId = "";

        switch (parent.getId()) {
            // 部门列表
            case R.id.dep_listview:
                firstItem = new DepartmentData();
                // Example: levelDepts["1"] = [zs, A, B] shown as [A, B] with skipFirstItem true;
                // position 0 reads index 1, A.
                if (skipFirstItem) {
                    firstItem = levelDepts.get("" + level).get(position + 1);
                } else {
                    firstItem = levelDepts.get("" + level).get(position);
                }
                orgId = firstItem.enter_code;
                String nextParentId = firstItem.deptid;
                // The virtual entry lists the parent's own members; a null result shows a toast
                // and leaves the view unchanged.
                if ("zs".equals(firstItem.deptname)) { //动态添加的虚拟部门, 直接显示此部门的成员
                    loadDeptMembers(orgId, firstItem);
                    if (directMembers == null) {
                        toastToMessage(R.string.department_no_directly_person);
                        return;
                    }
                    showEmployees(directMembers);

                } else {
                    //判断当前部门是否还有子部门 ,从数据库中获取当前部门下的直接子部门
                    parentDepartments = departmentHelper.findParent2(orgId, nextParentId);
                    // The tapped department has children: its data is preloaded, the level goes up
                    // by one, and loadFromDb is false so loadDepartments uses the preloaded data
                    // instead of querying.
                    if (parentDepartments != null) //查看子部门
                    {

                        departments = parentDepartments;
                        parentId = nextParentId;
                        directMembers = memberHelper.findAll(orgId,
                                parentId);
                        // members is replaced only when the new parent has direct members.
                        if (directMembers != null) {
                            members = directMembers;
                        }
                        // 当前下一部门不为空则层级+1
                        level++;
                        loadFromDb = false;
                        inDepartment = true;
                        loadDepartments(orgId, "nochange");

                    } else //是最后的部门 直接获取员工列表
                    {
                        // A leaf department shows its members directly, or a toast when it has
                        // none.
                        loadDeptMembers(orgId, firstItem);
                        if (directMembers == null) {
                            toastToMessage(R.string.department_no_person);
                            return;
                        }
                        showEmployees(directMembers);
                    }
                }
                break;
            // 企业信息列表
            case R.id.org_listview:

                /* 处理 企业    */
                if (orgAdapter.getItem(position) instanceof Section) {
                    break;
                } else if (orgAdapter.getItem(position) instanceof Orgnization) {
                    orgLayout.setVisibility(View.GONE);
                    searchBar.setVisibility(View.GONE);
                    Orgnization orgnization = (Orgnization) orgAdapter.getItem(position);
                    // MYCOMPANY is set only when enterOrg shows departments; otherwise
                    // loadDepartments has already set NOZSDEMP.
                    if (enterOrg(orgnization.enter_code, orgnization.enter_name)) {
                        currentMode = ChooseMode.MYCOMPANY;
                    }
                }
                if (orgAdapter.getItem(position) instanceof String[]) {
                    String type = ((String[]) orgAdapter.getItem(position))[0];
                    if (getString(R.string.friend).equals(type)) {
                        titleView.setTitle(type);
                        searchLayout.setVisibility(View.GONE);
                        orgLayout.setVisibility(View.GONE);
                        phoneContactLayout.setVisibility(View.VISIBLE);
                        titleView.setRightImgVisible(true);
                        currentMode = ChooseMode.PHONECONTACT;
                        //加载好友时显示等待框
                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.setMessage(getString(R.string.loading));
                            progressDialog.show();
                        }
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // The contact query and adapter construction run off the main
                                // thread; only message 3008 touches the list view.
                                friends = searchContacts(searchKeyword);

                                phoneContactAdapter = new FriendChooserAdapter(ContactChooseActivity.this,
                                        friends, mainHandler);
                                phoneContactAdapter.setCheckedMap(selectedListView.getMembers());
                                mainHandler.sendEmptyMessage(3008);
                            }
                        }).start();
                    }
                }
                break;
        }
    }

    private void loadDeptMembers(String orgId, DepartmentData nexttemp) {
        // Stores the members directly under that department; null means it has none.
        directMembers = memberHelper.findAll(orgId, nexttemp.deptid);
    }

    /**
     * Backed by ContactManager; used for the friend count, the friends list and the merged global
     * search.
     */
    private ArrayList<FriendData> searchContacts(String keyword) {
        return ContactManager.instance(this).search(keyword);
    }

}
