/*
 * Browses an organisation's department tree one level at a time, reading departments and members
 * from per-user database helpers and showing them in a list. Each level's list is kept in
 * departmentCache and its department id in deptIdByLevel, both keyed by the level number as a
 * string, so going back can restore a level without rebuilding it. Callers set the reloadFromDb
 * and needRebuild flags before calling loadDepartments, which then reads, rebuilds and displays. A
 * row click either goes down a level or opens MemberActivity. The title's right button opens a
 * management web page at the top level, or a department chat room below it.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepRoomRelationData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.SettingInfoData;
import com.ralreno.oncon.data.TitleTopCenterData;
import com.ralreno.oncon.data.db.DepRoomRelationHelper;
import com.ralreno.oncon.data.db.DepartmentHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AddRoomDialog;
import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.AsyncRequester;
import unnamed.ChatSessionManager;
import unnamed.DepartmentAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;
import unnamed.TitleTopCenterPopup;

public class DepartmentActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private DepartmentAdapter adapter;

    /**
     * Rows bound to the adapter; this same instance is cleared and refilled, so
     * notifyDataSetChanged is enough to refresh the list.
     */
    ArrayList<DepartmentData> departments;

    /**
     * Child departments of currentDeptId: read from the database when reloadFromDb is true,
     * otherwise set by onItemClick before loadDepartments runs.
     */
    private ArrayList<DepartmentData> subDepartments;

    /**
     * Synthetic first row named "zs": its deptid is the current department and its count is the
     * size of members.
     */
    private DepartmentData rootDepartment;

    /**
     * Result of findParent2 for a clicked department; when non-null it becomes the next level's
     * subDepartments.
     */
    private ArrayList<DepartmentData> parentDepartments;

    /**
     * The "zs" row followed by subDepartments, or subDepartments alone when members is null;
     * stored in departmentCache for the current level.
     */
    private ArrayList<DepartmentData> currentDepartments;

    private ArrayList<MemberData> members;

    /**
     * Members re-read for a "zs" row or a clicked department; null is treated as "nobody here".
     */
    private ArrayList<MemberData> directMembers;

    private DepartmentHelper departmentHelper;

    private MemberHelper memberHelper;

    private ListView listView;

    private TitleView titleView;

    private String enterCode;//组织enterCode
    private String enterName;//组织名称
    private String lastTitle = "";
    /**
     * "0" marks the top level; the right title button and its image both branch on it.
     */
    private String currentDeptId = "0";

    /**
     * Level number as a string mapped to an ArrayList of DepartmentData; values are typed Object,
     * so every read casts.
     */
    private HashMap<String, Object> departmentCache = new HashMap<String, Object>();

    /**
     * Depth in the tree, 0 at the top; onItemClick raises it and goBack lowers it.
     */
    private int level = 0;

    private TitleTopCenterPopup centerPopup;

    private HashMap<String, String> deptIdByLevel = new HashMap<String, String>();

    /**
     * When false, loadDepartments keeps the subDepartments and members set by the caller instead
     * of querying; it is set back to true after each display.
     */
    private boolean reloadFromDb = true;

    /**
     * When false, loadDepartments skips building and only redisplays the list already cached for
     * the current level.
     */
    private boolean needRebuild = true;

    /**
     * True when the displayed list leaves out the "zs" row at index 0 of the cached list, so list
     * position p maps to cache index p + 1.
     */
    private boolean skipFirstItem = true;

    private DepRoomRelationHelper depRoomHelper;

    /**
     * Positions match the order of the items added in initCenterPopup: 0 goes up one level, 1
     * clears all state and leaves. The popup is dismissed in either case.
     */
    AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                long id) {
            switch (position) {
                case 0: {
                    goBack();
                    break;
                }
                case 1: {
                    clearData();
                    finish();
                    break;
                }

            }
            centerPopup.dismiss();
        }
    };
    /**
     * Receives the outcome of requestDepartmentRoom from the async callback and updates the UI.
     */
    private RoomHandler handler = new RoomHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        // initViews must run before loadDepartments because it sets listView and enterCode, which
        // loadDepartments uses.
        initViews();
        loadDepartments();
        bindListeners();
        initCenterPopup();
    }

    public void initContentView() {
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.activity_department);
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.dep_listview);
        titleView = (TitleView) findViewById(R.id.department_title);
        if (MyApplication.getInstance().appPreferences.isManageTeam()) {
        	titleView.setRightImg(R.drawable.ic_close_team);
		} else {
			titleView.setRightImgVisible(false);
		}
        Bundle data = this.getIntent().getExtras();
        // enterCode is needed by every query; if it is empty, loadDepartments reads nothing from
        // the database.
        enterCode = data.getString("org_enter_code");
        enterName = data.getString("org_enter_name");
        titleView.setTitle(enterName);
        depRoomHelper = new DepRoomRelationHelper(AccountData.getInstance().getUsername());
    }

    /**
     * Runs in three phases: optional database read, optional rebuild of the current level into
     * departmentCache, then display from the cache. Example: at level 0, with 3 members and
     * departments A and B, the cache stores ["zs"(count "3"), A, B] under "0". If the member query
     * in the display phase returns null, only [A, B] is shown and skipFirstItem becomes true.
     */
    public void loadDepartments() {
        if (reloadFromDb) {
            if (departmentHelper == null) {
                departmentHelper = new DepartmentHelper(AccountData.getInstance().getUsername());
            }
            if (memberHelper == null) {
                memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
            }
            if(!TextUtils.isEmpty(enterCode)) {
                subDepartments = departmentHelper.findDep(enterCode, currentDeptId);
                members = memberHelper.findAll(enterCode, currentDeptId);
            }
        }
        if (needRebuild) {
            if (members != null) {
                // Records which department this level shows, so goBack can restore currentDeptId.
                deptIdByLevel.put(level + "", currentDeptId);
                rootDepartment = new DepartmentData();
                rootDepartment.deptid = deptIdByLevel.get(level + "");
                rootDepartment.deptname = "zs";
                rootDepartment.enter_code = enterCode;
                rootDepartment.count = members.size() + "";
                currentDepartments = new ArrayList<DepartmentData>();
                currentDepartments.add(rootDepartment);
                if (subDepartments != null) {
                    currentDepartments.addAll(subDepartments);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MemberActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dep_enter_code", enterCode);
                    bundle.putString("dep_dep_id", level + "");
                    bundle.putString("parent", currentDeptId);//父部门ID
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
            } else if (subDepartments != null) {
                currentDepartments = subDepartments;
                deptIdByLevel.put(level + "", currentDeptId);
            }
            if (currentDepartments != null) {
                // Overwrites any earlier entry for this level, so after goBack a new descent
                // replaces the old list.
                departmentCache.put(level + "", currentDepartments);
            }
        }
        if (departmentCache != null
                && departmentCache.size() > 0) {
            // Puts back the default, so the next call queries the database unless a caller clears
            // the flag again.
            reloadFromDb = true;
            if (departments == null) {
                departments = new ArrayList<DepartmentData>();
            } else {
                departments.clear();
            }
            // The list cached for the current level; its first entry decides whether a "zs" row
            // may lead the display.
            ArrayList<DepartmentData> element = (ArrayList<DepartmentData>) (departmentCache.get(level + ""));
            DepartmentData data = element.get(0);
            if ("zs".equals(data.deptname)) {
                // Members are queried again when the display is built; if there are none, the "zs"
                // row is dropped and positions shift by one.
                memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
                directMembers = memberHelper.findAll(enterCode, data.deptid);
                if (directMembers == null) {
                    for (int i = 1; i < element.size(); i++) {
                        departments.add(element.get(i));
                        skipFirstItem = true;
                    }
                } else {
                    departments.addAll(element);
                    skipFirstItem = false;
                }
            } else {
                departments.addAll(element);
                skipFirstItem = false;
            }
            // The adapter is created once; later calls reuse the same departments list and only
            // notify.
            if (adapter == null) {
                adapter = new DepartmentAdapter(this, departments);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void bindListeners() {
        listView.setOnItemClickListener(this);
        // The title's centre area is routed to onClick, which shows the popup when one exists.
        findViewById(R.id.common_title_TV_center_linear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepartmentActivity.this.onClick(v);
            }
        });
    }

    private void initCenterPopup() {
        ArrayList<TitleTopCenterData> data = new ArrayList<TitleTopCenterData>();
        TitleTopCenterData titleTopCenterData = new TitleTopCenterData();
        titleTopCenterData.name = getResources().getString(R.string.org_go_up);//返回上级
        data.add(titleTopCenterData);
        TitleTopCenterData titleTopCenterData1 = new TitleTopCenterData();
        titleTopCenterData1.name = getResources().getString(R.string.tab_organization);//组织架构
        data.add(titleTopCenterData1);

        // The popup is created only when the title menu is enabled, so centerPopup can stay null
        // and onClick checks for that.
        if (AppConfig2.titleMenuEnabled) {
            centerPopup = new TitleTopCenterPopup(DepartmentActivity.this);
            centerPopup.setData(data);
            ImageView center_new = (ImageView) findViewById(R.id.common_title_IV_center);
            center_new.setVisibility(View.VISIBLE);
            center_new.setImageResource(R.drawable.new_dot);
            centerPopup.setOnItemClickListener(popupItemListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the title saved in onItemClick. onItemClick changes the title to the clicked
        // name before opening MemberActivity, so this undoes that change on return.
        if (!StringUtils.isEmpty(lastTitle)) {
            titleView.setTitle(lastTitle);
        }
    }

    /**
     * Empties the caches and working lists in place; used before leaving the screen from the popup
     * or the home button.
     */
    public void clearData() {
        if (departmentCache != null) {
            departmentCache.clear();
        }
        if (deptIdByLevel != null) {
            deptIdByLevel.clear();
        }
        if (subDepartments != null) {
            subDepartments.clear();
        }
        if (parentDepartments != null) {
            parentDepartments.clear();
        }
        if (currentDepartments != null) {
            currentDepartments.clear();
        }
        if (members != null) {
            members.clear();
        }
        if (directMembers != null) {
            directMembers.clear();
        }
    }

    /**
     * At level 0 it closes the screen and drops the caches. Otherwise it steps up one level with
     * needRebuild off. Because reloadFromDb is true, loadDepartments re-reads subDepartments and
     * members for the restored id, but the display comes from departmentCache. The title falls
     * back to enterName when the lookup finds no name.
     */
    private void goBack() {
        if (level == 0) {
            finish();
            departmentCache.clear();
            deptIdByLevel.clear();
        } else {
            level--;
            needRebuild = false;
            subDepartments = (ArrayList<DepartmentData>) departmentCache.get(level + "");
            currentDeptId = deptIdByLevel.get(level + "");
            if (AppConfig2.depCircleEnabled) {
				if (!"0".equals(currentDeptId)) {
					titleView.setRightImg(R.drawable.ic_add_circle_space);
				} else {
					titleView.setRightImg(R.drawable.ic_close_team);
				}
			}
            loadDepartments();
            DepartmentData d = departmentHelper.findDetail(enterCode, currentDeptId);
            if (d != null && !StringUtils.isEmpty(d.deptname)) {
                titleView.setTitle(d.deptname);
            } else {
                titleView.setTitle(enterName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            goBack();
        } else if (id == R.id.dep_go_back) {
            if (level == 0) {
                finish();
                departmentCache.clear();
                deptIdByLevel.clear();
            } else {
                level--;
                needRebuild = false;
                subDepartments = (ArrayList<DepartmentData>) departmentCache.get(level + "");
                currentDeptId = deptIdByLevel.get(level + "");
                loadDepartments();
            }
        } else if (id == R.id.dep_go_home) {
            AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.EVENT_DEP_GO_HOME, null, null);
            clearData();
            finish();
        } else if (id == R.id.common_title_TV_center_linear) {
            if (centerPopup != null) {
                centerPopup.show(view);
            }
        } else if (id == R.id.common_title_TV_right) {
            // At the top level this opens the management page with the organisation code. Below
            // it, the department's room id is looked up locally first. If none is stored, it is
            // requested from the server with parent "0".
            if ("0".equals(currentDeptId)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", AppConfig2.orgManageUrl);
                intent.putExtra("manageentercode", enterCode);
                startActivity(intent);
            } else {
                String roomId = depRoomHelper.getRoomIdByDepId(currentDeptId, enterCode);
                if (StringUtils.isEmpty(roomId)) {
                    requestDepartmentRoom(enterCode, "0", currentDeptId);
                } else {
                    // A known room whose group exists opens its chat. Otherwise an AddRoomDialog
                    // in mode 0 is shown with the room id.
                    if (ChatSessionManager.getInstance().isGroupExist(roomId)) {
                        Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                        intent.putExtra("data", roomId);
                        startActivity(intent);
                    } else {
                        AddRoomDialog addRoomDialog = new AddRoomDialog(this, getResources().getString(R.string.no_exit_room), 0, R.style.CircleSpaceDialog, roomId, AccountData.getInstance().getBindphonenumber());
                        addRoomDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one level instead of closing the screen. Other keys return false without
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;

    }

    /**
     * Maps the tapped row to its cached entry and then branches: a "zs" row lists direct members,
     * a department with children goes down a level, and a leaf opens its members. Example: cache
     * ["zs", A, B] with skipFirstItem true shows [A, B], so tapping position 1 reads cache index
     * 2, which is B.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.dep_listview) {
            DepartmentData data = new DepartmentData();
            if (departmentCache != null) {
                if (skipFirstItem) {
                    data = ((ArrayList<DepartmentData>) (departmentCache.get(level + ""))).get(position + 1);
                } else {
                    data = ((ArrayList<DepartmentData>) (departmentCache
                            .get(level + ""))).get(position);
                }
            }
            // The clicked row's organisation code replaces enterCode for all later queries and
            // extras.
            enterCode = data.enter_code;
            final String parent_id = data.deptid;

            if (departmentHelper == null) {
                departmentHelper = new DepartmentHelper(AccountData.getInstance().getUsername());
            }
            if (memberHelper == null) {
                memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
            }

            if ("zs".equals(data.deptname)) {//直属
                directMembers = memberHelper.findAll(enterCode, data.deptid);
                if (directMembers == null) {
                    toastToMessage(R.string.department_no_directly_person);
                    return;
                } else {
                    lastTitle = titleView.getCenterValue();
                    Intent intent = new Intent();
                    intent.setClass(this, MemberActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dep_enter_code", enterCode);
                    bundle.putString("dep_dep_id", parent_id);
                    // Direct members are opened with parent "0", unlike a leaf department, which
                    // passes its own id as parent.
                    bundle.putString("parent", "0");
                    bundle.putString("dep_name", data.deptname);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                // A non-null result means the department has children. In that case this descends:
                // the flags tell loadDepartments to use these values rather than query, and to
                // rebuild and cache the new level.
                parentDepartments = departmentHelper.findParent2(enterCode, parent_id);
                if (parentDepartments != null) {
                    subDepartments = parentDepartments;
                    currentDeptId = parent_id;
                    directMembers = memberHelper.findAll(enterCode, currentDeptId);
                    if (directMembers != null) {
                        members = directMembers;
                    }
                    level++;
                    reloadFromDb = false;
                    needRebuild = true;
                    loadDepartments();
                    if (AppConfig2.depCircleEnabled) {
						if (!"0".equals(currentDeptId)) {
							titleView.setRightImg(R.drawable.ic_add_circle_space);
                            // The feature guide is shown only once: the first-load flag is cleared
                            // before the guide opens.
                            if(SettingInfoData.getInstance().isFirstLoadContact()) {
                                SettingInfoData.getInstance().setIsFirstLoadContact(false);
                                Intent intent = new Intent(this, NewFuncGuideActivity.class);
                                intent.putExtra("from",1);
                                startActivity(intent);
                            }
						} else {
							titleView.setRightImg(R.drawable.ic_close_team);
						}
					}
                } else {
                    // Leaf department: its members open in MemberActivity, with its own id as both
                    // dep_dep_id and parent.
                    directMembers = memberHelper.findAll(enterCode, data.deptid);
                    if (directMembers == null) {
                        toastToMessage(R.string.department_no_person);
                        return;
                    } else {
                        lastTitle = titleView.getCenterValue();
                        Intent intent = new Intent();
                        intent.setClass(this, MemberActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("dep_enter_code", enterCode);
                        bundle.putString("dep_dep_id", parent_id);
                        bundle.putString("parent", parent_id);
                        bundle.putString("dep_name", data.deptname);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
            // Reached only after going down a level or opening MemberActivity, because both "no
            // one here" cases return early.
            titleView.setTitle(data.deptname);
        }
    }

    /**
     * Queries the server with the organisation code, the bound phone number, the parent and the
     * department id. A status of "0" with a non-empty list stores the relations and posts the
     * first room id as message 0. Any other result posts message 1. Posting through handler moves
     * the reaction onto the thread that created the Handler.
     */
    public void requestDepartmentRoom(final String enterCode, String parent, String deptid) {
        try {
            new AsyncRequester(this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult obj) {
                    String returnCode = obj.getStatus();
                    ArrayList<DepRoomRelationData> list = (ArrayList<DepRoomRelationData>) obj.getData();
                    String room_id = null;
                    if ("0".equals(returnCode) && list != null && list.size() > 0) {
                        depRoomHelper.add(list, enterCode, false);
                        if (list.size() > 0) {
                            room_id = list.get(0).roomid;
                        } else {
                            room_id = "";
                        }
                        handler.obtainMessage(0, room_id).sendToTarget();
                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }).queryWithFour(enterCode, AccountData.getInstance().getBindphonenumber(), parent, deptid);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Message 0 carries a room id: an empty id offers to create a room (dialog mode 1), an
     * existing group opens its chat, and any other id offers to join (dialog mode 0). Message 1
     * shows a failure toast.
     */
    class RoomHandler extends Handler {
        private RoomHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String roomId = (String) msg.obj;
                    if (StringUtils.isEmpty(roomId)) {
                        AddRoomDialog addRoomDialog = new AddRoomDialog(DepartmentActivity.this, getResources().getString(R.string.no_circle_or_create), 1, R.style.CircleSpaceDialog, roomId, AccountData.getInstance().getBindphonenumber());
                        addRoomDialog.show();
                    } else {
                        if (ChatSessionManager.getInstance().isGroupExist(roomId)) {
                            Intent intent = new Intent(DepartmentActivity.this, IMGroupMessageListActivity.class);
                            intent.putExtra("data", roomId);
                            startActivity(intent);
                        } else {
                            AddRoomDialog addRoomDialog = new AddRoomDialog(DepartmentActivity.this, getResources().getString(R.string.no_exit_room), 0, R.style.CircleSpaceDialog, roomId, AccountData.getInstance().getBindphonenumber());
                            addRoomDialog.show();
                        }
                    }
                    break;
                case 1:
                    toastToMessage(R.string.dep_circle);
                    break;
            }
        }
    }
}
