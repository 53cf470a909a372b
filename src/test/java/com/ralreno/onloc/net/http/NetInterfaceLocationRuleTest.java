package com.ralreno.onloc.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralreno.onloc.receiver.LocationRule;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.CryptoUtil;
import unnamed.OnconServiceClient;

/**
 * The field-staff location rule fetched from the data interface: the request goes encrypted with
 * the phone's IMEI, the encrypted reply's first rule is parsed; a reply that is no JSON is a data
 * error (status "2") with no rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetInterfaceLocationRuleTest {

    private HttpServer server;
    private final AtomicReference<String> reply = new AtomicReference<>();
    private final AtomicReference<String> request = new AtomicReference<>();

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            request.set(body.toString("GBK"));
            byte[] out = reply.get().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void encryptedRuleReplyIsParsedAndNonJsonReplyIsDataError() {
        NetInterface net = new NetInterface(RuntimeEnvironment.getApplication());
        net.ADDRESS = "http://127.0.0.1:" + server.getAddress().getPort() + "/dataInterface";
        reply.set(CryptoUtil.encrypt("{\"response\":{\"code\":\"1\",\"msg\":\"\",\"locationRuleGetByImei\":[{"
                + "\"ruleName\":\"外勤\",\"ruleStartTime\":\"2024-01-01\",\"ruleEndTime\":\"2024-12-31\","
                + "\"weekPurchase\":[{\"weekday\":\"2\",\"dayStartTime\":\"0800\",\"dayEndTime\":\"1800\",\"interval\":\"30\"}]}]}}",
                OnconServiceClient.encryptKey));

        NetInterfaceStatusDataStruct data = net.locationRuleGetByImei();
        assertEquals("1", data.getStatus());
        LocationRule rule = (LocationRule) data.getObj();
        assertEquals("外勤", rule.getRuleName());
        assertEquals("2024-12-31", rule.getRuleEndTime());
        assertEquals("30", ((Map<?, ?>) rule.getWeekPurchase().get(0)).get("interval"));
        String sent = CryptoUtil.decrypt(request.get().substring("requestJson=".length()), OnconServiceClient.encryptKey);
        assertTrue(sent, sent.contains("861234567890123"));

        reply.set("<html>bad gateway</html>");
        data = net.locationRuleGetByImei();
        assertEquals("2", data.getStatus());
        assertNull(data.getObj());
    }
}
