package com.ralreno.oncon;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ralreno.oncon.activity.AppCenterNewFragmentActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.onloc.activity.AttendanceSignInNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Response;

/** The app center's jobs, as user 13800000005 of enterprise 10002 runs them against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppCenterJobsTest {
    static final String MOBILE = "13800000005";

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = TestServers.backend();
        TestServers.signIn(MOBILE, "123456");
        // the enterprise the user chose on the app center's company switch
        MyApplication.getInstance().appPreferences.setEnterCode("10002");
    }

    /** The position of the app named in the grid (TestServers.position), as the other job tests still name it. */
    static int position(AdapterView<?> grid, String name) {
        return TestServers.position(grid, name);
    }

    /** The threads there were when the test began. */
    private final java.util.Set<Thread> before = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());

    /** Whether a thread begun during the test runs the app's code (a request, a sync, a download). */
    private boolean loading() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (before.contains(e.getKey()) || e.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith("unnamed.") || frame.getClassName().startsWith("com.ralreno.")) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void closeScreens() throws InterruptedException {
        // the loads that the test's screens began end, and their answers reach those screens while
        // they are open, so that no message of theirs comes to a closed screen in a later test
        waitFor(() -> !loading());
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !loading());
        TestServers.closeScreens();
    }

    static Activity appCenter() throws InterruptedException {
        Activity activity = open(AppCenterNewFragmentActivity.class, null);
        waitFor(() -> position(grid(activity), "签到") >= 0);
        return activity;
    }

    static AlertDialog latestAlert() {
        AlertDialog alert = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            alert = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : alert;
        }
        return alert;
    }

    static JsonArray mine(Backend backend) {
        return backend.store.map("app_mine").getAsJsonArray(MOBILE);
    }

    static boolean has(JsonArray ids, String id) {
        for (JsonElement e : ids) {
            if (id.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void browseShowsMyAppsFromTheServer() throws Exception {
        Activity activity = appCenter();
        AdapterView<?> grid = grid(activity);
        assertTrue(position(grid, "签到") >= 0);
        assertTrue(position(grid, "短信群发") >= 0);
        // each cell shows the app's name under its icon
        int i = position(grid, "签到");
        TextView name = ((ListAdapter) grid.getAdapter()).getView(i, null, grid).findViewById(R.id.name);
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("签到", name.getText().toString());
        // not among the user's apps
        assertEquals(-1, position(grid, "离线问卷"));
        // the app-order right lets the class strip show
        waitFor(() -> activity.findViewById(R.id.app_class_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void longPressRemovesTheAppOnTheServerAndFromTheGrid() throws Exception {
        Activity activity = appCenter();
        AdapterView<?> grid = grid(activity);
        int i = position(grid, "任务反馈");
        View cell = ((ListAdapter) grid.getAdapter()).getView(i, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !has(mine(backend), "onloc_feedback"));
        waitFor(() -> position(grid, "任务反馈") < 0);
    }

    @Test
    public void appsOfEachTypeOpen() throws Exception {
        Activity activity = appCenter();
        // native: a field-module screen of this package
        tap(activity, "签到");
        Intent next = started(activity, AttendanceSignInNewActivity.class);
        assertEquals(MOBILE, next.getStringExtra("mobile"));
        // web: the in-app browser on the app's address
        tap(activity, "企业新闻");
        next = started(activity, WebViewActivity.class);
        assertTrue(next.getStringExtra("url").endsWith("/appcenter/page/web_news"));
        // plugin: a screen of this package
        tap(activity, "扫一扫");
        started(activity, CaptureActivity.class);
        // weex: the weex page of the address
        tap(activity, "Weex示例");
        next = started(activity, "com.taobao.android.intent.action.WEEX");
        assertTrue(next.getDataString().endsWith("/appcenter/weex/weex_hello.js"));
        // web with a package: the first tap downloads it, the next opens the unpacked page; the app
        // is taken before the tap, as the tap takes it (a reload of the grid brings new ones)
        PersonAppData notes = (PersonAppData) grid(activity).getAdapter().getItem(position(grid(activity), "离线便签"));
        tap(activity, "离线便签");
        waitFor(() -> !notes.isDownloading.get() && new java.io.File(unnamed.AppCenterManager.getLocalInstallPath(notes)).exists());
        tap(activity, "离线便签");
        next = started(activity, WebViewActivity.class);
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").startsWith("file://"));
        assertTrue(next.getStringExtra("url").endsWith("webzip_notes/index.html"));
    }

    @Test
    public void aNativeAppThatNamesNoScreenOpensItsPackagesFirst() throws Exception {
        Activity activity = appCenter();
        // an entry of the catalogue with the package alone opens the package's first screen
        PersonAppData signIn = (PersonAppData) grid(activity).getAdapter().getItem(position(grid(activity), "签到"));
        signIn.app_load_url = "";
        tap(activity, "签到");
        started(activity, com.ralreno.oncon.activity.LauncherActivity.class);
    }

    @Test
    public void serviceTabShowsMyAppsAdsAndClasses() throws Exception {
        // the service tab, as the main screen shows it (a skin's "service" tab), in a screen of its own
        android.support.v4.app.FragmentActivity host = open(android.support.v4.app.FragmentActivity.class, null);
        android.widget.FrameLayout container = new android.widget.FrameLayout(host);
        container.setId(R.id.fragment_container);
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new com.ralreno.oncon.module.service.ServiceFragment()).commitNow();
        android.view.ViewGroup grid = host.findViewById(R.id.grid_menu);
        // seven of my apps and the "more" cell
        waitFor(() -> grid.getChildCount() == 8);
        android.support.v7.widget.RecyclerView list = host.findViewById(R.id.alipay_rv);
        // the ads' banner and one row per app class
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void anAppRemovedOnTheEditScreenLeavesTheUsersAppsOnTheServer() throws Exception {
        // the service tab's "more" → edit (MoreActivity's edit button)
        Activity edit = open(com.ralreno.oncon.module.service.EditMyAppActivity.class, null);
        android.support.v7.widget.RecyclerView drag = edit.findViewById(R.id.drag);
        View[] cell = new View[1];
        // my apps come from the server; the grid shows them at its next frame
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return (cell[0] = removableCell(drag)) != null;
        });
        com.ralreno.oncon.module.service.widget.DragGridView.DragAdapter.ViewHolder holder =
                (com.ralreno.oncon.module.service.widget.DragGridView.DragAdapter.ViewHolder) drag.getChildViewHolder(cell[0]);
        String removed = holder.appData.app_id;
        int count = drag.getAdapter().getItemCount();
        // a tap on the cell's remove mark
        View remove = holder.removeView;
        float x = cell[0].getLeft() + (remove.getLeft() + remove.getRight()) / 2f;
        float y = cell[0].getTop() + (remove.getTop() + remove.getBottom()) / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        drag.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        drag.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count - 1, drag.getAdapter().getItemCount());
        assertTrue(has(mine(backend), removed));
        edit.findViewById(R.id.finish).performClick();
        waitFor(() -> !has(mine(backend), removed) && edit.isFinishing());
        assertEquals(count - 1, mine(backend).size());
    }

    /** The first cell of the drag grid with a remove mark, of an app that the other tests don't open. */
    static View removableCell(android.support.v7.widget.RecyclerView grid) {
        java.util.List<String> opened = java.util.Arrays.asList("签到", "短信群发", "任务反馈", "企业新闻", "扫一扫", "Weex示例", "离线便签");
        for (int i = 0; i < grid.getChildCount(); i++) {
            com.ralreno.oncon.module.service.widget.DragGridView.DragAdapter.ViewHolder holder =
                    (com.ralreno.oncon.module.service.widget.DragGridView.DragAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(i));
            if (holder.appData != null && !opened.contains(holder.appData.app_name)
                    && holder.removeView.getVisibility() == View.VISIBLE && holder.removeView.getWidth() > 0) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anAppOfAClassOpensAsTheUsersMember() throws Exception {
        // 更多应用: the apps of each class below the user's own
        Activity more = open(com.ralreno.oncon.module.service.MoreActivity.class, null);
        java.util.List<?> adapters = (java.util.List<?>) field(more, "appAdapters");
        unnamed.AppClassGridAdapter<?>[] grid = new unnamed.AppClassGridAdapter<?>[1];
        int[] at = new int[1];
        waitFor(() -> {
            for (Object a : new java.util.ArrayList<Object>(adapters)) {
                unnamed.AppClassGridAdapter<?> adapter = (unnamed.AppClassGridAdapter<?>) a;
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object app = adapter.getItem(i);
                    if (app instanceof PersonAppData && "签到".equals(((PersonAppData) app).app_name)) {
                        grid[0] = adapter;
                        at[0] = i;
                    }
                }
            }
            return grid[0] != null;
        });
        View cell = grid[0].getView(at[0], null, null);
        // a tap on the cell, then the grid's item listener: each opens the app as the user of enterprise 10002
        cell.findViewById(R.id.item).performClick();
        assertEquals("10002", started(more, AttendanceSignInNewActivity.class).getStringExtra("enter_code"));
        grid[0].itemClickListener.onItemClick(null, cell, at[0], at[0]);
        assertEquals("10002", started(more, AttendanceSignInNewActivity.class).getStringExtra("enter_code"));
    }

    @Test
    public void recentAppsAreFetchedWhileTheAdsAreFresh() throws Exception {
        // the ads, as the service tab fetched them a moment ago
        unnamed.ServiceDao cache = new unnamed.ServiceDao(com.ralreno.oncon.data.AccountData.getInstance().getUsername());
        new unnamed.AppDataLoader(MyApplication.getInstance()).loadAds(true);
        waitFor(() -> !cache.getServiceAdUpdTime().isEmpty());
        // 签到, which the user opened on another phone
        new unnamed.AppCenterApi(MyApplication.getInstance()).reportAppUse("2026-12-17 09:00:00", "onloc_signin");
        Activity more = open(com.ralreno.oncon.module.service.MoreActivity.class, null);
        waitFor(() -> {
            View recent = withText(more.getWindow().getDecorView(), "最近使用");
            return recent != null && recent.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void avatarsComeThroughTheGlideModuleAndAFailedFetchIsReported() throws Exception {
        android.content.Context app = MyApplication.getInstance();
        // a contact's photo, sent as the app sends one
        java.io.File png = new java.io.File(app.getCacheDir(), "photo.png");
        try (java.io.InputStream in = app.getResources().openRawResource(R.drawable.head_901)) {
            java.nio.file.Files.copy(in, png.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        assertEquals("0", new unnamed.OnconServiceClient(app).uploadContactPhoto("1", png.getPath(), "13900000272").getString("status"));
        // another's photo that the server lists at an address that has nothing
        com.google.gson.JsonObject lost = new com.google.gson.JsonObject();
        lost.addProperty("photo", "lost.png");
        lost.addProperty("photo_time", String.valueOf(System.currentTimeMillis()));
        synchronized (backend.store) {
            backend.store.map("contacts_profiles").add("13900000271", lost);
        }
        com.bumptech.glide.request.FutureTarget<android.graphics.drawable.Drawable> good =
                com.bumptech.glide.Glide.with(app).load(new unnamed.AvatarModel("13900000272")).submit();
        com.bumptech.glide.request.FutureTarget<android.graphics.drawable.Drawable> bad =
                com.bumptech.glide.Glide.with(app).load(new unnamed.AvatarModel("13900000271")).submit();
        waitFor(() -> good.isDone() && bad.isDone());
        assertTrue(good.get() != null);
        try {
            bad.get();
            throw new AssertionError("the failed fetch loaded");
        } catch (java.util.concurrent.ExecutionException e) {
            // the fetcher's failure reached the caller
        }
    }

    @Test
    public void offlineWebAppIsDownloadedUnpackedAndOpened() throws Exception {
        Activity center = appCenter();
        PersonAppData notes = (PersonAppData) grid(center).getAdapter().getItem(position(grid(center), "离线便签"));
        // as the Me tab opens a web app with a package
        Activity page = open(com.ralreno.oncon.activity.appcenter.WebAppActivity.class,
                new Intent().putExtra("title", notes.app_name).putExtra("app", notes));
        android.webkit.WebView inner = (android.webkit.WebView) firstWebView(page.getWindow().getDecorView()).getView();
        waitFor(() -> String.valueOf(shadowOf(inner).getLastLoadedUrl()).matches("file://.*webzip_notes/index.html.*"));
    }

    @Test
    public void appsByClassAreListedAndOneIsInstalled() throws Exception {
        Activity center = appCenter();
        center.findViewById(R.id.app_manage).performClick();
        Activity byClass = open(com.ralreno.oncon.activity.MoreAppByClassActivity.class,
                started(center, com.ralreno.oncon.activity.MoreAppByClassActivity.class));
        View[] row = new View[1];
        waitFor(() -> (row[0] = rowOf(byClass.getWindow().getDecorView(), "报销审批")) != null);
        // a row opens the app's detail
        android.widget.ListView list = listOf(byClass.getWindow().getDecorView(), "报销审批");
        int i = position(list, "报销审批");
        list.performItemClick(row[0], i, i);
        Intent detail = started(byClass, com.ralreno.oncon.activity.MoreAppDetailActivity.class);
        assertEquals("web_expense", ((PersonAppData) detail.getSerializableExtra("data")).app_id);
        row[0].findViewById(R.id.moreapp_status_btn).performClick();
        waitFor(() -> has(mine(backend), "web_expense"));
    }

    @Test
    public void anAppIsInstalledFromItsDetailPage() throws Exception {
        PersonAppData qrcode = (PersonAppData) new unnamed.OnconServiceClient(MyApplication.getInstance())
                .getAppDetail("10002", appNamed("plugin_qrcode")).getData();
        assertEquals("2", qrcode.install_status);
        Activity detail = open(com.ralreno.oncon.activity.MoreAppDetailActivity.class,
                new Intent().putExtra("data", qrcode));
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.appcenter_more_app_detail_status_btn).performClick();
        waitFor(() -> has(mine(backend), "plugin_qrcode"));
    }

    @Test
    public void theDevelopersAppsAreListedFromTheDetailPage() throws Exception {
        PersonAppData news = (PersonAppData) new unnamed.OnconServiceClient(MyApplication.getInstance())
                .getAppDetail("10002", appNamed("web_news")).getData();
        Activity detail = open(com.ralreno.oncon.activity.MoreAppDetailActivity.class, new Intent().putExtra("data", news));
        // the page first shows the kept detail, which names no developer, then the server's
        waitFor(() -> ((TextView) detail.findViewById(R.id.app_detail_develop_value)).getText().length() > 0);
        detail.findViewById(R.id.app_detail_p_app_ll).performClick();
        Activity apps = open(com.ralreno.oncon.activity.MoreAppByClassActivity.class,
                started(detail, com.ralreno.oncon.activity.MoreAppByClassActivity.class));
        // one page, the developer's, with the server's list of the developer's apps
        assertEquals(1, ((android.support.v4.view.ViewPager) apps.findViewById(R.id.pager)).getAdapter().getCount());
        waitFor(() -> rowOf(apps.getWindow().getDecorView(), "签到") != null);
    }

    @Test
    public void theDetailPageShowsTheServersDetailAgainAfterARotation() throws Exception {
        PersonAppData news = (PersonAppData) new unnamed.OnconServiceClient(MyApplication.getInstance())
                .getAppDetail("10002", appNamed("web_news")).getData();
        Activity detail = open(com.ralreno.oncon.activity.MoreAppDetailActivity.class, new Intent().putExtra("data", news));
        waitFor(() -> ((TextView) detail.findViewById(R.id.app_detail_develop_value)).getText().length() > 0);
        // the phone is turned: the screen is made again, with the pages the system kept
        Activity turned = (Activity) controller(detail).recreate().get();
        TextView developer = turned.findViewById(R.id.app_detail_develop_value);
        waitFor(() -> developer.getText().length() > 0);
        waitFor(() -> ((TextView) turned.findViewById(R.id.appcenter_detail_region)).getText().toString()
                .equals(developer.getText().toString()));
    }

    /** The row of the app named, as a list in the view shows it (one that its adapter told the list of). */
    static View rowOf(View view, String name) {
        android.widget.ListView list = listOf(view, name);
        return list == null ? null : list.getAdapter().getView(position(list, name), null, list);
    }

    /** The list in the view that shows the app named. */
    static android.widget.ListView listOf(View view, String name) {
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            int i = position(list, name);
            return i < 0 || i >= list.getCount() ? null : list;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView found = listOf(((android.view.ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void commentsAndGradesShowAndACommentIsAdded() throws Exception {
        PersonAppData news = (PersonAppData) new unnamed.OnconServiceClient(MyApplication.getInstance())
                .getAppDetail("10002", appNamed("web_news")).getData();
        Activity detail = open(com.ralreno.oncon.activity.MoreAppDetailActivity.class, new Intent().putExtra("data", news));
        // the comments tab, shown above the pages
        View tab = withText(detail.findViewById(R.id.indicator), detail.getString(R.string.merchant_comment));
        assertTrue(tab.getGlobalVisibleRect(new android.graphics.Rect()));
        tab.performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.pager)).getCurrentItem());
        // the comments page sets itself up a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // the grades and comments kept on the server show
        TextView total = detail.findViewById(R.id.total_grade);
        waitFor(() -> total.getText().toString().equals(detail.getString(R.string.rating_times, 1)));
        waitFor(() -> hasText(detail.getWindow().getDecorView(), "新闻更新很及时"));
        detail.findViewById(R.id.appcenter_more_app_detail_comment_btn).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_content_et)).setText("界面清爽，好用");
        ((android.widget.RatingBar) dialog.findViewById(R.id.comment_rating_rb)).setRating(4);
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> backend.store.list("app_comments").size() > 0);
        com.google.gson.JsonObject kept = backend.store.list("app_comments").get(0).getAsJsonObject();
        assertEquals("界面清爽，好用", kept.get("content").getAsString());
        assertEquals("4", kept.get("grade").getAsString());
        waitFor(() -> hasText(detail.getWindow().getDecorView(), "界面清爽，好用"));
        // an empty comment, which the server refuses, is reported
        detail.findViewById(R.id.appcenter_more_app_detail_comment_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> detail.getString(R.string.fc_comment_fail).equals(TestServers.lastToast()));
    }

    static boolean hasText(View view, String text) {
        return withText(view, text) != null;
    }

    static PersonAppData appNamed(String id) {
        PersonAppData app = new PersonAppData();
        app.app_id = id;
        return app;
    }

    @Test
    public void versionHistoryListsTheServersVersions() throws Exception {
        PersonAppData news = (PersonAppData) new unnamed.OnconServiceClient(MyApplication.getInstance())
                .getAppDetail("10002", appNamed("web_news")).getData();
        Activity detail = open(com.ralreno.oncon.activity.MoreAppDetailActivity.class, new Intent().putExtra("data", news));
        shadowOf(Looper.getMainLooper()).idle();
        // the detail's row 版本说明, shown with its label
        View row = (View) withText(detail.getWindow().getDecorView(), detail.getString(R.string.app_detail_v_notes)).getParent();
        assertTrue(row.getHeight() > 0);
        row.performClick();
        Activity versions = open(com.ralreno.oncon.activity.AppVersionInfoDetailActivity.class,
                started(detail, com.ralreno.oncon.activity.AppVersionInfoDetailActivity.class));
        android.widget.ListView list = versions.findViewById(R.id.appversion_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }

    @Test
    public void smsGoesToTwoNumbersAndNotWithoutOne() throws Exception {
        Activity sms = open(com.ralreno.mas.activity.SMSActivity.class, new Intent()
                .putExtra("myapp_info", "{\"cust_param\":\"" + backend.url() + "\"}").putExtra("enter_code", "10002"));
        EditText content = sms.findViewById(R.id.content);
        content.setText("明天上午九点开会");
        // no number: the screen refuses, no confirmation is asked
        sms.findViewById(R.id.mas_sms_send_button).performClick();
        assertEquals(null, latestAlert());
        android.view.ViewGroup receivers = sms.findViewById(R.id.message_editor_AWVG_mobile);
        EditText input = (EditText) receivers.getChildAt(receivers.getChildCount() - 1);
        for (String number : new String[]{"13900000001", "13900000002"}) {
            input.setText(number);
            input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        }
        sms.findViewById(R.id.mas_sms_send_button).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.store.list("mas_messages").size() > 0 && sms.isFinishing());
        JsonArray sent = backend.store.list("mas_messages");
        String acceptors = sent.get(sent.size() - 1).getAsJsonObject().get("acceptors").getAsString();
        assertTrue(acceptors, acceptors.contains("13900000001") && acceptors.contains("13900000002"));
    }

    @Test
    public void mmsIsPreviewedAndSent() throws Exception {
        Activity mms = open(com.ralreno.mas.activity.MMSActivity.class, new Intent()
                .putExtra("myapp_info", "{\"cust_param\":\"" + backend.url() + "\"}").putExtra("enter_code", "10002"));
        ((EditText) mms.findViewById(R.id.mas_mms_title_editor)).setText("周会通知");
        ((EditText) mms.findViewById(R.id.mas_mms_content_editor)).setText("周五下午三点周会");
        EditText phone = mms.findViewById(R.id.mss_phone_num);
        phone.setText("13900000003");
        phone.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        mms.findViewById(R.id.mas_preview_button).performClick();
        Intent preview = started(mms, com.ralreno.mas.activity.MMSPreviewActivity.class);
        assertEquals("13900000003,", preview.getStringExtra("MOBILES"));
        mms.findViewById(R.id.mas_mms_send_button).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(mms::isFinishing);
        JsonArray sent = backend.store.list("mas_messages");
        com.google.gson.JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
        assertEquals("mms", last.get("kind").getAsString());
        assertEquals("周会通知", last.get("subject").getAsString());
    }

    /** An SMS sent through the MAS client, as the editors send it. */
    private void sendSms(String to, String text) {
        unnamed.SmsApiClient.baseUrl = backend.url();
        unnamed.SmsApiClient.enterCode = "10002";
        assertEquals("0", new unnamed.SmsApiClient(MyApplication.getInstance())
                .sendMessageWithCode("10002", MOBILE, to, text).getStatus());
    }

    @Test
    public void historyListsTheMessagesSent() throws Exception {
        sendSms("13900000009,", "历史记录测试");
        Activity history = open(com.ralreno.mas.activity.MsgHistoryActivity.class, new Intent()
                .putExtra("myapp_info", "{\"cust_param\":\"" + backend.url() + "\"}"));
        history.findViewById(R.id.mas_history_startTime).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar today = java.util.Calendar.getInstance();
        picker.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.mas_history_queryMsgBtn).performClick();
        assertEquals(0, started(history, com.ralreno.mas.activity.MsgHistroryListActivity.class).getIntExtra("msgType", -1));
        assertTrue(unnamed.RecordCache.getInstance().getRecordCount() > 0);
    }

    @Test
    public void smsEditorsHistoryFindsTheSmsSent() throws Exception {
        sendSms("13900000008,", "发送记录测试");
        Activity history = open(com.ralreno.mas.activity.HistoryActivity.class, new Intent());
        // the date bar with 查询 stands under the title, the list below it
        View bar = history.findViewById(R.id.sms_history_choose_date);
        android.widget.ListView list = history.findViewById(R.id.sms_history_listview);
        assertTrue(bar.getHeight() > 0 && bar.getBottom() <= list.getTop());
        history.findViewById(R.id.sms_history_go_search).performClick();
        // the answer comes a second late (the screen's delay)
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return list.getCount() > 1;
        });
        assertEquals("发送记录测试", ((unnamed.HistoryRecord) list.getAdapter().getItem(1)).content);
    }

    @Test
    public void smsEditorsHistoryEmptiesWhenADateChangesAfterASearch() throws Exception {
        sendSms("13900000007,", "改日期测试");
        Activity history = open(com.ralreno.mas.activity.HistoryActivity.class, new Intent());
        android.widget.ListView list = history.findViewById(R.id.sms_history_listview);
        history.findViewById(R.id.sms_history_go_search).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return list.getCount() > 1;
        });
        history.findViewById(R.id.sms_history_time_start).performClick();
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, list.getCount());
    }

    @Test
    public void inAppBrowserLoadsWithTheSsoTicketAsCookie() throws Exception {
        String page = backend.url() + "/appcenter/page/web_news";
        open(WebViewActivity.class, new Intent().putExtra("url", page));
        // the page's load asks for the session's ticket
        waitFor(() -> MOBILE.equals(unnamed.AppConfig2.castgc == null ? null
                : backend.store.map("sso_tickets").has(unnamed.AppConfig2.castgc)
                ? backend.store.map("sso_tickets").get(unnamed.AppConfig2.castgc).getAsString() : null));
        // the next load carries a ticket of the user's session
        open(WebViewActivity.class, new Intent().putExtra("url", page));
        String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(unnamed.SsoSession.cookieUrl);
        java.util.regex.Matcher ticket = java.util.regex.Pattern.compile("CASTGC=([^;]+)").matcher(cookie);
        assertTrue(cookie, ticket.find());
        assertEquals(MOBILE, backend.store.map("sso_tickets").get(ticket.group(1)).getAsString());
    }

    @Test
    public void weexModuleCallIsDispatchedByName() throws Exception {
        Activity activity = open(com.ralreno.oncon.activity.WebViewActivity.class,
                new Intent().putExtra("url", backend.url() + "/appcenter/page/web_news"));
        Object answer = com.taobao.weex.WXSDKEngine.callModuleMethod(new com.taobao.weex.WXSDKInstance(activity),
                "YXAccount", "getUserMobile", new org.json.JSONArray(), null);
        assertEquals(MOBILE, answer);
    }

    @Test
    public void aWeexPageClosedBeforeItsBundleCameDrawsNothing() throws Exception {
        // a bundle that comes a second after it is asked for
        backend.path("/appcenter/slow/", r -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return Response.text("application/javascript", "// 慢页面");
        });
        Activity page = open(com.ralreno.oncon.weex.WeexFragmentActivity.class,
                new Intent().putExtra("url", backend.url() + "/appcenter/slow/page.js"));
        android.view.ViewGroup container = page.findViewById(R.id.weex_Container);
        controller(page).pause().stop().destroy();
        // the bundle's answer, come after the screen closed
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(0, container.getChildCount());
    }

    /** A weex page's kept items (YXCacheData): read back by their status; clearing one function's items keeps the others'. */
    @Test
    public void weexCacheItemsByStatusAndFunction() throws Exception {
        Activity activity = open(com.ralreno.oncon.activity.WebViewActivity.class,
                new Intent().putExtra("url", backend.url() + "/appcenter/page/web_news"));
        com.taobao.weex.WXSDKInstance page = new com.taobao.weex.WXSDKInstance(activity);
        cache(page, "saveLCacheitemForParams", "{\"fncode\":\"visit\",\"itemid\":\"v1\",\"content\":\"拜访记录\",\"attachment\":\"\"}");
        cache(page, "saveLCacheitemForParams", "{\"fncode\":\"order\",\"itemid\":\"o1\",\"content\":\"订单草稿\",\"attachment\":\"\"}");
        String kept = cache(page, "selectLCacheListForParams", "{\"fncode\":\"visit\",\"itemstatuslist\":[\"1\"],\"itemseq\":1,\"itemnum\":10}");
        assertTrue(kept, kept.contains("拜访记录"));
        cache(page, "deleteLCacheForParams", "{\"fncode\":\"visit\",\"itemstatuslist\":[\"0\"],\"itemid\":\"\"}");
        String orders = cache(page, "selectLCacheindexForParams", "{\"fncode\":\"order\",\"itemstatuslist\":[\"0\"]}");
        assertTrue(orders, orders.contains("o1"));
        // the kept items go up (CacheDataUploadService), a zip each, to the setting cacheDataUploadUrl
        java.util.List<String> posted = new java.util.concurrent.CopyOnWriteArrayList<>();
        backend.path("/cachedata/upload", r -> {
            posted.add(r.query.get("itemid"));
            return Response.text("text/xml", "<result>0</result>");
        });
        org.robolectric.Robolectric.buildService(com.ralreno.oncon.service.CacheDataUploadService.class).create().startCommand(0, 1);
        waitFor(() -> posted.contains("o1"));
    }

    /** The apps refreshed twice for location 1: kept at location 1, their category listed once. */
    @Test
    public void appsRefreshedForLocationOneKeepOneCopyOfTheirCategory() throws Exception {
        waitFor(() -> !loading());
        com.ralreno.oncon.data.db.MyAppHelper helper = new com.ralreno.oncon.data.db.MyAppHelper(
                com.ralreno.oncon.data.AccountData.getInstance().getUsername());
        com.ralreno.oncon.data.PersonAppCategoryData category = new com.ralreno.oncon.data.PersonAppCategoryData();
        category.categoryId = "c1";
        category.list = new java.util.ArrayList<>(java.util.Collections.singletonList(appNamed("a1")));
        category.list.get(0).enter_code = "10002";
        helper.addCategorysAndApps(java.util.Collections.singletonList(category), 1);
        helper.addCategorysAndApps(java.util.Collections.singletonList(category), 1);
        int copies = 0;
        for (com.ralreno.oncon.data.PersonAppCategoryData kept : helper.findAllviewListCategory()) {
            copies += "c1".equals(kept.categoryId) ? 1 : 0;
        }
        assertEquals(1, copies);
        String empId = MyApplication.getInstance().appPreferences.getEmpId();
        assertFalse(helper.findUpdateTime("10002", empId, 1).isEmpty());
    }

    /** A YXCacheData call of the page, as its script makes it; its answer. */
    private static String cache(com.taobao.weex.WXSDKInstance page, String method, String json) throws Exception {
        String[] answer = new String[1];
        com.taobao.weex.WXSDKEngine.callModuleMethod(page, "YXCacheData", method, new org.json.JSONArray().put(json),
                new com.taobao.weex.bridge.JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        answer[0] = String.valueOf(data);
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                });
        return answer[0];
    }

    @Test
    public void jsBridgeCallIsAnsweredToThePage() throws Exception {
        Activity activity = open(com.ralreno.oncon.activity.WebViewActivity.class,
                new Intent().putExtra("url", backend.url() + "/appcenter/page/web_news"));
        com.ralreno.oncon.widget.WebViewUI web = firstWebView(activity.getWindow().getDecorView());
        web.getJsapi().deal("{\"func\":\"getNetworkType\",\"params\":{},\"__msg_type\":\"call\",\"__callback_id\":\"7\"}");
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        waitFor(() -> String.valueOf(shadowOf(inner).getLastLoadedUrl()).startsWith("javascript:YixinJSBridge._handleMessageFromYixin("));
        assertTrue(shadowOf(inner).getLastLoadedUrl().contains("\"__callback_id\":\"7\""));
        // the app's own name, as the manifest gives it
        web.getJsapi().deal("{\"func\":\"getAppInfo\",\"params\":{},\"__msg_type\":\"call\",\"__callback_id\":\"8\"}");
        waitFor(() -> shadowOf(inner).getLastLoadedUrl().contains("\"__callback_id\":\"8\""));
        assertTrue(shadowOf(inner).getLastLoadedUrl().contains("appName\\\":\\\"" + activity.getString(R.string.app_name)));
        // the player's status, as the music module (installed by its class name) tells it
        com.ralreno.core.util.js.MyyuleDealer.getInstance(Player.class.getName());
        web.getJsapi().deal("{\"func\":\"getPlayerStatus\",\"params\":{},\"__msg_type\":\"call\",\"__callback_id\":\"9\"}");
        waitFor(() -> shadowOf(inner).getLastLoadedUrl().contains("\"__callback_id\":\"9\""));
        assertTrue(shadowOf(inner).getLastLoadedUrl().contains("status\\\":\\\"2"));
    }

    /** A music module whose player is paused (status 2). */
    public static class Player extends com.ralreno.core.util.js.MyyuleDealer {
        @Override
        public org.json.JSONObject getPlayerStatus() {
            return new org.json.JSONObject(java.util.Collections.singletonMap("status", "2"));
        }
    }

    /** A page adds an event to the phone's calendar (CalendarManager) and reads it back. */
    @Test
    public void calendarEventFromAPage() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(Calendars.class, android.provider.CalendarContract.AUTHORITY);
        shadowOf(MyApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        Activity activity = open(com.ralreno.oncon.activity.WebViewActivity.class,
                new Intent().putExtra("url", backend.url() + "/appcenter/page/web_news"));
        com.ralreno.oncon.widget.WebViewUI web = firstWebView(activity.getWindow().getDecorView());
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        web.getJsapi().deal("{\"func\":\"addCalendarEvent\",\"params\":{\"id\":\"\",\"startDate\":\"2026-12-15 09:30\","
                + "\"endDate\":\"2026-12-15 10:30\",\"title\":\"周会\",\"description\":\"三楼\",\"location\":\"会议室\","
                + "\"timeZone\":\"\",\"hasAlarm\":\"1\",\"allDay\":\"0\",\"reminders\":[{\"id\":\"\",\"minutes\":\"15\",\"method\":\"1\"}]},"
                + "\"__msg_type\":\"call\",\"__callback_id\":\"21\"}");
        String[] answer = new String[1];
        waitFor(() -> (answer[0] = String.valueOf(shadowOf(inner).getLastLoadedUrl())).contains("\"__callback_id\":\"21\""));
        assertTrue(answer[0], answer[0].contains("status\\\":\\\"1"));
        web.getJsapi().deal("{\"func\":\"queryCalendarEvents\",\"params\":{},\"__msg_type\":\"call\",\"__callback_id\":\"22\"}");
        waitFor(() -> (answer[0] = String.valueOf(shadowOf(inner).getLastLoadedUrl())).contains("\"__callback_id\":\"22\""));
        String events = answer[0];
        assertTrue(events, events.contains("周会") && events.contains("2026-12-15 09:30") && events.contains("minutes\\\":\\\"15"));
    }

    /** The user backs out of the calendar permission request: the page hears status "0", as on a refusal. */
    @Test
    public void calendarEventRefusedWhenThePermissionRequestIsCancelled() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(Calendars.class, android.provider.CalendarContract.AUTHORITY);
        Activity activity = open(com.ralreno.oncon.activity.WebViewActivity.class,
                new Intent().putExtra("url", backend.url() + "/appcenter/page/web_news"));
        com.ralreno.oncon.widget.WebViewUI web = firstWebView(activity.getWindow().getDecorView());
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        web.getJsapi().deal("{\"func\":\"addCalendarEvent\",\"params\":{\"id\":\"\",\"startDate\":\"2026-12-15 09:30\","
                + "\"endDate\":\"2026-12-15 10:30\",\"title\":\"周会\",\"description\":\"三楼\",\"location\":\"会议室\","
                + "\"timeZone\":\"\",\"hasAlarm\":\"0\",\"allDay\":\"0\"},\"__msg_type\":\"call\",\"__callback_id\":\"23\"}");
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // as the system answers a request the user backs out of: no permissions, no results
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        String[] answer = new String[1];
        waitFor(() -> (answer[0] = String.valueOf(shadowOf(inner).getLastLoadedUrl())).contains("\"__callback_id\":\"23\""));
        assertTrue(answer[0], answer[0].contains("status\\\":\\\"0"));
    }

    /** The phone's calendar store: one table a path (calendars, events, reminders, attendees). */
    public static class Calendars extends android.content.ContentProvider {
        android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("create table calendars (_id integer primary key, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("create table events (_id integer primary key, calendar_id, title, description, eventLocation, dtstart, dtend,"
                    + " eventTimezone, hasAlarm, allDay, availability, accessLevel, eventStatus, deleted default 0)");
            db.execSQL("create table reminders (_id integer primary key, event_id, minutes, method)");
            db.execSQL("create table attendees (_id integer primary key, event_id, attendeeName, attendeeEmail, attendeeStatus)");
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String where, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where, args, null, null, order);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(),
                    db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(android.net.Uri uri, String where, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where, args);
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where, args);
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    static com.ralreno.oncon.widget.WebViewUI firstWebView(View view) {
        return find(view, com.ralreno.oncon.widget.WebViewUI.class);
    }
}
