package com.ralreno.oncon;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ralreno.oncon.activity.AddAddressActivity;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.AddTagActivity;
import com.ralreno.oncon.activity.BlackListActivity;
import com.ralreno.oncon.activity.ChooseOrganizationActivity;
import com.ralreno.oncon.activity.ContactDetailActivity;
import com.ralreno.oncon.activity.ContactDetailRightSettingActivity;
import com.ralreno.oncon.activity.SearchGroupActivity;
import com.ralreno.oncon.activity.connections.ConnectionsDetailActivity;
import com.ralreno.oncon.activity.connections.ConnectionsMainActivity;
import com.ralreno.oncon.activity.connections.PrivateConfigActivity;
import com.ralreno.oncon.activity.SelfInfoActivity;
import com.ralreno.oncon.activity.TopContactActivity;
import com.ralreno.oncon.activity.SettingRecGoodsActivity;
import com.ralreno.oncon.activity.enterprise.EnterpriseEditTreeActivity;
import com.ralreno.oncon.app.contact.customer.CustomerAddActivity;
import com.ralreno.oncon.app.contact.customer.OrgActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.activity.CurrentActivity;
import com.ralreno.oncon.activity.DepartmentActivity;
import com.ralreno.oncon.activity.FriendActivity;
import com.ralreno.oncon.activity.FriendDetailActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.MemberActivity;
import com.ralreno.oncon.activity.PersonalContactSettingActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.NickNameData;
import com.ralreno.oncon.activity.CreateGroupActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.service.SynService;
import com.ralreno.oncon.service.SyncContactChangeService;
import com.ralreno.oncon.service.SyncPersonalContactService;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import backend.Backend;
import backend.Response;
import unnamed.AddRoomDialog;
import unnamed.AppConfig2;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.SelectionManager;

/**
 * The contacts part's jobs, run as the user runs them against the backend stand-in: the seed's
 * enterprise 10001 (研发部: 张伟 13800000001, 李娜 13800000002; 市场部: 王芳, and 刘洋 hidden) and
 * enterprise 10002.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    private Backend backend;
    private Application app;
    /** The services started so far, in order. */
    private final List<Intent> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = TestServers.backend();
        app = RuntimeEnvironment.getApplication();
        // the screens' AsyncTasks run side by side, as on a device, not behind tasks of earlier tests
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
    }

    /** Nobody stays signed in for the tests after these. */
    @After
    public void signOut() {
        TestServers.closeScreens();
        AccountData.getInstance().clearCurrAcc();
        AccountData.getInstance().clearLastAcc();
    }

    /**
     * Jobs 1 and 2: the contacts home is open; a long tap on its title syncs the whole directory,
     * and the home then shows the enterprise of the user (not the other one).
     */
    @Test
    public void titleLongTapSyncsTheDirectoryAndTheHomeShowsIt() throws Exception {
        login("13800000003");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        AdapterView<?> home = main.findViewById(R.id.org_listview);
        waitFor(() -> home != null && rowOf(home, app.getString(R.string.friend)) >= 0);

        main.findViewById(R.id.yxTitle_Left_LL_RL).performLongClick();
        runSync(startedSync());
        waitFor(() -> rowOf(home, "华信科技") >= 0);
        assertTrue(rowOf(home, "远航贸易") < 0);
    }

    /** Job 3: department tree, then the members; the hidden member stays out. */
    @Test
    public void departmentTreeAndMembers() throws Exception {
        signIn("13800000001");
        // the enterprise's hide rules come after the sync (get_hide_nodes)
        waitFor(() -> "1".equals(memberColumn("10001", "13800000004", "hide")));

        DepartmentActivity tree = open(DepartmentActivity.class,
                new Intent().putExtra("org_enter_code", "10001").putExtra("org_enter_name", "华信科技"));
        AdapterView<?> depts = tree.findViewById(R.id.dep_listview);
        waitFor(() -> rowOf(depts, "研发部") >= 0 && rowOf(depts, "市场部") >= 0);

        click(depts, rowOf(depts, "市场部"));
        MemberActivity members = (MemberActivity) next(tree);
        AdapterView<?> list = members.findViewById(R.id.mem_listview);
        waitFor(() -> rowOf(list, "王芳") >= 0);
        assertTrue(rowOf(list, "刘洋") < 0);
    }

    /**
     * Job 3: a rule that shows me alone in my department hides its other members and its
     * sub-department, and leaves me and my department shown.
     */
    @Test
    public void onlyMeShownInMyDepartment() throws Exception {
        com.google.gson.JsonObject e = backend.store.find("enterprises", "enter_code", "10001");
        JsonArray depts = e.getAsJsonArray("depts").deepCopy();
        JsonArray rules = e.getAsJsonArray("hide_nodes").deepCopy();
        synchronized (backend.store) {
            com.google.gson.JsonObject sub = new com.google.gson.JsonObject();
            sub.addProperty("deptid", "103");
            sub.addProperty("deptname", "测试组");
            sub.addProperty("parentid", "101");
            sub.addProperty("deptseq", "1");
            e.getAsJsonArray("depts").add(sub);
            com.google.gson.JsonObject rule = new com.google.gson.JsonObject();
            rule.addProperty("nodeId", "101");
            rule.addProperty("nodeType", "2");
            e.getAsJsonArray("hide_nodes").add(rule);
        }
        try {
            signIn("13800000001");
            waitFor(() -> "1".equals(memberColumn("10001", "13800000002", "hide")));
            assertEquals("0", memberColumn("10001", "13800000001", "hide"));
            assertEquals(1, count("select count(*) from department where enter_code=? and deptid='103' and hide='1'", "10001"));
            assertEquals(0, count("select count(*) from department where enter_code=? and deptid='101' and hide='1'", "10001"));
        } finally {
            synchronized (backend.store) {
                e.add("depts", depts);
                e.add("hide_nodes", rules);
            }
        }
    }

    /** Job 3: the department's circle room: a member asks to join it and is let in. */
    @Test
    public void departmentRoomJoin() throws Exception {
        signIn("13800000002");
        DepartmentActivity tree = open(DepartmentActivity.class,
                new Intent().putExtra("org_enter_code", "10001").putExtra("org_enter_name", "华信科技"));
        AdapterView<?> depts = tree.findViewById(R.id.dep_listview);
        waitFor(() -> rowOf(depts, "研发部") >= 0);
        click(depts, rowOf(depts, "研发部"));
        MemberActivity members = (MemberActivity) next(tree);
        members.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddRoomDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> {
            synchronized (backend.store) {
                JsonElement room = backend.store.map("im_groups").get("dept10001101");
                return room != null && room.toString().contains("13800000002");
            }
        });
    }

    /**
     * Job 3: a department whose circle has no room yet says so; its one button, labelled, only
     * closes the message, and no request is sent.
     */
    @Test
    public void departmentWithoutARoomSaysSo() throws Exception {
        JsonArray rooms = null;
        JsonElement noRoom = com.google.gson.JsonParser.parseString("{\"depid\":\"102\",\"roomid\":\"\"}");
        synchronized (backend.store) {
            for (JsonElement e : backend.store.list("enterprises")) {
                if ("10001".equals(e.getAsJsonObject().get("enter_code").getAsString())) {
                    rooms = e.getAsJsonObject().getAsJsonArray("rooms");
                }
            }
            rooms.add(noRoom);
        }
        try {
            signIn("13800000003");
            DepartmentActivity tree = open(DepartmentActivity.class,
                    new Intent().putExtra("org_enter_code", "10001").putExtra("org_enter_name", "华信科技"));
            AdapterView<?> depts = tree.findViewById(R.id.dep_listview);
            waitFor(() -> rowOf(depts, "市场部") >= 0);
            click(depts, rowOf(depts, "市场部"));
            MemberActivity members = (MemberActivity) next(tree);
            members.findViewById(R.id.common_title_TV_right).performClick();
            String none = app.getString(R.string.no_circle_or_create);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AddRoomDialog && ShadowDialog.getLatestDialog().isShowing()
                    && none.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText()));
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            TextView confirm = dialog.findViewById(R.id.confirm);
            assertEquals(app.getString(R.string.confirm), confirm.getText().toString());
            int asked;
            synchronized (backend.store) {
                asked = backend.store.list("contacts_join_requests").size();
            }
            confirm.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            synchronized (backend.store) {
                assertEquals(asked, backend.store.list("contacts_join_requests").size());
            }
        } finally {
            synchronized (backend.store) {
                rooms.remove(noRoom);
            }
        }
    }

    /** Jobs 4 and 6: a member's card with the server's staff fields; star and unstar. */
    @Test
    public void memberCardAndTopContact() throws Exception {
        synchronized (backend.store) {
            // a run again starts as the first did: she is not a top contact, 王芳 already is
            JsonArray had = new JsonArray();
            had.add(com.google.gson.JsonParser.parseString("{\"contact_mobile\":\"13800000003\",\"contact_name\":\"王芳\"}"));
            backend.store.map("contacts_top").add("13800000001", had);
        }
        signIn("13800000001");
        DepartmentActivity tree = open(DepartmentActivity.class,
                new Intent().putExtra("org_enter_code", "10001").putExtra("org_enter_name", "华信科技"));
        AdapterView<?> depts = tree.findViewById(R.id.dep_listview);
        waitFor(() -> rowOf(depts, "研发部") >= 0);
        click(depts, rowOf(depts, "研发部"));
        MemberActivity members = (MemberActivity) next(tree);
        AdapterView<?> list = members.findViewById(R.id.mem_listview);
        waitFor(() -> rowOf(list, "李娜") >= 0);
        click(list, rowOf(list, "李娜"));
        ContactDetailActivity card = (ContactDetailActivity) next(members);

        waitFor(() -> texts(card.getWindow().getDecorView()).contains("工程师")
                && texts(card.getWindow().getDecorView()).contains("研发部"));
        TextView chat = card.findViewById(R.id.per_detail_TV_ChatOrInvite);
        waitFor(() -> app.getString(R.string.chat).contentEquals(chat.getText()));

        // the star shows once the card has asked whether she is a top contact, and it is the
        // star the user taps, as the card shows it
        android.widget.ImageView star = card.findViewById(R.id.per_detail_add_Top_contact);
        waitFor(() -> star.getDrawable() != null);
        star.performClick();
        waitFor(() -> top("13800000001").toString().contains("13800000002"));
        // the card has the server's answer (and keeps her locally) before the user opens the list:
        // opened while that answer is on its way, the list's own load races the card's change
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.contact_cancel);
        // the card keeps the one it added, not the whole list again
        assertEquals(1, new com.ralreno.oncon.data.db.TopContactHelper(AccountData.getInstance().getUsername()).findAll().size());
        Activity tops = open(TopContactActivity.class, new Intent());
        AdapterView<?> topRows = tops.findViewById(R.id.top_contact_listview);
        waitFor(() -> topRows.getAdapter() != null && rowOf(topRows, "李娜") >= 0);
        star.performClick();
        waitFor(() -> !top("13800000001").toString().contains("13800000002"));

        // job 7: the member just opened is among the recent contacts
        Activity recent = open(CurrentActivity.class, new Intent());
        waitFor(() -> shown(recent.getWindow().getDecorView()).contains("李娜"));
    }

    /** The top contacts kept over a day are fetched again: a pull shows them, a second pull keeps them. */
    @Test
    public void topContactsStayOnASecondPull() throws Exception {
        synchronized (backend.store) {
            JsonArray had = new JsonArray();
            had.add(com.google.gson.JsonParser.parseString("{\"contact_mobile\":\"13800000003\",\"contact_name\":\"王芳\"}"));
            backend.store.map("contacts_top").add("13800000001", had);
        }
        signIn("13800000001");
        String me = AccountData.getInstance().getUsername();
        com.ralreno.oncon.data.db.TopContactHelper kept = new com.ralreno.oncon.data.db.TopContactHelper(me);
        com.ralreno.oncon.data.TopContactData wang = new com.ralreno.oncon.data.TopContactData();
        wang.contact_mobile = "13800000003";
        wang.contact_name = "王芳";
        wang.update_time = "2020-01-01 08:00:00";
        kept.add(new ArrayList<>(java.util.Collections.singletonList(wang)));
        com.ralreno.oncon.data.db.DatabaseMan.getInstance().getDB(me).execSQL("update topcontact set upd_time = 0");
        Activity tops = open(TopContactActivity.class, new Intent());
        com.ralreno.oncon.widget.LoadMoreListView rows = tops.findViewById(R.id.top_contact_listview);
        // the user pulls once the list fetched in the background is there
        waitFor("the fetched list shown and kept", () -> {
            com.ralreno.oncon.data.TopContactData first = kept.find();
            if (first != null && !"0".equals(first.upd_time)) {
                return true;
            }
            rows.triggerRefresh();
            return false;
        });
        rows.triggerRefresh();
        assertTrue(rowOf(rows, "王芳") >= 0);
        waitFor(() -> kept.findAll().size() == 1);
    }

    /** Job 5: a friend's profile shows the friend's enterprise from the server; the star works there too. */
    @Test
    public void friendProfileWithEnterpriseAndStar() throws Exception {
        login("13800000004");
        PersonInfoData person = new PersonInfoData();
        person.mobile = "13800000002";
        person.name = "李娜";
        Activity friend = open(FriendDetailActivity.class, new Intent("com.ralreno.oncon.frienddetail").putExtra("person", person));
        TextView enterprise = friend.findViewById(R.id.detail_entername);
        waitFor(() -> "华信科技".contentEquals(enterprise.getText()));
        TextView chat = friend.findViewById(R.id.friend_detail_TV_ChatOrInvite);
        waitFor(() -> app.getString(R.string.chat).contentEquals(chat.getText()));
        friend.findViewById(R.id.friend_detail_add_Top_contact).performClick();
        waitFor(() -> top("13800000004").toString().contains("13800000002"));
    }

    /** Job 7: the phone's contacts: the registered ones are the friends, all of them are searched. */
    @Test
    public void phoneContactFriends() throws Exception {
        PhoneContacts.fill("李娜", "13800000002", "赵强", "13900000001");
        login("13800000005");
        // the login starts the watch on the phone's contacts, which keeps the lists
        Intent watch = null;
        services.addAll(shadowOf(app).getAllStartedServices());
        for (Intent i : services) {
            if (SyncContactChangeService.class.getName().equals(i.getComponent().getClassName())) {
                watch = i;
            }
        }
        assertNotNull("the login starts the contact watch", watch);
        SyncContactChangeService watching = Robolectric.buildService(SyncContactChangeService.class, watch).create().get();
        waitFor(() -> unnamed.ObjectCache.loadObject(unnamed.LogTags.regPrefix + "13800000005", app) != null);
        // a later change of the phone's contacts saves them again, each once
        watching.syncContacts();
        assertEquals(2, ((java.util.List<?>) unnamed.ObjectCache.loadObject(unnamed.LogTags.allPrefix + "13800000005", app)).size());

        FriendActivity friends = open(FriendActivity.class, new Intent());
        AdapterView<?> rows = friends.findViewById(R.id.friend_LV);
        waitFor(() -> rows.getAdapter() != null && rowOf(rows, "李娜") >= 0);
        assertTrue(rowOf(rows, "赵强") < 0);
        friends.findViewById(R.id.common_title_Tex_2).performClick();
        waitFor(() -> rowOf(rows, "赵强") >= 0);
    }

    /** Job 12: the contact backup: switched on, the phone's contacts go to the server; the storage shows. */
    @Test
    public void contactBackupAndStorage() throws Exception {
        PhoneContacts.fill("王芳", "13800000003", "赵强", "13900000001");
        login("13800000004");
        Activity settings = open(PersonalContactSettingActivity.class, new Intent());
        TextView total = settings.findViewById(R.id.entTotalStorTV);
        waitFor(() -> "1G".contentEquals(total.getText()));
        settings.findViewById(R.id.togglebutton_syncpcontact).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent backup = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (SyncPersonalContactService.class.getName().equals(i.getComponent().getClassName())) {
                backup = i;
            }
        }
        assertNotNull("the switch starts the backup", backup);
        Robolectric.buildService(SyncPersonalContactService.class, backup).create().startCommand(0, 1);
        waitFor(() -> kept("contacts_backup", "13800000004").toString().contains("赵强"));
        // the storage screen lists what the backup keeps
        Activity storage = open(com.ralreno.oncon.activity.StorageAndBakupActivity.class, new Intent());
        assertTrue(shown(storage.findViewById(R.id.storageLL)).contains("通讯录"));
        // the restore: a new phone of the same user, holding only 刘洋, gets the server's contacts
        PhoneContacts.fill("刘洋", "13800000004");
        Intent watch = null;
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (SyncContactChangeService.class.getName().equals(i.getComponent().getClassName())) {
                watch = i;
            }
        }
        Robolectric.buildService(SyncContactChangeService.class, watch).create();
        waitFor(() -> unnamed.ObjectCache.loadObject(unnamed.LogTags.regPrefix + "13800000004", app) != null);
        // 全部联系人 is open while the sync restores; once the watch has saved the friends anew, it shows them
        FriendActivity friends = open(FriendActivity.class, new Intent());
        AdapterView<?> rows = friends.findViewById(R.id.friend_LV);
        waitFor(() -> rows.getAdapter() != null && rowOf(rows, "刘洋") >= 0);
        assertTrue(rowOf(rows, "王芳") < 0);
        MyApplication.getInstance().appPreferences.setSyncPersonalContactLastTime("0");
        Robolectric.buildService(SyncPersonalContactService.class, backup).create().startCommand(0, 1);
        waitFor(() -> com.ralreno.oncon.data.db.ContactManager.instance(app).search("").stream().anyMatch(f -> "赵强".equals(f.contactName)));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            return rowOf(rows, "王芳") >= 0;
        });
    }

    /** The backup's next sync brings to this phone what another phone of the user backed up since the last one. */
    @Test
    public void contactBackupBringsWhatAnotherPhoneBackedUp() throws Exception {
        synchronized (backend.store) {
            backend.store.map("contacts_backup").remove("13800000003");
        }
        PhoneContacts.fill("李娜", "13800000002");
        login("13800000003");
        Intent backup = new Intent(app, SyncPersonalContactService.class);
        Robolectric.buildService(SyncPersonalContactService.class, backup).create().startCommand(0, 1);
        // the sync ends at the time of its upload
        String[] synced = new String[1];
        waitFor(() -> kept("contacts_backup", "13800000003").toString().contains("\"time\":\""
                + (synced[0] = MyApplication.getInstance().appPreferences.getSyncPersonalContactLastTime()) + "\""));
        // her other phone backs 赵强 up; this one gets 刘洋
        synchronized (backend.store) {
            com.google.gson.JsonObject other = kept("contacts_backup", "13800000003").get(0).getAsJsonObject();
            other.addProperty("uuid", "u-other");
            other.addProperty("name", "赵强");
            other.addProperty("mphone1", "13900000001");
            other.addProperty("time", String.valueOf(Long.parseLong(synced[0]) + 1));
            backend.store.map("contacts_backup").get("13800000003").getAsJsonArray().add(other);
        }
        PhoneContacts.fill("李娜", "13800000002", "刘洋", "13800000004");
        Robolectric.buildService(SyncPersonalContactService.class, backup).create().startCommand(0, 1);
        waitFor(() -> kept("contacts_backup", "13800000003").toString().contains("刘洋"));
        waitFor(() -> com.ralreno.oncon.data.db.ContactManager.instance(app).search("").stream().anyMatch(f -> "赵强".equals(f.contactName)));
    }

    /** Job 8: a scanned card opens the add-friend screen with the server's nickname; adding opens the chat. */
    @Test
    public void addFriendFromAScannedCard() throws Exception {
        login("13800000005");
        AddFriendActivity add = open(AddFriendActivity.class, new Intent().putExtra("qrcode_mobile", "13800000004")
                .putExtra("qrcode_name", "刘洋").putExtra("isQRCode", true));
        TextView nickname = add.findViewById(R.id.add_friend_nickname_v);
        waitFor(() -> "刘洋".contentEquals(nickname.getText()));
        add.findViewById(R.id.add_friend_button).performClick();
        Intent chat = shadowOf(add).getNextStartedActivity();
        assertEquals("com.ralreno.oncon.app.im.ui.IMMessageListActivity", chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("data").contains("13800000004"));
    }

    /** Job 9: another user's group is found by its name and asked to join, with a note. */
    @Test
    public void searchAndJoinAGroup() throws Exception {
        post("group_add", "{\"type\":\"group_add\",\"creator\":\"13800000001\",\"group\":{\"name\":\"华信读书会\"}}");
        login("13800000003");
        Activity search = open(SearchGroupActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.join_group_searchEdit)).setText("读书会");
        search.findViewById(R.id.join_group_searchBtn).performClick();
        Activity result = next(search);
        AdapterView<?> rows = ((ElasticScrollView) result.findViewById(R.id.search_group_result_LV)).listView;
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        click(rows, 0);
        Activity info = next(result);
        assertEquals("华信读书会", ((TextView) info.findViewById(R.id.group_info_name)).getText().toString());
        info.findViewById(R.id.group_info_join_TV).performClick();
        Activity join = next(info);
        ((EditText) find(join.getWindow().getDecorView(), EditText.class)).setText("我是王芳");
        find(join.getWindow().getDecorView(), android.widget.Button.class).performClick();
        waitFor(() -> {
            synchronized (backend.store) {
                return backend.store.list("im_joins").toString().contains("我是王芳");
            }
        });
        // she is told a request was sent: the server keeps it for the owner to decide
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null && app.getString(R.string.join_group_sent).contentEquals(
                ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.group_op_result_text)).getText()));
    }

    /**
     * A pull begun on a result row reaches the list's scroll view from the finger's first move
     * (the row took its down): the header comes out from that move on, not by the finger's height.
     */
    @Test
    public void pullFromARowStartsAtItsFirstMove() {
        ElasticScrollView results = new ElasticScrollView(app);
        results.setRefreshable(true);
        View head = ((ViewGroup) results.getChildAt(0)).getChildAt(0);
        int hidden = head.getPaddingTop();
        results.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 100, 300, 0));
        assertEquals(hidden, head.getPaddingTop());
        results.onTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 100, 340, 0));
        assertEquals(hidden + 20, head.getPaddingTop());
    }

    /** Job 15: second-degree connections: a colleague's colleague of another enterprise, with its filter choices and detail. */
    @Test
    public void secondDegreeConnections() throws Exception {
        login("13800000002");
        Activity main = open(ConnectionsMainActivity.class, new Intent());
        main.findViewById(R.id.activity_connections_dist2).performClick();
        Activity two = next(main);
        View list = two.findViewById(R.id.pull_to_refresh_list_view);
        waitFor(() -> shown(list).toString().contains("陈静"));
        two.findViewById(R.id.filter_company_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof unnamed.ListPickerDialog && ShadowDialog.getLatestDialog().isShowing()
                && rowOf(ShadowDialog.getLatestDialog().findViewById(R.id.list_picker), "远航贸易") >= 0);

        // the person's detail opens on the row (it needs the person's own number)
        AdapterView<?> rows = (AdapterView<?>) find(list, android.widget.ListView.class);
        click(rows, rowOf(rows, "陈静"));
        Activity detail = next(two);
        assertFalse(detail.isFinishing());
        waitFor(() -> shown(detail.getWindow().getDecorView()).toString().contains("陈静"));
    }

    /** Job 15: a connection's card started with its rmid and relationship alone (no parcelled person) loads the person. */
    @Test
    public void connectionCardByItsRmid() throws Exception {
        login("13800000002");
        Activity card = open(ConnectionsDetailActivity.class, new Intent().putExtra("rmid", "13800000001").putExtra("relationship", "1"));
        waitFor(() -> card.findViewById(R.id.pull_to_refresh_list_empty).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.connections_friend), ((TextView) card.findViewById(R.id.detail_header_bottom_txt)).getText().toString());
    }

    /**
     * Jobs 11 and 15: 张伟 adds a work experience on its form; 李娜 opens 张伟's card among her
     * connections, sees it under the background and opens it.
     */
    @Test
    public void workExperienceShownToAConnection() throws Exception {
        login("13800000001");
        Activity form = open(com.ralreno.oncon.activity.WorkExperienceDetailActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.work_exp_company)).setText("经历测试科技");
        ((EditText) form.findViewById(R.id.work_exp_position)).setText("高级工程师");
        ((EditText) form.findViewById(R.id.work_exp_time)).setText("2015-2020");
        ((EditText) form.findViewById(R.id.work_exp_description)).setText("负责移动客户端研发");
        form.findViewById(R.id.work_exp_save).performClick();
        waitFor(form::isFinishing);
        assertTrue(kept("contacts_work_experience", "13800000001").toString().contains("经历测试科技"));
        AccountData.getInstance().clearCurrAcc();

        login("13800000002");
        Activity card = connectionCard("张伟");
        View background = card.findViewById(R.id.bg_form_list_view);
        waitFor(() -> shown(background).contains("经历测试科技"));
        View row = null;
        for (int i = 0; i < ((ViewGroup) background).getChildCount(); i++) {
            if (shown(((ViewGroup) background).getChildAt(i)).contains("经历测试科技")) {
                row = ((ViewGroup) background).getChildAt(i);
            }
        }
        row.performClick();
        Activity job = next(card);
        assertEquals("负责移动客户端研发", ((TextView) job.findViewById(R.id.experience_detail_description_txt)).getText().toString());
        assertTrue(shown(job.findViewById(R.id.experience_detail_position_item)).contains("高级工程师"));
    }

    /** Job 15: 李娜 reports 张伟 from his connections card (the title's menu, 举报); the server keeps it. */
    @Test
    public void reportAConnectionFromTheirCard() throws Exception {
        login("13800000002");
        Activity card = connectionCard("张伟");
        card.findViewById(R.id.menu_bar_more_btn).performClick();
        android.widget.PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        AdapterView<?> rows = menu.getContentView().findViewById(R.id.pop_menu_list_view);
        int report = rowOf(rows, app.getString(R.string.report));
        rows.getAdapter().getView(report, null, (ViewGroup) rows).performClick();
        Activity complain = next(card);

        AdapterView<?> reasons = complain.findViewById(R.id.complain_reasons_listview);
        reasons.getAdapter().getView(rowOf(reasons, "虚假身份"), null, (ViewGroup) reasons).performClick();
        ((EditText) complain.findViewById(R.id.other_complain_reason)).setText("冒充他人借钱");
        complain.findViewById(R.id.menu_bar_right_btn).performClick();
        waitFor(complain::isFinishing);
        synchronized (backend.store) {
            String kept = backend.store.list("contacts_complaints").toString();
            assertTrue(kept, kept.contains("\"target_mobile\":\"13800000001\",\"reasons\":\"2\",\"othercause\":\"冒充他人借钱\""));
        }
    }

    /** Job 15 refused: the server takes no report; the app says it failed and the screen stays for another try. */
    @Test
    public void aReportTheServerRefusesIsToldAndTheScreenStays() throws Exception {
        login("13800000002");
        Backend.Handler kept = backend.handler("connections_complain");
        backend.type("connections_complain", r -> Response.json(Backend.answer("1", "举报失败")));
        try {
            Activity complain = open(com.ralreno.oncon.activity.connections.ComplainActivity.class,
                    new Intent().putExtra("mobile", "13800000001"));
            ((EditText) complain.findViewById(R.id.other_complain_reason)).setText("冒充他人借钱");
            complain.findViewById(R.id.menu_bar_right_btn).performClick();
            waitFor(() -> app.getString(R.string.fail).equals(lastToast()));
            assertFalse(complain.isFinishing());
        } finally {
            backend.type("connections_complain", kept);
        }
    }

    /** Job 10: put a contact on the blacklist from the contact's settings; the blacklist shows it. */
    @Test
    public void blacklistFromTheContactSettings() throws Exception {
        login("13800000002");
        Activity settings = open(ContactDetailRightSettingActivity.class, new Intent().putExtra("mobile", "13800000004"));
        CheckBox black = (CheckBox) find(settings.getWindow().getDecorView(), CheckBox.class);
        waitFor(black::isEnabled);
        black.performClick();
        waitFor(() -> kept("contacts_blacklist", "13800000002").toString().contains("13800000004"));

        BlackListActivity list = open(BlackListActivity.class, new Intent());
        AdapterView<?> rows = list.findViewById(R.id.black_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        // privacy: who may see my profile: only me
        Activity privacy = open(PrivateConfigActivity.class, new Intent());
        AdapterView<?> profile = privacy.findViewById(R.id.private_config_profile_list);
        shadowOf(Looper.getMainLooper()).idle();
        click(profile, 0);
        waitFor(() -> {
            synchronized (backend.store) {
                JsonElement c = backend.store.map("contacts_private_config").get("13800000002");
                return c != null && "1".equals(c.getAsJsonObject().get("pinfo").getAsString());
            }
        });
    }

    /** Job 11: my profile: the sex chosen is kept and shown again; a shipping address is added. */
    @Test
    public void profileSexAndShippingAddress() throws Exception {
        login("13800000003");
        SelfInfoActivity self = open(SelfInfoActivity.class, new Intent());
        self.findViewById(R.id.more_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "2".equals(profile("13800000003", "sex")));
        SelfInfoActivity again = open(SelfInfoActivity.class, new Intent());
        String[] sexes = app.getResources().getStringArray(R.array.Sex);
        waitFor(() -> sexes[1].contentEquals(((TextView) again.findViewById(R.id.sex_value)).getText()));

        AddAddressActivity add = open(AddAddressActivity.class, new Intent());
        // the save the user taps stands in the title
        assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.common_title_TV_right).getVisibility());
        ((EditText) add.findViewById(R.id.name_value)).setText("王芳");
        ((EditText) add.findViewById(R.id.phone_value)).setText("13800000003");
        add.findViewById(R.id.area).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, 10001, new Intent().putExtra("areaInfo", "北京市 海淀区").putExtra("areaCode", "110108"));
        ((EditText) add.findViewById(R.id.detail_address_value)).setText("中关村大街1号");
        ((EditText) add.findViewById(R.id.postal_code_value)).setText("100080");
        add.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(add::isFinishing);
        assertTrue(kept("contacts_addresses", "13800000003").toString().contains("中关村大街1号"));

        SettingRecGoodsActivity addresses = open(SettingRecGoodsActivity.class, new Intent());
        AdapterView<?> rows = addresses.findViewById(R.id.All_Rec_List);
        waitFor(() -> rowOf(rows, "中关村大街1号") >= 0);

        // a tag on the card
        Activity tag = open(AddTagActivity.class, new Intent());
        ((EditText) tag.findViewById(R.id.addtag_ET_tag)).setText("篮球");
        tag.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> "篮球".equals(profile("13800000003", "tags")));
    }

    /** An address edited from the list without picking its area again keeps its district. */
    @Test
    public void anEditedAddressKeepsItsDistrict() throws Exception {
        login("13800000003");
        AddAddressActivity add = open(AddAddressActivity.class, new Intent());
        ((EditText) add.findViewById(R.id.name_value)).setText("王芳");
        ((EditText) add.findViewById(R.id.phone_value)).setText("13800000003");
        add.findViewById(R.id.area).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, 10001, new Intent().putExtra("areaInfo", "北京市 海淀区").putExtra("areaCode", "110108"));
        ((EditText) add.findViewById(R.id.detail_address_value)).setText("中关村大街2号");
        ((EditText) add.findViewById(R.id.postal_code_value)).setText("100080");
        add.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(add::isFinishing);

        SettingRecGoodsActivity addresses = open(SettingRecGoodsActivity.class, new Intent());
        AdapterView<?> rows = addresses.findViewById(R.id.All_Rec_List);
        waitFor(() -> rowOf(rows, "中关村大街2号") >= 0);
        click(rows, rowOf(rows, "中关村大街2号"));
        Activity edit = next(addresses);
        ((EditText) edit.findViewById(R.id.detail_address_value)).setText("中关村大街3号");
        edit.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> kept("contacts_addresses", "13800000003").toString().contains("中关村大街3号"));
        JsonElement edited = null;
        for (JsonElement a : kept("contacts_addresses", "13800000003")) {
            edited = a.toString().contains("中关村大街3号") ? a : edited;
        }
        assertEquals("\"110108\"", String.valueOf(edited.getAsJsonObject().get("district")));
    }

    /** Job 13: switch to the second enterprise; the app keeps its code and the server its choice. */
    @Test
    public void switchOrganisation() throws Exception {
        signIn("13800000001");
        // the confirm the user taps stands in the title
        assertEquals(android.view.View.VISIBLE, open(ChooseOrganizationActivity.class, new Intent())
                .findViewById(R.id.common_title_TV_right).getVisibility());
        switchTo("远航贸易");
        waitFor(() -> "10002".equals(MyApplication.getInstance().appPreferences.getEnterCode()));
        // the app center names the enterprise the user works in now
        waitFor(() -> "远航贸易".equals(MyApplication.getInstance().appPreferences.getCompanyName()));
        synchronized (backend.store) {
            assertEquals("10002", backend.store.map("contacts_primary").get("13800000001").getAsString());
        }
    }

    /** Job 16: the customer directory of the enterprise: its group, its customer, one added by the admin. */
    @Test
    public void customerDirectory() throws Exception {
        login("13800000001");
        switchTo("华信科技");
        waitFor(() -> "10001".equals(MyApplication.getInstance().appPreferences.getEnterCode()));
        OrgActivity top = open(OrgActivity.class, new Intent());
        AdapterView<?> rows = top.findViewById(R.id.list);
        waitFor(() -> rowOf(rows, "重点客户") >= 0);
        click(rows, rowOf(rows, "重点客户"));
        Activity group = next(top);
        AdapterView<?> customers = group.findViewById(R.id.list);
        waitFor(() -> rowOf(customers, "赵强") >= 0);
        // the customer's card shows the number
        click(customers, rowOf(customers, "赵强"));
        AdapterView<?> numbers = next(group).findViewById(R.id.friend_detail_LV_mobile);
        waitFor(() -> rowOf(numbers, "13900000001") >= 0);

        // the admin may manage the directory: the add button shows, and each customer's edit button
        View addButton = group.findViewById(R.id.common_title_TV_right);
        waitFor(() -> addButton.getVisibility() == View.VISIBLE);
        addButton.performClick();
        Activity add = next(group);
        ((EditText) add.findViewById(R.id.name)).setText("孙丽");
        ((EditText) add.findViewById(R.id.mphone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.nickname)).setText("孙经理");
        add.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> backend.store.list("enterprises").toString().contains("孙丽"));

        View row = customers.getAdapter().getView(rowOf(customers, "赵强"), null, (ViewGroup) customers);
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit).getVisibility());
        row.findViewById(R.id.edit).performClick();
        Activity edit = next(group);
        // the office phone is shown and kept with the rest
        EditText officePhone = edit.findViewById(R.id.ophone);
        assertEquals("010-65000001", officePhone.getText().toString());
        officePhone.setText("010-65000009");
        ((EditText) edit.findViewById(R.id.nickname)).setText("赵董");
        edit.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> backend.store.list("enterprises").toString().contains("赵董"));
        assertTrue(backend.store.list("enterprises").toString().contains("010-65000009"));
        waitFor(() -> edit.isFinishing());
    }

    /** Job 16: Enter in a new customer's email field checks the form as the title button does, and adds once. */
    @Test
    public void customerAddedWithTheEnterKey() throws Exception {
        login("13800000001");
        switchTo("华信科技");
        waitFor(() -> "10001".equals(MyApplication.getInstance().appPreferences.getEnterCode()));
        Activity add = open(CustomerAddActivity.class, new Intent()
                .putExtra("enter_code", "10001").putExtra("dept_id", "c1").putExtra("dept_name", "重点客户"));
        EditText email = add.findViewById(R.id.email);
        email.setText("sunli@kehu.local");
        pressEnter(email);
        assertEquals(app.getString(R.string.empty_enter_name), lastToast());

        ((EditText) add.findViewById(R.id.name)).setText("孙丽");
        ((EditText) add.findViewById(R.id.mphone)).setText("13900000002");
        ((EditText) add.findViewById(R.id.nickname)).setText("孙经理");
        pressEnter(email);
        waitFor(() -> add.isFinishing());
        String customers = backend.store.list("enterprises").toString();
        assertEquals(2, customers.split("\"client_name\"", -1).length - 1);
        assertTrue(customers.contains("孙丽"));
    }

    /** The Enter key pressed and let go on the view, as a keyboard sends it. */
    private static void pressEnter(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an enterprise on the organisation screen and confirms the switch. */
    private void switchTo(String name) throws Exception {
        ChooseOrganizationActivity choose = open(ChooseOrganizationActivity.class, new Intent());
        AdapterView<?> rows = choose.findViewById(R.id.org_listview);
        waitFor(() -> rowOf(rows, name) >= 0);
        click(rows, rowOf(rows, name));
        choose.findViewById(R.id.common_title_TV_right).performClick();
        // the switch syncs the company list again (AppUtil.resetAccountData); it ends here: a sync
        // still writing the preferences when the test's end resets them waits for ever, and every
        // later sync is refused while it runs (CompanyListSync runs one at a time)
        waitFor(() -> MyApplication.getInstance().appPreferences.getSynCompanyLastTime() > 0);
    }

    /** Job 16: the enterprise admin adds a department in the tree editor; members' sync gets it. */
    @Test
    public void adminAddsADepartment() throws Exception {
        signIn("13800000001");
        EnterpriseEditTreeActivity tree = open(EnterpriseEditTreeActivity.class, new Intent().putExtra("enterNum", "10001"));
        AdapterView<?> rows = tree.findViewById(R.id.treeList);
        waitFor(() -> rowOf(rows, "华信科技") >= 0);
        tree.findViewById(R.id.addBranch).performClick();
        Activity add = next(tree);
        ((EditText) add.findViewById(R.id.nameEdit)).setText("财务部");
        add.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(() -> backend.store.list("enterprises").toString().contains("财务部"));

        // the next sync of a member brings the new department
        AppUtil.startSynServiceWithAlerts(false, false);
        runSync(startedSync());
        waitFor(() -> deptNames("10001").contains("财务部"));
    }

    /**
     * Job 16: an add reloads the tree editor while its root is open; its rows change on the main
     * thread alone, so the list never holds other rows than its view was told of.
     */
    @Test
    public void treeEditorReloadsItsRowsOnTheMainThread() throws Exception {
        signIn("13800000001");
        EnterpriseEditTreeActivity tree = open(EnterpriseEditTreeActivity.class, new Intent().putExtra("enterNum", "10001"));
        AdapterView<?> rows = tree.findViewById(R.id.treeList);
        waitFor(() -> rowOf(rows, "华信科技") >= 0);
        click(rows, rowOf(rows, "华信科技"));
        tree.findViewById(R.id.addBranch).performClick();
        Intent addition = shadowOf(tree).peekNextStartedActivityForResult().intent;
        Activity add = next(tree);
        ((EditText) add.findViewById(R.id.nameEdit)).setText("行政部");
        add.findViewById(R.id.common_title_TV_right).performClick();
        waitFor(add::isFinishing);
        shadowOf(tree).receiveResult(addition, shadowOf(add).getResultCode(), null);
        for (int i = 0; i < 400 && rows.getCount() != 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            assertEquals("the rows the list was told of", rows.getCount(), rows.getAdapter().getCount());
        }
        click(rows, rowOf(rows, "华信科技"));
        assertTrue(rowOf(rows, "行政部") > 0);
    }

    /** The enterprise admin deletes a department in its editor; the editor closes once the server removed it. */
    @Test
    public void adminDeletesADepartment() throws Exception {
        post("create_deptment", "{\"type\":\"create_deptment\",\"fromusername\":\"13800000001\",\"enter_code\":\"10001\","
                + "\"dept_name\":\"后勤部\"}");
        signIn("13800000001");
        EnterpriseEditTreeActivity tree = open(EnterpriseEditTreeActivity.class, new Intent().putExtra("enterNum", "10001"));
        AdapterView<?> rows = tree.findViewById(R.id.treeList);
        waitFor(() -> rowOf(rows, "华信科技") >= 0);
        click(rows, rowOf(rows, "华信科技"));
        waitFor(() -> rowOf(rows, "后勤部") >= 0);
        rows.getAdapter().getView(rowOf(rows, "后勤部"), null, (ViewGroup) rows).findViewById(R.id.deptArrow).performClick();
        Activity edit = next(tree);
        edit.findViewById(R.id.delBranch).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(edit::isFinishing);
    }

    /**
     * Job 2: a device that never synced gets the whole directory at login; signing in again on it
     * brings what changed since (a new member) and stores nobody twice.
     */
    @Test
    public void reLoginKeepsOneCopyOfTheDirectory() throws Exception {
        signIn("13800000002");
        int before = count("select count(*) from member where enter_code=?", "10001");
        assertTrue(before > 0);
        String synced = AccountData.getInstance().getLasttime();
        assertFalse("0".equals(synced));
        post("add_member", "{\"type\":\"add_member\",\"fromusername\":\"13800000001\",\"enter_code\":\"10001\","
                + "\"dept_id\":\"" + memberColumn("10001", "13800000002", "deptid")
                + "\",\"data\":[{\"emp_name\":\"周敏\",\"emp_mobile\":\"13900000251\"}]}");

        runSync(loginAgain("13800000002"));
        assertEquals(before + 1, count("select count(*) from member where enter_code=?", "10001"));
        assertEquals(1, count("select count(*) from org where enter_code=?", "10001"));
        assertEquals("周敏", memberColumn("10001", "13900000251", "name"));
    }

    /**
     * Job 17: the contact picker hands its choice on as each caller reads it: members picked for
     * a new group (12) go to the group's create screen with the chat partner, a forwarded text
     * (10) and a public account's card (16) open the chosen chat with what it sends.
     */
    @Test
    public void contactPickerHandsOnTheChoice() throws Exception {
        signIn("13800000001");
        MemberData li = new MemberData();
        li.mobile = "13800000002";
        li.name = "李娜";

        ContactMsgCenterActivity pick = open(ContactMsgCenterActivity.class,
                new Intent().putExtra("launch", 12).putExtra("onconid", "13800000002"));
        SelectionManager.getInstance().add("13800000003", li);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SelectionManager.getInstance().getSelectedMap().containsKey("13800000002"));
        pick.findViewById(R.id.selectedlist_Button_ok).performClick();
        Intent create = shadowOf(pick).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(1, create.getIntExtra("launch", 0));
        assertEquals(2, SelectionManager.getInstance().getCount());
        SelectionManager.getInstance().clear();

        pick = open(ContactMsgCenterActivity.class, new Intent().putExtra("launch", 10)
                .putExtra("contentType", 0).putExtra("content", "报价单已更新"));
        SelectionManager.getInstance().add("13800000002", li);
        pick.findViewById(R.id.selectedlist_Button_ok).performClick();
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(10, chat.getIntExtra("mLaunchMode", 0));
        assertEquals("13800000002", chat.getStringExtra("data"));
        assertEquals("报价单已更新", chat.getStringExtra("parseMsg"));
        SelectionManager.getInstance().clear();

        pick = open(ContactMsgCenterActivity.class, new Intent().putExtra("launch", 16)
                .putExtra("id", "pa_9001").putExtra("name", "华信服务号"));
        SelectionManager.getInstance().add("13800000002", li);
        pick.findViewById(R.id.selectedlist_Button_ok).performClick();
        chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(16, chat.getIntExtra("mLaunchMode", 0));
        assertEquals("13800000002", chat.getStringExtra("data"));
        assertEquals("pa_9001", chat.getStringExtra("id"));
        assertEquals("华信服务号", chat.getStringExtra("name"));
        SelectionManager.getInstance().clear();
    }

    /** A video another app shares by a content address with no file path behind it opens the picker, which hands it on to the chosen chat. */
    @Test
    public void videoSharedByAnotherAppGoesToTheChosenChat() throws Exception {
        signIn("13800000001");
        MemberData li = new MemberData();
        li.mobile = "13800000002";
        li.name = "李娜";
        ContactMsgCenterActivity pick = open(ContactMsgCenterActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("video/mp4").putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://com.example.files/share/clip.mp4")));
        SelectionManager.getInstance().add("13800000002", li);
        pick.findViewById(R.id.selectedlist_Button_ok).performClick();
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(23, chat.getIntExtra("mLaunchMode", 0));
        assertEquals("video/mp4", chat.getStringExtra("mimeType"));
        SelectionManager.getInstance().clear();
    }

    /**
     * Job 3: the organisation list tells who manages a tree; its admin gets the management entry
     * at the top of the department tree, a plain member doesn't.
     */
    @Test
    public void adminGetsTheManagementEntry() throws Exception {
        signIn("13800000002");
        unnamed.CompanyListSync.startSync();
        waitFor(() -> MyApplication.getInstance().appPreferences.getSynCompanyLastTime() > 0);
        assertFalse(MyApplication.getInstance().appPreferences.isManageTeam());

        signIn("13800000001");
        unnamed.CompanyListSync.startSync();
        waitFor(() -> MyApplication.getInstance().appPreferences.getSynCompanyLastTime() > 0);
        assertTrue(MyApplication.getInstance().appPreferences.isManageTeam());
        DepartmentActivity tree = open(DepartmentActivity.class,
                new Intent().putExtra("org_enter_code", "10001").putExtra("org_enter_name", "华信科技"));
        View manage = tree.findViewById(R.id.common_title_TV_right);
        assertEquals(View.VISIBLE, manage.getVisibility());
        manage.performClick();
        Intent web = shadowOf(tree).getNextStartedActivity();
        assertEquals(AppConfig2.orgManageUrl, web.getStringExtra("url"));
        assertEquals("10001", web.getStringExtra("manageentercode"));
    }

    /**
     * Job 18: a followed public account's menu shows in its chat once its menus are fetched, and
     * a tap on an item opens its page.
     */
    @Test
    public void publicAccountMenuInItsChat() throws Exception {
        synchronized (backend.store) {
            com.google.gson.JsonObject account = com.google.gson.JsonParser.parseString("{\"pubaccount_id\":\"gz_c2_desk\","
                    + "\"pubaccount_name\":\"华信服务台\",\"model\":\"dev\",\"menus\":[{\"name\":\"报修\",\"type\":\"view\","
                    + "\"url\":\"http://localhost/h5/desk/repair\"}]}").getAsJsonObject();
            backend.store.seed().getAsJsonArray("public_accounts").add(account);
            backend.store.list("pa_follows").add(com.google.gson.JsonParser.parseString(
                    "{\"user\":\"13800000005\",\"id\":\"gz_c2_desk\",\"receive\":\"1\"}"));
        }
        signIn("13800000005");
        unnamed.PublicAccountManager accounts = new unnamed.PublicAccountManager(app);
        accounts.syncIfStale(true, false);
        waitFor(() -> accounts.findAccount("gz_c2_desk") != null);
        // what the follow notice does: the account's model and menus are fetched
        accounts.refreshAccount(accounts.findAccount("gz_c2_desk"), false, true);

        // the chat screen binds the music service
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.ralreno.oncon.music.MusicService.class), Robolectric.setupService(
                com.ralreno.oncon.music.MusicService.class).onBind(null));
        Activity chat = open(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class,
                new Intent().putExtra("data", "gz_c2_desk"));
        AdapterView<?> menu = chat.findViewById(R.id.im_inputbar_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(0, rowOf(menu, "报修"));
        click(menu, 0);
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals("http://localhost/h5/desk/repair", page.getStringExtra("url"));
    }

    /**
     * Job 18: a followed account that asks for the location asks for consent when its chat
     * opens; the consent reaches the server (public_account_geo_set) and the app keeps it.
     */
    @Test
    public void publicAccountAsksForTheLocationInItsChat() throws Exception {
        String id = "gz_c3_bus" + System.nanoTime();
        synchronized (backend.store) {
            com.google.gson.JsonObject account = com.google.gson.JsonParser.parseString("{\"pubaccount_id\":\"" + id
                    + "\",\"pubaccount_name\":\"公交到站提醒\",\"model\":\"dev\",\"report_status\":\"1/60\"}").getAsJsonObject();
            backend.store.seed().getAsJsonArray("public_accounts").add(account);
            backend.store.list("pa_follows").add(com.google.gson.JsonParser.parseString(
                    "{\"user\":\"13800000004\",\"id\":\"" + id + "\",\"receive\":\"1\"}"));
        }
        signIn("13800000004");
        unnamed.PublicAccountManager accounts = new unnamed.PublicAccountManager(app);
        accounts.syncIfStale(true, false);
        waitFor(() -> accounts.findAccount(id) != null);

        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                com.ralreno.oncon.music.MusicService.class), Robolectric.setupService(
                com.ralreno.oncon.music.MusicService.class).onBind(null));
        org.robolectric.android.controller.ActivityController<com.ralreno.oncon.app.im.ui.IMMessageListActivity> chat =
                Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class,
                        new Intent(app, com.ralreno.oncon.app.im.ui.IMMessageListActivity.class).putExtra("data", id)).setup();
        try {
            String asks = app.getString(R.string.public_account_geo_set_memo);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && asks.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> {
                synchronized (backend.store) {
                    for (JsonElement f : backend.store.list("pa_follows")) {
                        if (f.toString().contains(id) && f.toString().contains("\"geo\":\"1\"")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            waitFor(() -> "1/60".equals(accounts.findAccount(id).hasorder));
        } finally {
            // the chat's reports stop with it
            chat.pause().stop().destroy();
        }
    }

    /**
     * Job 9: typing "@" in a group chat opens the group's members, as the server lists them; the
     * one picked comes back as the mention.
     */
    @Test
    public void atAMemberOfAGroup() throws Exception {
        post("group_add", "{\"type\":\"group_add\",\"creator\":\"13800000001\",\"group\":{\"name\":\"研发周会群\","
                + "\"members\":[\"13800000002\"]}}");
        String gid;
        synchronized (backend.store) {
            gid = null;
            for (java.util.Map.Entry<String, JsonElement> e : backend.store.map("im_groups").entrySet()) {
                if (e.getValue().toString().contains("研发周会群")) {
                    gid = e.getKey();
                }
            }
        }
        signIn("13800000001");
        Activity pick = open(com.ralreno.oncon.app.im.ui.IMGroupMemberListActivity.class, new Intent().putExtra("groupId", gid));
        View[] li = {null};
        waitFor(() -> (li[0] = textView(pick.getWindow().getDecorView(), "李娜")) != null);
        View row = li[0];
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent picked = shadowOf(pick).getResultIntent();
        assertEquals(10001, shadowOf(pick).getResultCode());
        com.ralreno.oncon.data.AtData at = (com.ralreno.oncon.data.AtData) picked.getSerializableExtra("atData");
        assertEquals("13800000002", at.membermobile);
        assertEquals("@李娜 ", at.memberName);
    }

    /**
     * Job 14: the home's businesses row lists the businesses the user belongs to; its title
     * opens the square with every business.
     */
    @Test
    public void myBusinessesAndTheSquare() throws Exception {
        signIn("13800000001");
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        AdapterView<?> home = main.findViewById(R.id.org_listview);
        String businesses = app.getString(R.string.org_category_right);
        waitFor(() -> rowOf(home, businesses) >= 0);
        click(home, rowOf(home, businesses));
        Activity mine = next(main);
        AdapterView<?> joined = mine.findViewById(R.id.busi_listview);
        waitFor(() -> rowOf(joined, "老北京炸酱面馆") >= 0);
        assertEquals(1, joined.getAdapter().getCount() - ((android.widget.ListView) joined).getFooterViewsCount());

        mine.findViewById(R.id.common_title_TV_right).performClick();
        Activity square = next(mine);
        AdapterView<?> all = square.findViewById(R.id.busi_listview);
        waitFor(() -> rowOf(all, "老北京炸酱面馆") >= 0 && rowOf(all, "速达打印复印中心") >= 0);
    }

    /** Two who ask for the nickname of one number while its lookup is pending are both told it. */
    @Test
    public void nicknameLookupTellsEachWhoAsked() throws Exception {
        List<String> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        synchronized (backend.store) {
            // the server answers once both have asked
            NickNameData.getInstance().loadNickName("13800000002", true, (mobile, name) -> told.add("first " + name));
            NickNameData.getInstance().loadNickName("13800000002", true, (mobile, name) -> told.add("second " + name));
        }
        waitFor(() -> told.contains("first 李娜") && told.contains("second 李娜"));
    }

    // ------------------------------------------------------------------ helpers

    private static View textView(View v, String text) {
        return withText(v, text);
    }

    private int count(String sql, String arg) {
        net.sqlcipher.database.SQLiteDatabase db = com.ralreno.oncon.data.db.DatabaseMan.getInstance()
                .getDB(AccountData.getInstance().getUsername());
        android.database.Cursor c = db.rawQuery(sql, new String[]{arg});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private List<String> deptNames(String enterCode) {
        List<String> names = new ArrayList<>();
        android.database.Cursor c = null;
        net.sqlcipher.database.SQLiteDatabase db = com.ralreno.oncon.data.db.DatabaseMan.getInstance()
                .getDB(AccountData.getInstance().getUsername());
        c = db.rawQuery("select deptname from department where enter_code=?", new String[]{enterCode});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    private String memberColumn(String enterCode, String mobile, String column) {
        net.sqlcipher.database.SQLiteDatabase db = com.ralreno.oncon.data.db.DatabaseMan.getInstance()
                .getDB(AccountData.getInstance().getUsername());
        android.database.Cursor c = db.rawQuery("select " + column + " from member where enter_code=? and mobile=?",
                new String[]{enterCode, mobile});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private JsonArray kept(String table, String mobile) {
        synchronized (backend.store) {
            JsonElement list = backend.store.map(table).get(mobile);
            return list == null ? new JsonArray() : list.getAsJsonArray().deepCopy();
        }
    }

    private String profile(String mobile, String field) {
        synchronized (backend.store) {
            JsonElement p = backend.store.map("contacts_profiles").get(mobile);
            return p == null || !p.getAsJsonObject().has(field) ? null : p.getAsJsonObject().get(field).getAsString();
        }
    }

    /** Signs in on the login screen; the login starts the directory sync, which runs here. */
    private void signIn(String mobile) throws Exception {
        runSync(login(mobile));
    }

    /** Signs in on the login screen: the directory sync that the login starts. */
    private Intent login(String mobile) throws Exception {
        AccountData.getInstance().clearCurrAcc();
        return loginAgain(mobile);
    }

    /** Signs in on the login screen of this device, as it stands. */
    private Intent loginAgain(String mobile) throws Exception {
        pressLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, PASSWORD);
        awaitSession(mobile);
        return startedSync();
    }

    /** The directory sync service started last. */
    private Intent startedSync() throws Exception {
        Intent sync = null;
        for (int i = 0; i < 200 && sync == null; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                services.add(started);
            }
            if (started == null) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            } else if (SynService.class.getName().equals(started.getComponent().getClassName())) {
                sync = started;
            }
        }
        assertNotNull("the directory sync is started", sync);
        return sync;
    }

    /** Runs the directory sync service until it tells its end (a sync_result other than "-2"). */
    private void runSync(Intent sync) throws Exception {
        final boolean[] done = {false};
        BroadcastReceiver end = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] |= !"-2".equals(intent.getStringExtra("sync_result"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(end, new IntentFilter(UserAccountManager.ACTION_SYNC_FINISHED));
        ServiceController<SynService> service = Robolectric.buildService(SynService.class, sync).create().startCommand(0, 1);
        try {
            waitFor(() -> done[0]);
        } finally {
            service.destroy();
            LocalBroadcastManager.getInstance(app).unregisterReceiver(end);
        }
    }

    private List<String> orgNames() {
        List<String> names = new ArrayList<>();
        List<Orgnization> orgs = new OrgHelper(AccountData.getInstance().getUsername()).findAll();
        if (orgs != null) {
            for (Orgnization o : orgs) {
                names.add(o.enter_name);
            }
        }
        return names;
    }

    private JsonArray top(String mobile) {
        return kept("contacts_top", mobile);
    }

    /** The connections card of a first-degree connection, opened from the connections' list. */
    private Activity connectionCard(String name) throws Exception {
        Activity main = open(ConnectionsMainActivity.class, new Intent());
        main.findViewById(R.id.activity_connections_dist1).performClick();
        Activity one = next(main);
        View list = one.findViewById(R.id.pull_to_refresh_list_view);
        waitFor(() -> shown(list).toString().contains(name));
        AdapterView<?> rows = (AdapterView<?>) find(list, android.widget.ListView.class);
        click(rows, rowOf(rows, name));
        Activity card = next(one);
        waitFor(() -> shown(card.getWindow().getDecorView()).toString().contains(name));
        return card;
    }

    /** The screen that the activity started last, brought up. */
    private Activity next(Activity from) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen is started", intent);
        Class<? extends Activity> screen = intent.getComponent() != null
                ? Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class)
                : Class.forName(app.getPackageManager().resolveActivity(intent, 0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(AdapterView<?> list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(row, null, (ViewGroup) list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row of the list whose view shows the text, or -1. */
    private static int rowOf(AdapterView<?> list, String text) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            try {
                View v = list.getAdapter().getView(i, null, (ViewGroup) list);
                for (String shown : texts(v)) {
                    if (shown.contains(text)) {
                        return i;
                    }
                }
            } catch (RuntimeException e) {
                // a header row that needs its own parent
            }
        }
        return -1;
    }

    /** The texts shown, lists' rows included. */
    private static List<String> shown(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            all.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

    private static List<String> texts(View v) {
        List<String> all = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            all.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all;
    }

}
