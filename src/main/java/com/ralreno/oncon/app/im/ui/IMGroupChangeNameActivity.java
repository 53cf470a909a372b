/*
 * Screen for editing a group chat's name. It fills a text field with the group's current display
 * name and keeps that field in step with rename events for the same group while the screen is
 * open. On confirm it returns the trimmed new name to the caller as the "result" extra with
 * RESULT_OK, and renames nothing itself. The group id arrives in the "data" extra and is used by
 * both the field setup and the listener. The listener is registered in onCreate and removed in
 * onDestroy, and a leave event for the group closes the screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;

import java.util.ArrayList;

import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;
import unnamed.ImManager;
import unnamed.NetworkInfoHelper;
import unnamed.StringUtils;

/**
 * 修改群聊名称
 */
public class IMGroupChangeNameActivity extends BaseActivity {

    private EditText nameEdit;

    /**
     * Id of the group being renamed; onCreate turns a missing extra into an empty string, so the
     * equals calls in the listener never run on null.
     */
    private String groupId = null;

    /**
     * Created as a field while the activity is built on the main thread, so its messages are
     * handled there, where the EditText may be touched.
     */
    private NameUpdateHandler handler = new NameUpdateHandler();

    /**
     * Name shown when the screen opened, or an empty string; the confirm step compares the edited
     * text with it. Rename events update the field but never this value.
     */
    private String groupname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            groupId = extras.getString("data");
        }
        if (groupId == null) {
            groupId = "";
        }

        initView();
        registerGroupListener();
    }

    private void initView() {
        // Looked up before the layout is set; a missing group and a null display name both leave
        // the field empty.
        ImGroupInfo groupObj = ChatSessionManager.getInstance().getGroup(groupId);
        setContentView(R.layout.app_im_changename);
        nameEdit = (EditText) findViewById(R.id.im_changename_EditText_text);
        if (groupObj != null && groupObj.getDisplayName()!=null ) {
            groupname = groupObj.getDisplayName();
        } else {
            groupname = "";
        }
        nameEdit.setText(groupname);
    }

    private SIXmppGroupManagerListener groupListener;

    private void registerGroupListener() {
        groupListener = new SIXmppGroupManagerListener() {

            @Override
            public void joinMember(String groupid, ArrayList<String> newmembers) {
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo groupInfo) {

            }

            @Override
            public void leaveGroup(String groupid, String memberid) {

                // Any leave event for this group closes the screen, whichever memberid it carries;
                // only the event's id is null-checked, because groupId is never null after
                // onCreate.
                if (groupid != null && groupId.equals(groupid)) {
                    finish();
                }
            }

            @Override
            public void removeMember(String groupname, String removedmember) {
            }

            // The rename callback can arrive off the main thread, so the new name goes through the
            // handler to touch the EditText. Only a rename of this group overwrites the field.
            @Override
            public void updGroupName(String groupname, String name) {
                if (groupname == null || !groupId.equals(groupname)) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = name;
                handler.sendMessage(msg);
            }
            @Override
            public void queryMember(String groupid) {
            }
			@Override
			public void updRoleType(String groupid, String operator, SIXmppGroupInfo.RoleType newRole) {

			}

        };
        ImManager.getInstance().getGroupChatManager()
                .addGroupManagerListener(groupListener);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the manager drops this screen's listener when
        // it closes.
        ImManager.getInstance().getGroupChatManager()
                .removeGroupManagerListener(groupListener);
        super.onDestroy();
    }

    class NameUpdateHandler extends Handler{
        private NameUpdateHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 1, the code updGroupName sends, is handled; its payload is the new name
            // string.
            if(msg.what ==1){
                String name = (String)msg.obj;
                nameEdit.setText(name);
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case  R.id.common_title_TV_left:
                finish();
                break;
            case R.id.common_title_TV_right:{
                // Checks run in order: network, non-empty name, then changed name. Each failure
                // shows a toast and keeps the screen open.
                if(!NetworkInfoHelper.isNetworkAvailable(IMGroupChangeNameActivity.this)){
                    toastToMessage(R.string.im_warning_network_check2);
                    return;
                }
                // Trimmed first, so "   " counts as empty and " Team " counts as unchanged when
                // the original name is "Team".
                String newName = nameEdit.getText().toString().trim();
                if(StringUtils.isEmpty(newName)){
                    String message = getString(R.string.please_enter)+getString(R.string.im_groupname);
                    toastToMessage(message);
                    return;
                }
                if(groupname.equals(newName)){
                    toastToMessage(R.string.im_group_name_not_change);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("result", newName);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            default:
                break;
        }
    }


}
