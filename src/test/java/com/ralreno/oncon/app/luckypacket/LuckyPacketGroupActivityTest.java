package com.ralreno.oncon.app.luckypacket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig2;
import unnamed.ChatManager2;
import unnamed.ImGroupInfo;
import unnamed.OnconServiceClient;

/**
 * Sending a lucky packet to a group: the amount typed is shown on the send button to two
 * decimals, and the order the pay server gets carries that amount and the number of receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyPacketGroupActivityTest {

    private HttpServer server;

    @After
    public void stop() {
        OnconServiceClient.appCredentialUrl = AppConfig2.commonHttpsUrl;
        if (server != null) server.stop(0);
    }

    @Test
    public void typedAmountIsShownAndOrderedForTheReceivers() throws Exception {
        final BlockingQueue<JSONObject> orders = new ArrayBlockingQueue<>(4);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            try {
                JSONObject request = new JSONObject(body.toString("UTF-8"));
                if ("creat_oncon_order".equals(request.optString("type"))) orders.add(request);
            } catch (Exception notJson) {
                // other calls of the screen
            }
            byte[] out = "{\"status\":\"1\",\"desc\":\"\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        OnconServiceClient.appCredentialUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/interface";

        ImGroupInfo group = new ImGroupInfo();
        group.groupid = "g100";
        group.name = "项目组";
        group.members = new ArrayList<>(Arrays.asList("13800000001", "13800000002", "13800000003"));
        ChatManager2.getInstance().addGroup(group);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyPacketGroupActivity.class).putExtra("data", "g100");
        LuckyPacketGroupActivity activity = Robolectric.buildActivity(LuckyPacketGroupActivity.class, intent).setup().get();
        LuckyPacketView view = activity.luckyPacketView;
        ((EditText) view.findViewById(R.id.number)).setText("3");
        ((EditText) view.findViewById(R.id.money)).setText("8.5");
        TextView submit = (TextView) view.findViewById(R.id.submit);
        assertEquals(activity.getString(R.string.luckypacket_delive, "8.50" + activity.getString(R.string.luckypacket_yuan)),
                submit.getText().toString());

        submit.performClick();
        JSONObject order = orders.poll(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8.50", order.getString("total_amount"));
        assertEquals("3", order.getJSONObject("oncon_bizinfo").getString("total_num"));
        assertEquals("g100", order.getJSONObject("oncon_bizinfo").getJSONObject("ntfy_recv").getString("to_id"));
    }
}
