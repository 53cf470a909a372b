package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 新消息提醒：维护各会话的未读数，在状态栏显示/取消新消息通知。
 * A session that is open on screen is "silenced": its messages neither count as unread nor
 * notify.
 */
public class MessageNotifier {

    private static final String CHANNEL_ID = "oncon_message";
    private static final int ONLINE_NOTIFICATION_ID = 0x4F01;
    private static final int APP_NOTIFICATION_ID = 0x4F02;

    private static MessageNotifier instance;

    private final Context context;
    private final NotificationManager notificationManager;
    private final Set<String> silencedSessions = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> notifiedSessions = Collections.synchronizedSet(new HashSet<String>());

    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier(MyApplication.getInstance());
        }
        return instance;
    }

    private MessageNotifier(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    this.context.getString(R.string.message), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private Map<String, ChatSession> sessions() {
        return ChatSessionManager.isCreated() ? ChatSessionManager.getInstance().getThreads() : null;
    }

    private ChatSession findSession(String sessionId) {
        Map<String, ChatSession> map = sessions();
        return map == null || sessionId == null ? null : map.get(sessionId);
    }

    private static int notificationId(String sessionId) {
        return sessionId == null ? 0 : sessionId.hashCode();
    }

    private void sendBadgeBroadcast() {
        AppUtil.sendLocalBroadcastWithContext(context, new Intent("ONCON_IM_RECVNEWMSG"));
    }

    /** The session is shown on screen: its new messages are read at once and not announced. */
    public void silenceSession(String sessionId) {
        if (sessionId != null) {
            silencedSessions.add(sessionId);
        }
    }

    public void unsilenceSession(String sessionId) {
        if (sessionId != null) {
            silencedSessions.remove(sessionId);
        }
    }

    /**
     * A message arrived for the session: counts it unread and shows the notification, unless the
     * session is open, or do-not-disturb is on and now is in its period.
     */
    public void onNewMessage(String sessionId, SIXmppMessage message, boolean isGroup) {
        if (sessionId == null || silencedSessions.contains(sessionId)) {
            return;
        }
        ChatSession session = findSession(sessionId);
        if (session != null) {
            session.unreadCount.incrementAndGet();
        }
        if (inQuietPeriod()) {
            // the settings' do-not-disturb: the message counts as unread, with no notification
            sendBadgeBroadcast();
            return;
        }
        String title = session != null && !TextUtils.isEmpty(session.getDisplayName())
                ? session.getDisplayName() : sessionId;
        String text = describe(message, isGroup);
        int unread = session == null ? 1 : session.unreadCount.get();
        if (unread > 1) {
            text = "[" + unread + "条] " + text;
        }
        Intent intent = new Intent(context, FragmentMainActivity.class);
        intent.putExtra("noti_session", sessionId);
        notify(notificationId(sessionId), title, text, intent);
        notifiedSessions.add(sessionId);
        sendBadgeBroadcast();
    }

    /**
     * The do-not-disturb mode of the settings (DisturbOpenOrCloseSetActivity) is on and now lies
     * between its start and end times ("HH:mm"; past midnight when the end is the earlier).
     */
    private static boolean inQuietPeriod() {
        PreferenceStore prefs = MyApplication.getInstance().appPreferences;
        String start = prefs.getDisturbStartTime();
        String end = prefs.getDisturbEndTime();
        if (!prefs.isOpenDisturbModel() || !start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d")) {
            return false;
        }
        String now = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(new java.util.Date());
        return start.compareTo(end) <= 0 ? now.compareTo(start) >= 0 && now.compareTo(end) < 0
                : now.compareTo(start) >= 0 || now.compareTo(end) < 0;
    }

    private String describe(SIXmppMessage message, boolean isGroup) {
        if (message == null) {
            return context.getString(R.string.message);
        }
        String body;
        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT && !TextUtils.isEmpty(message.textContent)) {
            body = message.textContent;
        } else {
            body = "[" + context.getString(R.string.message) + "]";
        }
        if (isGroup && !TextUtils.isEmpty(message.nickname)) {
            body = message.nickname + ": " + body;
        }
        return body;
    }

    /** A notice that is not tied to a session (for example removal from a group). */
    public void showOnlineNotification(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        notify(ONLINE_NOTIFICATION_ID, context.getString(R.string.app_name), text,
                new Intent(context, FragmentMainActivity.class));
    }

    /**
     * A notice pushed by a business app.
     *
     * @param text          the notice, used when broadcastText is empty
     * @param broadcastText the text to show
     * @param url           opened when the notice is tapped, if not empty
     * @param cmdValue      the app command the notice belongs to
     * @param launchIntent  what the tap opens instead of the main screen; may be null
     */
    public void showAppNotification(String text, String broadcastText, String url, String cmdValue,
            Intent launchIntent) {
        String content = TextUtils.isEmpty(broadcastText) ? text : broadcastText;
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent intent = launchIntent;
        if (intent == null) {
            intent = new Intent(context, FragmentMainActivity.class);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("noti_url", url);
            }
            if (!TextUtils.isEmpty(cmdValue)) {
                intent.putExtra("noti_cmd", cmdValue);
            }
        }
        notify(APP_NOTIFICATION_ID, context.getString(R.string.app_name), content, intent);
    }

    private void notify(int id, String title, String text, Intent intent) {
        if (notificationManager == null) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.enter_noti)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pending);
        notificationManager.notify(id, builder.build());
    }

    /** Sum of the unread counts of all sessions. */
    public int getTotalUnreadCount() {
        Map<String, ChatSession> map = sessions();
        if (map == null) {
            return 0;
        }
        int total = 0;
        for (ChatSession session : new ArrayList<ChatSession>(map.values())) {
            total += Math.max(0, session.unreadCount.get());
        }
        return total;
    }

    public void clearUnreadForChat(ChatSession session) {
        if (session == null) {
            return;
        }
        session.unreadCount.set(0);
        session.hasMention.set(false);
        // The store keeps the read state, and the peers learn it from a read receipt a message.
        ArrayList<SIXmppMessage> read = IMDataDB.getInstance().updateRecvMsgView(session.getUserName());
        if (session.getType() != ChatSession.ChatType.BATCH && ImManager.isCreated()) {
            for (SIXmppMessage m : read) {
                if (session.getType() == ChatSession.ChatType.GROUP) {
                    ImManager.getInstance().getGroupChatManager().createChat(session.getUserName()).sendReadMessage(m.id);
                } else {
                    ImManager.getInstance().getChatManager().createChat(session.getUserName()).sendReadMessage(m.id);
                }
            }
        }
        sendBadgeBroadcast();
    }

    public void clearUnreadForSession(String sessionId) {
        ChatSession session = findSession(sessionId);
        if (session != null) {
            clearUnreadForChat(session);
        }
    }

    public void cancelChatNotification(ChatSession session) {
        if (session != null) {
            cancelSessionNotification(session.getUserName());
        }
    }

    public void cancelSessionNotification(String sessionId) {
        if (sessionId != null && notificationManager != null) {
            notificationManager.cancel(notificationId(sessionId));
            notifiedSessions.remove(sessionId);
        }
    }

    /** Takes the session's unread count again from the message store. */
    public void syncUnreadCount(String sessionId) {
        ChatSession session = findSession(sessionId);
        if (session == null) {
            return;
        }
        ArrayList<SIXmppThreadInfo> threads = IMDataDB.getInstance().queryAllThreads();
        int count = 0;
        if (threads != null) {
            for (SIXmppThreadInfo info : threads) {
                if (sessionId.equals(info.username)) {
                    count = info.newmsgcount;
                    break;
                }
            }
        }
        session.unreadCount.set(count);
        if (count == 0) {
            cancelSessionNotification(sessionId);
        }
        sendBadgeBroadcast();
    }

    /** Unread counts changed elsewhere (app notices): badges are redrawn. */
    public void refresh() {
        sendBadgeBroadcast();
    }

    /** On logout or account switch: all notices go and the notifier starts afresh. */
    public void release() {
        if (notificationManager != null) {
            synchronized (notifiedSessions) {
                for (String sessionId : notifiedSessions) {
                    notificationManager.cancel(notificationId(sessionId));
                }
            }
            notificationManager.cancel(ONLINE_NOTIFICATION_ID);
            notificationManager.cancel(APP_NOTIFICATION_ID);
        }
        notifiedSessions.clear();
        silencedSessions.clear();
        synchronized (MessageNotifier.class) {
            instance = null;
        }
    }
}
