package com.ralreno.oncon;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.filter.ChatPacketFilter;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMP2PSettingActivity;
import com.ralreno.oncon.app.im.ui.MsgUrgeActivity;
import com.ralreno.oncon.app.im.ui.common.IMMessageMoreBtnBar;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.music.ChooseSongActivity;
import com.ralreno.oncon.music.SendMusicActivity;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
import unnamed.ChatMessageLongClickListener;
import unnamed.ChatSession;
import unnamed.ConflictDialog;

/**
 * The IM part's chat jobs from the start: the user signs in (which logs the IM engine in to
 * prosody), opens a chat and types; the other side is a plain Smack client of a second user.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest {

    /** A user of these tests only (TestServers.user), as the other job tests still name it. */
    static String user(String mobile, String nickname) throws Exception {
        return TestServers.user(mobile, nickname);
    }

    /** Signs in through the login screen and waits for the IM engine to be online. */
    static void signIn(String mobile) throws Exception {
        // whoever an earlier test left signed in logs out first, as the settings' exit does
        signOutIm();
        // each login queues a task that sleeps 10 s (ServiceStartTask); in one test JVM these
        // would pile up before the screens' own tasks, which on a device wait for one at most
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TestServers.signIn(mobile, PASSWORD);
        imOnline(mobile);
    }

    /** Signs out as the settings' exit does (the IM engine logs out); the next start makes a new one. */
    @After
    public void signOut() {
        signOutIm();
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
            // the title's 返回 shows and closes the chat
            android.view.View back = chat.get().findViewById(R.id.common_title_TV_left);
            assertTrue(back.isShown() && back.performClick() && chat.get().isFinishing());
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
            android.widget.ListView rows = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup().get().findViewById(R.id.im_message__list);
            assertEquals("0", stored(b, "answer-0812-1").newMsgFlag);
            waitFor("the time over the first message", () -> rows.getChildCount() > 0
                    && rows.getChildAt(0).findViewById(R.id.time).isShown()
                    && ((android.widget.TextView) rows.getChildAt(0).findViewById(R.id.time)).getText().toString().matches(".*\\d\\d:\\d\\d"));
            assertFalse("none over the answer sent just after", rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.time).isShown());
            Message read = peer.next("server_feedback_client_msg@@@ralreno-oncon@@@v1.0|||subtype=1");
            assertEquals("answer-0812-1", read.getStanzaId());
        }
    }

    /** Messages that come into the open chat one by one stay in the order they came. */
    @Test
    public void incomingMessagesKeepTheirOrder() throws Exception {
        String a = user("13900004811", "孙一");
        String b = user("13900004812", "李二");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            ArrayList<String> sent = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                sent.add("order-4812-" + i);
                peer.send(chat(a, "order-4812-" + i, "第" + i + "条"));
                messageRow(chat.get(), "order-4812-" + i);
            }
            android.widget.ListView list = chat.get().findViewById(R.id.im_message__list);
            ArrayList<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object m = list.getAdapter().getItem(i);
                if (m instanceof SIXmppMessage && sent.contains(((SIXmppMessage) m).id)) {
                    shown.add(((SIXmppMessage) m).id);
                }
            }
            assertEquals(sent, shown);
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
     * gets the recall; a text and its recall that waited while the user was signed out end recalled.
     */
    @Test
    public void fileMessageAndRecall() throws Exception {
        String a = user("13900000841", "杨一");
        String b = user("13900000842", "朱二");
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "报价单.txt");
        java.nio.file.Files.write(file.toPath(), "报价：每台 3200 元".getBytes("UTF-8"));
        try (Peer peer = new Peer(b)) {
            for (int i = 0; i < 5; i++) {
                peer.send(chat(a, "offline-0842-" + i, "样品明天寄出"));
                peer.send(chat(a, "offline-recall-0842-" + i, "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=42|||from=" + b
                        + "|||to=" + a + "|||chattype=1|||msgid=offline-0842-" + i));
            }
            signIn(a);
            for (int i = 0; i < 5; i++) {
                String id = "offline-0842-" + i;
                waitFor("the offline text recalled", () -> stored(b, id) != null
                        && stored(b, id).contentType == SIXmppMessage.ContentType.TYPE_REPEAL);
            }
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

            android.widget.ListView rows = chat.get().findViewById(R.id.im_message__list);
            int at = messageRow(chat.get(), id);
            android.view.View fileRow = rows.getAdapter().getView(at, null, rows);

            List<SIXmppMessage> messages = new ArrayList<>();
            messages.add(stored(b, id));
            android.view.View row = new android.view.View(chat.get());
            row.setTag(R.id.tag_position, 0);
            new ChatMessageLongClickListener(chat.get(), messages, b, ChatSession.ChatType.P2P).onLongClick(row);
            clickItem(chat.get().getString(R.string.im_msg_repeal));
            Message recall = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=42");
            assertTrue(recall.getBody().contains(id));
            waitFor("recalled here", () -> stored(b, id).contentType == SIXmppMessage.ContentType.TYPE_REPEAL);
            // the list recycles the file's row: the recalled message gets a row of its own kind
            waitFor("recalled in the list", () -> ((SIXmppMessage) rows.getAdapter().getItem(at)).contentType
                    == SIXmppMessage.ContentType.TYPE_REPEAL);
            assertTrue(rows.getAdapter().getView(at, fileRow, rows) != fileRow);
            // the chat list's row tells of the recall
            unnamed.ThreadListAdapter threads = new unnamed.ThreadListAdapter(chat.get(),
                    java.util.Collections.singletonList(unnamed.ChatSessionManager.getInstance().getThreads().get(b)));
            waitFor("the chat list's preview", () -> (chat.get().getString(R.string.you) + chat.get().getString(R.string.repeal_a_msg))
                    .equals(((android.widget.TextView) threads.getView(0, null, null).findViewById(R.id.im_thread_item_msg)).getText().toString()));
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

    /** A song kept in a song list comes back with the user who put it there. */
    @Test
    public void songOfASongListKeepsItsUser() {
        unnamed.SongInfo song = new unnamed.SongInfo();
        song.songlistId = "l1";
        song.resId = "s1002";
        song.userId = "13900000843";
        song.singer = "邓丽君";
        com.ralreno.oncon.data.db.SonglistSongsHelper songs = new com.ralreno.oncon.data.db.SonglistSongsHelper("13900000843");
        songs.addSong(song);
        try {
            assertEquals("13900000843", songs.getSongs().get(0).userId);
        } finally {
            songs.delAll();
        }
    }

    /**
     * Job 2: a picture and a video from the gallery, a voice clip held on the record button, a
     * location, a talk-pic and a snap-pic go from the 1:1 chat to the peer, each file uploaded (the
     * peer fetches it); the same messages sent back are stored here, and tapping them opens each:
     * the picture's viewer and the voice player fetch their files, the location opens the map, the
     * talk-pic its viewer with the voice fetched, the snap-pic its viewer, the video its player
     * once fetched.
     */
    @Test
    public void mediaMessagesEachWay() throws Exception {
        String a = user("13900000871", "钟一");
        String b = user("13900000872", "罗二");
        signIn(a);
        java.io.File picture = picture("gallery-0871.png", android.graphics.Color.RED);
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            IMMessageMoreBtnBar more = chat.get().findViewById(R.id.im_inputbar_morebar);

            // a picture: the gallery picker's choice
            clickMoreItem(more, R.drawable.btn_im_image);
            Intent pick = shadowOf(chat.get()).getNextStartedActivity();
            unnamed.ImageItem item = new unnamed.ImageItem();
            item.imagePath = picture.getAbsolutePath();
            unnamed.ImageSelection.selectImage(item);
            shadowOf(chat.get()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
            Message image = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=1|||");
            assertEquals(picture.length(), fetch(field(image.getBody(), "fileid")).length);

            // a video: the gallery picker's choice of a clip, with its first frame
            clickMoreItem(more, R.drawable.btn_im_image);
            pick = shadowOf(chat.get()).getNextStartedActivity();
            java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "clip-0871.mp4");
            java.nio.file.Files.write(clip.toPath(), "ftypmp42 clip-0871".getBytes("ISO-8859-1"));
            unnamed.ImageItem video = new unnamed.ImageItem();
            video.videoPath = clip.getAbsolutePath();
            video.thumbnailPath = picture.getAbsolutePath();
            unnamed.ImageSelection.selectImage(video);
            shadowOf(chat.get()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent());
            unnamed.ImageSelection.clearSelected();
            Message film = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=5|||");
            assertEquals(clip.length(), fetch(field(film.getBody(), "fileid")).length);

            // a voice clip: the record button held a second and more, the microphone's sound kept
            chat.get().findViewById(R.id.im_inputbar_voice).performClick();
            android.view.View record = chat.get().findViewById(R.id.im_message__button_record);
            android.view.View.OnTouchListener recorder = shadowOf(record).getOnTouchListener();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the button shows
            int[] on = new int[2];
            record.getLocationOnScreen(on);
            recorder.onTouch(record, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
            java.lang.reflect.Field recordPath = recorder.getClass().getDeclaredField("recordPath");
            recordPath.setAccessible(true);
            byte[] sound = "#!AMR\n0123456789".getBytes("ISO-8859-1");
            java.nio.file.Files.write(java.nio.file.Paths.get((String) recordPath.get(recorder)), sound);
            Thread.sleep(1200);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the meter shows while the finger is down
            // the finger lifts where it went down, on the button (raw coordinates: on the screen)
            recorder.onTouch(record, android.view.MotionEvent.obtain(0, 1200, android.view.MotionEvent.ACTION_UP, on[0] + 20, on[1] + 20, 0));
            Message voice = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=4|||");
            assertEquals(sound.length, fetch(field(voice.getBody(), "fileid")).length);

            // a location: the place the location screen hands back
            clickMoreItem(more, R.drawable.btn_im_location);
            Intent where = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.activity.LocInfoActivity.class.getName(), where.getComponent().getClassName());
            shadowOf(chat.get()).receiveResult(where, 10087, new Intent().putExtra("longitude", "116.397")
                    .putExtra("latitude", "39.908").putExtra("addr", "北京市东城区天安门"));
            Message place = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=2|||");
            assertTrue(place.getBody(), place.getBody().contains("loc=北京市东城区天安门"));

            // a talk-pic: a picture from the gallery, with the note spoken over it
            clickMoreItem(more, R.drawable.btn_im_talkpic);
            clickItem(chat.get().getString(R.string.gallery));
            Intent gallery = shadowOf(chat.get()).getNextStartedActivity();
            shadowOf(chat.get()).receiveResult(gallery, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(picture)));
            Intent speak = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.activity.SpeakImageActivity.class.getName(), speak.getComponent().getClassName());
            java.io.File note = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "note-0871.amr");
            java.nio.file.Files.write(note.toPath(), "#!AMR\nnote".getBytes("ISO-8859-1"));
            shadowOf(chat.get()).receiveResult(speak, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("imagepath", speak.getStringExtra("filePath")).putExtra("audiopath", note.getAbsolutePath()));
            Message talk = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=8|||");
            assertEquals(note.length(), fetch(field(talk.getBody(), "audioid")).length);
            assertEquals(picture.length(), fetch(field(talk.getBody(), "imgid")).length);

            // a snap-pic: a picture that shows for 5 seconds
            clickMoreItem(more, R.drawable.btn_im_snappic);
            Intent snap = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.activity.SnapPicImageActivity.class.getName(), snap.getComponent().getClassName());
            shadowOf(chat.get()).receiveResult(snap, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("imagepath", picture.getAbsolutePath()).putExtra("snapTime", 5));
            Message snapped = peer.next("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=17|||");
            assertEquals("5", field(snapped.getBody(), "snaptime"));
            assertEquals(picture.length(), fetch(field(snapped.getBody(), "fileid")).length);

            // the other way: the peer sends the same messages back
            peer.send(chat(a, "media-0872-1", image.getBody()));
            peer.send(chat(a, "media-0872-2", voice.getBody()));
            peer.send(chat(a, "media-0872-3", place.getBody()));
            peer.send(chat(a, "media-0872-4", talk.getBody()));
            peer.send(chat(a, "media-0872-5", snapped.getBody()));
            peer.send(chat(a, "media-0872-6", film.getBody()));
            tapBubble(chat.get(), "media-0872-1");
            Intent viewer = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.app.im.ui.ImageBatchShowActivity.class.getName(), viewer.getComponent().getClassName());
            Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.ImageBatchShowActivity.class, viewer).setup();
            // the viewer fetches the picture (the chat keeps it where its bubble's thumbnail goes)
            waitFor("picture fetched", () -> android.graphics.BitmapFactory.decodeFile(stored(b, "media-0872-1").imagePath) != null);

            tapBubble(chat.get(), "media-0872-2");
            String heard = IMDataDB.FILE_TEMP_DIC + stored(b, "media-0872-2").audioFileId;
            waitFor("voice fetched", () -> new java.io.File(heard).length() == sound.length);

            tapBubble(chat.get(), "media-0872-3");
            Intent map = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.activity.LocationQueryActivity.class.getName(), map.getComponent().getClassName());
            assertEquals("北京市东城区天安门", map.getStringExtra("ADDRESS"));

            tapBubble(chat.get(), "media-0872-4");
            Intent shown = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.app.im.ui.TalkPicImageShowActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(note.length(), new java.io.File(shown.getStringExtra("audioid")).length());

            tapBubble(chat.get(), "media-0872-5");
            Intent once = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.activity.SnapImageShowActivity.class.getName(), once.getComponent().getClassName());
            assertNotNull(android.graphics.BitmapFactory.decodeFile(once.getStringExtra("filepath")));

            tapBubble(chat.get(), "media-0872-6");
            Intent[] play = {null};
            waitFor("video fetched and played", () -> (play[0] = shadowOf(chat.get()).getNextStartedActivity()) != null);
            assertEquals(com.ralreno.oncon.activity.VideoViewActivity.class.getName(), play[0].getComponent().getClassName());
            assertEquals(clip.length(), new java.io.File(play[0].getStringExtra("local_path")).length());
        }
    }

    /** A picture of one colour in the app's files, as the gallery or camera leaves one. */
    static java.io.File picture(String name, int colour) throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The value of a field of an extended message body. */
    static String field(String body, String key) {
        for (String part : body.split("\\|\\|\\|")) {
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1);
            }
        }
        throw new AssertionError("no " + key + " in " + body);
    }

    /** The file's bytes as another client downloads them from the file server. */
    static byte[] fetch(String fileId) throws Exception {
        try (java.io.InputStream in = new java.net.URL(com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp.DOWNLOAD_URL
                + fileId.substring(11)).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps the bubble of the message in the chat's list, as the user does. */
    static void tapBubble(android.app.Activity chat, String id) throws Exception {
        android.widget.ListView list = chat.findViewById(R.id.im_message__list);
        android.view.View bubble = bubble(list.getAdapter().getView(messageRow(chat, id), null, list));
        assertNotNull("a bubble to tap for " + id, bubble);
        bubble.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of the message in the chat's list, once the screen has merged it in. */
    static int messageRow(android.app.Activity chat, String id) throws Exception {
        android.widget.ListView list = chat.findViewById(R.id.im_message__list);
        int[] at = {-1};
        waitFor("the row of " + id, () -> {
            // the screen merges new messages into its list once a second
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            at[0] = -1;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object m = list.getAdapter().getItem(i);
                if (m instanceof SIXmppMessage && id.equals(((SIXmppMessage) m).id)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The view of the row that takes the taps on its message (it knows its position). */
    private static android.view.View bubble(android.view.View v) {
        if (v.getTag(R.id.tag_position) != null && v.hasOnClickListeners()) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = bubble(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // a friend-circle notice that 900@ keeps in its thread reads as such in the chat list
        Message circle = new Message("13900000850@" + Xmpp.domain(), com.ralreno.oncon.api.core.im.core.OnconIMMessage.EXTEND_HEADER + "|||type=9|||subtype=2|||post_id=p1|||operator=13900000851");
        circle.setFrom("900@" + Xmpp.domain());
        SIXmppMessage kept = com.ralreno.oncon.api.core.im.core.OnconIMMessage.createSIXmppMessageBySmackMessage(circle,
                SIXmppMessage.SourceType.RECEIVE_MESSAGE);
        assertEquals(SIXmppMessage.ContentType.TYPE_FRIENDCIRCLE_NOTI, kept.contentType);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fc_title),
                unnamed.ChatMessageUtils.getMessageTypeLabel(kept, null, false));
    }

    /** A popup notice (type=45) that comes while the main screen is up shows its box over it. */
    @Test
    public void popupNoticeShowsOverTheMainScreen() throws Exception {
        String a = user("13900005501", "周一鸣");
        String b = user("13900005502", "吴二娘");
        signIn(a);
        open(com.ralreno.oncon.activity.FragmentMainActivity.class);
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        String display = "{\"title\":\"系统通知\",\"content\":\"今晚十点停机维护\",\"image\":\"\"}";
        try (Peer peer = new Peer(b)) {
            peer.send(chat(a, "popup-5502-1", com.ralreno.oncon.api.core.im.core.OnconIMMessage.EXTEND_HEADER
                    + "|||type=45|||content=" + b64.encodeToString("今晚十点停机维护".getBytes("UTF-8"))
                    + "|||display=" + b64.encodeToString(display.getBytes("UTF-8"))));
            waitFor("stored", () -> stored(b, "popup-5502-1") != null);
            waitFor("the popup shown", () -> ShadowDialog.getLatestDialog() instanceof unnamed.PopupMessageDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.title);
            assertEquals("今晚十点停机维护", text.getText().toString());
        } finally {
            closeScreens();
        }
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
     * Job 4: a batch message goes to two people over HTTP; the backend sends it on as a chat
     * message from the sender: the one online gets it at once, the other at the next login (with
     * its time), and the sender's batch thread shows it sent.
     */
    @Test
    public void batchToTwoPeople() throws Exception {
        String a = user("13900000815", "周五");
        String b = user("13900000816", "吴六");
        String c = user("13900000817", "郑七");
        signIn(a);
        try (Peer pb = new Peer(b)) {
            ActivityController<IMBatchMessageListActivity> batch = Robolectric.buildActivity(IMBatchMessageListActivity.class,
                    new Intent().putExtra("data", b + "," + c)).setup();
            type(batch, "周五下午停电");
            Message live = pb.next("周五下午停电");
            assertEquals(a, live.getFrom().toString().split("@")[0]);
        }
        Backend backend = TestServers.backend();
        String id;
        synchronized (backend.store) {
            id = backend.store.list("im_batch").get(backend.store.list("im_batch").size() - 1)
                    .getAsJsonObject().get("msgid").getAsString();
        }
        waitFor("sent", () -> stored(b + "," + c, id) != null
                && stored(b + "," + c, id).status == SIXmppMessage.SendStatus.STATUS_SENT);
        // reopened once their nicknames are fetched, the batch's title names the two
        waitFor("nicknames fetched", () -> "郑七".equals(unnamed.ChatSessionManager.getInstance().getContactHelper().getDisplayName(c))
                && "吴六".equals(unnamed.ChatSessionManager.getInstance().getContactHelper().getDisplayName(b)));
        ActivityController<IMBatchMessageListActivity> again = Robolectric.buildActivity(IMBatchMessageListActivity.class,
                new Intent().putExtra("data", b + "," + c)).setup();
        assertEquals("吴六,郑七", ((android.widget.TextView) again.get().findViewById(R.id.common_title_TV_center)).getText().toString());

        signOut();
        signIn(c);
        waitFor("taken at login", () -> stored(a, id + "_" + c) != null);
        assertEquals("周五下午停电", stored(a, id + "_" + c).textContent);
    }

    /**
     * Job 6: the 1:1 settings pin the chat and turn its notices off, clear its messages, and sync
     * the last 7 days from the server's history (im_download_p2p_msg), which brings them back;
     * the add button goes on to pick members for a group.
     */
    @Test
    public void p2pSettingsClearAndSyncSevenDays() throws Exception {
        String a = user("13900000861", "刘一");
        String b = user("13900000862", "关二");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            peer.send(chat(a, "hist-0862-1", "合同已盖章"));
            // the engine stores the message, then its listener puts it in the chat list, whose
            // chat the settings' clear empties (ChatSessionManager.clearMessages): wait for both
            waitFor("stored and in the chat list", () -> {
                ChatSession session = unnamed.ChatSessionManager.getInstance().getThreads().get(b);
                SIXmppMessage last = session == null ? null : session.getLastMessage();
                return stored(b, "hist-0862-1") != null && last != null && "hist-0862-1".equals(last.id);
            });
        }
        ActivityController<IMP2PSettingActivity> settings = Robolectric.buildActivity(IMP2PSettingActivity.class,
                new Intent().putExtra("onconid", b)).setup();
        settings.get().findViewById(R.id.im_p2p_setting_Image_setTopChat).performClick();
        settings.get().findViewById(R.id.im_p2p_setting_Image_newMsgNoti).performClick();
        assertEquals("1", unnamed.ChatSessionManager.getInstance().getP2PInfo(b).top);
        assertEquals("0", unnamed.ChatSessionManager.getInstance().getP2PInfo(b).push);

        settings.get().findViewById(R.id.im_p2p_setting_RL_clearAllMsgs).performClick();
        waitFor("cleared", () -> stored(b, "hist-0862-1") == null);
        settings.get().findViewById(R.id.im_p2p_setting_RL_syncSevenDayMsg).performClick();
        clickPopupButton(settings.get().getString(R.string.sync_msg_for_current));
        waitFor("synced back", () -> stored(b, "hist-0862-1") != null);
        assertEquals("合同已盖章", stored(b, "hist-0862-1").textContent);

        settings.get().findViewById(R.id.im_p2p_setting_add).performClick();
        Intent add = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(ContactMsgCenterActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(12, add.getIntExtra("launch", 0));
        assertEquals(b, add.getStringExtra("onconid"));
    }

    /** Clicks the button with the label in the latest popup (ButtonPopupWindow), as the user taps it. */
    static void clickPopupButton(String label) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<android.view.View> todo = new ArrayList<>();
        todo.add(popup.getContentView());
        while (!todo.isEmpty()) {
            android.view.View v = todo.remove(0);
            if (v instanceof android.widget.TextView && label.equals(String.valueOf(((android.widget.TextView) v).getText()))) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    todo.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no popup button " + label);
    }

    /**
     * Job 6: a message read on another device of the user (its read receipt) shows read here at
     * the next login, from the server's message status (get_msg_status).
     */
    @Test
    public void readOnAnotherDeviceSyncsAtLogin() throws Exception {
        String a = user("13900000867", "马七");
        String b = user("13900000868", "黄八");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            peer.send(chat(a, "status-0868-1", "样品已寄出"));
            waitFor("stored unread", () -> stored(b, "status-0868-1") != null
                    && "1".equals(stored(b, "status-0868-1").newMsgFlag));
        }
        signOut();
        try (Peer otherDevice = new Peer(a)) {
            otherDevice.send(chat(b, "status-0868-1", "m1_feedback_msg@@@sitech-oncon@@@v1.0|||subtype=1"));
            Thread.sleep(500);
        }
        signIn(a);
        waitFor("read here too", () -> "0".equals(stored(b, "status-0868-1").newMsgFlag));
    }

    /**
     * Job 5: the message tab stores the server's more functions; the chat list's menu on a thread
     * marks it read, pins it and deletes it; when the connection drops, the warning bar shows, and
     * tapping it logs the IM engine in again.
     */
    @Test
    public void chatListMenuAndReconnect() throws Exception {
        String a = user("13900000863", "张三丰");
        String b = user("13900000864", "李四光");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            peer.send(chat(a, "list-0864-1", "报销单请审批"));
            waitFor("stored unread", () -> stored(b, "list-0864-1") != null);
            // an older message handled after it (kept offline, sent an hour ago) stays behind it
            Message older = chat(a, "list-0864-0", "上周的报销单");
            older.addExtension(new org.jivesoftware.smackx.delay.packet.DelayInformation(
                    new java.util.Date(System.currentTimeMillis() - 3600_000L)));
            peer.send(older);
            waitFor("the older one stored", () -> stored(b, "list-0864-0") != null);
        }
        com.ralreno.oncon.activity.FragmentMainActivity main = Robolectric.buildActivity(
                com.ralreno.oncon.activity.FragmentMainActivity.class).setup().get();
        unnamed.IMThreadListFragment list = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof unnamed.IMThreadListFragment) {
                list = (unnamed.IMThreadListFragment) f;
            }
        }
        assertNotNull("the message tab", list);
        waitFor("more functions stored", () -> !new com.ralreno.oncon.data.db.MsgMoreFuncHelper(a).findAll().isEmpty());
        android.widget.ListView rows = list.threadListView;
        int[] at = {-1};
        waitFor("the thread in the list", () -> (at[0] = rowOf(rows, b)) > 0);
        assertTrue("the list has room on the screen", rows.getHeight() > 0);
        ChatSession thread = (ChatSession) rows.getAdapter().getItem(at[0]);
        assertTrue(thread.unreadCount.get() > 0);
        assertEquals("the row shows the newest message", "list-0864-1", thread.getLastMessage().id);

        List<String> labels = contextMenu(list, rows, at[0]);
        assertEquals(main.getString(R.string.tag_readed), labels.get(0));
        select(list, rows, at[0], 1);
        assertEquals(0, thread.unreadCount.get());
        assertEquals("0", stored(b, "list-0864-1").newMsgFlag);
        select(list, rows, at[0], 2);
        assertTrue(unnamed.ChatSessionManager.getInstance().isTopThread(thread));
        waitFor("listed again", () -> (at[0] = rowOf(rows, b)) > 0);
        select(list, rows, at[0], 0);
        assertFalse(unnamed.ChatSessionManager.getInstance().getThreads().containsKey(b));

        // the network drops: the connection's socket closes under it
        java.lang.reflect.Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((java.net.Socket) socket.get(ConnectionManager.getInstance().getConnection())).close();
        android.view.View warning = main.findViewById(R.id.im_thread_list__Layout_warning);
        waitFor("warning shown", () -> warning.getVisibility() == android.view.View.VISIBLE);
        warning.performClick();
        waitFor("online again", () -> ConnectionManager.getInstance().isConnected()
                && warning.getVisibility() != android.view.View.VISIBLE);
    }

    /** The chat list opened on its own and closed again leaves the main screen's list taking new chats. */
    @Test
    public void mainChatListUpdatesAfterASecondListCloses() throws Exception {
        String a = user("13900005503", "郑三元");
        String b = user("13900005504", "王四海");
        signIn(a);
        com.ralreno.oncon.activity.FragmentMainActivity main = open(com.ralreno.oncon.activity.FragmentMainActivity.class);
        unnamed.IMThreadListFragment list = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof unnamed.IMThreadListFragment) {
                list = (unnamed.IMThreadListFragment) f;
            }
        }
        assertNotNull("the message tab", list);
        Robolectric.buildActivity(com.ralreno.oncon.activity.IMListFragmentActivity.class).setup()
                .pause().stop().destroy();
        android.widget.ListView rows = list.threadListView;
        try (Peer peer = new Peer(b)) {
            peer.send(chat(a, "list-5504-1", "明早八点出发"));
            waitFor("stored", () -> stored(b, "list-5504-1") != null);
            waitFor("the new chat in the main screen's list", () -> rowOf(rows, b) > 0);
        } finally {
            closeScreens();
        }
    }

    private static int rowOf(android.widget.ListView rows, String user) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatSession && user.equals(((ChatSession) item).getUserName())) {
                return i;
            }
        }
        return -1;
    }

    /** The labels of the thread menu the list makes for the row (a long press). */
    private static List<String> contextMenu(unnamed.IMThreadListFragment list, android.widget.ListView rows, int position) {
        List<String> labels = new ArrayList<>();
        android.view.ContextMenu menu = (android.view.ContextMenu) java.lang.reflect.Proxy.newProxyInstance(
                ImChatJobsTest.class.getClassLoader(), new Class<?>[]{android.view.ContextMenu.class}, (proxy, m, args) -> {
                    if ("add".equals(m.getName()) && args.length == 4) {
                        labels.add(String.valueOf(args[3]));
                        return new org.robolectric.fakes.RoboMenuItem();
                    }
                    return null;
                });
        list.onCreateContextMenu(menu, rows, new android.widget.AdapterView.AdapterContextMenuInfo(rows, position, position));
        return labels;
    }

    /** Chooses the item of the thread menu for the row, as the user taps it. */
    private static void select(unnamed.IMThreadListFragment list, android.widget.ListView rows, int position, int item) {
        android.widget.AdapterView.AdapterContextMenuInfo info =
                new android.widget.AdapterView.AdapterContextMenuInfo(rows, position, position);
        list.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(item) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 8: a picture in the chat opens in the viewer; a long press there saves it to the
     * pictures folder and looks for a QR code in it (this one has none).
     */
    @Test
    public void imageViewerSavesAndDecodes() throws Exception {
        String a = user("13900000865", "欧阳一");
        String b = user("13900000866", "司马二");
        signIn(a);
        java.io.File picture = picture("viewer-0865.png", android.graphics.Color.BLUE);
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            SIXmppMessage sent = com.ralreno.oncon.api.core.im.core.OnconIMCore.getInstance().sendImageMessage(b,
                    picture.getAbsolutePath(), false, com.ralreno.oncon.api.SIXmppThreadInfo.Type.P2P);
            peer.next("m1_extend_msg@@@");
            waitFor("stored", () -> stored(b, sent.id) != null);
            List<SIXmppMessage> messages = new ArrayList<>();
            messages.add(stored(b, sent.id));
            android.view.View row = new android.view.View(chat.get());
            row.setTag(R.id.tag_position, 0);
            new unnamed.ChatMessageClickListener(chat.get(), messages, null, null, a, b).onClick(row);
            Intent open = shadowOf(chat.get()).getNextStartedActivity();
            assertEquals(com.ralreno.oncon.app.im.ui.ImageBatchShowActivity.class.getName(), open.getComponent().getClassName());

            com.ralreno.oncon.app.im.ui.ImageBatchShowActivity viewer = Robolectric.buildActivity(
                    com.ralreno.oncon.app.im.ui.ImageBatchShowActivity.class, open).setup().get();
            android.view.View image = findImage(viewer.findViewById(R.id.content));
            image.performLongClick();
            clickPopupButton(viewer.getString(R.string.save_qrcode));
            java.io.File saved = new java.io.File(unnamed.DensityUtil.SAVE_DIR, picture.getName());
            assertTrue("saved to " + saved, saved.isFile() && saved.length() == picture.length());
            image.performLongClick();
            clickPopupButton(viewer.getString(R.string.decode_pic_qrcode));
            assertEquals("当前图片不含有二维码!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** A picture sent from the pictures folder itself, saved there again from the viewer, stays whole. */
    @Test
    public void imageViewerSavesAPictureOfThePicturesFolderWhole() throws Exception {
        String a = user("13900000867", "欧阳三");
        String b = user("13900000868", "司马四");
        signIn(a);
        java.io.File picture = new java.io.File(unnamed.DensityUtil.SAVE_DIR, "folder-0867.png");
        picture.getParentFile().mkdirs();
        java.nio.file.Files.copy(picture("folder-0867.png", android.graphics.Color.GREEN).toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        long size = picture.length();
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            SIXmppMessage sent = com.ralreno.oncon.api.core.im.core.OnconIMCore.getInstance().sendImageMessage(b,
                    picture.getAbsolutePath(), false, com.ralreno.oncon.api.SIXmppThreadInfo.Type.P2P);
            peer.next("m1_extend_msg@@@");
            waitFor("stored", () -> stored(b, sent.id) != null);
            android.view.View row = new android.view.View(chat.get());
            row.setTag(R.id.tag_position, 0);
            new unnamed.ChatMessageClickListener(chat.get(), new ArrayList<>(List.of(stored(b, sent.id))), null, null, a, b).onClick(row);
            com.ralreno.oncon.app.im.ui.ImageBatchShowActivity viewer = Robolectric.buildActivity(
                    com.ralreno.oncon.app.im.ui.ImageBatchShowActivity.class, shadowOf(chat.get()).getNextStartedActivity()).setup().get();
            findImage(viewer.findViewById(R.id.content)).performLongClick();
            clickPopupButton(viewer.getString(R.string.save_qrcode));
            assertEquals(size, picture.length());
        }
    }

    /** A tap on a mobile-html message (type=16) whose text holds no link tells so and opens nothing. */
    @Test
    public void htmlMessageWithoutALinkOpensNothing() throws Exception {
        String a = user("13900005505", "冯五常");
        String b = user("13900005506", "陈六合");
        signIn(a);
        try (Peer peer = new Peer(b)) {
            ActivityController<IMMessageListActivity> chat = Robolectric.buildActivity(IMMessageListActivity.class,
                    new Intent().putExtra("data", b)).setup();
            java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
            peer.send(chat(a, "html-5506-1", com.ralreno.oncon.api.core.im.core.OnconIMMessage.EXTEND_HEADER
                    + "|||type=16|||ext=1|||mobilehtml=" + b64.encodeToString("<p>周五下午全员大会</p>".getBytes("UTF-8"))
                    + "|||title=" + b64.encodeToString("通知".getBytes("UTF-8"))));
            waitFor("stored", () -> stored(b, "html-5506-1") != null);
            List<SIXmppMessage> messages = new ArrayList<>();
            messages.add(stored(b, "html-5506-1"));
            android.view.View row = new android.view.View(chat.get());
            row.setTag(R.id.tag_position, 0);
            new unnamed.ChatMessageClickListener(chat.get(), messages, null, null, a, b).onClick(row);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, shadowOf(chat.get()).getNextStartedActivity());
            assertEquals(chat.get().getString(R.string.parameter_error), lastToast());
        }
    }

    private static android.view.View findImage(android.view.View v) {
        return firstView(v, view -> view instanceof android.widget.ImageView && view.isLongClickable());
    }
}
