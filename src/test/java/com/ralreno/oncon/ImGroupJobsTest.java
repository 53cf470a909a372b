package com.ralreno.oncon;

import static com.ralreno.oncon.ImChatJobsTest.signIn;
import static com.ralreno.oncon.ImChatJobsTest.stored;
import static com.ralreno.oncon.ImChatJobsTest.type;
import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupSettingActivity;
import com.ralreno.oncon.app.im.ui.IMMessageReadListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageDetailActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.Xmpp;
import unnamed.SelectionManager;

/**
 * The IM part's group jobs from the start: the owner uses the app; the other members are plain
 * Smack clients (ImChatJobsTest.Peer), the management notices reach them from 900@ and 901@.
 */
@RunWith(RobolectricTestRunner.class)
public class ImGroupJobsTest {

    @After
    public void signOut() {
        signOutIm();
    }

    /** The newest group of that name (a test run again makes its groups again). */
    private static JsonObject group(String name) throws Exception {
        Backend backend = TestServers.backend();
        JsonObject found = null;
        synchronized (backend.store) {
            for (java.util.Map.Entry<String, JsonElement> e : backend.store.map("im_groups").entrySet()) {
                if (name.equals(e.getValue().getAsJsonObject().get("name").getAsString())) {
                    found = e.getValue().getAsJsonObject();
                }
            }
        }
        return found;
    }

    private static List<String> members(JsonObject g) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : g.getAsJsonArray("members")) {
            list.add(e.getAsString());
        }
        return list;
    }

    /** Creates the group from the create screen with the chosen members, as the owner does. */
    private static String createGroup(String name, String... members) throws Exception {
        SelectionManager.getInstance().clear();
        for (String m : members) {
            SelectionManager.getInstance().add(m, m);
        }
        ActivityController<CreateGroupActivity> create = Robolectric.buildActivity(CreateGroupActivity.class,
                new Intent().putExtra("launch", 1)).setup();
        ((EditText) create.get().findViewById(R.id.create_group_info_name)).setText(name);
        while (shadowOf(create.get()).getNextStartedActivity() != null) {
            // what earlier screens started
        }
        create.get().findViewById(R.id.create_group_info_kind_RL).performClick();
        shadowOf(create.get()).receiveResult(shadowOf(create.get()).getNextStartedActivity(), 999,
                new Intent().putExtra("groupTypeName", "工作群").putExtra("groupTpyeId", "1").putExtra("groupRoomType", "1"));
        create.get().findViewById(R.id.group_info_join_oper).performClick();
        waitFor("group made with its members", () -> {
            try {
                JsonObject g = group(name);
                return g != null && members(g).size() == members.length;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return group(name).get("groupid").getAsString();
    }

    /**
     * Job 3: the owner makes a group of three; the members get the invitation from 900@; a text
     * to the group reaches both; one reads it, and the read list shows who has and who hasn't.
     */
    @Test
    public void createGroupChatAndReadList() throws Exception {
        String a = user("13900000821", "冯一");
        String b = user("13900000822", "陈二");
        String c = user("13900000823", "褚三");
        signIn(a);
        try (ImChatJobsTest.Peer pb = new ImChatJobsTest.Peer(b); ImChatJobsTest.Peer pc = new ImChatJobsTest.Peer(c)) {
            String gid = createGroup("项目一组", b, c);
            Message invite = pb.next(Xmpp.CHATROOM);
            assertTrue(invite.getFrom().toString().startsWith("900@"));
            assertTrue(invite.getBody().contains("roomJID=" + gid + "@") && invite.getBody().contains("opt=invite"));

            ActivityController<IMGroupMessageListActivity> chat = Robolectric.buildActivity(
                    IMGroupMessageListActivity.class, new Intent().putExtra("data", gid)).setup();
            // no call is on: the chat shows no call bar
            assertEquals(android.view.View.GONE, chat.get().findViewById(R.id.incallstatusbar).getVisibility());
            type(chat, "周会改到周四");
            Message atB = pb.next("周会改到周四");
            pc.next("周会改到周四");
            assertEquals(gid + "@conference." + Xmpp.domain() + "/" + a, atB.getFrom().toString());

            Message read = new Message(gid + "@conference." + Xmpp.domain(), "m1_feedback_msg@@@sitech-oncon@@@v1.0|||subtype=1");
            read.setType(Message.Type.groupchat);
            read.setStanzaId(atB.getStanzaId());
            pb.send(read);
            waitFor("sent", () -> stored(gid, atB.getStanzaId()) != null);
            ActivityController<IMMessageReadListActivity> readList = Robolectric.buildActivity(IMMessageReadListActivity.class,
                    new Intent().putExtra("onconid", gid).putExtra("msgId", atB.getStanzaId())).setup();
            ListView rows = (ListView) shadowOf(readList.get()).getContentView();
            waitFor("read list from the server", () -> rows.getAdapter().getCount() == 4
                    && "已读（1）".equals(rows.getAdapter().getItem(0)));
            assertEquals("未读（1）", rows.getAdapter().getItem(2));
            Intent result = shadowOf(readList.get()).getResultIntent();
            assertEquals("1", ((SIXmppMessage) result.getSerializableExtra("msg")).noread_count);
            // 我的群组 shows the group with its three members, which the phone keeps for its next start,
            // as a new phone of his keeps them from the server's list at its first login
            com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().group_deleteGroup(gid);
            com.ralreno.oncon.api.core.im.manager.GroupManager.getInstance().initGroupInfosFromServer(false);
            assertEquals(3, com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().getGroupById(gid).getAllMembers().size());
            com.ralreno.oncon.app.im.ui.IMGroupListActivity groups = Robolectric.buildActivity(
                    com.ralreno.oncon.app.im.ui.IMGroupListActivity.class).setup().get();
            ListView mine = groups.findViewById(R.id.im_group_list_LV);
            waitFor("the group in 我的群组", () -> {
                for (int i = 0; i < mine.getAdapter().getCount(); i++) {
                    android.view.View row = mine.getAdapter().getView(i, null, mine);
                    if ("项目一组".contentEquals(((android.widget.TextView) row.findViewById(R.id.search_group_item_name)).getText())) {
                        return "3人".contentEquals(((android.widget.TextView) row.findViewById(R.id.search_group_item_groudCount)).getText());
                    }
                }
                return false;
            });
            // the IM engine tells of a leave on its own thread as he taps the group's row: the row
            // he sees opens its chat, and the list drops it on the screen's thread
            int at = 0;
            while (!gid.equals(((com.ralreno.oncon.api.SIXmppGroupInfo) mine.getAdapter().getItem(at)).groupid)) {
                at++;
            }
            Thread told = new Thread(() -> groups.leaveGroup(gid, a));
            told.start();
            told.join();
            mine.performItemClick(null, at, 0);
            assertEquals(gid, shadowOf(groups).getNextStartedActivity().getStringExtra("data"));
            int shown = mine.getAdapter().getCount();
            waitFor("the group gone from 我的群组", () -> mine.getAdapter().getCount() == shown - 1);
        }
    }

    /** Texts typed one after another into the group chat stay in the order they were typed. */
    @Test
    public void typedMessagesKeepTheirOrder() throws Exception {
        String a = user("13900004871", "上官一");
        String b = user("13900004872", "诸葛二");
        signIn(a);
        String gid = createGroup("顺序测试群", b);
        waitFor("the group known here", () -> unnamed.ChatSessionManager.getInstance().getGroup(gid) != null);
        ActivityController<IMGroupMessageListActivity> chat = Robolectric.buildActivity(
                IMGroupMessageListActivity.class, new Intent().putExtra("data", gid)).setup();
        List<String> typed = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            typed.add("第" + i + "条");
            type(chat, "第" + i + "条");
        }
        ListView list = chat.get().findViewById(R.id.im_message__list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object m = list.getAdapter().getItem(i);
            if (m instanceof SIXmppMessage && typed.contains(((SIXmppMessage) m).textContent)) {
                shown.add(((SIXmppMessage) m).textContent);
            }
        }
        assertEquals(typed, shown);
    }

    /**
     * Jobs 5 and 6: the chat list's search finds the group by a part of its name, and opening the
     * result opens its chat; a message of the group comes back with the group's 7-day history
     * (im_download_group_msg) after its messages were cleared; a refused sync ends its wait.
     */
    @Test
    public void searchGroupAndSyncItsHistory() throws Exception {
        String a = user("13900000871", "东方一");
        String b = user("13900000872", "西门二");
        signIn(a);
        try (ImChatJobsTest.Peer pb = new ImChatJobsTest.Peer(b)) {
            String gid = createGroup("华东销售群", b);
            waitFor("the group known here", () -> unnamed.ChatSessionManager.getInstance().getGroup(gid) != null);
            ActivityController<IMGroupMessageListActivity> chat = Robolectric.buildActivity(
                    IMGroupMessageListActivity.class, new Intent().putExtra("data", gid)).setup();
            type(chat, "本月目标已完成");
            String id = pb.next("本月目标已完成").getStanzaId();
            waitFor("stored", () -> stored(gid, id) != null);

            ActivityController<ContactSearchActivity> search = Robolectric.buildActivity(ContactSearchActivity.class).setup();
            ((com.ralreno.oncon.widget.SearchBar) search.get().findViewById(R.id.search_bar)).searchEdit.setText("华东");
            ListView results = search.get().findViewById(R.id.im_thread_list_DLL);
            waitFor("found", () -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            Intent open = shadowOf(search.get()).getNextStartedActivity();
            assertEquals(IMGroupMessageListActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(gid, open.getStringExtra("data"));

            unnamed.ChatSessionManager.getInstance().clearMessages(gid);
            assertEquals(null, stored(gid, id));
            ActivityController<IMGroupSettingActivity> settings = Robolectric.buildActivity(IMGroupSettingActivity.class,
                    new Intent().putExtra("onconid", gid)).setup();
            android.widget.GridView grid = settings.get().findViewById(R.id.im_group_setting_GridView_list);
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.im_group_setting_RL_syncSevenDayMsg).performClick();
            ImChatJobsTest.clickPopupButton(settings.get().getString(R.string.sync_msg_for_current));
            waitFor("synced back", () -> stored(gid, id) != null);
            assertEquals("本月目标已完成", stored(gid, id).textContent);

            // a refusal with a code of its own ends the wait with the failure toast
            Backend.Handler history = TestServers.backend().handler("im_download_group_msg");
            TestServers.backend().type("im_download_group_msg", r -> backend.Response.json(Backend.answer("2", "")));
            try {
                grid.getAdapter().getView(0, null, grid).findViewById(R.id.im_group_setting_RL_syncSevenDayMsg).performClick();
                ImChatJobsTest.clickPopupButton(settings.get().getString(R.string.sync_msg_for_current));
                android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                waitFor("the wait ended", () -> !wait.isShowing());
                assertEquals(settings.get().getString(R.string.sync_msg_fails), lastToast());
            } finally {
                TestServers.backend().type("im_download_group_msg", history);
            }
        }
    }

    /**
     * Job 3: the group's settings rename it and remove a member; the removed one gets the kick
     * notice; an outsider's join request reaches the owner from 901@, who accepts it.
     */
    @Test
    public void renameKickJoinAndAudit() throws Exception {
        String a = user("13900000831", "卫一");
        String b = user("13900000832", "蒋二");
        String c = user("13900000833", "沈三");
        String d = user("13900000834", "韩四");
        signIn(a);
        try (ImChatJobsTest.Peer pc = new ImChatJobsTest.Peer(c); ImChatJobsTest.Peer pd = new ImChatJobsTest.Peer(d)) {
            String gid = createGroup("采购二组", b, c);
            waitFor("the group's members known here", () -> unnamed.ChatSessionManager.getInstance().getGroup(gid) != null
                    && unnamed.ChatSessionManager.getInstance().getGroup(gid).getAllMembers().contains(c));

            // the screen's tasks run one after another, as AsyncTask.execute() runs them on a device:
            // the member query it starts on opening is stored before the rename goes out (run side by
            // side, a member list answered before the rename and stored after it took the old name back)
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
            ActivityController<IMGroupSettingActivity> settings = Robolectric.buildActivity(IMGroupSettingActivity.class,
                    new Intent().putExtra("onconid", gid)).setup();
            while (shadowOf(settings.get()).getNextStartedActivity() != null) {
                // what earlier screens started
            }
            android.widget.GridView grid = settings.get().findViewById(R.id.im_group_setting_GridView_list);
            // full interaction turned on, then off, as the server takes each: the box shows each state
            TestServers.backend().type("m1_set_full_interact", r -> backend.Response.json(Backend.ok()));
            android.widget.ImageView interact = grid.getAdapter().getView(0, null, grid).findViewById(R.id.im_group_setting_Image_full_interact);
            for (int box : new int[]{R.drawable.btn_check_on_normal, R.drawable.btn_check_off_normal}) {
                interact.performClick();
                waitFor("the box shows the state taken", () -> interact.getDrawable() != null
                        && shadowOf(interact.getDrawable()).getCreatedFromResId() == box);
            }
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.im_group_setting_Layout_changename).performClick();
            Intent rename = shadowOf(settings.get()).getNextStartedActivity();
            assertTrue("rename screen; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                    rename != null && rename.getComponent().getClassName().endsWith("IMGroupChangeNameActivity"));
            shadowOf(settings.get()).receiveResult(rename, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("result", "采购二组（新）"));
            waitFor("renamed", () -> {
                try {
                    return group("采购二组（新）") != null;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // the rename's own answer, which keeps the new name here or takes it back
            waitFor("the rename answered", () -> settings.get().getString(R.string.im_upd_grouname_success)
                    .equals(lastToast()));
            // the chat list's row of the group shows its new name
            unnamed.ThreadListAdapter rows = new unnamed.ThreadListAdapter(settings.get(), java.util.Collections.singletonList(
                    new unnamed.ChatSession(gid, "", new java.util.ArrayList<String>(), unnamed.ChatSession.ChatType.GROUP)));
            waitFor("the chat list row renamed", () -> "采购二组（新）".equals(((android.widget.TextView) rows.getView(0, null, null)
                    .findViewById(R.id.im_thread_item_name)).getText().toString()));

            List<String> all = unnamed.ChatSessionManager.getInstance().getGroup(gid).getAllMembers();
            int at = all.indexOf(c);
            java.util.function.BooleanSupplier gridShowsC = () -> {
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (c.equals(grid.getAdapter().getItem(i))) {
                        return true;
                    }
                }
                return false;
            };
            assertTrue(gridShowsC.getAsBoolean());
            settings.get().onItemLongClick(null, null, at + 4, 0);
            settings.get().onItemClick(null, null, at + 4, 0);
            Message kick;
            do {
                kick = pc.next(Xmpp.CHATROOM);
            } while (!kick.getBody().contains("opt=kick"));
            assertTrue(kick.getBody().contains("memberJID=" + c));
            assertTrue(!members(group("采购二组（新）")).contains(c));
            // the open settings no longer show the removed member (the owner gets the notice too)
            waitFor("the grid without " + c, () -> !gridShowsC.getAsBoolean());

            post("{\"type\":\"group_join\",\"groupid\":\"" + gid + "\",\"joiner\":\"" + d + "\",\"reason\":\"我是采购部的\"}");
            waitFor("the request in the 901 thread", () -> joinRequest() != null);
            // the owner opens the 901 thread (system messages) and the request's details
            ActivityController<IMSysMessageListActivity> sys = Robolectric.buildActivity(IMSysMessageListActivity.class,
                    new Intent().putExtra("data", "901")).setup();
            ListView requests = sys.get().findViewById(R.id.im_sys_message__list);
            android.view.View row = null;
            for (int i = 0; row == null && i < requests.getAdapter().getCount(); i++) {
                android.view.View v = requests.getAdapter().getView(i, null, requests);
                if ("我是采购部的".equals(String.valueOf(((android.widget.TextView) v.findViewById(R.id.im_sys_msg_reason)).getText()))) {
                    row = v;
                }
            }
            assertTrue("the request in the list", row != null);
            row.findViewById(R.id.app_im_sys_message_listitem_bottom).performClick();
            Intent open = shadowOf(sys.get()).getNextStartedActivity();
            assertEquals(IMSysMessageDetailActivity.class.getName(), open.getComponent().getClassName());
            ActivityController<IMSysMessageDetailActivity> detail = Robolectric.buildActivity(IMSysMessageDetailActivity.class,
                    open).setup();
            detail.get().findViewById(R.id.im_sys_detail_accept_join).performClick();
            Message joined = pd.next(Xmpp.EXT + "|||type=15|||subtype=1");
            assertTrue(joined.getBody().contains("groupId=" + gid));
            assertTrue(members(group("采购二组（新）")).contains(d));
            // another request comes on the connection thread while the list is shown: the list lays
            // out (the window resized) with the rows it was told of, and shows the new one after
            int listed = requests.getAdapter().getCount();
            SIXmppMessage again = joinRequest();
            again.id = again.id + "-2";
            Thread came = new Thread(() -> sys.get().receiveMessage("901", again));
            came.start();
            came.join();
            requests.layout(requests.getLeft(), requests.getTop(), requests.getRight(), requests.getBottom() - 1);
            waitFor("the new request listed", () -> requests.getAdapter().getCount() == listed + 1);

            // the owner dissolves the group: every member is told
            android.view.View header = grid.getAdapter().getView(0, null, grid);
            header.findViewById(R.id.settingExitBtn).performClick();
            android.app.AlertDialog quit = null;
            for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (shown instanceof android.app.AlertDialog && shown.isShowing()) {
                    quit = (android.app.AlertDialog) shown;
                }
            }
            assertTrue("the one-key quit dialog; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                    quit != null);
            quit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Message gone = pd.next(Xmpp.EXT + "|||type=15|||subtype=2");
            assertTrue(gone.getBody().contains("groupId=" + gid));
            assertTrue(!TestServers.backend().store.map("im_groups").has(gid));
        }
    }

    /**
     * A member removed while signed out: at her next login the invite, the group's texts and her
     * removal come from the offline store; she ends as a removal while online leaves her, the
     * group gone from her groups and from the chat list.
     */
    @Test
    public void removedWhileSignedOut() throws Exception {
        String a = user("13900000841", "孔一");
        String b = user("13900000842", "曹二");
        String c = user("13900000843", "严三");
        TestServers.post("group_add", "{\"creator\":\"" + a + "\",\"group\":{\"name\":\"攻坚三组\",\"roomtype\":\"1\",\"members\":[\""
                + b + "\",\"" + c + "\"]}}");
        String gid = group("攻坚三组").get("groupid").getAsString();
        try (ImChatJobsTest.Peer pa = new ImChatJobsTest.Peer(a)) {
            for (String text : new String[]{"明早九点碰头", "请带电脑"}) {
                Message m = new Message(gid + "@conference." + Xmpp.domain(), text);
                m.setType(Message.Type.groupchat);
                pa.send(m);
                pa.next(text);
            }
        }
        TestServers.post("group_update", "{\"groupid\":\"" + gid + "\",\"name\":\"攻坚三组（新）\"}");
        TestServers.post("chatroom_leave", "{\"groupid\":\"" + gid + "\",\"operator\":\"" + a + "\",\"member\":\"" + c + "\"}");

        // then she is invited to another group: its notice comes after the removal's
        TestServers.post("group_add", "{\"creator\":\"" + a + "\",\"group\":{\"name\":\"攻坚四组\",\"roomtype\":\"1\",\"members\":[\""
                + c + "\"]}}");
        String next = group("攻坚四组").get("groupid").getAsString();

        signIn(c);
        unnamed.ChatSessionManager chats = unnamed.ChatSessionManager.getInstance();
        // its invite notice in its thread (the login's group sync knows the group before)
        waitFor("the next group's invite dealt", () -> chats.getThreads().get(next) != null);
        assertEquals(null, com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().getGroupById(gid));
        assertEquals(null, chats.getGroup(gid));
        assertEquals(null, chats.getThreads().get(gid));
    }

    /** The settings of a group not yet kept here show its members once the screen's member query stored it. */
    @Test
    public void settingsOfAGroupNotYetKept() throws Exception {
        String a = user("13900000851", "朱一");
        String b = user("13900000852", "秦二");
        TestServers.post("group_add", "{\"creator\":\"" + a + "\",\"group\":{\"name\":\"未存六组\",\"roomtype\":\"1\",\"members\":[\""
                + b + "\"]}}");
        String gid = group("未存六组").get("groupid").getAsString();
        signIn(b);
        unnamed.ChatSessionManager chats = unnamed.ChatSessionManager.getInstance();
        waitFor("the invite dealt", () -> chats.getThreads().get(gid) != null && chats.getGroup(gid) != null);
        com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().group_deleteGroup(gid);
        chats.removeGroup(gid);
        android.widget.GridView grid = Robolectric.buildActivity(IMGroupSettingActivity.class,
                new Intent().putExtra("onconid", gid)).setup().get().findViewById(R.id.im_group_setting_GridView_list);
        waitFor("the members shown", () -> grid.getAdapter() != null && a.equals(grid.getAdapter().getItem(4)));
    }

    /**
     * A member signed out while texts of the group were sent and recalled: at her login each
     * comes recalled, as the texts and their recalls are dealt in the order they came.
     */
    @Test
    public void recalledWhileSignedOut() throws Exception {
        String a = user("13900000881", "钱一");
        String b = user("13900000882", "孙二");
        TestServers.post("group_add", "{\"creator\":\"" + a + "\",\"group\":{\"name\":\"撤回五组\",\"roomtype\":\"1\",\"members\":[\""
                + b + "\"]}}");
        String gid = group("撤回五组").get("groupid").getAsString();
        try (ImChatJobsTest.Peer pa = new ImChatJobsTest.Peer(a)) {
            for (int i = 0; i < 5; i++) {
                Message text = new Message(gid + "@conference." + Xmpp.domain(), "样品明天寄出");
                text.setType(Message.Type.groupchat);
                text.setStanzaId("group-offline-0882-" + i);
                pa.send(text);
                Message recall = new Message(gid + "@conference." + Xmpp.domain(), com.ralreno.oncon.api.core.im.core.OnconIMMessage.EXTEND_HEADER + "|||type=42|||from=" + a
                        + "|||to=" + gid + "|||chattype=2|||msgid=group-offline-0882-" + i);
                recall.setType(Message.Type.groupchat);
                pa.send(recall);
                pa.next(recall.getBody());
            }
        }
        signIn(b);
        for (int i = 0; i < 5; i++) {
            String id = "group-offline-0882-" + i;
            waitFor("the offline text recalled", () -> stored(gid, id) != null
                    && stored(gid, id).contentType == SIXmppMessage.ContentType.TYPE_REPEAL);
        }
    }

    private static SIXmppMessage joinRequest() {
        for (SIXmppMessage m : com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance().queryMsgByLimit("901", 0, 100, "desc")) {
            if (m.textContent != null && m.textContent.contains("joinReason=我是采购部的")) {
                return m;
            }
        }
        return null;
    }

    /** What the joiner's own app sends (NetInterface.group_join) to the IM interface. */
    private static void post(String json) throws Exception {
        TestServers.post("group_join", json);
    }
}
