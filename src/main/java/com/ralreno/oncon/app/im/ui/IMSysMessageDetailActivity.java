/*
 * Shows one group-join system message and lets the user act on it. The "msg" extra is parsed into
 * a key/value map, and bindData uses its "subtype" and "operateType" entries to choose which
 * buttons are visible. Each button click goes through onClick to submitAudit with a code from "1"
 * to "4". Codes 1–3 build an SIXmppGroupJoinInfo and run group_audit on a background thread, which
 * posts what=1 to ResultHandler on the main thread. On success the handler returns msgId and
 * operateType with RESULT_OK and closes the screen, so the list screen can update the matching
 * row.
 */
package com.ralreno.oncon.app.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.JoinGroupActivity;
import com.ralreno.oncon.api.SIXmppGroupJoinInfo;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.HashMap;

import unnamed.ChatSessionManager;
import unnamed.ChatMessageUtils;
import unnamed.ToastUtils;

public class IMSysMessageDetailActivity extends BaseActivity{

	private ImageView icon;
	private TextView groupNameView;
	private TextView msgView;
	private TextView reasonView;
	private TextView joinButton;
	private TextView acceptButton;
	private TextView rejectButton;
	private TextView resultView;
	
	private LinearLayout splitLayout;
	private RelativeLayout reasonLayout;
	
	/**
	 * These four values are filled by bindData and read later by submitAudit and ResultHandler, so
	 * bindData must run before any button can act.
	 */
	private String groupId;
	private String joiner;
	private String msgId;
	private String groupName;
	/**
	 * Created while the activity is constructed, so its messages are handled on that thread's
	 * looper, where touching views and the progress dialog is allowed.
	 */
	private ResultHandler handler = new ResultHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_sys_message_detail);
		
		// initViews must come first because bindData writes straight into the views it looks up.
		initViews();
		bindData();
	}
	
	private void initViews(){
		icon = (ImageView) findViewById(R.id.im_sys_detail_icon);
		groupNameView = (TextView) findViewById(R.id.im_sys_detail_group_name);
		msgView = (TextView) findViewById(R.id.im_sys_detail_msg);
		reasonView = (TextView) findViewById(R.id.im_sys_detail_reason);
		
		joinButton = (TextView) findViewById(R.id.im_sys_detail_join);
		acceptButton = (TextView) findViewById(R.id.im_sys_detail_accept_join);
		rejectButton = (TextView) findViewById(R.id.im_sys_detail_reject_join);
		resultView = (TextView) findViewById(R.id.im_sys_detail_result);
		
		splitLayout = (LinearLayout) findViewById(R.id.split);
		reasonLayout = (RelativeLayout) findViewById(R.id.im_sys_detail_reason_LL);
	}
	
	private void bindData(){
		
		Intent intent = getIntent();
		
		// The map supplies groupId, joiner, groupName, joinReason, subtype, operateType,
		// joinerName and adminName; keys missing from the message come back as null.
		HashMap<String, String> paramsMap = ChatMessageUtils.parseParams(intent.getStringExtra("msg"));
		
		groupId = paramsMap.get("groupId");
		joiner = paramsMap.get("joiner");
		groupName=paramsMap.get("groupName");
		groupNameView.setText(groupName);
		
		msgId = intent.getStringExtra("msgId");
		reasonView.setText(paramsMap.get("joinReason"));
		
		// The default group drawable is set first and stays in place when no cached head bitmap
		// exists for groupId.
		icon.setImageResource(R.drawable.head_mygroup);
		Bitmap groupBitmap = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(groupId);
		if(groupBitmap!=null){
			icon.setImageBitmap(groupBitmap);
		}
		// Subtype "1" is a join request seen by the group's reviewer; an "operateType" entry means
		// it was already handled ("1" passed, "2" refused), and any other value leaves the
		// inflated layout unchanged.
		if(paramsMap.get("subtype").equals("1")){
			msgView.setText(getString(R.string.join_group_msg, paramsMap.get("joinerName"),paramsMap.get("groupName")));
			//审核操作
			if(paramsMap.containsKey("operateType")){
				if(paramsMap.get("operateType").equals("1")){
					joinButton.setVisibility(View.GONE);
					acceptButton.setVisibility(View.GONE);
					rejectButton.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					resultView.setText(getString(R.string.has_pass_apply));
				}else if(paramsMap.get("operateType").equals("2")){
					joinButton.setVisibility(View.GONE);
					acceptButton.setVisibility(View.GONE);
					rejectButton.setVisibility(View.GONE);
					resultView.setVisibility(View.VISIBLE);
					resultView.setText(getString(R.string.has_refuse_apply));
				}
			}else{
				// No operateType means the request is still pending, so only accept and reject are
				// offered.
				joinButton.setVisibility(View.GONE);
				acceptButton.setVisibility(View.VISIBLE);
				rejectButton.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.GONE);
			}
		}else if(paramsMap.get("subtype").equals("2")){
			//通过
			msgView.setText(getString(R.string.audit_ok_msg, paramsMap.get("adminName")));
			// Subtype "2" is an approval notice: there is nothing to do, so every action, the
			// divider and the reason row are hidden.
			joinButton.setVisibility(View.GONE);
			acceptButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			splitLayout.setVisibility(View.GONE);
			reasonLayout.setVisibility(View.GONE);
		}else if(paramsMap.get("subtype").equals("3")){
			//驳回
			msgView.setText(getString(R.string.audit_refuse_msg, paramsMap.get("adminName")));
			// Subtype "3" is a rejection notice; only the join button stays, which leads to
			// submitAudit("4") so the user can apply again.
			joinButton.setVisibility(View.VISIBLE);
			acceptButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.GONE);
			resultView.setVisibility(View.GONE);
			splitLayout.setVisibility(View.GONE);
			reasonLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The code comes from onClick: "1" accept, "2" reject, "3" reject and blacklist, "4" join the
	 * group again.
	 */
	private void submitAudit(String type){
		final SIXmppGroupJoinInfo info = new SIXmppGroupJoinInfo();
		info.msgId = msgId;
		info.groupId = groupId;
		info.joiner = joiner;
		// The auditor is the signed-in account's bound phone number.
		info.auditor = AccountData.getInstance().getBindphonenumber();
		if("1".equals(type)){
			info.operateType = "1";
		}else if("2".equals(type)){
			info.operateType = "2";
		}else if("3".equals(type)){
			// Reject-and-blacklist goes to the server as operateType "2" with blacklist 1, and
			// ResultHandler uses the blacklist flag to tell the two kinds of rejection apart.
			info.operateType = "2";
			info.blacklist = 1;
		}else if("4".equals(type)){
			// An existing session for groupId means the user is already a member, so a toast
			// replaces the join screen.
			if(ChatSessionManager.getInstance().getGroup(groupId)!=null){
				//已经加入过了
				ToastUtils.makeToast(this, getString(R.string.has_join_group), 49, 0, 15, 0).show();
			}else{
				//去加入
				Intent intent = new Intent(this, JoinGroupActivity.class);
				intent.putExtra("groupName", groupName);
				intent.putExtra("groupID", groupId);
				startActivity(intent);
			}
			// The join path never reaches the network audit below.
			return ;
		}
		// progressDialog comes from BaseActivity; it is shown only when not already showing, so a
		// second tap does not show it twice.
		if(!progressDialog.isShowing()){
			progressDialog.setMessage(R.string.moreapp_downloading);
			progressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// group_audit blocks, so it runs off the main thread; its result code travels as
				// arg1 and the info object as obj, and 0 counts as success in the handler.
				int resultcode = info.group_audit();
				handler.obtainMessage(1, resultcode, 0, info).sendToTarget();
			}
		}).start();
	}

	/**
	 * Handles only what=1, the audit result posted by submitAudit's worker thread.
	 */
	@SuppressLint("HandlerLeak")
	class ResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://收到加入群审核结果
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
					progressDialog.cancel();
				}
				// A non-empty server resultMsg takes priority; otherwise a local success or
				// failure string is used.
				String toastMsg = "";
				SIXmppGroupJoinInfo info = (SIXmppGroupJoinInfo) msg.obj;
				if("1".equals(info.operateType)){
					//同意
					if(msg.arg1==0){
						toastMsg = TextUtils.isEmpty(info.resultMsg)?getString(R.string.audit_success):info.resultMsg;
					}else{
						toastMsg = TextUtils.isEmpty(info.resultMsg)?getString(R.string.audit_fail):info.resultMsg;
					}
				}else if("2".equals(info.operateType)){
					//驳回
					if(info.blacklist==0){
						if(msg.arg1==0){
							toastMsg = TextUtils.isEmpty(info.resultMsg)?getString(R.string.refuse_success):info.resultMsg;
						}else{
							toastMsg = TextUtils.isEmpty(info.resultMsg)?getString(R.string.refuse_fail):info.resultMsg;
						}
					}else if(1 == info.blacklist){
						if(msg.arg1==0){
							toastMsg = "加入黑名单成功";
						}else{
							toastMsg = "加入黑名单失败";
						}
					}
				}
				ToastUtils.makeToast(IMSysMessageDetailActivity.this, toastMsg, 49, 0, 15, 0).show();				
				// Only a result code of 0 closes the screen; on failure the screen stays open so
				// the user can try again.
				if(msg.arg1==0){
					//成功，返回结果以更新列表页
					Intent intent= new Intent();
					intent.putExtra("msgId", msgId);
					// The list screen's onActivityResult reads these two extras to refresh the row
					// with the same msgId.
					intent.putExtra("operateType", info.operateType);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// super.onClick runs after any of these branches, including after finish().
		int vId = view.getId();
		if (vId == R.id.common_title_TV_left) {
			finish();
		}else if(vId==R.id.im_sys_detail_accept_join){
			submitAudit("1");
		}else if(vId==R.id.im_sys_detail_reject_join){
			submitAudit("2");
		}else if(vId==R.id.im_sys_detail_reject_block){
			submitAudit("3");
		}else if(vId==R.id.im_sys_detail_join){
			submitAudit("4");
		}
		super.onClick(view);
	}
}
