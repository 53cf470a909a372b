package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.EditableSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.Backend;
import backend.Xmpp;
import unnamed.AppConfig2;
import unnamed.OnconServiceClient;

/**
 * Login with a phone number against the backend stand-in: the password goes AES encrypted under
 * the password key and Base64 coded ("aesbase64") and the server checks it; the session and IM
 * account it answers with are kept, its configuration sets the server addresses, and the login
 * opens the main screen. A wrong password gets the login's error.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void stop() throws Exception {
        // the login thread finishes, then the account is signed out again for the tests after this
        TestServers.forgetAccount();
        AppConfig2.passwordEncryptEnabled = false;
        AppConfig2.aesPasswordEnabled = false;
    }

    @Test
    public void seededUserSignsInWithAesPasswordAndTheServerConfigurationIsApplied() throws Exception {
        Backend backend = TestServers.backend();
        AppConfig2.passwordEncryptEnabled = true;
        AppConfig2.aesPasswordEnabled = true;

        Intent main = TestServers.signIn("13800000002", "123456");

        assertNotNull(main);
        AccountData account = AccountData.getInstance();
        JsonObject kept = Accounts.byMobile(backend.store, "13800000002");
        assertEquals("13800000002", backend.store.map("sessions").get(account.getSessionId()).getAsString());
        assertEquals("13800000002", account.getBindphonenumber());
        assertEquals(kept.get("imusername").getAsString(), account.getIMUsername());
        assertEquals(kept.get("impassword").getAsString(), account.getIMPassword());
        assertEquals("0", account.getLoginType());
        // the configuration the login brought: the IM server and the JSON interface of this machine
        assertEquals(Xmpp.domain(), OnconServiceClient.imHost);
        assertEquals(Xmpp.host(), SIXmppAccout.host);
        assertEquals(backend.url() + "/interface", OnconServiceClient.appCredentialUrl);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnTheLoginScreen() throws Exception {
        TestServers.backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditableSpinner) activity.findViewById(R.id.login_ES_username)).setValue("13800000003");
        ((EditText) activity.findViewById(R.id.login_ET_password)).setText("654321");
        activity.findViewById(R.id.login_TV_Btn_login).performClick();

        for (int i = 0; i < 200 && TestServers.lastToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("密码错误", TestServers.lastToast());
        assertTrue(account().getSessionId().isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void workNumberSignsInToTheMainScreen() throws Exception {
        TestServers.backend();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the switch between phone and work number login
        activity.findViewById(R.id.login_TV_Btn_thirdparty).performClick();
        // the work number is a field the user types into
        assertTrue(activity.findViewById(R.id.login_workName) instanceof EditText);
        ((android.widget.TextView) activity.findViewById(R.id.login_workName)).setText("E1002");
        ((EditText) activity.findViewById(R.id.login_ET_password)).setText("123456");
        activity.findViewById(R.id.login_TV_Btn_login).performClick();

        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FragmentMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", account().getBindphonenumber());
        // the account (its database, the remembered login) is the bound mobile
        assertEquals("13800000002", account().getUsername());
        assertEquals("1", account().getLoginType());
    }

    @Test
    public void workNumberWithNoMobileBindsTheMobileGivenAndEntersTheMainScreen() throws Exception {
        Backend backend = TestServers.backend();
        // a work number that the back office made with no mobile, and a number nobody has
        String stamp = String.format("%08d", System.nanoTime() % 100000000L);
        String workNo = "W" + stamp;
        String mobile = "139" + stamp;
        JsonObject made = new JsonObject();
        made.addProperty("workno", workNo);
        made.addProperty("password", "123456");
        made.addProperty("nickname", "赵强");
        synchronized (backend.store) {
            backend.store.list("accounts").add(made);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_TV_Btn_thirdparty).performClick();
        ((android.widget.TextView) login.findViewById(R.id.login_workName)).setText(workNo);
        ((EditText) login.findViewById(R.id.login_ET_password)).setText("123456");
        login.findViewById(R.id.login_TV_Btn_login).performClick();

        // the server's "7": the work number has no mobile yet
        Intent fill = nextStarted(login);
        assertEquals(FillMobileActivity.class.getName(), fill.getComponent().getClassName());
        FillMobileActivity screen = Robolectric.buildActivity(FillMobileActivity.class, fill).setup().get();
        ((EditText) screen.findViewById(R.id.mobile_ET)).setText(mobile);
        screen.findViewById(R.id.next).performClick();

        Intent main = nextStarted(screen);
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(mobile, account().getBindphonenumber());
        synchronized (backend.store) {
            assertEquals(workNo, Accounts.byMobile(backend.store, mobile).get("workno").getAsString());
        }
    }

    @Test
    public void unboundThirdPartyAccountGoesToTheRegistrationAndItsCheckEnds() throws Exception {
        TestServers.backend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.checkThirdPartyAccount("6", "wx-uid-1");
        Intent register = nextStarted(login);
        assertEquals(RegisterActivity2.class.getName(), register.getComponent().getClassName());
        assertTrue(register.getBooleanExtra("third_party", false));
        // the check's thread ends once it has handed on
        boolean running = true;
        for (int i = 0; i < 100 && running; i++) {
            Thread.sleep(50);
            running = Thread.getAllStackTraces().values().stream().anyMatch(st -> java.util.Arrays.stream(st)
                    .anyMatch(f -> f.getClassName().startsWith(BaseLoginActivity.class.getName() + "$")));
        }
        assertFalse(running);
    }

    /** The screen the activity started next, waited for. */
    private static Intent nextStarted(android.app.Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no screen started; last toast: " + TestServers.lastToast(), next);
        return next;
    }

    private static AccountData account() {
        return AccountData.getInstance();
    }
}
