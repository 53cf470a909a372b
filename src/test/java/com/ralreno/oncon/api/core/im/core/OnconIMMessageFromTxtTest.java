package com.ralreno.oncon.api.core.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Records of an exported chat history, as the import turns them into messages of the logged-in
 * user: own records are sent ones, a lucky packet goes to the group that received it, ambiguous
 * and already stored records are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnconIMMessageFromTxtTest {

    private static final String ME = "13800000001";
    private static final String PEER = "13800000002";

    @Before
    public void login() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("imcm", Context.MODE_PRIVATE).edit()
                .putString("imcm", new SIXmppAccout(ME, "pw", false).getJSONString()).commit();
        ConnectionManager.getInstance().init(context);
        // the account is read from the preferences just written, not kept from a test before
        java.lang.reflect.Field account = ConnectionManager.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(ConnectionManager.getInstance(), null);
        IMDataDB.getInstance().init(context, ME);
    }

    @After
    public void closeStore() {
        IMDataDB.getInstance().close();
    }

    private static MessageForTxtFile record(String id, String from, String to, String body) {
        MessageForTxtFile r = new MessageForTxtFile();
        r.messageId = id;
        r.from = from;
        r.to = to;
        r.body = body;
        r.time = "2024-01-31 08:05:09";
        return r;
    }

    @Test
    public void recordsBecomeSentReceivedOrGroupMessagesAndSkipsAreSkipped() {
        SIXmppMessage mine = OnconIMMessageFromTxt.createSIXmppFromTxt(record("a1", ME, PEER, "在吗"));
        assertEquals(SIXmppMessage.SourceType.SEND_MESSAGE, mine.sourceType);
        assertEquals(SIXmppMessage.ContentType.TYPE_TEXT, mine.contentType);

        SIXmppMessage theirs = OnconIMMessageFromTxt.createSIXmppFromTxt(record("a2", PEER, ME, "在"));
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, theirs.sourceType);

        String header = OnconIMMessage.EXTEND_HEADER + "|||";
        SIXmppMessage packet = OnconIMMessageFromTxt.createSIXmppFromTxt(record("a3", "server", ME,
                header + "type=1001|||subtype=9|||ntfy_recv_type=1|||ntfy_recv=g100|||coupon_sender=" + PEER
                        + "|||couponid=c1|||wishing=恭喜发财"));
        assertEquals(SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND, packet.contentType);
        assertEquals("g100", packet.to);
        assertEquals(PEER, packet.from);
        assertEquals(SIXmppThreadInfo.Type.GROUP, packet.chatType);

        assertNull(OnconIMMessageFromTxt.createSIXmppFromTxt(record("a4", PEER, ME, header + "type=0")));

        IMDataDB.getInstance().insertMessage(PEER, "", mine, SIXmppThreadInfo.Type.P2P);
        assertNull(OnconIMMessageFromTxt.createSIXmppFromTxt(record("a1", ME, PEER, "在吗")));
    }
}
