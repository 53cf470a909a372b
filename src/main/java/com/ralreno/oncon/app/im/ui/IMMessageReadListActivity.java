package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReadMessageListener;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ChatSessionManager;
import unnamed.ContactNameResolver;

/**
 * Who has read a group message and who has not. The message's stored read state
 * ({"readlist":[...], "noreadlist":[...]}) shows at once, and the server's current one replaces
 * it when it arrives, and goes back to the group chat as the result ("msg"). Extras: "onconid" the
 * group, "msgId" the message.
 */
public class IMMessageReadListActivity extends BaseActivity implements SIXmppReadMessageListener {
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<String> rows = new ArrayList<String>();
    private ContactNameResolver nameResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        setContentView(listView);
        nameResolver = ChatSessionManager.getInstance().getContactHelper();

        String roomJID = getIntent().getStringExtra("onconid");
        String msgId = getIntent().getStringExtra("msgId");
        SIXmppMessage message = TextUtils.isEmpty(roomJID) || TextUtils.isEmpty(msgId) ? null
                : IMDataDB.getInstance().queryMessageOfThreadById(roomJID, msgId);
        if (message == null) {
            finish();
            return;
        }
        showReadIds(message.read_ids);
        MsgManager.getInstance().getMessageReadids(roomJID, message, this);
    }

    @Override
    public void readMessage(String roomJID, final SIXmppMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showReadIds(message.read_ids);
                // the group chat takes the message's new state and unread count back
                setResult(IMGroupMessageListActivity.editMsgResultCode, new Intent().putExtra("msg", message));
            }
        });
    }

    private void showReadIds(String readIds) {
        rows.clear();
        JSONObject json = null;
        try {
            json = TextUtils.isEmpty(readIds) ? null : new JSONObject(readIds);
        } catch (Exception e) {
            json = null;
        }
        JSONArray read = json == null ? null : json.optJSONArray("readlist");
        JSONArray unread = json == null ? null : json.optJSONArray("noreadlist");
        rows.add("已读（" + (read == null ? 0 : read.length()) + "）");
        addNames(read);
        rows.add("未读（" + (unread == null ? 0 : unread.length()) + "）");
        addNames(unread);
        adapter.notifyDataSetChanged();
    }

    private void addNames(JSONArray members) {
        for (int i = 0; members != null && i < members.length(); i++) {
            String member = members.optString(i);
            if (!TextUtils.isEmpty(member)) {
                rows.add("    " + nameResolver.getDisplayName(member));
            }
        }
    }
}
