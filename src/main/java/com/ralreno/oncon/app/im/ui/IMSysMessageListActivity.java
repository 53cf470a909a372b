/*
 * Lists the system messages of one chat session, newest first, and keeps the list current while
 * the screen is open. The session is looked up in ChatSessionManager by the "data" extra, with its
 * country code stripped; if none exists, an empty P2P session is created and registered. All
 * stored messages are loaded once, and incoming messages for this chat are added on the main
 * thread through ListRefreshHandler message 300, which re-sorts the list and refreshes it. The
 * activity registers itself as a received-message listener and a message-delete listener in
 * onCreate and removes both in onDestroy. A RESULT_OK reply to request 1001 updates the matching
 * row in place.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppConfig2;
import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ChatSession;
import unnamed.GroupAuditMessageAdapter;
import unnamed.ImManager;
import unnamed.MessageNotifier;
import unnamed.MessageTimeDescComparator;
import unnamed.StringUtils;

public class IMSysMessageListActivity extends BaseActivity implements ChatSessionManager.MessageDeleteListener,SIXmppReceiveMessageListener{

	private GroupAuditMessageAdapter adapter;
	private ListView listView = null;
	private TitleView titleView;
	private String chatId = "";
	private String title = "";
	private String entrance = "";

	private ChatSession conversation;
	private ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
	private ListRefreshHandler handler = new ListRefreshHandler();

	String contactName;

	/**
	 * Static, so all instances share one comparator; sortMessages creates it lazily.
	 */
	static MessageTimeDescComparator sortComparator = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = getIntent().getExtras();
		chatId = b.getString("data");
		chatId = ImUtils.stripCountryCode(chatId);
		if (b.containsKey("entrance")) {
			entrance = b.getString("entrance");
		}
		
		if (b.containsKey("key_contactinfo_name")){
			contactName = b.getString("key_contactinfo_name");
		}
		// An existing session is reused; otherwise a new P2P session with the still-empty title is
		// created and registered under chatId.
		if(ChatSessionManager.getInstance().getThreads().containsKey(chatId)){
			conversation = ChatSessionManager.getInstance().getThreads().get(chatId);
		} else {
			conversation = new ChatSession(chatId, title,
					new ArrayList<SIXmppMessage>(), ChatSession.ChatType.P2P);
			ChatSessionManager.getInstance().addThread(chatId, conversation);
		}
		// containsKey can be true while the stored value is null, so null is checked again and
		// replaced with a fresh session.
		if (conversation == null) {
			conversation = new ChatSession(chatId, title,
					new ArrayList<SIXmppMessage>(), ChatSession.ChatType.P2P);
			ChatSessionManager.getInstance().addThread(chatId, conversation);
		} else {
			title = conversation.getDisplayName();
		}

		// When the session has no display name, or the name is just the raw chatId, the fixed
		// message-center title is used instead.
		if (StringUtils.isEmpty(conversation.getDisplayName())
				|| chatId.equals(conversation.getDisplayName())) {
			title = getString(R.string.messageCenter_4);
		}
		setContentView(R.layout.app_im_sys_message);
		listView = (ListView) findViewById(R.id.im_sys_message__list);
		initList();		
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(title);
		
		ImManager.getInstance().getConnection().addReceivedMessageListener(this);
		ChatSessionManager.getInstance().addMessageDeleteListener(this);
		
	}

	private void initList(){
		// Offset 0 with a limit equal to the message count loads every stored message for the
		// chat, in "desc" order.
		messages.addAll(ChatSessionManager.getInstance().getMessagesByLimit(chatId,0,
				ChatSessionManager.getInstance().getMessageCount(chatId),"desc"));
		adapter = new GroupAuditMessageAdapter(this, messages);
		listView.setAdapter(adapter);
		listView.smoothScrollToPosition(0);
	}
	
	private void refreshList() {
		if (messages != null) {
			// 排序一遍
			sortMessages();
			listView.requestLayout();
			adapter.notifyDataSetChanged();
		}
	}

	protected void onResume() {
		// While this screen is visible, notifications for the chat are silenced and its unread
		// count and notification are cleared; onPause turns silencing back off.
		MessageNotifier.getInstance().silenceSession(chatId);
		MessageNotifier.getInstance().clearUnreadForChat(conversation);
		//清空所有
		MessageNotifier.getInstance().cancelChatNotification(conversation);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MessageNotifier.getInstance().unsilenceSession(chatId);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finishWithAnim();
		}
	}

	private void finishWithAnim() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithAnim();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		MessageNotifier.getInstance().clearUnreadForChat(conversation);
		ImManager.getInstance().getConnection().removeReceivedMessageListener(this);
		ChatSessionManager.getInstance().removeMessageDeleteListener(this);		
		super.onDestroy();
		messages.clear();
	}

	/**
	 * 消息接收监听
	 */
	@Override
	public void receiveMessage(String xmppId, final SIXmppMessage message) {
		if (message == null || xmppId == null) {
			return;
		}
		// The add is posted to the handler so the list is changed only on the handler's thread;
		// the 300 message is queued after that runnable, so the refresh already sees the new
		// message.
		if (xmppId.equals(chatId)) {
			MessageNotifier.getInstance().clearUnreadForChat(conversation);
			handler.post(new Runnable() {
				@Override
				public void run() {
					messages.add(message);
				}
			});
			handler.sendEmptyMessage(300);
		}
	}

	@SuppressLint("HandlerLeak")
	class ListRefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				if (listView != null) {
					refreshList();
				}
			}
		}
	}

	/**
	 * 按消息发生时间排序
	 */
	private void sortMessages() {
		// If sorting throws, the error is logged and the list keeps whatever order it had.
		try {
			if (sortComparator == null) {
				sortComparator = new MessageTimeDescComparator();
			}
			Collections.sort(messages, sortComparator);
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	@Override
	public void onSessionCleared(String cId) {
		// Only a clear for this chat empties the list; the refresh then shows it empty.
		if(cId.equals(chatId)){
			messages.clear();
			handler.sendEmptyMessage(300);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code this check expects from the detail screen, which replies with
		// msgId and operateType.
		if(requestCode==1001&&resultCode==RESULT_OK){
			// Any exception here, such as no cached holder for msgId, is caught and ignored, and
			// the row stays as it was.
			try {
				String msgId = data.getStringExtra("msgId");
				GroupAuditMessageAdapter.ViewHolder viewHolder = adapter.holders.get(msgId);
				
				for (int i = 0; i < messages.size(); i++) {
					SIXmppMessage msg  = messages.get(i);
					// The message's text is reloaded from storage so a later rebuild of the row
					// shows the updated content.
					if(msgId.equals(msg.id)){
						msg.textContent = ChatSessionManager.getInstance().getMessage("901", msgId)
								.textContent;
					}
				}
				// operateType "1" labels the row as passed and "2" as refused; background color 0
				// makes the label background transparent.
				if("1".equals(data.getStringExtra("operateType"))){
					viewHolder.resultView.setVisibility(View.VISIBLE);
					viewHolder.resultView.setBackgroundColor(0);
					viewHolder.resultView.setText(R.string.audit_pass);
				}else if("2".equals(data.getStringExtra("operateType"))){
					viewHolder.resultView.setVisibility(View.VISIBLE);
					viewHolder.resultView.setBackgroundColor(0);
					viewHolder.resultView.setText(R.string.audit_refuse);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * These two listener callbacks are required by the interfaces but do nothing here.
	 */
	@Override
	public void viewMessage(String chatId, ArrayList<SIXmppMessage> list) {
		
	}

	@Override
	public void onMessageDeleted(String chatId, String messageId) {
		
	}

}
