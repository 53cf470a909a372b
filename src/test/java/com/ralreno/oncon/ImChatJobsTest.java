package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.MsgUrgeActivity;
import com.ralreno.oncon.app.im.ui.common.IMMessageMoreBtnBar;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.music.ChooseSongActivity;
import com.ralreno.oncon.music.MusicService;
import com.ralreno.oncon.music.SendMusicActivity;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;
import backend.Xmpp;
import unnamed.AppUtil;
import unnamed.ChatMessageLongClickListener;
import unnamed.ImManager;
import unnamed.ChatSession;
import unnamed.ConflictDialog;

/**
 * The IM part's chat jobs from the start: the user signs in (which logs the IM engine in to
 * prosody), opens a chat and types; the other side is a plain Smack client of a second user.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest {

    static final String PASSWORD = "123456";

    /** A user of these tests only: an account of the backend and of prosody. */
    static String user(String mobile, String nickname) throws Exception {
        Backend backend = TestServers.backend();
        synchronized (backend.store) {
            if (backend.store.find("accounts", "mobile", mobile) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("mobile", mobile);
                a.addProperty("password", PASSWORD);
                a.addProperty("nickname", nickname);
                a.addProperty("imusername", mobile);
                a.addProperty("impassword", "im" + mobile);
                a.addProperty("onconuuid", "uuid-" + mobile);
                a.addProperty("accountid", backend.store.newId());
                backend.store.list("accounts").add(a);
            }
        }
        Xmpp.createAccount(mobile, "im" + mobile);
        return mobile;
    }

    /** Signs in through the login screen and waits for the IM engine to be online. */
    static void signIn(String mobile) throws Exception {
        // whoever an earlier test left signed in logs out first, as the settings' exit does
        AppUtil.refreshImConnection();
        ImManager.destroy();
        // each login queues a task that sleeps 10 s (ServiceStartTask); in one test JVM these
        // would pile up before the screens' own tasks, which on a device wait for one at most
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // the chat screens bind the music service (ActivityTracker), as Android would give it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        TestServers.signIn(mobile, PASSWORD);
        waitFor("IM online", () -> ConnectionManager.getInstance().isConnected()
                && mobile.equals(ConnectionManager.getInstance().getUsername()));
    }

    /** Signs out as the settings' exit does (the IM engine logs out); the next start makes a new one. */
    @After
    public void signOut() {
        AppUtil.refreshImConnection();
        ImManager.destroy();
    }

    /** A second user's plain XMPP client: its chat messages land in the inbox. */
    static final class Peer implements AutoCloseable {
        final String user;
        final XMPPTCPConnection connection;
        final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer(String user) throws Exception {
            this.user = user;
            connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setServiceName(Xmpp.domain()).setHost(Xmpp.host()).setPort(Xmpp.port())
                    .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .setUsernameAndPassword(user, "im" + user).setResource("android_peer").build());
            connection.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE);
            connection.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), MessageTypeFilter.GROUPCHAT);
            connection.connect().login();
        }

        /** The next message whose body starts with the text (others are skipped). */
        Message next(String bodyStart) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Message m = inbox.poll(200, TimeUnit.MILLISECONDS);
                if (m != null && m.getBody() != null && m.getBody().startsWith(bodyStart)) {
                    return m;
                }
            }
            throw new AssertionError(user + " got no message starting " + bodyStart);
        }

        void send(Message m) throws Exception {
            connection.sendStanza(m);
        }

        @Override
        public void close() {
            connection.disconnect();
        }
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("waited in vain: " + what);
    }

    static SIXmppMessage stored(String thread, String id) {
        return IMDataDB.getInstance().queryMessageOfThreadById(thread, id);
    }

    static Message chat(String to, String id, String body) {
        Message m = new Message(to + "@" + Xmpp.domain(), body);
        m.setType(Message.Type.chat);
        m.setStanzaId(id);
        return m;
    }

    static void type(ActivityController<?> chat, String text) {
        ((EditText) chat.get().findViewById(R.id.im_inputbar_edit)).setText(text);
        chat.get().findViewById(R.id.im_inputbar_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 2: a text typed in the 1:1 chat reaches the peer, goes sent, arrived and read with the
     * peer's feedback; the peer's answer is stored unread, and opening the chat marks it read in
     * the store and sends the read receipt that reaches the peer.
     */
    @Test
    public void oneToOneChatWithReceipts() throws Exception {
        String a = user("13900000811", "赵一");
        String b = user("13900000812", "钱二");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            type(chat, "明天九点出发");
            Message got = peer.next("明天九点出发");
            assertEquals(a, got.getFrom().toString().split("@")[0]);
            String id = got.getStanzaId();
            waitFor("sent", () -> stored(b, id) != null && stored(b, id).status == SIXmppMessage.SendStatus.STATUS_SENT);
            peer.send(chat(a, id, "m1_feedback_msg@@@ralreno-oncon@@@v1.0"));
            waitFor("arrived", () -> stored(b, id).status == SIXmppMessage.SendStatus.STATUS_ARRIVED);
            peer.send(chat(a, id, "m1_feedback_msg@@@sitech-oncon@@@v1.0|||subtype=1"));
            waitFor("read", () -> stored(b, id).status == SIXmppMessage.SendStatus.STATUS_READED);
            chat.pause().stop().destroy();

            ArrayList<String[]> receivers = new ArrayList<>();
            receivers.add(new String[]{b, "钱二"});
            ActivityController<MsgUrgeActivity> urge = Robolectric.buildActivity(MsgUrgeActivity.class, new Intent()
                    .putExtra("receiver", receivers).putExtra("msg", stored(b, id))).setup();
            urge.get().findViewById(R.id.common_title_TV_right).performClick();
            waitFor("urge arrived", () -> stored(b, id).urgestatus == SIXmppMessage.UrgeStatus.URGE_ARRIVED);
            assertTrue("push token reported", TestServers.backend().store.map("im_terminals").has(a));

            peer.send(chat(a, "answer-0812-1", "收到，准时到"));
            waitFor("answer stored unread", () -> stored(b, "answer-0812-1") != null
                    && "1".equals(stored(b, "answer-0812-1").newMsgFlag));
            Robolectric.buildActivity(IMMessageListActivity.class, new Intent().putExtra("data", b)).setup();
            assertEquals("0", stored(b, "answer-0812-1").newMsgFlag);
            Message read = peer.next("server_feedback_client_msg@@@ralreno-oncon@@@v1.0|||subtype=1");
            assertEquals("answer-0812-1", read.getStanzaId());
        }
    }

    /**
     * Job 1: the heartbeat service's alarm reaches its receiver, which keeps the IM engine online
     * and sets the next alarm; a login of the account on another device (extended type 44 from
     * 901@) shows the conflict notice.
     */
    @Test
    public void heartbeatAndLoginConflict() throws Exception {
        String a = user("13900000818", "王八");
        signIn(a);
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(MyService.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNotNull("heartbeat alarm", first);
        alarms.getScheduledAlarms().clear();
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the receiver set the next alarm", alarms.peekNextScheduledAlarm());
        assertTrue(ConnectionManager.getInstance().isConnected());

        Robolectric.buildActivity(IMMessageListActivity.class, new Intent().putExtra("data", "13900000819")).setup();
        Xmpp.notice("901", a, Xmpp.EXT + "|||type=44|||username=" + a + "|||devUUID=other-phone|||devGID=1"
                + "|||optime=2099-01-01 08:00:00");
        waitFor("conflict notice", () -> ShadowDialog.getLatestDialog() instanceof ConflictDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Job 2: a file chosen from the more bar is uploaded and sent, the peer gets its file id and
     * the file is on the server; then the sender recalls it from the long-press menu and the peer
     * gets the recall.
     */
    @Test
    public void fileMessageAndRecall() throws Exception {
        String a = user("13900000841", "杨一");
        String b = user("13900000842", "朱二");
        signIn(a);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "报价单.txt");
        java.nio.file.Files.write(file.toPath(), "报价：每台 3200 元".getBytes("UTF-8"));
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            IMMessageMoreBtnBar more = chat.get().findViewById(R.id.im_inputbar_morebar);
            clickMoreItem(more, R.drawable.btn_im_file);
            Intent pick = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(FileSelectActivity.class.getName(), pick.getComponent().getClassName());
            shadowOf(chat.get()).receiveResult(pick, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("path", file.getAbsolutePath()));
            Message got = peer.next("m1_extend_msg@@@");
            String id = got.getStanzaId();
            assertTrue(got.getBody(), got.getBody().contains("报价单.txt"));
            waitFor("sent", () -> stored(b, id) != null && stored(b, id).status == SIXmppMessage.SendStatus.STATUS_SENT);
            String fileId = stored(b, id).imageFileId;
            assertTrue("uploaded: " + fileId, fileId != null && !fileId.isEmpty());

            List<SIXmppMessage> messages = new ArrayList<>();
            messages.add(stored(b, id));
            android.view.View row = new android.view.View(chat.get());
            row.setTag(R.id.tag_position, 0);
            new ChatMessageLongClickListener(chat.get(), messages, b, ChatSession.ChatType.P2P).onLongClick(row);
            clickItem(chat.get().getString(R.string.im_msg_repeal));
            Message recall = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=42");
            assertTrue(recall.getBody().contains(id));
            waitFor("recalled here", () -> stored(b, id).contentType == SIXmppMessage.ContentType.TYPE_REPEAL);
        }
    }

    /**
     * Job 8: the more bar's music item opens the song search; a song found by its singer is
     * fetched (its details and path) and sent, and the peer gets the song message.
     */
    @Test
    public void chooseAndSendASong() throws Exception {
        String a = user("13900000843", "秦一");
        String b = user("13900000844", "尤二");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            clickMoreItem(chat.get().findViewById(R.id.im_inputbar_morebar), R.drawable.btn_im_music);
            Intent choose = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(ChooseSongActivity.class.getName(), choose.getComponent().getClassName());

            ChooseSongActivity search = Robolectric.buildActivity(ChooseSongActivity.class, choose).setup().get();
            ((EditText) search.findViewById(R.id.music_choose_et)).setText("邓丽君");
            android.widget.ListView songs = search.findViewById(R.id.music_choose_lv);
            waitFor("songs found", () -> songs.getAdapter() != null && songs.getAdapter().getCount() >= 2);
            songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
            Intent send = shadowOf(search).getNextStartedActivity();
            assertEquals("s1002", send.getStringExtra("songId"));

            SendMusicActivity preview = Robolectric.buildActivity(SendMusicActivity.class, send).setup().get();
            waitFor("song fetched", () -> {
                preview.findViewById(R.id.music_send_send).performClick();
                return preview.isFinishing();
            });
            Intent song = shadowOf(preview).getResultIntent();
            assertEquals("s1002.wav", song.getStringExtra("songPath"));
            shadowOf(chat.get()).receiveResult(choose, android.app.Activity.RESULT_OK, song);
            Message got = peer.next("m1_extend_msg@@@");
            assertTrue(got.getBody(), got.getBody().contains("s1002"));
        }
    }

    /** Clicks the more bar's item with the icon, as the user taps it. */
    static void clickMoreItem(IMMessageMoreBtnBar more, int icon) {
        List<android.view.View> todo = new ArrayList<>();
        android.support.v4.view.ViewPager pager = more.findViewById(R.id.vPager);
        for (int p = 0; p < pager.getAdapter().getCount(); p++) {
            todo.add((android.view.View) pager.getAdapter().instantiateItem(pager, p));
        }
        while (!todo.isEmpty()) {
            android.view.View v = todo.remove(0);
            if (v instanceof android.widget.GridView) {
                android.widget.GridView grid = (android.widget.GridView) v;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (grid.getAdapter().getItemId(i) == icon) {
                        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, icon);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            } else if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no more-bar item " + icon);
    }

    /** The chat listener leaves the notices of 900@ and 901@ to their own listener (ManageThread). */
    @Test
    public void noticesAreNotChatMessages() throws Exception {
        SIXmppAccout.domain = Xmpp.domain();
        ChatPacketFilter chats = new ChatPacketFilter();
        for (String from : new String[]{"900", "901"}) {
            Message notice = new Message("13900000850@" + Xmpp.domain(), Xmpp.EXT + "|||type=31");
            notice.setType(Message.Type.chat);
            notice.setFrom(from + "@" + Xmpp.domain());
            assertFalse(from, chats.accept(notice));
        }
        Message text = chat("13900000850", "n1", "你好");
        text.setFrom("13900000851@" + Xmpp.domain() + "/android");
        assertTrue(chats.accept(text));
    }

    /** Job 2: the long-press menu forwards a message to another chat and adds it to my collections. */
    @Test
    public void longPressForwardsAndCollects() throws Exception {
        String a = user("13900000813", "孙三");
        String b = user("13900000814", "李四");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            peer.send(chat(a, "fwd-0814-1", "会议纪要已发邮箱"));
            waitFor("stored", () -> stored(b, "fwd-0814-1") != null);
        }
        ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", b)).setup();
        List<SIXmppMessage> messages = new ArrayList<>();
        messages.add(stored(b, "fwd-0814-1"));
        ChatMessageLongClickListener menu = new ChatMessageLongClickListener(chat.get(), messages, b,
                ChatSession.ChatType.P2P);
        android.view.View row = new android.view.View(chat.get());
        row.setTag(R.id.tag_position, 0);

        menu.onLongClick(row);
        clickItem(chat.get().getString(R.string.message_transmit));
        Intent forward = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(ContactMsgCenterActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(10, forward.getIntExtra("launch", 0));
        assertEquals("会议纪要已发邮箱", forward.getStringExtra("content"));

        menu.onLongClick(row);
        clickItem(chat.get().getString(R.string.im_msg_collect));
        boolean collected = false;
        for (MyCollData d : new MyCollHelper(AccountData.getInstance().getUsername()).queryAllMessageOfThread()) {
            collected |= "fwd-0814-1".equals(d.id) && "会议纪要已发邮箱".equals(d.textContent);
        }
        assertTrue("in my collections", collected);
    }

    private static void clickItem(String label) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Job 4: a batch message goes to two people over HTTP; the backend keeps it for each, and a
     * receiver's client takes it at its next login (offline messages over HTTP, with their time).
     */
    @Test
    public void batchToTwoPeople() throws Exception {
        String a = user("13900000815", "周五");
        String b = user("13900000816", "吴六");
        String c = user("13900000817", "郑七");
        signIn(a);
        ActivityController<IMBatchMessageListActivity> batch = Robolectric.buildActivity(IMBatchMessageListActivity.class,
                new Intent().putExtra("data", b + "," + c)).setup();
        type(batch, "周五下午停电");
        Backend backend = TestServers.backend();
        waitFor("kept for both", () -> pendingFor(backend, b) != null && pendingFor(backend, c) != null);
        String id = backend.store.list("im_batch").get(backend.store.list("im_batch").size() - 1)
                .getAsJsonObject().get("msgid").getAsString();
        waitFor("sent", () -> stored(b + "," + c, id) != null
                && stored(b + "," + c, id).status == SIXmppMessage.SendStatus.STATUS_SENT);

        signOut();
        signIn(b);
        waitFor("taken at login", () -> stored(a, id + "_" + b) != null);
        assertEquals("周五下午停电", stored(a, id + "_" + b).textContent);
        waitFor("marked taken", () -> pendingFor(backend, b) == null);
    }

    private static JsonObject pendingFor(Backend backend, String user) {
        synchronized (backend.store) {
            JsonElement list = backend.store.map("im_pending").get(user);
            if (list == null) {
                return null;
            }
            for (JsonElement e : list.getAsJsonArray()) {
                if ("周五下午停电".equals(e.getAsJsonObject().get("body").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        }
    }
}
