package com.ralreno.oncon.social;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreno.business.activity.MerchantCommentActivity;
import com.ralreno.business.activity.MerchantDetailsActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.activity.BusiSquareActivity;
import com.ralreno.oncon.activity.MyBusinessActivity;
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccUnAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountSearchActivity;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketView;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
import com.ralreno.oncon.app.im.ui.IMListView;
import com.ralreno.oncon.app.mall.MallListActivity;
import com.ralreno.oncon.data.PublicAccountData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Response;
import backend.Social;
import unnamed.AppConfig2;
import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;

/** Public accounts, lucky packets, the mall and merchants, as 陈静 (13800000005) uses them. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    static final String ME = "13800000005";

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = TestServers.backend();
        // each sign-in's start tasks in their own queue, as in FriendCircleJobsTest: in one queue,
        // those of the tests before would hold back the IM engine's start
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        TestServers.signIn(ME, "123456");
    }

    private boolean following(String id) {
        return follow(id) != null;
    }

    /** Job 6: my phone's followed list takes each change by the server's notice (type=21) over XMPP. */
    @Test
    public void followAPublicAccountFromTheIndustryListThenUnfollowIt() throws Exception {
        open(com.ralreno.oncon.activity.FragmentMainActivity.class);
        try {
            imOnline(ME);
            followThenUnfollow();
        } finally {
            // the main screen closed: its chat list queues nothing for the tests after
            closeScreens();
            signOutIm();
        }
    }

    private void followThenUnfollow() throws Exception {
        unnamed.PublicAccountManager mine = new unnamed.PublicAccountManager(RuntimeEnvironment.getApplication());
        PublicAccountListActivity list = Robolectric.buildActivity(PublicAccountListActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.detail_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        PublicAccountData account = (PublicAccountData) rows.getAdapter().getItem(0);
        assertEquals("每日早报", account.name);
        // laid out on a phone's screen, the industries stand down the left beside their accounts
        android.view.View screen = list.getWindow().getDecorView();
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        android.view.View industries = list.findViewById(R.id.indicator);
        assertTrue(industries.getRight() <= rows.getLeft() && industries.getBottom() > rows.getTop());
        rows.performItemClick(rows, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PublicAccUnAttentionActivity.class.getName(), open.getComponent().getClassName());

        PublicAccUnAttentionActivity unfollowed = Robolectric.buildActivity(PublicAccUnAttentionActivity.class, open)
                .setup().get();
        unfollowed.findViewById(R.id.add_attention).performClick();
        waitFor(() -> following("gz1001"));
        waitFor(unfollowed::isFinishing);
        waitFor(() -> mine.findAccount("gz1001") != null);

        Intent manage = new Intent(RuntimeEnvironment.getApplication(), PublicAccAttentionActivity.class)
                .putExtra("publicAccountData", account);
        PublicAccAttentionActivity followed = Robolectric.buildActivity(PublicAccAttentionActivity.class, manage)
                .setup().get();
        followed.findViewById(R.id.cancle_attention).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !following("gz1001"));
        waitFor(() -> mine.findAccount("gz1001") == null);
    }

    @Test
    public void searchFindsAPublicAccountByAWordOfItsName() throws Exception {
        PublicAccountSearchActivity search = Robolectric.buildActivity(PublicAccountSearchActivity.class).setup().get();
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        Intent keywords = shadowOf(search).getNextStartedActivityForResult().intent;
        shadowOf(search).receiveResult(keywords, 1001, new Intent().putExtra("keywords", "商城"));
        ListView results = search.findViewById(R.id.result_list);
        waitFor(() -> names(results).contains("华信优选商城"));
        assertEquals(Arrays.asList("华信优选商城"), names(results));
    }

    @Test
    public void luckyPacketOfTwoYuanToTwoMembersStaysUnpaidAndIsListedAsSent() throws Exception {
        ImGroupInfo group = new ImGroupInfo();
        group.groupid = "g-social";
        group.name = "周末徒步群";
        group.members = new ArrayList<>(Arrays.asList(ME, "13800000003", "13800000004"));
        ChatSessionManager.getInstance().addGroup(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyPacketGroupActivity.class)
                .putExtra("data", "g-social");
        LuckyPacketGroupActivity activity = Robolectric.buildActivity(LuckyPacketGroupActivity.class, intent).setup().get();
        LuckyPacketView view = find(activity.getWindow().getDecorView(), LuckyPacketView.class);
        ((EditText) view.findViewById(R.id.number)).setText("2");
        ((EditText) view.findViewById(R.id.money)).setText("2");
        view.findViewById(R.id.submit).performClick();

        String unpaid = activity.getString(R.string.luckypacket_unpaid);
        waitFor(() -> String.valueOf(TestServers.lastToast()).startsWith(unpaid));
        JsonObject coupon = latest("coupons", "to_id", "g-social");
        assertNotNull(coupon);
        assertEquals(ME, coupon.get("coupon_sender").getAsString());
        assertEquals("2.00", coupon.get("total_amount").getAsString());
        assertEquals("2", coupon.get("total_num").getAsString());
        assertEquals("0", coupon.get("pay_status").getAsString());

        // my packets: the sent tab counts it
        MyPacketActivity mine = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> {
            java.util.List<String> texts = new ArrayList<>();
            allTexts(mine.getWindow().getDecorView(), texts);
            return texts.contains(android.text.Html.fromHtml(mine.getString(R.string.luckypacket_my_send_count, "1")).toString());
        });
    }

    /** The chat of a followed public account, with the model and menu the follow notice fetches. */
    private static com.ralreno.oncon.app.im.ui.IMMessageListActivity accountChat(String id, String name) {
        unnamed.PublicAccountManager manager = new unnamed.PublicAccountManager(RuntimeEnvironment.getApplication());
        PublicAccountData account = new PublicAccountData();
        account.id = id;
        account.name = name;
        manager.updateAccount(account, 0);
        manager.refreshAccount(account, false, true);
        return Robolectric.buildActivity(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class,
                new Intent().putExtra("data", id)).setup().get();
    }

    /** Job 8: the mall account's menu in its chat opens the mall, on all its goods. */
    @Test
    public void mallOpensFromItsAccountsMenuOnAllItsGoods() throws Exception {
        com.ralreno.oncon.app.im.ui.IMMessageListActivity chat = accountChat("gz1003", "华信优选商城");
        GridView menu = chat.findViewById(R.id.im_inputbar_menu);
        assertEquals(android.view.View.VISIBLE, menu.getVisibility());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(MallListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mall001", intent.getStringExtra("appid"));
        MallListActivity mall = Robolectric.buildActivity(MallListActivity.class, intent).setup().get();
        ListView products = mall.findViewById(R.id.product);
        waitFor(() -> goods(mall).size() == 3);
        assertEquals(Arrays.asList("中性笔（12支装）", "A4复印纸（500张）", "保温杯 500毫升"), goods(mall));
        // laid out on a phone's screen, the category bar leaves the room below it to the goods
        android.view.View screen = mall.getWindow().getDecorView();
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        assertTrue(mall.findViewById(R.id.indicatorLayout).getHeight() < 100);

        // a good's page and my orders, on the shop's pages for the number signed in now
        ListView list = mall.findViewById(R.id.product);
        com.ralreno.oncon.app.mall.widget.ProductView first = null;
        for (int i = 0; first == null; i++) { // row 0 is the list's pull header
            first = find(list.getAdapter().getView(i, null, list), com.ralreno.oncon.app.mall.widget.ProductView.class);
        }
        first.performClick();
        assertEquals(unnamed.AppConfig2.mallUrl + "goods/gid?mobile=" + ME + "&id=g1&app_id=mall001",
                started(mall, com.ralreno.oncon.activity.WebViewActivity.class).getStringExtra("url"));
        mall.findViewById(R.id.order_list).performClick();
        assertEquals(unnamed.AppConfig2.mallUrl + "orderlist/my?mobile=" + ME + "&app_id=mall001",
                started(mall, com.ralreno.oncon.activity.WebViewActivity.class).getStringExtra("url"));
    }

    /** Job 6: a click menu in the account's chat sends its key; the account's back office answers in the chat. */
    @Test
    public void clickMenuInTheAccountsChatIsAnsweredByTheAccount() throws Exception {
        imOnline(ME);
        com.ralreno.oncon.app.im.ui.IMMessageListActivity chat = accountChat("gz1002", "城市生活服务");
        GridView menu = chat.findViewById(R.id.im_inputbar_menu);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ListView rows = chat.findViewById(R.id.im_message__list);
        waitFor("the account's answer in its chat", () -> {
            // the screen merges new messages into its list once a second
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                Object m = rows.getAdapter().getItem(i);
                if (m instanceof com.ralreno.oncon.api.SIXmppMessage
                        && "今天晴，气温2℃到12℃，北风3级，空气质量良。".equals(((com.ralreno.oncon.api.SIXmppMessage) m).textContent)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Job 8: the mall as an app of the app center (x://mall), tapped in my apps, on a category's goods. */
    @Test
    public void mallOpensAsTheAppCentersAppOnACategorysGoods() throws Exception {
        com.ralreno.oncon.application.MyApplication.getInstance().appPreferences.setEnterCode("10002");
        unnamed.OnconServiceClient apps = new unnamed.OnconServiceClient(RuntimeEnvironment.getApplication());
        // installed from the app store before
        assertEquals("0", apps.installApp("10002", "", ME, "mall001", "native", "1").getCode());
        try {
            android.app.Activity center = open(com.ralreno.oncon.activity.AppCenterNewFragmentActivity.class);
            waitFor(() -> TestServers.position(grid(center), "优选商城") >= 0);
            tap(center, "优选商城");
            Intent intent = started(center, MallListActivity.class);
            assertEquals("mall001", intent.getStringExtra("appid"));
            MallListActivity mall = open(MallListActivity.class, intent);
            // the categories from the shop, then the goods of one
            waitFor(() -> withText(mall.findViewById(R.id.indicator), "生活好物") != null && goods(mall).size() == 3);
            withText(mall.findViewById(R.id.indicator), "生活好物").performClick();
            waitFor(() -> goods(mall).equals(Arrays.asList("保温杯 500毫升")));
        } finally {
            closeScreens();
            // the app center's tests after find my apps as the seed has them
            assertEquals("0", apps.uninstallApp("10002", "", ME, "mall001"));
        }
    }

    /**
     * Job 6: the account I follow on the server comes down into my followed grid when it opens;
     * there I turn its pushes off, report it and recommend it.
     */
    @Test
    public void followedAccountIsListedAndManagedPushReportRecommend() throws Exception {
        synchronized (backend.store) {
            if (follow("gz1002") == null) {
                JsonObject f = new JsonObject();
                f.addProperty("user", ME);
                f.addProperty("id", "gz1002");
                f.addProperty("receive", "1");
                backend.store.list("pa_follows").add(f);
            }
        }
        // the list, never synced on this phone, fetches the followed accounts itself
        com.ralreno.oncon.application.MyApplication.getInstance().appPreferences.setPublicAccountSyncTime("");
        MyPublicAccountListActivity mine = Robolectric.buildActivity(MyPublicAccountListActivity.class).setup().get();
        // the grid shows what the phone kept at once (an account an earlier test followed), then the fetched
        int[] position = {-1};
        waitFor(() -> {
            GridView g = find(mine.findViewById(R.id.scrolayout), GridView.class);
            for (int i = 0; g != null && g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
                if ("gz1002".equals(((PublicAccountData) g.getAdapter().getItem(i)).id)) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        GridView page = find(mine.findViewById(R.id.scrolayout), GridView.class);
        page.getAdapter().getView(position[0], null, page).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(PublicAccAttentionActivity.class.getName(), open.getComponent().getClassName());
        PublicAccAttentionActivity manage = Robolectric.buildActivity(PublicAccAttentionActivity.class, open).setup().get();
        android.view.View toggle = manage.findViewById(R.id.togglebutton_recive_msg);
        waitFor(toggle::isSelected);
        toggle.performClick();
        waitFor(() -> !toggle.isSelected());
        assertEquals("0", follow("gz1002").get("receive").getAsString());

        manage.findViewById(R.id.common_title_TV_right).performClick();
        menuButton(manage, R.string.Reported).performClick();
        waitFor(() -> {
            synchronized (backend.store) {
                for (JsonElement e : backend.store.list("pa_reports")) {
                    JsonObject r = e.getAsJsonObject();
                    if (ME.equals(r.get("report_username").getAsString()) && "gz1002".equals(r.get("report_id").getAsString())) {
                        return true;
                    }
                }
            }
            return false;
        });
        waitFor(() -> (manage.getString(R.string.report_this_content) + manage.getString(R.string.success))
                .equals(TestServers.lastToast()));

        manage.findViewById(R.id.common_title_TV_right).performClick();
        menuButton(manage, R.string.Recommendation).performClick();
        Intent recommend = shadowOf(manage).getNextStartedActivity();
        assertEquals(com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals(16, recommend.getIntExtra("launch", 0));
        assertEquals("gz1002", recommend.getStringExtra("id"));

        // its chat
        manage.findViewById(R.id.add_attention).performClick();
        Intent chat = shadowOf(manage).getNextStartedActivity();
        assertEquals(com.ralreno.oncon.app.im.ui.IMMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("gz1002", chat.getStringExtra("data"));
    }

    private JsonObject follow(String id) {
        return latest("pa_follows", "user", ME, "id", id);
    }

    /** The button with the text in the latest popup menu. */
    private static android.view.View menuButton(android.app.Activity activity, int text) {
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<android.view.View> found = new ArrayList<>();
        menu.getContentView().findViewsWithText(found, activity.getString(text), android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Job 7: a special packet for one member picked from the group's member list stays unpaid;
     * my sent packets open its detail, which says it is unpaid and opens the help.
     */
    @Test
    public void specialPacketForAPickedMemberStaysUnpaidAndItsDetailOpensFromMyPackets() throws Exception {
        ImGroupInfo group = new ImGroupInfo();
        group.groupid = "g-special";
        group.name = "项目组";
        group.members = new ArrayList<>(Arrays.asList(ME, "13800000003", "13800000004"));
        ChatSessionManager.getInstance().addGroup(group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyPacketGroupActivity.class)
                .putExtra("data", "g-special");
        LuckyPacketGroupActivity activity = Robolectric.buildActivity(LuckyPacketGroupActivity.class, intent).setup().get();
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        com.ralreno.oncon.app.luckypacket.SpecialPacketView special =
                find(activity.getWindow().getDecorView(), com.ralreno.oncon.app.luckypacket.SpecialPacketView.class);
        // the group's members, once loaded
        String three = activity.getString(R.string.luckypacket_members_count, "3");
        waitFor(() -> three.equals(((TextView) special.findViewById(R.id.member_count_memo)).getText().toString()));
        special.findViewById(R.id.receiver_layout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, pick.intent).setup().visible().get();
        android.support.v7.widget.RecyclerView rows =
                find(members.findViewById(R.id.indexableLayout), android.support.v7.widget.RecyclerView.class);
        // the three members' rows, under one title or under their names' letters as far as the
        // directory synced by an earlier sign-in already names them
        waitFor(() -> ((unnamed.SectionedListAdapter<?>) rows.getAdapter()).getItems().stream()
                .filter(e -> !e.isTitle()).count() == 3);
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        android.view.View picked = row(rows, "13800000004");
        picked.performClick();
        members.findViewById(R.id.common_title_TV_right).performClick();
        shadowOf(activity).receiveResult(pick.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals(activity.getResources().getString(R.string.luckypacket_receiver_count, 1),
                ((TextView) special.findViewById(R.id.number)).getText().toString());
        ((EditText) special.findViewById(R.id.money)).setText("5");
        special.findViewById(R.id.submit).performClick();
        String unpaid = activity.getString(R.string.luckypacket_unpaid);
        waitFor(() -> String.valueOf(TestServers.lastToast()).startsWith(unpaid));
        JsonObject coupon = latest("coupons", "to_id", "g-special");
        assertNotNull(coupon);
        assertEquals("[\"13800000004\"]", coupon.get("coupon_recv").toString());
        assertEquals("0", coupon.get("pay_status").getAsString());

        // my packets, sent: the row opens the detail of the special packet
        MyPacketActivity mine = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        String id = coupon.get("couponid").getAsString();
        ListView[] list = new ListView[1];
        waitFor(() -> {
            list[0] = sentList(mine);
            return list[0] != null && position(list[0], id) >= 0;
        });
        int position = position(list[0], id);
        list[0].performItemClick(null, position, position);
        Intent detailIntent = shadowOf(mine).getNextStartedActivity();
        assertEquals(com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity.class.getName(),
                detailIntent.getComponent().getClassName());
        com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity detail =
                Robolectric.buildActivity(com.ralreno.oncon.app.luckypacket.PacketDetailSpecialActivity.class, detailIntent)
                        .setup().get();
        String sender = ((TextView) detail.findViewById(R.id.sender)).getText().toString();
        assertTrue(sender, sender.contains("陈静") || sender.contains(ME)); // her name once the directory or nickname has it
        detail.findViewById(R.id.common_title_TV_right).performClick();
        Intent help = shadowOf(detail).getNextStartedActivity();
        assertEquals(unnamed.AppConfig2.redPacketHelpUrl, help.getStringExtra("url"));
    }

    /** The row of the member list that shows the text. */
    private static android.view.View row(android.support.v7.widget.RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            java.util.List<String> texts = new ArrayList<>();
            allTexts(rows.getChildAt(i), texts);
            if (texts.contains(text) || texts.contains("刘洋")) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The sent tab's list (the second MyPacketView) of my packets. */
    private static ListView sentList(MyPacketActivity mine) {
        java.util.List<ListView> lists = new ArrayList<>();
        collect(mine.getWindow().getDecorView(), ListView.class, lists);
        return lists.size() > 1 ? lists.get(1) : null;
    }

    private static <T> void collect(android.view.View view, Class<T> type, java.util.List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    private static int position(ListView list, String couponId) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof unnamed.LuckyPacket && couponId.equals(((unnamed.LuckyPacket) item).packetId)) {
                return i;
            }
        }
        return -1;
    }

    /** The names on a list's account rows (search_result_list_item). */
    private static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.name_TV);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** The names on the goods list's rows (two goods a row; the prices start with ¥). */
    private static java.util.List<String> goods(MallListActivity mall) {
        ListView list = mall.findViewById(R.id.product);
        java.util.List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collectTexts(adapter.getView(i, null, list), names);
        }
        return names;
    }

    private static void collectTexts(android.view.View view, java.util.List<String> texts) {
        if (view instanceof com.ralreno.oncon.app.mall.widget.ProductView) {
            java.util.List<String> all = new ArrayList<>();
            allTexts(view, all);
            all.removeIf(text -> text.isEmpty() || text.startsWith("¥"));
            texts.addAll(all);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void allTexts(android.view.View view, java.util.List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                allTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void merchantDetailOpensItsReviewsWhereAReviewIsAdded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantDetailsActivity.class)
                .putExtra("enter_code", "m2001");
        MerchantDetailsActivity detail = Robolectric.buildActivity(MerchantDetailsActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.company_name);
        waitFor(() -> "老北京炸酱面馆".equals(name.getText().toString()));
        assertEquals("北京市海淀区中关村大街27号", ((TextView) detail.findViewById(R.id.address_tv)).getText().toString());
        detail.findViewById(R.id.enter_score_ll).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(MerchantCommentActivity.class.getName(), open.getComponent().getClassName());

        MerchantCommentActivity reviews = Robolectric.buildActivity(MerchantCommentActivity.class, open).setup().get();
        ListView list = reviews.findViewById(R.id.elastsv);
        // the seed's reviews show to one who has written none
        waitFor(() -> texts(list, R.id.content).contains("炸酱香而不咸，面条筋道，服务也热情。"));
        reviews.findViewById(R.id.comment_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_content_et)).setText("分量足，价格实惠");
        ((RatingBar) dialog.findViewById(R.id.comment_rating_rb)).setRating(4);
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> {
            synchronized (backend.store) {
                for (JsonElement e : backend.store.list("merchant_discussions")) {
                    JsonObject d = e.getAsJsonObject();
                    if (ME.equals(d.get("mobile").getAsString()) && "分量足，价格实惠".equals(d.get("content").getAsString())) {
                        return "4".equals(d.get("score").getAsString()) && "m2001".equals(d.get("enter_code").getAsString());
                    }
                }
            }
            return false;
        });
        // listed first, with its four stars
        waitFor(() -> "分量足，价格实惠".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString()));
        assertEquals(4f, ((RatingBar) list.getAdapter().getView(0, null, list).findViewById(R.id.star_ratingbar)).getRating(), 0f);
    }

    /** The texts of the view with the id in each row of the list. */
    private static java.util.List<String> texts(ListView list, int id) {
        java.util.List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    // ---------------------------------------------------------------- merchants: the square; the weex bars

    /** Job 9: the square lists every merchant, one is followed from its row; the search runs as a word is typed, and the search key after it asks once. */
    @Test
    public void busiSquareListsTheMerchantsAndFindsOneByAWordOfItsName() throws Exception {
        synchronized (backend.store) {
            backend.store.map("merchant_followers").remove("m2001");
        }
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        Backend.Handler companies = backend.handler("get_all_companies");
        backend.type("get_all_companies", r -> {
            if ("打印".equals(r.param("enter_name"))) {
                asked.incrementAndGet();
            }
            return companies.handle(r);
        });
        try {
            MyBusinessActivity mine = open(MyBusinessActivity.class);
            mine.findViewById(R.id.common_title_TV_right).performClick();
            BusiSquareActivity square = open(BusiSquareActivity.class, started(mine, BusiSquareActivity.class));
            ListView list = square.findViewById(R.id.busi_listview);
            waitFor(() -> texts(list, R.id.busi_name).containsAll(Arrays.asList("老北京炸酱面馆", "速达打印复印中心")));
            // following one from its row: my merchants list it
            int noodles = texts(list, R.id.busi_name).indexOf("老北京炸酱面馆");
            list.getAdapter().getView(noodles, null, list).findViewById(R.id.busi_follow_status).performClick();
            waitFor(() -> {
                synchronized (backend.store) {
                    JsonObject kept = backend.store.map("merchant_followers");
                    return kept.has("m2001") && kept.getAsJsonArray("m2001").toString().contains(ME);
                }
            });

            EditText word = square.findViewById(R.id.search_word);
            word.setText("打印");
            word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> texts(list, R.id.busi_name).contains("速达打印复印中心") && !texts(list, R.id.busi_name).contains("老北京炸酱面馆"));
            assertEquals(Arrays.asList("速达打印复印中心"), texts(list, R.id.busi_name));
            assertEquals(1, asked.get());

            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals("m2002", started(square, MerchantDetailsActivity.class).getStringExtra("enter_code"));
        } finally {
            backend.type("get_all_companies", companies);
            closeScreens();
        }
    }

    /** A merchant row that the list reuses for one with no distance and no score keeps neither of the last one's. */
    @Test
    public void aReusedMerchantRowShowsNoDistanceNorScoreOfTheLast() throws Exception {
        Backend.Handler companies = backend.handler("get_all_companies");
        backend.type("get_all_companies", r -> {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(merchant("m2001", "老北京炸酱面馆", "1.2km", "4.5"));
            list.add(merchant("m2002", "速达打印复印中心", "", ""));
            JsonObject answer = Backend.ok();
            answer.add("enterlist", list);
            return Response.json(answer);
        });
        try {
            ListView list = open(MyBusinessActivity.class).findViewById(R.id.busi_listview);
            waitFor(() -> texts(list, R.id.busi_name).size() == 2);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("1.2km", ((TextView) row.findViewById(R.id.busi_distance)).getText().toString());
            row = list.getAdapter().getView(1, row, list);
            assertEquals("速达打印复印中心", ((TextView) row.findViewById(R.id.busi_name)).getText().toString());
            assertEquals("", ((TextView) row.findViewById(R.id.busi_distance)).getText().toString());
            assertEquals(0f, ((RatingBar) row.findViewById(R.id.busi_rating)).getRating(), 0f);
        } finally {
            backend.type("get_all_companies", companies);
            closeScreens();
        }
    }

    private static JsonObject merchant(String code, String name, String distance, String score) {
        JsonObject m = new JsonObject();
        m.addProperty("enter_code", code);
        m.addProperty("enter_name", name);
        m.addProperty("enter_location_distance", distance);
        m.addProperty("enter_score", score);
        m.addProperty("is_attention", "1");
        return m;
    }

    /** My merchants: two rows unfollowed one after the other, the second before the first's answer is shown, both leave the list. */
    @Test
    public void twoMerchantsUnfollowedQuicklyBothLeaveMyList() throws Exception {
        synchronized (backend.store) {
            com.google.gson.JsonArray me = new com.google.gson.JsonArray();
            me.add(ME);
            backend.store.map("merchant_followers").add("m2001", me);
            backend.store.map("merchant_followers").add("m2002", me.deepCopy());
        }
        try {
            MyBusinessActivity mine = open(MyBusinessActivity.class);
            ListView list = mine.findViewById(R.id.busi_listview);
            waitFor(() -> texts(list, R.id.busi_name).size() == 2);
            unfollow(list, 0);
            // the first answer waits on the main thread while the second row is unfollowed
            android.os.Handler answers = (android.os.Handler) field(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "handler");
            for (int i = 0; i < 450 && !answers.hasMessages(1000); i++) {
                Thread.sleep(100);
            }
            unfollow(list, 1);
            waitFor(() -> texts(list, R.id.busi_name).isEmpty());
            assertEquals(View.VISIBLE, mine.findViewById(R.id.busi_empty_img).getVisibility());
        } finally {
            closeScreens();
            // the seed's followers again, for the tests after
            synchronized (backend.store) {
                backend.store.map("merchant_followers").remove("m2001");
                backend.store.map("merchant_followers").remove("m2002");
            }
        }
    }

    /** Taps the row's followed mark, then 取消关注 in the sheet it opens. */
    private static void unfollow(ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.busi_follow_status).performClick();
        Object adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        withText(((android.widget.PopupWindow) field(adapter, "dialog")).getContentView(), "取消关注").performClick();
    }

    /** The message list's school bar shows by its setting and opens its weex page from the backend. */
    @Test
    public void schoolBarShowsByItsSettingAndOpensItsWeexPage() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        IMListView off = new IMListView(app);
        off.unregisterNotiReceiver();
        assertEquals(View.GONE, off.findViewById(R.id.schoolcircle_bar).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.smalldynamics_bar).getVisibility());

        boolean was = AppConfig2.showSchoolCircleBar;
        AppConfig2.showSchoolCircleBar = true;
        IMListView on = new IMListView(app);
        try {
            View bar = on.findViewById(R.id.schoolcircle_bar);
            assertEquals(View.VISIBLE, bar.getVisibility());
            bar.findViewById(R.id.bar_layout).performClick();
            Intent page = started(app, "com.taobao.android.intent.action.WEEX");
            // the backend's weex bundle (stubs/backend/apps/mySchool.js)
            assertEquals(backend.url() + "/appcenter/weex/mySchool.js", page.getDataString());
        } finally {
            AppConfig2.showSchoolCircleBar = was;
            on.unregisterNotiReceiver();
        }
    }

    // ---------------------------------------------------------------- a paid packet grabbed

    /**
     * Job 7: in a group chat, the notices of a packet that expired or came into the account show
     * the icon of the packet's kind beside its label: special for a special packet, else the group's.
     */
    @Test
    public void packetNoticesInAGroupShowTheirKindsIcon() {
        com.ralreno.oncon.widget.MsgLuckyPacketNotiView notice =
                new com.ralreno.oncon.widget.MsgLuckyPacketNotiView(RuntimeEnvironment.getApplication());
        notice.isGroup = true;
        com.ralreno.oncon.api.SIXmppMessage expired = new com.ralreno.oncon.api.SIXmppMessage();
        expired.contentType = com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE;
        expired.textContent = com.ralreno.oncon.api.core.im.core.OnconIMMessage.EXTEND_HEADER
                + "|||type=1001|||subtype=12|||couponid=c91|||coupon_type=2|||title=专属红包";
        notice.setMessage(expired);
        assertEquals(R.drawable.app_luckypacket_special, shadowOf(notice.icon.getDrawable()).getCreatedFromResId());
        com.ralreno.oncon.api.SIXmppMessage entered = new com.ralreno.oncon.api.SIXmppMessage();
        entered.contentType = com.ralreno.oncon.api.SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT;
        entered.textContent = com.ralreno.oncon.api.core.im.core.OnconIMMessage.EXTEND_HEADER
                + "|||type=1001|||subtype=11|||couponid=c92|||coupon_type=1|||alert_msg=1.00元";
        notice.setMessage(entered);
        assertEquals(R.drawable.app_luckypacket_group, shadowOf(notice.icon.getDrawable()).getCreatedFromResId());
    }

    /** A withdraw that the payment server refuses (it pays nothing) reaches the page as failed. */
    @Test
    public void refusedWithdrawIsAnsweredAsFailed() throws Exception {
        String[] answer = new String[1];
        unnamed.PasswordPopup popup = new unnamed.PasswordPopup(open(MyPacketActivity.class), new unnamed.PasswordPopup.PayCallback() {
            public void onPayResult(unnamed.JsonObject jo) {
            }

            public void onPayCancel(unnamed.JsonObject jo) {
            }

            public void onPasswordPayResult(unnamed.JsonObject jo) {
                answer[0] = jo.toString();
            }
        }, true);
        popup.setPaymentParams("1", "10.00", "1", "B001", "6222000000000001");
        ((EditText) popup.getContentView().findViewById(R.id.password_view)).setText("123456");
        waitFor("the answer", () -> answer[0] != null);
        assertTrue(answer[0], answer[0].contains("\"status\":\"0\""));
    }

    /**
     * Job 7, paid: the payment stand-ins take the payment only as this test sets them; the 2-yuan
     * packet to a group of three reaches the other members from 900@ and the sender's own chat;
     * a member with the Alipay account that the back office keeps for her taps it in the group
     * chat, grabs her share (PacketOpenPopup), and the detail and her received packets show it.
     */
    @Test
    public void paidPacketInAGroupIsGrabbedFromItsChatAndListedAsReceived() throws Exception {
        String b = user("13900000951", "孙一");
        String c = user("13900000952", "周二");
        com.ralreno.core.util.js.alipay.v2.AliPayV2.paysInTests = true;
        Social.Packets.paysInTests = true;
        try {
            post("group_add", "{\"type\":\"group_add\",\"creator\":\"" + ME + "\",\"group\":{\"name\":\"红包接龙群\","
                    + "\"members\":[\"" + b + "\",\"" + c + "\"]}}");
            String gid = str(latestGroup("红包接龙群"), "groupid");
            ImGroupInfo group = new ImGroupInfo();
            group.groupid = gid;
            group.name = "红包接龙群";
            group.members = new ArrayList<>(Arrays.asList(ME, b, c));
            ChatSessionManager.getInstance().addGroup(group);
            LuckyPacketGroupActivity send = Robolectric.buildActivity(LuckyPacketGroupActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), LuckyPacketGroupActivity.class).putExtra("data", gid)).setup().get();
            LuckyPacketView view = find(send.getWindow().getDecorView(), LuckyPacketView.class);
            ((EditText) view.findViewById(R.id.number)).setText("2");
            ((EditText) view.findViewById(R.id.money)).setText("2");
            view.findViewById(R.id.submit).performClick();
            waitFor("paid", send::isFinishing);
            JsonObject coupon = latest("coupons", "to_id", gid);
            assertEquals("1", str(coupon, "pay_status"));
            String id = str(coupon, "couponid");
            waitFor("in the sender's own chat", () -> com.ralreno.oncon.api.core.im.data.IMDataDB.getInstance()
                    .queryMessageOfThreadById(gid, "coupon" + id) != null);

            synchronized (backend.store) {
                JsonObject account = new JsonObject();
                account.addProperty("plat_user_id", "2088000000000951");
                backend.store.map("pay_oauth").add(b, account);
            }
            TestServers.signIn(b);
            imOnline(b);
            com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity chat = Robolectric.buildActivity(
                    com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity.class, new Intent().putExtra("data", gid)).setup().get();
            ListView rows = chat.findViewById(R.id.im_message__list);
            int at = packetRow(rows, id);
            rows.getAdapter().getView(at, null, rows).findViewById(R.id.luckypacket).performClick();
            waitFor("the open popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    instanceof unnamed.PacketOpenPopup && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.open).performClick();
            Intent opened = started(chat, com.ralreno.oncon.app.luckypacket.PacketDetailActivity.class);
            JsonObject share = latest("coupons", "couponid", id).getAsJsonArray("payto").get(0).getAsJsonObject();
            assertEquals(b, str(share, "userid"));
            double amount = Double.parseDouble(str(share, "amount"));
            assertTrue(str(share, "amount"), amount >= 0.01 && amount <= 1.99);
            com.ralreno.oncon.app.luckypacket.PacketDetailActivity detail = Robolectric.buildActivity(
                    com.ralreno.oncon.app.luckypacket.PacketDetailActivity.class, opened).setup().get();
            assertEquals(str(share, "amount") + detail.getString(R.string.luckypacket_yuan),
                    ((TextView) detail.findViewById(R.id.money)).getText().toString());

            MyPacketActivity mine = Robolectric.buildActivity(MyPacketActivity.class).setup().get();
            waitFor("my received packets", () -> {
                java.util.List<String> texts = new ArrayList<>();
                allTexts(mine.getWindow().getDecorView(), texts);
                return texts.contains(android.text.Html.fromHtml(mine.getString(R.string.luckypacket_my_received_count, "1")).toString())
                        && texts.contains(str(share, "amount"));
            });
        } finally {
            com.ralreno.core.util.js.alipay.v2.AliPayV2.paysInTests = false;
            Social.Packets.paysInTests = false;
            signOutIm();
            // the other packet tests count the packets 陈静 sent
            JsonObject made = latestGroup("红包接龙群");
            synchronized (backend.store) {
                backend.store.list("coupons").remove(made == null ? null : latest("coupons", "to_id", str(made, "groupid")));
            }
        }
    }

    /** The group of the name that the backend made last, or null. */
    private JsonObject latestGroup(String name) {
        JsonObject found = null;
        synchronized (backend.store) {
            for (java.util.Map.Entry<String, JsonElement> e : backend.store.map("im_groups").entrySet()) {
                found = name.equals(str(e.getValue().getAsJsonObject(), "name")) ? e.getValue().getAsJsonObject() : found;
            }
        }
        return found;
    }

    /** The chat row of the packet, once the screen has merged it into its list. */
    private static int packetRow(ListView list, String couponId) throws InterruptedException {
        int[] at = {-1};
        waitFor("the packet's row", () -> {
            // the screen merges new messages into its list once a second
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object m = list.getAdapter().getItem(i);
                if (m instanceof com.ralreno.oncon.api.SIXmppMessage
                        && String.valueOf(((com.ralreno.oncon.api.SIXmppMessage) m).textContent).contains("|||couponid=" + couponId + "|||")) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return at[0];
    }
}
