package com.ralreno.oncon;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import backend.Xmpp;
import unnamed.AppConfig2;

/**
 * The start (README): Robolectric hosts the app as Android would. The application of the manifest is
 * created, then the manifest's LAUNCHER activity, or the one named by -Dactivity=CLASS as `am start`
 * would, is brought to resumed; its view tree is printed with its texts and the screen is saved as
 * target/start-CLASS.png. Run with: mvn -Pstart test [-Dactivity=CLASS] [-Dextras="key=value;..."]
 * An extra is a string, or typed as key:int=5, key:long=5, key:boolean=true, or an object given as
 * JSON after its class, key:com.example.Item={"id":"7"} (put as Parcelable or Serializable).
 *
 * With -Dsteps="STEP; STEP; ..." it then acts as a user on what is in front, as on a phone: a screen
 * that the app starts comes to the front (the one below is paused and stopped), a screen that
 * finishes gives way to the one below (which gets its result), a started service is created and
 * started, and a showing dialog or popup is searched before the screen under it. The steps (step()):
 * type #id TEXT, click #id|"TEXT", long #id|"TEXT", hold #id N, pull #id [DP], item #id N, key NAME, back, wait N, result PATH, pattern #id CELLS, tag KIND UID, ring NUMBER, contacts NAME NUMBER, gallery PATH, files PATH, show;
 * js {JSON} (a page's JS bridge call in the front web view), weex MODULE.METHOD [ARGS] (a weex module call).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", // a phone's screen
        application = AppStart.StartApplication.class,
        shadows = {AppStart.StartGeocoder.class, AppStart.TagChip.class, AppStart.TagChipA.class, AppStart.Microphone.class})
public class AppStart {

    /**
     * The NFC hardware under the tag technologies, for the tag step: the tag held to the phone
     * answers READ from its memory image (pages of 4 bytes, an NTAG; blocks of 16, a MIFARE
     * Classic), GET_VERSION with an NTAG213's version and READ_SIG with a signature of no maker;
     * a MIFARE authentication passes; other commands get an ACK.
     */
    @org.robolectric.annotation.Implements(className = "android.nfc.tech.BasicTagTechnology")
    public static class TagChip {
        static byte[] memory = new byte[0];
        static int unit = 4;
        private boolean connected;

        @org.robolectric.annotation.Implementation
        protected void connect() {
            connected = true;
        }

        @org.robolectric.annotation.Implementation
        protected void close() {
            connected = false;
        }

        @org.robolectric.annotation.Implementation
        protected void checkConnected() {
            if (!connected) {
                throw new IllegalStateException("Call connect() first!");
            }
        }

        @org.robolectric.annotation.Implementation
        protected boolean isConnected() {
            return connected;
        }

        @org.robolectric.annotation.Implementation
        protected int getMaxTransceiveLengthInternal() {
            return 253;
        }

        @org.robolectric.annotation.Implementation
        protected byte[] transceive(byte[] cmd, boolean raw) throws java.io.IOException {
            if (!connected || memory.length == 0) {
                throw new java.io.IOException("tag lost");
            }
            switch (cmd[0]) {
                case 0x60:
                    return new byte[] {0, 4, 4, 2, 1, 0, 15, 3};
                case 0x30: {
                    byte[] out = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        out[i] = memory[((cmd[1] & 0xff) * unit + i) % memory.length];
                    }
                    return out;
                }
                case 0x3C: {
                    byte[] sig = new byte[32];
                    Arrays.fill(sig, (byte) 0x5a);
                    return sig;
                }
                default:
                    return new byte[] {0};
            }
        }
    }

    @org.robolectric.annotation.Implements(android.nfc.tech.NfcA.class)
    public static class TagChipA extends TagChip {
        @org.robolectric.annotation.Implementation
        protected void setTimeout(int timeout) {
        }
    }

    /**
     * The phone's microphone under MediaRecorder: a recording to a file in AMR-NB (the format the
     * app asks for) writes the file's header when it starts and, when it stops, a 12.2 kbit/s frame
     * of quiet for each 20 ms it ran, as a recorder in a quiet room does.
     */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class Microphone extends org.robolectric.shadows.ShadowMediaRecorder {
        private long started;

        @org.robolectric.annotation.Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
            write(AMR_HEADER, false);
        }

        @org.robolectric.annotation.Implementation
        @Override
        protected void stop() {
            super.stop();
            byte[] frames = new byte[(int) ((SystemClock.uptimeMillis() - started) / 20) * 32];
            for (int i = 0; i < frames.length; i += 32) {
                frames[i] = 0x3C; // the frame's header: mode 7 (12.2 kbit/s), quality good
            }
            write(frames, true);
        }

        private void write(byte[] bytes, boolean append) {
            if (getOutputPath() == null || getOutputFormat() != android.media.MediaRecorder.OutputFormat.AMR_NB) {
                return;
            }
            try (OutputStream out = new FileOutputStream(getOutputPath(), append)) {
                out.write(bytes);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("recording to " + getOutputPath(), e);
            }
        }
    }

    static final byte[] AMR_HEADER = "#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    /** The payload bytes of an AMR-NB frame by its mode (0-7 speech, 8 comfort noise, 15 no data). */
    private static final int[] AMR_FRAME = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};

    /** The phone's decoder: how long an AMR-NB file plays (20 ms a frame); null for other media. */
    static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo amrInfo(org.robolectric.shadows.util.DataSource source) {
        try {
            String path = sourceName(source);
            File file = new File(path.startsWith("file://") ? URI.create(path).getPath() : path);
            byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            if (bytes.length < AMR_HEADER.length || !Arrays.equals(AMR_HEADER, Arrays.copyOf(bytes, AMR_HEADER.length))) {
                return null;
            }
            int frames = 0;
            for (int at = AMR_HEADER.length; at < bytes.length; at += 1 + AMR_FRAME[(bytes[at] >> 3) & 15]) {
                frames++;
            }
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(frames * 20, 0);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** The path or address a media player was given. */
    static String sourceName(org.robolectric.shadows.util.DataSource source) {
        try {
            Field name = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            return (String) name.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's geocoder: the places the fix step gave, nearest first (every Geocoder the app makes). */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class StartGeocoder {
        static List<android.location.Address> known = new ArrayList<>();

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            List<android.location.Address> near = new ArrayList<>(known);
            near.sort(java.util.Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - lat, a.getLongitude() - lng)));
            return near.subList(0, Math.min(max, near.size()));
        }
    }

    /**
     * The app of the manifest, with its own data (databases, preferences, files) kept between runs
     * under target/start-appdata/NAME when -Dappdata=NAME is given, as a phone keeps it: restored
     * before the app starts, saved when the run ends.
     */
    public static class StartApplication extends com.ralreno.oncon.application.MyApplication {
        @Override
        public void onCreate() {
            File saved = savedData();
            if (saved != null && saved.isDirectory()) {
                copyTree(saved, getDataDir());
            }
            super.onCreate();
        }
    }

    static File savedData() {
        String name = System.getProperty("appdata", "");
        return name.isEmpty() ? null : new File("target/start-appdata", name);
    }

    static void copyTree(File from, File to) {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File f : files) {
            File dest = new File(to, f.getName());
            if (f.isDirectory()) {
                copyTree(f, dest);
            } else {
                try {
                    java.nio.file.Files.copy(f.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException("app data " + f, e);
                }
            }
        }
    }

    /** Saves the app's data for the next run with the same -Dappdata. */
    private void saveData() throws Exception {
        File saved = savedData();
        if (saved == null) {
            return;
        }
        // preferences written with apply() reach their files first
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        copyTree(app.getDataDir(), saved);
        System.out.println("app data kept in " + saved.getAbsolutePath());
    }

    /** A screen of the app on the back stack. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        Activity activity;
        final Intent intent;
        final int requestCode;
        Activity caller;
        /** 2 resumed, 1 started or paused, 0 stopped */
        int state = 2;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.activity = controller.get();
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private Application app;
    private final List<Screen> stack = new ArrayList<>();
    /** another app's screen that the app started (picker, camera, system app), in front of the stack */
    private IntentForResult outside;
    private Activity outsideCaller;
    /** the instrumentation's list of started activities is read through an activity's shadow */
    private Activity anyActivity;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    private int toastsPrinted;
    private int toastsShown;
    private int shows;
    private final List<String> startedSinceShow = new ArrayList<>();
    /** the media players the app made, for what the phone's speaker plays */
    private final List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        // the music service that the chat screens bind (MusicServiceHolder), created as Android does for a bind
        ServiceController<com.ralreno.oncon.music.MusicService> music =
                Robolectric.buildService(com.ralreno.oncon.music.MusicService.class).create();
        services.put(com.ralreno.oncon.music.MusicService.class.getName(), music);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, com.ralreno.oncon.music.MusicService.class), music.get().onBind(null));
        // a phone that plays the voice clips its microphone records
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(AppStart::amrInfo);
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // a phone with NFC on (the tag step holds a tag to it)
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        printServers();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no LAUNCHER activity", intent);
        } else {
            // -Daction=, -Dtype=: the intent as another app sends it (a share: android.intent.action.SEND, text/plain)
            intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN)).setClassName(app, name);
            if (!System.getProperty("type", "").isEmpty()) {
                intent.setType(System.getProperty("type"));
            }
        }
        putExtras(intent, System.getProperty("extras", ""));
        open(new IntentForResult(intent, -1), null);
        settle();
        if (top() == null) {
            return;
        }
        show("start-" + top().activity.getClass().getSimpleName() + ".png");
        try {
            runSteps();
        } finally {
            saveData();
        }
    }

    private void runSteps() throws Exception {
        List<String> steps = split(System.getProperty("steps", ""));
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            System.out.println("== step " + (i + 1) + "/" + steps.size() + ": " + step + " ==");
            int space = step.indexOf(' ');
            try {
                step(space < 0 ? step : step.substring(0, space), space < 0 ? "" : step.substring(space + 1).trim());
            } catch (NoSuchElementException e) {
                System.out.println("step " + (i + 1) + " \"" + step + "\": " + e.getMessage() + "; in front: " + front());
                printFront();
                throw new AssertionError("step " + (i + 1) + " \"" + step + "\": " + e.getMessage() + "; in front: " + front());
            }
            settle();
            printToasts();
        }
    }

    /**
     * One step on what is in front. A step that finds no view throws NoSuchElementException.
     * Steps of other kinds (a JS bridge or weex call, ...) are added here as further cases.
     */
    private void step(String verb, String arg) throws Exception {
        switch (verb) {
            case "type": {
                int space = arg.indexOf(' ');
                String target = space < 0 ? arg : arg.substring(0, space);
                type(find(target), space < 0 ? "" : unquote(arg.substring(space + 1).trim()));
                break;
            }
            case "sms": {
                // sms #id NUMBER: types the code that the servers' log (the SMS gateway) last gave NUMBER
                int space = arg.indexOf(' ');
                if (space < 0) {
                    throw new NoSuchElementException("sms takes #id NUMBER");
                }
                type(find(arg.substring(0, space)), smsCode(arg.substring(space + 1).trim()));
                break;
            }
            case "click":
                tap(find(arg), false);
                break;
            case "long":
                tap(find(arg), true);
                break;
            case "pull": {
                // pull #id [DP]: the finger drawn down DP (else most of the view's height)
                int space = arg.indexOf(' ');
                pull(find(space < 0 ? arg : arg.substring(0, space)), space < 0 ? -1 : Float.parseFloat(arg.substring(space + 1).trim()));
                break;
            }
            case "item": {
                int space = arg.lastIndexOf(' ');
                if (space < 0) {
                    throw new NoSuchElementException("item takes #id N");
                }
                item(find(arg.substring(0, space).trim()), Integer.parseInt(arg.substring(space + 1).trim()));
                break;
            }
            case "back":
                back();
                break;
            case "wait":
                waitQuiet(Double.parseDouble(arg));
                break;
            case "hold": {
                // hold #id N: a finger kept down on the view for N seconds, then lifted (press to talk)
                int space = arg.lastIndexOf(' ');
                if (space < 0) {
                    throw new NoSuchElementException("hold takes #id SECONDS");
                }
                hold(find(arg.substring(0, space).trim()), Double.parseDouble(arg.substring(space + 1).trim()));
                break;
            }
            case "result":
                result(new File(unquote(arg)));
                break;
            case "allow":
                allow();
                break;
            case "key":
                key(arg.trim());
                break;
            case "ring": {
                // ring NUMBER [NAME] [video]: the SIP server rings this phone (the linphone stand-in's incoming call)
                String[] a = arg.trim().split("\\s+");
                org.linphone.core.LinphoneCore core = unnamed.CallManager.getCoreIfAvailable();
                for (int i = 0; core == null && i < 100; i++) {
                    // the call core starts once the login reaches the servers
                    Thread.sleep(100);
                    settle();
                    core = unnamed.CallManager.getCoreIfAvailable();
                }
                if (core == null) {
                    throw new NoSuchElementException("no call core runs (nobody logged in)");
                }
                org.linphone.core.LinphoneCallParams params = new org.linphone.core.LinphoneCallParams();
                params.setVideoEnabled(a.length > 2 && "video".equals(a[2]));
                core.receiveCall(new org.linphone.core.LinphoneAddress(a[0], "127.0.0.1", a.length > 1 ? a[1] : a[0]), params);
                System.out.println("ringing from " + a[0]);
                break;
            }
            case "fix":
                fix(arg.split("\\s+"));
                break;
            case "net":
                net(arg.trim().toLowerCase());
                break;
            case "pattern": {
                // pattern #id 1-2-3-6: a finger drawn through the lock view's cells (1-9, row by row)
                int space = arg.indexOf(' ');
                if (space < 0) {
                    throw new NoSuchElementException("pattern takes #id CELLS");
                }
                pattern(find(arg.substring(0, space)), arg.substring(space + 1).trim().split("-"));
                break;
            }
            case "tag":
                tag(arg);
                break;
            case "gallery":
                // gallery PATH [PATH ...]: pictures and videos in the phone's camera roll (its media store)
                PhoneGallery.add(arg.trim().split("\\s+"));
                break;
            case "files": {
                // files PATH [PATH ...]: files on the phone's storage (its Download folder), as a download leaves them
                File dir = new File(android.os.Environment.getExternalStorageDirectory(), android.os.Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                for (String path : arg.trim().split("\\s+")) {
                    java.nio.file.Files.copy(new File(path).toPath(), new File(dir, new File(path).getName()).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                break;
            }
            case "contacts":
                // contacts NAME NUMBER [NAME NUMBER ...]: the phone's own contacts (its contacts provider)
                PhoneContacts.fill(arg.trim().split("\\s+"));
                break;
            case "show":
                show("start-" + (top() == null ? "none" : top().activity.getClass().getSimpleName()) + "-" + (++shows) + ".png");
                // the last answer the front page got (one that came after its js step: an upload, a tag)
                com.ralreno.oncon.widget.WebViewUI page = top() == null ? null : firstOf(top().activity.getWindow().getDecorView(),
                        com.ralreno.oncon.widget.WebViewUI.class);
                if (page != null && page.getView() instanceof android.webkit.WebView) {
                    System.out.println("page's last JS answer: " + shadowOf((android.webkit.WebView) page.getView()).getLastLoadedUrl());
                }
                break;
            case "js": {
                // a page's JS bridge call in the front web view (JSApi.deal with the page's JSON)
                com.ralreno.oncon.widget.WebViewUI web = firstOf(top().activity.getWindow().getDecorView(),
                        com.ralreno.oncon.widget.WebViewUI.class);
                if (web == null) {
                    throw new NoSuchElementException("no web view in front");
                }
                web.getJsapi().deal(unquote(arg));
                settle();
                View inner = web.getView();
                System.out.println("JS answer: " + (inner instanceof android.webkit.WebView
                        ? shadowOf((android.webkit.WebView) inner).getLastLoadedUrl() : "(no system web view)"));
                break;
            }
            case "weex": {
                // a weex page's module call: weex MODULE.METHOD [ARGUMENTS as a JSON array]
                int space = arg.indexOf(' ');
                String call = space < 0 ? arg : arg.substring(0, space);
                Object answer = com.taobao.weex.WXSDKEngine.callModuleMethod(
                        new com.taobao.weex.WXSDKInstance(top().activity), call.substring(0, call.indexOf('.')),
                        call.substring(call.indexOf('.') + 1),
                        new org.json.JSONArray(space < 0 ? "[]" : arg.substring(space + 1).trim()),
                        new com.taobao.weex.bridge.JSCallback() {
                            public void invoke(Object data) {
                                System.out.println("weex callback: " + data);
                            }

                            public void invokeAndKeepAlive(Object data) {
                                invoke(data);
                            }
                        });
                System.out.println("weex returns: " + answer);
                break;
            }
            default:
                throw new NoSuchElementException("no step " + verb
                        + " (type, sms, click, long, hold, pull, item, key, back, wait, result, allow, fix, pattern, tag, ring, contacts, gallery, files, show, js, weex)");
        }
    }

    /** The first view of the type in the tree, or null. */
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Thrown by a step that finds nothing to act on. */
    private static final class NoSuchElementException extends RuntimeException {
        NoSuchElementException(String message) {
            super(message);
        }
    }

    // ---- screens, services and results, as the system runs them ----

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private Screen screenOf(Activity activity) {
        for (Screen s : stack) {
            if (s.activity == activity) {
                return s;
            }
        }
        return null;
    }

    /**
     * Runs the main looper as the phone's time passes, and what the app started, until nothing
     * more changes or is due at once (a second of the app's time at most for frames and posts).
     */
    private void settle() {
        for (int round = 0; round < 100; round++) {
            boolean due = round < 20 && dueNow();
            if (!slice() && !due) {
                break;
            }
        }
        Screen front = top();
        if (front != null) {
            View root = front.activity.getWindow().getDecorView();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 480, 800);
            }
        }
    }

    /**
     * 50 ms of the app's time: the main looper's tasks, a draw of the screen as its refresh does
     * (scrolls and animations move on draws), the screens and services started, the screens
     * finished. Says whether a screen or service came or went.
     */
    private boolean slice() {
        looper().idleFor(Duration.ofMillis(50));
        draw();
        boolean changed = false;
        IntentForResult next;
        while ((next = nextStarted()) != null) {
            Screen front = top();
            open(next, outside != null ? null : front == null ? null : front.activity);
            looper().idle();
            changed = true;
        }
        changed |= fireAlarms();
        changed |= runServices();
        changed |= reconcile();
        return changed;
    }

    /** Fires the alarms the app set whose time has come, as the system's alarm manager does. */
    private boolean fireAlarms() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean fired = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarmDue(alarm, 0)) {
                System.out.println("alarm: " + (alarm.operation != null ? shadowOf(alarm.operation).getSavedIntent().toUri(0) : "listener"));
                alarms.fireAlarm(alarm);
                fired = true;
            }
        }
        return fired;
    }

    /** Whether the alarm's time comes within ms from now (RTC alarms on the wall clock, others on the elapsed one). */
    private static boolean alarmDue(org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm, long ms) {
        boolean wall = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
        return alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime()) + ms;
    }

    /** Whether the main looper has a task due within the next 50 ms (a frame, a posted task). */
    private static boolean dueNow() {
        Duration next = looper().getNextScheduledTaskTime();
        return !looper().isIdle() || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + 50);
    }

    private Bitmap frame;

    /** Draws the windows in front, as the screen's refresh does. */
    private void draw() {
        for (View window : windows()) {
            if (window.getWidth() > 0 && window.getHeight() > 0) {
                if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                    frame = Bitmap.createBitmap(Math.max(480, window.getWidth()), Math.max(800, window.getHeight()),
                            Bitmap.Config.ARGB_8888);
                }
                window.draw(new Canvas(frame));
            }
        }
    }

    private static ShadowPausedLooper looper() {
        return Shadow.extract(Looper.getMainLooper());
    }

    private IntentForResult nextStarted() {
        if (anyActivity == null) {
            return null;
        }
        IntentForResult next = shadowOf(anyActivity).getNextStartedActivityForResult();
        if (next != null) {
            shadowOf(anyActivity).getNextStartedActivity();
        }
        return next;
    }

    /** Brings up the screen that the intent starts, as the system would, or notes another app's. */
    private void open(IntentForResult started, Activity caller) {
        Intent intent = started.intent;
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> type = component == null || !component.getPackageName().equals(app.getPackageName())
                ? null : load(component.getClassName(), Activity.class);
        if (type == null) {
            System.out.println("-> outside screen: " + intent.toUri(0)
                    + (started.requestCode >= 0 ? " (answer it with: result PATH, or back)" : " (back returns)"));
            outside = started;
            outsideCaller = caller;
            startedSinceShow.add("outside " + intent.toUri(0));
            reconcile();
            return;
        }
        int flags = intent.getFlags();
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = pm.getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: a standard screen
        }
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            for (Screen s : stack) {
                s.activity.finish();
            }
        } else {
            Screen same = null;
            for (Screen s : stack) {
                if (s.activity.getClass() == type && !s.activity.isFinishing()) {
                    same = s;
                }
            }
            boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            boolean clearTop = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (same != null && (clearTop || (singleTop && same == top()))) {
                for (int i = stack.indexOf(same) + 1; i < stack.size(); i++) {
                    stack.get(i).activity.finish();
                }
                if (singleTop || mode != ActivityInfo.LAUNCH_MULTIPLE) {
                    System.out.println("-> " + type.getName() + " (again, new intent)");
                    same.controller.newIntent(intent);
                    reconcile();
                    return;
                }
                same.activity.finish();
            }
        }
        Screen below = top();
        if (below != null && below.state == 2) {
            below.controller.pause();
            below.state = 1;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        anyActivity = controller.get();
        if (controller.get().isFinishing()) {
            // As on Android, a screen that finishes in onCreate goes no further: the screen it
            // started, if any, is the one that shows.
            System.out.println("== " + type.getName() + " finished in onCreate ==");
            controller.destroy();
            return;
        }
        controller.start().postCreate(null).resume().visible();
        stack.add(new Screen(controller, intent, started.requestCode, caller));
        startedSinceShow.add(type.getSimpleName());
        System.out.println("-> " + type.getName());
        reconcile();
    }

    /**
     * Takes finished screens off the stack (their results go to their callers), keeps the one in
     * front resumed and those under it stopped. Says whether anything changed.
     */
    private boolean reconcile() {
        boolean changed = false;
        for (Screen s : stack) {
            // recreate(): a new instance of the screen, in the same place and state
            if (s.controller.get() != s.activity) {
                for (Screen t : stack) {
                    t.caller = t.caller == s.activity ? s.controller.get() : t.caller;
                }
                s.activity = s.controller.get();
                System.out.println("<> " + s.activity.getClass().getName() + " recreated");
                changed = true;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (!s.activity.isFinishing()) {
                continue;
            }
            changed = true;
            stack.remove(i);
            if (s.state == 2) {
                s.controller.pause();
                s.state = 1;
            }
            System.out.println("<- " + s.activity.getClass().getName() + " finished");
            Screen to = screenOf(s.caller);
            if (s.requestCode >= 0 && to != null) {
                deliver(to, s.intent, shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
            }
            if (s.state == 1) {
                s.controller.stop();
            }
            s.controller.destroy();
        }
        Screen front = top();
        for (Screen s : stack) {
            if ((s != front || outside != null) && s.state > 0) {
                if (s.state == 2) {
                    s.controller.pause();
                }
                s.controller.stop();
                s.state = 0;
            }
        }
        if (front != null && outside == null && front.state < 2) {
            if (front.state == 0) {
                front.controller.restart();
            }
            front.controller.resume();
            front.state = 2;
            changed = true;
        }
        return changed;
    }

    /** onActivityResult on the caller, brought back to started first as Android does. */
    private void deliver(Screen to, Intent asked, int code, Intent data) {
        if (to.state == 0) {
            to.controller.restart();
            to.state = 1;
        }
        shadowOf(to.activity).receiveResult(asked, code, data);
    }

    /** Creates and starts the app's services that were started, as the system would. */
    private boolean runServices() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            ComponentName component = intent.getComponent();
            Class<? extends Service> type = component == null ? null : load(component.getClassName(), Service.class);
            if (type == null) {
                System.out.println("service not of the app: " + intent.toUri(0));
                continue;
            }
            try {
                ServiceController<? extends Service> controller = services.get(type.getName());
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    services.put(type.getName(), controller);
                    System.out.println("-> service " + type.getName());
                }
                controller.withIntent(intent).startCommand(0, ++serviceStarts);
            } catch (RuntimeException | LinkageError e) {
                System.out.println("service " + type.getName() + " failed: " + e);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    private static <T> Class<? extends T> load(String name, Class<T> base) {
        try {
            Class<?> type = Class.forName(name);
            return base.isAssignableFrom(type) ? type.asSubclass(base) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    // ---- what is in front ----

    /** The windows in front, the top one first: showing dialogs and popups, then the screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        Screen front = top();
        if (front == null || outside != null) {
            return windows;
        }
        View decor = front.activity.getWindow().getDecorView();
        List<View> all = windowViews();
        for (int i = all.size() - 1; i >= 0; i--) {
            View root = all.get(i);
            Activity owner = activityOf(root.getContext());
            for (Screen s : stack) {
                // a screen below that was recreated has its window above the front one's
                owner = s.activity.getWindow().getDecorView() == root ? s.activity : owner;
            }
            // a dialog the screen showed in its onCreate was added before the screen's own window, and shows over it
            if (root != decor && root.isShown() && (owner == front.activity || (owner == null && i > all.indexOf(decor)))) {
                windows.add(root);
            }
        }
        windows.add(decor);
        return windows;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windowViews() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private String front() {
        if (outside != null) {
            return "outside screen " + outside.intent.toUri(0);
        }
        Screen front = top();
        if (front == null) {
            return "nothing (the app has closed)";
        }
        int windows = windows().size() - 1;
        return front.activity.getClass().getName() + (windows > 0 ? " and " + windows + " dialog/popup window(s) over it" : "");
    }

    /** The shown view "#id" or with the text "TEXT" (or TEXT), in the top window that has one. */
    private View find(String target) {
        if (target.isEmpty()) {
            throw new NoSuchElementException("no view named");
        }
        boolean byId = target.startsWith("#");
        // #id[N]: the N-th (from 0) view with that id, where rows of a form share one id
        java.util.regex.Matcher nth = java.util.regex.Pattern.compile("\\[(\\d+)]$").matcher(byId ? target : "");
        int index = nth.find() ? Integer.parseInt(nth.group(1)) : -1;
        if (index >= 0) {
            target = target.substring(0, nth.start());
        }
        String name = byId ? target.substring(target.lastIndexOf('/') + 1).replaceFirst("^#", "") : unquote(target);
        String offScreen = null;
        for (View root : windows()) {
            List<View> found = new ArrayList<>();
            collect(root, byId, name, found);
            if (byId && !target.contains("android:")) {
                // the app's own id (e.g. an edit field #content) before the framework's (android:id/content)
                found.sort(java.util.Comparator.comparing(v -> "android".equals(v.getResources().getResourcePackageName(v.getId()))));
            }
            if (index >= 0) {
                if (found.size() <= index) {
                    continue;
                }
                View v = found.get(index);
                found.clear();
                found.add(v);
            }
            if (found.isEmpty() && !byId) {
                collectContaining(root, name, found);
            }
            Rect rect = new Rect();
            for (View v : found) {
                if (v.getGlobalVisibleRect(rect)) {
                    return v;
                }
            }
            // off the screen: scrolled to, as a user scrolls a page or list to it
            for (View v : found) {
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                settle();
                if (v.getGlobalVisibleRect(rect) || swipedTo(v, rect)) {
                    return v;
                }
            }
            if (!found.isEmpty() && offScreen == null) {
                offScreen = describe(found.get(0)) + " is off the screen";
            }
        }
        // a row not laid out yet: a list or RecyclerView scrolled through, as a user scrolls, until it shows
        for (boolean containing : offScreen != null || index >= 0 ? new boolean[0] : byId ? new boolean[] {false} : new boolean[] {false, true}) {
            for (View root : windows()) {
                List<View> lists = new ArrayList<>();
                collectLists(root, lists);
                for (View list : lists) {
                    View v = scrolledTo(list, byId, name, containing);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        throw new NoSuchElementException(offScreen != null ? offScreen
                : "no shown view " + (byId ? "#" + name : "with the text \"" + name + "\""));
    }

    /** On another page of a pager that takes swipes: swiped to, page by page, as a finger does. */
    private boolean swipedTo(View v, Rect rect) {
        for (android.view.ViewParent p = v.getParent(); p != null; p = p.getParent()) {
            if (p instanceof android.support.v4.view.ViewPager && !(p instanceof com.ralreno.oncon.activity.NoScrollViewPager)) {
                android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) p;
                for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    settle();
                    if (v.isShown() && v.getGlobalVisibleRect(rect)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /** The shown view in the list, its rows scrolled to page by page from the first; the list put back where it was if none. */
    private View scrolledTo(View list, boolean byId, String name, boolean containing) {
        boolean adapterView = list instanceof AdapterView;
        RecyclerView recycler = adapterView ? null : (RecyclerView) list;
        int count = adapterView ? ((AdapterView<?>) list).getCount() : recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
        int was = adapterView ? ((AdapterView<?>) list).getFirstVisiblePosition()
                : recycler.getChildCount() == 0 ? 0 : recycler.getChildAdapterPosition(recycler.getChildAt(0));
        Rect rect = new Rect();
        for (int position = 0; position < count; ) {
            if (adapterView) {
                ((AdapterView<?>) list).setSelection(position);
            } else {
                recycler.scrollToPosition(position);
            }
            settle();
            List<View> found = new ArrayList<>();
            if (containing) {
                collectContaining(list, name, found);
            } else {
                collect(list, byId, name, found);
            }
            for (View v : found) {
                if (v.getGlobalVisibleRect(rect)) {
                    System.out.println("scrolled " + describe(list) + " to row " + position);
                    return v;
                }
            }
            int last = adapterView ? ((AdapterView<?>) list).getLastVisiblePosition() : position;
            for (int i = 0; !adapterView && i < recycler.getChildCount(); i++) {
                last = Math.max(last, recycler.getChildAdapterPosition(recycler.getChildAt(i)));
            }
            position = Math.max(position + 1, last + 1);
        }
        if (adapterView) {
            ((AdapterView<?>) list).setSelection(Math.max(was, 0));
        } else {
            recycler.scrollToPosition(Math.max(was, 0));
        }
        settle();
        return null;
    }

    private static void collectLists(View view, List<View> lists) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof android.widget.AbsListView || view instanceof RecyclerView) {
            lists.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), lists);
            }
        }
    }

    private static void collect(View view, boolean byId, String name, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (byId ? name.equals(idName(view))
                : (view instanceof TextView && name.equals(((TextView) view).getText().toString().trim()))
                        || (view.getContentDescription() != null && name.equals(view.getContentDescription().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), byId, name, found);
            }
        }
    }

    private static void collectContaining(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectContaining(group.getChildAt(i), text, found);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /** Splits at ';' outside double quotes. */
    static List<String> split(String steps) {
        List<String> list = new ArrayList<>();
        StringBuilder step = new StringBuilder();
        boolean quoted = false;
        for (char c : (steps + ";").toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                if (step.toString().trim().length() > 0) {
                    list.add(step.toString().trim());
                }
                step.setLength(0);
            } else {
                step.append(c);
            }
        }
        return list;
    }

    // ---- the steps ----

    /** Puts the text into the edit field (or the one that the view wraps), else types it as keys. */
    private static void type(View view, String text) {
        EditText edit = view instanceof EditText ? (EditText) view : firstEditText(view);
        if (edit != null) {
            edit.requestFocus();
            edit.setText(text);
            edit.setSelection(edit.getText().length());
            System.out.println("typed into " + describe(edit));
            return;
        }
        view.requestFocus();
        KeyEvent[] keys = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if (keys == null) {
            throw new NoSuchElementException(describe(view) + " is no edit field, and the text is not keys");
        }
        for (KeyEvent key : keys) {
            view.dispatchKeyEvent(key);
        }
        System.out.println("typed keys into " + describe(view));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText edit = firstEditText(group.getChildAt(i));
                if (edit != null) {
                    return edit;
                }
            }
        }
        return null;
    }

    /**
     * A tap (or long press) where the view shows: it goes to the view, or the nearest ancestor that
     * takes it, or, in a list, to the list's row.
     */
    private static void tap(View view, boolean longPress) {
        for (View v = view; v != null; ) {
            ViewParent parent = v.getParent();
            if (longPress ? v.isLongClickable() : (v.isClickable() || v.hasOnClickListeners())) {
                System.out.println((longPress ? "long-clicked " : "clicked ") + describe(v));
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                System.out.println((longPress ? "long-clicked row " : "clicked row ") + position + " of " + describe(list));
                if (!longPress) {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else if (list.getOnItemLongClickListener() != null) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performLongClick();
                }
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        if (!longPress) {
            // a view that reads the finger itself (a calendar's day cell), or a list's touch listener (a
            // grid cell's remove mark): down and up through the window at the view's centre, as a finger
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long down = android.os.SystemClock.uptimeMillis();
            boolean took = view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            took &= view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x, y, 0));
            if (took) {
                System.out.println("touched " + describe(view));
                return;
            }
        }
        System.out.println("nothing takes the " + (longPress ? "long click" : "click") + " on " + describe(view));
    }

    /** A finger drawn down the view from its top, dp (or most of its height), then lifted (pull to refresh). */
    private void pull(View view, float dp) {
        long down = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float distance = dp < 0 ? view.getHeight() * 0.9f : dp * view.getResources().getDisplayMetrics().density;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 1 + distance * i / 10, 0));
            settle();
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, 1 + distance, 0));
        System.out.println("pulled " + describe(view) + " down");
    }

    /** Clicks row N of the list, grid or RecyclerView (the view or the first one in it). */
    private void item(View view, int position) {
        View list = listIn(view);
        if (list == null) {
            throw new NoSuchElementException(describe(view) + " holds no list");
        }
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            if (position >= adapterView.getCount()) {
                throw new NoSuchElementException(describe(list) + " has " + adapterView.getCount() + " rows");
            }
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            if (row == null) {
                adapterView.setSelection(position);
                settle();
                row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            }
            // the row takes the tap itself, else the list's item listener, else a view in the row
            View target = row == null ? null : row.isClickable() ? row
                    : adapterView.getOnItemClickListener() == null ? firstClickable(row) : null;
            System.out.println("clicked row " + position + " of " + describe(list) + (target == null ? "" : ": " + describe(target)));
            if (target != null) {
                target.performClick();
            } else {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
            return;
        }
        RecyclerView recycler = (RecyclerView) list;
        int count = recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
        if (position >= count) {
            throw new NoSuchElementException(describe(list) + " has " + count + " rows");
        }
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            recycler.scrollToPosition(position);
            settle();
            holder = recycler.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new NoSuchElementException("row " + position + " of " + describe(list) + " is not laid out");
        }
        View row = holder.itemView;
        View target = row.isClickable() ? row : firstClickable(row);
        System.out.println("clicked row " + position + " of " + describe(list));
        (target == null ? row : target).performClick();
    }

    private static View listIn(View view) {
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View list = listIn(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static View firstClickable(View view) {
        if (view.isClickable() && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = firstClickable(group.getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The back key, to the top window (a dialog or popup, else the screen), or leaves the outside screen. */
    private void back() {
        if (outside != null) {
            System.out.println("back from the outside screen");
            answerOutside(Activity.RESULT_CANCELED, null);
            return;
        }
        List<View> windows = windows();
        if (windows.isEmpty()) {
            throw new NoSuchElementException("nothing to go back from");
        }
        View window = windows.get(0);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A key of the keyboard (KEYCODE_ name without the prefix, e.g. ENTER) to the focused view in front. */
    private void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase(java.util.Locale.ROOT));
        List<View> windows = windows();
        if (code == KeyEvent.KEYCODE_UNKNOWN || windows.isEmpty()) {
            throw new NoSuchElementException("no key " + name + " or nothing in front");
        }
        windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        windows.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        System.out.println("pressed " + name);
    }

    /**
     * Runs the main looper as time passes and lets background threads and the servers answer, up
     * to the seconds given; ends once the app has been quiet for a second and a half: no task of
     * the app's own code due on the main looper (the framework's frames and cursor blinks aside)
     * and no thread running the app's code.
     */
    private void hold(View view, double seconds) throws InterruptedException {
        // at the view's centre on the screen, through its window as a finger's touch comes
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        for (int i = 0; i < seconds * 1000 / 50; i++) {
            Thread.sleep(50);
            slice();
            printToasts();
        }
        e = android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        System.out.println("held " + describe(view) + " for " + seconds + " s");
    }

    private void waitQuiet(double seconds) throws InterruptedException {
        int ms = 50;
        int quiet = 0;
        int slices = (int) Math.ceil(seconds * 1000 / ms);
        int i = 0;
        for (; i < slices && quiet < 1500 / ms; i++) {
            Thread.sleep(ms);
            long left = (slices - i) * (long) ms;
            boolean due = appTaskDue() || shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getScheduledAlarms().stream().anyMatch(a -> alarmDue(a, left));
            slice();
            printToasts();
            quiet = due || appThreadsBusy() ? 0 : quiet + 1;
        }
        System.out.println("waited " + (i * ms / 1000.0) + " s" + (i < slices ? " (quiet)" : ""));
    }

    private static final Map<String, Boolean> APP_CLASSES = new HashMap<>();

    /** A class of the app's own code (compiled into target/classes; a lambda counts as its class). */
    private static boolean appClass(String name) {
        String outer = name.contains("$$Lambda") ? name.substring(0, name.indexOf("$$Lambda")) : name;
        return APP_CLASSES.computeIfAbsent(outer,
                c -> new File("target/classes/" + c.replace('.', '/') + ".class").exists());
    }

    /** Whether a task of the app's own code (its runnable or handler) is due within 50 ms on the main looper. */
    private static boolean appTaskDue() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long until = SystemClock.uptimeMillis() + 50;
        try {
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            synchronized (queue) {
                for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                    if (m.getWhen() <= until && ((m.getCallback() != null && appClass(m.getCallback().getClass().getName()))
                            || (m.getTarget() != null && appClass(m.getTarget().getClass().getName())))) {
                        return true;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** A thread other than this one running (not waiting) in the app's own classes. */
    private static boolean appThreadsBusy() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
            // the app's AsyncTasks, one after another: one may wait on another (a lock, the server)
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread() || e.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (appClass(frame.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The last SMS code that target/backend.log (scripts/servers.sh) holds for the number. */
    private static String smsCode(String number) throws java.io.IOException {
        File log = new File("target/backend.log");
        String code = null;
        if (log.isFile()) {
            for (String line : java.nio.file.Files.readAllLines(log.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                int at = line.indexOf("短信验证码 " + number + ": ");
                if (at >= 0) {
                    code = line.substring(at + ("短信验证码 " + number + ": ").length()).trim();
                }
            }
        }
        if (code == null) {
            throw new NoSuchElementException("no SMS code for " + number + " in " + log);
        }
        System.out.println("SMS code of " + number + " (" + log + "): " + code);
        return code;
    }

    /** Answers the outside screen in front with RESULT_OK and the file as the picked item. */
    private void result(File file) throws Exception {
        if (outside == null) {
            throw new NoSuchElementException("no outside screen is in front to answer");
        }
        if (!file.isFile()) {
            throw new NoSuchElementException("no file " + file);
        }
        Intent asked = outside.intent;
        if (Intent.ACTION_CHOOSER.equals(asked.getAction()) && asked.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            asked = asked.getParcelableExtra(Intent.EXTRA_INTENT); // the app picked in the chooser answers
        }
        Intent answer = new Intent();
        Uri uri = Uri.fromFile(file.getAbsoluteFile());
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // a camera (or crop) writes to the place the caller gave
            try (InputStream in = Files.newInputStream(file.toPath());
                 OutputStream out = app.getContentResolver().openOutputStream(output)) {
                in.transferTo(out);
            }
        } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            answer.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
        } else {
            answer.setData(uri);
            if (asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                answer.setClipData(ClipData.newRawUri("", uri));
            }
        }
        System.out.println("answered " + asked.toUri(0) + " with " + file);
        answerOutside(Activity.RESULT_OK, answer);
    }

    /**
     * Allows the runtime permission request in front (the system's dialog): grants what the app
     * asked for and hands the asking screen onRequestPermissionsResult with PERMISSION_GRANTED.
     */
    private void allow() throws Exception {
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        if (outside == null || !"android.content.pm.action.REQUEST_PERMISSIONS".equals(outside.intent.getAction())) {
            throw new NoSuchElementException("no permission request is in front");
        }
        String[] asked = outside.intent.getStringArrayExtra(names);
        int[] granted = new int[asked.length]; // PERMISSION_GRANTED is 0
        shadowOf(app).grantPermissions(asked);
        System.out.println("allowed " + Arrays.toString(asked));
        Intent answer = new Intent().putExtra(names, asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
        int requestCode = outside.requestCode;
        Screen to = screenOf(outsideCaller);
        for (Screen s : stack) { // the screen that asked (a screen it started may be in front of it)
            if (shadowOf(s.activity).getLastRequestedPermission() != null
                    && Arrays.equals(shadowOf(s.activity).getLastRequestedPermission().requestedPermissions, asked)) {
                to = s;
            }
        }
        outside = null;
        outsideCaller = null;
        if (to != null) {
            if (to.state == 0) {
                to.controller.restart();
                to.state = 1;
            }
            // as the system answers a request made by Activity.requestPermissions
            java.lang.reflect.Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                    String.class, int.class, int.class, Intent.class, String.class);
            dispatch.setAccessible(true);
            dispatch.invoke(to.activity, "@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer, "allow");
        }
        reconcile();
    }

    /** The network the phone is on from now: net wifi, 4g, 3g or 2g (Robolectric's own is a 2G mobile one). */
    private void net(String type) {
        boolean wifi = "wifi".equals(type);
        int sub = "4g".equals(type) ? android.telephony.TelephonyManager.NETWORK_TYPE_LTE
                : "3g".equals(type) ? android.telephony.TelephonyManager.NETWORK_TYPE_UMTS : android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
        if (!wifi && !type.matches("[234]g")) {
            throw new NoSuchElementException("net takes wifi, 4g, 3g or 2g");
        }
        int kind = wifi ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
        android.net.NetworkInfo info = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                kind, wifi ? 0 : sub, true, android.net.NetworkInfo.State.CONNECTED);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(kind, info);
        System.out.println("network: " + type);
    }

    /**
     * The device's location: fix LAT,LNG [NAME@LAT,LNG[,CITY] ...] gives the network provider that fix
     * and the device's geocoder the named places (the first is the fix's own address) in their city.
     */
    private void fix(String[] args) {
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String[] at = args[0].split(",");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(Double.parseDouble(at[0]));
        fix.setLongitude(Double.parseDouble(at[1]));
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(lm).simulateLocation(fix);
        List<android.location.Address> places = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] place = args[i].split("[@,]");
            android.location.Address a = new android.location.Address(java.util.Locale.CHINA);
            a.setFeatureName(place[0]);
            a.setAddressLine(0, place[0]);
            a.setLatitude(Double.parseDouble(place[1]));
            a.setLongitude(Double.parseDouble(place[2]));
            a.setLocality(place.length > 3 ? place[3] : null);
            places.add(a);
        }
        StartGeocoder.known = places;
        System.out.println("location " + args[0] + ", places " + places.size());
    }

    /**
     * A finger drawn over a 3×3 lock view: down at the first cell's centre, a move to each next
     * one, up at the last (cells 1-9 row by row, within the view's padding).
     */
    private static void pattern(View view, String[] cells) {
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = Integer.parseInt(cells[Math.min(i, cells.length - 1)].trim()) - 1;
            float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * w;
            float y = view.getPaddingTop() + (cell / 3 + 0.5f) * h;
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == cells.length ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(down, down + 50L * i, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        System.out.println("drew " + String.join("-", cells) + " on " + describe(view));
    }

    /**
     * Holds a tag to the phone's NFC reader: tag ntag UIDHEX TEXT (an NTAG213 with a text record)
     * or tag classic UIDHEX (a MIFARE Classic 1K with empty blocks); the tag's chip answers from
     * that memory image (TagChip).
     */
    private void tag(String arg) {
        String[] a = arg.split("\\s+", 3);
        if (a.length < 2) {
            throw new NoSuchElementException("tag takes ntag|classic UIDHEX [TEXT]");
        }
        byte[] uid = new java.math.BigInteger("01" + a[1], 16).toByteArray();
        uid = Arrays.copyOfRange(uid, 1, uid.length);
        android.os.Bundle nfcA = new android.os.Bundle();
        int[] techs;
        android.os.Bundle[] extras;
        if ("classic".equals(a[0])) {
            TagChip.memory = new byte[72 * 16];
            TagChip.unit = 16;
            System.arraycopy(uid, 0, TagChip.memory, 0, Math.min(uid.length, 16));
            nfcA.putShort(android.nfc.tech.NfcA.EXTRA_SAK, (short) 0x08);
            nfcA.putByteArray(android.nfc.tech.NfcA.EXTRA_ATQA, new byte[] {0x04, 0});
            techs = new int[] {1, 8}; // NfcA, MifareClassic
            extras = new android.os.Bundle[] {nfcA, new android.os.Bundle()};
        } else {
            TagChip.memory = new byte[45 * 4];
            TagChip.unit = 4;
            System.arraycopy(uid, 0, TagChip.memory, 0, Math.min(3, uid.length));
            System.arraycopy(uid, Math.min(3, uid.length), TagChip.memory, 4, Math.max(0, Math.min(4, uid.length - 3)));
            byte[] text = (a.length > 2 ? a[2] : "").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            int n = Math.min(text.length, 100);
            byte[] ndef = new byte[n + 9];
            ndef[0] = 3; // NDEF message TLV: one short text record
            ndef[1] = (byte) (n + 7);
            ndef[2] = (byte) 0xd1;
            ndef[3] = 1;
            ndef[4] = (byte) (n + 3);
            ndef[5] = 'T';
            ndef[6] = 2;
            ndef[7] = 'z';
            ndef[8] = 'h';
            System.arraycopy(text, 0, ndef, 9, n);
            System.arraycopy(ndef, 0, TagChip.memory, 16, ndef.length);
            nfcA.putShort(android.nfc.tech.NfcA.EXTRA_SAK, (short) 0);
            nfcA.putByteArray(android.nfc.tech.NfcA.EXTRA_ATQA, new byte[] {0x44, 0});
            techs = new int[] {1}; // NfcA
            extras = new android.os.Bundle[] {nfcA};
        }
        android.nfc.Tag tag = android.nfc.Tag.createMockTag(uid, techs, extras, 0);
        System.out.println("tag " + a[0] + " " + a[1] + " held to the reader");
        shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag);
    }

    private void answerOutside(int code, Intent data) {
        IntentForResult asked = outside;
        Screen to = screenOf(outsideCaller);
        outside = null;
        outsideCaller = null;
        if (asked.requestCode >= 0 && to != null) {
            deliver(to, asked.intent, code, data);
        }
        reconcile();
    }

    // ---- printing ----

    private void printServers() {
        String url = AppConfig2.serverUrl;
        URI server = URI.create(url);
        System.out.println("servers: backend " + url + (answers(server.getHost(), server.getPort() < 0 ? 80 : server.getPort())
                ? "" : " (not answering: scripts/servers.sh start)")
                + "; xmpp " + Xmpp.host() + ":" + Xmpp.port() + (answers(Xmpp.host(), Xmpp.port()) ? "" : " (not answering)"));
    }

    private static boolean answers(String host, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("toast: " + toastText(toasts.get(toastsPrinted)));
        }
    }

    private static String toastText(Toast toast) {
        try {
            Object shadow = Shadow.extract(toast);
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            if (text.get(shadow) != null) {
                return (String) text.get(shadow);
            }
        } catch (ReflectiveOperationException e) {
            // a toast of its own view
        }
        StringBuilder texts = new StringBuilder();
        if (toast.getView() != null) {
            texts(toast.getView(), texts);
        }
        return texts.toString().trim();
    }

    private static void texts(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void printFront() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View window = windows.get(i);
            System.out.println(i == windows.size() - 1
                    ? "== " + top().activity.getClass().getName() + " (" + (top().state == 2 ? "resumed" : "not resumed") + ") =="
                    : "== over it: " + (window.getLayoutParams() instanceof WindowManager.LayoutParams
                            && ((WindowManager.LayoutParams) window.getLayoutParams()).type
                                    == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL ? "popup" : "dialog") + " ==");
            print(window, "");
        }
    }

    /** Prints what is in front with the toasts and screens since the last show, and saves its picture. */
    private void show(String file) throws Exception {
        if (outside != null || top() == null) {
            System.out.println("== in front: " + front() + " ==");
        } else {
            printFront();
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            System.out.println("toast: " + toastText(toasts.get(toastsShown)));
        }
        if (!startedSinceShow.isEmpty()) {
            System.out.println("screens started: " + String.join(", ", startedSinceShow));
            startedSinceShow.clear();
        }
        for (org.robolectric.shadows.ShadowMediaPlayer player : players) {
            if (player.getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED) {
                System.out.println("playing: " + sourceName(player.getDataSource()) + " at "
                        + player.getCurrentPositionRaw() + " of " + player.getDurationRaw() + " ms");
            }
        }
        if (outside != null || top() == null) {
            return;
        }
        List<View> windows = windows();
        View screen = windows.get(windows.size() - 1);
        Rect frame = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (int i = windows.size() - 2; i >= 0; i--) {
            View window = windows.get(i);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor((int) (params.dimAmount * 255) << 24);
            }
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), frame, params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        File png = new File("target", file);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static String describe(View view) {
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        return view.getClass().getSimpleName() + (id == null ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\"");
    }

    static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":boolean")) {
                intent.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
            } else if (key.contains(":")) {
                String name = key.substring(0, key.indexOf(':'));
                Object object;
                try {
                    String type = key.substring(key.indexOf(':') + 1);
                    // key:CLASS[]=[{json},…] puts an ArrayList of that class (a list callers pass)
                    object = type.endsWith("[]")
                            ? new ArrayList<>(Arrays.asList((Object[]) new Gson().fromJson(value,
                                    Class.forName("[L" + type.substring(0, type.length() - 2) + ";"))))
                            : new Gson().fromJson(value, Class.forName(type));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("extra " + key, e);
                }
                if (object instanceof Parcelable) {
                    intent.putExtra(name, (Parcelable) object);
                } else {
                    intent.putExtra(name, (Serializable) object);
                }
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
