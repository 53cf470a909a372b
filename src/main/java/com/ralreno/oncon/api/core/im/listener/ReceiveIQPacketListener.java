/*
 * Answers an incoming ping. The parent records the receive time and reports to the connection
 * manager, then the pong built from the ping is sent back through the connection manager.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.ping.packet.Ping;

public class ReceiveIQPacketListener extends IQPacketListener {

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        super.processPacket(stanza);
        // Every stanza reaching this listener must be a Ping, or this cast throws
        // ClassCastException.
        Ping iq = (Ping) stanza;
        handlePingIQ(iq);
    }

    private void handlePingIQ(Ping iqPing) {
        IQ iq = iqPing.getPong();
        ConnectionManager.getInstance().sendPacket(iq);
    }

}
