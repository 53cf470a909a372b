/*
 * Shows the members of one department, read from the local member table by the enterprise code and
 * department id passed in the launching intent. Tapping a member records them as a recent contact
 * and then opens their detail page. The title bar's right button depends on the level: at the top
 * level (parent "0") it opens a web page for leaving the enterprise, and below that it opens the
 * department's group chat. The room id for that chat comes first from the local department-room
 * table. If none is stored, findOrCreateRoom asks the server through AsyncRequester and posts the
 * outcome to MemberHandler, which opens the chat or shows an AddRoomDialog.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepRoomRelationData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.DepRoomRelationHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AddRoomDialog;
import unnamed.AppConfig2;
import unnamed.AsyncRequester;
import unnamed.ChatSessionManager;
import unnamed.ContactDetailLauncher;
import unnamed.MemberAdapter;
import unnamed.RecentContactManager;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 园区成员列表的Activity
 */
public class MemberActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView memberListView;
    /**
     * Rows behind the list adapter. onItemClick indexes this list by list position, so it must be
     * the same list that was handed to MemberAdapter.
     */
    private ArrayList<MemberData> members;
    /**
     * "0" marks the top level. loadMembers overwrites this from the "parent" extra, so a missing
     * extra makes it null, and null takes the lower-level branch everywhere.
     */
    private String parentId = "0";
    private TitleView titleView;
    private MemberHelper memberHelper;
    RecentContactManager memberTracker;
    private String enterCode = "";
    private DepRoomRelationHelper depRoomRelationHelper;

    private String depName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        initViews();
        // Both helpers are keyed to the current username and must exist before loadMembers runs
        // and before any item can be clicked.
        memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        memberTracker = new RecentContactManager(this);

        loadMembers();
    }


    public void initLayout() {
        setContentView(R.layout.activity_member);
    }

    public void initViews() {
        memberListView = (ListView) findViewById(R.id.mem_listview);
        memberListView.setOnItemClickListener(this);

        titleView = (TitleView) findViewById(R.id.member_title);
        titleView.setRightImgVisible(false);

        depRoomRelationHelper = new DepRoomRelationHelper(AccountData.getInstance().getUsername());
    }

    public void loadMembers() {

        // The launching intent must carry extras, because every value below is read from them.
        Bundle bundle = getIntent().getExtras();
        enterCode = bundle.getString("dep_enter_code");
        String dep_dep_id = bundle.getString("dep_dep_id");
        parentId = bundle.getString("parent");
        depName = bundle.getString("dep_name");
        if (!StringUtils.isEmpty(depName))
            titleView.setTitle(depName);
        // Looks up the members of department dep_dep_id within enterprise enterCode.
        members = memberHelper.findAll(enterCode, dep_dep_id);
        // When the lookup returns null no adapter is set, so the list stays empty and no item
        // clicks can arrive.
        if (members != null) {
            memberListView.setAdapter(new MemberAdapter(this, members));
        }
        // Both branches make the right image visible; only the icon differs, an add icon below the
        // top level and a close icon at the top.
        if (AppConfig2.showDepRoomEntry) {
            if (!"0".equals(parentId)) {//第二级显示部门群组
                titleView.setRightImgVisible(true);
                titleView.setRightImg(R.drawable.ic_add_circle_space);
            } else {//第一级显示退出企业
                titleView.setRightImgVisible(true);
                titleView.setRightImg(R.drawable.ic_close_team);
            }

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int onClickID = v.getId();
        if (onClickID == R.id.common_title_TV_left) {
            this.finish();
        } else if (onClickID == R.id.common_title_TV_right) {
            if ("0".equals(parentId)) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", AppConfig2.exitCompanyUrl);
                intent.putExtra("manageentercode", enterCode);
                startActivity(intent);
            } else {
                // parentId is used here as the department id when checking for a cached room
                // before the server is asked.
                String roomId = depRoomRelationHelper.getRoomIdByDepId(parentId, enterCode);
                if (StringUtils.isEmpty(roomId)) {
                    findOrCreateRoom(enterCode, "0", parentId);
                } else {
                    // A stored room id may still not be a group known to ChatSessionManager, in
                    // which case a dialog is shown instead of the chat.
                    if (ChatSessionManager.getInstance().isGroupExist(roomId)) {
                        Intent intent = new Intent(this, IMGroupMessageListActivity.class);
                        intent.putExtra("data", roomId);
                        startActivity(intent);
                    } else {
                        new AddRoomDialog(this, getResources().getString(R.string.no_exit_room), 0, R.style.CircleSpaceDialog, roomId, AccountData.getInstance().getBindphonenumber()).show();
                    }
                }
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        MemberData item = members.get(position);
        // The member is recorded as recent before the detail page opens.
        memberTracker.recordCurrentByCode(item.enter_code, item.empid);
        ContactDetailLauncher.openDetail(this, item);
    }

    /**
     * onClick always passes empId "0". On server code "0" with a non-empty list, every relation is
     * cached under enter_code and only the first room id is sent as what 0. Any other code, or a
     * null or empty list, sends what 1.
     */
    public void findOrCreateRoom(final String enter_code, final String empId, String depId) {
        try {
            new AsyncRequester(this, new AsyncRequester.FinishCallback() {

                @Override
                public void finish(ServiceResult serviceResult) {
                    String code = serviceResult.getCode();
                    ArrayList<DepRoomRelationData> roomData = (ArrayList<DepRoomRelationData>) serviceResult
                            .getData();
                    if ("0".equals(code) && roomData != null && roomData.size() > 0) {

                        depRoomRelationHelper.add(roomData, enter_code, false);
                        String roomId = "";
                        if (roomData.size() > 0) {
                            // 只取第一个群组
                            roomId = roomData.get(0).roomid;
                        }
                        handler.obtainMessage(0, roomId).sendToTarget();

                    } else {
                        handler.obtainMessage(1).sendToTarget();
                    }
                }
            }).queryWithFour(enter_code, AccountData.getInstance().getBindphonenumber(), empId, depId);

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * The handler is created along with the activity on the main thread, so handleMessage can
     * safely show dialogs and start activities.
     */
    MemberHandler handler = new MemberHandler();

    class MemberHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // An empty room id here means the first relation carried none, so the
                // no_circle_or_create dialog is shown in mode 1 rather than the chat.
                case 0:
                    String roomId = (String) msg.obj;
                    if (StringUtils.isEmpty(roomId)) {
                        new AddRoomDialog(MemberActivity.this, getResources().getString(R.string.no_circle_or_create), 1, R.style.CircleSpaceDialog, roomId, AccountData.getInstance().getBindphonenumber()).show();
                    } else {
                        if(ChatSessionManager.getInstance().isGroupExist(roomId)){
                            Intent intent = new Intent(MemberActivity.this, IMGroupMessageListActivity.class);
                            intent.putExtra("data", roomId);
                            startActivity(intent);
                        }else {
                            new AddRoomDialog(MemberActivity.this, getResources().getString(R.string.no_exit_room), 0, R.style.CircleSpaceDialog, roomId, AccountData.getInstance().getBindphonenumber()).show();
                        }

                    }
                    break;
                case 1: // 加载失败
                    toastToMessage(R.string.dep_circle);
                    break;
            }
        }
    }
}
