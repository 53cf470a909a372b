/*
 * Shows one group chat's message list and sends messages into it, starting from the group id in
 * the launching intent. onCreate loads the group and its session, wires the input bar, list view
 * and adapter to one shared message list, and registers this screen for incoming messages, send
 * status, group changes, intercom and lucky packets. It then performs the one-time send chosen by
 * the launch mode. Listener callbacks that arrive off the main thread are re-posted to it, change
 * the shared list there, and post a code to uiHandler, which merges or redraws the list and
 * updates the title, subject and intercom bars. onActivityResult turns picker, camera, editor and
 * location results into outgoing messages, and onDestroy removes every listener and receiver
 * registered earlier.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.SpeakImageActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppGroupChat;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageIntercomStatusBar;
import com.ralreno.oncon.app.im.ui.common.IMMessageListView;
import com.ralreno.oncon.app.im.ui.common.IMMessageMsgPop;
import com.ralreno.oncon.app.im.ui.common.IMMessageVideoConfStatusBar;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.GroupSubjectData;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.data.ImageTextViewData;
import com.ralreno.oncon.widget.TitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ChatSessionManager;
import unnamed.ChatMessageAdapter;
import unnamed.CameraPathHelper;
import unnamed.ChatSession;
import unnamed.CompletionCallback;
import unnamed.ConfigSets;
import unnamed.CallHelperImpl;
import unnamed.CropCallback;
import unnamed.CryptoUtils;
import unnamed.DensityUtil;
import unnamed.DeviceUtil;
import unnamed.ChatNameResolver;
import unnamed.FaceGridAdapter;
import unnamed.HexCipherUtil;
import unnamed.ImGroupInfo;
import unnamed.ImManager;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.InputTouchListener;
import unnamed.LogTags;
import unnamed.LuckyPacketController;
import unnamed.LuckyPacket;
import unnamed.LuckyPacketPopup;
import unnamed.ListenerRegistry;
import unnamed.MusicServiceHolder;
import unnamed.ApiResult;
import unnamed.MessageNotifier;
import unnamed.SelectionManager;
import unnamed.StringListHolder;
import unnamed.StringStore;
import unnamed.StringUtils;
import unnamed.TipDialog;

/**
 * Implements the listener interfaces itself, so this one instance is passed to the connection, the
 * group manager, the lucky packet manager and the sync registry. Each registration made in
 * onCreate or its helpers is removed again in onDestroy.
 */
public class IMGroupMessageListActivity extends BaseActivity implements ViewTreeObserver.OnGlobalLayoutListener,CompletionCallback,SIXmppGroupManagerListener, SIXmppIntercomManageListener,SIXmppLuckyPacketListener,
        SIXmppReceiveMessageListener, SIXmppSendMessageListener, HeadBitmapData.LoadHeadBitmapCallback {
    /**
     * Request code for an edited message. It equals the camera request code 1001; the two are told
     * apart by result code, because editMsgResultCode 2001 is not Activity.RESULT_OK (-1), so an
     * edit result never enters the RESULT_OK branches of onActivityResult.
     */
    public static int editMsgRequestCode = 1001;//请求
    public static int editMsgResultCode = 2001;//响应

    /**
     * A group whose mobile space url equals this value has it opened unchanged, without the
     * encrypted account query that onClick appends to other urls.
     */
    public static String noRoomSpaceUrl = "http://www.messenger.example/pages/noroomspace.jsp";

    //启动类型
    private int launchMode = 0;
    //chatType
    private ChatSession.ChatType chatType;
    /**
     * Session for groupId, taken from the session manager's thread map. onCreate creates and
     * registers one when it is missing, so later code such as onResume reads its unread counter
     * without a null check.
     */
    private ChatSession chatSession;

    /**
     * Chat used for every outgoing send on this screen; it is created once per group id in
     * onCreate.
     */
    private SIXmppGroupChat groupChat;
    /**
     * Adapter over the shared messages list. onActivityResult reads items from it by position, and
     * onPause stops its audio player.
     */
    private ChatMessageAdapter messageAdapter;
    private IMMessageMsgPop newMsgPop;

    private ChatNameResolver contactController;
    /**
     * Call helper shared by the input bar and the adapter.
     */
    private CallHelperImpl sipController;

    /**
     * Tells whether a special lucky packet was addressed to the current account's bound phone
     * number.
     */
    private LuckyPacketController luckyPacketHelper;
    private LuckyPacketMsgDealer luckyPacketDealer;

    private String shareContent = "";
    private String mimeType = "";
    private String  groupId = "";
    /**
     * Payload from the "parseMsg" extra: the message to forward in launch mode 10, or an image
     * file path in launch mode 20.
     */
    private String parsedMsg = "";
    /**
     * Message list shared by reference with the input bar, the list view and the adapter, so every
     * add, clear and merge made here is seen by all three. It starts empty and is wrapped so that
     * single calls such as add and clear are synchronized.
     */
    private List<SIXmppMessage> messages =
            Collections.synchronizedList(new ArrayList<SIXmppMessage>(
                    new HashSet<SIXmppMessage>()));
    /**
     * Messages waiting to be merged into messages by mergePendingMessages on the next 301 refresh;
     * entries are removed only after they have been copied in.
     */
    private List<SIXmppMessage> pendingMessages =
            Collections.synchronizedList(new ArrayList<SIXmppMessage>());
    private String groupName = "";
    /**
     * Last measured difference between the root view height and the layout height; onGlobalLayout
     * uses it to react only when the keyboard height changes.
     */
    private int lastKeyboardHeight = 0;
    /**
     * When false, onResume leaves the input text as it is instead of reloading the stored draft.
     * It is cleared after an @ member is inserted and set again when the title's back button is
     * pressed.
     */
    private boolean restoreDraft = true;
    /**
     * Every @ mention picked while this screen lives; the whole list is handed to the input bar
     * after each addition.
     */
    private ArrayList<AtData> atDataList = new ArrayList<>();
    private IMMessageListView messageListView;
    private TitleView titleView;
    private RelativeLayout rootLayout;
    private IMMessageInputBar inputBar;
    private IMMessageIntercomStatusBar intercomStatusBar;
    private IMMessageVideoConfStatusBar videoConfStatusBar;
    // 分享的文件/视频信息
    private String sharedFilePath;
    /**
     * Share payload extras read in onCreate; sendSharedContent picks which of them to use
     * according to mimeType.
     */
    private String sharedVideoPath;
    private String sharedVideoAlbum;
    private ArrayList<String> sharePics;
    private TextView subjectText;
    /**
     * Last subject received in a 207 reply; it stays null until a reply with code "0" carries one.
     */
    private GroupSubjectData groupSubject;
    /**
     * Group record looked up in onCreate. The screen finishes at once when it is missing, so the
     * rest of the code assumes it is set.
     */
    private ImGroupInfo groupInfo;

    /**
     * Posts a full refresh when the time zone changes, so the displayed message times are redrawn.
     * It is registered in registerTimeZoneReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                uiHandler.sendEmptyMessage(300);
            }
        }
    };

    /**
     * Created as a field while the activity is constructed on the main thread, so it runs there
     * and each case may touch views. Background callers only post codes to it.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //聊天刷新
                case 300:
                    // A share or forward launch shows its success dialog on the first full refresh
                    // only, because launchMode is reset to 0 right away.
                    if (launchMode == 10 || launchMode == 13 || launchMode == 16 || launchMode == 18) {
                        launchMode = 0;
                        showShareSuccessDialog();
                    }
                    messageListView.refreshMessages();
                    break;
                //别线程发信息刷新
                case 301:
                    // Code 301 first merges pending messages into the shared list, then redraws.
                    // Senders may attach a message as obj, but it is not read here.
                    mergePendingMessages();
                    messageListView.refreshMessages();
                    break;
                // 群聊显示主题返回
                case 207:
                    // Code 207 carries the reply to a group subject request. Code "0" shows the
                    // subject, or a placeholder text when it is empty; code "1" shows a failure
                    // toast and the placeholder; other codes leave the text untouched. Any
                    // exception, such as an obj that is not an ApiResult, is swallowed.
                    try {
                        ApiResult apiResult = (ApiResult) msg.obj;
                        if ("0".equals(apiResult.getCode())) {
                            groupSubject = (GroupSubjectData) apiResult
                                    .getData();
                            if (groupSubject != null) {
                                String room_subject;
                                if (TextUtils
                                        .isEmpty(groupSubject.room_subject)) {
                                    room_subject = getString(R.string.group_subject_null);
                                } else {
                                    room_subject = groupSubject.room_subject;
                                }
                                subjectText.setText(room_subject);
                            } else {
                                subjectText.setText(getString(R.string.group_subject_null));
                            }
                        } else if ("1".equals(apiResult.getCode())) {
                            toastToMessage(R.string.fail);
                            subjectText.setText(getString(R.string.group_subject_null));
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Code 204 means the group was renamed. The new display name is read from
                // groupInfo and pushed to the title, the input bar and the intercom bar.
                case 204:
                    titleView.setTitle(groupInfo.getDisplayName());
                    inputBar.setName(groupInfo.getDisplayName());
                    intercomStatusBar.setName(groupInfo.getDisplayName());
                    break;
                // Code 299 means history sync has finished. The shared list is emptied and
                // reloaded by the list view for this group before it is redrawn.
                case 299:
                    messages.clear();
                    messageListView.loadChat(groupId, messages);
                    messageListView.refreshMessages();
                    break;
                // Codes 306 and 307 show or hide the intercom bar; code 308 initialises it from
                // the thread list in obj for this group.
                case 306:
                    intercomStatusBar.showIntercom();
                    break;
                case 307:
                    intercomStatusBar.hideIntercom();
                    break;
                case 308:
                    intercomStatusBar.initIntercom((List<SIXmppThreadInfo>) msg.obj, groupId);
                    break;
            }
        }
    }

    /**
     * Target of every refresh code posted by listeners, the refresh task and dialogs.
     */
    public MessageHandler uiHandler = new MessageHandler();;

    /**
     * 判断刷新数据的标志
     */
    private AtomicBoolean syncPending = new AtomicBoolean(false);

    /** 记录刷新的时间*/
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * 每次增量刷新间隔,1秒
     */
    private static int refreshInterval = 1000;

    /**
     * 验证刷新的间隔时间
     */
    Handler refreshHandler = new Handler();
    /**
     * Throttled refresh loop driven by syncPending, lastRefreshTime and refreshInterval (1000 ms).
     * While the flag is clear, each tick moves lastRefreshTime forward. Once the flag is set and a
     * full interval has passed, the task clears the flag and posts 301. Example: a tick at 5.0 s
     * records the time, the flag is set at 5.2 s, and the tick at 6.0 s sees 1.0 s elapsed and
     * posts one 301. The loop is started by initMessageList and removed in onDestroy.
     */
    Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Reposting before any work keeps the loop alive even when the body throws.
                refreshHandler.postDelayed(this, refreshInterval);
                if(syncPending.get()){
                    if(System.currentTimeMillis()-
                            lastRefreshTime >=  refreshInterval){
                        lastRefreshTime = System.currentTimeMillis();
                        syncPending.set(false);
                        uiHandler.sendEmptyMessage(301);
                    }
                }else{
                    lastRefreshTime = System.currentTimeMillis();
                }

            } catch (Exception e) {
                Log.e(LogTags.logTag, e.getMessage(),e);
            }

        }
    };

    /**
     * Reads the group id and all share extras from the intent, then stops early when the group is
     * unknown, before any view is inflated. The order of the later steps matters: the input bar
     * and list view are set up before the listeners that update them are registered, and the
     * launch-mode send runs last, once groupChat exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MusicServiceHolder.getInstance().onActivityCreated();
        chatType = ChatSession.ChatType.GROUP;
        contactController = ChatSessionManager.getInstance().getContactHelper();
        sipController = new CallHelperImpl(this);
        luckyPacketHelper = new LuckyPacketController(this);
        luckyPacketDealer = new LuckyPacketMsgDealer();
        // Every lookup below, including the session and the group record, is keyed on this id.
        groupId = getIntent().getStringExtra("data");
        launchMode = getIntent().getIntExtra("mLaunchMode", 0);
        parsedMsg = getIntent().getStringExtra("parseMsg");
        shareContent = getIntent().getStringExtra("shareContent");
        sharedFilePath = getIntent().getStringExtra("filePath");
        sharedVideoPath = getIntent().getStringExtra("videoPath");
        sharedVideoAlbum = getIntent().getStringExtra("videoAlbum");
        sharePics = (ArrayList<String>) getIntent().getSerializableExtra("sharePic");
        mimeType = getIntent().getStringExtra("mimeType");
        chatSession = ChatSessionManager.getInstance().getThreads().get(groupId);
        groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
        // Finishing and returning here skips setContentView, so no view field is assigned for an
        // unknown group.
        if (groupInfo == null) {
            toastToMessage(getString(R.string.im_group_notexists, groupId));
            finish();
            return;
        }

        groupName = StringUtils.normalize(groupInfo.getDisplayName());
        // A group with no stored session gets a new one with an empty member list, registered
        // under the group id so later lookups find it.
        if (chatSession == null) {
            chatSession = new ChatSession(groupId, groupName, new ArrayList<String>(),
                    chatType);
            ChatSessionManager.getInstance().addThread(groupId, chatSession);
        }

        setContentView(R.layout.app_im_message);

        inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
        inputBar.setSIPController(sipController);
        inputBar.setGroupBizCode(groupInfo.roomtype);
        // The input bar receives the shared messages list, so messages it sends appear in the same
        // list the adapter draws.
        inputBar.init(chatType, groupId, groupName, messages, false);
        // 设置发送表情回调
        inputBar.setFaceGroupLister(new FaceGridAdapter.FaceSendCallback() {
            @Override
            public void onFaceSent() {
                uiHandler.sendEmptyMessage(300);
            }
        });

        titleView = (TitleView)findViewById(R.id.title);
        titleView.setTitle(groupName);
        // The group space icon, which leads to the right2 branch of onClick, appears only when
        // group space is enabled.
        if (LogTags.groupSpaceEnabled) {
            titleView.setRight2Img(R.drawable.im_group_subject_n);
        }

        messageListView = (IMMessageListView)findViewById(R.id.im_message__list);
        newMsgPop = (IMMessageMsgPop) findViewById(R.id.im_message_new_msg_pop);
        messageListView.setNewMsgPop(newMsgPop);
        // The unread count from the launching intent, 0 when absent, is passed to the list view.
        messageListView.setUnreadMsgCount(
                this.getIntent().getIntExtra("unreadMsgCount", 0));
        initMessageList();

        registerSyncListener();

        groupChat = ImManager.getInstance().getGroupChatManager().createChat(groupId);
        ImManager.getInstance().getConnection().addReceivedMessageListener(this);
        ImManager.getInstance().getConnection().addSendMessageListener(this);
        ImManager.getInstance().getGroupChatManager().addGroupManagerListener(this);
        ListenerManager.getInstance().addLuckyPacketListener(this);

        if (ChatSession.ChatType.P2P.ordinal() == chatType.ordinal()) {
            HeadBitmapData.getInstance().loadHeadBitmap(groupId, true, this);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.topLayout);
        // Global layout callbacks drive the keyboard detection in onGlobalLayout.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

        initIntercomBar();
        registerTimeZoneReceiver();
        // The launch mode selects a one-time send. Mode 10 forwards parsedMsg, 13 sends an
        // image-text share, 23 sends shared content by MIME type, 18 sends a link share, and 20
        // sends parsedMsg as an image file; any other value sends nothing. Modes 10 and 20 reset
        // the shared selection afterwards, whether or not anything was sent.
        if (10 == launchMode) {//转发消息
            if (!StringUtils.isEmpty(parsedMsg)) {
                forwardMessage(parsedMsg, groupId);
            } else {
                toastToMessage(R.string.message_transmit_fail);
            }
            SelectionManager.getInstance().reset();
        } else if (13 == launchMode) {//单图文分享消息
            sendImageTextShare();
        } else if (23 == launchMode) {
            sendSharedContent();
        } else if (18 == launchMode) {//分享链接消息
            sendLinkShare();
        } else if (20 == launchMode) {//直接发送图片消息
            if (!StringUtils.isEmpty(parsedMsg)) {
                // A path that names no existing file is skipped without a toast; only an empty
                // payload shows the failure toast.
                if (new File(parsedMsg).exists()) {
                    groupChat.sendImageMessage(parsedMsg, false);
                }
            } else {
                toastToMessage(R.string.message_transmit_fail);
            }
            SelectionManager.getInstance().reset();
        }
    }

    /**
     * Chooses what to send from mimeType. "image/..." sends every path in sharePics, "video/..."
     * sends the album and video paths as one video message, and anything else, including a missing
     * MIME type, sends sharedFilePath as a file. A missing payload for the chosen kind shows a
     * toast instead. Example: mimeType "image/png" with two paths sends two image messages.
     */
    private void sendSharedContent() {
        if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/")) {
            if (null != sharePics && sharePics.size() > 0) {
                for (String str : sharePics) {
                    // The original-size flag is read from the intent again for every picture, but
                    // it has the same value for all of them.
                    boolean original_isSelected = getIntent().getBooleanExtra("original_isSelected", false);
                    groupChat.sendImageMessage(str, original_isSelected);
                }
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        } else if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/")) {
            if (!TextUtils.isEmpty(sharedVideoPath) && !TextUtils.isEmpty(sharedVideoAlbum)) {
                groupChat.sendVideoMessage(sharedVideoAlbum, sharedVideoPath);
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        } else {
            if (!StringUtils.isEmpty(sharedFilePath)) {
                groupChat.sendFileMessage(sharedFilePath);
            } else {
                toastToMessage(R.string.sharecontent_not_empty);
            }
        }
    }

    /**
     * Binds the intercom and video conference bars to this group's session and info. The intercom
     * listener added here, and the video conference bar's listener, are both removed in onDestroy.
     */
    private void initIntercomBar(){
        intercomStatusBar = (IMMessageIntercomStatusBar) findViewById(R.id.im_message_intercomstatus_layout);
        ImManager.getInstance().getConnection().addIntercomManageListener(this);
        intercomStatusBar.setContactController(contactController);
        intercomStatusBar.bind(chatSession,groupName);
        videoConfStatusBar = (IMMessageVideoConfStatusBar) findViewById(R.id.im_message_videoconf_layout);
        videoConfStatusBar.setContactController(contactController);
        videoConfStatusBar.setInfo(groupInfo);
    }
    /**
     * Loads the group's history into the shared list, attaches an adapter built on that same list,
     * and starts the throttled refresh loop. Nothing happens for a null group id, so the loop is
     * not started in that case.
     */
    public void initMessageList(){
        if (groupId != null) {
            messageListView.loadChat(groupId, messages);
            messageAdapter = new ChatMessageAdapter(this, sipController, groupId, groupName, messages, chatType);
            messageListView.setAdapter(messageAdapter);
            messageListView.setOnTouchListener(new InputTouchListener(inputBar, titleView));
            refreshHandler.postDelayed(refreshTask,refreshInterval);
        }
    }
    public void registerTimeZoneReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeZoneReceiver, filter);
    }
    /**
     * Registered under this key so that the application calls onComplete after message sync;
     * onDestroy removes it under the same key.
     */
    public void registerSyncListener() {
        MyApplication.getInstance().addListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
    }


    /**
     * Silences notifications for this group while the screen is visible, clears its unread count
     * and notification, restores the saved draft, puts the cursor at the end of the text, and lets
     * the input bar resume. onPause reverses the silence and saves the draft.
     */
    @Override
    protected void onResume() {
        MessageNotifier.getInstance().silenceSession(groupId);
        int unreadCount = chatSession.unreadCount.get();
        int totalUnreadCount = MessageNotifier.getInstance().getTotalUnreadCount();
        if (unreadCount > 0) {
            MessageNotifier.getInstance().clearUnreadForChat(chatSession);
        }
        // The notification is cancelled when this chat or any chat has unread messages; when both
        // counts are 0, nothing is cancelled.
        if (unreadCount > 0 || totalUnreadCount > 0) {
            MessageNotifier.getInstance().cancelChatNotification(chatSession);
        }
        if (restoreDraft) {
            String drafStr = StringStore.getInstance().get(groupId);
            if (!TextUtils.isEmpty(drafStr)) {
                inputBar.setText(drafStr);
                inputBar.refreshInput();
            }
        }
        // Places the cursor after the last character; for example, the text "hello" puts it at 5.
        int position = inputBar.getText().length();
        inputBar.setTextSelection(position);
        inputBar.onResume();
        super.onResume();
    }

    /**
     * 单图文分享
     */
    private void sendImageTextShare() {
        // Shows the sending dialog, performs both sends on a background thread, and hides the
        // dialog on the UI thread. The optional share_text goes out as a second text message after
        // the image-text message, and the shared selection is reset before the dialog closes.
        showProgressDialog(R.string.sending, false);
        new Thread() {
            @Override
            public void run() {
                groupChat.sendImageTextMessage(getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("brief"),
                        getIntent().getStringExtra("image_url"),
                        getIntent().getStringExtra("detail_url"),
                        getIntent().<String>getStringExtra("pub_account"),
                        getIntent().<String>getStringExtra("author"));

                if (!TextUtils.isEmpty(getIntent().getStringExtra("share_text"))) {
                    groupChat.sendTextMessage(getIntent().getStringExtra("share_text"), null);
                }
                SelectionManager.getInstance().reset();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    @Override
    public void queryMember(String inviteJoinGroupTempStr) {

    }

    @Override
    public void joinNewGroup(SIXmppGroupInfo o) {

    }

    @Override
    public void joinMember(String myid, ArrayList<String> siXmppGroupMemberArray) {

    }

    @Override
    public void removeMember(String groupId, String forWord) {

    }

    /**
     * Only a rename of this group posts 204; a null id is ignored.
     */
    @Override
    public void updGroupName(String id, String name) {
        if (id != null && groupId.equals(id)) {
            uiHandler.sendEmptyMessage(204);
        }
    }

    /**
     * Leaving this group closes the screen; events for other groups and null ids are ignored.
     */
    @Override
    public void leaveGroup(String id, String nickname) {
        if (id != null) {
            if (groupId.equals(id)) {
                finish();
            }
        }
    }

    @Override
    public void updRoleType(String id, String nickname, SIXmppGroupInfo.RoleType mRoleType) {

    }

    @Override
    public void viewMessage(String groupId, ArrayList<SIXmppMessage> messageArrayList) {

    }

    /**
     * Shows the packet pop-up only for a special-type packet that the lucky packet controller
     * reports as addressed to this account's bound phone number; other packet types are ignored
     * here.
     */
    @Override
    public void luckyPacketMessageSend(LuckyPackeSendMessage message) {
        if (LuckyPacket.TYPE_SPECIAL.equals(message.coupon_type) && luckyPacketHelper.isReceivedBy(message, AccountData.getInstance().getBindphonenumber())) {
            showLuckyPacketPopup(message);
        }
    }

    @Override
    public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage message) {

    }

    @Override
    public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage message) {

    }

    @Override
    public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage message) {

    }

    /**
     * 已经同步完聊天记录，刷新聊天界面
     */
    @Override
    public void onComplete() {
        // Sync completion arrives through the application listener added in registerSyncListener;
        // posting 299 moves the reload onto the main thread.
        uiHandler.sendEmptyMessage(299);
    }

    /**
     * The positive choice closes this screen; the other posts a 301 merge-and-redraw and stays.
     */
    private void showShareSuccessDialog() {
        TipDialog.showTipDialog(IMGroupMessageListActivity.this, R.string.share_success, R.string.dialog_bak, R.string.dialog_stay, true, new CropCallback(){
            @Override
            public void onSuccess() {
                finish();
            }
            @Override
            public void onError() {
                uiHandler.obtainMessage(301).sendToTarget();
            }
        });
    }

    /**
     * For an intercom started in this group, shows the bar, appends the intercom message to the
     * shared list and posts a merge-and-redraw. Intercoms for other groups are ignored.
     */
    @Override
    public void newIntercom(final SIXmppThreadInfo item, final SIXmppMessage message) {
        // the list's rows are changed on the UI thread only, where the list lays them out
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    newIntercom(item, message);
                }
            });
            return;
        }
        if (item.username.equals(groupId)) {
            uiHandler.sendEmptyMessage(306);
            messages.add(message);
            uiHandler.obtainMessage(301, message).sendToTarget();
        }
    }

    @Override
    public void destoryIntercom(SIXmppThreadInfo item) {
        // An intercom that ended in this group posts 307 to hide the bar.
        if (item.username.equals(groupId)) {
            uiHandler.sendEmptyMessage(307);
        }
    }

    @Override
    public void initIntercom(List<SIXmppThreadInfo> items) {
        // The whole thread list is posted with 308; the intercom bar receives groupId together
        // with it.
        Message msg = new Message();
        msg.what = 308;
        msg.obj = items;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void updIntercomMems(SIXmppThreadInfo item) {
        // A member change in this group's intercom shows the bar again through 306.
        if (item.username.equals(groupId)) {
           uiHandler.sendEmptyMessage(306);
        }
    }

    /**
     * The left title button finishes with the slide transition and re-enables draft restoring. The
     * right button opens group settings for groupId, and the right2 button opens the group space.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.common_title_TV_left) {
            restoreDraft = true;
            finishWithTransition();
        } else if (vId == R.id.common_title_TV_right) {// 群设置
            Intent intent = new Intent(IMGroupMessageListActivity.this, IMGroupSettingActivity.class);
            intent.putExtra("onconid", groupId);
            startActivity(intent);
        } else if (vId == R.id.common_title_TV_right2) {// 群空间
            // For the group space, the no-space url opens unchanged, any other non-empty mobile
            // url gets an encrypted account query appended, and an empty url shows a failure
            // toast.
            SIXmppGroupInfo sixmppGroupInfo = ChatSessionManager.getInstance().getGroup(groupId);
            String wspace_url = sixmppGroupInfo.wspace_url;
            String mspace_url = sixmppGroupInfo.mspace_url;
            if (noRoomSpaceUrl.equals(mspace_url)) {
                Intent intent = new Intent(IMGroupMessageListActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.cicle_space));
                intent.putExtra("url", mspace_url);
                startActivity(intent);
            } else if (!TextUtils.isEmpty(mspace_url)) {
                String queryStr = "";
                String onconId = StringUtils.normalize(
                        AccountData.getInstance().getUsername());
                String mobile = AccountData.getInstance().getBindphonenumber();
                String pwd = AccountData.getInstance().getPassword();
                // The account id, bound phone number and password are encrypted together with the
                // configured public key and hex-encoded into the query. A password that already
                // starts with "{md5}", in any letter case, is used as stored; otherwise it is
                // hashed and prefixed with "{MD5}" first, so both forms carry the same prefix.
                if (pwd.toLowerCase().startsWith("{md5}")) {
                    byte[] encode = CryptoUtils.encryptJoinedFields(onconId, mobile, pwd,LogTags.publicKey);
                    queryStr = HexCipherUtil.toHexString(encode);
                } else {
                    byte[] encode = CryptoUtils.encryptJoinedFields(onconId, mobile,
                            "{MD5}" + CryptoUtils.hashToString(pwd),LogTags.publicKey);
                    queryStr = HexCipherUtil.toHexString(encode);
                }
                Intent intent = new Intent(IMGroupMessageListActivity.this, WebViewActivity.class);
                intent.putExtra("title", getString(R.string.cicle_space));
                // The hex query is appended directly to the url, with no separator added.
                intent.putExtra("url", mspace_url + queryStr);
                startActivity(intent);
            } else {
                Toast.makeText(IMGroupMessageListActivity.this, R.string.cicle_space_open_fail, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Sets the slide transition before finishing; the back key and the title's left button both
     * use it.
     */
    public void finishWithTransition() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    /**
     * Handles results in stages. Inside RESULT_OK, the first chain resolves a path for gallery
     * results (2, 1002) and camera results (1, 1001), or sends directly for the crop, talk
     * picture, snap picture, file, music and picked-media codes. A separate check then sends the
     * multi-selection for 200100. The last chain passes the resolved path on: codes 2 and 1 go to
     * the image filter (result 3), and 1002 and 1001 go to the talk-picture screen (result 10000).
     * Edit, location and @ results are checked afterwards by their own result codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String path = null;
            if (requestCode == 2 || requestCode == 1002) {
                if (data != null) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = DensityUtil.getRealPathFromUri(IMGroupMessageListActivity.this, data.getData());
                    } else {
                        Uri uri = data.getData();
                        String fileStr = uri.toString();
                        if (fileStr.startsWith("file:///")) {// 直接返回file路径
                            path = fileStr.substring("file://".length(), fileStr.length());
                        } else if (fileStr.startsWith("content://com.alensw.PicFolder")) {// 阿拉神图片目录
                            path = fileStr.substring(43, fileStr.length());
                        } else {
                            path = DeviceUtil.getDisplayName(uri);
                        }
                        if (path == null) {
                            toastToMessage(R.string.read_photo_fail);
                            return;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            toastToMessage(R.string.read_photo_fail);
                            return;
                        } else {
                            // Builds a new picture path from the original and writes a thumbnail
                            // of the original file to it. A .png target is renamed to .jpg, so
                            // "/p/a.png" becomes "/p/a.jpg". The else branch keeps the original
                            // path.
                            String oldPath = path;
                            path = CameraPathHelper.buildPicturePath(path);
                            if (file != null && file.exists()) {
                                if(path.endsWith(".png")){
                                    path = path.substring(0,path.length()-4)+".jpg";
                                }
                                ThumbnailUtils.createImageThumbnail(path, oldPath, 1, false);
                            } else {
                                path = oldPath;
                            }
                        }
                    }
                }
            } else if (requestCode == 1 || requestCode == 1001) {
                // Camera results use the path kept by CameraPathHelper. A missing file shows a
                // camera failure toast and returns before any follow-up screen opens.
                path = CameraPathHelper.getCameraPath();
                File file = new File(path);
                if (file != null && file.exists()) {
                    ThumbnailUtils.createImageThumbnail(path, path, 1, false);
                }
                if (file != null && !file.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            } else if (requestCode == 3 ) {//发送裁剪后的图片
                if (resultCode == Activity.RESULT_OK) {
                    String path2 = data.getStringExtra("imagepath");
                    groupChat.sendImageMessage(path2, false);
                }
            } else if (requestCode == 10000) {//说图片发送
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    String imagePath = bundle.getString("imagepath");
                    String audiopath = bundle.getString("audiopath");
                    groupChat.sendTalkPicMessage(imagePath, audiopath);
                }
            }else if(requestCode == 100100){//阅后即焚图片发送
                if(data != null){
                    Bundle bundle = data.getExtras();
                    String imagePath = bundle.getString("imagepath");
                    int snapTime = bundle.getInt("snapTime");
                    if(imagePath != null)
                        groupChat.sendSnapPicMessage(imagePath, snapTime);
                }
            }else if(requestCode == 101000){//重置阅后即焚图片时间
                if(data != null){
                    Bundle bundle = data.getExtras();
                    int secondTime = bundle.getInt("secondtime");
                    int position = bundle.getInt("position");
                    SIXmppMessage siXmppMessage = (SIXmppMessage) messageAdapter.getItem(position);
                    if(siXmppMessage.sourceType.ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()){
                        siXmppMessage.snapTime = secondTime;
                        IMDataDB.getInstance().updateMessage(groupId,siXmppMessage);
                        uiHandler.sendEmptyMessage(300);
                    }
                }
            }else if(100200 == requestCode){
                if(data != null){
                    Bundle bundle = data.getExtras();
                    // The file picker returns its path under "path", and the file is sent as is.
                    String path2 = bundle.getString("path");
                    groupChat.sendFileMessage(path2);
                }

            }else if(100900 == requestCode){//发送音乐消息
                if(data != null){
                    Bundle bundle = data.getExtras();
                    String musicId = bundle.getString("songId");
                    String musicName = bundle.getString("songName");
                    String musicAuthor = bundle.getString("singer");
                    String musicURL = bundle.getString("songPath");
                    String ImgPath = bundle.getString("bigImgPath");
                    String SmallImg = bundle.getString("smallImgPath");
                    // An empty song id stops here without sending anything.
                    if(StringUtils.isEmpty(musicId))return;
                    groupChat.sendMusicMessage(musicId, musicName, musicAuthor, musicURL, ImgPath, SmallImg);
                }
            }else if(200102 == requestCode){
                // Picked media arrive through ConfigSets.keys, which is cleared after being copied
                // so that a later result does not resend them. Only the first item is sent. A path
                // containing both "Thumbnail" and ".jpg" is treated as a video thumbnail, and its
                // video path is made by replacing every "Thumbnail" with "Video" and ".jpg" with
                // ".mp4"; for example, "/m/Thumbnail/a.jpg" gives "/m/Video/a.mp4". Any other path
                // is sent as an original-size image.
                List<ImageTextViewData> lit = new ArrayList<ImageTextViewData>();
                if (ConfigSets.keys != null && ConfigSets.keys.size() > 0) {

                    for (String keys : ConfigSets.keys) {
                        ImageTextViewData dataitem = new ImageTextViewData();
                        dataitem.image_localpath = keys;
                        dataitem.type = 1;
                        lit.add(dataitem);
                        }
                    ConfigSets.keys = null;
                }

                if (lit != null && lit.size() > 0) {
                    String imagePath = lit.get(0).image_localpath;
                    String videoPath="";
                    if(!StringUtils.isEmpty(imagePath)){
                        if(imagePath.indexOf("Thumbnail")!=-1
                                && imagePath.indexOf(".jpg")!=-1){
                            videoPath = imagePath.replace("Thumbnail","Video");
                            videoPath = videoPath.replace(".jpg",".mp4");

                        }
                    }
                    if(!TextUtils.isEmpty(imagePath) ) {
                        if (TextUtils.isEmpty(videoPath)) {
                            groupChat.sendImageMessage(imagePath, true);
                        } else {
                            groupChat.sendVideoMessage(imagePath, videoPath);
                        }
                    }
                }

            }
            // Sends each selected item in order. A video goes with its thumbnail, and the video
            // file is first copied to the thumbnail path when no thumbnail exists yet; an image
            // goes with its original-size flag. Both selection holders are cleared only when
            // something was selected.
            if (200100 == requestCode) {
                List<ImageItem> list = ImageSelection.getSelectedImages();
                if(list != null && list.size() > 0){
                    for (int i = 0 ; i < list.size();i++) {
                        ImageItem imageItem = list.get(i);
                        if(imageItem  != null){
                            if(imageItem.isVideo()){
                                if(!new File(imageItem.thumbnailPath).exists()){
                                    DensityUtil.copyFile(imageItem.videoPath, imageItem.thumbnailPath);
                                }
                                groupChat.sendVideoMessage(imageItem.thumbnailPath,imageItem.videoPath);
                            }else{
                                groupChat.sendImageMessage(imageItem.imagePath,imageItem.originalSelected);
                            }
                        }
                    }
                    StringListHolder.list.clear();
                    ImageSelection.allImages.clear();
                }
            }
            if (requestCode == 2 || requestCode == 1) {
                // Only a resolved path with a non-empty group id opens the filter screen, whose
                // result comes back as request code 3.
                if (path != null && groupId != null && !groupId.equals("")) {
                    Intent in = new Intent(IMGroupMessageListActivity.this, ImageFilterActivity.class);
                    in.putExtra("image_path", path);
                    in.putExtra("data", groupId);
                    startActivityForResult(in, 3);
                }
            } else if(requestCode == 1002 || requestCode == 1001 ){
                // Opens the talk-picture screen with type "0". Its result returns as 10000, which
                // the code above sends as a talk picture; the @-member result shares that request
                // code and is told apart below by result code 10001.
                Intent intent = new Intent(IMGroupMessageListActivity.this, SpeakImageActivity.class);
                intent.putExtra("filePath", path);
                intent.putExtra("oncon_id", groupId);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 10000);
            }
        }

        // Among the edited messages, the first list entry with the same id takes the returned
        // status and unread count. The list is redrawn even when no entry matches.
        if (requestCode == editMsgRequestCode && resultCode == editMsgResultCode) {
            SIXmppMessage msg1 = (SIXmppMessage) data
                    .getSerializableExtra("msg");
            Iterator<SIXmppMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                SIXmppMessage msg2 = iterator.next();
                if (msg2.id.equals(msg1.id)) {
                    msg2.status = msg1.status;
                    msg2.noread_count = msg1.noread_count;
                    break;
                }
            }
            uiHandler.sendEmptyMessage(300);
        }
        // The location is sent through a chat obtained again for groupId, using the longitude,
        // latitude and address extras.
        if (requestCode == 10086
                && resultCode == 10087) {
            String longitude = data.getStringExtra("longitude");
            String latitude = data.getStringExtra("latitude");
            String addr = data.getStringExtra("addr");
            SIXmppGroupChat chat2 = ImManager
                    .getInstance().getGroupChatManager().createChat(groupId);
            chat2.sendLocMessage("bd09ll", longitude, latitude, addr);
        }

        if (requestCode == 10000) {
            // Result code 10001 is not RESULT_OK, so this case never sends a talk picture. Setting
            // restoreDraft to false stops onResume, which runs after this method, from overwriting
            // the inserted mention with the stored draft.
            if (resultCode == 10001) {
                // 从选择群成员activity中返回@信息
                restoreDraft = false;
                if (data != null) {
                    AtData atData = (AtData) data
                            .getSerializableExtra("atData");
                    if (atData != null) {// 用户选择框选择@群成员
                        addAtData(atData);
                    }
                }
            }
        }
    }

    /**
     * Records the mention, hands the full list to the input bar, and inserts the member name at
     * the current cursor position.
     */
    public void addAtData(AtData atData) {
        atDataList.add(atData);
        inputBar.setAtDataList(atDataList);
        int selectionStart = inputBar.getTextSelection();
        inputBar.insertAtMember(selectionStart, atData.memberName);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; the screen closes only when the input bar reports that
        // it did not handle the press itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!inputBar.handleBackPressed()) {
                finishWithTransition();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves the current input as this group's draft and stops any voice message that is playing; a
     * failure to stop playback is ignored.
     */
    @Override
    protected void onPause() {
        inputBar.onPause();
        MessageNotifier.getInstance().unsilenceSession(groupId);
        StringStore.getInstance().put(groupId, inputBar.getText());
        if (messageAdapter.audioPlayerView != null) {
            try {
                messageAdapter.audioPlayerView.stopPlayback();
            } catch (Exception e) {
            }
        }
        super.onPause();
    }

    /**
     * Stops the refresh loop first, then removes every listener and receiver registered in
     * onCreate and its helpers. All steps after the loop removal sit in one try block, so an
     * exception skips the remaining unregistrations and is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshHandler.removeCallbacks(refreshTask);
        try {
            if (chatSession.unreadCount.get() > 0) {
                MessageNotifier.getInstance().clearUnreadForChat(chatSession);
            }
            ImManager.getInstance().getConnection().removeReceivedMessageListener(this);
            ImManager.getInstance().getConnection().removeSendMessageListener(this);
            ImManager.getInstance().getGroupChatManager().removeGroupManagerListener(this);
            ImManager.getInstance().getConnection().removeIntercomManageListener(this);
            ImManager.getInstance().getConnection().removeVideoConfListener(videoConfStatusBar);
            ListenerManager.getInstance().removeLuckyPacketListener(this);
            if (messageListView != null) {
                messageListView.unregisterListener();
            }
            if (ListenerRegistry.getInstance().receivers != null && ListenerRegistry.getInstance().receivers.size() > 0) {
                ListenerRegistry.getInstance().unregisterReceivers(this);
            }
            if (timeZoneReceiver != null) {
                unregisterReceiver(timeZoneReceiver);
            }
            MyApplication.getInstance().removeListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", this);
            MusicServiceHolder.getInstance().onActivityDestroyed();
        } catch (Exception e) {
            Log.e(LogTags.logTag, e.getMessage(),e);
        }
    }

    @Override
    public void receiveMessage(final String chatId, final SIXmppMessage message) {
        // the list's rows are changed on the UI thread only, where the list lays them out
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    receiveMessage(chatId, message);
                }
            });
            return;
        }
        // Only non-null messages for this group are handled. A repeal message adds no row: it
        // updates the time and content type of the matching entry and redraws. Any other message
        // notifies the list view and clears the unread count, since the chat is open, then is
        // appended before a 301 merge-and-redraw.
        if (message != null) {
            if (chatId != null && chatId.equals(groupId)) {
                if(message.contentType == SIXmppMessage.ContentType.TYPE_REPEAL){
                    Iterator<SIXmppMessage> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        SIXmppMessage item = iterator.next();
                        if (message.id.equalsIgnoreCase(item.id)) {
                            item.time = message.time;
                            if(item.contentType != message.contentType){
                                item.contentType = message.contentType;
                            }
                            break;
                        }
                    }
                    uiHandler.obtainMessage(301, message).sendToTarget();
                    return;
                }
                messageListView.onNewMessage(chatId, message);
                MessageNotifier.getInstance().clearUnreadForChat(chatSession);
                messages.add(message);
                uiHandler.obtainMessage(301, message).sendToTarget();

            }

        }
    }
    /**
     * Looks for the list entry with the same id, ignoring case. When it is found, the time is
     * copied, and a changed status or content type posts a full redraw. A message with no match is
     * appended only when it is addressed to this group and marked needDB. Exceptions are
     * swallowed.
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
            boolean ischange = false;

            Iterator<SIXmppMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                SIXmppMessage item = iterator.next();
                if (message.id.equalsIgnoreCase(item.id)) {
                    item.time = message.time;
                    if (item.status != message.status) {
                        item.status = message.status;
                        ischange = true;
                    }
                    if(item.contentType != message.contentType){
                        item.contentType = message.contentType;
                        ischange = true;
                    }
                    if(ischange){
                        uiHandler.sendEmptyMessage(300);
                    }
                    // Marks the message as found even when nothing changed, so the append below is
                    // skipped.
                    ischange = true;
                    break;
                }
            }
            if (!ischange) {
                if (message.to.equals(groupId) && message.needDB) {
                    appendMessage(message);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Copies time and status from each incoming entry onto every list entry with the same id,
     * ignoring case. The nested scan costs list size times batch size, for example 200 times 5
     * comparisons. A full redraw is posted even when nothing matched.
     */
    @Override
    public void statusChanged(final ArrayList<SIXmppMessage> messageArrayList) {
        // the list's rows are changed on the UI thread only, where the list lays them out
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    statusChanged(messageArrayList);
                }
            });
            return;
        }
        try {
            Iterator<SIXmppMessage> iterator = messages.iterator();
            Iterator<SIXmppMessage> iterator2;
            while (iterator.hasNext()) {
                SIXmppMessage message = iterator.next();
                iterator2 = messageArrayList.iterator();
                while (iterator2.hasNext()) {
                    SIXmppMessage item = iterator2.next();
                    if (item.id.equalsIgnoreCase(message.id)) {
                        message.time = item.time;
                        message.status = item.status;
                    }
                }
            }
            uiHandler.sendEmptyMessage(300);
        }catch (Exception e){}
    }

    /**
     * Treats the keyboard as open when the root view is more than 100 px taller than the layout.
     * Example: a root of 1920 and a layout of 1100 give 820, so on the first layout at that height
     * the list scrolls to the bottom and the input bar receives handleBackPressed. Later layouts
     * with the same difference do nothing, because lastKeyboardHeight is stored on every pass.
     */
    @Override
    public void onGlobalLayout() {
        int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
        if (heightDiff > 100) {//keyboard
            if (lastKeyboardHeight != heightDiff) {
                messageListView.scrollToBottom();
                inputBar.handleBackPressed();
            }
        }
        lastKeyboardHeight = heightDiff;
    }

    @Override
    public void headBitmapLoaded(String userOnconId, Bitmap bitmap) {
        // A redraw is posted only when a head image actually loaded.
        if (bitmap != null) {
            uiHandler.sendEmptyMessage(300);
        }
    }

    /**
     * Scrolls to the bottom, adds the message to both the session manager's store and the shared
     * list, then posts 301.
     */
    private void appendMessage(SIXmppMessage message) {
        messageListView.scrollToBottom();
        ChatSessionManager.getInstance().addMessage(groupId, message);
        messages.add(message);
        uiHandler.obtainMessage(301, message).sendToTarget();
    }

    /**
     * The content type comes from the "contentType" extra as an ordinal. When the extra is absent
     * it is 0, the first constant, and an index past the last constant throws
     * ArrayIndexOutOfBoundsException.
     */
    private SIXmppMessage forwardMessage(String parsedMsg2, String toId) {
        int contentTypeIndex = getIntent().getIntExtra("contentType", 0);
        SIXmppMessage.ContentType contentType = SIXmppMessage.ContentType.values()[contentTypeIndex];
        return groupChat.forwardMessage(parsedMsg2, toId, contentType);
    }

    private void sendLinkShare() {
        // Works like sendImageTextShare but sends a FRIEND link with two empty fields, and it does
        // not reset the shared selection.
        showProgressDialog(R.string.sending, false);
        new Thread() {
            @Override
            public void run() {
                groupChat.sendLinktMessage(SIXmppMessage.LinkMsgType.FRIEND,
                        getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("brief"),
                        getIntent().getStringExtra("detail_url"),
                        getIntent().getStringExtra("image_url"),"","",
                        getIntent().<String>getStringExtra("pub_account"));

                if (!TextUtils.isEmpty(getIntent().getStringExtra("share_text"))) {
                    groupChat.sendTextMessage(getIntent().getStringExtra("share_text"), null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                    }
                });
            }
        }.start();
    }

    // 同步
    private synchronized void mergePendingMessages() {
        // Copies pendingMessages into a snapshot, then combines the current list and the snapshot
        // in a LinkedHashSet, which keeps first-seen order and drops entries that are equal under
        // equals. The shared list is refilled in place, so every holder of the reference sees the
        // result; for example, messages [A, B] and pending [B, C] give [A, B, C]. Only the
        // snapshot is removed from pending, so entries added in the meantime wait for the next
        // merge, and synchronized keeps two merges from interleaving.
        System.out.println("IMGroupMessageListActivity RECEIVE_MESSAGE_OR_REFRESH_LIST2 addMsg start===============");
        List<SIXmppMessage> newList = new ArrayList<SIXmppMessage>();
        newList.addAll(pendingMessages);
        Set<SIXmppMessage> newSet = new LinkedHashSet<SIXmppMessage>();
        newSet.addAll(messages);
        newSet.addAll(newList);
        this.messages.clear();
        messages.addAll(newSet);
        pendingMessages.removeAll(newList);
        System.out.println("IMGroupMessageListActivity RECEIVE_MESSAGE_OR_REFRESH_LIST2 addMsg end===============");
    }

    private void showLuckyPacketPopup(final LuckyPackeSendMessage message) {
        // Builds the pop-up and shows it under the title on the UI thread, because the lucky
        // packet callback may arrive on another thread. Any error, down to Throwable, is printed
        // and ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LuckyPacketPopup pop = new LuckyPacketPopup(IMGroupMessageListActivity.this);
                    pop.showPacket(message);
                    int style = R.style.luckypacket_noti_special_anim_style;
                    pop.setAnimationStyle(style);
                    pop.showAsDropDown(titleView);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
