/*
 * Records each IQ's arrival time and reports to the connection manager through IQPacketListener.
 */
package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public class SendIQPacketListener extends IQPacketListener {

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        super.processPacket(stanza);
        // The stanza must be an IQ, or this cast throws ClassCastException.
        IQ iq = (IQ) stanza;
        handleIQ(iq);
    }

    private void handleIQ(IQ iq) {
    }

}
