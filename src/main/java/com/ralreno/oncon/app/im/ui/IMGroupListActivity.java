/*
 * Lists the group chats held locally, each with a member count, and keeps that list current. The
 * activity is itself the group-manager listener. Join and leave events add or drop entries in the
 * shared groups list on the UI thread, and every event that is handled posts message 1 to the
 * handler, which only redraws the adapter. The list is rebuilt from ChatSessionManager in onCreate
 * and again on every onResume. Tapping a row opens that group's message list, and the title
 * buttons either go back or open group creation, each logging an analytics event.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.ChatSessionManager;
import unnamed.GroupSearchAdapter;
import unnamed.ImManager;

/**
 * 群聊列表
 */
public class IMGroupListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SIXmppGroupManagerListener {

    private ListView listView;
    private GroupSearchAdapter adapter;

    /**
     * Backing list handed to the adapter once; later refreshes clear and refill this same
     * instance.
     */
    private ArrayList<SIXmppGroupInfo> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initListView();
        refreshList();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImManager.getInstance().getGroupChatManager()
                .removeGroupManagerListener(this);
    }

    public void initLayout() {
        setContentView(R.layout.app_im_group_list);
    }

    public void initListView() {
        listView = (ListView) findViewById(R.id.im_group_list_LV);
    }

    public void refreshList() {
        // Reused rather than replaced, because the adapter created below keeps this list
        // reference.
        if (groups == null) {
            groups = new ArrayList<SIXmppGroupInfo>();
        } else {
            groups.clear();
        }
        groups.addAll(ChatSessionManager.getInstance().getContactGroups());
        // each row shows the members the phone holds of the group, its owners among them
        for (SIXmppGroupInfo group : groups) {
            group.count = ChatSessionManager.getInstance().getGroup(group.groupid).getAllMembers().size();
        }
        // The adapter is created on the first call only; later calls just notify it of the
        // refilled list.
        if (adapter == null) {
            adapter = new GroupSearchAdapter(this, groups);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void registerListeners() {
        ImManager.getInstance().getGroupChatManager()
                .addGroupManagerListener(this);
        listView.setOnItemClickListener(IMGroupListActivity.this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                AnalyticsAgent.logEventCode(getApplicationContext(),
                        AppConstants.EVENT_GROUP_LIST_BACK, null, null);
                finish();
                break;
            case R.id.common_title_TV_right:
                AnalyticsAgent.logEventCode(getApplicationContext(),
                        AppConstants.EVENT_GROUP_LIST_ADD, null, null);
                startActivity(new Intent(IMGroupListActivity.this,
                        CreateGroupActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void joinMember(String groupid,
                           ArrayList<String> newmembers) {
        // Only a redraw is requested; stored member counts are recomputed in refreshList, not
        // here.
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void joinNewGroup(final SIXmppGroupInfo groupInfo) {
        // The list is changed inside runOnUiThread, the same thread the adapter reads it on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isExit = false;
                try {
                    Iterator<SIXmppGroupInfo> it = groups.iterator();
                    while (it.hasNext()) {
                        SIXmppGroupInfo exitInfo = it.next();
                        // Matched by groupid, so a repeated join event for a listed group adds no
                        // duplicate; a new entry keeps whatever count it arrived with until the
                        // next refreshList.
                        if (groupInfo.groupid.equals(exitInfo.groupid)) {
                            isExit = true;
                            break;
                        }
                    }
                    if (!isExit) {
                        groups.add(groupInfo);
                    }
                } catch (Exception e) {
                }
                // Posted even when nothing changed or the scan threw, so a redraw always follows.
                handler.obtainMessage(1).sendToTarget();
            }
        });
    }


    /**
     * Drops the whole group from the list when a leave event names it, whichever memberid left.
     */
    public void leaveGroup(final String groupid, String memberid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SIXmppGroupInfo removegInfo = null;
                try {
                    Iterator<SIXmppGroupInfo> it = groups.iterator();
                    while (it.hasNext()) {
                        SIXmppGroupInfo existGroupInfo = it.next();
                        // Only the first entry with a matching id is taken; the break ends
                        // iteration before the list is modified, so the iterator is not used after
                        // the removal.
                        if (groupid.equals(existGroupInfo.groupid)) {
                            removegInfo = existGroupInfo;
                            break;
                        }
                    }
                    if (removegInfo != null) {
                        groups.remove(removegInfo);
                    }
                } catch (Exception e) {
                }
                handler.obtainMessage(1).sendToTarget();
            }
        });
    }

    @Override
    public void removeMember(String groupname,
                             String removedmember) {
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void updGroupName(String groupname, String name) {
        // Only a redraw is requested; the name argument is not written anywhere here.
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(IMGroupListActivity.this,
                IMGroupMessageListActivity.class);
        // position indexes the same groups list the adapter shows; the id goes in the "data"
        // extra, the key IMGroupChangeNameActivity also reads its group id from.
        intent.putExtra("data", groups.get(position).groupid);
        startActivity(intent);
    }

    @Override
    public void queryMember(String groupid) {
        handler.obtainMessage(1).sendToTarget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from a group's chat or settings, the members it holds now
        refreshList();
        AnalyticsAgent.setAppVersion(AppConstants.EVENT_GROUP_LIST_RESUME);
    }

    /**
     * Static, and reaches the activity only through a WeakReference, so a queued message does not
     * keep a finished activity reachable; once it is collected, messages are dropped.
     */
    static class GroupListHandler extends Handler {

        WeakReference<IMGroupListActivity> activityRef;

        GroupListHandler(IMGroupListActivity activity) {
            activityRef = new WeakReference<IMGroupListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            IMGroupListActivity activity = activityRef.get();
            if (msg.what == 1) {
                // Guards against both a collected activity and a message that arrives before
                // refreshList has built the adapter.
                if (activity != null && activity.adapter != null)
                    activity.adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Built with the default Handler constructor during activity creation on the main thread, so
     * messages posted from any callback are handled on the main thread.
     */
    GroupListHandler handler = new GroupListHandler(this);

	@Override
	public void updRoleType(String groupid, String operator, SIXmppGroupInfo.RoleType newRole) {

	}
}
