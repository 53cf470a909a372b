package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.music.MusicService;
import com.ralreno.oncon.widget.EditableSpinner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.ImManager;

import backend.Accounts;
import backend.Backend;
import backend.Xmpp;

/**
 * The servers of this machine for the tests: the backend stand-in, started once in the test JVM
 * on the port that the build reserved (the setting oncon.server_url, so the app's settings
 * already point at it), with its data in a fresh directory under target/. Also the steps and
 * looks that the job tests share (sign in, wait, open a screen, find a view or a kept record).
 */
public final class TestServers {
    /** The password of the seed's accounts and of the tests' own users. */
    public static final String PASSWORD = "123456";
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();
    private static Backend backend;

    private TestServers() {
    }

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            int port = URI.create(System.getProperty("oncon.server_url", "http://127.0.0.1:0")).getPort();
            File target = new File("target");
            target.mkdirs();
            File dir = Files.createTempDirectory(target.toPath(), "backend-test").toFile();
            backend = Backend.start(Math.max(port, 0), dir);
        }
        // the phone the app runs on: external storage mounted (CachePaths makes its folder there
        // when first loaded, once for the whole test JVM)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // each login queues a task that sleeps 10 s before it asks for the call service
        // (ServiceStartTask, the setting backgroundTaskEnabled); in one test JVM these pile up on
        // the serial executor before the screens' own tasks, which on a device wait for one at
        // most: the tests start the call service themselves (Robolectric.buildService)
        AppConfig2.backgroundTaskEnabled = false;
        return backend;
    }

    /**
     * Signs in through the login screen as a user does (phone number, password, the login
     * button) against the backend, and waits until the login opens the main screen; returns the
     * main screen's intent (Robolectric.buildActivity(FragmentMainActivity.class, it) opens it).
     */
    public static Intent signIn(String mobile, String password) throws Exception {
        backend();
        // prosody may be shared with another test JVM, whose backend gave the seeded users its own
        // random IM passwords: this user's XMPP password is this backend's again
        synchronized (backend.store) {
            com.google.gson.JsonObject a = Accounts.byMobile(backend.store, mobile);
            if (a != null && a.has("imusername") && a.has("impassword")) {
                Xmpp.createAccount(a.get("imusername").getAsString(), a.get("impassword").getAsString());
            }
        }
        // the chat screens bind the music service (MusicServiceHolder), as Android would give it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        // what the screens of an earlier test still had queued runs before the sign-out: run after
        // it, it would make the IM manager again for that user (the chat list's reload), and the
        // login would only wake the heartbeat of an engine that the sign-out left without account
        shadowOf(Looper.getMainLooper()).idle();
        // whoever an earlier test left signed in logs out first, as the settings' exit does: the
        // IM login counts a connection that is still there as success
        signOutIm();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pressLogin(login, mobile, password);
        try {
            return started(login, FragmentMainActivity.class);
        } catch (AssertionError e) {
            throw new AssertionError("signing in as " + mobile + " reached no main screen; last toast: " + lastToast(), e);
        }
    }

    /** Signs in as a seeded user or one of {@link #user} (password 123456). */
    public static Intent signIn(String mobile) throws Exception {
        return signIn(mobile, PASSWORD);
    }

    /** Types the number and password on the login screen and presses its login button. */
    public static void pressLogin(LoginActivity login, String mobile, String password) {
        ((EditableSpinner) login.findViewById(R.id.login_ES_username)).setValue(mobile);
        ((EditText) login.findViewById(R.id.login_ET_password)).setText(password);
        login.findViewById(R.id.login_TV_Btn_login).performClick();
    }

    /** Waits until the login has kept the session of the number (the screens that follow aside). */
    public static void awaitSession(String mobile) throws InterruptedException {
        await(() -> mobile.equals(AccountData.getInstance().getBindphonenumber())
                && !android.text.TextUtils.isEmpty(AccountData.getInstance().getSessionId()));
    }

    /**
     * The IM engine comes online as the user: by the sign-in's own login, else by the engine's
     * reconnect as a network change starts it (a login that an earlier test left under way makes
     * the sign-in's own answer at once, unconnected), or by its login where it holds no account.
     */
    public static void imOnline(String mobile) throws InterruptedException {
        for (int i = 0; i < 12; i++) {
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().isConnected()
                        && mobile.equals(com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().getUsername())) {
                    return;
                }
            }
            if (mobile.equals(com.ralreno.oncon.api.core.im.manager.ConnectionManager.getInstance().getUsername())) {
                ImManager.getInstance().getConnection().wakeupHeartBeat(ImManager.getInstance().getAccount());
            } else {
                // the engine holds no account of the user: an IM manager made again after the
                // sign-out (by a thread an earlier test left) had the login wake the heartbeat
                // only; the engine logs in as the login does (AppUtil.loginIm)
                new Thread(() -> ImManager.getInstance().login(null)).start();
            }
        }
        throw new AssertionError("timed out, waited in vain: IM online as " + mobile);
    }

    /** The IM engine signs out, as the settings' exit does; the next sign-in makes a new one. */
    public static void signOutIm() {
        AppUtil.refreshImConnection();
        // the exit clears the IM data, both managers (AppUtil): a chat manager still there (made
        // by a thread meanwhile, or left where only the IM manager went) would stay for the next
        // login, whose new IM manager drops its listener, and the chat list would get no message
        ImManager.destroy();
        if (unnamed.ChatSessionManager.isCreated()) {
            unnamed.ChatSessionManager.getInstance().release();
        }
    }

    /** The login thread finishes, then nobody stays signed in for the tests after. */
    public static void forgetAccount() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AccountData.getInstance().clearCurrAcc();
        AccountData.getInstance().clearLastAcc();
    }

    /** A user of the tests only: an account of the backend and of prosody (IM password "im" + mobile). */
    public static String user(String mobile, String nickname) throws Exception {
        Backend backend = backend();
        synchronized (backend.store) {
            if (backend.store.find("accounts", "mobile", mobile) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("mobile", mobile);
                a.addProperty("password", PASSWORD);
                a.addProperty("nickname", nickname);
                a.addProperty("imusername", mobile);
                a.addProperty("impassword", "im" + mobile);
                a.addProperty("onconuuid", "uuid-" + mobile);
                a.addProperty("accountid", backend.store.newId());
                backend.store.list("accounts").add(a);
            }
        }
        Xmpp.createAccount(mobile, "im" + mobile);
        return mobile;
    }

    /** The text of the latest toast, also of the app's own toasts (ToastUtils: a view with a text). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView text = toast.getView().findViewById(R.id.group_op_result_text);
        return text == null ? ShadowToast.getTextOfLatestToast() : String.valueOf(text.getText());
    }

    /**
     * Closes the screens a test opened (paused, stopped, destroyed), so that no receiver or
     * listener of theirs stays for the tests after it; one that finished already is passed over.
     */
    public static void closeScreens() {
        closeScreens(OPENED);
    }

    /** As {@link #closeScreens()}, for the screens of the list. */
    public static void closeScreens(List<ActivityController<?>> opened) {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // finished already
            }
        }
        opened.clear();
    }

    /** Opens a screen (set up, shown); {@link #closeScreens()} closes it after the test. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        Intent i = intent == null ? new Intent() : intent;
        i.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> c = Robolectric.buildActivity(screen, i).setup();
        OPENED.add(c);
        return c.get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, null);
    }

    /** The controller of a screen opened by {@link #open}. */
    public static ActivityController<?> controller(Activity screen) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == screen) {
                return c;
            }
        }
        throw new AssertionError("not opened: " + screen);
    }

    /** Runs the main thread's messages until the condition holds (the app's threads work meanwhile), 45 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        poll("the condition", 50, condition);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        poll("the condition", 50, condition);
    }

    /** As {@link #await}, asking the condition every 100 ms (a condition that taps a button taps less often). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        poll(what, 100, condition);
    }

    private static void poll(String what, long pause, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out, waited in vain: " + what);
            }
            Thread.sleep(pause);
        }
    }

    /**
     * Waits for a screen of the class or action named to be started by the activity or the
     * application, passing over others started meanwhile.
     */
    public static Intent started(Context from, String name) throws InterruptedException {
        Intent[] found = new Intent[1];
        try {
            await(() -> {
                for (Intent next = nextStarted(from); next != null && found[0] == null; next = nextStarted(from)) {
                    found[0] = name.equals(next.getAction())
                            || next.getComponent() != null && name.equals(next.getComponent().getClassName()) ? next : null;
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + name + " started; last toast: " + lastToast(), e);
        }
        return found[0];
    }

    public static Intent started(Context from, Class<?> screen) throws InterruptedException {
        return started(from, screen.getName());
    }

    private static Intent nextStarted(Context from) {
        return from instanceof Activity ? shadowOf((Activity) from).getNextStartedActivity()
                : shadowOf((Application) from).getNextStartedActivity();
    }

    /**
     * The device's position (WGS-84), as the location service reports it; also to the location
     * service of the application that the location client (a singleton) was made with, where
     * that is another (an earlier test's).
     */
    public static void fix(double lon, double lat) {
        List<Context> contexts = new ArrayList<>();
        contexts.add(RuntimeEnvironment.getApplication());
        Object helper = staticField(unnamed.LocationHelper.class, "instance");
        if (helper != null && !contexts.contains(field(field(helper, "locationClient"), "context"))) {
            contexts.add((Context) field(field(helper, "locationClient"), "context"));
        }
        for (Context c : contexts) {
            LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLongitude(lon);
            l.setLatitude(lat);
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(l);
        }
    }

    private static Object staticField(Class<?> type, String name) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the object, declared in its class or a superclass ("" where it is null). */
    public static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(o);
                return v == null ? "" : v;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The edit box of the field-module form's row whose title starts with the label. */
    public static EditText field(ListView form, String label) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            View v = form.getAdapter().getView(i, null, form);
            TextView title = v.findViewById(R.id.sci_et_title);
            if (title != null && title.getText().toString().replace(" ", "").startsWith(label.replace(" ", ""))) {
                return v.findViewById(R.id.sci_et_value);
            }
            titles.append(title == null ? "" : title.getText()).append(',');
        }
        throw new AssertionError("no field " + label + " in " + titles);
    }

    /** The string of the member ("" where it is missing or null). */
    public static String str(JsonObject o, String key) {
        return o == null || o.get(key) == null || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    /** The record of the backend's list that was kept last with the fields' values (name, value, ...), or null. */
    public static JsonObject latest(String list, String... fieldsAndValues) {
        Backend b;
        try {
            b = backend();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (b.store) {
            JsonArray all = b.store.list(list);
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject r = all.get(i).getAsJsonObject();
                boolean match = true;
                for (int k = 0; k < fieldsAndValues.length; k += 2) {
                    match &= fieldsAndValues[k + 1].equals(str(r, fieldsAndValues[k]));
                }
                if (match) {
                    return r;
                }
            }
            return null;
        }
    }

    /** The first view of the view's tree (the view, then each child's tree in turn) that passes the test, or null. */
    public static View firstView(View view, java.util.function.Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstView(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type in the view's tree, or null. */
    public static <T> T find(View view, Class<T> type) {
        return type.cast(firstView(view, type::isInstance));
    }

    /** The first text view in the view's tree that shows the text, or null. */
    public static View withText(View view, String text) {
        return firstView(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The position of the app center's app named in the grid or list, or -1. */
    public static int position(AdapterView<?> grid, String name) {
        ListAdapter adapter = (ListAdapter) grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof PersonAppData && name.equals(((PersonAppData) item).app_name)) {
                return i;
            }
        }
        return -1;
    }

    /** The app center's grid of my apps. */
    public static AdapterView<?> grid(Activity appCenter) {
        return (AdapterView<?>) appCenter.findViewById(R.id.myapp);
    }

    /** A tap on the app center's grid cell of the app named. */
    public static void tap(Activity appCenter, String name) {
        AdapterView<?> grid = grid(appCenter);
        int i = position(grid, name);
        View cell = ((ListAdapter) grid.getAdapter()).getView(i, null, grid);
        grid.getOnItemClickListener().onItemClick(grid, cell, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What another user's app sends to the JSON interface (type), answered with 200. */
    public static void post(String type, String json) throws Exception {
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(
                backend().url() + "/interface?type=" + type).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = con.getOutputStream()) {
            out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        org.junit.Assert.assertEquals(200, con.getResponseCode());
        con.getInputStream().close();
    }

    /**
     * The file provider keeps, process-wide, the folders of the first test that asked it for a
     * content address; each test has folders of its own, so it reads them again.
     */
    public static void freshFileProvider() throws Exception {
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        }
    }
}
