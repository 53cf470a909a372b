package com.ralreno.onloc;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.onloc.activity.AttendanceSignInNewActivity;
import com.ralreno.onloc.activity.AttendanceSignOutNewActivity;
import com.ralreno.onloc.activity.AttendanceSignInActivity;
import com.ralreno.onloc.activity.AnnounceActivity;
import com.ralreno.onloc.activity.AttendanceQueryActivity;
import com.ralreno.onloc.activity.AttendanceQueryWeekActivity;
import com.ralreno.onloc.activity.CustomerInfoActivity;
import com.ralreno.onloc.activity.CustomerInfoAddUpdateActivity;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.activity.LocationQueryActivity;
import com.ralreno.onloc.activity.SearchActivity;
import com.ralreno.onloc.activity.JobPlanAddCustomerActivity;
import com.ralreno.onloc.activity.JobPlanCurrentDateListActivity;
import com.ralreno.onloc.activity.JobPlanHandSubmitActivity;
import com.ralreno.onloc.activity.DeviceStatusActivity;
import com.ralreno.onloc.activity.LocationManActivity;
import com.ralreno.onloc.activity.LocationPermissionsActivity;
import com.ralreno.onloc.activity.LocationRuleActivity;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.ProductActivity;
import com.ralreno.onloc.activity.ProductDetailActivity;
import com.ralreno.onloc.activity.ProductDirectoryActivity;
import com.ralreno.onloc.activity.InfoOfCollActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.activity.CustVisitAddActivity;
import com.ralreno.onloc.activity.CustVisitInfoActivity;
import com.ralreno.onloc.activity.CustVisitListActivity;
import com.ralreno.onloc.activity.CustVisitViewActivity;
import com.ralreno.onloc.activity.TaskFeebackListActivity;
import com.ralreno.onloc.activity.TaskFeedbackOfFeeActivity;
import com.ralreno.onloc.activity.TaskInfoOfFeeActivity;
import com.ralreno.onloc.activity.TaskInfoOfFeeAddActivity;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.busi.ScheduledScanningService;
import com.ralreno.onloc.locqry.ContactListActivity;
import com.ralreno.onloc.locqry.LocInfoMenu;
import com.ralreno.onloc.locqry.LocQryActivity;
import com.ralreno.onloc.locqry.TraceListActivity;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.ralreno.onloc.receiver.ScheduledScanService;
import com.ralreno.onloc.widget.CalendarView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Files;
import unnamed.CameraPathHelper;

/**
 * The field module's jobs, each from its screen against the backend stand-in: the account gate
 * opens the device for the signed-in number, then the screen's own requests run.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlocJobsTest {

    private static final AtomicInteger DEVICES = new AtomicInteger();
    private Backend backend;
    private Application app;
    private String imei;

    @Before
    public void setUp() throws Exception {
        backend = TestServers.backend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        imei = "86" + System.nanoTime() % 100000000L + DEVICES.incrementAndGet();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        resetSingletons();
        com.ralreno.onloc.database.DatabaseMan.getInstance(app);
        // a fresh serial executor: background tasks an earlier test left running don't hold this one's
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
    }

    /** The file provider reads this test's folders again (TestServers.freshFileProvider). */
    @Before
    public void freshFileProvider() throws Exception {
        TestServers.freshFileProvider();
    }

    /** The screens a test opened close, so that no receiver of theirs stays for the tests after. */
    @After
    public void closeScreens() {
        TestServers.closeScreens();
    }

    // ------------------------------------------------------------------ jobs

    /** Job 1 and 2: the gate opens the device; a sign in with a photo in the rule's place is kept. */
    @Test
    public void signInWithPhotoInThePlaceIsAccepted() throws Exception {
        signIn("13800000001");
        fix(116.397128, 39.916527);
        AttendanceSignInNewActivity a = open(AttendanceSignInNewActivity.class);
        ListView slots = a.findViewById(R.id.sci_attendancelv_list);
        await(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
        assertEquals("13800000001", deviceOwner());

        clickRow(slots, 0);
        await(() -> longitudeOf(a) != null);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.a_iv_submit).performClick();
        // the camera's permission, allowed when asked: the camera opens without a second tap
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        takePhoto(a);
        TextView result = a.findViewById(R.id.result_msg);
        await(() -> "签到成功".contentEquals(result.getText()));

        JsonObject kept = last("onloc_attendance");
        assertEquals("t1", str(kept, "timeId"));
        assertEquals("1", str(kept, "signStatus"));
        assertTrue(str(kept, "picUrl"), uploaded(str(kept, "picUrl")).isFile());
    }

    /** A row tapped on a second sign-in or sign-out screen is not this one's: submit with no row asks for one. */
    @Test
    public void submitWithNoRowAsksForOneAfterARowOfAnotherScreen() throws Exception {
        signIn("13800000001");
        for (Class<? extends Activity> screen : Arrays.asList(AttendanceSignInNewActivity.class, AttendanceSignOutNewActivity.class)) {
            JsonArray times = backend.store.seed().getAsJsonObject("onloc_attendance_rule").getAsJsonArray("ruleTime");
            JsonElement second;
            synchronized (backend.store) {
                second = times.remove(1);
            }
            Activity one = open(screen);
            try {
                await(() -> ((ListView) one.findViewById(R.id.sci_attendancelv_list)).getAdapter() != null);
            } finally {
                synchronized (backend.store) {
                    times.add(second);
                }
            }
            Activity two = open(screen);
            ListView slots = two.findViewById(R.id.sci_attendancelv_list);
            await(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
            clickRow(slots, 1);

            one.findViewById(R.id.a_iv_submit).performClick();
            assertEquals(screen.getSimpleName(), one.getString(R.string.no_select_time), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    /** Job 2: a sign out far from the place shows the distance; its 提交 is kept. */
    @Test
    public void signOutOutOfThePlaceIsSubmittedWithNoReason() throws Exception {
        signIn("13800000002");
        fix(116.50, 39.99);
        AttendanceSignOutNewActivity a = open(AttendanceSignOutNewActivity.class);
        ListView slots = a.findViewById(R.id.sci_attendancelv_list);
        await(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
        // a late or early sign's reasons show only once it fails so
        assertTrue(!a.findViewById(R.id.attendance_fail_goout).isShown());
        assertTrue(!a.findViewById(R.id.result_msg).isShown());
        clickRow(slots, 0);
        await(() -> longitudeOf(a) != null);
        a.findViewById(R.id.a_iv_submit).performClick();
        takePhoto(a);
        TextView shown = a.findViewById(R.id.result_msg);
        await(() -> shown.getText().toString().matches(".*\\d{4,}.*"));
        View reason = a.findViewById(R.id.a_iv_result_fail);
        assertEquals(View.VISIBLE, reason.getVisibility());

        // out of the place there is no late or early reason to choose: 提交 sends the failure with none
        assertTrue(!a.findViewById(R.id.attendance_fail_goout).isShown());
        reason.performClick();
        await(() -> !last("onloc_attendance").has("outDistance"));
        JsonObject kept = last("onloc_attendance");
        assertEquals("2", str(kept, "signType"));
        assertEquals("", str(kept, "reason"));
    }

    /**
     * Job 1, refusals: a number not opened for field work is told so and the screen closes;
     * a device opened for another number offers the IMEI help page.
     */
    @Test
    public void accountGateRefusesUnknownNumberAndForeignDevice() throws Exception {
        signIn("13800000005");
        AnnounceActivity unknown = open(AnnounceActivity.class);
        // the gate's answer, not the progress dialog its request shows meanwhile
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        android.app.AlertDialog told = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该号码未开通外勤定位业务", shadowOf(told).getMessage().toString());
        told.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unknown.isFinishing());

        signIn("13800000001");
        open(AnnounceActivity.class);
        await(() -> "13800000001".equals(deviceOwner()));
        org.robolectric.shadows.ShadowAlertDialog.reset();
        signIn("13800000002");
        AnnounceActivity foreign = open(AnnounceActivity.class);
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "本机已绑定其他号码，请使用绑定的手机".equals(String.valueOf(shadowOf(
                        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        android.app.AlertDialog imeiHelp = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        imeiHelp.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(foreign).getNextStartedActivity();
        assertEquals(OnLocService.IMEI_ERROR_WEBAPPID, help.getStringExtra("appid"));
    }

    /** Job 2, the older screen: a planned shift is picked from the schedule and signed with a remark. */
    @Test
    public void scheduleSignInWithRemark() throws Exception {
        signIn("13800000004");
        fix(116.40, 39.92);
        AttendanceSignInActivity a = open(AttendanceSignInActivity.class);
        fix(116.40, 39.92);
        ListView form = a.findViewById(R.id.a_lv);
        await(() -> {
            ListView shifts = (ListView) row(form, R.id.sci_attendancelv_value);
            return shifts.getAdapter() != null && shifts.getAdapter().getCount() == 2;
        });
        await(() -> !((String) field(a, "latitude")).isEmpty());
        ListView shifts = (ListView) row(form, R.id.sci_attendancelv_value);
        shifts.performItemClick(shifts.getAdapter().getView(0, null, shifts), 0, 0);
        field(form, a.getString(R.string.remark)).setText("在客户处开早会");
        a.findViewById(R.id.a_iv_submit).performClick();
        await(() -> "在客户处开早会".equals(str(last("onloc_attendance"), "reason")));
        JsonObject kept = last("onloc_attendance");
        assertEquals("sc1", str(kept, "timeId"));
        assertEquals("1", str(kept, "signType"));
        // the screen's answer, which else would come amid the next test's start
        await(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && a.getString(R.string.signin_success).equals(String.valueOf(
                        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Job 3: a late sign in shows red on the month; the week view of the month shows it too. */
    @Test
    public void attendanceResultsByMonthThenByWeek() throws Exception {
        signIn("13800000003");
        open(AttendanceSignInNewActivity.class);
        await(() -> deviceOwner() != null);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        JsonObject late = new JsonObject();
        late.addProperty("simid", "13800000003");
        late.addProperty("timeId", "t2");
        late.addProperty("signType", "1");
        late.addProperty("signStatus", "3");
        late.addProperty("isArea", "0");
        late.addProperty("addTime", today);
        synchronized (backend.store) {
            backend.store.list("onloc_attendance").add(late);
        }

        AttendanceQueryActivity month = open(AttendanceQueryActivity.class);
        CalendarView calendar = month.findViewById(R.id.attq_calendarv);
        await(() -> java.util.Arrays.stream(calendar.getMCells()).flatMap(java.util.Arrays::stream)
                .anyMatch(c -> c.isError() && Integer.parseInt(c.getDayOfMonth()) == java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)));

        month.findViewById(R.id.attq_iv_toweek).performClick();
        Intent toWeek = shadowOf(month).getNextStartedActivity();
        AttendanceQueryWeekActivity week = Robolectric.buildActivity(AttendanceQueryWeekActivity.class, toWeek).setup().get();
        ListView days = week.findViewById(R.id.attqw_lv);
        await(() -> texts(days).contains("考勤异常"));

        month.findViewById(R.id.attq_title_left_iv).performClick();
        month.findViewById(R.id.attq_iv_toweek).performClick();
        week = Robolectric.buildActivity(AttendanceQueryWeekActivity.class, shadowOf(month).getNextStartedActivity()).setup().get();
        int shown = (calendar.getMonth() + 1);
        TextView weekTitle = week.findViewById(R.id.attqw_title_date_tv);
        await(() -> weekTitle.getText().toString().contains("年" + shown + "月"));
    }

    /** Job 4: the notices show, opening one is reported, its attachment downloads and opens. */
    @Test
    public void noticeAttachmentDownloadsAndOpens() throws Exception {
        signIn("13800000004");
        AnnounceActivity a = open(AnnounceActivity.class);
        android.widget.ExpandableListView list = a.findViewById(R.id.announce_lv);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
        int rules = 0;
        for (int i = 0; i < 2; i++) {
            if ("考勤管理办法".contentEquals(((TextView) list.getExpandableListAdapter().getGroupView(i, false, null, list)
                    .findViewById(R.id.ann_title_tv)).getText())) {
                rules = i;
            }
        }
        list.expandGroup(rules);
        await(() -> "5".equals(str(last("onloc_notice_status"), "status")));
        assertEquals("n1", str(last("onloc_notice_status"), "noticeNo"));

        View body = list.getExpandableListAdapter().getChildView(rules, 0, true, null, list);
        body.findViewById(R.id.accessory_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        File saved = new File(android.os.Environment.getExternalStorageDirectory(), app.getPackageName() + "/accessory/考勤管理办法.txt");
        // the screen tells the download is done once the file is written whole
        await(() -> org.robolectric.shadows.ShadowToast.showedToast(a.getString(R.string.download_finish)));

        body = list.getExpandableListAdapter().getChildView(rules, 0, true, null, list);
        body.findViewById(R.id.accessory_name).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(android.support.v4.content.FileProvider.getUriForFile(app, app.getPackageName() + ".provider", saved),
                view.getData());
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8").contains("拍照签到"));
    }

    /**
     * Job 5: the customer list syncs, a customer's details show; a new customer without the
     * template's required field is refused with the server's reason, then kept once filled; an
     * edit is sent as an update.
     */
    @Test
    public void customersListDetailsAddAndEdit() throws Exception {
        signIn("13800000003");
        CustomerInfoListActivity list = open(CustomerInfoListActivity.class);
        ListView rows = ((com.ralreno.onloc.widget.CustomerListView) list.findViewById(R.id.cuslist_list_cv)).getDataListView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        ScheduledScanningService.getInstance().startScanning();

        int zhao = texts(rows.getAdapter().getView(0, null, rows)).contains("赵强") ? 0 : 1;
        rows.performItemClick(rows.getAdapter().getView(zhao, null, rows), zhao, zhao);
        CustomerInfoActivity details = Robolectric.buildActivity(CustomerInfoActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ListView attrs = details.findViewById(R.id.custinfo_attrs_tlv);
        await(() -> texts(attrs).contains("华北商贸有限公司") && texts(attrs).contains("每周"));
        // a plain row has no location or mail button
        assertEquals(View.GONE, row(attrs, R.id.sci_locv_lociv).getVisibility());
        // the mail button hands the customer's address to the mail app as its recipient
        for (int i = 0; i < attrs.getAdapter().getCount(); i++) {
            View v = attrs.getAdapter().getView(i, null, attrs);
            if (texts(v).contains("zhaoqiang@huabei.example")) {
                v.findViewById(R.id.sci_locv_lociv).performClick();
            }
        }
        Intent mail = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("zhaoqiang@huabei.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        CustomerInfoAddUpdateActivity add = Robolectric.buildActivity(CustomerInfoAddUpdateActivity.class,
                new Intent(app, CustomerInfoAddUpdateActivity.class).putExtra("TYPE", 0)).setup().get();
        ListView form = add.findViewById(R.id.cia_lv);
        ((android.widget.EditText) row(form, R.id.cita_name_et)).setText("周敏");
        ((android.widget.EditText) row(form, R.id.cita_mobile_et)).setText("13900000021");
        field(form, add.getString(R.string.address)).setText("北京市西城区金融街9号");
        field(form, add.getString(R.string.w_company)).setText("金融街商场");
        add.findViewById(R.id.cia_complete_iv).performClick();
        await(() -> org.robolectric.shadows.ShadowToast.showedToast("拜访频率不能为空"));
        field(form, "拜访频率").setText("每两周");
        add.findViewById(R.id.cia_complete_iv).performClick();
        await(add::isFinishing);
        JsonObject kept = customer("周敏");
        assertEquals("每两周", str(kept.getAsJsonObject("info"), "202"));

        list.onRefresh();
        await(() -> rows.getAdapter().getCount() == 3);

        CustomerInfoAddUpdateActivity edit = Robolectric.buildActivity(CustomerInfoAddUpdateActivity.class,
                new Intent(app, CustomerInfoAddUpdateActivity.class).putExtra("TYPE", 1)
                        .putExtra("CUST_ID", rowIdOf(rows, "周敏"))).setup().get();
        ListView editForm = edit.findViewById(R.id.cia_lv);
        field(editForm, edit.getString(R.string.w_company)).setText("金融街购物中心");
        edit.findViewById(R.id.cia_complete_iv).performClick();
        await(() -> "金融街购物中心".equals(str(customer("周敏").getAsJsonObject("info"), "corpName")));
        assertEquals("2", str(customer("周敏"), "infoVersion"));
        // the screen hears the answer and closes (before the next test's screens are made)
        await(edit::isFinishing);
    }

    /** Job 6: a visit with two photos is sent and kept; the list shows it after a refresh, and one visit opens. */
    @Test
    public void customerVisitWithTwoPhotos() throws Exception {
        signIn("13800000001");
        CustomerInfoListActivity customers = open(CustomerInfoListActivity.class);
        ListView rows = ((com.ralreno.onloc.widget.CustomerListView) customers.findViewById(R.id.cuslist_list_cv)).getDataListView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);

        fix(116.46, 39.91);
        CustVisitListActivity visits = open(CustVisitListActivity.class);
        await(() -> deviceOwner() != null);
        clickTitleRight(visits.findViewById(R.id.tl_tv));
        CustVisitAddActivity add = Robolectric.buildActivity(CustVisitAddActivity.class,
                shadowOf(visits).getNextStartedActivity()).setup().get();
        fix(116.46, 39.91);
        await(() -> !((String) field(add, "latitude")).isEmpty());
        ListView form = add.findViewById(R.id.cvia_lv);
        row(form, R.id.sci_spinner_value).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        field(form, add.getString(R.string.cust_visit_record)).setText("客户对新品很感兴趣");
        for (int slot : new int[] {R.id.iv1, R.id.iv2}) {
            row(form, slot).performClick();
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            takePhoto(add);
        }
        add.findViewById(R.id.cvia_submit).performClick();
        await(add::isFinishing);
        JsonObject kept = last("onloc_visits");
        assertEquals("客户对新品很感兴趣", str(kept, "ack_content"));
        JsonArray pics = kept.getAsJsonObject("picList").getAsJsonArray("picList");
        assertEquals(2, pics.size());
        assertTrue(uploaded(str(pics.get(0).getAsJsonObject(), "url")).isFile());

        visits.onRefresh();
        ListView list = visits.findViewById(R.id.tl_lv);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        clickTitleLeft(visits.findViewById(R.id.tl_tv));
        // the refresh the button started ends (its wheel stops) with the list read again
        await(() -> ((View) field((Object) visits.findViewById(R.id.tl_tv), "refreshPb")).getVisibility() == View.GONE
                && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CustVisitInfoActivity info = Robolectric.buildActivity(CustVisitInfoActivity.class,
                shadowOf(visits).getNextStartedActivity()).setup().get();
        ListView feedbacks = info.findViewById(R.id.bti_silv);
        await(() -> texts(feedbacks).contains("客户对新品很感兴趣"));
        clickFirstClickable(feedbacks);
        CustVisitViewActivity view = Robolectric.buildActivity(CustVisitViewActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        assertTrue(texts((ListView) view.findViewById(R.id.cvv_lv)).contains("客户对新品很感兴趣"));
        // the customer's post is shown under its own label
        assertTrue(texts((ListView) view.findViewById(R.id.cvv_lv)).contains(view.getString(R.string.w_post)));
    }

    /** A visit's screen left for the camera before its fix arrives takes the fix when it comes back. */
    @Test
    public void customerVisitLocatesAfterReturningFromCamera() throws Exception {
        signIn("13800000001");
        CustVisitListActivity visits = open(CustVisitListActivity.class);
        await(() -> deviceOwner() != null);
        clickTitleRight(visits.findViewById(R.id.tl_tv));
        CustVisitAddActivity add = open(CustVisitAddActivity.class, shadowOf(visits).getNextStartedActivity());
        controller(add).pause().stop().restart().start().resume();
        fix(116.46, 39.91);
        await(() -> !((String) field(add, "latitude")).isEmpty());
    }

    /** Job 7: a task's customers and feedback load; feedback with a photo is sent and shows. */
    @Test
    public void taskFeedbackWithPhoto() throws Exception {
        signIn("13800000002");
        CustomerInfoListActivity customers = open(CustomerInfoListActivity.class);
        ListView rows = ((com.ralreno.onloc.widget.CustomerListView) customers.findViewById(R.id.cuslist_list_cv)).getDataListView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 2);

        TaskFeebackListActivity tasks = open(TaskFeebackListActivity.class);
        ListView list = tasks.findViewById(R.id.tfl_lv);
        await(() -> list.getAdapter() != null && texts(list).contains("拜访华北商贸"));
        int m1 = texts(list.getAdapter().getView(0, null, list)).contains("拜访华北商贸") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(m1, null, list), m1, m1);
        TaskInfoOfFeeActivity task = Robolectric.buildActivity(TaskInfoOfFeeActivity.class,
                shadowOf(tasks).getNextStartedActivity()).setup().get();
        ListView custs = task.findViewById(R.id.bti_silv_cust);
        await(() -> texts(custs).contains("赵强"));

        fix(116.46, 39.91);
        task.findViewById(R.id.bti_but_iv).performClick();
        TaskInfoOfFeeAddActivity add = Robolectric.buildActivity(TaskInfoOfFeeAddActivity.class,
                shadowOf(task).getNextStartedActivity()).setup().get();
        fix(116.46, 39.91);
        await(() -> !((String) field(add, "latitude")).isEmpty());
        ListView form = add.findViewById(R.id.tif_lv);
        row(form, R.id.sci_spinner_value).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((android.widget.CheckBox) row(form, R.id.sci_checkbox_value)).setChecked(true);
        field(form, add.getString(R.string.task_feedback_info)).setText("已送达新品目录");
        row(form, R.id.sci_iv_value).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(add);
        add.findViewById(R.id.tif_submit).performClick();
        await(add::isFinishing);
        JsonObject kept = last("onloc_feedback");
        assertEquals("m1", str(kept, "missionId"));
        assertEquals("c1", str(kept, "customerId"));
        assertEquals("已送达新品目录", str(kept, "ack_content"));
        assertEquals(1, kept.getAsJsonObject("picList").getAsJsonArray("picList").size());

        task.onRefresh();
        clickTitleLeft(task.findViewById(R.id.tif_tv));
        ListView backs = task.findViewById(R.id.bti_silv_feeback);
        await(() -> texts(backs).contains("已送达新品目录"));
        clickFirstClickable(backs);
        TaskFeedbackOfFeeActivity view = Robolectric.buildActivity(TaskFeedbackOfFeeActivity.class,
                shadowOf(task).getNextStartedActivity()).setup().get();
        assertTrue(texts((ListView) view.findViewById(R.id.tff_lv)).contains("已送达新品目录"));
    }

    /** Job 8: a record on a template with a photo is uploaded; an edit of it is sent as an update. */
    @Test
    public void infoCollectionUploadThenEdit() throws Exception {
        signIn("13800000003");
        InfoOfCollActivity records = open(InfoOfCollActivity.class);
        await(() -> deviceOwner() != null);
        // the templates the record screen offers, once the records' screen has kept them
        com.ralreno.onloc.database.InfoCollectDbAdapter models = (com.ralreno.onloc.database.InfoCollectDbAdapter)
                com.ralreno.onloc.database.DatabaseMan.getInstance(records).getDbAdapter("InfoCollectDbAdapter");
        await(() -> java.util.Arrays.asList(models.findInfoModelName(records.getString(R.string.info_mode_default))).contains("竞品信息"));
        clickTitleRight(records.findViewById(R.id.icl_tv));
        InfoOfCollAddUpdateActivity add = Robolectric.buildActivity(InfoOfCollAddUpdateActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        android.app.AlertDialog templates = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ListView names = templates.getListView();
        int competitor = -1;
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if ("竞品信息".equals(String.valueOf(names.getAdapter().getItem(i)))) {
                competitor = i;
            }
        }
        names.performItemClick(names.getAdapter().getView(competitor, null, names), competitor, competitor);
        templates.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView form = add.findViewById(R.id.icau_lv);
        field(form, add.getString(R.string.info_title)).setText("超市竞品调查");
        field(form, add.getString(R.string.info_content)).setText("对手新品降价两成");
        field(form, "竞品名称").setText("某牌冰箱");
        field(form, "售价").setText("2999");

        ((com.ralreno.onloc.widget.InfoCollImageView) row(form, R.id.iv1)).iv.performClick();
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        File photo = new File(app.getExternalFilesDir(null), "info_1.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        unnamed.ConfigSets.keys = new java.util.LinkedHashSet<>(java.util.Collections.singleton(photo.getPath()));
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("fromViewName", "pic1IV"));

        add.findViewById(R.id.icau_submit_iv).performClick();
        await(() -> "超市竞品调查".equals(str(last("onloc_info_records"), "title")));
        JsonObject kept = last("onloc_info_records");
        assertEquals("it1", str(kept, "templateId"));
        assertTrue(kept.toString(), kept.toString().contains("2999"));
        assertTrue(uploaded(str(kept.getAsJsonObject("picList").getAsJsonArray("picList").get(0).getAsJsonObject(), "url")).isFile());
        String id = str(kept, "id");

        android.widget.ExpandableListView list = records.findViewById(R.id.icl_lv);
        await(() -> {
            records.onRefresh();
            return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
        });
        View child = null;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (texts(list.getExpandableListAdapter().getGroupView(g, true, null, list)).contains("超市竞品调查")) {
                child = list.getExpandableListAdapter().getChildView(g, 0, true, null, list);
            }
        }
        assertNotNull(child);
        child.findViewById(R.id.ic_iv_edit).performClick();
        InfoOfCollAddUpdateActivity edit = Robolectric.buildActivity(InfoOfCollAddUpdateActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        ListView editForm = edit.findViewById(R.id.icau_lv);
        field(editForm, edit.getString(R.string.info_content)).setText("对手新品降价三成");
        edit.findViewById(R.id.icau_submit_iv).performClick();
        await(() -> "对手新品降价三成".equals(str(last("onloc_info_records"), "content")));
        assertEquals(id, str(last("onloc_info_records"), "id"));
        synchronized (backend.store) {
            assertEquals(1, java.util.stream.StreamSupport.stream(backend.store.list("onloc_info_records").spliterator(), false)
                    .filter(e -> id.equals(str(e.getAsJsonObject(), "id"))).count());
        }
    }

    /** Job 10: the catalogue loads on refresh, a search finds a group, a group lists its products, a product shows. */
    @Test
    public void productCatalogueGroupsProductsAndSearch() throws Exception {
        signIn("13800000004");
        ProductDirectoryActivity dir = open(ProductDirectoryActivity.class);
        clickTitleRight(dir.findViewById(R.id.title));
        ListView groups = dir.findViewById(R.id.productdir_list_list);
        await(() -> groups.getAdapter() != null && texts(groups).contains("家用电器"));
        // the list shows once the refresh has filled an empty catalogue
        assertEquals(View.VISIBLE, groups.getVisibility());
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        assertTrue(texts(groups), texts(groups).contains("冰箱") && texts(groups).contains("洗衣机"));

        android.widget.EditText word = dir.findViewById(R.id.search_word);
        word.setText("无此产品");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dir.getString(R.string.no_search_data), lastToast());
        word.setText("洗衣");
        word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(groups), texts(groups).contains("洗衣机") && !texts(groups).contains("冰箱"));
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        assertEquals("洗衣机", shadowOf(dir).getNextStartedActivity().getStringExtra("groupname"));
        word.setText("");
        shadowOf(Looper.getMainLooper()).idle();

        int fridge = texts(groups.getAdapter().getView(0, null, groups)).contains("冰箱") ? 0 : 1;
        groups.performItemClick(groups.getAdapter().getView(fridge, null, groups), fridge, fridge);
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class,
                shadowOf(dir).getNextStartedActivity()).setup().get();
        ListView items = products.findViewById(R.id.mem_listview);
        await(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        int big = texts(items.getAdapter().getView(0, null, items)).contains("BCD-520") ? 0 : 1;
        items.performItemClick(items.getAdapter().getView(big, null, items), big, big);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        ListView attrs = detail.findViewById(R.id.icau_lv);
        await(() -> texts(attrs).contains("BCD-520"));
        assertTrue(texts(attrs), texts(attrs).contains("颜色"));
    }

    /** Job 12: the hub loads the rule on open; the rule, the device status and the tracking permission open from it. */
    @Test
    public void locationHubRuleDeviceAndPermission() throws Exception {
        signIn("13800000002");
        LocationManActivity hub = open(LocationManActivity.class);
        await(() -> MyApplication.getInstance().appPreferences.getLocationRule() != null
                && "外勤定位规则".equals(MyApplication.getInstance().appPreferences.getLocationRule().getRuleName()));

        hub.findViewById(R.id.lm_location_rule_rl).performClick();
        LocationRuleActivity rule = Robolectric.buildActivity(LocationRuleActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView rows = rule.findViewById(R.id.lr_lv);
        await(() -> texts(rows).contains("2099-12-31"));

        hub.findViewById(R.id.lm_device_status_rl).performClick();
        DeviceStatusActivity device = Robolectric.buildActivity(DeviceStatusActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(imei, ((TextView) device.findViewById(R.id.lm_device_num_value)).getText().toString());

        hub.findViewById(R.id.lm_location_permissions_rl).performClick();
        LocationPermissionsActivity permission = Robolectric.buildActivity(LocationPermissionsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        clickTitleLeft(permission.findViewById(R.id.w_location_permissions_title_titlev));
        android.widget.RadioButton accept = permission.findViewById(R.id.w_location_permissions_radio_accept);
        await(accept::isChecked);
        android.widget.RadioButton refuse = permission.findViewById(R.id.w_location_permissions_radio_refuse);
        refuse.performClick();
        permission.findViewById(R.id.w_location_permissions_button).performClick();
        await(() -> PreferencesMan.getInstance(app).getLocationPermissions() == 2);
        synchronized (backend.store) {
            assertEquals("2", backend.store.map("onloc_loc_auth").get(imei).getAsString());
        }
    }

    /**
     * Job 11: once the device is opened the location service sets its alarms; the timed fix is
     * reported, a fix without network is kept and sent again when the network comes back; the
     * periodic scan syncs the back office's data; a pushed command fetches the notices.
     */
    @Test
    public void backgroundTrackingAlarmsResendScanAndPush() throws Exception {
        signIn("13800000001");
        fix(116.40, 39.92);
        open(LocationRuleActivity.class);
        Intent start = startedService(OnLocService.class);
        org.robolectric.android.controller.ServiceController<OnLocService> service =
                Robolectric.buildService(OnLocService.class, start).create().startCommand(0, 1);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        android.app.PendingIntent fixAlarm = alarm(alarms, OnLocReceiver.LOC_ACTION_ALARM);
        android.app.PendingIntent scanAlarm = alarm(alarms, OnLocReceiver.SCHEDULED_SCANNING_ACTION);
        assertNotNull(alarm(alarms, OnLocReceiver.ZERO_POINT_ACTION));
        await(() -> OnLocService.mDemoService.mLocationMan.isStart());

        int before = positions("13800000001");
        fixAlarm.send();
        Robolectric.buildService(ScheduledLocService.class, startedService(ScheduledLocService.class)).create().startCommand(0, 1);
        fix(116.401, 39.921);
        fix(116.402, 39.922);
        await(() -> positions("13800000001") > before);
        assertNotNull(alarm(alarms, OnLocReceiver.LOC_ACTION_ALARM));

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.DISCONNECTED));
        com.ralreno.onloc.database.LocationDbAdapter cache = (com.ralreno.onloc.database.LocationDbAdapter)
                com.ralreno.onloc.database.DatabaseMan.getInstance(app).getDbAdapter("LocationDbAdapter");
        OnLocService.mDemoService.mLocationMan.requestLocation(true);
        fix(116.403, 39.923);
        fix(116.404, 39.924);
        await(() -> !cache.findAll().isEmpty());
        int offline = positions("13800000001");
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, online);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> cache.findAll().isEmpty() && positions("13800000001") > offline);

        com.ralreno.onloc.database.AnnounceDbAdapter notices = (com.ralreno.onloc.database.AnnounceDbAdapter)
                com.ralreno.onloc.database.DatabaseMan.getInstance(app).getDbAdapter("AnnounceDbAdapter");
        assertEquals(0, count(notices.fetchAll()));
        String imeiField = String.format("%20s", imei).replace(' ', '0');
        String body = "0003" + "0000000001" + "01" + String.format("%04d", imei.length()) + imeiField + "1009" + "0000";
        String codeid = String.format("%04d", body.length() + 4) + body;
        app.sendBroadcast(new Intent(OnLocReceiver.BROAD_ONCON_APP_MSG).setPackage(app.getPackageName())
                .putExtra("msg", "m1_extend_msg@@@ralreno-oncon@@@v1.0|||type=13|||text=新通告|||codeid=" + codeid));
        await(() -> count(notices.fetchAll()) == 2);
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the notice's own notification (a chat message to the number may have shown one too)
        java.util.function.Supplier<android.app.Notification> notice = () -> shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "你有新的通告信息".equals(String.valueOf(n.tickerText))).findFirst().orElse(null);
        await(() -> notice.get() != null);
        android.app.Notification told = notice.get();
        assertEquals(com.ralreno.onloc.activity.AnnounceActivity.class.getName(),
                shadowOf(told.contentIntent).getSavedIntent().getComponent().getClassName());

        scanAlarm.send();
        Robolectric.buildService(ScheduledScanService.class, startedService(ScheduledScanService.class)).create();
        await(() -> PreferencesMan.getInstance(app).getCycles() != null && PreferencesMan.getInstance(app).getCycles().size() == 5);

        service.destroy();
    }

    /**
     * Job 13: a colleague picked from the department tree shows at the last point it reported, named
     * by the attendance rule's place there; its track lists the day's points.
     */
    @Test
    public void colleaguesOnTheMapAndTheirTrack() throws Exception {
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        synchronized (backend.store) {
            for (int i = 0; i < 3; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("simid", "13800000003");
                // the last one at the attendance rule's point, the others a kilometre and more away
                p.addProperty("longitude", String.valueOf(116.377128 + i / 100.0));
                p.addProperty("latitude", "39.916527");
                p.addProperty("type", "GPS");
                p.addProperty("status", "0");
                p.addProperty("submitTime", day + String.format(" %02d:00:00", 8 + i));
                backend.store.list("onloc_positions").add(p);
            }
        }
        signIn("13800000001");
        // the track screen opens before anyone was picked on the map (nothing cached yet)
        open(com.ralreno.onloc.locqry.TraceQryActivity.class);
        LocQryActivity map = open(LocQryActivity.class);
        TextView toTrack = map.findViewById(R.id.common_title_TV_right);
        assertTrue(toTrack.isShown() && "轨迹查询".contentEquals(toTrack.getText()));
        LocInfoMenu menu = map.findViewById(R.id.loc_menu);
        menu.findViewById(R.id.edit_person).performClick();
        Intent pick = shadowOf(map).getNextStartedActivityForResult().intent;
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        await(() -> LocQryActivity.org != null && LocQryActivity.org.allMembers.stream().anyMatch(m -> "13800000003".equals(m.mobile)));
        // the loaded tree's top department is listed
        await(() -> ((ListView) contacts.findViewById(R.id.list)).getCount() == 1);
        com.ralreno.onloc.locqry.data.MemberData wang = LocQryActivity.org.allMembers.stream()
                .filter(m -> "13800000003".equals(m.mobile)).findFirst().get();
        assertEquals("王芳", wang.name);
        wang.select(true);
        com.ralreno.onloc.locqry.ContactChooserData.getInstance().afterSelectedMembersChange(wang);
        contacts.findViewById(R.id.selected_Button_ok).performClick();
        shadowOf(map).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        await(() -> ((java.util.List<?>) field(map, "positionInfoHaveLoc")).size() == 1);
        com.ralreno.onloc.locqry.LocInfo at = (com.ralreno.onloc.locqry.LocInfo) ((java.util.List<?>) field(map, "positionInfoHaveLoc")).get(0);
        assertEquals("王芳", at.empName);
        assertEquals(day + " 10:00:00", at.locationTime);
        assertEquals("总部考勤", ((TextView) menu.findViewById(R.id.loc_info_a)).getText().toString());
        assertEquals("北京市东城区总部大楼", ((TextView) menu.findViewById(R.id.loc_info_b)).getText().toString());
        // the fix's kind as her phone reported it; the report says not whether it was timed or real-time
        assertEquals(day + " 10:00:00  GPS定位", ((TextView) menu.findViewById(R.id.loc_info_c)).getText().toString());
        // her row, tapped while a new pick is looked up, does nothing until the answer comes
        menu.findViewById(R.id.edit_person).performClick();
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent,
                shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        ((android.support.v7.widget.RecyclerView) menu.findViewById(R.id.id_recyclerview_horizontal)).getChildAt(0).performClick();
        await(() -> ((java.util.List<?>) field(map, "positionInfoHaveLoc")).size() == 1);
        // the track app opened in a new process reads the picked colleague back
        LocQryActivity.org = null;
        com.ralreno.onloc.locqry.TraceQryActivity trace = open(com.ralreno.onloc.locqry.TraceQryActivity.class);
        assertEquals(1, ((java.util.List<?>) field(trace, "locInfos")).size());

        TraceListActivity track = Robolectric.buildActivity(TraceListActivity.class, new Intent(app, TraceListActivity.class)
                .putExtra("mobile", "13800000003").putExtra("name", "王芳").putExtra("time", day)).setup().get();
        ListView points = (ListView) field(track, "listView");
        await(() -> points.getAdapter() != null && points.getAdapter().getCount() == 3);
        // the place is named at the rule's point only
        assertTrue(texts(points.getAdapter().getView(2, null, points)).contains("北京市东城区总部大楼"));
        assertTrue(!texts(points.getAdapter().getView(1, null, points)).contains("北京"));
    }

    /**
     * Job 9: two customers planned for today; the arrival at one is sent by hand (its departure,
     * refused away from it, stays open to a retry), the other visit is detected from the tracked
     * positions (arrival near it, departure away) and sent.
     */
    @Test
    public void jobPlanHandArrivalAndDetectedVisit() throws Exception {
        signIn("13800000004");
        CustomerInfoListActivity customers = open(CustomerInfoListActivity.class);
        ListView known = ((com.ralreno.onloc.widget.CustomerListView) customers.findViewById(R.id.cuslist_list_cv)).getDataListView();
        await(() -> known.getAdapter() != null && known.getAdapter().getCount() >= 2);

        JobPlanCurrentDateListActivity plan = open(JobPlanCurrentDateListActivity.class);
        clickTitleRight(plan.findViewById(R.id.icl_tv));
        JobPlanAddCustomerActivity add = Robolectric.buildActivity(JobPlanAddCustomerActivity.class,
                shadowOf(plan).getNextStartedActivity()).setup().get();
        ListView choices = ((com.ralreno.onloc.widget.JobPlanAddCustomerListView) add.findViewById(R.id.cuslist_list_cv)).getDataListView();
        await(() -> choices.getAdapter() != null && texts(choices).contains("赵强") && texts(choices).contains("孙丽"));
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            choices.getAdapter().getView(i, null, choices).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        add.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog save = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        save.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JobPlanCurrentDateListActivity today = Robolectric.buildActivity(JobPlanCurrentDateListActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ListView plans = today.findViewById(R.id.current_jobplan_list);
        assertEquals(texts(plans), 2, plans.getAdapter().getCount());

        fix(116.461, 39.909);
        java.util.List<?> planned = (java.util.List<?>) field(today, "dbJobPlanArrayList");
        int zhao = "c1".equals(((com.ralreno.onloc.entry.JobPlanInfo) planned.get(0)).getCustomerId()) ? 0 : 1;
        plans.performItemClick(plans.getAdapter().getView(zhao, null, plans), zhao, zhao);
        JobPlanHandSubmitActivity hand = Robolectric.buildActivity(JobPlanHandSubmitActivity.class,
                shadowOf(today).getNextStartedActivity()).setup().get();
        fix(116.461, 39.909);
        await(() -> !((String) field(hand, "longitude")).isEmpty());
        hand.findViewById(R.id.jobplan_start).performClick();
        await(() -> "c1".equals(str(last("onloc_visit_records"), "customerId")));

        // the departure, refused away from the customer, can be tried again
        fix(116.50, 39.80);
        JobPlanCurrentDateListActivity arrived = open(JobPlanCurrentDateListActivity.class);
        ListView arrivedPlans = arrived.findViewById(R.id.current_jobplan_list);
        arrivedPlans.performItemClick(arrivedPlans.getAdapter().getView(zhao, null, arrivedPlans), zhao, zhao);
        JobPlanHandSubmitActivity leave = Robolectric.buildActivity(JobPlanHandSubmitActivity.class,
                shadowOf(arrived).getNextStartedActivity()).setup().get();
        fix(116.50, 39.80);
        await(() -> !((String) field(leave, "longitude")).isEmpty());
        leave.findViewById(R.id.jobplan_end).performClick();
        await(() -> leave.getString(R.string.jobplan_start_error_loc).equals(((TextView) leave.findViewById(R.id.jobplan_result_des)).getText().toString()));
        assertTrue(leave.findViewById(R.id.jobplan_end).isClickable());

        new BusiDealService(app).dealLocRule();
        com.ralreno.onloc.receiver.LocationMan tracker = new com.ralreno.onloc.receiver.LocationMan(app);
        tracker.init();
        com.ralreno.onloc.database.JobPlanDbAdapter plansDb = (com.ralreno.onloc.database.JobPlanDbAdapter)
                com.ralreno.onloc.database.DatabaseMan.getInstance(app).getDbAdapter("JobPlanDbAdapter");
        String date = com.ralreno.onloc.common.util.DateUtil.getDateString(com.ralreno.onloc.common.util.DateUtil.getCurrentDate());
        tracker.requestLocation(true);
        fix(116.316, 39.983);
        fix(116.316, 39.983);
        await(() -> plansDb.findJobInfoFromData(date).stream().anyMatch(j -> "c2".equals(j.getCustomerId()) && j.getBeginTime() != null && !j.getBeginTime().isEmpty()));
        tracker.requestLocation(true);
        fix(116.50, 39.80);
        fix(116.50, 39.80);
        await(() -> "c2".equals(str(last("onloc_visit_records"), "customerId")));
        assertTrue(str(last("onloc_visit_records"), "endTime").length() > 0);
        tracker.stopLoc();
    }

    /**
     * Job 14: after the gate the rule is requested; a route asked before the first fix only says
     * the position is loading; a searched keyword comes back from the search screen and is looked
     * up near the fix; a walking route to a place is planned from the fix.
     */
    @Test
    public void nearbyPlacesAndRoute() throws Exception {
        signIn("13800000003");
        LocationQueryActivity query = open(LocationQueryActivity.class);
        unnamed.MapLocation mall = new unnamed.MapLocation();
        mall.setLatitude(39.915);
        mall.setLongitude(116.404);
        query.onWalkClick(mall);
        assertEquals(query.getString(R.string.w_location_query_search_nearby_tip_location_loading),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        await(() -> MyApplication.getInstance().appPreferences.getLocationRule() != null);

        fix(116.397, 39.916);
        await(() -> !"".equals(field(query, "currLocation")));
        query.findViewById(R.id.searchET).performClick();
        Intent search = shadowOf(query).getNextStartedActivityForResult().intent;
        SearchActivity words = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((android.widget.EditText) words.findViewById(R.id.ET_search)).setText("超市");
        words.findViewById(R.id.BT_search).performClick();
        shadowOf(query).receiveResult(search, shadowOf(words).getResultCode(), shadowOf(words).getResultIntent());
        assertEquals("超市", ((TextView) field(query, "titleTV")).getText().toString());

        query.onWalkClick(mall);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ((View) field(query, "searchPB")).getVisibility() == View.GONE);
    }

    /** Job 15: the share menu offers WeCom once its app id is set, and hands the link to the WeCom app under that id. */
    @Test
    public void shareLinkToWeCom() throws Exception {
        String before = unnamed.AppConfig2.weWorkAppId;
        unnamed.AppConfig2.weWorkAppId = "ww0a1b2c3d";
        try {
            android.content.pm.PackageInfo wework = new android.content.pm.PackageInfo();
            wework.packageName = "com.tencent.wework";
            shadowOf(app.getPackageManager()).installPackage(wework);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            unnamed.ShareMenuManager menu = unnamed.ShareMenuManager.getInstance(host);
            menu.show(host.getWindow().getDecorView(), "http://localhost/h5/notice/1", "考勤管理办法", "外勤人员拍照签到",
                    "", "", "http://localhost/h5/notice/1", "", false, 0);
            android.widget.GridView grid = ((unnamed.GridPopupWindow) field(menu, "sharePopup")).getGridView();
            int wecom = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (texts(grid.getAdapter().getView(i, null, grid)).contains(host.getString(R.string.share_wework))) {
                    wecom = i;
                }
            }
            assertTrue(wecom >= 0);
            grid.performItemClick(grid.getAdapter().getView(wecom, null, grid), wecom, wecom);
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = shadowOf(host).getNextStartedActivity();
            assertEquals("com.tencent.wework", sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost/h5/notice/1"));
        } finally {
            unnamed.AppConfig2.weWorkAppId = before;
        }
    }

    // ------------------------------------------------------------------ help

    /**
     * The app keeps process-wide singletons (its database, the location client, choosers) that
     * outlive one test's application here: each test starts them afresh, as a new process would.
     */
    private static void resetSingletons() throws Exception {
        com.ralreno.onloc.receiver.LocDaemonThread.getInstance().stopThread();
        for (String[] f : new String[][] {{"com.ralreno.onloc.database.DatabaseMan", "instance"},
                {"unnamed.MapLocator", "instance"}, {"unnamed.LocationHelper", "instance"},
                {"com.ralreno.onloc.receiver.LocDaemonThread", "instance"}, {"unnamed.ShareMenuManager", "instance"},
                {"com.ralreno.onloc.locqry.ContactChooserData", "instance"}, {"com.ralreno.onloc.entry.CustomerChooserData", "instance"},
                {"com.ralreno.onloc.busi.ScheduledScanningService", "mService"},
                {"com.ralreno.onloc.receiver.OnLocService", "mDemoService"}, {"com.ralreno.onloc.locqry.LocQryActivity", "org"},
                {"com.ralreno.onloc.locqry.LocQryActivity", "contactsQryDate"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        LocQryActivity.toMobiles.clear();
    }

    private static String longitudeOf(Activity a) {
        try {
            java.lang.reflect.Field f = a.getClass().getDeclaredField("longitude");
            f.setAccessible(true);
            Object v = f.get(a);
            return v == null || v.toString().isEmpty() ? null : v.toString();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clickRow(ListView list, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The camera app answers the screen's capture request with a photo at the asked path. */
    private void takePhoto(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        File photo = new File(CameraPathHelper.getPhotoPath());
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    private static void clickTitleRight(View title) {
        ((com.ralreno.onloc.widget.TitleView) title).getChildAt(1).performClick();
    }

    private static void clickTitleLeft(View title) {
        ((com.ralreno.onloc.widget.TitleView) title).getChildAt(0).performClick();
    }

    /** Clicks the first row of the list that has a click listener. */
    private static void clickFirstClickable(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to click");
    }

    /** The next start of the service that the app asked for (the system starts it). */
    private Intent startedService(Class<?> service) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (service.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not started: " + service.getName());
    }

    private static int count(android.database.Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The pending alarm to OnLocReceiver with the action. */
    private static android.app.PendingIntent alarm(android.app.AlarmManager alarms, String action) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.operation;
            }
        }
        return null;
    }

    /** How many positions the backend keeps for the number. */
    private int positions(String sim) {
        synchronized (backend.store) {
            int n = 0;
            for (JsonElement e : backend.store.list("onloc_positions")) {
                if (sim.equals(str(e.getAsJsonObject(), "simid"))) {
                    n++;
                }
            }
            return n;
        }
    }

    /** Every text the list's rows show. */
    private static String texts(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof android.view.ViewGroup && !(v instanceof ListView)) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The view with the id in the form's rows. */
    private static View row(ListView form, int id) {
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            View v = form.getAdapter().getView(i, null, form).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** The local row id (CUST_ID) of the listed customer with the name. */
    private static int rowIdOf(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            com.ralreno.onloc.adapter.entry.CommonListItemEntry e = (com.ralreno.onloc.adapter.entry.CommonListItemEntry) rows.getAdapter().getItem(i);
            if (texts(rows.getAdapter().getView(i, null, rows)).contains(name)) {
                return e.getTagId();
            }
        }
        throw new AssertionError("no customer " + name);
    }

    /** The customer the backend keeps under the name. */
    private JsonObject customer(String name) {
        synchronized (backend.store) {
            for (JsonElement e : backend.store.map("onloc_published").getAsJsonArray("onloc_customers")) {
                if (name.equals(str(e.getAsJsonObject().getAsJsonObject("info"), "name"))) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return new JsonObject();
    }

    /** The file an upload's path (fileSys/files/ID/NAME) names in the backend. */
    private File uploaded(String path) {
        File f = Files.file(backend.store, path.replaceFirst("^fileSys/files/", ""));
        return f == null ? new File("") : f;
    }

    /** The number the backend opened this test's device for. */
    private String deviceOwner() {
        synchronized (backend.store) {
            JsonElement owner = backend.store.map("onloc_devices").get(imei);
            return owner == null ? null : owner.getAsString();
        }
    }

    /** The last record of a backend table that this test's device sent. */
    private JsonObject last(String table) {
        synchronized (backend.store) {
            JsonArray rows = backend.store.list(table);
            String sim = backend.store.map("onloc_devices").has(imei)
                    ? backend.store.map("onloc_devices").get(imei).getAsString() : "";
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject r = rows.get(i).getAsJsonObject();
                if (sim.equals(str(r, "simid"))) {
                    return r.deepCopy();
                }
            }
            return new JsonObject();
        }
    }
}
