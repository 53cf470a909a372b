/*
 * Runs one chat conversation screen. It resolves the conversation from the launching intent, then
 * builds the message list, input bar, intercom bar and in-call bar. Depending on the launch mode
 * extra, it can send forwarded or shared content right away. Callbacks from messaging, intercom,
 * public accounts and calls can arrive on other threads. They either change the shared messages
 * list on the UI thread or queue into pendingMessages and raise messageDirty; a one-second poll
 * then posts MSG_MERGE_PENDING so MessageHandler merges and redraws on the main thread. The same
 * messages list is handed to the input bar, list view and adapter, so each of them sees every
 * merge or reload. Listeners and the poll start in onCreate and stop in onDestroy; drafts are
 * saved in onPause and restored in onResume.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.api.SIXmppChat;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.ui.common.IMMessageIncallStatusBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageIntercomStatusBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageMsgPop;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.ImageTextViewData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

import unnamed.AccountFetchContract;
import unnamed.AccountFetchTask;
import unnamed.AppConfig2;
import unnamed.ChatMessageAdapter;
import unnamed.CallManager;
import unnamed.CameraPathHelper;
import unnamed.ChatSessionManager;
import unnamed.ImUtils;
import unnamed.ChatSession;
import unnamed.CompletionCallback;
import unnamed.ConfigSets;
import unnamed.ContactNameResolver;
import unnamed.CropCallback;
import unnamed.DensityUtil;
import unnamed.FaceGridAdapter;
import unnamed.ImManager;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.InputTouchListener;
import unnamed.ListenerRegistry;
import unnamed.CallHelperImpl;
import unnamed.MessageNotifier;
import unnamed.NetworkInfoHelper;
import unnamed.PublicAccountListener;
import unnamed.PublicAccountManager;
import unnamed.PublicAccountService;
import unnamed.RecentContactManager;
import unnamed.RosterRegistrationChecker;
import unnamed.SelectionManager;
import unnamed.ServiceResult;
import unnamed.StringListHolder;
import unnamed.StringStore;
import unnamed.StringUtils;
import unnamed.TipDialog;
import unnamed.MusicServiceHolder;
import unnamed.LoadingDialog;

/**
 * Registers itself as the receive, send and intercom listener on the IM connection and as a named
 * listener on the application, so most of its interface methods are entry points called from
 * outside this screen, often off the main thread.
 */
public class IMMessageListActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        ChatSessionManager.ThreadChangeListener, CompletionCallback, PublicAccountListener, SIXmppIntercomManageListener,
        SIXmppReceiveMessageListener, SIXmppSendMessageListener, HeadBitmapData.LoadHeadBitmapCallback,
        LinphoneCoreListener.LinphoneCallStateListener {

    /**
     * Period of pollTask and also the minimum gap between two merges. It is static, so every
     * instance of this screen shares it.
     */
    private static int pollIntervalMs = 1000;
    private ChatSession.ChatType conversationMode;
    private SIXmppChat chat;
    private ChatMessageAdapter messageAdapter;
    private ContactNameResolver contactController;
    private CallHelperImpl sipController;
    private PublicAccountManager publicAccountController;
    private AllPublicAccountHelper publicAccountHelper;
    private IMMessageMsgPop newMessagePop;
    private RelativeLayout publicAccountLayout;
    private RoundHeadImageView publicAccountHeadView;
    private TextView publicAccountNameView;
    private PublicAccountData publicAccount;
    private LoadingDialog progressDialog;
    private IMMessageListView messageListView;
    private TitleView titleView;
    private RelativeLayout topLayout;
    private IMMessageInputBar inputBar;
    private IMMessageIntercomStatusBar intercomStatusBar;
    private IMMessageIncallStatusBar incallStatusBar;
    private ChatSession conversation;
    private String conversationId = "";
    private String parseMsg = "";
    private String shareContent = "";
    private String filePath = "";
    private String mimeType = "";
    private int launchMode = 0;
    /**
     * The one list of displayed messages, shared by reference with the input bar, list view and
     * adapter. It starts empty. The synchronized wrapper guards single calls such as add and
     * clear, which come from listener threads and from the UI thread.
     */
    private List<SIXmppMessage> messages = Collections.synchronizedList(new ArrayList(new HashSet()));
    /**
     * Queue filled by receiveMessage on whatever thread delivers messages. Only
     * mergePendingMessages moves items out of it, on the main thread.
     */
    private List<SIXmppMessage> pendingMessages = Collections.synchronizedList(new ArrayList());
    private String title = "";
    private String videoPath;
    private String videoAlbum;
    private ArrayList<String> sharePicPaths;
    private String entrance = "";
    private int keyboardHeight = 0;
    /**
     * Watches for time zone changes and asks for a redraw, so rows are drawn again with the new
     * zone.
     */
    private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                IMMessageListActivity.this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
            }

        }
    };
    /**
     * Created in a field initializer with no explicit Looper, so it is bound to the thread that
     * constructs the activity. Every message it handles therefore runs there, and all view changes
     * go through it.
     */
    public MessageHandler uiHandler = new MessageHandler();
    /**
     * Set by the receive path when pendingMessages or a recalled message changed, and cleared by
     * pollTask when it schedules a merge. It is atomic because writers and the reader are on
     * different threads.
     */
    private AtomicBoolean messageDirty = new AtomicBoolean(false);
    /**
     * Wall-clock time of the last merge, or of the last clean tick. pollTask compares against it
     * to space merges at least pollIntervalMs apart.
     */
    private long lastFlushTime = System.currentTimeMillis();
    /**
     * Handler created with the constructing thread's looper; it only schedules pollTask.
     */
    Handler pollHandler = new Handler();
    Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Reschedules itself first, so an exception later in run still leaves the next
                // tick queued. The loop ends only when onDestroy removes the callback.
                pollHandler.postDelayed(this, (long) pollIntervalMs);
                if (IMMessageListActivity.this.messageDirty.get()) {
                    // Example: a clean tick at 10,000 ms stamps lastFlushTime. A message at 10,400
                    // sets the dirty flag. The tick near 11,000 sees 1,000 ms elapsed, clears the
                    // flag, stamps 11,000 and posts the merge. If less than the interval shows on
                    // the wall clock, the flag stays set and the merge waits one more tick.
                    if (System.currentTimeMillis() - IMMessageListActivity.this.lastFlushTime >= (long) pollIntervalMs) {
                        IMMessageListActivity.this.lastFlushTime = System.currentTimeMillis();
                        IMMessageListActivity.this.messageDirty.set(false);
                        IMMessageListActivity.this.uiHandler.sendEmptyMessage(MessageHandler.MSG_MERGE_PENDING);
                    }
                } else {
                    // While nothing is pending, the stamp follows each tick. The first dirty tick
                    // is then measured from the tick before it rather than from an old merge.
                    IMMessageListActivity.this.lastFlushTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }

        }
    };

    /**
     * Order matters here. The conversation id is normalized before the session lookup, the session
     * exists before the title is computed, and the views are found before the input bar, list and
     * status bars are set up. Content for share or forward launch modes is sent only after chat is
     * created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicServiceHolder.getInstance().onActivityCreated();
        this.conversationMode = ChatSession.ChatType.P2P;
        this.contactController = ChatSessionManager.getInstance().getContactHelper();
        this.sipController = new CallHelperImpl(this);
        this.publicAccountController = new PublicAccountManager(this);
        this.publicAccountHelper = new AllPublicAccountHelper(AccountData.getInstance().getUsername());
        this.progressDialog = new LoadingDialog(this);
        this.progressDialog.setMessage(this.getString(R.string.moreapp_downloading));
        MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        // The raw id from the "data" extra. It is normalized below by ImUtils.stripCountryCode,
        // and every later lookup and listener filter compares against the normalized form.
        this.conversationId = this.getIntent().getStringExtra("data");
        this.entrance = this.getIntent().getStringExtra("entrance");
        if (TextUtils.isEmpty(this.entrance)) {
            this.entrance = this.getIntent().getStringExtra("key_contactinfo_name");
        }

        this.parseMsg = this.getIntent().getStringExtra("parseMsg");
        this.shareContent = this.getIntent().getStringExtra("shareContent");
        this.filePath = this.getIntent().getStringExtra("filePath");
        this.videoPath = this.getIntent().getStringExtra("videoPath");
        this.videoAlbum = this.getIntent().getStringExtra("videoAlbum");
        this.sharePicPaths = (ArrayList) this.getIntent().getSerializableExtra("sharePic");
        this.mimeType = this.getIntent().getStringExtra("mimeType");
        this.launchMode = this.getIntent().getIntExtra("mLaunchMode", 0);
        this.conversationId = ImUtils.stripCountryCode(this.conversationId);
        // Reuses the in-memory session if one exists for this id, so unread counts and display
        // names carry over. Otherwise a new one is created and registered below.
        this.conversation = ChatSessionManager.getInstance().getThreads().get(this.conversationId);
        if (StringUtils.isPublicAccountId(this.conversationId)) {
            this.publicAccount = this.publicAccountController.findAccount(this.conversationId);
            if (this.publicAccount != null) {
                this.publicAccountController.checkLocationReport(this.conversationId);
            }
        }

        // The new session gets title while it is still the empty default, because the display
        // title is only worked out after this block.
        if (this.conversation == null) {
            this.conversation = new ChatSession(this.conversationId, this.title, new ArrayList(), this.conversationMode);
            ChatSessionManager.getInstance().addThread(this.conversationId, this.conversation);
        }

        // Title priority: the "entrance" extra, then "key_contactinfo_name", then the session's
        // display name, then the contact resolver. The resolver is used when the name is empty or
        // equals the raw id.
        if (!TextUtils.isEmpty(this.entrance)) {
            this.title = this.entrance;
        } else {
            this.title = this.conversation.getDisplayName();
            if (StringUtils.isEmpty(this.title) || this.conversationId.equals(this.title)) {
                this.title = this.contactController.getDisplayName(this.conversationId);
            }
        }

        this.setContentView(R.layout.app_im_message);
        this.publicAccountLayout = this.findViewById(R.id.im_message_publicaccount_rl);
        this.publicAccountHeadView = this.findViewById(R.id.mng_publicacc_IV_headpic);
        this.publicAccountNameView = this.findViewById(R.id.public_account_tv);
        this.inputBar = this.findViewById(R.id.im_message__input_layout);
        this.inputBar.setPublicAccountController(this.publicAccountController);
        this.inputBar.setSIPController(this.sipController);
        // Launch mode 11 is the only case that passes true as the last init argument; every other
        // mode passes false.
        if (11 == this.launchMode) {
            this.inputBar.init(this.conversationMode, this.conversationId, this.title, this.messages, true);
        } else {
            this.inputBar.init(this.conversationMode, this.conversationId, this.title, this.messages, false);
        }

        // After a face item is sent, a redraw is requested so the new message appears.
        this.inputBar.setFaceGroupLister(new FaceGridAdapter.FaceSendCallback() {
            @Override
            public void onFaceSent() {
                IMMessageListActivity.this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
            }
        });
        this.messageListView = this.findViewById(R.id.im_message__list);
        this.newMessagePop = this.findViewById(R.id.im_message_new_msg_pop);
        this.messageListView.setNewMsgPop(this.newMessagePop);
        this.messageListView.setUnreadMsgCount(this.getIntent().getIntExtra("unreadMsgCount", 0));
        // Loads the history into messages and starts the poll. Must run after messageListView and
        // newMessagePop are wired, since it uses both.
        this.initMessageList();
        this.registerListeners();
        this.titleView = this.findViewById(R.id.title);
        this.titleView.setTitle(this.title);
        this.chat = ImManager.getInstance().getChatManager().createChat(this.conversationId);
        ImManager.getInstance().getConnection().addReceivedMessageListener(this);
        ImManager.getInstance().getConnection().addSendMessageListener(this);
        // conversationMode is set to P2P earlier in this method and not changed before here, so
        // this branch runs on every create.
        if (ChatSession.ChatType.P2P.ordinal() == this.conversationMode.ordinal()) {
            HeadBitmapData.getInstance().loadHeadBitmap(this.conversationId, true, this);
            // The registration status lookup is skipped for public account ids.
            if (!StringUtils.isPublicAccountId(this.conversationId)) {
                RosterRegistrationChecker registrationChecker = new RosterRegistrationChecker(this, AccountData.getInstance().getUsername());
                registrationChecker.fetchRegisterStatus(this.conversationId);
            }
        }

        this.topLayout = this.findViewById(R.id.topLayout);
        // Lets onGlobalLayout track the height gap between the root view and topLayout.
        this.topLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        this.initIntercomBar();
        // Launch modes 10 and 20 read parseMsg and reset the selection even when nothing was sent.
        // Modes 13, 16, 18 and 23 delegate to their send helpers. Any other value sends nothing.
        if (10 == this.launchMode) {
            if (!StringUtils.isEmpty(this.parseMsg)) {
                this.createForwardMessage(this.parseMsg, this.conversationId);
            } else {
                this.toastToMessage(R.string.message_transmit_fail);
            }

            SelectionManager.getInstance().reset();
        } else if (13 == this.launchMode) {
            this.sendImageTextShare();
        } else if (16 == this.launchMode) {
            this.sendPublicAccountCard();
        } else if (18 == this.launchMode) {
            this.sendLinkShare();
        } else if (20 == this.launchMode) {
            if (!StringUtils.isEmpty(this.parseMsg)) {
                File f = new File(this.parseMsg);
                // An image path that no longer exists is dropped silently, with no toast, unlike
                // the empty-parseMsg case.
                if (f.exists()) {
                    this.chat.sendImageMessage(this.parseMsg, false);
                }
            } else {
                this.toastToMessage(R.string.message_transmit_fail);
            }

            SelectionManager.getInstance().reset();
        } else if (23 == this.launchMode) {
            this.sendSharedContent();
        }

        this.registerTimeZoneReceiver();
        // Must be assigned before updateCallStatusBar, which shows or hides this bar.
        this.incallStatusBar = this.findViewById(R.id.incallstatusbar);
        this.updateCallStatusBar();
        // If the peer id matches a member's mobile number, that member is recorded as a recent
        // contact by enterprise code and employee id.
        MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        MemberData member = memberHelper.getMemberByMobile(this.conversationId);
        if (member != null) {
            RecentContactManager recentContactManager = new RecentContactManager(this);
            recentContactManager.recordCurrentByCode(member.enter_code, member.empid);
        }

    }

    private void sendSharedContent() {
        if (!TextUtils.isEmpty(this.mimeType) && this.mimeType.startsWith("image/")) {
            if (this.sharePicPaths != null && this.sharePicPaths.size() > 0) {
                for (String picPath : this.sharePicPaths) {
                    this.chat.sendImageMessage(picPath, this.getIntent().getBooleanExtra("original_isSelected", false));
                }
            } else {
                this.toastToMessage(R.string.sharecontent_not_empty);
            }
        } else if (!TextUtils.isEmpty(this.mimeType) && this.mimeType.startsWith("video/")) {
            if (!TextUtils.isEmpty(this.videoPath) && !TextUtils.isEmpty(this.videoAlbum)) {
                this.chat.sendVideoMessage(this.videoAlbum, this.videoPath);
            } else {
                this.toastToMessage(R.string.sharecontent_not_empty);
            }
        } else if (!StringUtils.isEmpty(this.filePath)) {
            this.chat.sendFileMessage(this.filePath);
        } else {
            this.toastToMessage(R.string.sharecontent_not_empty);
        }

        // Resets the selection whether or not anything was sent.
        SelectionManager.getInstance().reset();
    }

    /**
     * Registers this activity for intercom callbacks before binding the bar, so initIntercom and
     * newIntercom can reach it.
     */
    private void initIntercomBar() {
        this.intercomStatusBar = this.findViewById(R.id.im_message_intercomstatus_layout);
        ImManager.getInstance().getConnection().addIntercomManageListener(this);
        this.intercomStatusBar.setContactController(this.contactController);
        this.intercomStatusBar.bind(this.conversation, this.title);
    }

    /**
     * The adapter and the list view get the same messages list, so a merge into that list is
     * visible to both after refreshMessages.
     */
    public void initMessageList() {
        if (this.conversationId != null) {
            this.messageListView.loadChat(this.conversationId, this.messages);
            this.messageAdapter = new ChatMessageAdapter(this, this.sipController, this.conversationId, this.title,
                    this.messages, this.conversationMode);
            this.messageListView.setAdapter(this.messageAdapter);
            this.messageListView.setOnTouchListener(new InputTouchListener(this.inputBar));
            // Starts the self-rescheduling poll; onDestroy removes it.
            this.pollHandler.postDelayed(this.pollTask, (long) pollIntervalMs);
        }

    }

    /**
     * Paired with unregisterReceiver in onDestroy.
     */
    public void registerTimeZoneReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.TIMEZONE_CHANGED");
        this.registerReceiver(this.timeZoneReceiver, filter);
    }

    /**
     * The three names must match the removeListener calls in onDestroy, or this activity stays
     * registered after it closes.
     */
    public void registerListeners() {
        MyApplication.getInstance().addListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
        MyApplication.getInstance().addListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
        MyApplication.getInstance().addListener("LISTENER_LINPHONE_CALL_STATE", this);
    }

    /**
     * Clears unread state for this conversation and restores the saved draft. It also decides
     * whether the public-account follow bar shows, before calling super.
     */
    @Override
    protected void onResume() {
        // Silenced while visible; onPause unsilences it.
        MessageNotifier.getInstance().silenceSession(this.conversationId);
        int unreadCount = this.conversation.unreadCount.get();
        int totalUnreadCount = MessageNotifier.getInstance().getTotalUnreadCount();
        if (unreadCount > 0) {
            MessageNotifier.getInstance().clearUnreadForChat(this.conversation);
        }

        // Also runs when this chat has no unread messages but others do, since the notification is
        // cancelled on either count.
        if (unreadCount > 0 || totalUnreadCount > 0) {
            MessageNotifier.getInstance().cancelChatNotification(this.conversation);
        }

        // Drafts are keyed by conversation id in StringStore; onPause writes them and this
        // restores them.
        String value = StringStore.getInstance().get(this.conversationId);
        if (!TextUtils.isEmpty(value)) {
            this.inputBar.setText(value);
            this.inputBar.onTextRestored();
        }

        // Puts the cursor after the last character of the draft.
        this.inputBar.setTextSelection(this.inputBar.getText().length());
        this.inputBar.resume();
        String state = this.publicAccountHelper.findOneById(this.conversationId);
        // For a public account id, the bar shows when the stored state is non-empty and not "1",
        // or when no account data is loaded. Example: state "0" shows it; state "1" with a loaded
        // account hides it; state "1" with no loaded account shows it. Other ids always hide it.
        if (StringUtils.isPublicAccountId(this.conversationId)) {
            if (!StringUtils.isEmpty(state) && !"1".equals(state)) {
                this.publicAccountLayout.setVisibility(View.VISIBLE);
            } else if (this.publicAccount == null) {
                this.publicAccountLayout.setVisibility(View.VISIBLE);
            } else {
                this.publicAccountLayout.setVisibility(View.GONE);
            }
        } else {
            this.publicAccountLayout.setVisibility(View.GONE);
        }
        this.inputBar.setPublicAccount(this.publicAccount);

        super.onResume();
    }

    /**
     * On the confirm button the screen closes. The other button queues MSG_MERGE_PENDING so the
     * list is merged and redrawn in place.
     */
    private void showShareSuccessDialog() {
        TipDialog.showTipDialog(this, R.string.share_success, R.string.dialog_bak, R.string.dialog_stay, true,
                new CropCallback() {
                    @Override
                    public void onSuccess() {
                        IMMessageListActivity.this.finish();
                    }

                    @Override
                    public void onError() {
                        IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_MERGE_PENDING).sendToTarget();
                    }
                });
    }

    /**
     * Left title button leaves the screen. The right one opens the public account page for public
     * account ids and the P2P settings screen otherwise. The follow bar text starts following, but
     * only when the network is available.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            this.exitActivity();
        } else if (id == R.id.common_title_TV_right) {
            if (StringUtils.isPublicAccountId(this.conversationId)) {
                this.publicAccountController.openAccount(this.conversationId);
            } else {
                Intent intent = new Intent(this, IMP2PSettingActivity.class);
                intent.putExtra("onconid", this.conversationId);
                this.startActivity(intent);
            }
        } else if (id == R.id.public_account_tv) {
            if (NetworkInfoHelper.isNetworkAvailable(this)) {
                this.attendPublicAccount(this.conversationId);
            } else {
                this.toastToMessage(R.string.networktimeout);
            }
        }

    }

    /**
     * Has three paths. If the account is known locally with state "1", it only hides the follow
     * bar. If it is known with another state, it follows through AccountFetchTask. If it is
     * unknown, a worker thread fetches its detail and then subscribes. Worker and callback results
     * reach the UI only through uiHandler.
     */
    public void attendPublicAccount(final String publicAccountId) {
        String isAttend = this.publicAccountHelper.findOneById(publicAccountId);
        this.publicAccount = this.publicAccountHelper.findOne(publicAccountId);
        // An empty stored state or an account missing from the local table sends control to the
        // fetch-then-subscribe path below.
        if (!StringUtils.isEmpty(isAttend) && this.publicAccount != null) {
            if ("1".equals(isAttend)) {
                this.uiHandler.obtainMessage(MessageHandler.MSG_REMOVE_ATTENTION).sendToTarget();
            } else if (NetworkInfoHelper.isNetworkAvailable(this)) {
                AccountFetchTask attendTask = new AccountFetchTask(this, new AccountFetchContract.AccountFetchCallback() {
                    @Override
                    public void onResult(ServiceResult result) {
                        // Only code "0" counts as success; any other code leaves the bar and local
                        // data as they are, with no toast.
                        if ("0".equals(result.getCode())) {
                            if (IMMessageListActivity.this.publicAccount != null) {
                                // Marks the account followed and writes it back, so the next
                                // onResume or attendPublicAccount call sees state "1".
                                IMMessageListActivity.this.publicAccount.is_attend = "1";
                                IMMessageListActivity.this.publicAccountHelper.upd(IMMessageListActivity.this.publicAccount);
                            }

                            String desc = IMMessageListActivity.this.getResources().getString(R.string.attention_add_suc);
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_SHOW_TOAST, desc).sendToTarget();
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_REMOVE_ATTENTION).sendToTarget();
                        }

                    }
                });
                attendTask.setAttention("1", publicAccountId);
            } else {
                // Offline with a known, unfollowed account: only a failure toast is shown.
                String desc = IMMessageListActivity.this.getResources().getString(R.string.attention_add_fail);
                IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_SHOW_TOAST, desc).sendToTarget();
            }
        } else {
            // The dialog stays open until the worker posts MSG_HIDE_PROGRESS_DIALOG; each of the
            // three outcomes below posts it.
            this.progressDialog.show();
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    PublicAccountService pas = new PublicAccountService(IMMessageListActivity.this);
                    ServiceResult sr = pas.getDetail(publicAccountId);
                    // The detail fetch must succeed before subscribing, because its data replaces
                    // publicAccount, which is then marked as followed and stored.
                    if ("0".equals(sr.getCode())) {
                        IMMessageListActivity.this.publicAccount = (PublicAccountData) sr.getData();
                        sr = pas.subscribe("1", publicAccountId);
                        if ("0".equals(sr.getCode())) {
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_HIDE_PROGRESS_DIALOG).sendToTarget();
                            if (IMMessageListActivity.this.publicAccount != null) {
                                IMMessageListActivity.this.publicAccount.is_attend = "1";
                                IMMessageListActivity.this.publicAccountHelper.upd(IMMessageListActivity.this.publicAccount);
                            }

                            String desc = IMMessageListActivity.this.getResources().getString(R.string.attention_add_suc);
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_SHOW_TOAST, desc).sendToTarget();
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_REMOVE_ATTENTION).sendToTarget();
                        } else {
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_HIDE_PROGRESS_DIALOG).sendToTarget();
                            String desc = IMMessageListActivity.this.getResources().getString(R.string.attention_add_fail);
                            IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_SHOW_TOAST, desc).sendToTarget();
                        }
                    } else {
                        IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_HIDE_PROGRESS_DIALOG).sendToTarget();
                        String desc = IMMessageListActivity.this.getResources().getString(R.string.attention_add_fail);
                        IMMessageListActivity.this.uiHandler.obtainMessage(MessageHandler.MSG_SHOW_TOAST, desc).sendToTarget();
                    }

                }
            })).start();
        }

    }

    /**
     * Sets the slide transition, then finishes.
     */
    public void exitActivity() {
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.finish();
    }

    /**
     * Most results arrive only with RESULT_OK. Request codes 1 and 1001 come from the camera,
     * while 2 and 1002 carry a picked image URI. Codes 1 and 2 continue to ImageFilterActivity
     * with code 3. Codes 1001 and 1002 continue to SpeakImageActivity with code 10000. Those two
     * codes send the final image or image with audio when they return here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers skip all of this handling
        // except the location branch below.
        if (resultCode == RESULT_OK) {
            String path = null;
            // Gallery picks only. A missing data intent leaves path null, so no follow-up activity
            // starts.
            if ((requestCode == 2 || requestCode == 1002) && data != null) {
                Uri fileUri;
                String displayName;
                // On API 19 and later the path comes straight from the URI. Older versions work
                // out a file name, check that it exists, and copy it into a camera-style path.
                if (Build.VERSION.SDK_INT >= 19) {
                    path = DensityUtil.getPathFromUri(this, data.getData());
                } else {
                    fileUri = data.getData();
                    if (fileUri.toString().startsWith("file:///")) {
                        displayName = fileUri.toString().substring(7);
                    } else if (fileUri.toString().startsWith("content://com.alensw.PicFolder")) {
                        displayName = fileUri.toString().substring(43);
                    } else {
                        displayName = ImUtils.getDisplayName(fileUri);
                    }

                    if (displayName == null) {
                        this.toastToMessage(R.string.read_photo_fail);
                        return;
                    }

                    File cameraFile = new File(displayName);
                    if (!cameraFile.exists()) {
                        this.toastToMessage(R.string.read_photo_fail);
                        return;
                    }

                    // Builds the target path from the picked name. A ".png" target is renamed to
                    // ".jpg", e.g. "x.png" becomes "x.jpg", and createImageThumbnail writes from
                    // the picked file into it.
                    path = CameraPathHelper.buildPicturePath(displayName);
                    if (cameraFile != null && cameraFile.exists()) {
                        if (path.endsWith(".png")) {
                            path = path.substring(0, path.length() - 4) + ".jpg";
                        }

                        ThumbnailUtils.createImageThumbnail(path, displayName, 1, false);
                    } else {
                        path = displayName;
                    }
                }
            } else if (requestCode != 1 && requestCode != 1001) {
                // Result from ImageFilterActivity, started below with code 3; the edited image
                // path comes back in "imagepath".
                if (requestCode == 3) {
                    if (resultCode == -1) {
                        String imagePath = data.getStringExtra("imagepath");
                        this.chat.sendImageMessage(imagePath, false);
                    }
                } else if (requestCode == 10000) {
                    // Result from SpeakImageActivity, started below with code 10000; it carries
                    // both the image and the audio path.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String picturePath = bundle.getString("imagepath");
                        String talkString = bundle.getString("audiopath");
                        this.chat.sendTalkPicMessage(picturePath, talkString);
                    }
                } else if (requestCode == 100100) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String picturePath = bundle.getString("imagepath");
                        int snapTime = bundle.getInt("snapTime");
                        // A snap picture is sent only when an image path came back; snapTime
                        // defaults to 0 if the extra is absent.
                        if (picturePath != null) {
                            this.chat.sendSnapPicMessage(picturePath, snapTime);
                        }
                    }
                } else if (requestCode == 101000) {
                    // "position" indexes into the adapter. Only received messages get the new snap
                    // time, which is stored in IMDataDB and then redrawn.
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        int secondTime = bundle.getInt("secondtime");
                        int index = bundle.getInt("position");
                        SIXmppMessage message = (SIXmppMessage) this.messageAdapter.getItem(index);
                        if (message.sourceType.ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()) {
                            message.snapTime = secondTime;
                            IMDataDB.getInstance().updateMessage(this.conversationId, message);
                            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
                        }
                    }
                } else if (100200 == requestCode) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String path2 = bundle.getString("path");
                        this.chat.sendFileMessage(path2);
                    }
                } else if (100900 == requestCode) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String songId = bundle.getString("songId");
                        String songName = bundle.getString("songName");
                        String singer = bundle.getString("singer");
                        String songPath = bundle.getString("songPath");
                        String bigImgPath = bundle.getString("bigImgPath");
                        String smallImgPath = bundle.getString("smallImgPath");
                        // Music is sent only when songId is present; the other fields may be null.
                        if (!StringUtils.isEmpty(songId)) {
                            this.chat.sendMusicMessage(songId, songName, singer, songPath, bigImgPath, smallImgPath);
                        }
                    }
                } else if (200102 == requestCode) {
                    // Reads ConfigSets.keys, but only the first entry is sent.
                    List fileList = new ArrayList();
                    if (ConfigSets.keys != null && ConfigSets.keys.size() > 0) {
                        Iterator iterator = ConfigSets.keys.iterator();

                        while (iterator.hasNext()) {
                            String item = (String) iterator.next();
                            ImageTextViewData itemData = new ImageTextViewData();
                            itemData.image_localpath = item;
                            itemData.type = 1;
                            fileList.add(itemData);
                        }

                        // Nulled after reading, so a later delivery of this result does not resend
                        // the same items.
                        ConfigSets.keys = null;
                    }

                    if (fileList != null && fileList.size() > 0) {
                        String thumbnailPath = ((ImageTextViewData) fileList.get(0)).image_localpath;
                        String videoPath = "";
                        // Example: "/m/Thumbnail/a.jpg" maps to "/m/Video/a.mp4" and is sent as a
                        // video with that thumbnail. A path without both markers is sent as an
                        // image.
                        if (!StringUtils.isEmpty(thumbnailPath) && thumbnailPath.indexOf("Thumbnail") != -1
                                && thumbnailPath.indexOf(".jpg") != -1) {
                            videoPath = thumbnailPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                        }

                        if (!TextUtils.isEmpty(thumbnailPath)) {
                            if (TextUtils.isEmpty(videoPath)) {
                                this.chat.sendImageMessage(thumbnailPath, true);
                            } else {
                                this.chat.sendVideoMessage(thumbnailPath, videoPath);
                            }
                        }
                    }
                }
            } else {
                // Camera capture (codes 1 and 1001) reads the fixed capture path and makes its
                // thumbnail in place. If the file is missing, a failure toast shows and the method
                // returns before any follow-up activity.
                path = CameraPathHelper.getCameraImagePath();
                File cameraFile = new File(path);
                if (cameraFile != null && cameraFile.exists()) {
                    ThumbnailUtils.createImageThumbnail(path, path, 1, false);
                }

                if (cameraFile != null && !cameraFile.exists()) {
                    this.toastToMessage(this.getString(R.string.camera) + this.getString(R.string.fail));
                    return;
                }
            }

            // Sends every selected item in order. For a video, a copy of the video file is put at
            // the thumbnail path when that path is missing. Both selection holders are cleared
            // afterwards so the next pick starts empty.
            if (200100 == requestCode) {
                List fileList = ImageSelection.getSelectedImages();
                if (fileList != null && fileList.size() > 0) {
                    for (int i = 0; i < fileList.size(); i++) {
                        ImageItem imageItem = (ImageItem) fileList.get(i);
                        if (imageItem != null) {
                            String contentType;
                            if (imageItem.isVideo()) {
                                contentType = imageItem.thumbnailPath;
                                if (!new File(contentType).exists()) {
                                    DensityUtil.copyFile(imageItem.videoPath, contentType);
                                }

                                this.chat.sendVideoMessage(contentType, imageItem.videoPath);
                            } else {
                                this.chat.sendImageMessage(imageItem.imagePath, imageItem.originalSelected);
                            }
                        }
                    }

                    StringListHolder.list.clear();
                    ImageSelection.allImages.clear();
                }
            }

            // Codes 1 and 2 go to the filter screen only when a path was found and the
            // conversation id is non-empty. Codes 1001 and 1002 always open the speak screen, even
            // with a null path.
            if (requestCode != 1 && requestCode != 2) {
                if (requestCode == 1001 || requestCode == 1002) {
                    Intent speakIntent = new Intent(this, SpeakImageActivity.class);
                    speakIntent.putExtra("filePath", path);
                    speakIntent.putExtra("oncon_id", this.conversationId);
                    speakIntent.putExtra("type", "0");
                    this.startActivityForResult(speakIntent, 10000);
                }
            } else if (path != null && this.conversationId != null && !this.conversationId.equals("")) {
                Intent filterIntent = new Intent(this, ImageFilterActivity.class);
                filterIntent.putExtra("image_path", path);
                filterIntent.putExtra("data", this.conversationId);
                this.startActivityForResult(filterIntent, 3);
            }
        }

        // Sits outside the RESULT_OK block because this picker reports success with its own result
        // code, 10087.
        if (requestCode == 10086 && resultCode == 10087) {
            String longitude = data.getStringExtra("longitude");
            String latitude = data.getStringExtra("latitude");
            String addr = data.getStringExtra("addr");
            // Sends through a chat freshly obtained from the chat manager rather than the chat
            // field, passing the fixed coordinate type label.
            ImManager.getInstance().getChatManager().createChat(this.conversationId)
                    .sendLocMessage("bd09ll", longitude, latitude, addr);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press closes any open input panel. Only when none
        // was open does Back leave the screen. The event is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.inputBar.collapsePanels()) {
                this.exitActivity();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Saves the draft for onResume, unsilences notifications, stops any audio the adapter is
     * playing and pauses the input bar. Errors from stopping playback are ignored.
     */
    @Override
    protected void onPause() {
        // Cleared so forwarded content read in onCreate is not reused later in this activity's
        // life.
        this.parseMsg = "";
        MessageNotifier.getInstance().unsilenceSession(this.conversationId);
        StringStore.getInstance().put(this.conversationId, this.inputBar.getText());
        if (this.messageAdapter.audioPlayerView != null) {
            try {
                this.messageAdapter.audioPlayerView.stopPlayback();
            } catch (Exception e) {
            }
        }

        this.inputBar.pause();
        super.onPause();
    }

    /**
     * Each step runs inside one try, so an exception skips every step after it; the poll is
     * stopped first, outside the try.
     */
    @Override
    protected void onDestroy() {
        // Without this the self-rescheduling poll would keep posting to uiHandler after the
        // activity is gone.
        this.pollHandler.removeCallbacks(this.pollTask);
        try {
            if (this.conversation.unreadCount.get() > 0) {
                MessageNotifier.getInstance().clearUnreadForChat(this.conversation);
            }

            ImManager.getInstance().getConnection().removeReceivedMessageListener(this);
            ImManager.getInstance().getConnection().removeSendMessageListener(this);
            ImManager.getInstance().getConnection().removeIntercomManageListener(this);
            if (this.messageListView != null) {
                this.messageListView.unregisterListener();
            }

            MyApplication.getInstance().removeListener("LISTENER_PUBLIC_ACCOUNT_SYN", this);
            super.onDestroy();
            if (this.timeZoneReceiver != null) {
                this.unregisterReceiver(this.timeZoneReceiver);
            }

            // Empties the shared list, which the adapter and list view also hold.
            this.messages.clear();
            if (ListenerRegistry.getInstance().receivers != null
                    && ListenerRegistry.getInstance().receivers.size() > 0) {
                ListenerRegistry.getInstance().unregisterReceivers(this);
            }

            this.publicAccountController.release();
            MyApplication.getInstance().removeListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
            MyApplication.getInstance().removeListener("LISTENER_LINPHONE_CALL_STATE", this);
            MusicServiceHolder.getInstance().onActivityDestroyed();
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

    }

    /**
     * Handles only messages for this conversation. A recall updates the matching row on the UI
     * thread. Any other message goes to the list view, clears unread for the session, and if
     * displayable is queued for the next poll merge instead of redrawing at once.
     */
    @Override
    public void receiveMessage(final String chatTo, final SIXmppMessage message) {
        if (message != null && chatTo != null && chatTo.equals(this.conversationId)) {
            if (message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL) {
                // A recall changes rows held by the list, so the handling is posted to the UI
                // thread and re-entered there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            receiveMessage(chatTo, message);
                        }
                    });
                    return;
                }
                Iterator iterator = this.messages.iterator();

                while (iterator.hasNext()) {
                    SIXmppMessage message1 = (SIXmppMessage) iterator.next();
                    // Ids are compared ignoring case. Only the first match is changed; a recall
                    // for an unknown id changes nothing but still marks the list dirty.
                    if (message.id.equalsIgnoreCase(message1.id)) {
                        message1.time = message.time;
                        if (message1.contentType != message.contentType) {
                            message1.contentType = message.contentType;
                        }
                        break;
                    }
                }

                this.messageDirty.set(true);
            } else {
                // Runs on the delivering thread and does not wait for the merge.
                this.messageListView.onNewMessage(chatTo, message);
                MessageNotifier.getInstance().clearUnreadForChat(this.conversation);
                // Application notices are never queued. Everything else is merged on the next poll
                // that finds the dirty flag set.
                if (this.isDisplayable(message)) {
                    this.pendingMessages.add(message);
                    this.messageDirty.set(true);
                }
            }
        }

    }

    @Override
    public void viewMessage(String chatTo, ArrayList<SIXmppMessage> messages) {
    }

    /**
     * Applies a status update to the row with the same id and redraws only when something changed.
     * An unknown id addressed to this conversation and marked needDB is appended as a new row. The
     * public account controller is told about every message, even when the row update threw.
     */
    @Override
    public void statusChanged(final SIXmppMessage message) {
        // the list's rows are changed on the UI thread only, where the list lays them out
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    statusChanged(message);
                }
            });
            return;
        }
        try {
            // flag first means "a field changed" and decides the redraw. It is then set to true
            // after a match so it also means "found" and blocks the append below.
            boolean flag = false;
            Iterator iterator = this.messages.iterator();

            while (iterator.hasNext()) {
                SIXmppMessage message1 = (SIXmppMessage) iterator.next();
                if (message.id.equalsIgnoreCase(message1.id)) {
                    message1.time = message.time;
                    if (message1.status != message.status) {
                        message1.status = message.status;
                        flag = true;
                    }

                    if (message1.contentType != message.contentType) {
                        message1.contentType = message.contentType;
                        flag = true;
                    }

                    // Urgency status only moves forward by enum order; a lower value never
                    // overwrites a higher one.
                    if (message1.urgestatus.ordinal() < message.urgestatus.ordinal()) {
                        message1.urgestatus = message.urgestatus;
                        flag = true;
                    }

                    if (flag) {
                        this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
                    }

                    // After a match, flag becomes true even if nothing changed, so the found
                    // message is never appended again.
                    flag = true;
                    break;
                }
            }

            // Example: an outgoing message sent from another screen to this peer reaches here with
            // no row. needDB true adds it; needDB false leaves the list as it is.
            if (!flag && message.to.equals(this.conversationId) && message.needDB) {
                this.appendMessage(message);
            }
        } catch (Exception e) {
            e.getMessage();
        }

        try {
            this.publicAccountController.onMessageSent(message);
        } catch (Exception e) {
        }

    }

    /**
     * Batch form. It compares every shown message with every changed one, so n rows and m changes
     * take n×m checks. Time and status are copied outright, urgency only moves forward, and one
     * redraw is always requested.
     */
    @Override
    public void statusChanged(ArrayList<SIXmppMessage> messages) {
        try {
            Iterator iterator = this.messages.iterator();

            while (iterator.hasNext()) {
                SIXmppMessage message = (SIXmppMessage) iterator.next();
                Iterator changedIterator = messages.iterator();

                while (changedIterator.hasNext()) {
                    SIXmppMessage changed = (SIXmppMessage) changedIterator.next();
                    if (changed.id.equalsIgnoreCase(message.id)) {
                        message.time = changed.time;
                        message.status = changed.status;
                        if (message.urgestatus.ordinal() < changed.urgestatus.ordinal()) {
                            message.urgestatus = changed.urgestatus;
                        }
                    }
                }
            }

            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
        } catch (Exception e) {
        }

    }

    /**
     * Closes the intercom bar only when the thread belongs to this conversation.
     */
    @Override
    public void destoryIntercom(SIXmppThreadInfo xmppThreadInfo) {
        if (xmppThreadInfo.username.equals(this.conversationId)) {
            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_INTERCOM_CLOSED);
        }

    }

    /**
     * Passes the whole list to the handler, which initializes the bar on the main thread.
     */
    @Override
    public void initIntercom(List<SIXmppThreadInfo> mGroupInfo) {
        Message msg = new Message();
        msg.what = MessageHandler.MSG_INTERCOM_INITIALIZED;
        msg.obj = mGroupInfo;
        this.uiHandler.sendMessage(msg);
    }

    /**
     * The message is added to the shared list directly, not through the pending queue. The bar is
     * opened and a redraw is requested only for this conversation's thread.
     */
    @Override
    public void newIntercom(final SIXmppThreadInfo xmppThreadInfo, final SIXmppMessage xmppMessage) {
        // the list's rows are changed on the UI thread only, where the list lays them out
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    newIntercom(xmppThreadInfo, xmppMessage);
                }
            });
            return;
        }
        if (xmppThreadInfo.username.equals(this.conversationId)) {
            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_INTERCOM_OPEN);
            this.messages.add(xmppMessage);
            this.uiHandler.obtainMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS, xmppMessage).sendToTarget();
        }

    }

    @Override
    public void updIntercomMems(SIXmppThreadInfo xmppThreadInfo) {
        if (xmppThreadInfo.username.equals(this.conversationId)) {
            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_INTERCOM_OPEN);
        }

    }

    /**
     * Completion triggers a full reload of the message list through MSG_UPDATE_MESSAGES.
     */
    @Override
    public void onComplete() {
        this.uiHandler.sendEmptyMessage(MessageHandler.MSG_UPDATE_MESSAGES);
    }

    /**
     * The "contentType" extra is an ordinal into the ContentType enum. When absent it defaults to
     * 0, the first constant. A value outside the enum's range throws.
     */
    private SIXmppMessage createForwardMessage(String content, String username) {
        int contentTypeId = this.getIntent().getIntExtra("contentType", 0);
        SIXmppMessage.ContentType type = SIXmppMessage.ContentType.values()[contentTypeId];
        return this.chat.forwardMessage(content, username, type);
    }

    /**
     * Measures the gap between the root view height and topLayout's height. When it exceeds 100 px
     * and differs from the last layout, the list scrolls to the bottom and the input panels
     * collapse. Example: root 1920, top 1100 gives 820. If the previous value was 0, it scrolls
     * and collapses, and a later layout that still gives 820 does nothing.
     */
    @Override
    public void onGlobalLayout() {
        int heightDiff = this.topLayout.getRootView().getHeight() - this.topLayout.getHeight();
        if (heightDiff > 100) {
            if (this.keyboardHeight != heightDiff) {
                this.messageListView.scrollToBottom();
                this.inputBar.collapsePanels();
            }
        }

        // Stored on every layout, including gaps of 100 or less, so going back to a large gap
        // counts as a change.
        this.keyboardHeight = heightDiff;
    }

    /**
     * A loaded avatar redraws the rows; a null bitmap is ignored.
     */
    @Override
    public void headBitmapLoaded(String userId, Bitmap headBitmap) {
        if (headBitmap != null) {
            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
        }

    }

    /**
     * Adds the message both to the session manager and to the shared list. The scroll is posted to
     * the UI thread, while the redraw goes through uiHandler with the message attached.
     */
    private void appendMessage(final SIXmppMessage message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IMMessageListActivity.this.messageListView.scrollToBottom();
            }
        });
        ChatSessionManager.getInstance().addMessage(this.conversationId, message);
        this.messages.add(message);
        this.uiHandler.obtainMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS, message).sendToTarget();
    }

    /**
     * Session changes for other ids are ignored; exceptions are swallowed.
     */
    @Override
    public void onThreadChanged(String sessionId) {
        try {
            if (this.conversationId.equals(sessionId)) {
                this.uiHandler.sendEmptyMessage(MessageHandler.MSG_REFRESH_WITH_NEW_ITEMS);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Fills publicAccount from the controller only when it is still null.
     */
    @Override
    public void onDataLoaded(ServiceResult serviceResult) {
        if (this.publicAccount == null) {
            this.publicAccount = this.publicAccountController.findAccount(this.conversationId);
            PublicAccountData account = this.publicAccount;
        }

    }

    /**
     * For this conversation it shows the input mask, then loads the account lazily as onDataLoaded
     * does.
     */
    @Override
    public void onWarning(String userId) {
        if (this.conversationId.equals(userId)) {
            this.uiHandler.sendEmptyMessage(MessageHandler.MSG_SHOW_MASK);
            if (this.publicAccount == null) {
                this.publicAccount = this.publicAccountController.findAccount(this.conversationId);
                PublicAccountData account = this.publicAccount;
            }
        }

    }

    /**
     * An error for this conversation's id closes the screen.
     */
    @Override
    public void onError(String userId) {
        if (this.conversationId.equals(userId)) {
            this.finish();
        }

    }

    /**
     * The name is sent to the handler, which sets it as the title and hides the follow bar; an
     * empty or null name changes nothing.
     */
    @Override
    public void onAccountLoaded(PublicAccountData account) {
        if (account != null && !StringUtils.isEmpty(account.name)) {
            String accountName = account.name;
            this.uiHandler.obtainMessage(MessageHandler.MSG_PUBLIC_ACCOUNT_NAME, accountName).sendToTarget();
        }

    }

    /**
     * Returns false only for TYPE_APP_NOTI. A null message and every other type count as
     * displayable, so they are queued.
     */
    private boolean isDisplayable(SIXmppMessage message) {
        boolean flag = true;
        if (message != null) {
            switch (message.contentType) {
                case TYPE_APP_NOTI:
                    flag = false;
                default:
                    break;
            }
        }

        return flag;
    }

    /**
     * Moves everything queued in pendingMessages into messages through a LinkedHashSet, so duplicates
     * are dropped only as far as SIXmppMessage equality allows, and the existing order is kept with
     * new items appended in arrival order. The snapshot taken first lets
     * receiveMessage keep adding on other threads. Only the snapshotted items are removed
     * afterwards, so a message that arrives mid-merge stays pending for the next flush.
     */
    private synchronized void mergePendingMessages() {
        ArrayList pending = new ArrayList();
        pending.addAll(this.pendingMessages);
        LinkedHashSet merged = new LinkedHashSet();
        merged.addAll(this.messages);
        merged.addAll(pending);
        this.messages.clear();
        this.messages.addAll(merged);
        this.pendingMessages.removeAll(pending);
    }

    /**
     * Sends on a new thread while a non-cancelable "sending" dialog shows. The card goes first; an
     * optional "share_text" follows as a separate text message. The selection is then reset, and
     * the dialog is hidden on the UI thread.
     */
    private void sendImageTextShare() {
        this.showProgressDialog(R.string.sending, false);
        (new Thread() {
            @Override
            public void run() {
                IMMessageListActivity.this.chat.sendImageTextMessage(
                        IMMessageListActivity.this.getIntent().getStringExtra("title"),
                        IMMessageListActivity.this.getIntent().getStringExtra("brief"),
                        IMMessageListActivity.this.getIntent().getStringExtra("image_url"),
                        IMMessageListActivity.this.getIntent().getStringExtra("detail_url"),
                        IMMessageListActivity.this.getIntent().getStringExtra("pub_account"),
                        IMMessageListActivity.this.getIntent().getStringExtra("author"));
                // Sent only when the extra is non-empty, and always after the card, so the two
                // messages arrive in that order.
                if (!TextUtils.isEmpty(IMMessageListActivity.this.getIntent().getStringExtra("share_text"))) {
                    IMMessageListActivity.this.chat.sendTextMessage(
                            IMMessageListActivity.this.getIntent().getStringExtra("share_text"));
                }

                SelectionManager.getInstance().reset();
                IMMessageListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMMessageListActivity.this.hideProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as sendImageTextShare but sends a FRIEND link message. detail_url comes before
     * image_url, and both fields after them are empty strings.
     */
    private void sendLinkShare() {
        this.showProgressDialog(R.string.sending, false);
        (new Thread() {
            @Override
            public void run() {
                IMMessageListActivity.this.chat.sendLinkMessage(SIXmppMessage.LinkMsgType.FRIEND,
                        IMMessageListActivity.this.getIntent().getStringExtra("title"),
                        IMMessageListActivity.this.getIntent().getStringExtra("brief"),
                        IMMessageListActivity.this.getIntent().getStringExtra("detail_url"),
                        IMMessageListActivity.this.getIntent().getStringExtra("image_url"), "", "",
                        IMMessageListActivity.this.getIntent().getStringExtra("pub_account"));
                if (!TextUtils.isEmpty(IMMessageListActivity.this.getIntent().getStringExtra("share_text"))) {
                    IMMessageListActivity.this.chat.sendTextMessage(
                            IMMessageListActivity.this.getIntent().getStringExtra("share_text"));
                }

                SelectionManager.getInstance().reset();
                IMMessageListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMMessageListActivity.this.hideProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a name card built from the "id" and "name" extras on a worker thread. It then resets
     * the selection and hides the dialog on the UI thread.
     */
    private void sendPublicAccountCard() {
        this.showProgressDialog(R.string.sending, false);
        (new Thread() {
            @Override
            public void run() {
                IMMessageListActivity.this.chat.sendPublicAccountNameCardMessage(
                        IMMessageListActivity.this.getIntent().getStringExtra("id"),
                        IMMessageListActivity.this.getIntent().getStringExtra("name"));
                SelectionManager.getInstance().reset();
                IMMessageListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IMMessageListActivity.this.hideProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Every call state change just asks the handler to recompute the in-call bar on the main
     * thread.
     */
    @Override
    public void callState(LinphoneCore core, LinphoneCall call, LinphoneCall.State state, String message) {
        this.uiHandler.sendEmptyMessage(MessageHandler.MSG_INCALL_STATUS_CHANGE);
    }

    /**
     * Hides the bar when no call core can be obtained or no call exists. Otherwise it looks only
     * at the first call. An idle call hides the bar and any other state refreshes it. Calls that
     * fail the direction test leave the bar unchanged.
     */
    private void updateCallStatusBar() {
        // Used only as a probe; an exception means the core is unavailable.
        try {
            CallManager.getCore();
        } catch (Exception e) {
            this.incallStatusBar.hide();
            return;
        }

        if (CallManager.getCore().getCallsNb() == 0) {
            this.incallStatusBar.hide();
        } else {
            LinphoneCall call = CallManager.getCore().getCalls()[0];
            String username = call.getCallLog().getTo().getUserName();
            LinphoneCall.State callState = call.getState();
            // && binds tighter than ||, so every incoming call passes. Outgoing calls pass only
            // when the callee name does not start with "1*", "2*" or "3*". Example: an outgoing
            // call to "2*7" leaves the bar as it was.
            if (CallDirection.Incoming.toString().equals(call.getDirection().toString())
                    || CallDirection.Outgoing.toString().equals(call.getDirection().toString())
                    && !username.startsWith("1*") && !username.startsWith("2*") && !username.startsWith("3*")) {
                if (callState == LinphoneCall.State.Idle) {
                    this.incallStatusBar.hide();
                } else {
                    this.incallStatusBar.refreshStatus();
                }
            }
        }

    }

    /**
     * Marshals listener callbacks, which may arrive on other threads, onto the main thread.
     */
    public class MessageHandler extends Handler {
        /**
         * Values of msg.what. Each is handled once in handleMessage; an unknown value is ignored.
         */
        private static final int MSG_UPDATE_MESSAGES = 299;
        private static final int MSG_REFRESH_WITH_NEW_ITEMS = 300;
        private static final int MSG_MERGE_PENDING = 301;
        private static final int MSG_INTERCOM_OPEN = 306;
        private static final int MSG_INTERCOM_CLOSED = 307;
        private static final int MSG_INTERCOM_INITIALIZED = 308;
        private static final int MSG_SHOW_MASK = 310;
        private static final int MSG_REMOVE_ATTENTION = 311;
        private static final int MSG_HIDE_PROGRESS_DIALOG = 312;
        private static final int MSG_SHOW_TOAST = 313;
        private static final int MSG_PUBLIC_ACCOUNT_NAME = 314;
        private static final int MSG_INCALL_STATUS_CHANGE = 4001;

        public MessageHandler() {
        }

        /**
         * Runs on the thread the handler is bound to. Every case reads or changes views or the
         * shared list there.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Full reload: the list is cleared and refilled by loadChat into the same object,
                // so the adapter and input bar see the new contents.
                case MSG_UPDATE_MESSAGES:
                    IMMessageListActivity.this.messages.clear();
                    IMMessageListActivity.this.messageListView.loadChat(IMMessageListActivity.this.conversationId,
                            IMMessageListActivity.this.messages);
                    IMMessageListActivity.this.messageListView.refreshMessages();
                    break;
                case MSG_REFRESH_WITH_NEW_ITEMS:
                    // After launch modes 10, 13, 16 or 18, the first redraw also shows the share
                    // result dialog once. launchMode is reset to 0 first so later redraws skip it.
                    if (IMMessageListActivity.this.launchMode == 10 || IMMessageListActivity.this.launchMode == 13
                            || IMMessageListActivity.this.launchMode == 16
                            || IMMessageListActivity.this.launchMode == 18) {
                        IMMessageListActivity.this.launchMode = 0;
                        IMMessageListActivity.this.showShareSuccessDialog();
                    }

                    IMMessageListActivity.this.messageListView.refreshMessages();
                    break;
                // Merges queued messages into the shared list and then redraws. Posted by pollTask
                // and by the share dialog's second button.
                case MSG_MERGE_PENDING:
                    IMMessageListActivity.this.mergePendingMessages();
                    IMMessageListActivity.this.messageListView.refreshMessages();
                    break;
                case MSG_INTERCOM_OPEN:
                    IMMessageListActivity.this.intercomStatusBar.showIntercom();
                    break;
                case MSG_INTERCOM_CLOSED:
                    IMMessageListActivity.this.intercomStatusBar.hideIntercom();
                    break;
                // The thread list travels in msg.obj and is passed on with this conversation's id.
                case MSG_INTERCOM_INITIALIZED:
                    IMMessageListActivity.this.intercomStatusBar
                            .initIntercom((List) msg.obj, IMMessageListActivity.this.conversationId);
                    break;
                case MSG_SHOW_MASK:
                    IMMessageListActivity.this.inputBar.showMask();
                    break;
                case MSG_REMOVE_ATTENTION:
                    IMMessageListActivity.this.publicAccountLayout.setVisibility(View.GONE);
                    break;
                // Dismisses only a dialog that is showing, so the worker's calls from every
                // outcome are harmless when it is already closed.
                case MSG_HIDE_PROGRESS_DIALOG:
                    if (IMMessageListActivity.this.progressDialog != null
                            && IMMessageListActivity.this.progressDialog.isShowing()) {
                        IMMessageListActivity.this.progressDialog.dismiss();
                    }
                    break;
                case MSG_SHOW_TOAST:
                    String desc = (String) msg.obj;
                    IMMessageListActivity.this.toastToMessage(desc);
                    break;
                // Besides the title, this hides the follow bar as MSG_REMOVE_ATTENTION does.
                case MSG_PUBLIC_ACCOUNT_NAME:
                    String accountName = (String) msg.obj;
                    if (!StringUtils.isEmpty(accountName)) {
                        IMMessageListActivity.this.title = accountName;
                        IMMessageListActivity.this.titleView.setTitle(IMMessageListActivity.this.title);
                        IMMessageListActivity.this.publicAccountLayout.setVisibility(View.GONE);
                    }
                    break;
                // Last case, with no break needed since nothing follows.
                case MSG_INCALL_STATUS_CHANGE:
                    IMMessageListActivity.this.updateCallStatusBar();
            }

        }
    }
}
