/*
 * Shows the chat-thread list and keeps it current while the fragment lives. Listener callbacks
 * from the IM connection, group, intercom, video-conference, Linphone and app-level listeners
 * mostly just call requestRefresh, which sets a flag. RefreshThread polls that flag every 2 s and
 * posts msgReloadThreads to MessageHandler, so reloadThreads copies and sorts sessions from
 * ChatSessionManager on the handler's thread. The same handler drives the connection warning bar,
 * the in-call bar, the music bar, the title loading animation and the weekly message cleanup. That
 * cleanup is run by ClearCacheTask. Listeners are registered in onCreate and initViews and removed
 * in onDestroy.
 */
package unnamed;

import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.IMListFragmentActivity;
import com.ralreno.oncon.activity.MngSelfInfoActivity;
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
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMListView;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.CustomWebTitleView;
import com.ralreno.oncon.widget.SearchBar4Show;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

public class IMThreadListFragment extends SkinnedTitleFragment implements ChatSessionManager.ThreadChangeListener,
		View.OnCreateContextMenuListener,AdapterView.OnItemClickListener,PhotoUploadListener,ScriptBridge,
		ToggleCallback, PublicAccountListener, SIXmppConnectionListener,
		SIXmppGroupManagerListener, SIXmppIntercomManageListener,
		SIXmppSendMessageListener, SIXmppVideoConfListener, LinphoneCoreListener.LinphoneCallStateListener {

	/**
	 * Baseline for the 1-second gap checked by RefreshThread; only that thread writes it, and it
	 * resets it on every idle poll.
	 */
	private long lastRefreshTime = System.currentTimeMillis();

	/**
	 * Volatile so RefreshThread's loop sees the true value written by onDestroy on the main
	 * thread.
	 */
	private volatile boolean stopRefresh;
	private Thread refreshThread = null;

	public IMListView threadListView = null;

	/**
	 * Shared with the list view (setData) and the adapter (constructor), so reloadThreads refills
	 * this same object in place instead of replacing it. List-view positions are one ahead of
	 * indexes here, which is why the click and context-menu handlers subtract 1.
	 */
	private ArrayList<ChatSession> threads = new ArrayList<ChatSession>();
	private AppCenterManager threadDataHelper = null;
	private ThreadListAdapter threadAdapter;
	/**
	 * Atomic because the refresh thread, listener callbacks from other threads and the UI thread
	 * all touch these flags. Each list has its own refresh request; the new-message broadcast is
	 * shared, so the list that reloads first sends it once.
	 */
	private final AtomicBoolean refreshPending = new AtomicBoolean(false);
	private static AtomicBoolean newMessagePending = new AtomicBoolean(false);
	private String emptyText = "";
	/**
	 * Static, so every instance sorts threads the same way.
	 */
	static final ThreadComparator threadComparator = new ThreadComparator();
	private IMMessageIncallStatusBar incallStatusBar;
	private Activity activity;
	private View rootView;
	private PopupMenuView popupMenu;

	/**
	 * Registered in onCreate and unregistered in onDestroy; on a time-zone change it queues a full
	 * reload through the handler.
	 */
	private BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 系统时区改变
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				handler.sendEmptyMessage(msgReloadThreads);
			}
		}

	};

	CallHelperImpl videoConfHelper;

	private ImageView loadingView;
	private RelativeLayout headLayout, warningLayout;


	/**
	 * The handler also switches on raw codes 2001, 2002, 3001, 3002, 4001, 5001 and 6001, so a new
	 * constant must not reuse any of those values or these.
	 */
	private final int msgConnectionStatus = 0x1;
	private final int msgInitStatus = 0x2;
	private final int msgSyncAccount = 0x4;
	private final int msgDataCleared = 0x5;
	private final int msgReloadThreads = 0x6;

	private MessageHandler handler;

	AdapterView.OnItemClickListener menuItemClickListener;

	private AnimationDrawable loadingAnimation;

	private RelativeLayout musicLayout;
	private TextView musicSongName;
	private TextView musicSinger;
	private SearchBar4Show searchBar;

	AlertDialog clearDialog;
	private RelativeLayout createGroupTip;

	/**
	 * Built in the constructor with the no-argument Handler constructor, so it runs on the looper
	 * of the thread that creates the fragment. Background work (refresh thread, weekly check
	 * thread, call-state callbacks) reaches the views only by sending messages here.
	 */
	class MessageHandler extends Handler {

		private MessageHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Connection status and init status take the same path: the current status picks the
			// warning bar's visibility in showPopup.
			case msgConnectionStatus: {
				showPopup(ImManager.getInstance().getConnection().getConnectionStatus());
				break;
			}
			case msgInitStatus: {
				showPopup(ImManager.getInstance().getConnection().getConnectionStatus());
				break;
			}
			case msgDataCleared: {
				onDataCleared();
				break;
			}

			case msgReloadThreads: {
				reloadThreads();
				break;
			}
			// Runs only when a bound phone number is stored. If the account has no username it is
			// configured first. The getInstance calls, whose results are discarded, make sure
			// those singletons exist before the heartbeat is woken.
			case msgSyncAccount: {
				if (!StringUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
					SIXmppAccout SIXmppAccout = ImManager.getInstance().getAccount();
					if (StringUtils.isEmpty(SIXmppAccout.getUsername())) {
						ImManager.getInstance().configureAccount();
					}
					MessageNotifier.getInstance();
					ChatSessionManager.getInstance();
					StringStore.getInstance();
					ImManager.getInstance().getConnection().wakeupHeartBeat(SIXmppAccout);
				}
				break;
			}
			// Fills the music bar from CurrentSong; an empty singer shows as blank text rather
			// than stale text. Code 2002 hides the bar.
			case 2001:
				musicSongName.setText(CurrentSong.getInstance().getSongName());
				if (StringUtils.isEmpty(CurrentSong.getInstance().getSinger())) {
					musicSinger.setText("");
				} else {
					musicSinger.setText(CurrentSong.getInstance().getSinger());
				}
				musicLayout.setVisibility(View.VISIBLE);
				break;
			case 2002:
				musicLayout.setVisibility(View.GONE);
				break;
			// dismissPopup, despite its name, starts the title loading animation and shows it;
			// 3002 hides and stops it.
			case 3001:
				// progressbar
				dismissPopup();
				break;
			case 3002:
				hideLoading();
				break;
			// Sent by startCheckTimeTask when the stored message count is above 10000, so the user
			// chooses how to clean up.
			case 5001:
				clearDialog.show();
				break;
			// The choice comes from AccountData: "1" runs cleanup with a 90-day cutoff and "3"
			// with a one-week cutoff. An empty value or any other value does nothing.
			case 6001: {
				String choice = (String) msg.obj;
				if (!TextUtils.isEmpty(choice)) {
					if (!TextUtils.isEmpty(choice)) {
						if ("1".equals(choice)) {
							new ClearCacheTask().execute("1");
						} else if ("3".equals(choice)) {
							new ClearCacheTask().execute("3");
						}
					} else {
						new ClearCacheTask().execute("3");
					}
				}
				break;
			}
			// Sent from initViews and from callState; the latter arrives off the main thread, so
			// the bar update is moved here.
			case 4001:
				updateIncallBar();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The handler is created here rather than in onCreate, so messages sent early from other
	 * callbacks already have a target.
	 */
	public IMThreadListFragment(){
		handler = new MessageHandler();
		menuItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupMenu.dismiss();
			}
		};
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		videoConfHelper = new CallHelperImpl(getActivity());
		threadDataHelper = new AppCenterManager(getActivity());
		ImManager.getInstance().getConnection().addConnectionListener(IMThreadListFragment.this);
		ChatSessionManager.getInstance().addThreadChangeListener(IMThreadListFragment.this);
		ImManager.getInstance().getConnection().addSendMessageListener(this);
		ImManager.getInstance().getConnection().addVideoConfListener(this);
		MyApplication.getInstance().addListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
		MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
		MyApplication.getInstance().addListener("LISTENER_FC_NOTI", this);
		MyApplication.getInstance().addListener("LISTENER_LINPHONE_CALL_STATE", this);
		MyApplication.getInstance().addListener("LISTENER_APP_NOTI", this);
		MyApplication.getInstance().addListener("LISTENER_SYNC_ENTER_CONTACTS", this);
		registerTimezoneReceiver();

		handleIntentExtras();
	}

	/**
	 * When the noti dialog finishes, the adapter's dialog is dismissed and a reload is requested.
	 * Nothing happens if the adapter or its dialog is not yet made.
	 */
	@Override
	public void finishNoti(String noti) {
		super.finishNoti(noti);
		if ("ONCON_NOTI_DIALOG".equals(noti) && (threadAdapter != null&&threadAdapter.notiDialog!=null)) {
			threadAdapter.notiDialog.dismiss();
			requestRefresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView!=null){
			ViewGroup p = (ViewGroup) rootView.getParent();
			if (p != null) {
				p.removeView(rootView);
			}
		}else{
			rootView = inflater.inflate(R.layout.app_im_thread_list, container, false);
			initViews(rootView);
			bindClickListeners();
			syncAccount();
			startCheckTimeTask();
			try {
				// 防止重复启动该线程
				if (refreshThread != null && (refreshThread.getState() != Thread.State.TERMINATED)) {
					if (!refreshThread.isAlive()) {
						stopRefresh = false;
						refreshThread.start();
					}
				} else {
					refreshThread = new RefreshThread();
					stopRefresh = false;
					refreshThread.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Installs empty sync callbacks on ImManager; onDestroy sets the field back to null.
			ImManager.getInstance().sessionListener = new PendingMessageSyncTask.SyncCallback() {

				@Override
				public void onStart() {}

				@Override
				public void onSynced(HashMap<String, SIXmppMessage> ncs) {}
			};
		}
		// Checked on every call, including view reuse, so the back icon follows the host
		// activity's needBack extra.
		if(getActivity().getIntent()!=null && getActivity().getIntent().getBooleanExtra("needBack",false)){
			titleView.setLeftViewOfLeftLL(R.drawable.ic_back);
		}
		return rootView;
	}

	private void registerTimezoneReceiver() {
		IntentFilter r = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
		getActivity().registerReceiver(timezoneReceiver, r);
	}

	/**
	 * Order matters: threadListView must be found before initSearchBar reads its searchBar, and
	 * createGroupTip must be set before bindClickListeners uses it.
	 */
	private void initViews(View rootView) {
		titleView = (CustomWebTitleView) rootView.findViewById(R.id.im_thread_list__layout_title);
		String name = ResourceLookup.getStringByName(activity,"message");
		if (TextUtils.isEmpty(name)) {
			name=getString(R.string.message);
		}
		titleView.setYxTitleCenterTxt(name);
		loadingView = (ImageView) rootView.findViewById(R.id.im_thread_list__layout_title_loading);
		threadListView = (IMListView) rootView.findViewById(R.id.im_thread_list_DLL);
		threadListView.setData(threads);
		threadListView.setOnCreateContextMenuListener(this);
		threadListView.setOnItemClickListener(this);
		// Pull-to-refresh only hides the header; it does not reload threads.
		this.threadListView.setOnRefreshListener(new IMListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				IMThreadListFragment.this.threadListView.hideHeader();
			}

		});

		headLayout = (RelativeLayout) rootView.findViewById(R.id.im_thread_list__Layout_head);
		warningLayout = (RelativeLayout) rootView.findViewById(R.id.im_thread_list__Layout_warning);
		initSearchBar();

		ImManager.getInstance().getGroupChatManager().addGroupManagerListener(this);
		ImManager.getInstance().getConnection().addIntercomManageListener(this);

		// Queued rather than called, so the warning bar is set after view creation completes.
		handler.sendEmptyMessage(msgInitStatus);

		musicLayout = (RelativeLayout) rootView.findViewById(R.id.im_thread_list__music);
		musicSongName = (TextView) rootView.findViewById(R.id.im_thread_list_music_songname);
		musicSinger = (TextView) rootView.findViewById(R.id.im_thread_list_music_singer);

		// Clean shows the activity's loading view and runs cleanup with action "3" (one-week
		// cutoff). Setting opens RetainMsgActivity. Cancel only dismisses.
		clearDialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.retain_msg)
		.setMessage(R.string.garbage_much)
		.setPositiveButton(R.string.clean,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((FragmentBaseActivity)getActivity()).showLoading(R.string.wait, false);
				new ClearCacheTask().execute("3");
			}
		})
		.setNeutralButton(R.string.setting,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getActivity(), RetainMsgActivity.class);
				getActivity().startActivity(intent);
			}
		})
		.setNegativeButton(R.string.cancel,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearDialog.dismiss();
			}
		}).create();
		createGroupTip = (RelativeLayout) rootView.findViewById(R.id.im_create_group_tip);
		// The tip shows while the preference flag is set. After 4000 ms it is hidden and the flag
		// cleared, so it does not appear on the next start; tapping it in onClick does the same
		// earlier.
		if (MyApplication.getInstance().appPreferences.isCreateGroup()) {
			createGroupTip.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					createGroupTip.setVisibility(View.GONE);
					MyApplication.getInstance().appPreferences.setCreateGroup(false);
				}
			}, 4000);
		}

		incallStatusBar = (IMMessageIncallStatusBar) rootView.findViewById(R.id.incallstatusbar);
		// Sets the in-call bar once at start; later changes come from callState.
		handler.sendEmptyMessage(4001);
		loadSkinFromArguments();
		applyTitleSkin();
		// the title's "+" (new chat, create group) stands where no skin button is put
		if (!buttonMap.containsKey(PageActionTypes.RIGHT_POSITION) && !buttonMap.containsKey(PageActionTypes.TYPE_3)) {
			titleView.setRightViewOfRightLL(R.drawable.custom_webtitle_right_img_right);
		}
	}

	/**
	 * All these views route to onClick; it must run after initViews has assigned createGroupTip.
	 */
	private void bindClickListeners() {
		rootView.findViewById(R.id.yxTitle_Right_LL_RLRight).setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Right_LL_RLCenter).setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Left_LL_RL).setOnClickListener(this);
		rootView.findViewById(R.id.yxTitle_Center_Txt).setOnClickListener(this);
		rootView.findViewById(R.id.im_thread_list_Button_sethead).setOnClickListener(this);
		rootView.findViewById(R.id.im_thread_list__Layout_warning).setOnClickListener(this);
		rootView.findViewById(R.id.im_thread_list__music).setOnClickListener(this);
		createGroupTip.setOnClickListener(this);
	}

	/**
	 * The bar shows only its hint text; tapping it opens the contact search screen instead of
	 * editing in place.
	 */
	private void initSearchBar() {
		searchBar = threadListView.searchBar;
		searchBar.searchEdit.setVisibility(View.GONE);
		searchBar.searchHint.setVisibility(View.VISIBLE);
        searchBar.searchHint.setText(getString(R.string.search));
		searchBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactSearch();
			}
		});
	}

	/**
	 * The title's detail layout is hidden while search is open. Request code 999 lets
	 * onActivityResult show it again whatever the result code. overridePendingTransition(0,0)
	 * removes the transition animation.
	 */
	private void openContactSearch() {
		titleView.hideDetailLayout();
        android.content.Intent intent =
                new android.content.Intent(getActivity(), ContactSearchActivity.class);
		startActivityForResult(intent,999);
		getActivity().overridePendingTransition(0,0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==999){
			titleView.showDetailLayout();
		}
	}

	/**
	 * Sync starts only for a non-empty stored account that is not "9999".
	 */
	private void syncAccount() {
		String acc = MyApplication.getInstance().appPreferences.getAccount();
		if (!TextUtils.isEmpty(acc) && !acc.equals("9999")) {
			MoreFuncSync.startSync();
		}
	}
	// 每周自动清除
	private void startCheckTimeTask() {
		// Runs on its own thread because it reads stored data and counts all thread messages. The
		// window 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int. An empty stored
		// time counts as 0, so the first run always passes the check. A non-numeric stored time
		// throws NumberFormatException and ends this thread with no check.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String previousTime = AccountData.getInstance().getCheckTime();
				String chioceItem = AccountData.getInstance().getChioceItem();
				long currentTime = System.currentTimeMillis();
				long previous = Long.valueOf(TextUtils.isEmpty(previousTime) ? 0 : Long.valueOf(previousTime));
				long time = currentTime - previous;
				if (time > 7 * 24 * 60 * 60 * 1000) {
					// The new check time is stored before either branch, so the next check comes a
					// week later whether the user cleans up or not.
					AccountData.getInstance().setCheckTime(String.valueOf(currentTime));
					if (10000 < ChatSessionManager.getInstance().getAllThreadsMessageCount()) {
						handler.sendEmptyMessage(5001);
					} else {
						handler.obtainMessage(6001, chioceItem).sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * The refresh loop is stopped before listeners are removed. ImManager and ChatSessionManager are
	 * only touched if they were created, so destroying the fragment does not create them.
	 */
	@Override
	public void onDestroy() {
		if (!stopRefresh) {
			stopRefresh = true;
			// Interrupting wakes RefreshThread from its sleep at once. The InterruptedException is
			// caught there and the loop then sees stopRefresh and ends, without waiting up to 2 s.
			if (refreshThread != null && !(refreshThread.isInterrupted())) {
				refreshThread.interrupt();
			}
		}

		if (ImManager.isCreated()) {
			ImManager.getInstance().getGroupChatManager().removeGroupManagerListener(this);
			ImManager.getInstance().getConnection().removeIntercomManageListener(this);
			ImManager.getInstance().getConnection().removeSendMessageListener(this);
			ImManager.getInstance().getConnection().removeVideoConfListener(this);
			ImManager.getInstance().getConnection().removeConnectionListener(this);
			ImManager.getInstance().sessionListener = null;

		}

		if (ChatSessionManager.isCreated()) {
			ChatSessionManager.getInstance().removeThreadChangeListener(this);
		}

		MyApplication.getInstance().removeListener("LISTENER_CONTACT_PHOTO_UPLOAD", this);
		MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
		MyApplication.getInstance().removeListener("LISTENER_FC_NOTI", this);
		MyApplication.getInstance().removeListener("LISTENER_LINPHONE_CALL_STATE", this);
		MyApplication.getInstance().removeListener("LISTENER_APP_NOTI", this);
		MyApplication.getInstance().removeListener("LISTENER_SYNC_ENTER_CONTACTS", this);
		super.onDestroy();

		if (timezoneReceiver != null) {
			getActivity().unregisterReceiver(timezoneReceiver);
		}

		threadListView.unregisterNotiReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent it = new Intent("ONCON_IM_RECVNEWMSG");
		AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(), it);

		handler.sendEmptyMessage(msgSyncAccount);

		BlogItem noReadFC = threadDataHelper.getNewNoReadFcNoti();
		if (noReadFC != null) {
			threadListView.updateEntryBar(getActivity(), false, noReadFC.operator);
		} else {
			threadListView.updateEntryBar(getActivity(), false, "");
		}
		handler.sendEmptyMessage(msgReloadThreads);
		handler.sendEmptyMessage(msgConnectionStatus);

		AnalyticsAgent.setAppVersion(AppConstants.APP_VERSION);
		AnalyticsAgent.logEventCode(getActivity().getApplicationContext(), AppConstants.EVENT_IM_LIST,null, null);

	}

	/**
	 * The read/unread label follows the unread count and the top label follows the current top
	 * state. Menu item ids are 0 delete, 1 read toggle and 2 top toggle; the order values put
	 * delete last.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		ChatSession thread = threads.get(info.position-1);

		if (thread.unreadCount.get() > 0) {
			menu.add(0, 1, 0, getString(R.string.tag_readed));
		} else {
			menu.add(0, 1, 0, getString(R.string.tag_unread));
		}
		if (ChatSessionManager.getInstance().isTopThread(thread)) {
			menu.add(0, 2, 1, getString(R.string.tag_cancel_top));
		} else {
			menu.add(0, 2, 1, getString(R.string.tag_set_top));
		}
		menu.add(0, 0, 2, getString(R.string.delete));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		ChatSession thread = threads.get(info.position-1);
		switch (item.getItemId()) {
		case 0:
			String username = thread.getUserName();
			MessageNotifier.getInstance().clearUnreadForChat(thread);
			ChatSessionManager.getInstance().removeThread(username);
			requestRefresh();
			return true;
		case 1:
			if (thread.unreadCount.get() > 0) {
				MessageNotifier.getInstance().silenceSession(thread.getUserName());
				MessageNotifier.getInstance().unsilenceSession(thread.getUserName());
				MessageNotifier.getInstance().clearUnreadForChat(thread);
				MessageNotifier.getInstance().cancelChatNotification(thread);
			} else {
				ChatSessionManager.getInstance().markThreadRead(thread.getUserName());
			}
			requestRefresh();
			return true;
		case 2:
			boolean top = ChatSessionManager.getInstance().isTopThread(thread);
			if (thread.getType().ordinal() == ChatSession.ChatType.GROUP.ordinal()) {
				boolean isUpdateSuccess = ChatSessionManager.getInstance().setGroupAttributes(thread.getUserName(), "top",top ? "0" : "1");
				if (isUpdateSuccess) {
					ChatSessionManager.getInstance().setTop(thread.getUserName(),top ? "0" : "1", true);
				}
			} else if (thread.getType().ordinal() == ChatSession.ChatType.P2P.ordinal()) {
				boolean isUpdateSuccess = ChatSessionManager.getInstance().setP2PAttributes(thread.getUserName(),	"top", top ? "0" : "1");
				if (isUpdateSuccess) {
					ChatSessionManager.getInstance().setTop(thread.getUserName(),top ? "0" : "1", false);
				}
			}
			return true;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Each group-manager callback only marks a refresh as pending, so a burst of changes yields a
	 * single reload at the next poll.
	 */
	@Override
	public void joinMember(String username, ArrayList<String> members) {
		requestRefresh();
	}

	@Override
	public void joinNewGroup(SIXmppGroupInfo GroupInfo) {
		requestRefresh();
	}

	@Override
	public void leaveGroup(String username, String group) {
		requestRefresh();
	}

	@Override
	public void queryMember(String username) {
		requestRefresh();
	}

	@Override
	public void removeMember(String username, String member) {
		requestRefresh();
	}

	@Override
	public void sendTaggedMessage(String messageId, String state) {
		requestRefresh();
	}

	@Override
	public void updGroupName(String username, String groupName) {
		requestRefresh();
	}

	@Override
	public void loginStatusChanged(int status) {
		handler.sendEmptyMessage(msgConnectionStatus);
	}

	/**
	 * Status 1 shows the warning bar, 0 and 2 hide it, and any other value leaves it as it is. It
	 * does nothing when the fragment is not attached. Any Throwable is logged instead of thrown.
	 */
	private void showPopup(int state) {
		try {
			if (!(isAdded()))
				return;
			switch (state) {
			case 0: {
				if (warningLayout != null) {
					warningLayout.setVisibility(View.GONE);
				}
				break;
			}
			case 1: {
				if (warningLayout != null) {
					warningLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 2: {
				if (warningLayout != null) {
					warningLayout.setVisibility(View.GONE);
				}
				break;
			}
			}
		} catch (Throwable t) {
			Log.e(AppConfig2.logTag, t.getMessage());
		}
	}

	@Override
	public void statusChanged(SIXmppMessage message) {
		if (message.status != null
				&& message.status.ordinal() != message.oldStatus.ordinal()) {
			if (message.sourceType != null
					&& message.sourceType.ordinal() == SIXmppMessage.SourceType.SEND_MESSAGE.ordinal()) {
				if (message.oldStatus.ordinal() == SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal()
						|| message.oldStatus.ordinal() == SIXmppMessage.SendStatus.STATUS_ERROR
								.ordinal()) {
					requestRefresh();
				}
			}
		}
	}

	@Override
	public void statusChanged(ArrayList<SIXmppMessage> SIXmppMessages) {

	}

	@Override
	public void destoryIntercom(final SIXmppThreadInfo thread) {
		requestRefresh();
	}

	@Override
	public void initIntercom(List<SIXmppThreadInfo> threads) {
		requestRefresh();
	}

	@Override
	public void newIntercom(final SIXmppThreadInfo thread,
			final SIXmppMessage SIXmppMessage) {
		requestRefresh();
	}

	@Override
	public void updIntercomMems(final SIXmppThreadInfo thread) {
		requestRefresh();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.yxTitle_Center_Txt) {

		} else if (id == R.id.yxTitle_Left_LL_RL) {
			Activity activity = getActivity();
			if(activity instanceof IMListFragmentActivity){
				getActivity().finish();
			}else if(activity instanceof FragmentMainActivity){
				onSkinButtonClick(PageActionTypes.LEFT_POSITION);
			}
		} else if (id ==R.id.yxTitle_Right_LL_RLRight) {
			Intent intent = new Intent(getActivity(), ContactMsgCenterActivity.class);
			intent.putExtra("launch", 2);
			startActivity(intent);
		}else if(id==R.id.yxTitle_Right_LL_RLCenter){
			onSkinButtonClick(PageActionTypes.RIGHT_POSITION);
		} else if (id == R.id.im_thread_list_Button_sethead) {
			Intent intent2 = new Intent(getActivity(),MngSelfInfoActivity.class);
			startActivity(intent2);
		} else if (id == R.id.im_thread_list__Layout_warning) {
			if(ShareIntentParser.isRapidRepeat()) {
				return;
			}
			if (!StringUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
				SIXmppAccout SIXmppAccout = ImManager.getInstance().getAccount();
				if (StringUtils.isEmpty(SIXmppAccout.getUsername())) {
					ImManager.getInstance().configureAccount();
				}
				MessageNotifier.getInstance();
				ChatSessionManager.getInstance();
				StringStore.getInstance();
				ImManager.getInstance().getConnection().wakeupHeartBeat(SIXmppAccout);
			}
			handler.sendEmptyMessage(msgConnectionStatus);
		} else if (id == R.id.im_thread_list__music) {
			startActivity(new Intent(getActivity(), com.ralreno.oncon.music.ShowMusicActivity.class));
		}  else if (id == R.id.im_create_group_tip) {
			createGroupTip.setVisibility(View.GONE);
			MyApplication.getInstance().appPreferences.setCreateGroup(false);
		}

	}

	/**
	 * Worked timing: the loop is idle at t=0 and a request arrives at t=500. At the t=2000 poll,
	 * now minus lastRefreshTime is about 2000, which is at least 1000, so a reload is posted. With
	 * the 2-second sleep, the 1-second gap is normally met already, so a pending request is served
	 * at the next poll, up to about 2 s later.
	 */
	class RefreshThread extends Thread {
		@Override
		public void run() {
			// stopRefresh belongs to this fragment instance, so onDestroy ends only this
			// instance's loop.
			while (!stopRefresh) {
				if (refreshPending.get()) {
					long now = System.currentTimeMillis();
					if (now - lastRefreshTime >= 1000) {
						lastRefreshTime = System.currentTimeMillis();
						refreshPending.set(false);
						// The reload is posted, not run here, so the list and adapter change only
						// on the handler's thread.
						handler.sendEmptyMessage(msgReloadThreads);
						// The new-message broadcast only goes out together with a reload, so
						// onThreadChanged sets this flag and then also requests a refresh.
						if (newMessagePending.get()) {
							Intent it = new Intent("ONCON_IM_RECVNEWMSG");
							AppUtil.sendLocalBroadcastWithContext(MyApplication.getInstance(),it);
							// newMessagePending is static, so whichever instance's loop gets here
							// first clears it for all instances.
							newMessagePending.set(false);
						}
					}
				} else {
					lastRefreshTime = System.currentTimeMillis();
				}
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void initConf(ArrayList<SIXmppVideoConfInfo> videoMeetingInfoList) {
		requestRefresh();
	}

	@Override
	public void startConf(String confId, String groupName) {
		requestRefresh();
	}

	@Override
	public void endConf(String confId) {
		requestRefresh();
	}

	@Override
	public void sendMessage(String toUserJid) {
		requestRefresh();
	}

	@Override
	public void updRoleType(String arg0, String arg1, SIXmppGroupInfo.RoleType arg2) {

	}

	@Override
	public void updConf(SIXmppVideoConfInfo arg0) {

	}

	@Override
	public void close() {
		requestRefresh();
	}

	/**
	 * Synchronized on the fragment and normally reached only through the handler. It clears the
	 * list, copies the values of ChatSessionManager's thread map and sorts them. The first call
	 * creates and attaches the adapter; later calls only notify it. A Throwable is printed and
	 * swallowed, so a failure after clear can leave the list empty until the next reload.
	 */
	private synchronized void reloadThreads() {
		try {
			threads.clear();
			threads.addAll(ChatSessionManager.getInstance().getThreads().values());

			Collections.sort(threads, threadComparator);

				if(threadAdapter!=null){
					threadAdapter.notifyDataSetChanged();
				}else{
					threadAdapter = new ThreadListAdapter(getActivity(), threads);
					threadListView.setAdapter(threadAdapter);
				}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onDataLoaded(ServiceResult sr) {
		if (sr != null && "0".equals(sr.getStatus())) {
			requestRefresh();
		}
	}

	@Override
	public void onError(String error) {
		requestRefresh();
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
                            long id) {
		position = position - 1;
		if (ChatSessionManager.getInstance().getThreads() != null) {
			ChatSession chat = threads.get(position);
			Intent intent;
			switch (chat.getType()) {
			case P2P:
				if (ContactNameResolver.notificationId.equals(chat.getUserName())) {
					intent = new Intent(getActivity(), IMSysMessageListActivity.class);
					intent.putExtra("data", chat.getUserName());
				} else {
					intent = new Intent(getActivity(), IMMessageListActivity.class);
					intent.putExtra("unreadMsgCount", chat.unreadCount.get());
					intent.putExtra("data", chat.getUserName());
				}
				startActivity(intent);
				break;
			case GROUP:
				intent = new Intent(getActivity(), IMGroupMessageListActivity.class);
				intent.putExtra("unreadMsgCount", chat.unreadCount.get());
				intent.putExtra("data", chat.getUserName());
				startActivity(intent);
				break;
			case BATCH:
				intent = new Intent(getActivity(), IMBatchMessageListActivity.class);
				intent.putExtra("data", chat.getUserName());
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onToggled(boolean on) {
		if (on) {
			requestRefresh();
		}
	}

	@Override
	public void onThreadChanged(String account) {
		BlogItem noReadFC = threadDataHelper.getNewNoReadFcNoti();
		if (noReadFC != null) {
			threadListView.updateEntryBar(getActivity(), false, noReadFC.operator);
		}
		newMessagePending.set(true);
		requestRefresh();
	}

	@Override
	public void onAccountLoaded(PublicAccountData account) {

	}

	@Override
	public void onWarning(String warning) {

	}

	/**
	 * The loading image's drawable must be an AnimationDrawable, or the cast throws.
	 */
	public void dismissPopup() {
        loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
		loadingAnimation.start();
		if(loadingView!=null){
            loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the loading image and stops the same AnimationDrawable that dismissPopup started.
	 */
	public void hideLoading() {
		if(loadingView!=null){
            loadingView.setVisibility(View.GONE);
		}
			loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
			loadingAnimation.stop();
	}
	 /**
	  * Action "1" deletes messages and files older than 90 days, "3" those older than one week,
	  * and any other action clears all threads and deletes the directories outright. Messages go
	  * first, then the notifier is released and the four chat screens are finished, and only then
	  * are files removed. onCleanupProgress and onCleanupDone are empty hooks for subclasses.
	  */
	 class ClearCacheTask extends AsyncTask<String, Integer, String> {

	        String lastAction = "";

	        @Override
	        protected String doInBackground(String... params) {
	            return runCacheCleanup(params);
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            onCleanupDone(result);
	        }

	        @Override
	        protected void onProgressUpdate(Integer... progressCount) {
	            onCleanupProgress(progressCount);
	        }

	        protected void onCleanupProgress(Integer... progressCount) {};
	        protected void onCleanupDone(String result) {};

	        protected String runCacheCleanup(String... params) {

	            // Only the first parameter is used. It is read outside the try, so calling execute
	            // with no arguments throws and the loading view is not hidden.
	            lastAction = params[0];

	            try {
	                if ("1".equals(lastAction)) {

	                    ChatSessionManager.getInstance().deleteThreadMessagesBefore(DateUtils.ninetyDaysAgoMillis());

	                } else if ("3".equals(lastAction)) {

	                    ChatSessionManager.getInstance().deleteThreadMessagesBefore(DateUtils.oneWeekAgoMillis());

	                } else {
	                    ChatSessionManager.getInstance().clearAll();
	                }

	                MessageNotifier.getInstance().release();

	                MyApplication.getInstance().appController.finishActivity(IMMessageListActivity.class);
	                MyApplication.getInstance().appController.finishActivity(IMGroupMessageListActivity.class);
	                MyApplication.getInstance().appController.finishActivity(IMBatchMessageListActivity.class);
	                MyApplication.getInstance().appController.finishActivity(IMSysMessageListActivity.class);

	                // With external storage mounted the base is <external storage>/<package
	                // name>/oncon/; otherwise it is <app files dir>/oncon/.
	                String basedir = "";
	                //判断是否插入证
	                if (!Environment.getExternalStorageState().equals(
	                        Environment.MEDIA_MOUNTED)) {
	                    basedir = getActivity().getFilesDir()
	                            .getAbsolutePath() + File.separator + "oncon"
	                            + File.separator;
	                } else {
	                    basedir = Environment.getExternalStorageDirectory()
	                            .getAbsolutePath() + File.separator
	                            + getActivity().getPackageName() + File.separator
	                            + "oncon" + File.separator;
	                }


	                // The same four directories are handled in each branch: two thumbnail
	                // directories, the base directory and the log directory, each only if it
	                // exists.
	                if ("1".equals(lastAction)) {

	                    File dif = new File(ShareIntentParser.thumb0Dir);
	                    if (dif.exists()) {
	                        FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.ninetyDaysAgoMillis()).longValue());
	                    }

	                    dif = new File(ShareIntentParser.thumb1Dir);
	                    if (dif.exists()) {
	                        FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.ninetyDaysAgoMillis()).longValue());
	                    }

		                dif = new File(basedir);
	                    if (dif.exists()) {
		                    FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.ninetyDaysAgoMillis()).longValue());
	                    }

	                    dif = new File(LogTags.logDir);
	                    if (dif.exists()) {
	                        FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.ninetyDaysAgoMillis()).longValue());
	                    }


	                } else if ("3".equals(lastAction)) {

		                File dif = new File(ShareIntentParser.thumb0Dir);
		                if (dif.exists()) {
			                FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.oneWeekAgoMillis()).longValue());
		                }

		                dif = new File(ShareIntentParser.thumb1Dir);
		                if (dif.exists()) {
			                FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.oneWeekAgoMillis()).longValue());
		                }

		                dif = new File(basedir);
		                if (dif.exists()) {
			                FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.oneWeekAgoMillis()).longValue());
		                }

		                dif = new File(LogTags.logDir);
		                if (dif.exists()) {
			                FileUtils.deleteOlderThan(dif, Long.valueOf(DateUtils.oneWeekAgoMillis()).longValue());
		                }


		            } else {

			            File dif = new File(ShareIntentParser.thumb0Dir);
			            if (dif.exists()) {
				            FileUtils.deleteRecursively(dif);
			            }

			            dif = new File(ShareIntentParser.thumb1Dir);
			            if (dif.exists()) {
								FileUtils.deleteRecursively(dif);
			            }

			            dif = new File(basedir);
			            if (dif.exists()) {
				            FileUtils.deleteRecursively(dif);
			            }

			            dif = new File(LogTags.logDir);
			            if (dif.exists()) {
				            FileUtils.deleteRecursively(dif);
			            }

	                }

	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
					try {
						((FragmentBaseActivity)getActivity()).hideLoading();
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									((FragmentBaseActivity) getActivity()).hideLoading();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	            return "";


	        }

	    }
	 /**
	  * Safe to call from any thread. Repeated calls before the next poll fold into a single
	  * reload.
	  */
	 private void requestRefresh() {
	 	refreshPending.set(true);
	 }



	@Override
	public void callState(LinphoneCore lc, LinphoneCall call,
			LinphoneCall.State callState, String message) {
		handler.sendEmptyMessage(4001);
	}

	/**
	 * The bar is hidden when the core cannot be obtained or there are no calls. Otherwise only the
	 * first call is checked: incoming calls, and outgoing calls whose callee name does not start
	 * with "1*", "2*" or "3*", hide the bar when Idle and refresh it in any other state. An
	 * outgoing call to a name such as "2*100" leaves the bar unchanged.
	 */
	private void updateIncallBar() {


		 try {
	            CallManager.getCore();
	        } catch (Exception e) {
	            if(incallStatusBar!=null){
	          		incallStatusBar.hide();
	            }
	            return;
	        }


	        if (CallManager.getCore().getCallsNb() == 0) {
	       		if(incallStatusBar!=null){
	       			incallStatusBar.hide();
	       		}
	            return;
	        }
		LinphoneCall call = CallManager.getCore().getCalls()[0];
		String username = call.getCallLog().getTo().getUserName();
		LinphoneCall.State s = call.getState();
		if (CallDirection.Incoming.toString().equals(
				call.getDirection().toString())
				|| (CallDirection.Outgoing.toString().equals(call.getDirection()
						.toString())
						&& (!username.startsWith("1*")
								&& !username.startsWith("2*")
								&& !username.startsWith("3*")))) {
			if (s == LinphoneCall.State.Idle) {
				if(incallStatusBar!=null){
					incallStatusBar.hide();
				}
			} else {
				if(incallStatusBar!=null){
					incallStatusBar.refreshStatus();
				}
			}
		}
	}

	@Override
	public void onPhotoUploaded() {
	}

	private void onDataCleared(){
	}

	/**
	 * Both extras are optional and an empty value is skipped. A QR result string is passed to
	 * AppUtil. The room id is used as both the room id and the name when entering the video
	 * conference.
	 */
	private void handleIntentExtras() {
		String encryptInfo = (getActivity().getIntent().hasExtra("encryptInfo")) ? getActivity().getIntent()
				.getStringExtra("encryptInfo") : "";
		System.out.println("encryptInfo ===   " + encryptInfo);
		if (!TextUtils.isEmpty(encryptInfo)) {
			AppUtil.handleQrCodeResult(encryptInfo);
		}

		String video_conf_roomid = (getActivity().getIntent().hasExtra("video_conf_roomid")) ? getActivity().getIntent()
				.getStringExtra("video_conf_roomid") : "";
		if (!TextUtils.isEmpty(video_conf_roomid)) {
			videoConfHelper.enterVideoConf(video_conf_roomid, video_conf_roomid);
		}
	}

}
