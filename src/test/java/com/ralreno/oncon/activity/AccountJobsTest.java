package com.ralreno.oncon.activity;

import static com.ralreno.oncon.TestServers.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralreno.oncon.R;
import com.ralreno.oncon.TestServers;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.EditableSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Accounts;
import backend.Backend;

/**
 * The account jobs against the backend stand-in: register a new number with the SMS code from
 * the server, reset a forgotten password, change the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void signOut() throws Exception {
        forgetAccount();
    }

    /** The code the server sent to the mobile (written to its log, kept in its store). */
    private static String smsCode(Backend backend, String mobile) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (backend.store) {
                if (backend.store.map("sms_codes").has(mobile)) {
                    return backend.store.map("sms_codes").get(mobile).getAsString();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no SMS code for " + mobile);
    }

    /** The next screen the activity starts, waiting for the app's worker threads. */
    private static Intent next(Activity activity, Class<?> screen) throws Exception {
        return started(activity, screen);
    }

    private static void newAccount(Backend backend, String mobile, String password) {
        synchronized (backend.store) {
            if (Accounts.byMobile(backend.store, mobile) == null) {
                JsonObject a = new JsonObject();
                a.addProperty("mobile", mobile);
                a.addProperty("password", password);
                a.addProperty("nickname", "测试" + mobile.substring(7));
                backend.store.list("accounts").add(a);
            }
        }
    }

    @Test
    public void registerNewNumberWithSmsCodeThenSignIn() throws Exception {
        Backend backend = TestServers.backend();
        String mobile = "13900000101";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditableSpinner) login.findViewById(R.id.login_ES_username)).setValue(mobile);
        login.findViewById(R.id.login_Btn_register).performClick();

        Intent codeScreen = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity2.class.getName(), codeScreen.getComponent().getClassName());
        RegisterActivity2 register = Robolectric.buildActivity(RegisterActivity2.class, codeScreen).setup().get();
        ((EditText) register.findViewById(R.id.check_code_ET)).setText(smsCode(backend, mobile));
        register.findViewById(R.id.confirm).performClick();

        Intent infoScreen = next(register, RegisterActivity3.class);
        RegisterActivity3 info = Robolectric.buildActivity(RegisterActivity3.class, infoScreen).setup().get();
        ((EditText) info.findViewById(R.id.nickname_ET)).setText("新用户一");
        ((EditText) info.findViewById(R.id.password_ET)).setText("abc123");
        ((EditText) info.findViewById(R.id.confirm_password_ET)).setText("abc123");
        info.findViewById(R.id.next).performClick();
        // with no enterprise yet, 应用中心 shows the store's web page
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class,
                next(info, FragmentMainActivity.class)).setup().get();
        assertTrue(main.findViewById(R.id.appcenter_webLayout).isShown());

        JsonObject kept = Accounts.byMobile(backend.store, mobile);
        assertEquals("新用户一", kept.get("nickname").getAsString());
        assertEquals("abc123", kept.get("password").getAsString());
        AccountData.getInstance().clearCurrAcc();
        assertNotNull(TestServers.signIn(mobile, "abc123"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        Backend backend = TestServers.backend();
        String mobile = "13900000102";
        newAccount(backend, mobile, "old123");
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.mobile_ET)).setText(mobile);
        find.findViewById(R.id.next).performClick();

        Intent codeScreen = next(find, RegisterActivity2.class);
        RegisterActivity2 code = Robolectric.buildActivity(RegisterActivity2.class, codeScreen).setup().get();
        ((EditText) code.findViewById(R.id.check_code_ET)).setText(smsCode(backend, mobile));
        code.findViewById(R.id.confirm).performClick();

        Intent setScreen = next(code, SetPasswordActivity.class);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, setScreen).setup().get();
        ((EditText) set.findViewById(R.id.newpwd_ET)).setText("new456");
        ((EditText) set.findViewById(R.id.confirmpwd_ET)).setText("new456");
        set.findViewById(R.id.common_title_TV_right).performClick();
        for (int i = 0; i < 200 && !set.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("new456", Accounts.byMobile(backend.store, mobile).get("password").getAsString());
        // back to the login screen, which logs in with the new password
        Intent login = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(mobile, login.getStringExtra("username"));
        assertEquals("new456", login.getStringExtra("password"));
    }

    @Test
    public void boundMobileChangesToANewNumberWithItsSmsCode() throws Exception {
        Backend backend = TestServers.backend();
        newAccount(backend, "13900000104", "mine44");
        TestServers.signIn("13900000104", "mine44");

        ModifyBindMobileActivity modify = Robolectric.buildActivity(ModifyBindMobileActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.mobile_ET)).setText("13900000105");
        modify.findViewById(R.id.change_mobile).performClick();
        Intent codeScreen = shadowOf(modify).getNextStartedActivity();
        RegisterActivity2 code = Robolectric.buildActivity(RegisterActivity2.class, codeScreen).setup().get();
        ((EditText) code.findViewById(R.id.check_code_ET)).setText(smsCode(backend, "13900000105"));
        ((EditText) code.findViewById(R.id.pwd_ET)).setText("mine44");
        code.findViewById(R.id.confirm).performClick();
        for (int i = 0; i < 200 && Accounts.byMobile(backend.store, "13900000105") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(Accounts.byMobile(backend.store, "13900000105"));
        assertEquals(null, Accounts.byMobile(backend.store, "13900000104"));
    }

    @Test
    public void signedInUserChangesPassword() throws Exception {
        Backend backend = TestServers.backend();
        String mobile = "13900000103";
        newAccount(backend, mobile, "first1");
        TestServers.signIn(mobile, "first1");

        // the profile's row, by its words, opens the form, whose fields say which is which
        SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        withText(self.getWindow().getDecorView(), "修改密码").performClick();
        UpdPasswordActivity upd = Robolectric.buildActivity(UpdPasswordActivity.class, next(self, UpdPasswordActivity.class)).setup().get();
        assertEquals("原密码", ((EditText) upd.findViewById(R.id.updpwd_ET_oldpwd)).getHint().toString());
        assertEquals("确认新密码", ((EditText) upd.findViewById(R.id.updpwd_ET_confirmpwd)).getHint().toString());
        ((EditText) upd.findViewById(R.id.updpwd_ET_oldpwd)).setText("first1");
        ((EditText) upd.findViewById(R.id.updpwd_ET_newpwd)).setText("second2");
        ((EditText) upd.findViewById(R.id.updpwd_ET_confirmpwd)).setText("second2");
        upd.findViewById(R.id.common_title_TV_right).performClick();
        for (int i = 0; i < 200 && !upd.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("second2", Accounts.byMobile(backend.store, mobile).get("password").getAsString());
    }
}
