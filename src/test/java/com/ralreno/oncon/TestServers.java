package com.ralreno.oncon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.music.MusicService;
import com.ralreno.oncon.widget.EditableSpinner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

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
 * already point at it), with its data in a fresh directory under target/.
 */
public final class TestServers {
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
        // the phone the app runs on: external storage mounted (CachePaths waits for it when first
        // loaded, once for the whole test JVM)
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
        // whoever an earlier test left signed in logs out first, as the settings' exit does: the
        // IM login counts a connection that is still there as success
        AppUtil.refreshImConnection();
        ImManager.destroy();
        // the chat screens bind the music service (ActivityTracker), as Android would give it
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditableSpinner) login.findViewById(R.id.login_ES_username)).setValue(mobile);
        ((EditText) login.findViewById(R.id.login_ET_password)).setText(password);
        login.findViewById(R.id.login_TV_Btn_login).performClick();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && FragmentMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("signing in as " + mobile + " reached no main screen; last toast: " + lastToast());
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
}
