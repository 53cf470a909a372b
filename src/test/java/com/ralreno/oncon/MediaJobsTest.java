package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.LocOfflineActivity;
import com.ralreno.oncon.activity.LocationQueryActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MyCollData;
import com.ralreno.oncon.data.db.MyCollHelper;
import com.ralreno.oncon.widget.WebViewUI;
import com.ralreno.oncon.widget.lockpattern.LockPatternView;
import com.ralreno.photoedit.activity.PhotoEditActivity;
import com.ralreno.photoedit.activity.PhotoEdit_ImageCropActivity;
import com.ralreno.photoedit.view.PhoneEditFuncBtn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.AppConfig;
import unnamed.CryptoUtil;
import unnamed.GestureLockStore;
import unnamed.LocationHelper;
import unnamed.MapLocator;

/** The media jobs (location, gesture lock, QR codes, photo edit, videos) as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaJobsTest.Places.class)
public class MediaJobsTest {

    /** The process-wide location client belongs to the application of the test that made it: a new one for each test. */
    @Before
    public void freshLocator() throws Exception {
        for (Class<?> c : new Class<?>[] {LocationHelper.class, MapLocator.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The file provider reads this test's folders again (TestServers.freshFileProvider). */
    @Before
    public void freshFileProvider() throws Exception {
        TestServers.freshFileProvider();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A network fix at Tian'anmen and the places the device's geocoder knows around it. */
    private static void placeDevice(double[][] places, String... names) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        List<Address> found = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(names[i]);
            a.setAddressLine(0, "北京市东城区" + names[i]);
            a.setLocality("北京市");
            a.setLatitude(places[i][0]);
            a.setLongitude(places[i][1]);
            found.add(a);
        }
        Places.known = found;
    }

    /** The device's geocoder: the places it knows, nearest first. */
    @Implements(Geocoder.class)
    public static class Places {
        static List<Address> known = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            List<Address> near = new ArrayList<>(known);
            near.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
            return near.subList(0, Math.min(max, near.size()));
        }
    }

    @Test
    public void chooseMyLocationWithANearbyPlace() {
        placeDevice(new double[][] {{39.9087, 116.3975}, {39.9100, 116.4000}, {39.95, 116.50}},
                "天安门", "劳动人民文化宫", "远处的公园");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<LocInfoActivity> c = Robolectric.buildActivity(LocInfoActivity.class).setup();
        LocInfoActivity screen = c.get();
        idle();
        ListView list = screen.findViewById(R.id.locInfo_addrs_list);
        // no fix is asked for before the user has answered the permission request
        assertEquals(0, list.getAdapter().getCount());
        allowLocation(screen);
        // my place first, then the places within 2 km of it (the far park is left out)
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        screen.findViewById(R.id.common_title_TV_right).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(10087, shadowOf(screen).getResultCode());
        assertEquals("劳动人民文化宫", result.getStringExtra("name"));
        assertEquals(39.91, Double.parseDouble(result.getStringExtra("latitude")), 0.02);
        assertEquals(116.41, Double.parseDouble(result.getStringExtra("longitude")), 0.02);
    }

    @Test
    public void noPlaceKnownPicksTheRegionOffline() {
        placeDevice(new double[0][]);
        ActivityController<LocInfoActivity> c = Robolectric.buildActivity(LocInfoActivity.class).setup();
        idle();
        Intent offline = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(LocOfflineActivity.class.getName(), offline.getComponent().getClassName());
        LocOfflineActivity picker = Robolectric.buildActivity(LocOfflineActivity.class, offline).setup().get();
        ListView list = picker.findViewById(R.id.loc_offline_list);
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(0);
        assertEquals(10087, shadowOf(picker).getResultCode());
        String region = shadowOf(picker).getResultIntent().getStringExtra("locInfo");
        assertTrue(region, region.contains("-"));
        shadowOf(c.get()).receiveResult(offline, 10087, shadowOf(picker).getResultIntent());
        assertEquals(region, shadowOf(c.get()).getResultIntent().getStringExtra("locInfo"));
    }

    @Test
    public void saveMyLocationAsFavourite() {
        placeDevice(new double[][] {{39.9087, 116.3975}}, "天安门");
        AccountData.getInstance().setUsername("13800000004");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), LocationQueryActivity.class).putExtra("COLL", "1");
        LocationQueryActivity screen = Robolectric.buildActivity(LocationQueryActivity.class, it).setup().get();
        idle();
        allowLocation(screen);
        View coll = screen.findViewById(R.id.coll_loc);
        assertEquals(View.VISIBLE, coll.getVisibility());
        coll.performClick();
        ArrayList<MyCollData> saved = new MyCollHelper("13800000004").queryAllMessageOfThread();
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).toString(), String.valueOf(saved.get(0).locInfo).contains("天安门"));
    }

    /** A collected voice in another format than iLBC, played twice: the players it is done with are released. */
    @Test
    public void collectedVoicePlayedTwiceReleasesItsPlayers() throws Exception {
        AccountData.getInstance().setUsername("13800000004");
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "voice-0004.m4a");
        java.nio.file.Files.write(clip.toPath(), new byte[64]);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                clip.getAbsolutePath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        List<org.robolectric.shadows.ShadowMediaPlayer> players = new ArrayList<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyCollData voice = new MyCollData();
        voice.from = "13800000005";
        voice.voicePath = clip.getAbsolutePath();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), com.ralreno.oncon.activity.MyCollVoiceActivity.class)
                .putExtra("from", voice.from).putExtra("audiopath", voice.voicePath).putExtra("time", "2026-12-13 09:00:00")
                .putExtra("colltime", "1797123600000").putExtra("myCollData", voice);
        Activity screen = Robolectric.buildActivity(com.ralreno.oncon.activity.MyCollVoiceActivity.class, it).setup().get();
        android.view.ViewGroup voiceRow = screen.findViewById(R.id.voiceLL);
        View bubble = voiceRow.getChildAt(voiceRow.getChildCount() - 1);
        for (int i = 0; i < 2; i++) {
            bubble.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }
        List<org.robolectric.shadows.ShadowMediaPlayer> ofTheClip = new ArrayList<>();
        for (org.robolectric.shadows.ShadowMediaPlayer p : players) {
            if (p.getDataSource() != null) {
                ofTheClip.add(p);
            }
        }
        assertEquals(3, ofTheClip.size());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, ofTheClip.get(0).getState());
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, ofTheClip.get(1).getState());
    }

    /** The screen asked for the location permission: the user allows it. */
    private static void allowLocation(Activity screen) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no location permission asked for", asked);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();
    }

    /** Draws the pattern through the dots given as row*3+column, as a finger does. */
    private static void draw(LockPatternActivity screen, int... dots) {
        LockPatternView view = screen.findViewById(R.id.lpv_lock);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = 50 + 100 * (dots[i] % 3);
            float y = 50 + 100 * (dots[i] / 3);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void gestureLockSetThenWrongPatternsLogOut() {
        MyApplication.getInstance().appPreferences.setLogined(true);
        GestureLockSetActivity settings = Robolectric.buildActivity(GestureLockSetActivity.class).setup().get();
        // the lock's rows show only while it is on
        assertFalse(settings.findViewById(R.id.hand_lock_rl).isShown());
        settings.findViewById(R.id.gestruelock_openclose).performClick();
        idle();
        assertTrue(settings.findViewById(R.id.hand_lock_rl).isShown());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), next.getComponent().getClassName());
        LockPatternActivity set = Robolectric.buildActivity(LockPatternActivity.class, next).setup().get();
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        assertTrue(MyApplication.getInstance().appPreferences.isOpenHandLockModel());
        assertNotNull(new GestureLockStore(set).getSavedPattern());

        LockPatternActivity unlock = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            draw(unlock, 0, 3, 6, 7);
        }
        assertEquals(unlock.getString(R.string.f_pwd_error_left_times, 1),
                ((TextView) unlock.findViewById(R.id.memo)).getText().toString());
        draw(unlock, 0, 3, 6, 7);
        assertTrue(unlock.isFinishing());
        assertTrue(!MyApplication.getInstance().appPreferences.isLogined());
    }

    @Test
    public void changingTheGestureLockKeepsTheOldPatternUntilANewOneIsSet() {
        LockPatternActivity set = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        String old = new GestureLockStore(set).getSavedPattern();
        Intent change = new Intent(RuntimeEnvironment.getApplication(), LockPatternActivity.class).putExtra("isChange", true);
        // the old pattern is right, then the user leaves before drawing a new one
        ActivityController<LockPatternActivity> left = Robolectric.buildActivity(LockPatternActivity.class, change).setup();
        draw(left.get(), 0, 1, 2, 5);
        left.pause().stop();
        assertEquals(old, new GestureLockStore(set).getSavedPattern());
        LockPatternActivity changed = Robolectric.buildActivity(LockPatternActivity.class, change).setup().get();
        draw(changed, 0, 1, 2, 5);
        draw(changed, 0, 3, 6, 7);
        draw(changed, 0, 3, 6, 7);
        assertTrue(changed.isFinishing());
        assertFalse(old.equals(new GestureLockStore(set).getSavedPattern()));
    }

    /** A QR picture of TEXT in the gallery, as a file. */
    private static android.net.Uri qrPicture(String name, String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                b.setPixel(x, y, m.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
            }
        }
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(f);
    }

    /** Scans the picture from the album button of the scanner; returns the screen the code opened. */
    private static Intent scanFromAlbum(android.net.Uri picture) throws Exception {
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        scanner.findViewById(R.id.common_title_TV_right).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        for (int i = 0; i < 200; i++) {
            Thread.sleep(25);
            idle();
            Intent opened = shadowOf(scanner).getNextStartedActivity();
            if (opened == null) {
                opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (opened != null) {
                return opened;
            }
        }
        throw new AssertionError("the code opened nothing");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanQrPicturesOfACardAndALink() throws Exception {
        String card = AppConfig.QRCODE_PREFIX + CryptoUtil.encrypt("13800000003,王五", AppConfig.ENCRYPT_KEY);
        Intent addFriend = scanFromAlbum(qrPicture("card.png", card));
        assertEquals(AddFriendActivity.class.getName(), addFriend.getComponent().getClassName());
        assertEquals("13800000003", addFriend.getStringExtra("qrcode_mobile"));
        assertEquals("王五", addFriend.getStringExtra("qrcode_name"));

        Intent web = scanFromAlbum(qrPicture("link.png", "http://127.0.0.1:1/notice?id=7"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/notice?id=7", web.getStringExtra("url"));
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return TestServers.find(view, type);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropAScreenshotOfThePage() throws Exception {
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "about:blank")).setup().visible();
        WebViewUI web = first(page.get().getWindow().getDecorView(), WebViewUI.class);
        web.getJsapi().deal("{\"func\":\"startScreenshotPage\",\"params\":{},\"__msg_type\":\"call\",\"__callback_id\":\"3\"}");
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(10003, edit.requestCode);
        String shot = edit.intent.getStringExtra("BackgroundBitmapPath");
        android.graphics.Bitmap whole = android.graphics.BitmapFactory.decodeFile(shot);

        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit.intent).setup().get();
        first(editor.findViewById(R.id.func_bar), PhoneEditFuncBtn.class).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        ActivityController<PhotoEdit_ImageCropActivity> cropper = Robolectric.buildActivity(PhotoEdit_ImageCropActivity.class, crop.intent).setup().visible();
        // drag over the upper left part of the picture, then OK
        android.view.ViewGroup content = cropper.get().findViewById(android.R.id.content);
        View area = ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, area.getWidth() / 4f, area.getHeight() / 4f, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, area.getWidth() / 4f, area.getHeight() / 4f, 0));
        first(cropper.get().getWindow().getDecorView(), android.widget.Button.class).performClick();
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper.get()).getResultCode(), shadowOf(cropper.get()).getResultIntent());
        idle();

        // the title's "done" shows for the user to tap
        assertEquals(View.VISIBLE, editor.findViewById(R.id.common_title_TV_right).getVisibility());
        editor.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String edited = shadowOf(editor).getResultIntent().getStringExtra("BackgroundBitmapPath");
        android.graphics.Bitmap part = android.graphics.BitmapFactory.decodeFile(edited);
        assertTrue(part.getWidth() + "x" + part.getHeight() + " of " + whole.getWidth() + "x" + whole.getHeight(),
                part.getWidth() < whole.getWidth() && part.getHeight() < whole.getHeight());
        shadowOf(page.get()).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** A dashed line with no lineColor set is drawn in its grey. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashedLineWithoutAColourShowsGrey() {
        com.ralreno.photoedit.view.DashView dash = new com.ralreno.photoedit.view.DashView(RuntimeEnvironment.getApplication());
        dash.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dash.layout(0, 0, dash.getMeasuredWidth(), dash.getMeasuredHeight());
        android.graphics.Bitmap shown = android.graphics.Bitmap.createBitmap(300, dash.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        dash.draw(new android.graphics.Canvas(shown));
        assertEquals(Integer.toHexString(shown.getPixel(50, 5)), 0xFF9E9E9E, shown.getPixel(50, 5));
    }

    /** The chat's picture filter: grey is the app's GrayscaleFilter, and the grey copy goes back to the chat. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void greyFilterForAChatPicture() throws Exception {
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(16, 8, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.GREEN);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) red.setPixel(x, y, android.graphics.Color.RED);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.ralreno.oncon.activity.ImageFilterActivity filter = Robolectric.buildActivity(com.ralreno.oncon.activity.ImageFilterActivity.class,
                new Intent().putExtra("image_path", picture.getAbsolutePath()).putExtra("data", "13800000002")).setup().get();
        filter.findViewById(R.id.image_filter_gray).performClick();
        filter.findViewById(R.id.common_title_TV_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent back = shadowOf(filter).getResultIntent();
        assertEquals("13800000002", back.getStringExtra("data"));
        android.graphics.Bitmap greyed = android.graphics.BitmapFactory.decodeFile(back.getStringExtra("imagepath"));
        // GrayscaleFilter weighs pure red to 76, pure green to 150
        for (int[] expected : new int[][] {{4, 76}, {12, 150}}) {
            int grey = greyed.getPixel(expected[0], 4);
            assertTrue(Integer.toHexString(grey), Math.abs(android.graphics.Color.red(grey) - expected[1]) <= 3
                    && android.graphics.Color.red(grey) == android.graphics.Color.green(grey)
                    && android.graphics.Color.green(grey) == android.graphics.Color.blue(grey));
        }
    }

    /** The picture effects on PixelImage give their colours: HueFilter turns red to blue and blue to red,
     * YiqLevelsFilter keeps a colour in its ranges. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureEffectsGiveTheirColours() {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        // hue, colour before, colour after
        for (int[] hue : new int[][] {{240, android.graphics.Color.RED, android.graphics.Color.BLUE},
                {0, android.graphics.Color.BLUE, android.graphics.Color.RED}}) {
            picture.eraseColor(hue[1]);
            unnamed.PixelImage image = new unnamed.HueFilter(hue[0]).apply(new unnamed.PixelImage(picture));
            int got = android.graphics.Color.rgb(image.getRed(0, 0), image.getGreen(0, 0), image.getBlue(0, 0));
            assertEquals(Integer.toHexString(got), hue[2], got);
        }
        // YiqLevelsFilter with the full I range keeps pure red
        picture.eraseColor(android.graphics.Color.RED);
        unnamed.PixelImage image = new unnamed.YiqLevelsFilter(new unnamed.YiqLevelsFilter.Range(-0.5f, 0.5f)).apply(new unnamed.PixelImage(picture));
        assertTrue(image.getRed(0, 0) + "," + image.getGreen(0, 0) + "," + image.getBlue(0, 0),
                image.getRed(0, 0) >= 253 && image.getGreen(0, 0) == 0 && image.getBlue(0, 0) == 0);
    }

    private static Intent nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void recordAVideoForThePage() throws Exception {
        backend.Backend backend = TestServers.backend();
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "about:blank")).setup();
        WebViewUI web = first(page.get().getWindow().getDecorView(), WebViewUI.class);
        web.getJsapi().deal("{\"func\":\"recordVideo_v2\",\"params\":{\"pattern\":2},\"__msg_type\":\"call\",\"__callback_id\":\"5\"}");
        idle();
        // the user allows the camera and the microphone
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(page.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        page.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        idle();
        Intent camera = nextStarted(page.get());
        assertEquals(CameraIMActivity.class.getName(), camera.getComponent().getClassName());
        CameraIMActivity recorder = Robolectric.buildActivity(CameraIMActivity.class, camera).setup().get();
        // the camera app it asks for, last started
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(recorder).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // the camera app writes the video where it was asked to
        android.net.Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write("\0\0\0\030ftypmp42 a short video".getBytes("ISO-8859-1"));
        }
        shadowOf(recorder).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        android.webkit.WebView inner = (android.webkit.WebView) web.getView();
        for (int i = 0; i < 1200 && !String.valueOf(shadowOf(inner).getLastLoadedUrl()).contains("videoPath"); i++) {
            Thread.sleep(25);
            idle();
        }
        String answer = String.valueOf(shadowOf(inner).getLastLoadedUrl());
        assertTrue(answer, answer.contains("\\\"status\\\":\\\"1\\\"") && answer.contains("videoPath"));
        com.google.gson.JsonObject kept = null;
        for (com.google.gson.JsonElement f : backend.store.list("files")) {
            com.google.gson.JsonObject o = f.getAsJsonObject();
            if (answer.contains("files\\\\\\/" + o.get("id").getAsString() + "\\\\\\/" + o.get("name").getAsString())) {
                kept = o;
            }
        }
        assertNotNull(answer, kept);
        assertTrue(kept.get("name").getAsString().endsWith(".mp4"));
    }
}
