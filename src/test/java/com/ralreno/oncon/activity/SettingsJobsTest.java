package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Accounts;
import backend.Backend;
import backend.Xmpp;
import unnamed.ImManager;
import unnamed.OnconServiceClient;

/** The start with a remembered account and the settings jobs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @After
    public void signOut() throws Exception {
        forgetAccount();
    }

    private static JsonObject account(Backend backend, String mobile) {
        synchronized (backend.store) {
            return Accounts.byMobile(backend.store, mobile);
        }
    }

    @Test
    public void rememberedAccountStartsIntoTheMainScreenWithItsServerAddressesAndIm() throws Exception {
        TestServers.signIn("13800000004", "123456");
        assertTrue(MyApplication.getInstance().appPreferences.isAutoLogin());
        // a new process: the addresses are the settings' until the start restores the login's
        OnconServiceClient.imHost = "";
        SIXmppAccout.host = "";
        ImManager.destroy();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Xmpp.domain(), OnconServiceClient.imHost);
        assertEquals(Xmpp.host(), SIXmppAccout.host);
        waitFor(ImManager::isCreated);
        assertEquals("13800000004", ImManager.getInstance().getAccount().getUsername());
    }

    @Test
    public void locationMonitorRowSwitchesTheServerState() throws Exception {
        Backend backend = TestServers.backend();
        TestServers.signIn("13800000005", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        boolean before = "1".equals(String.valueOf(account(backend, "13800000005").get("loc_monitor_state")).replace("\"", ""));

        settings.findViewById(R.id.setting_loc_moniter_switch).performClick();
        waitFor(() -> settings.findViewById(R.id.togglebutton_loc_moniter_switch).isSelected() != before);

        assertEquals(!before, settings.findViewById(R.id.togglebutton_loc_moniter_switch).isSelected());
        assertEquals(before ? "0" : "1", account(backend, "13800000005").get("loc_monitor_state").getAsString());
    }

    @Test
    public void doNotDisturbKeepsAMessageInItsPeriodFromNotifying() throws Exception {
        // the period the user picked: from an hour ago to an hour from now
        java.text.SimpleDateFormat hm = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US);
        long now = System.currentTimeMillis();
        unnamed.PreferenceStore prefs = MyApplication.getInstance().appPreferences;
        prefs.setDisturbStartTime(hm.format(new java.util.Date(now - 3600000L)));
        prefs.setDisturbEndTime(hm.format(new java.util.Date(now + 3600000L)));
        DisturbOpenOrCloseSetActivity screen = Robolectric.buildActivity(DisturbOpenOrCloseSetActivity.class).setup().get();
        screen.findViewById(R.id.disturb_openclose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isOpenDisturbModel());
        android.app.NotificationManager nm = (android.app.NotificationManager)
                MyApplication.getInstance().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        com.ralreno.oncon.api.SIXmppMessage message = new com.ralreno.oncon.api.SIXmppMessage();
        message.textContent = "晚上好";
        // the notifier of this test's process (an earlier test's holds that one's context)
        unnamed.MessageNotifier.getInstance().release();
        try {
            unnamed.MessageNotifier.getInstance().onNewMessage("13800000002", message, false);
            assertFalse(notified(nm, "晚上好"));

            // do-not-disturb off: the same message notifies
            screen.findViewById(R.id.disturb_openclose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            unnamed.MessageNotifier.getInstance().onNewMessage("13800000002", message, false);
            assertTrue(notified(nm, "晚上好"));
        } finally {
            unnamed.MessageNotifier.getInstance().release();
        }
    }

    private static boolean notified(android.app.NotificationManager nm, String text) {
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineMessageNoticeTurnsOnTheSmsNotice() throws Exception {
        Backend backend = TestServers.backend();
        TestServers.signIn("13800000005", "123456");
        account(backend, "13800000005").addProperty("sms_notify", "0");
        OffMsgNoticeActivity notice = Robolectric.buildActivity(OffMsgNoticeActivity.class).setup().get();
        // the screen first reads the notices' states from the server
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        notice.findViewById(R.id.togglebutton_smsmsgnotice).performClick();
        waitFor(() -> notice.findViewById(R.id.togglebutton_smsmsgnotice).isSelected());

        assertTrue(notice.findViewById(R.id.togglebutton_smsmsgnotice).isSelected());
        assertEquals("1", account(backend, "13800000005").get("sms_notify").getAsString());
    }

    @Test
    public void aboutOpensTheHelpWithItsText() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("帮助", ((android.widget.TextView) help.findViewById(R.id.common_title_TV_center)).getText().toString());
        assertTrue(((android.widget.TextView) help.findViewById(R.id.help_TV_1)).getText().toString().contains("应用中心"));
    }

    @Test
    public void aboutChecksForAnUpdateAndDownloadsIt() throws Exception {
        Backend backend = TestServers.backend();
        synchronized (backend.store) {
            // the back office publishes a new version and its package
            JsonObject update = backend.store.map("app_update");
            update.addProperty("version", "1.1.0");
            update.addProperty("file", "oncon-1.1.0.apk");
            update.addProperty("content", "新版本：修复问题");
            java.io.File apk = new java.io.File(backend.store.dir(), "update/oncon-1.1.0.apk");
            apk.getParentFile().mkdirs();
            java.nio.file.Files.write(apk.toPath(), "PK-package-1.1.0".getBytes("UTF-8"));
        }
        // the app's update singletons hold the context of the process they started in: this test's
        for (Class<?> type : new Class<?>[]{unnamed.Dispatcher.class, unnamed.UpdateManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        try {
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            // the download directory was fixed when the storage paths were first read (maybe by an
            // earlier test, whose storage is gone): a phone keeps it
            new java.io.File(unnamed.CachePaths.downloadDir).mkdirs();
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.checkVersion).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本：修复问题", shadowOf(offer).getMessage().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offer);

            // downloaded from the server, the app offers to install it
            assertEquals("新版本已下载完成，是否立即安装？",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals("PK-package-1.1.0", new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(unnamed.CachePaths.downloadDir + "1.1.0oncon-1.1.0.apk").toPath()), "UTF-8"));

            // installing it opens the package through the app's FileProvider, on a phone that allows
            // packages from outside the store; the phone's storage is the one its paths were fixed
            // on, and the provider's roots (kept by an earlier test) are made again from it
            android.provider.Settings.Secure.putInt(about.getContentResolver(),
                    android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
            org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                    java.nio.file.Paths.get(unnamed.CachePaths.newVersionDir).getParent().getParent());
            TestServers.freshFileProvider();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent install = shadowOf(about.getApplication()).getNextStartedActivity();
            while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
                install = shadowOf(about.getApplication()).getNextStartedActivity();
            }
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.ralreno.oncon.provider", install.getData().getAuthority());
            assertTrue(install.getData().getPath().endsWith("/1.1.0oncon-1.1.0.apk"));
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            synchronized (backend.store) {
                backend.store.map("app_update").addProperty("version", "1.0.0");
            }
        }
    }

    @Test
    public void enterpriseSkinGivesTheMainScreenItsFiveTabsAndHomeShowsTheNews() throws Exception {
        TestServers.signIn("13800000003", "123456");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new java.io.File(unnamed.ZipHelper.customZipDir).mkdirs();
        // the main screen of four tabs, on the Me tab, under the settings
        org.robolectric.android.controller.ActivityController<FragmentMainActivity> mainScreen =
                Robolectric.buildActivity(FragmentMainActivity.class).setup();
        FragmentMainActivity before = mainScreen.get();
        ((TabMainPageIndicator) before.findViewById(R.id.indicator)).setCurrentItem(before.tabIndex("me"));
        SettingSkinActivity skin = Robolectric.buildActivity(SettingSkinActivity.class).setup().get();
        withText(skin.getWindow().getDecorView(), "获取企业皮肤").performClick();
        waitFor(() -> mainScreen.get() != before);
        FragmentMainActivity main = mainScreen.get();

        TabMainPageIndicator indicator = main.findViewById(R.id.indicator);
        assertEquals(5, indicator.tabContainer.getChildCount());
        assertEquals(0, main.tabIndex("home"));
        assertEquals(3, main.tabIndex("service"));
        assertEquals(1, main.tabIndex("message"));
        // the new tabs start at the first, each with its own page (not the old tabs' pages)
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vPager)).getCurrentItem());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":3")
                instanceof com.ralreno.oncon.module.service.ServiceFragment);
        // the first tab, home, shows the enterprise news the server keeps
        com.ralreno.oncon.app.home.HomeFragment home = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ralreno.oncon.app.home.HomeFragment) {
                home = (com.ralreno.oncon.app.home.HomeFragment) f;
            }
        }
        // the title's "+" opens the menu, whose 添加联系人 opens that screen
        android.view.View plus = home.getView().findViewById(R.id.yxTitle_Right_LL_RLRight);
        assertTrue(plus.isShown());
        plus.performClick();
        android.view.View menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("添加联系人", ((android.widget.TextView) menu.findViewById(R.id.contact)).getText().toString());
        menu.findViewById(R.id.contact).performClick();
        assertEquals(AddContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        java.lang.reflect.Field topics = com.ralreno.oncon.app.home.HomeFragment.class.getDeclaredField("topicList");
        topics.setAccessible(true);
        java.util.List<?> shown = (java.util.List<?>) topics.get(home);
        waitFor(() -> shown.size() == 3);
        assertEquals("公司年度表彰大会圆满召开", ((com.ralreno.oncon.app.home.model.EpTopicM) shown.get(0)).topicTitle);
        // the functions row (after the apps) shows its two entries: 商家广场 opens that screen
        android.support.v7.widget.RecyclerView list = home.getView().findViewById(R.id.alipay_rv);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        android.view.View findE = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.findE);
        assertTrue(findE.getHeight() > 0);
        findE.performClick();
        started(main, BusiSquareActivity.class);
        // the banner's ad and the news' cover show the pictures the server serves, not placeholders
        android.view.View page = home.getView();
        android.view.ViewGroup pager = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.ads)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0 && showsPicture(pager.getChildAt(0)));
        ((android.support.v7.widget.RecyclerView) page.findViewById(R.id.alipay_rv)).scrollToPosition(4);
        waitFor(() -> page.findViewById(R.id.cover) != null && showsPicture(page.findViewById(R.id.cover)));
        // the first news row (after the apps, functions and banner) opens its page; its 更多 the news list
        android.support.v7.widget.RecyclerView rows = page.findViewById(R.id.alipay_rv);
        rows.scrollToPosition(3);
        waitFor(() -> rows.findViewHolderForAdapterPosition(3) != null);
        android.view.View row = rows.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(row.findViewById(R.id.content).getHeight() > 0 && row.findViewById(R.id.more).getHeight() > 0);
        row.findViewById(R.id.content).performClick();
        assertEquals(((com.ralreno.oncon.app.home.model.EpTopicM) shown.get(0)).topicUrl,
                started(main, WebViewActivity.class).getStringExtra("url"));
        assertTrue(withText(row.findViewById(R.id.more), "更多").isShown());
        row.findViewById(R.id.more).performClick();
        started(main, com.ralreno.oncon.app.home.EpNewsActivity.class);
    }

    private static boolean showsPicture(android.view.View view) {
        return ((android.widget.ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }

    @Test
    public void meTabShowsTheNicknameFromTheServerAndOpensCompleteProfile() throws Exception {
        Backend backend = TestServers.backend();
        Intent mainIntent = TestServers.signIn("13800000003", "123456");
        String nickname = account(backend, "13800000003").get("nickname").getAsString();

        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class, mainIntent).setup().get();
        android.widget.TextView shown = main.findViewById(R.id.nickname_v);
        waitFor(() -> nickname.equals(shown.getText().toString()));
        assertEquals(nickname, shown.getText().toString());

        main.findViewById(R.id.more_Consummation_Info).performClick();
        assertEquals(ConsummationInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the server's Me groups end with the back office's built-in entries: settings opens
        android.widget.ListView list = main.findViewById(R.id.more_listview);
        int[] at = {-1, -1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof com.ralreno.oncon.data.PersonAppData) {
                    com.ralreno.oncon.data.PersonAppData app = (com.ralreno.oncon.data.PersonAppData) item;
                    if ("oncon/me/settings".equals(app.app_load_url)) {
                        at[0] = i;
                    } else if (!"onconme".equals(app.app_type)) {
                        at[1] = i;
                    }
                }
            }
            return at[0] >= 0 && at[1] >= 0; // the user's apps are shown too: the server's groups
        });
        list.performItemClick(null, at[0], at[0]);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeAccountSignsOutToTheLoginScreen() throws Exception {
        TestServers.signIn("13800000004", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.setting_exit).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> AccountData.getInstance().getUsername().isEmpty()
                && !MyApplication.getInstance().appPreferences.isAutoLogin());

        assertEquals("", AccountData.getInstance().getUsername());
        assertFalse(MyApplication.getInstance().appPreferences.isAutoLogin());
        assertEquals("", OnconServiceClient.imHost);
    }
}
