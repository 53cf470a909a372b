package com.ralreno.oncon.api.core.im.dealer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A new lucky packet arriving over XMPP: a group one is stored in the group's thread as received,
 * one the user sent to a friend is stored in the friend's thread as sent; listeners hear of both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuckyPacketMsgDealerTest {

    private static final String ME = "13800000001";
    private static final String PEER = "13800000002";

    private static Message stanza(String id, String body) {
        Message m = new Message("13800000001@im.local", body);
        m.setFrom("luckypacket@im.local/server");
        m.setStanzaId(id);
        return m;
    }

    @Test
    public void newPacketGoesToGroupOrFriendThreadAndListenersHearOfIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("imcm", Context.MODE_PRIVATE).edit()
                .putString("imcm", new SIXmppAccout(ME, "pw", false).getJSONString()).commit();
        ConnectionManager.getInstance().init(context);
        // the account is read from the preferences just written, not kept from a test before
        java.lang.reflect.Field account = ConnectionManager.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(ConnectionManager.getInstance(), null);
        IMDataDB.getInstance().init(context, ME);
        final List<String> heard = new ArrayList<>();
        ListenerManager.getInstance().addLuckyPacketListener(new SIXmppLuckyPacketListener() {
            public void luckyPacketMessageSend(LuckyPackeSendMessage m) { heard.add(m.couponid); }
            public void luckyPacketMessageEnterAccount(LuckyPackeEnterAccountMessage m) { }
            public void luckyPacketMessageOvertime(LuckyPackeOvertimeMessage m) { }
            public void luckyPacketMessageDisburse(LuckyPackeDisburseMessage m) { }
        });
        LuckyPacketMsgDealer dealer = new LuckyPacketMsgDealer();

        String group = OnconIMMessage.EXTEND_HEADER + "|||type=1001|||subtype=9|||couponid=c1|||ntfy_recv_type=1"
                + "|||ntfy_recv=g100|||coupon_sender=" + PEER + "|||wishing=恭喜发财";
        dealer.handleMessage(stanza("p1", group), OnconIMMessage.parseExtMsg(group));
        SIXmppMessage stored = IMDataDB.getInstance().queryMessageOfThreadById("g100", "p1");
        assertEquals(SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND, stored.contentType);
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, stored.sourceType);
        assertEquals(PEER, stored.from);

        String mine = OnconIMMessage.EXTEND_HEADER + "|||type=1001|||subtype=9|||couponid=c2|||ntfy_recv_type=0"
                + "|||ntfy_recv=" + PEER + "|||coupon_sender=" + ME;
        dealer.handleMessage(stanza("p2", mine), OnconIMMessage.parseExtMsg(mine));
        stored = IMDataDB.getInstance().queryMessageOfThreadById(PEER, "p2");
        assertEquals(SIXmppMessage.SourceType.SEND_MESSAGE, stored.sourceType);
        assertEquals(ME, stored.from);

        assertEquals(List.of("c1", "c2"), heard);
        IMDataDB.getInstance().close();
    }
}
