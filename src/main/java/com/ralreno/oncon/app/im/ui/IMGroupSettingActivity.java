/*
 * Presents the settings screen of one group chat, chosen by the "onconid" extra, and carries out
 * the member, notification, naming, exit and history-sync actions started from it. Group state is
 * read from ChatSessionManager and written into the header and member grid by refreshGroupViews.
 * Group-manager events and worker threads never touch views directly; they post codes to the
 * weakly held uiHandler, to syncHandler, or use runOnUiThread. Blocking work such as leaving,
 * kicking, renaming and downloading history runs on new threads or AsyncTasks. Unregistered member
 * numbers come back from RosterRegistrationChecker and feed both the invite banner and the SMS
 * invite dialog.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PauseOnScrollListener;
import com.ralreno.oncon.data.SMSTemplateData;
import com.ralreno.oncon.widget.HeaderGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.AsyncRequester;
import unnamed.ButtonPopupWindow;
import unnamed.ChatHistoryImporter;
import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ChatSender;
import unnamed.CompletionCallback;
import unnamed.ContactDetailLauncher;
import unnamed.FileDownloader;
import unnamed.GroupSettingMemberAdapter;
import unnamed.ImGroupInfo;
import unnamed.ImManager;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.RosterRegistrationChecker;
import unnamed.ServiceResult;
import unnamed.ZipHelper;

public class IMGroupSettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RosterRegistrationChecker.RegistrationListener {
	/* 界面消息 */
	private static final int updinvite = 1;
	/**
	 * Screen codes, together with updinvite, are handled by ActivityHandler. Nothing here posts
	 * inviteResultCode.
	 */
	private static final int updGroupName = 2;
	private static final int exitGroupCode = 4;
	private static final int exitGroupFailCode = 5;
	private static final int fullInteractCloseCode = 7;
	private static final int fullInteractOpenCode = 8;
	private static final int inviteResultCode = 9;
	private static final int queryfinish = 10;
	private static final int refreshMemberCode = 11;

	/* 同步消息 */
	private static final int Zip_SuccessForGroup = 10000;
	/**
	 * Sync codes, together with Zip_SuccessForGroup, are posted to syncHandler. They start at
	 * 10000 so they share no value with the screen codes.
	 */
	private static final int same_Sucess = 10001;
	private static final int same_NetError = 10002;
	private static final int same_failSystem = 10003;
	private static final int same_Fail = 10004;
	private static final int Zip_SuccessForAll = 10005;

	/**
	 * Read from the "onconid" extra, or null when the intent carries no extras. Every
	 * group-manager callback compares its group id against this value.
	 */
	private String groupId;
	/**
	 * A snapshot taken from ChatSessionManager. refreshGroupViews replaces it, and so do several
	 * click handlers before they read a flag. It is null when the manager does not know the group.
	 */
	private ImGroupInfo groupInfo;

	/* 布局View定义 */
	private RelativeLayout inviteLayout;
	private TextView inviteText;
	private HeaderGridView memberGrid;
	private TextView groupNameText;
	private TextView saveResultText;
	private ImageView fullInteractImage;
	private ImageView newMsgNotiImage;
	private ImageView msgSoundImage;
	private ImageView setTopImage;
	private RelativeLayout fullInteractLayout;
	/**
	 * Starts null and is set only after a successful full-interact request, flipping between "1"
	 * and "0".
	 */
	private String fullInteractState;
	private Button exitButton;

	/* 数据定义 */
	private SIXmppGroupManagerListener groupListener;
	private ButtonPopupWindow syncDialog;
	private GroupSettingMemberAdapter memberAdapter;
	/**
	 * Created in onCreate and used from worker threads for both history download requests.
	 */
	private OnconServiceClient groupApi;
	private ChatHistoryImporter zipImporter;

	private RosterRegistrationChecker memberLoader;// 群成员手机注册状态加载类

	private AlertDialog quitDialog;
	private AlertDialog.Builder quitDialogBuilder;

	private String inviteSmsContent;

	/**
	 * Numbers reported as not registered. onStatusesChanged fills it, and the banner and the SMS
	 * dialog read it.
	 */
	private ArrayList<String> inviteNames = new ArrayList<String>();

	/**
	 * Time in milliseconds of the last "no rename right" toast, so that toast appears at most once
	 * every ten seconds.
	 */
	long lastToastTime = 0;
	int tickCount = 0;
	/**
	 * Its messages run on the thread that built the activity, where views may be changed.
	 */
	private ActivityHandler uiHandler = new ActivityHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the group id before anything else, since every later step looks the group up by
		// it.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			this.groupId = b.getString("onconid");
		} else {
			this.groupId = null;
		}
		// Both helpers exist before any view or listener is set up, so a refreshMemberCode message
		// can always reach memberLoader.
		this.groupApi = new OnconServiceClient(this);
		this.memberLoader = new RosterRegistrationChecker(this,
				AccountData.getInstance().getUsername());
		this.memberLoader.setListener(this);
		// Order matters: the views must exist before initListeners attaches grid handlers and
		// before loadGroupInfo writes group data into them.
		initViews();
		initListeners();
		loadGroupInfo();
		// The invite template is loaded last and may arrive later through a server callback.
		loadInviteSmsTemplate();
	}

	/**
	 * Sets the exit label to the one-key-quit text when the bound phone number equals any owner.
	 * It never sets the label back, so for non-owners the layout's own text stays. onClick
	 * compares this label to choose the exit path.
	 */
	private void refreshExitButton() {
		// 群主显示一键退出
		for (String jid : groupInfo.owners) {
			if (AccountData.getInstance().getBindphonenumber().equals(jid)) {
				this.exitButton.setText(getString(R.string.one_key_quit));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops the group manager from posting into a screen that is gone. The
		// listener is null only if initListeners never ran.
		if (this.groupListener != null)
			ImManager.getInstance().getGroupChatManager()
					.removeGroupManagerListener(this.groupListener);
		super.onDestroy();
	}

	/**
	 * Inflates the header that holds every setting row and adds it to the member grid, so the
	 * settings and the members scroll as one list. It also builds two reusable dialogs: the popup
	 * offering history sync for this group or for all chats, and the one-key-quit confirmation.
	 */
	private void initViews() {
		this.setContentView(R.layout.app_im_group_setting);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.app_im_group_setting_header, null);
		this.inviteLayout = (RelativeLayout) headerView
				.findViewById(R.id.im_group_setting_Layout_invite);
		// Stays hidden until onStatusesChanged finds unregistered members.
		inviteLayout.setVisibility(View.GONE);

		this.inviteText = (TextView) headerView
				.findViewById(R.id.im_group_setting_TextView_invite);
		this.groupNameText = (TextView) headerView
				.findViewById(R.id.im_group_setting_TextView_changename);
		this.saveResultText = (TextView) headerView
				.findViewById(R.id.saveResult);
		this.fullInteractImage = (ImageView) headerView
				.findViewById(R.id.im_group_setting_Image_full_interact);
		this.newMsgNotiImage = (ImageView) headerView
				.findViewById(R.id.im_group_setting_Image_newMsgNoti);
		this.msgSoundImage = (ImageView) headerView
				.findViewById(R.id.im_group_setting_Image_msgNotiSound);
		this.setTopImage = (ImageView) headerView
				.findViewById(R.id.im_group_setting_Image_setTopChat);
		this.fullInteractLayout = (RelativeLayout) headerView
				.findViewById(R.id.im_group_setting_RL_full_interact);
		// The full-interact row is shown only when the global config flag is on.
		if (AppConfig2.fullInteractEnabled) {
			fullInteractLayout.setVisibility(View.VISIBLE);
		} else {
			fullInteractLayout.setVisibility(View.GONE);
		}
		this.exitButton = (Button) headerView.findViewById(R.id.settingExitBtn);

		this.memberGrid = (HeaderGridView) this
				.findViewById(R.id.im_group_setting_GridView_list);
		this.memberGrid.addHeaderView(headerView);
		this.memberGrid.setOnScrollListener(new PauseOnScrollListener());
		this.syncDialog = new ButtonPopupWindow(this);
		this.syncDialog.setTitle(R.string.sync_msg_p2p_group);
		this.syncDialog.addButton(R.string.sync_msg_for_current,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The popup closes before the progress dialog opens. A later syncHandler
						// message hides the progress dialog for every outcome, including no
						// network.
						syncDialog.dismiss();
						showProgressDialog(R.string.sync_msg_for_current_now,
								false);
						syncCurrentGroup();
					}
				}, false);

		this.syncDialog.addButton(R.string.sync_msg_for_all,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						syncDialog.dismiss();
						showProgressDialog(R.string.sync_msg_for_all_now, false);
						syncAllGroups();
					}
				}, false);
		// On confirm, one_key_destroy runs for the group id and the bound number on a new thread
		// because it blocks. Success or failure goes to uiHandler, which hides the progress dialog
		// and shows a toast.
		quitDialogBuilder = new AlertDialog.Builder(this)
				.setMessage(R.string.one_key_quit_memo)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								quitDialog.dismiss();
								showProgressDialog(R.string.loading, true);

								/* User clicked OK so do some stuff */
								new Thread() {

									@Override
									public void run() {
										String groupid = groupInfo.groupid;
										String bindphonenumber = AccountData
												.getInstance()
												.getBindphonenumber();
										if (groupInfo.one_key_destroy(groupid,
												bindphonenumber)) {
											uiHandler
													.sendEmptyMessage(exitGroupCode);
										} else {
											uiHandler
													.sendEmptyMessage(exitGroupFailCode);
										}

									}
								}.start();

							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								/* User clicked Cancel */
								quitDialog.dismiss();
							}
						});
		// Built once here and shown from onClick whenever the exit label holds the one-key-quit
		// text.
		quitDialog = quitDialogBuilder.create();

	}

	/**
	 * Wires grid clicks and a group-manager listener. Each callback only checks the group id and
	 * posts a message. queryfinish re-reads the group and redraws the header. refreshMemberCode
	 * starts a new registration check of the members.
	 */
	private void initListeners() {
		this.memberGrid.setOnItemClickListener(this);
		this.memberGrid.setOnItemLongClickListener(this);

		groupListener = new SIXmppGroupManagerListener() {

			@Override
			public void removeMember(String groupid, String memberName) {
				// 群成员成功删除
				if (groupId.equals(groupid)) {
					uiHandler.sendEmptyMessage(queryfinish);
					uiHandler
							.sendEmptyMessage(refreshMemberCode);
				}
			}

			@Override
			public void leaveGroup(String groupId, String member) {
				// 离开群
				if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
					// leaveGroup is the one callback that acts directly: it closes the screen when
					// this group is left.
					finish();
				}
			}

			@Override
			public void joinNewGroup(SIXmppGroupInfo group) {
				// 加入新的群
				if (IMGroupSettingActivity.this.groupId.equals(group.groupid)) {
					uiHandler.sendEmptyMessage(queryfinish);
				}
			}

			@Override
			public void joinMember(String groupid, ArrayList<String> memberList) {
				// 群成员加入到群
				if (IMGroupSettingActivity.this.groupId.equals(groupid)) {
					uiHandler.sendEmptyMessage(queryfinish);
					uiHandler
							.sendEmptyMessage(refreshMemberCode);
				}
			}

			@Override
			public void updGroupName(String groupId, String groupName) {
				// 群名称修改
				if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
					// The new name travels in msg.obj, so the handler sets the label without
					// re-reading the group.
					Message m = new Message();
					m.what = updGroupName;
					m.obj = groupName;
					uiHandler.sendMessage(m);
				}
			}

			@Override
			public void updRoleType(String groupId, String member,
					com.ralreno.oncon.api.SIXmppGroupInfo.RoleType newRole) {
				// 成员角色更新
				if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
					uiHandler.sendEmptyMessage(queryfinish);
				}
			}

			@Override
			public void queryMember(String groupId) {
				// 群成员列表查询完成
				if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
					uiHandler.sendEmptyMessage(queryfinish);
					uiHandler
							.sendEmptyMessage(refreshMemberCode);
				}
			}

		};
		ImManager.getInstance().getGroupChatManager()
				.addGroupManagerListener(groupListener);
	}

	/**
	 * Drives both sync flows on the main thread. A Zip_ code carries the download URL and starts a
	 * worker that downloads the archive and then imports it. The importer callbacks post
	 * same_Sucess or same_Fail back here. Any exception while handling a message is printed and
	 * not rethrown.
	 */
	private Handler syncHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case Zip_SuccessForGroup: {

					final String url = (String) msg.obj;
					// The current-group archive uses the fixed name group.zip under the message
					// zip directory; the all-chats flow uses all.zip.
					String zipPath = ZipHelper.msgZipDir
							+ "group.zip";
					final File zipFile = new File(zipPath);

					new Thread(new Runnable() {

						@Override
						public void run() {

							FileDownloader downloader = new FileDownloader();
							downloader.filePath = zipFile.getAbsolutePath();
							downloader.url = url;
							// download blocks, which is why it runs on its own thread. A false
							// result skips the import and reports same_Fail.
							boolean success = downloader.download();
							Log.d(AppConfig2.logTag, "download zip is "
									+ success);
							if (success) {
								// The importer is kept in zipImporter. Its three callbacks
								// collapse into one success code and one failure code.
								zipImporter = new ChatHistoryImporter(
										IMGroupSettingActivity.this,
										new ChatHistoryImporter.ImportListener() {

											@Override
											public void onImported(
													HashMap<String, SIXmppMessage> threads) {
												Message m = new Message();
												m.what = same_Sucess;
												m.obj = threads;
												syncHandler.sendMessage(m);
											}

											@Override
											public void onError() {
												syncHandler
														.sendEmptyMessage(same_Fail);
											}

											@Override
											public void onUnzipFailed() {
												syncHandler
														.sendEmptyMessage(same_Fail);
											}
										});
								zipImporter.importFile(zipFile,
										ChatHistoryImporter.ImportType.GROUP);
							} else {
								syncHandler.sendEmptyMessage(same_Fail);

							}
						}
					}).start();

				}
					break;
				case same_Sucess: {
					hideProgressDialog();
					IMGroupSettingActivity.this
							.toastToMessage(R.string.sync_msg_succuss);
					// The map is the one handed to onImported, keyed by thread and holding
					// the latest message. The chat list is updated from it before the listeners
					// are notified.
					@SuppressWarnings("unchecked")
					HashMap<String, SIXmppMessage> threads = (HashMap<String, SIXmppMessage>) msg.obj;
					ChatSessionManager.getInstance().updateThreads(threads);

					// The listener list is copied before the loop, so a callback that adds or
					// removes listeners cannot disturb it. An entry that throws, or is not a
					// CompletionCallback, is skipped without stopping the others.
					List<Object> listeners = MyApplication.getInstance()
							.getListeners("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG");
					if (listeners != null && listeners.size() > 0) {
						List<Object> listeners_new = new ArrayList<Object>();
						listeners_new.addAll(listeners);
						for (int i = 0; i < listeners_new.size(); i++) {
							try {
								((CompletionCallback) listeners_new.get(i))
										.onComplete();
							} catch (Exception e) {

							}
						}
					}

				}
					break;
				case same_NetError:
					hideProgressDialog();
					IMGroupSettingActivity.this
							.toastToMessage(R.string.sync_msg_no_network);
					break;
				case same_Fail:
					hideProgressDialog();
					IMGroupSettingActivity.this
							.toastToMessage(R.string.sync_msg_fails);
					break;
				// The server text is shown as is when present. An empty or null text falls back to
				// the generic failure string.
				case same_failSystem:
					hideProgressDialog();
					String fail = (String) msg.obj;
					if (!TextUtils.isEmpty(fail)) {
						IMGroupSettingActivity.this.toastToMessage(fail);
					} else {
						IMGroupSettingActivity.this
								.toastToMessage(R.string.sync_msg_fails);
					}
					break;
				// Same flow as Zip_SuccessForGroup, but it writes all.zip and imports with
				// ImportType.ALL.
				case Zip_SuccessForAll: {
					final String url = (String) msg.obj;
					String zipPath = ZipHelper.msgZipDir
							+ "all.zip";
					final File zipFile = new File(zipPath);

					new Thread(new Runnable() {

						@Override
						public void run() {

							FileDownloader downloader = new FileDownloader();
							downloader.filePath = zipFile.getAbsolutePath();
							downloader.url = url;
							boolean success = downloader.download();
							Log.d(AppConfig2.logTag, "download zip is "
									+ success);
							if (success) {
								zipImporter = new ChatHistoryImporter(
										IMGroupSettingActivity.this,
										new ChatHistoryImporter.ImportListener() {

											@Override
											public void onImported(
													HashMap<String, SIXmppMessage> threads) {
												Message m = Message.obtain();
												m.what = same_Sucess;
												m.obj = threads;
												syncHandler.sendMessage(m);
											}

											@Override
											public void onError() {
												syncHandler
														.sendEmptyMessage(same_Fail);
											}

											@Override
											public void onUnzipFailed() {
												syncHandler
														.sendEmptyMessage(same_Fail);
											}
										});
								zipImporter.importFile(zipFile,
										ChatHistoryImporter.ImportType.ALL);
							} else {
								syncHandler.sendEmptyMessage(same_Fail);

							}
						}
					}).start();

				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Requests this group's archive with downloadGroupMessages on a worker thread and posts the
	 * outcome to syncHandler. Without a network it posts same_NetError at once and sends no
	 * request. A null result counts as failure.
	 */
	public void syncCurrentGroup() {

		if (NetworkInfoHelper.isNetworkAvailable(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ServiceResult result = new ServiceResult();
					result = groupApi.downloadGroupMessages(groupId, "", "", "");
					if (result != null) {
						// Code "0" carries the zip URL in data, and an empty URL counts as
						// failure. Code "1" carries a server message that is shown verbatim. Any
						// other code counts as failure.
						if ("0".equals(result.getCode())) {
							String url = (String) result.getData();
							if (!TextUtils.isEmpty(url)) {
								Message m = Message.obtain();
								m.what = Zip_SuccessForGroup;
								m.obj = url;
								syncHandler.sendMessage(m);
							} else {
								syncHandler.sendEmptyMessage(same_Fail);
							}
						} else if ("1".equals(result.getCode())) {
							String faillmsg = result.getMessage();
							Message m = Message.obtain();
							m.what = same_failSystem;
							m.obj = faillmsg;
							syncHandler.sendMessage(m);
						} else {
							syncHandler.sendEmptyMessage(same_Fail);
						}
					} else {
						syncHandler.sendEmptyMessage(same_Fail);
					}
				}
			}).start();
		} else {
			syncHandler.sendEmptyMessage(same_NetError);
		}
	}

	/**
	 * Works like syncCurrentGroup, but asks for all chats through downloadMessages and posts
	 * Zip_SuccessForAll on success.
	 */
	public void syncAllGroups() {
		if (NetworkInfoHelper.isNetworkAvailable(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					ServiceResult result = new ServiceResult();
					result = groupApi.downloadMessages("", "");
					if (result != null) {
						// The codes are handled the same way as in syncCurrentGroup: "0" means a
						// URL follows, "1" means a server text follows, and any other code counts
						// as failure.
						if ("0".equals(result.getCode())) {
							String url = (String) result.getData();
							if (!TextUtils.isEmpty(url)) {
								Message m = Message.obtain();
								m.what = Zip_SuccessForAll;
								m.obj = url;
								syncHandler.sendMessage(m);
							} else {
								syncHandler.sendEmptyMessage(same_Fail);
							}
						} else if ("1".equals(result.getCode())) {
							String faillmsg = result.getMessage();
							Message m = new Message();
							m.what = same_failSystem;
							m.obj = faillmsg;
							syncHandler.sendMessage(m);
						} else {
							syncHandler.sendEmptyMessage(same_Fail);
						}
					} else {
						syncHandler.sendEmptyMessage(same_Fail);
					}
				}
			}).start();

		} else {
			syncHandler.sendEmptyMessage(same_NetError);
		}

	}

	/**
	 * First draws whatever ChatSessionManager already holds, then queries the server member list
	 * in the background. onQueryDone only updates the exit label; the grid is redrawn when a
	 * listener event posts queryfinish.
	 */
	private void loadGroupInfo() {
		this.refreshGroupViews();

		new QueryMembersTask().execute();
	}

	/**
	 * Re-reads the group and writes its state into the header and grid. When the group is unknown
	 * it returns and leaves the views untouched. The adapter is created on the first call and
	 * refreshed on later ones. Each flag means on only when it equals "1"; any other value, null
	 * included, shows as off.
	 */
	private void refreshGroupViews() {
		groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
		if (groupInfo == null) {
			return;
		}
		refreshExitButton();
		if (memberAdapter == null) {
			memberAdapter = new GroupSettingMemberAdapter(this,
					groupInfo.getAllMembers(), groupInfo.owners);
			memberGrid.setAdapter(memberAdapter);
		} else {
			memberAdapter.refresh(groupInfo.getAllMembers(), groupInfo.owners);
		}
		if (groupNameText != null) {
			groupNameText.setText(groupInfo.getDisplayName());
		}
		saveResultText.setText("1".equals(groupInfo.save) ? R.string.saved
				: R.string.unsave);
		newMsgNotiImage.setImageResource("1".equals(groupInfo.push)
				? R.drawable.btn_check_on_normal
				: R.drawable.btn_check_off_normal);
		// The sound option can only be toggled while new-message notification is on.
		if ("1".equals(groupInfo.push)) {
			msgSoundImage.setEnabled(true);
		} else {
			msgSoundImage.setEnabled(false);
		}
		// Sound shows as checked only when push and tone are both "1". For example, push "0" with
		// tone "1" shows unchecked.
		msgSoundImage.setImageResource("1".equals(groupInfo.push)
				&& "1".equals(groupInfo.tone) ? R.drawable.btn_check_on_normal
				: R.drawable.btn_check_off_normal);
		setTopImage.setImageResource("1".equals(groupInfo.top)
				? R.drawable.btn_check_on_normal
				: R.drawable.btn_check_off_normal);
	}

	/**
	 * Dispatches clicks by view id. Every path, including those that return early only after this
	 * point, ends by passing the view to the base class.
	 */
	@Override
	public void onClick(android.view.View v) {
		int id = v.getId();
		if (id == R.id.im_group_setting_RL_syncSevenDayMsg) {
			// The popup opens only when it is not already showing, so repeated taps do not stack
			// it.
			if (null != syncDialog && !syncDialog.isShowing()) {
				syncDialog.showAtLocation((View) findViewById(R.id.topLayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else if (id == R.id.common_title_TV_left) {
			IMGroupSettingActivity.this.finish();
		} else if (id == R.id.im_group_setting_Button_invite) {
			// Id 1 is the SMS-invite dialog built in onCreateDialog.
			showDialog(1);
		} else if (id == R.id.settingExitBtn) {

			// Every exit path needs the network, so this check comes first.
			if (!NetworkInfoHelper.isNetworkAvailable(this)) {
				toastToMessage(R.string.im_warning_network_check2);
				return;
			}

			// The label set by refreshExitButton selects the owner path: a matching label shows
			// the one-key-quit confirmation instead of the role checks below.
			if (getString(R.string.one_key_quit).equals(
					exitButton.getText().toString())) {
				// 提示
				quitDialog.show();
				return;
			} else {

				// Otherwise the outcome depends on role. A plain member leaves. An owner with at
				// least one other owner leaves. A sole owner with members gets a toast and stays.
				// A sole owner whose member list is null or empty destroys the group. Each call
				// runs on its own thread and reports through exitGroupCode or exitGroupFailCode.
				if (groupInfo.members != null
						&& groupInfo.members.contains(AccountData.getInstance()
								.getBindphonenumber())) {
					showProgressDialog(R.string.loading, true);

					new Thread() {

						@Override
						public void run() {
							if (groupInfo.leave()) {
								uiHandler.sendEmptyMessage(exitGroupCode);
							} else {
								uiHandler.sendEmptyMessage(exitGroupFailCode);
							}
						}
					}.start();
				} else if (groupInfo.owners != null
						&& groupInfo.owners.contains(AccountData.getInstance()
								.getBindphonenumber())) {
					if (groupInfo.owners.size() > 1) {
						// 有群主备份，退群
						showProgressDialog(R.string.loading, true);

						new Thread() {

							@Override
							public void run() {
								if (groupInfo.leave()) {
									uiHandler.sendEmptyMessage(exitGroupCode);
								} else {
									uiHandler
											.sendEmptyMessage(exitGroupFailCode);
								}
							}
						}.start();
					} else {
						if (groupInfo.members != null
								&& groupInfo.members.size() > 0) {
							// 还有群员，不能让退群
							toastToMessage(R.string.im_has_member_cant_exit);
						} else {

							// 没有群主备份，没有群员，解散群
							showProgressDialog(R.string.loading, true);

							new Thread() {

								@Override
								public void run() {
									if (groupInfo.destroy()) {
										uiHandler.sendEmptyMessage(exitGroupCode);
									} else {
										uiHandler.sendEmptyMessage(exitGroupFailCode);
									}
								}
							}.start();

						}
					}

				}
			}
		} else if (id == R.id.im_group_setting_GridView_list) {
			// Tapping the grid background leaves edit mode and redraws the members in normal mode.
			if (this.memberAdapter.getMode() == GroupSettingMemberAdapter.Mode.EDIT) {
				this.memberAdapter.setMode(GroupSettingMemberAdapter.Mode.NORMAL);
				this.memberAdapter.refresh(this.groupInfo.getAllMembers(),
						groupInfo.owners);
			}
		} else if (id == R.id.im_group_setting_Layout_changename) {
			// Non-owners get a refusal toast at most once per 10000 ms. For example, taps at 0 s,
			// 4 s and 11 s toast only at 0 s and 11 s.
			if (!groupInfo.owners.contains(AccountData.getInstance()
					.getBindphonenumber())) {
				long now = System.currentTimeMillis();
				if (now - lastToastTime > 10000) {
					toastToMessage(R.string.im_no_upd_groupname_right);
					lastToastTime = now;
				}
			} else {
				Intent intent = new Intent(this, IMGroupChangeNameActivity.class);
				intent.putExtra("data", groupId);
				// Request code 0 is matched in onActivityResult to receive the chosen name.
				startActivityForResult(intent, 0);
			}
		} else if (id == R.id.save) {
			// Each toggle re-reads the group and flips the flag between "1" and "0". The view
			// changes only when setGroupAttributes returns true, so a failed write leaves the
			// screen as it was.
			groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
			if ("1".equals(groupInfo.save)) {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"save", "0")) {
					saveResultText.setText(R.string.unsave);
					groupInfo.save = "0";
				}
			} else {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"save", "1")) {
					saveResultText.setText(R.string.saved);
					groupInfo.save = "1";
				}
			}
		} else if (id == R.id.im_group_setting_Image_full_interact) {
			// The request asks for the opposite of the current state, so from null or "0" it sends
			// "1". Only result code "0" flips fullInteractState and updates the image through
			// uiHandler; any other code changes nothing.
			new AsyncRequester(this, new AsyncRequester.FinishCallback() {

				@Override
				public void finish(ServiceResult r) {
					if ("0".equals(r.getCode())) {
						if ("1".equals(fullInteractState)) {
							fullInteractState = "0";
							uiHandler.sendEmptyMessage(fullInteractCloseCode);
						} else {
							fullInteractState = "1";
							uiHandler.sendEmptyMessage(fullInteractOpenCode);
						}
					}
				}
			}).fetchUserInfo(groupId, "1".equals(fullInteractState) ? "0" : "1");
		} else if (id == R.id.im_group_setting_Image_setTopChat) {
			groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
			if ("1".equals(groupInfo.top)) {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"top", "0")) {
					setTopImage
							.setImageResource(R.drawable.btn_check_off_normal);
					// Besides the stored attribute, setTop receives the same value for this group.
					ChatSessionManager.getInstance()
							.setTop(groupId, "0", true);
				}
			} else {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"top", "1")) {
					setTopImage
							.setImageResource(R.drawable.btn_check_on_normal);
					ChatSessionManager.getInstance()
							.setTop(groupId, "1", true);
				}
			}
		} else if (id == R.id.im_group_setting_Image_newMsgNoti) {

			// Turning notification off also disables and unchecks the sound option. Turning it on
			// re-enables sound and restores its image from the stored tone.
			groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
			if ("1".equals(groupInfo.push)) {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"push", "0")) {
					newMsgNotiImage
							.setImageResource(R.drawable.btn_check_off_normal);
					groupInfo.push = "0";
					msgSoundImage.setEnabled(false);
					msgSoundImage
							.setImageResource(R.drawable.btn_check_off_normal);
				}
			} else {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"push", "1")) {
					newMsgNotiImage
							.setImageResource(R.drawable.btn_check_on_normal);
					groupInfo.push = "1";
					msgSoundImage.setEnabled(true);
					if ("1".equals(groupInfo.tone)) {
						msgSoundImage
								.setImageResource(R.drawable.btn_check_on_normal);
					} else {
						msgSoundImage
								.setImageResource(R.drawable.btn_check_off_normal);
					}
				}
			}
		} else if (id == R.id.im_group_setting_Image_msgNotiSound) {
			groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
			if ("1".equals(groupInfo.tone)) {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"tone", "0")) {
					msgSoundImage
							.setImageResource(R.drawable.btn_check_off_normal);
					groupInfo.tone = "0";
				}
			} else {
				if (ChatSessionManager.getInstance().setGroupAttributes(groupId,
						"tone", "1")) {
					msgSoundImage
							.setImageResource(R.drawable.btn_check_on_normal);
					groupInfo.tone = "1";
				}
			}
		} else if (id == R.id.im_group_setting_RL_clearAllMsgs) {
			// Clears the stored messages and then confirms with a toast.
			ChatSessionManager.getInstance().clearMessages(groupId);
			super.toastToMessage(R.string.clear_end);
		} else if (id == R.id.im_group_setting_Layout_uninstalled_client_member) {
			Intent i = new Intent(this, UnInstalledClientMemListActivity.class);
			i.putExtra("groupId", groupId);
			startActivity(i);
		} else if (id == R.id.member_manage) {
			Intent intent = new Intent(this, IMGroupMemMngActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
		}
		super.onClick(v);
	}

	/**
	 * Converts the raw grid position by subtracting four, so raw 6 gives 2. In normal mode, count
	 * minus two opens ContactMsgCenterActivity for this group, count minus one enters edit mode,
	 * and lower positions open the member's contact detail. With a count of 2, positions 0 and 1
	 * both open ContactMsgCenterActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int rawPosition,
			long id) {
		int position = rawPosition - 5 + 1;
		switch (this.memberAdapter.getMode()) {
		case NORMAL:
			if (this.memberAdapter.getCount() == 2
					&& position == this.memberAdapter.getCount() - 1) {
				Intent i = new Intent(this, ContactMsgCenterActivity.class);
				i.putExtra("launch", 1);
				i.putExtra("groupid", this.groupId);
				startActivity(i);
			} else if (position == this.memberAdapter.getCount() - 2) {
				Intent i = new Intent(this, ContactMsgCenterActivity.class);
				i.putExtra("launch", 1);
				i.putExtra("groupid", this.groupId);
				startActivity(i);
			} else if (position == this.memberAdapter.getCount() - 1) {
				this.memberAdapter.setMode(GroupSettingMemberAdapter.Mode.EDIT);
				this.memberAdapter.refresh(
						this.groupInfo.getAllMembers(), groupInfo.owners);
			} else {
				ContactDetailLauncher.openDetailByMobile(this,
						ImUtils
								.normalizePhoneNumber(this.groupInfo
										.getAllMembers().get(position)));
			}
			break;
		// In edit mode, the last cell or beyond returns to normal mode. Any other cell kicks that
		// member, which is allowed only for owners and only with a network. Exceptions in this
		// branch are swallowed.
		case EDIT:
			try {
				if (position >= this.memberAdapter.getCount() - 1) {
					this.memberAdapter.setMode(GroupSettingMemberAdapter.Mode.NORMAL);
					this.memberAdapter.refresh(
							this.groupInfo.getAllMembers(), groupInfo.owners);
				} else {
					final String mobile = this.groupInfo.getAllMembers().get(
							position);
					final String phone = AccountData.getInstance()
							.getBindphonenumber();
					if (!groupInfo.owners.contains(phone)) {
						toastToMessage(R.string.im_no_kick_right);
					} else {
						if (!NetworkInfoHelper.isNetworkAvailable(this)) {
							toastToMessage(R.string.im_warning_network_check2);
							return;
						}

						showProgressDialog(R.string.loading, true);

						// kickMember blocks, so it runs on a worker thread. The result toast and
						// the progress-dialog hide are posted back with runOnUiThread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								final boolean mark = groupInfo
										.kickMember(mobile);
								IMGroupSettingActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try {

													if (mark) {
														toastToMessage(getString(R.string.delete)
																+ getString(R.string.success));
													} else {
														toastToMessage(getString(R.string.delete)
																+ getString(R.string.fail));
													}
													hideProgressDialog();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
							}
						}).start();

					}

				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Uses the same offset of four as onItemClick. In normal mode, a long press on a member
	 * position enters edit mode and returns true, which consumes the press. Presses beyond the
	 * member list, or in edit mode, return false.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int rawPosition, long id) {
		int position = rawPosition - 4;
		if (this.memberAdapter.getMode() == GroupSettingMemberAdapter.Mode.NORMAL
				&& position < groupInfo.getAllMembers().size()) {
			this.memberAdapter.setMode(GroupSettingMemberAdapter.Mode.EDIT);
			this.memberAdapter.refresh(this.groupInfo.getAllMembers(),
					groupInfo.owners);
			return true;
		}
		return false;
	}

	/**
	 * Applies the name returned by IMGroupChangeNameActivity at once: the label and groupInfo.name
	 * change before the server answers. UpdateGroupNameTask restores the old display name if the
	 * server rejects it. A null result only clears the label and sends no request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// The old display name is captured before groupInfo.name is overwritten, so it can be
			// restored on failure.
			String oName = groupInfo.getDisplayName();
			String rName = data.getExtras().getString("result");
			if (rName == null) {
				this.groupNameText.setText("");
			} else {
				this.groupNameText.setText(rName);
				groupInfo.name = rName;
				showProgressDialog(R.string.wait, true);
				new UpdateGroupNameTask().execute(rName, oName);
			}
		}
	}

	/**
	 * Starts a registration check of the member numbers; the results return through
	 * onStatusesChanged. It does nothing while the group is not loaded.
	 */
	private void refreshMemberList() {
		if (this.groupInfo != null) {
			ArrayList<String> nums = this.groupInfo.members;
			this.memberLoader.fetchRegisterStatuses(nums);
		}
	}

	/**
	 * Runs the member query off the main thread. An exception is logged and "" is still returned,
	 * so onQueryDone always runs.
	 */
	class QueryMembersTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return queryMembersInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onQueryDone(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			showProgress(progress);
		}

		protected String queryMembersInBackground(String... params) {
			try {
				ImManager.getInstance().getGroupChatManager()
						.chatroom_members_query(groupId);
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
			return "";
		}

		protected void onQueryDone(String result) {
			if (groupInfo != null) {
				refreshExitButton();
			}
		}

		protected void showProgress(Integer... progress) {
		}
	}

	/**
	 * Sends the rename to the server, with params[0] as the new name and params[1] as the old one.
	 * The result code is returned as a string. An exception gives "", which, like any code other
	 * than "0", counts as failure and restores the old name.
	 */
	class UpdateGroupNameTask extends AsyncTask<String, Integer, String> {
		String oldName, newName;

		@Override
		protected String doInBackground(String... params) {
			return updateGroupNameInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showUpdateResult(result);

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			showProgress(progress);
		}

		protected String updateGroupNameInBackground(String... params) {
			try {
				this.newName = params[0];
				this.oldName = params[1];
				SIXmppGroupInfo group = new SIXmppGroupInfo();
				group.groupid = groupId;
				group.name = params[0];
				NetInterface im = new NetInterface();
				return im.group_update(group) + "";
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
				return "";
			}
		}

		protected void showUpdateResult(String result) {
			IMGroupSettingActivity.this.hideProgressDialog();
			if ("0".equals(result)) {
				// kept in the local store too, as a new subject of the room is
				com.ralreno.oncon.api.core.im.manager.GroupManager.getInstance().updateSubject(groupId, newName);
				IMGroupSettingActivity.this
						.toastToMessage(R.string.im_upd_grouname_success);
			} else {
				groupNameText.setText(oldName);
				groupInfo.name = oldName;
				IMGroupSettingActivity.this
						.toastToMessage(R.string.im_upd_grouname_fail);
			}
		}

		protected void showProgress(Integer... progress) {
		}
	}

	/**
	 * Reuses the cached invite text if it was stored less than 24 * 3600 * 1000 = 86,400,000 ms
	 * (one day) ago. A stored time of 0 means nothing is cached. Otherwise it requests one
	 * template from the server.
	 */
	private void loadInviteSmsTemplate() {

		long timestamp = MyApplication.getInstance().appPreferences.getSmsInviteTemplateTime();
		if (timestamp > 0
				&& System.currentTimeMillis() - timestamp < (24 * 3600 * 1000)) {

			this.inviteSmsContent = MyApplication.getInstance().appPreferences
					.getSmsInviteTemplate();
		} else {
			new AsyncRequester(this, new AsyncRequester.FinishCallback() {

				@Override
				public void finish(ServiceResult result) {

					// A null result or code falls back to the built-in invite text and caches
					// nothing, so the next visit asks again.
					if (null == result || null == result.getCode()) {
						inviteSmsContent = getString(R.string.group_invite_sms_content);
						return;
					}

					if (result.getCode().equals("0")) {
						SMSTemplateData t = (SMSTemplateData) result.getData();

						// The template text and link are joined with one space, then cached with
						// the current time, which starts a new one-day window.
						inviteSmsContent = t.text + " " + t.href;

						MyApplication.getInstance().appPreferences
								.setSmsInviteTemplate(inviteSmsContent);
						MyApplication.getInstance().appPreferences
								.setSmsInviteTemplateTime(System.currentTimeMillis());
					} else {
						inviteSmsContent = getString(R.string.group_invite_sms_content);
					}
				}
			}).fetchByCount(
					MyApplication.getInstance().appPreferences.getAccount(), 1);
		}
	}

	/**
	 * Single-number changes are ignored; this screen reacts only to batch results.
	 */
	@Override
	public void onStatusChanged(String phone, String status) {

	}

	/**
	 * Each entry is read as [number, status]. Numbers whose status equals NOT_REGISTERED replace
	 * the previous invite list, and the banner is redrawn through a uiHandler message.
	 */
	@Override
	public void onStatusesChanged(List<String[]> statuses) {
		inviteNames.clear();
		for (String[] status : statuses) {
			if (status[1].equals(RosterRegistrationChecker.NOT_REGISTERED)) {
				inviteNames.add(status[0]);
			}
		}
		this.uiHandler.sendEmptyMessage(IMGroupSettingActivity.updinvite);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			return new AlertDialog.Builder(IMGroupSettingActivity.this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.will_send_sms_invite)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Numbers are joined with ";" for the SMS recipients, so "a"
									// and "b" become "a;b". The message body is the invite
									// template.
									StringBuffer sb = new StringBuffer();
									for (String username : inviteNames) {

										if (sb.length() > 0) {
											sb.append(";");
										}

										sb.append(username);
									}

									ChatSender.sendSms(IMGroupSettingActivity.this,
											sb.toString(), inviteSmsContent);

									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity in memory. Cases run on the main thread and may change views. Any exception is
	 * printed and dropped.
	 */
	static class ActivityHandler extends Handler {
		WeakReference<IMGroupSettingActivity> activityRef;

		ActivityHandler(IMGroupSettingActivity activity) {
			activityRef = new WeakReference<IMGroupSettingActivity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			try {

				IMGroupSettingActivity activity = activityRef.get();
				switch (msg.what) {
				// There is no break, so after the group views are redrawn, control falls into
				// updinvite and the banner is redrawn as well.
				case IMGroupSettingActivity.queryfinish: {
					activity.refreshGroupViews();
				}
				// 继续刷新邀请提示
				case IMGroupSettingActivity.updinvite:
					if (activity.inviteNames.size() == 0) {
						activity.inviteLayout.setVisibility(View.GONE);
					} else {
						activity.inviteLayout.setVisibility(View.VISIBLE);
						// Numbers are joined with commas, so "a" and "b" become "a,b", and the
						// not-open string is appended.
						StringBuffer buffer = new StringBuffer();
						for (String s : activity.inviteNames) {
							if (buffer.length() == 0) {
								buffer.append(s);
							} else {
								buffer.append("," + s);
							}
						}
						activity.inviteText.setText(buffer.toString()
								+ activity.getString(R.string.im_not_open));
						if (activity.memberAdapter != null)
							activity.memberAdapter.notifyDataSetChanged();

					}
					break;
				case updGroupName:
					activity.groupNameText.setText((String) msg.obj);
					break;
				case exitGroupCode:
					activity.hideProgressDialog();
					activity.toastToMessage(R.string.im_exit_success);
					break;
				case exitGroupFailCode:
					activity.hideProgressDialog();
					activity.toastToMessage(R.string.im_exit_fail);
					break;
				// Both full-interact cases re-apply the config visibility and then set the
				// checkbox image to the new state.
				case fullInteractCloseCode:
					if (AppConfig2.fullInteractEnabled) {
						activity.fullInteractLayout
								.setVisibility(View.VISIBLE);
					} else {
						activity.fullInteractLayout.setVisibility(View.GONE);
					}
					activity.fullInteractImage
							.setImageResource(R.drawable.btn_check_off_normal);
					break;
				case fullInteractOpenCode:
					if (AppConfig2.fullInteractEnabled) {
						activity.fullInteractLayout
								.setVisibility(View.VISIBLE);
					} else {
						activity.fullInteractLayout.setVisibility(View.GONE);
					}
					activity.fullInteractImage
							.setImageResource(R.drawable.btn_check_on_normal);
					break;
				// Shows the invite string plus the success string when the result code is "0", and
				// plus the fail string otherwise.
				case inviteResultCode:
					ServiceResult result = (ServiceResult) msg.obj;
					if ("0".equals(result.getCode())) {
						String successMsg = activity.getString(R.string.invite)
								+ activity.getString(R.string.success);
						activity.toastToMessage(successMsg);
					} else {
						String failMsg = activity.getString(R.string.invite)
								+ activity.getString(R.string.fail);
						activity.toastToMessage(failMsg);
					}
					break;
				case refreshMemberCode:
					activity.refreshMemberList();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
