/*
 * Settings screen for one-to-one chat with the contact whose id arrives in the "onconid" extra. It
 * reads the stored P2P attributes from ChatSessionManager to draw the push, sound and pin
 * switches, and each tap writes the new value before updating the screen. A popup offers syncing
 * this chat's history or all history: a background thread asks the server for a zip URL,
 * messageHandler downloads the zip on another thread and passes it to ChatHistoryImporter, and the
 * import result comes back to the handler. The handler then updates chat threads, notifies
 * listeners registered under "LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG" and hides the progress
 * dialog.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.ButtonPopupWindow;
import unnamed.ChatHistoryImporter;
import unnamed.ChatSessionManager;
import unnamed.CompletionCallback;
import unnamed.FileDownloader;
import unnamed.Logger;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.ZipHelper;

public class IMP2PSettingActivity extends BaseActivity{
	private com.ralreno.oncon.api.SIXmppP2PInfo p2pInfo;
	private String onconId; 
	private ImageView newMsgNotiImage,msgNotiSoundImage,setTopImage;
	private MsgRoundAngleImageView headImage;
	private OnconServiceClient syncManager;
	private ButtonPopupWindow syncDialog;
	private ChatHistoryImporter syncTask;
	private com.ralreno.oncon.widget.RoundAngleImageView addImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extras the id stays null.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			onconId = extras.getString("onconid");
		}else{
			onconId = null;
		}
		// Created before initView because the sync buttons built there call methods that use it.
		syncManager = new OnconServiceClient(IMP2PSettingActivity.this);
		initView();
		// Must follow initView, since it sets images on the views found there.
		refreshSettings();
		afterInit();
	}
	
	private void initView(){
		setContentView(R.layout.app_im_p2p_setting);
		newMsgNotiImage = (ImageView) findViewById(R.id.im_p2p_setting_Image_newMsgNoti);
		msgNotiSoundImage = (ImageView) findViewById(R.id.im_p2p_setting_Image_msgNotiSound);
		setTopImage = (ImageView) findViewById(R.id.im_p2p_setting_Image_setTopChat);
		headImage = (MsgRoundAngleImageView) findViewById(R.id.im_p2p_setting_head);
		addImage = (com.ralreno.oncon.widget.RoundAngleImageView) findViewById(R.id.im_p2p_setting_add);
		
		syncDialog = new ButtonPopupWindow(this);
		syncDialog.setTitle(R.string.sync_msg_p2p_group);
		// Each sync button closes the popup and shows a progress dialog, which stays up until
		// messageHandler receives 10001, 10002, 10003 or 10004.
		syncDialog.addButton(R.string.sync_msg_for_current, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncDialog.dismiss();
				showProgressDialog(R.string.sync_msg_for_current_now, false);
				syncCurrentMsgs();
			}
		}, false);
		syncDialog.addButton(R.string.sync_msg_for_all, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncDialog.dismiss();
				showProgressDialog(R.string.sync_msg_for_all_now, false);
				syncAllMsgs();
			}
		}, false);
		if(AppConfig2.showP2PAddMember){
			addImage.setVisibility(View.VISIBLE);
		}else{
			addImage.setVisibility(View.GONE);
		}
	}
	
	private void refreshSettings(){
		// When no stored info exists, a new SIXmppP2PInfo stands in, and each switch compares its
		// field with "1", so a missing value reads as off.
		p2pInfo = ChatSessionManager.getInstance().getP2PInfo(onconId);
		if(null == p2pInfo){
			p2pInfo = new SIXmppP2PInfo();
		}
		newMsgNotiImage.setImageResource("1".equals(p2pInfo.push)?R.drawable.btn_check_on_normal:R.drawable.btn_check_off_normal);
		if("1".equals(p2pInfo.push)){
			msgNotiSoundImage.setEnabled(true);
		}else{
			msgNotiSoundImage.setEnabled(false);
		}
		// The sound switch shows on only when push and tone are both "1"; push "1" with tone "0"
		// leaves it enabled but drawn off.
		msgNotiSoundImage.setImageResource(("1".equals(p2pInfo.push) && "1".equals(p2pInfo.tone))?R.drawable.btn_check_on_normal:R.drawable.btn_check_off_normal);
		setTopImage.setImageResource("1".equals(p2pInfo.top)?R.drawable.btn_check_on_normal:R.drawable.btn_check_off_normal);
		headImage.setMobile(onconId);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.im_p2p_setting_RL_syncSevenDayMsg){
			if (syncDialog != null && !syncDialog.isShowing()) {
				syncDialog.showAtLocation((View) findViewById(R.id.topLayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}else if (id == R.id.common_title_TV_left) {
			finish();
		}else if (id == R.id.im_p2p_setting_Image_setTopChat) {//置顶聊天
			// Each toggle changes the image and the local p2pInfo only if setP2PAttributes returns
			// true, so a failed write leaves the screen as it was.
			if("1".equals(p2pInfo.top)){
				if(ChatSessionManager.getInstance().setP2PAttributes(onconId, "top", "0")){
					setTopImage.setImageResource(R.drawable.btn_check_off_normal);
					p2pInfo.top = "0";
					// Pinning also updates the session's top flag alongside the stored attribute.
					ChatSessionManager.getInstance().setTop(onconId, "0", false);
				}
			}else{
				if(ChatSessionManager.getInstance().setP2PAttributes(onconId, "top", "1")){
					setTopImage.setImageResource(R.drawable.btn_check_on_normal);
					p2pInfo.top = "1";
					ChatSessionManager.getInstance().setTop(onconId, "1", false);
				}
			}
		}else if (id == R.id.im_p2p_setting_Image_newMsgNoti) {//新消息通知
			if("1".equals(p2pInfo.push)){
				if(ChatSessionManager.getInstance().setP2PAttributes(onconId, "push", "0")){
					newMsgNotiImage.setImageResource(R.drawable.btn_check_off_normal);
					p2pInfo.push = "0";
					// Turning push off disables and clears the sound switch but keeps the stored
					// tone, so turning push on again redraws the sound switch from that tone.
					msgNotiSoundImage.setEnabled(false);
					msgNotiSoundImage.setImageResource(R.drawable.btn_check_off_normal);
				}
			}else{
				if(ChatSessionManager.getInstance().setP2PAttributes(onconId, "push", "1")){
					newMsgNotiImage.setImageResource(R.drawable.btn_check_on_normal);
					p2pInfo.push = "1";
					msgNotiSoundImage.setEnabled(true);
					if("1".equals(p2pInfo.tone)){
						msgNotiSoundImage.setImageResource(R.drawable.btn_check_on_normal);
					}else{
						msgNotiSoundImage.setImageResource(R.drawable.btn_check_off_normal);
					}
				}
			}
		}else if (id == R.id.im_p2p_setting_Image_msgNotiSound) {//声音提醒
			if("1".equals(p2pInfo.tone)){
				if(ChatSessionManager.getInstance().setP2PAttributes(onconId, "tone", "0")){
					msgNotiSoundImage.setImageResource(R.drawable.btn_check_off_normal);
					p2pInfo.tone = "0";
				}
			}else{
				if(ChatSessionManager.getInstance().setP2PAttributes(onconId, "tone", "1")){
					msgNotiSoundImage.setImageResource(R.drawable.btn_check_on_normal);
					p2pInfo.tone = "1";
				}
			}
		}else if (id == R.id.im_p2p_setting_add){
			// Opens the contact picker with launch 12 and this contact's id, then closes this
			// screen.
			Intent intent = new Intent(IMP2PSettingActivity.this, ContactMsgCenterActivity.class);
			intent.putExtra("launch", 12);
			intent.putExtra("onconid", onconId);
			startActivity(intent);
			finish();
		}else if(id == R.id.im_p2p_setting_RL_clearAllMsgs){
			ChatSessionManager.getInstance().clearMessages(onconId);
			super.toastToMessage(R.string.clear_end);
		}
		// Reached for every click id, after any branch above has run.
		super.onClick(v);
	}
	
	/**
	 * Runs the download request on a background thread and reports through messageHandler. 10000
	 * carries the zip URL, 10003 a server error text, 10004 a generic failure and 10002 no
	 * network. A code other than "0" or "1", or a missing code, is also posted as 10004.
	 */
	public void syncCurrentMsgs(){
		if(NetworkInfoHelper.isNetworkAvailable(IMP2PSettingActivity.this)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ServiceResult result = new ServiceResult();
					result = syncManager.downloadP2pMsg(onconId, "", "", "");
					if(result != null){
						if("0".equals(result.getCode())){
							String path = (String) result.getData();
							if(!TextUtils.isEmpty(path)){
								Message message = new Message();
								message.what = 10000;
								message.obj = path;
								messageHandler.sendMessage(message);
							}else{
								messageHandler.sendEmptyMessage(10004);
							}
						}else if ("1".equals(result.getCode())) {
							String errorMessage = result.getMessage();
							Message message = new Message();
							message.what = 10003;
							message.obj = errorMessage;
							messageHandler.sendMessage(message);
						}else{
							messageHandler.sendEmptyMessage(10004);
						}
					}else{
						messageHandler.sendEmptyMessage(10004);
					}
				}
			}).start();
		}else{
			messageHandler.sendEmptyMessage(10002);
		}
	}
	
	/**
	 * Same flow as syncCurrentMsgs but asks for every chat's history, and a non-empty zip URL is
	 * posted as 10005 instead of 10000.
	 */
	public void syncAllMsgs(){
		if(NetworkInfoHelper.isNetworkAvailable(IMP2PSettingActivity.this)){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ServiceResult result = new ServiceResult();
					result = syncManager.downloadMessages("", "");
					if(result != null){
						if("0".equals(result.getCode())){
							String path = (String) result.getData();
							if(!TextUtils.isEmpty(path)){
								Message message = new Message();
								message.what = 10005;
								message.obj = path;
								messageHandler.sendMessage(message);
							}else{
								messageHandler.sendEmptyMessage(10004);
							}
						}else if ("1".equals(result.getCode())) {
							String errorMessage = result.getMessage();
							Message message = new Message();
							message.what = 10003;
							message.obj = errorMessage;
							messageHandler.sendMessage(message);
						}else{
							messageHandler.sendEmptyMessage(10004);
						}
					}else{
						messageHandler.sendEmptyMessage(10004);
					}
				}
			}).start();
		}else{
			messageHandler.sendEmptyMessage(10002);
		}
	}
	
	/**
	 * Created as a field while the activity is being built, so it runs on the main thread, which
	 * is why the download and import below are moved to a new thread.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			//下载消息压缩包并导入
			case 10000:
			case 10005:
				final String path = (String) msg.obj;
				// The message code picks the zip name and import type together: 10005 writes
				// all.zip and imports ALL, and 10000 writes p2p.zip and imports P2P.
				final String zipPath = ZipHelper.msgZipDir+(msg.what == 10005 ? "all.zip" : "p2p.zip");
				final ChatHistoryImporter.ImportType importType = msg.what == 10000 ? ChatHistoryImporter.ImportType.P2P : ChatHistoryImporter.ImportType.ALL;
				final File file = new File(zipPath);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						FileDownloader d = new FileDownloader();
						d.filePath = file.getAbsolutePath();
						d.url = path;
						boolean isSuccess = d.download();
						Logger.log(AppConfig2.logTag, "download zip is "+isSuccess);
						if(isSuccess){
							// The importer is kept in syncTask, and its three callbacks send 10001
							// with the imported map or 10004 on any error or unzip failure.
							syncTask = new ChatHistoryImporter(IMP2PSettingActivity.this, new ChatHistoryImporter.ImportListener() {
								
								@Override
								public void onImported(HashMap<String, SIXmppMessage> result) {
									Message msg = new Message();
									msg.what = 10001;
									msg.obj = result;
									messageHandler.sendMessage(msg);
								}
								
								@Override
								public void onError() {
									messageHandler.sendEmptyMessage(10004);
								}
								
								@Override
								public void onUnzipFailed() {
									messageHandler.sendEmptyMessage(10004);
								}
							});
							syncTask.importFile(file, importType);
						}else{
							// A failed download reports 10004 without trying an import.
							messageHandler.sendEmptyMessage(10004);
						}
					}
				}).start();
				break;
			case 10004:
				hideProgressDialog();
				toastToMessage(R.string.sync_msg_fails);
				break;
			case 10003:
				hideProgressDialog();
				String errorMessage = (String) msg.obj;
				if(!TextUtils.isEmpty(errorMessage)){
					toastToMessage(errorMessage);
				}else{
					toastToMessage(R.string.sync_msg_fails);
				}
				break;
			case 10001:
				hideProgressDialog();
				toastToMessage(R.string.sync_msg_succuss);
				@SuppressWarnings("unchecked")
				HashMap<String, SIXmppMessage> result = (HashMap<String, SIXmppMessage>) msg.obj;
				// The imported map goes to ChatSessionManager before the listeners run.
				ChatSessionManager.getInstance().updateThreads(result);
				List<CompletionCallback> listeners = MyApplication.getInstance().getListeners("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG");
				if(listeners!=null && listeners.size()>0){
					 // Callbacks run over a copy, so a change a callback makes to the registered
					 // list does not change this loop, and each exception is caught so one failing
					 // callback does not stop the rest.
					 List<CompletionCallback> removed = new ArrayList<CompletionCallback>();
					 removed.addAll(listeners);
					 for (int i = 0; i < removed.size(); i++) {
						 try{
							 removed.get(i).onComplete();
						 }catch(Exception e){
							 
						 }
					 }
				}
				break;
			case 10002:
				hideProgressDialog();
				toastToMessage(R.string.sync_msg_no_network);
				break;
			default:
				break;
			}
		};
	};
	
	
	private void afterInit(){}
}
