/*
 * Shows the signed-in account's conversation list and keeps it current as chat, group, intercom,
 * video-conference, public-account and notification events arrive. Every listener callback only
 * raises a shared refresh flag, and a background polling thread turns that flag into at most one
 * REFRESHADAPTER message per two-second tick. UiHandler then rebuilds threadList from
 * ThreadListManager on the UI thread and notifies the adapter. Connection-status changes update
 * the title and warning banner, and a change to the connected state starts an offline-message
 * fetch with a loading animation. Once every seven days, a CacheCleanTask deletes old messages and
 * media files according to the retention setting.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ConsummationInfoActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.RetainMsgActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.music.ShowMusicActivity;
import com.ralreno.oncon.widget.SearchBar4Show;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ralreno.oncon.data.AccountData;
import unnamed.AvatarUtil;
import unnamed.ChatThread;
import unnamed.ContactUser;
import unnamed.FcNotiListener;
import unnamed.FcSyncHelper;
import unnamed.FileUtil;
import unnamed.FilterItem;
import unnamed.FilterPopup;
import unnamed.ImConstants;
import unnamed.ImCore;
import unnamed.ImSyncManager;
import unnamed.ImUtil;
import unnamed.LogConstants;
import unnamed.MediaDirs;
import unnamed.MessageManager;
import unnamed.MusicPlayer;
import unnamed.OfflineMessageTask;
import unnamed.PhotoUploadListener;
import unnamed.PicCache;
import unnamed.PublicAccountListener;
import unnamed.RetainTimeUtil;
import unnamed.StatAgent;
import unnamed.StatKeys;
import unnamed.StringUtil;
import unnamed.SyncResult;
import unnamed.ThreadItem;
import unnamed.ThreadListAdapter;
import unnamed.ThreadListManager;
import unnamed.ThreadManager;
import unnamed.ThreadStore;
import unnamed.TitleMenuHelper;
import unnamed.VideoConfHelper;

/**
 * 消息列表页
 */
public class IMListActivity extends BaseActivity implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener,
        ThreadListManager.OnThreadChangeListener, PhotoUploadListener, PublicAccountListener, FcNotiListener, SIXmppConnectionListener, SIXmppGroupManagerListener,
        SIXmppIntercomManageListener, SIXmppSendMessageListener, SIXmppVideoConfListener {

	/**
	 * Static, so all instances of this activity share it. Listener callbacks set it from any
	 * thread, and refreshThread clears it when it schedules a reload.
	 */
	private static AtomicBoolean refreshFlag = new AtomicBoolean(false);
	/**
	 * Set by onDataChanged so that the next refresh tick also sends the ONCON_IM_RECVNEWMSG
	 * broadcast. Like refreshFlag, it is static and shared.
	 */
	private static AtomicBoolean newMsgFlag = new AtomicBoolean(false);

	/**
	 * Only refreshThread reads and writes this after construction. It holds the time of the last
	 * poll, or of the last refresh that was sent.
	 */
	private long lastCheckTime = System.currentTimeMillis();
	private boolean destroyed = false;
	/**
	 * Batches bursts of events into periodic reloads. Every 2000 ms it checks the flag, and while
	 * the flag is clear it keeps moving lastCheckTime forward. For example, ten callbacks between
	 * two polls set the flag ten times, but the next poll finds at least 1000 ms elapsed and posts
	 * a single REFRESHADAPTER. The loop ends once onDestroy sets destroyed.
	 */
	private Thread refreshThread = new Thread() {

		@Override
		public void run() {
			while (!destroyed) {
				if (refreshFlag.get()) {
					// Since lastCheckTime moves forward on every idle poll, about 2000 ms have
					// usually passed by the time this check runs, so the first poll after an event
					// normally fires.
					if ((System.currentTimeMillis() - lastCheckTime) >= 1000) {
						lastCheckTime = System.currentTimeMillis();
						// The flag is cleared before the message is posted, so an event that
						// arrives during the reload sets it again and gets its own later refresh.
						refreshFlag.set(false);
						messageHandler.sendEmptyMessage(REFRESHADAPTER);
						if (newMsgFlag.get()) {
							// 发送消息提醒广播
							Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
							ImUtil.sendBroadcast(MyApplication.getInstance(), intent);
							newMsgFlag.set(false);
						}
					}
				} else {
					lastCheckTime = System.currentTimeMillis();
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Message codes for UiHandler. They are grouped with PLAYING, STOPED_ERROR and the
	 * GETOFFLINEMSG codes declared further down, and all of them must stay distinct.
	 */
	private final static int REFRESHLIST = 0;
	private final static int CONNECTIONCHANGED = 1;
	private final static int INITLIST = 2;

	private final static int WAKEUP = 4;
	private final static int AVATARCHECK = 5;
	private final static int REFRESHADAPTER = 6;

	// ui
	private IMListView listView = null;
	private ThreadListAdapter listAdapter = null;
	/**
	 * Backing list owned by listAdapter. Only reloadThreadList replaces its contents, and it does
	 * so in place so the adapter keeps the same list reference.
	 */
	private ArrayList<ThreadItem> threadList = new ArrayList<ThreadItem>();

	// 逻辑处理
	private ThreadManager threadManager = null; // thread负责管理
	private String searchKeyword = "";

	private RelativeLayout headLayout;
	private RelativeLayout warningLayout;
	private RelativeLayout musicLayout;

	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	private RelativeLayout titleLayout;// 搜索时候要将整个标题栏隐藏
	private SearchBar4Show searchBar;

	/**
	 * Posts REFRESHLIST when the time zone changes, so the adapter can redraw. It is registered
	 * only on the signed-in path of onCreate.
	 */
	private BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(REFRESHLIST);
			}
		}
	};

	// 弹出框选择过滤
	private TitleMenuHelper menuHelper;
	private FilterPopup filterAdapter;

	// FC同步
	private FcSyncHelper syncHelper;

	// 视频会议邀请
	private VideoConfHelper videoConfHelper;

	private TextView titleView;
	private TextView musicSongNameView;
	private TextView musicSingerView;

	AlertDialog clearDialog;

	// 服务类
	ThreadStore threadStore;

	public IMListActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menuHelper = new TitleMenuHelper(this);
		syncHelper = new FcSyncHelper(this);
		videoConfHelper = new VideoConfHelper(this);
		threadManager = new ThreadManager(this);
		// Built before the login check, so it may receive an empty account id when the user is not
		// signed in.
		threadStore = new ThreadStore(AccountData.getInstance().getAccountId());
		// The playback receiver is registered even when the activity is about to redirect to
		// login.
		registerPlaybackReceiver();
		// 检查是否登录
        if (TextUtils.isEmpty(AccountData.getInstance().getAccountId())) {
			// No account id means the user is not signed in. The activity opens the login screen
			// and finishes without registering listeners or starting refreshThread.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
            // 1. 注册listener 接收信息
			ImCore.getInstance().getConnection().addConnectionListener(this);
			ThreadListManager.getInstance().addListener(this);
			ImCore.getInstance().getConnection().addSendMessageListener(this);// 发消息的监听
			ImCore.getInstance().getConnection().addVideoConfListener(this);// 视频会议本身的监听
			MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
            // 添加监听器 监听"公众帐号号信息下载"
            MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
            MyApplication.getInstance().addListener("LISTENER_FC_NOTI", this);
            // 2. 页面渲染
			initViews();
			initFilterTabs();

			// 添加订阅事件
			this.registerTimezoneReceiver();

			// 处理扩展的消息
			handleLaunchExtras();

			// 自动清理垃圾
			autoCleanGarbage();

            // Started last, after the listeners that set refreshFlag have been registered.
            // onDestroy stops it through the destroyed field.
            refreshThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 999 comes from openContactSearch, which hid the title bar. The bar is shown
		// again whatever the result code.
		case 999:
			titleLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void handleLaunchExtras() {
		// The starting value "" together with the isEmpty check means ImUtil.handleEncryptInfo is
		// called only when a non-empty extra is present.
		String encryptInfo = "";

		if (getIntent().hasExtra("encryptInfo")) {
			encryptInfo = getIntent().getStringExtra("encryptInfo");
		}
		System.out.println("encryptInfo ===   " + encryptInfo);
		if (!TextUtils.isEmpty(encryptInfo)) {
			ImUtil.handleEncryptInfo(encryptInfo);
		}

		String roomID = "";
		if (getIntent().hasExtra("video_conf_roomid")) {
			roomID = getIntent().getStringExtra("video_conf_roomid");
		}
		if (!TextUtils.isEmpty(roomID)) {
			// The same room id is passed as both arguments to joinRoom.
			videoConfHelper.joinRoom(roomID, roomID);
		}
	}

	/**
	 * Runs at most once per seven days per account. An empty stored time counts as 0, so the first
	 * launch always qualifies. The new time is saved before any cleaning starts, so a cancelled
	 * dialog still postpones the check by a week.
	 */
	private void autoCleanGarbage() {
		String lastTime = AccountData.getInstance().getLastCleanTime();
		String cleanType = AccountData.getInstance().getCleanType();
		long curTime = System.currentTimeMillis();
		// 距上次清理超过7天
		if (curTime - Long.valueOf(TextUtils.isEmpty(lastTime) ? "0" : lastTime) > 604800000) {
			AccountData.getInstance().setLastCleanTime(String.valueOf(curTime));
            // With more than 10000 messages, the user is asked instead. The dialog can start a
            // full-retention clean, open the retention settings or cancel.
            if (10000 < ThreadListManager.getInstance().getMessageCount()) {
				clearDialog.show();
			} else {
				// cleanType "1" cleans with the type-one cutoff. "3" or an empty value cleans with
				// the type-three cutoff. Any other value skips cleaning.
				if (!TextUtils.isEmpty(cleanType)) {
					if ("1".equals(cleanType)) {
						(new CacheCleanTask()).execute(new String[]{ "1"});
					} else if ("3".equals(cleanType)) {
						(new CacheCleanTask()).execute(new String[]{ "3"});
					}
				}else{
					(new CacheCleanTask()).execute(new String[]{ "3"});
				}
			}
		}
	}

	/**
	 * Shows or hides the music bar based on player broadcasts, using the action strings listed
	 * here. The receiver is created fresh and is not stored in a field.
	 */
	private void registerPlaybackReceiver() {
		PlaybackReceiver playbackReceiver = new PlaybackReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("buffering");
		filter.addAction("error");
		filter.addAction("playing");
		filter.addAction("stoped");
		filter.addAction("preparing");
		this.registerReceiver(playbackReceiver, filter);
	}

	private void registerTimezoneReceiver() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
		this.registerReceiver(timezoneReceiver, filter);
	}

	/**
	 * UI初始化
	 */
	private void initViews() {
		// Fields such as musicLayout and clearDialog are assigned after the AVATARCHECK and
		// INITLIST messages are posted below. This works because those messages are handled on the
		// looper only after onCreate returns.
		setContentView(com.ralreno.oncon.R.layout.app_im_thread_list);

		titleLayout = (RelativeLayout) findViewById(com.ralreno.oncon.R.id.im_thread_list__layout_title_fl);
		titleView = (TextView) findViewById(com.ralreno.oncon.R.id.common_title_TV_center);

		loadingImage = (ImageView) findViewById(com.ralreno.oncon.R.id.im_thread_list__layout_title_loading);

		listView = (IMListView) findViewById(com.ralreno.oncon.R.id.im_thread_list_DLL);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(this);

		// A pull-to-refresh gesture is completed immediately without reloading anything. Reloads
		// only happen through the handler messages.
		listView.setOnRefreshListener(new IMListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listView.onRefreshComplete();
			}
		});
		headLayout = (RelativeLayout) findViewById(com.ralreno.oncon.R.id.im_thread_list__Layout_head);
		warningLayout = (RelativeLayout) findViewById(com.ralreno.oncon.R.id.im_thread_list__Layout_warning);

		initSearchBar();
		// 添加监听
		ImCore.getInstance().getGroupManager().addGroupManagerListener(this);
		ImCore.getInstance().getConnection().addIntercomManageListener(this);
		// Decides whether to show the set-avatar prompt, based on whether the account's .png
		// avatar file exists.
		messageHandler.sendEmptyMessage(AVATARCHECK);
		// 渲染
		messageHandler.sendEmptyMessage(INITLIST);
		musicLayout = (RelativeLayout) findViewById(com.ralreno.oncon.R.id.im_thread_list__music);
		musicSongNameView = (TextView) findViewById(com.ralreno.oncon.R.id.im_thread_list_music_songname);
		musicSingerView = (TextView) findViewById(com.ralreno.oncon.R.id.im_thread_list_music_singer);

		// Created here and only shown by autoCleanGarbage when the message count is large.
		clearDialog = new AlertDialog.Builder(this)
				.setTitle(com.ralreno.oncon.R.string.retain_msg)
				.setMessage(com.ralreno.oncon.R.string.garbage_much)
				.setPositiveButton(com.ralreno.oncon.R.string.clean,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The progress dialog shown here is hidden in the finally block of
								// CacheCleanTask.doCleanup.
								IMListActivity.this.showProgressDialog(com.ralreno.oncon.R.string.wait,false);
								(new CacheCleanTask()).execute(new String[]{ "3"});

							}
				})
				.setNeutralButton(com.ralreno.oncon.R.string.setting,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(IMListActivity.this,
										RetainMsgActivity.class);
								IMListActivity.this.startActivity(intent);
							}
				})
				.setNegativeButton(com.ralreno.oncon.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								clearDialog.dismiss();
							}
						}).create();


        // The create-group tip appears once. After 4000 ms it hides itself and clears the
        // preference, and it can also be dismissed early through onClick.
        if (MyApplication.getInstance().preferences.isShowCreateGroupTip()) {
            final RelativeLayout tipLayout = (RelativeLayout) findViewById(com.ralreno.oncon.R.id.im_create_group_tip);
            tipLayout.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
                public void run() {
					tipLayout.setVisibility(View.GONE);
					MyApplication.getInstance().preferences.setShowCreateGroupTip(false);
				}
			}, 4000);
		}
	}

    /**
     * The loading image's drawable must be an AnimationDrawable, or this cast throws. The
     * animation is started before the image is made visible.
     */
    public void startLoadingAnimation() {
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

		loadingAnimation.start();
		loadingImage.setVisibility(View.VISIBLE);
	}

	public void stopLoadingAnimation() {
		loadingImage.setVisibility(View.GONE);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.stop();
	}

	/**
	 * Builds the four filter entries for the popup. The second title is formatted with "@" as its
	 * argument. The title icon is hidden, and choosing any entry only closes the popup.
	 */
	private void initFilterTabs() {
		ArrayList<FilterItem> data = new ArrayList<FilterItem>();

		FilterItem menuItem1 = new FilterItem();
		menuItem1.title = getResources().getString(com.ralreno.oncon.R.string.imlist_all);
		data.add(menuItem1);

		FilterItem menuItem2 = new FilterItem();
		menuItem2.title = getResources().getString(com.ralreno.oncon.R.string.imlist_toi, "@");
		data.add(menuItem2);

		FilterItem menuItem3 = new FilterItem();
		menuItem3.title = getResources().getString(com.ralreno.oncon.R.string.imlist_discusstoi);
		data.add(menuItem3);

		FilterItem menuItem4 = new FilterItem();
		menuItem4.title = getResources().getString(com.ralreno.oncon.R.string.imlist_groupinfo);
		data.add(menuItem4);

		filterAdapter = new FilterPopup(this);
		filterAdapter.setData(data);

		// 居中显示标题的加号和箭头隐藏
		ImageView titleIcon = (ImageView) findViewById(com.ralreno.oncon.R.id.common_title_IV_center);
		titleIcon.setVisibility(View.GONE);
		filterAdapter.setOnItemClickListener(groupItemClickListener);
	}

	/**
	 * 初始化搜索栏
	 */
	private void initSearchBar() {
		// The search bar belongs to IMListView, so listView must already be found. It is shown in
		// collapsed form, and a tap opens ContactSearchActivity instead of taking input here.
		searchBar = listView.searchBar;

		searchBar.inputLayout.setVisibility(View.GONE);
		searchBar.showLayout.setVisibility(View.VISIBLE);
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactSearch();
			}
		});
	}

	/**
	 * 打开搜索页面
	 */
	private void openContactSearch() {
		// The title bar is hidden while searching and restored in onActivityResult for request
		// 999. overridePendingTransition(0,0) turns off the transition animation.
		titleLayout.setVisibility(View.GONE);
		Intent intent = new Intent(IMListActivity.this,ContactSearchActivity.class);
		startActivityForResult(intent,999);
		overridePendingTransition(0,0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ImUtil.moveToBackground(this);
		} else if (keyCode != KeyEvent.KEYCODE_CAMERA) {
			f = false;
		}
		return f;
	}

	@Override
	protected void onDestroy() {
		// The destroyed field ends refreshThread's loop, and the interrupt cuts short its current
		// sleep so it exits sooner.
		if (!this.destroyed) {
			this.destroyed = true;
			if (this.refreshThread != null && !this.refreshThread.isInterrupted()) {
				this.refreshThread.interrupt();
			}
		}
		// 删除登录监听；解除注册
		if (ImCore.isInitialized()) {
			ImCore.getInstance().getGroupManager().removeGroupManagerListener(this);
			ImCore.getInstance().getConnection().removeIntercomManageListener(this);
			ImCore.getInstance().getConnection().removeSendMessageListener(this);
			ImCore.getInstance().getConnection().removeVideoConfListener(this);
			ImCore.getInstance().getConnection().removeConnectionListener(this);
		}

		if (ThreadListManager.isInitialized()) {
			ThreadListManager.getInstance().removeListener(this);
		}
		MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
        // 删除监听器 监听"公众帐号号信息下载"
        MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        MyApplication.getInstance().removeListener("LISTENER_FC_NOTI", this);

		super.onDestroy();

		if (this.timezoneReceiver != null) {
			// The receiver is registered only on the signed-in path, so unregistering after a
			// login redirect throws IllegalArgumentException, which is ignored here.
			try {
				unregisterReceiver(this.timezoneReceiver);
			} catch (IllegalArgumentException e) {
				// 未登录时未注册该接收器
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to the page sends the new-message broadcast again, nudges the connection
		// heartbeat through WAKEUP, and reloads the list directly instead of waiting for the
		// refresh thread.
		Intent intent = new Intent("ONCON_IM_RECVNEWMSG");
		ImUtil.sendBroadcast(MyApplication.getInstance(), intent);
		messageHandler.sendEmptyMessage(WAKEUP);
		ChatThread thread = this.threadManager.getCurrentThread();
		if (thread != null) {
			// Passes the current chat thread's id to the list view when there is one, and an empty
			// id otherwise.
			this.listView.refresh(this, false, thread.threadId);
		} else {
			this.listView.refresh(this, false, "");
		}

		messageHandler.sendEmptyMessage(REFRESHADAPTER);
		StatAgent.recordPage(StatKeys.IM_LIST_PAGE);
		StatAgent.recordEvent(getApplicationContext(), StatKeys.IM_LIST_EVENT, null, null);
	}

	// 为每个item 添加contextmenu
	private int menuGroupId = 0;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(menuGroupId++, 0, 0, getString(R.string.delete));
	}

	/**
	 * 删除
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean f = true;

		switch (item.getItemId()) {
		case 0: // 删除
			// The work is posted straight back to the UI thread, so the deletion, the reload and
			// the adapter notification all run there.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					IMListActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AdapterView.AdapterContextMenuInfo menuInfo = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo());
							// menuInfo.position is shifted down by one before indexing threadList,
							// the same offset onItemClick uses. Position 3 maps to threadList
							// index 2.
							String threadID = IMListActivity.this.threadList.get(menuInfo.position - 1).getThreadId();
							ThreadListManager.getInstance().deleteThread(threadID);
							MessageManager.getInstance().deleteThreadMessages(threadID);

							IMListActivity.this.reloadThreadList();
							IMListActivity.this.listAdapter.notifyDataSetChanged();
						}
					});
				}
			});
			thread.start();
			break;
		default:
			f = super.onContextItemSelected(item);
		}
		return f;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 网络状态监听
	 */
	@Override
	public void loginStatusChanged(int status) {
		// The status argument is not used. The handler reads the current status itself and treats
		// this as an auto-login case.
		messageHandler.sendEmptyMessage(CONNECTIONCHANGED);
	}

	/**
	 * Status 1 shows the warning banner, 2 adds the reconnect note to the title, and 0 clears
	 * both. Only when autoLogin is true, which only the CONNECTIONCHANGED message passes, does
	 * status 0 also start a thread that fetches offline messages. Any other status leaves the
	 * views unchanged.
	 */
	private void updateConnectionView(int status, boolean autoLogin) {
		String reconnectString = "(" + getString(R.string.im_warning_network_reconnect) + ")";
		String resultStr = getResources().getString(R.string.message);

		switch (status) {
		case 1: // 未连接
			warningLayout.setVisibility(View.VISIBLE);
			titleView.setText(resultStr);
			break;
		case 2: // 正在自动尝试连接
			warningLayout.setVisibility(View.GONE);
			titleView.setText(resultStr + reconnectString);
			break;
		case 0: // 连接
			warningLayout.setVisibility(View.GONE);
			titleView.setText(resultStr);
			if (autoLogin) {
				// OfflineMessageTask reports through callbacks on its own thread. Both callbacks
				// post to messageHandler, so the loading animation and the merge happen on the UI
				// thread.
				Thread autoIMLoginThread = new Thread(new OfflineMessageTask(new OfflineMessageTask.Callback() {

					@Override
					public void onStart() {
						messageHandler.sendEmptyMessage(GETOFFLINEMSGING);
					}

					@Override
					public void onFinish(HashMap<String, SIXmppMessage> offlineUnreadMap) {
						Message msgMessage = new Message();
						msgMessage.what = GETOFFLINEMSGOK;
						msgMessage.obj = offlineUnreadMap;
						messageHandler.sendMessage(msgMessage);
					}
				}));
				autoIMLoginThread.start();
			}
			break;
		}
	}

	private static final int GETOFFLINEMSGING = 3001;
	private static final int GETOFFLINEMSGOK = 3002;

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so it
	 * uses the main looper and every case below runs on the UI thread.
	 */
	private class UiHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHLIST:
				// Does nothing until INITLIST or REFRESHADAPTER has created the adapter.
				if (IMListActivity.this.listAdapter != null) {
					IMListActivity.this.reloadThreadList();
					IMListActivity.this.listAdapter.notifyDataSetChanged();
				}
				break;
			case CONNECTIONCHANGED:
				updateConnectionView(ImCore.getInstance().getConnection().getConnectionStatus(), true);
				break;
			// Sets the banner without starting an offline fetch. If the adapter already exists it
			// only reloads. Otherwise it creates the adapter over threadList, which stays empty
			// until the next reload fills it.
			case INITLIST: // 有监听和没监听的情况，初始化方式不同
				updateConnectionView(ImCore.getInstance().getConnection().getConnectionStatus(), false);
				if (IMListActivity.this.listAdapter != null) {
					IMListActivity.this.reloadThreadList();
					IMListActivity.this.listAdapter.notifyDataSetChanged();
				} else {
					IMListActivity.this.listAdapter = new ThreadListAdapter(IMListActivity.this,IMListActivity.this.threadList);

					IMListActivity.this.listView.setAdapter(IMListActivity.this.listAdapter);
				}
				break;
			case WAKEUP:
				// 检查是否登录
                if (!StringUtil.isEmpty(AccountData.getInstance().getUsername())) {
					SIXmppAccout account = ImCore.getInstance().getAccount();
                    if (StringUtil.isEmpty(account.getUsername())) {
						ImCore.getInstance().initAccount();
					}
                    MessageManager.getInstance();
                    ThreadListManager.getInstance();
                    ImSyncManager.getInstance();
                    ImCore.getInstance().getConnection().wakeupHeartBeat(account);
				}
				break;
			case AVATARCHECK:
				if (AvatarUtil.getAvatarFile(AccountData.getInstance().getAccountId(), ".png").exists()) {
					headLayout.setVisibility(View.GONE);
				} else {
					headLayout.setVisibility(View.VISIBLE);
				}
				break;
			case REFRESHADAPTER:
				// Reloads before creating the adapter, so a newly created adapter already starts
				// with the current threads.
				IMListActivity.this.reloadThreadList();
				if (IMListActivity.this.listAdapter != null) {
					IMListActivity.this.listAdapter.notifyDataSetChanged();
				} else {
					IMListActivity.this.listAdapter = new ThreadListAdapter(IMListActivity.this,IMListActivity.this.threadList);

					IMListActivity.this.listView.setAdapter(IMListActivity.this.listAdapter);
				}
				break;
			case PLAYING:
				musicSongNameView.setText(MusicPlayer.getInstance().getSongName());
				if (StringUtil.isEmpty(MusicPlayer.getInstance().getSinger())) {
					musicSingerView.setText("");
				} else {
					musicSingerView.setText(MusicPlayer.getInstance().getSinger());
				}
				musicLayout.setVisibility(View.VISIBLE);
				break;
			case STOPED_ERROR:
				musicLayout.setVisibility(View.GONE);
				break;
			case GETOFFLINEMSGING:// 3001
				startLoadingAnimation();
				break;
			case GETOFFLINEMSGOK:// 3002
				stopLoadingAnimation();
				@SuppressWarnings("unchecked")
				HashMap<String,SIXmppMessage> offlineMap = (HashMap<String,SIXmppMessage>) msg.obj;
				// Offline messages are merged into ThreadListManager only when the map is
				// non-empty. The merge then reports back through onDataChanged.
				if(!offlineMap.isEmpty()){
					ThreadListManager.getInstance().addOfflineMessages(offlineMap);
				}
				break;
			}
		}
	}

	//---------------- fc同步监听 --------------
	@Override
	public void destoryIntercom(SIXmppThreadInfo ti) {
		// Every intercom, group and video-conference callback below only marks the list as stale.
		// The reload itself is left to refreshThread.
		Log.e(LogConstants.TAG, "destoryIntercom:"+ti.username);
		markRefreshNeeded();
	}

	@Override
	public void initIntercom(List<SIXmppThreadInfo> tis) {
		Log.e(LogConstants.TAG, "initIntercom:"+(tis==null?0:tis.size()));
		markRefreshNeeded();
	}

	@Override
	public void newIntercom(SIXmppThreadInfo ti, SIXmppMessage message) {
		Log.e(LogConstants.TAG, "newIntercom:"+ti.username);
		markRefreshNeeded();
	}

	@Override
	public void updIntercomMems(SIXmppThreadInfo ti) {
		Log.e(LogConstants.TAG, "updIntercomMems:"+ti.username);
		markRefreshNeeded();
	}

	@Override
	public void onClick(View v) {
		Intent intentHelp;
		// The base class handles the click first, and then the view id chooses the action here.
		super.onClick(v);

		switch (v.getId()) {
			case R.id.common_title_TV_right :
				Intent intentMsg = new Intent(this,ContactMsgCenterActivity.class);
				intentMsg.putExtra("launch",2);
				startActivity(intentMsg);
				break;
			case R.id.common_title_TV_left:
				finish();
				break;
			case R.id.common_title_TV_center_linear :
				// 在当前页面不添加筛选事件
				break;
			case R.id.im_thread_list_Button_sethead :
				// 是否设置过头像
				intentHelp = new Intent(this,ConsummationInfoActivity.class);
				startActivity(intentHelp);
				break;
			case R.id.im_thread_list__Layout_warning :
	            // 检查是否登录
	            if (!StringUtil.isEmpty(AccountData.getInstance().getUsername())) {
					SIXmppAccout account = ImCore.getInstance().getAccount();
	                if (StringUtil.isEmpty(account.getUsername())) {
						ImCore.getInstance().initAccount();
					}
	                MessageManager.getInstance();
	                ThreadListManager.getInstance();
	                ImSyncManager.getInstance();
	                ImCore.getInstance().getConnection().wakeupHeartBeat(account);
				}
				messageHandler.sendEmptyMessage(CONNECTIONCHANGED);
				break;
			case R.id.im_thread_list__music :
				intentHelp = new Intent(this, ShowMusicActivity.class);
				startActivity(intentHelp);
				break;
       // Dismissing the tip by hand clears the same preference as the 4000 ms timer in initViews.
       case R.id.im_create_group_message_tip:
            RelativeLayout tipLayout = (RelativeLayout) findViewById(R.id.im_create_group_tip);
            tipLayout.setVisibility(View.GONE);
            MyApplication.getInstance().preferences.setShowCreateGroupTip(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void joinMember(String groupID, ArrayList<String> newMems) {
		Log.e(LogConstants.TAG, "joinMember:"+groupID);
		markRefreshNeeded();
	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo groupInfo) {
	}

	@Override
	public void leaveGroup(String groupID, String memID) {
		Log.e(LogConstants.TAG, "leaveGroup:"+groupID);
		markRefreshNeeded();
	}

	@Override
	public void removeMember(String groupID, String groupName) {
		Log.e(LogConstants.TAG, "removeMember:"+groupID);
		markRefreshNeeded();
	}

	@Override
	public void updGroupName(String groupID, String newName) {
		Log.e(LogConstants.TAG, "updGroupName:"+groupID);
		markRefreshNeeded();
	}

	/**
	 * Only sets the flag, so it is safe to call from any listener thread. At most one reload
	 * follows per refresh tick.
	 */
	private void markRefreshNeeded(){
		refreshFlag.set(true);
	}

	@Override
	public void onDataChanged(String threadID) {
		Log.e(LogConstants.TAG, "onDataChanged:"+threadID);
		// The list view is refreshed immediately only when there is a current thread. The adapter
		// reload waits for the refresh thread.
		ChatThread thread = this.threadManager.getCurrentThread();
		if (thread != null) {
			this.listView.refresh(this, false, thread.threadId);
		}
		// 此处需要设置发送通知广播
		newMsgFlag.set(true);
		markRefreshNeeded();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is shifted down by one before indexing threadList, so position 1
		// opens threadList index 0.
		int index = position - 1;

		// The guard checks the manager's map, while the lookup below uses the copy in threadList.
		if (ThreadListManager.getInstance().getThreads() == null) {
			return;
		}

		ThreadItem thread = threadList.get(index);
		// The thread type picks the screen, and each screen receives the thread id under "data". A
		// P2P thread whose id is ImConstants.SYSTEM_THREAD_ID opens the system message list
		// instead of a chat. Any other type does nothing.
		switch (thread.getType()) {
		case P2P:
			if(ImConstants.SYSTEM_THREAD_ID.equals(thread.getThreadId())){
				Intent intent = new Intent(this,
						IMSysMessageListActivity.class);
				intent.putExtra("data", thread.getThreadId());
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, IMMessageListActivity.class);
				intent.putExtra("data", thread.getThreadId());
				startActivity(intent);
			}
			break;
		case GROUP:
			Intent intent = new Intent(this,
					IMGroupMessageListActivity.class);
			// 群组消息
			intent.putExtra("data", thread.getThreadId());
			startActivity(intent);
			break;
		case BATCH:
			Intent gIntent = new Intent(this,
					IMBatchMessageListActivity.class);
			// 群发消息
			gIntent.putExtra("data", thread.getThreadId());
			startActivity(gIntent);
			break;
		default :
			break;
		}
	}

    /**
     * Synchronized, and it replaces the contents in place so the adapter keeps its list reference.
     * The order follows the iteration order of ThreadListManager's map.
     */
    private synchronized void reloadThreadList() {
        this.threadList.clear();
        this.threadList.addAll(ThreadListManager.getInstance().getThreads().values());
    }

	@Override
	public void onAvatarChanged() {
		// Same check as the AVATARCHECK message. It runs directly in the callback, so it assumes
		// it is called on the UI thread.
		if (AvatarUtil.getAvatarFile(AccountData.getInstance().getAccountId(), ".png").exists()) {
			headLayout.setVisibility(View.GONE);
		} else {
			headLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPublicAccountSynced(SyncResult o) {
		if(o!=null){
			// Only a sync result whose code is "0" triggers a refresh. A null result or any other
			// code is ignored.
			if("0".equals(o.getCode())){
				Log.e(LogConstants.TAG, "synPublicAccount:");
				markRefreshNeeded();
			}
		}
	}

	@Override
	public void onPublicAccountUpdated(String paId) {
	}


	@Override
	public void onPublicAccountDeleted(String paId) {
		Log.e(LogConstants.TAG, "delPublicAccount:"+paId);
		markRefreshNeeded();
	}

	@Override
	public void onContactChanged(ContactUser user) {

	}

	/**
	 * Filter choices only close the popup, and no filtering is applied to threadList.
	 */
	AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			filterAdapter.dismiss();
		}
	};

	@Override
	public void queryMember(String threadID) {
		Log.e(LogConstants.TAG, "queryMember:"+threadID);
		markRefreshNeeded();
	}

	@Override
	public void updRoleType(String memID, String groupID, SIXmppGroupInfo.RoleType roleType) {

	}

	@Override
	public void statusChanged(final SIXmppMessage message) {
		// 修改会话状态
		if(message.status!=null&&message.status.ordinal()!=message.oldStatus.ordinal()){
			if(message.sourceType!=null&&message.sourceType.ordinal()==SIXmppMessage.SourceType.SEND_MESSAGE.ordinal()&&
					(message.oldStatus.ordinal()==SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal()||
					message.oldStatus.ordinal()==SIXmppMessage.SendStatus.STATUS_ERROR.ordinal())){
				Log.e(LogConstants.TAG, "statusChanged:"+message.id);
				markRefreshNeeded();
			}
		}
	}

	@Override
	public void onFcNotiReceived(String arg0, String arg1) {
		markRefreshNeeded();
	}

	@Override
	public void onFcNotiRemoved(String arg0) {
		markRefreshNeeded();
	}

	@Override
	public void onFcNotiCleared() {
		markRefreshNeeded();
	}


	/**播音控制广播通知接收
	 * onReceive
	 */
	class PlaybackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("buffering".equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(STOPED_ERROR);
			} else if ("error".equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(STOPED_ERROR);
			} else if ("playing".equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(PLAYING);
			} else if ("stoped".equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(STOPED_ERROR);
			} else if ("preparing".equals(intent.getAction())) {
				messageHandler.sendEmptyMessage(STOPED_ERROR);
			}
		}
	}

	private static final int PLAYING = 2001;
	private static final int STOPED_ERROR = 2002;
	/**
	 * Declared after the anonymous classes that use it, but field initializers run before any of
	 * them can post, since refreshThread is started only in onCreate.
	 */
	private UiHandler messageHandler = new UiHandler();


	@Override
	public void endConf(String arg0) {
		markRefreshNeeded();
	}

	@Override
	public void initConf(ArrayList<SIXmppVideoConfInfo> confInfos) {
		markRefreshNeeded();
	}

	@Override
	public void startConf(String arg0, String arg1) {
		markRefreshNeeded();
	}

	@Override
	public void updConf(SIXmppVideoConfInfo arg0) {

	}

	@Override
	public void statusChanged(ArrayList<SIXmppMessage> arg0) {

	}

	//------------------fc同步代码    end -----------------

	class CacheCleanTask extends AsyncTask<String, Integer, String> {

		/**
		 * Holds the mode string from params[0]: "1" or "3" for cutoff-based cleaning, anything
		 * else for a full wipe.
		 */
		String mode = "";

		@Override
		protected String doInBackground(String... params) {
			return doCleanup(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onCleanFinished(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			onCleanProgress(values);
		}

		protected String doCleanup(String... params) {

			// Only the first parameter is read, so each call must pass at least one string.
			mode = params[0];

			try {

				// Database messages are trimmed with the same cutoff that is applied to the media
				// folders below.
				if ("1".equals(mode)) {
					ThreadListManager.getInstance().deleteMessagesBefore(RetainTimeUtil.getTypeOneCutoff());
				} else if ("3".equals(mode)) {
					ThreadListManager.getInstance().deleteMessagesBefore(RetainTimeUtil.getTypeThreeCutoff());
				} else {
					ThreadListManager.getInstance().deleteAllMessages();
				}
				// 「clean database end」
				MessageManager.getInstance().clearCache();

				// 重置现在所有界面可能收到消息包的跳转地址
				MyApplication.getInstance().msgRouter.reset(IMMessageListActivity.class);
				MyApplication.getInstance().msgRouter.reset(IMGroupMessageListActivity.class);
				MyApplication.getInstance().msgRouter.reset(IMBatchMessageListActivity.class);
				MyApplication.getInstance().msgRouter.reset(IMSysMessageListActivity.class);
				String selectivePath;
				// Chooses where the "oncon" folder is: under the app's internal files directory
				// when external storage is not mounted, or under <external storage>/<package
				// name>/ when it is.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					selectivePath =	IMListActivity.this.getFilesDir().getAbsolutePath()
							+ File.separator
							+ "oncon"
							+ File.separator;
				} else {
					selectivePath = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ IMListActivity.this.getPackageName()
							+ File.separator
							+ "oncon"
							+ File.separator;
				}

				// Each branch visits the same four folders (audio, image, the "oncon" folder and
				// the picture cache) and skips any folder that does not exist. Modes "1" and "3"
				// remove files older than their cutoff, and any other mode removes everything.
				if("1".equals(mode)){
					File fileAudio = new File(MediaDirs.AUDIO);
                    if (fileAudio.exists()) {
                        FileUtil.deleteFilesBefore(fileAudio, Long.valueOf(RetainTimeUtil.getTypeOneCutoff()));
                    }
					File fileImage = new File(MediaDirs.IMAGE);
                    if (fileImage.exists()) {
                        FileUtil.deleteFilesBefore(fileImage, Long.valueOf(RetainTimeUtil.getTypeOneCutoff()));
                    }
					File fileContent = new File(selectivePath);
                    if (fileContent.exists()) {
                        FileUtil.deleteFilesBefore(fileContent, Long.valueOf(RetainTimeUtil.getTypeOneCutoff()));
                    }
					File filePic = new File(PicCache.DIR);
                    if (filePic.exists()) {
                        FileUtil.deleteFilesBefore(filePic, Long.valueOf(RetainTimeUtil.getTypeOneCutoff()));
                    }
				} else if("3".equals(mode)){
					File fileAudio = new File(MediaDirs.AUDIO);
                    if (fileAudio.exists()) {
                        FileUtil.deleteFilesBefore(fileAudio, Long.valueOf(RetainTimeUtil.getTypeThreeCutoff()));
                    }
					File fileImage = new File(MediaDirs.IMAGE);
                    if (fileImage.exists()) {
                        FileUtil.deleteFilesBefore(fileImage, Long.valueOf(RetainTimeUtil.getTypeThreeCutoff()));
                    }
					File fileContent = new File(selectivePath);
                    if (fileContent.exists()) {
                        FileUtil.deleteFilesBefore(fileContent, Long.valueOf(RetainTimeUtil.getTypeThreeCutoff()));
                    }
					File filePic = new File(PicCache.DIR);
                    if (filePic.exists()) {
                        FileUtil.deleteFilesBefore(filePic, Long.valueOf(RetainTimeUtil.getTypeThreeCutoff()));
                    }
				} else{
					File fileAudio = new File(MediaDirs.AUDIO);
                    if (fileAudio.exists()) {
                        FileUtil.deleteAll(fileAudio);
                    }
					File fileImage = new File(MediaDirs.IMAGE);
                    if (fileImage.exists()) {
                        FileUtil.deleteAll(fileImage);
                    }
					File fileContent = new File(selectivePath);
                    if (fileContent.exists()) {
                        FileUtil.deleteAll(fileContent);
                    }
					File filePic = new File(PicCache.DIR);
                    if (filePic.exists()) {
                        FileUtil.deleteAll(filePic);
                    }
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// 清空进度条
				try {
					// The progress dialog shown by clearDialog's clean button is hidden here, both
					// directly and again through runOnUiThread, with each attempt guarded
					// separately.
					IMListActivity.this.hideProgressDialog();
					IMListActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							try {
								IMListActivity.this.hideProgressDialog();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
			// The result is always an empty string, and onPostExecute passes it to an empty hook.
			return "";
		}

		protected void onCleanProgress(Integer... values) {
		}

		protected void onCleanFinished(String result) {

		}
	}

}
