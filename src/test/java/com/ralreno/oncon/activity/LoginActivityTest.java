package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.EditableSpinner;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig2;
import unnamed.BytesCodec;
import unnamed.CryptoUtil;
import unnamed.OnconServiceClient;

/**
 * Login with a phone number: with password encryption on, the password goes to the server AES
 * encrypted under the password key and Base64 coded ("aesbase64"); the session the server
 * answers with is kept in AccountData.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;

    @After
    public void stop() throws Exception {
        // the login thread finishes, then the account is signed out again for the tests after this
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AccountData.getInstance().clearCurrAcc();
        AccountData.getInstance().clearLastAcc();
        AppConfig2.passwordEncryptEnabled = false;
        AppConfig2.aesPasswordEnabled = false;
        OnconServiceClient.appCredentialUrl = AppConfig2.commonHttpsUrl;
        if (server != null) server.stop(0);
    }

    @Test
    public void passwordGoesAesEncryptedAndTheSessionIsKept() throws Exception {
        final BlockingQueue<String> requests = new ArrayBlockingQueue<>(4);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            requests.add(body.toString("UTF-8"));
            byte[] out = "{\"status\":\"0\",\"sessionid\":\"s-1\",\"mobile\":\"13800000001\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        OnconServiceClient.appCredentialUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/interface";
        AppConfig2.passwordEncryptEnabled = true;
        AppConfig2.aesPasswordEnabled = true;

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditableSpinner) activity.findViewById(R.id.login_ES_username)).setValue("13800000001");
        ((EditText) activity.findViewById(R.id.login_ET_password)).setText("secret1");
        activity.findViewById(R.id.login_TV_Btn_login).performClick();

        JSONObject sent = new JSONObject(requests.poll(20, TimeUnit.SECONDS));
        assertEquals("m1_contact_login", sent.getString("type"));
        assertEquals("13800000001", sent.getString("username"));
        assertEquals("aesbase64", sent.getString("encryptType"));
        String hex = BytesCodec.toHex(Base64.decode(sent.getString("password"), Base64.NO_WRAP));
        assertEquals("secret1", CryptoUtil.decrypt(hex, AppConfig2.passwordKey));

        for (int i = 0; i < 100 && !"s-1".equals(AccountData.getInstance().getSessionId()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("s-1", AccountData.getInstance().getSessionId());
        assertEquals("13800000001", AccountData.getInstance().getUsername());
        assertTrue(AccountData.getInstance().getLoginType().equals("0"));
    }
}
