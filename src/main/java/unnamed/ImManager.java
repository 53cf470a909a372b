/*
 * Owns the single IM connection and its account, and is reached through a lazily created
 * singleton. Creating it clears global listeners, builds the connection with a login-status
 * listener and a roster-avatar listener, and configures the account. login reconfigures the
 * account before connecting, and logout releases the notifier, sessions and string store before
 * disconnecting. dispatchMessage injects a local message into history and into the receive
 * listeners, and registerThirdPushHandler opens the main activity when an extension push with a
 * URL is tapped.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppChatManager;
import com.ralreno.oncon.api.SIXmppConnection;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupChatManager;
import com.ralreno.oncon.api.SIXmppHistoryManager;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.HeadBitmapData;

import java.util.List;
import java.util.UUID;

/**
 * 即时聊天管理器
 */
public class ImManager {

    /**
     * Created by getInstance and set back to null by destroy. After destroy, the next getInstance
     * builds a fresh manager with a new connection.
     */
    private static ImManager instance = null;

    private static final Object instanceLock = new Object();

    public static boolean isCreated() {
        return instance != null;
    }

    /**
     * Double-checked creation under instanceLock means only one thread constructs the manager. The
     * field is not volatile, so visibility relies on the lock path.
     */
    public static ImManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ImManager();
                }
            }
        }
        return instance;
    }

    /**
     * 数据销毁
     */
    public synchronized static ImManager destroy() {
        // Both branches return null, since instance is already null when not created.
        if (isCreated()) {
            instance = null;
            return instance;
        } else {
            return instance;
        }
    }

    private SIXmppConnection connection;

    private SIXmppAccout account;

    /**
     * Read only when a login-status change of 0 arrives, so it must be set before then to reach
     * PendingMessageSyncTask.
     */
    public PendingMessageSyncTask.SyncCallback sessionListener;

    private ImManager() {
        // Listeners are cleared before the new connection is set up, so a re-created manager
        // starts without handlers left by an earlier one.
        ListenerManager.getInstance().clear();

        connection = new SIXmppConnection(MyApplication.getInstance()
                .getApplicationContext());
        connection
                .addConnectionListener(new com.ralreno.oncon.api.SIXmppConnectionListener() {

                    @Override
                    public void loginStatusChanged(int n) {
                        // Status values 0 and 1 are both logged as an IM login event.
                        if (1 == n || n == 0) {
                            AnalyticsAgent.logImportant(MyApplication.getInstance(),
                                    AppConstants.EVENT_IM_LOGIN,
                                    null);
                        }
                        // Only status 0 runs the device check and starts a pending-message sync on
                        // a new thread.
                        if (n == 0) {
                            // 检测当前用户是否在被登陆
                            ChatSessionManager.getInstance().checkLoginDevice();
                            new Thread(new PendingMessageSyncTask(sessionListener)).start();
                        }
                    }
                });

        connection.addRosterHeadUpdateListener(new SIXmppRosterHeadUpdateListener() {
            @Override
            public void rosterHeadUpdate(String userAccount, String headPath) {
                // A roster avatar update reloads that user's head bitmap.
                HeadBitmapData.getInstance().loadHeadBitmap(userAccount, true, null);
            }
        });

        account = new SIXmppAccout();

        initAccount();
    }

    public SIXmppConnection getConnection() {
        return connection;
    }

    public SIXmppAccout getAccount() {
        return account;
    }

    /**
     * Runs from the constructor and from every login, so changed credentials or hosts take effect
     * on the next login. auth is set after configuration.
     */
    private void initAccount() {
        configureAccount();

        account.auth = true;
    }

    public void configureAccount() {
        // domain and conferenceDomain are static on SIXmppAccout, so changing them affects every
        // account object, not just this one; the host is the server configuration's IM_HOST.
        SIXmppAccout.domain = OnconServiceClient.imHost;
        SIXmppAccout.conferenceDomain = OnconServiceClient.conferenceHost;
        account.setAccoutInfo(AccountData.getInstance().getIMUsername(),
                AccountData.getInstance().getIMPassword(),
                ImUtils.getClientVersionWithAppKey(MyApplication.getInstance()));
    }

    public SIXmppChatManager getChatManager() {
        return connection.getChatManager();
    }

    public SIXmppGroupChatManager getGroupChatManager() {
        return connection.getGroupChatManager();
    }

    /**
     * The account is refreshed before connecting, so a login after a credential change uses the
     * new values.
     */
    public void login(IMLoginListener listener) {
        initAccount();
        connection.login(account, listener);
    }

    /**
     * Local notifier, session and string caches are released first, and the connection logs out
     * last.
     */
    public void logout() {
        MessageNotifier.getInstance().release();
        ChatSessionManager.getInstance().release();
        StringStore.getInstance().clear();
        connection.logout();
    }

    /**
     * 模拟发送消息，对于直接出现的推动消息，以文本消息进行处理
     */
    public void dispatchMessage(String who, String message, SIXmppMessage.SourceType status, long time, SIXmppMessage.ContentType contentType) {
        // Builds an incoming message marked as arrived, addressed to the bound phone number, with
        // a random UUID as its id.
        SIXmppMessage msg = new SIXmppMessage();
        msg.device = SIXmppMessage.Device.DEVICE_ANDROID;
        msg.to = AccountData.getInstance().getBindphonenumber();
        msg.id = UUID.randomUUID().toString();
        msg.sourceType = status;
        msg.status = SIXmppMessage.SendStatus.STATUS_ARRIVED;
        msg.time = time;
        msg.from = who;
        msg.contentType = contentType;
        msg.textContent = message;
        // The message is stored in the P2P thread keyed by the sender before the listeners see it.
        new SIXmppHistoryManager(MyApplication.getInstance()
                .getApplicationContext(),
                AccountData.getInstance().getBindphonenumber())
                .addMessage(who, who, msg, SIXmppThreadInfo.Type.P2P);

        // Goes through getInstance, so calling this after destroy creates a new manager.
        List<SIXmppReceiveMessageListener> listeners = ImManager.getInstance()
                .getConnection().getReceiveMessageListener();

        if (listeners != null && listeners.size() > 0) {
            for (SIXmppReceiveMessageListener listener : listeners) {
                // 当前接收的msg消息
                listener.receiveMessage(who, msg);
            }
        }
    }

    /**
     * 注册第三方推送实现
     */
    public static void registerThirdPushHandler() {
        // Does nothing unless third-party push is enabled in AppConfig2.
        if (!AppConfig2.thirdPushEnabled)
            return;
        ThirdPushListener listener = new ThirdPushListener() {
            @Override
            public void onThirdPushClicked(SIXmppMessage msg) {
                try {
                    // Only an ExtMessage with a non-empty URL opens the activity. Other actions
                    // and failures are ignored.
                    MessageAction action = MessageFactory.create(msg);
                    if (action == null)
                        return;
                    if (!(action instanceof ExtMessage))
                        return;
                    ExtMessage extAction = (ExtMessage) action;
                    if (TextUtils.isEmpty(extAction.getUrl()))
                        return;

                    final Intent intent = new Intent(MyApplication.getInstance(),
                            FragmentMainActivity.class);
                    // ExtMessage is Serializable through MessageAction, so the parsed action
                    // travels in the intent under this key.
                    intent.putExtra("ext49Msg", extAction);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the activity from the application context. Android requires
                    // FLAG_ACTIVITY_NEW_TASK for that, and it is set above.
                    MyApplication.getInstance().startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // Clearing first means repeated registration leaves exactly one listener from this method.
        ThirdIMCore.mThirdPushListeners.clear();
        ThirdIMCore.addThirdPushListener(listener);
    }

}
