/*
 * Shows a group's details passed in as intent extras, with a button that either opens the group
 * chat or starts a join request. initData fills the views once from the extras; onCreate then
 * registers the activity with the group chat manager, and onDestroy unregisters it. Listener
 * callbacks for this group id post messages to GroupInfoHandler, which updates the join button
 * label and the group name on the main looper. The button's label and its click both decide
 * membership by whether ChatSessionManager holds the group.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.ArrayList;

import unnamed.ContactNameResolver;
import unnamed.ImManager;
import unnamed.ChatSessionManager;
import unnamed.StringUtils;

public class GroupInfoActivity extends BaseActivity implements SIXmppGroupManagerListener {
    private MsgRoundAngleImageView groupIconView;//群组头像
    private TextView groupIdView;//群组号
    private TextView groupNameView;//群组名称
    private TextView masterNameView;//群主
    private TextView kindNameView;//群类型
    private TextView localNameView;//所在地
    private TextView descView;//群描述
    private TextView joinView;//加入群聊天

    private String groupId;
    private String groupName;//名称
    private String groupType;//类型
    private String groupLoc;//所在地
    private String groupDesc;//群描述
    private String groupIcon;//群头像

    /**
     * Starts empty and is always replaced in initData, either by a resolved name or by the
     * null_name string.
     */
    private String masterName = "";

    /**
     * Created with the activity, so its messages run on the main thread's looper; the callbacks
     * only post to it and never touch views themselves.
     */
    private GroupInfoHandler handler = new GroupInfoHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        initViews();
        initData();
        // Paired with the removal in onDestroy, so the callbacks stop once this screen is
        // destroyed.
        ImManager.getInstance().getGroupChatManager().addGroupManagerListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImManager.getInstance().getGroupChatManager().removeGroupManagerListener(this);
    }

    private void initViews() {
        groupIconView = (MsgRoundAngleImageView) findViewById(R.id.group_info_icon);
        groupIdView = (TextView) findViewById(R.id.group_info_id);
        groupNameView = (TextView) findViewById(R.id.group_info_name);
        masterNameView = (TextView) findViewById(R.id.group_info_master_name);
        kindNameView = (TextView) findViewById(R.id.group_info_kind_name);
        localNameView = (TextView) findViewById(R.id.group_info_local_name);
        descView = (TextView) findViewById(R.id.group_info_desc_name);
        joinView = (TextView) findViewById(R.id.group_info_join_TV);
    }

    private void initData() {
        // getExtras() is used without a null check, so callers must start this screen with extras.
        Bundle data = getIntent().getExtras();
        groupId = data.getString("groupID");
        groupName = data.getString("groupName");
        ArrayList<String> groupMaster = data.getStringArrayList("groupMaster");
        // Only the first entry of groupMaster is shown. A missing list, an empty list, an empty
        // entry or the literal text "null" in any case shows the null_name string; any other entry
        // goes through ContactNameResolver.getDisplayName.
        if (groupMaster != null && groupMaster.size() > 0) {
            masterName = groupMaster.get(0);
            if (TextUtils.isEmpty(masterName) || "null".equalsIgnoreCase(masterName)) {
                masterName = getString(R.string.null_name);
            } else {
                ContactNameResolver resolver = new ContactNameResolver(getApplicationContext());
                masterName = resolver.getDisplayName(masterName);
            }
        } else {
            masterName = getString(R.string.null_name);
        }
        groupType = data.getString("groupType");
        groupLoc = data.getString("groupLoc");
        groupDesc = data.getString("groupDesc");
        groupIcon = data.getString("groupIcon");
        groupIdView.setText(groupId);
        // Description, type and location fall back to the none string when empty; the name is
        // shown as given.
        descView.setText(StringUtils.isEmpty(groupDesc) ? getString(R.string.none) : groupDesc);
        groupNameView.setText(groupName);
        masterNameView.setText(masterName);
        kindNameView.setText(StringUtils.isEmpty(groupType) ? getString(R.string.none) : groupType);
        localNameView.setText(StringUtils.isEmpty(groupLoc) ? getString(R.string.none) : groupLoc);
        // The default icon is set before setMobile, which receives the group id.
        groupIconView.setDefaultImgResId(R.drawable.head_mygroup);
        groupIconView.setMobile(groupId);
        // A missing session entry for this group means the user isn't a member, so the button
        // offers to join; otherwise it offers chat.
        if (ChatSessionManager.getInstance().getGroup(groupId) == null) {
            joinView.setText(R.string.join_group_op);
        } else {
            joinView.setText(R.string.chat);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.group_info_join_TV) {
            //已经在群里关系的就是聊天，否则就是申请加入群

            if (ChatSessionManager.getInstance().getGroup(groupId) == null) {
                Intent intent = new Intent(GroupInfoActivity.this, JoinGroupActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupID", groupId);
                intent.putExtra("groupIcon", groupIcon);
                startActivity(intent);
            } else {
                // The chat screen takes the group id under the "data" key.
                Intent intent = new Intent(GroupInfoActivity.this, IMGroupMessageListActivity.class);
                intent.putExtra("data", groupId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void updGroupName(final String groupID, String groupName) {
        // Events for other groups are ignored. The name is stored in the field before posting and
        // the handler reads the field when it runs, so two quick renames both end up showing the
        // later name.
        if (groupID.equals(groupId)) {
            this.groupName = groupName;
            handler.sendEmptyMessage(GroupInfoHandler.MSG_TYPE_UPDATE_GROUP_NAME);
        }
    }

    /**
     * 当前成员是新加入该群的
     */
    @Override
    public void joinNewGroup(SIXmppGroupInfo groupInfo) {
        // Joining flips the button to chat; leaveGroup flips it back to join.
        if (groupInfo.groupid.equals(groupId)) {
            handler.sendEmptyMessage(GroupInfoHandler.MSG_TYPE_JOIN);
        }
    }

    /**
     * Member and role changes touch no field shown on this screen, so these callbacks do nothing.
     */
    @Override
    public void joinMember(String groupID, ArrayList<String> list) {

    }

    @Override
    public void removeMember(String groupID, String member) {

    }

    @Override
    public void queryMember(String groupID) {

    }

    @Override
    public void leaveGroup(String groupID, String owner) {
        if (groupID.equals(groupId)) {
            handler.sendEmptyMessage(GroupInfoHandler.MSG_TYPE_LEAVE);
        }
    }

    @Override
    public void updRoleType(String groupID, String person, SIXmppGroupInfo.RoleType roleType) {

    }

    class GroupInfoHandler extends Handler {

        public static final int MSG_TYPE_JOIN = 0;
        public static final int MSG_TYPE_LEAVE = 1;
        public static final int MSG_TYPE_UPDATE_GROUP_NAME = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_JOIN:
                    joinView.setText(R.string.chat);
                    break;
                case MSG_TYPE_LEAVE:
                    joinView.setText(R.string.join_group_op);
                    break;
                case MSG_TYPE_UPDATE_GROUP_NAME:
                    groupNameView.setText(groupName);
                    break;
            }
        }
    }

}
