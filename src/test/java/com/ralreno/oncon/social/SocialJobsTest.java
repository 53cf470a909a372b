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
import com.ralreno.oncon.activity.publicaccount.MyPublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccUnAttentionActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountListActivity;
import com.ralreno.oncon.activity.publicaccount.PublicAccountSearchActivity;
import com.ralreno.oncon.app.luckypacket.GroupMemberListActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketGroupActivity;
import com.ralreno.oncon.app.luckypacket.LuckyPacketView;
import com.ralreno.oncon.app.luckypacket.MyPacketActivity;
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
import unnamed.ChatManager2;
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
        Robolectric.buildActivity(com.ralreno.oncon.activity.FragmentMainActivity.class).setup();
        try {
            imOnline(ME);
            followThenUnfollow();
        } finally {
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
        ChatManager2.getInstance().addGroup(group);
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

    /** Job 8: the mall account's menu in its chat opens the mall, on all its goods. */
    @Test
    public void mallOpensFromItsAccountsMenuOnAllItsGoods() throws Exception {
        // followed, with the model and menu the follow notice fetches
        unnamed.PublicAccountManager manager = new unnamed.PublicAccountManager(RuntimeEnvironment.getApplication());
        PublicAccountData account = new PublicAccountData();
        account.id = "gz1003";
        account.name = "华信优选商城";
        manager.updateAccount(account, 0);
        manager.refreshAccount(account, false, true);
        com.ralreno.oncon.app.im.ui.IMMessageListActivity chat = Robolectric.buildActivity(
                com.ralreno.oncon.app.im.ui.IMMessageListActivity.class, new Intent().putExtra("data", "gz1003")).setup().get();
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
        waitFor(() -> {
            GridView g = find(mine.findViewById(R.id.scrolayout), GridView.class);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        GridView page = find(mine.findViewById(R.id.scrolayout), GridView.class);
        int position = -1;
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            if ("gz1002".equals(((PublicAccountData) page.getAdapter().getItem(i)).id)) {
                position = i;
            }
        }
        page.getAdapter().getView(position, null, page).performClick();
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
        ChatManager2.getInstance().addGroup(group);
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
        waitFor(() -> rows.getAdapter().getItemCount() == 4);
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
    }
}
