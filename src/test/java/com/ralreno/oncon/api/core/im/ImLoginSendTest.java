package com.ralreno.oncon.api.core.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Xmpp;
import unnamed.ImUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The IM engine against prosody (stubs/xmpp/prosody.sh): user A logs in through OnconIMCore and
 * sends a text to B, who is offline; the server's receipt turns it from sending to sent. B (a plain
 * Smack client) then logs in, gets it from offline storage with its time, and answers with the
 * client's arrival and read feedback, which come back to A as arrived and read.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginSendTest {

    private static final String A = "13900000701";
    private static final String B = "13900000702";

    @Test
    public void loginSendAndReceipts() throws Exception {
        Xmpp.createAccount(B, "pwB702");
        SIXmppAccout account = new SIXmppAccout();
        OnconIMCore core = startCore(account, "pwA701");
        CountDownLatch loggedIn = new CountDownLatch(1);
        core.login(account, new IMLoginListener() {
            public void onError(ERRORCODE code, String errorMsg) {
            }

            public void onSuccess() {
                loggedIn.countDown();
            }
        });
        assertTrue("IM login", loggedIn.await(20, TimeUnit.SECONDS));
        assertTrue(ConnectionManager.getInstance().isConnected());

        SIXmppMessage sent = core.sendTextMessage(B, "今天下午三点开会", SIXmppThreadInfo.Type.P2P);
        awaitStatus(sent, SIXmppMessage.SendStatus.STATUS_SENT);

        XMPPTCPConnection b = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setServiceName(Xmpp.domain()).setHost(Xmpp.host()).setPort(Xmpp.port())
                .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                .setUsernameAndPassword(B, "pwB702").setResource("android_b").build());
        LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();
        b.addAsyncStanzaListener(stanza -> inbox.add((Message) stanza), MessageTypeFilter.CHAT);
        try {
            b.connect().login();
            Message got;
            do {
                got = inbox.poll(20, TimeUnit.SECONDS);
                assertNotNull("B gets A's message", got);
            } while (!sent.id.equals(got.getStanzaId()));
            assertEquals("今天下午三点开会", got.getBody());
            assertEquals(A, got.getFrom().toString().split("@")[0]);
            assertNotNull("kept offline, with its time", got.getExtension("delay", "urn:xmpp:delay"));
            assertTrue(((DelayInformation) got.getExtension("delay", "urn:xmpp:delay")).getStamp().getTime() > 0);

            b.sendStanza(feedback(got, "m1_feedback_msg@@@ralreno-oncon@@@v1.0"));
            awaitStatus(sent, SIXmppMessage.SendStatus.STATUS_ARRIVED);
            b.sendStanza(feedback(got, "m1_feedback_msg@@@sitech-oncon@@@v1.0|||subtype=1"));
            awaitStatus(sent, SIXmppMessage.SendStatus.STATUS_READED);
        } finally {
            b.disconnect();
            core.logout(null);
        }
    }

    /** A wrong password: the server refuses the login, and the login's listener is told so. */
    @Test
    public void wrongPasswordReportsTheLoginError() throws Exception {
        SIXmppAccout account = new SIXmppAccout();
        OnconIMCore core = startCore(account, "wrong701");
        CountDownLatch failed = new CountDownLatch(1);
        core.login(account, new IMLoginListener() {
            public void onError(ERRORCODE code, String errorMsg) {
                failed.countDown();
            }

            public void onSuccess() {
            }
        });
        try {
            assertTrue("IM login error", failed.await(20, TimeUnit.SECONDS));
            assertFalse(ConnectionManager.getInstance().isConnected());
        } finally {
            core.logout(null);
        }
    }

    /** Starts the IM core at prosody with A's account there, and gives the account A and this password. */
    private static OnconIMCore startCore(SIXmppAccout account, String password) {
        // an IM session an earlier test left ends first: the login counts a live connection as success
        unnamed.AppUtil.refreshImConnection();
        unnamed.ImManager.destroy();
        Xmpp.createAccount(A, "pwA701");
        SIXmppAccout.host = Xmpp.host();
        SIXmppAccout.port = Xmpp.port();
        SIXmppAccout.domain = Xmpp.domain();
        SIXmppAccout.conferenceDomain = "conference." + Xmpp.domain();

        Context context = RuntimeEnvironment.getApplication();
        OnconIMCore core = OnconIMCore.getInstance();
        core.init(context);
        account.setAccoutInfo(A, password, ImUtils.getClientVersionWithAppKey(context));
        return core;
    }

    /** The client's feedback as MsgSender builds it: to the sender's bare address, the same id. */
    private static Message feedback(Message received, String body) {
        Message m = new Message(received.getFrom().toString().split("/")[0], body);
        m.setType(Message.Type.chat);
        m.setStanzaId(received.getStanzaId());
        return m;
    }

    private static void awaitStatus(SIXmppMessage message, SIXmppMessage.SendStatus status) throws Exception {
        SIXmppMessage stored = null;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            stored = IMDataDB.getInstance().queryMessageOfThreadById(B, message.id);
            if (stored != null && stored.status == status) {
                return;
            }
            Thread.sleep(100);
        }
        assertEquals(status, stored == null ? null : stored.status);
    }
}
