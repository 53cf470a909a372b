package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Queues one-to-one chat messages and hands them to a p2p ManageThread with one worker thread,
 * which deals them in their order (an offline text, then its recall).
 */
public class ChatPacketListener extends MsgPacketListener {

    private int size = 1;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        // Runs first so the receive time is recorded and the connection manager is notified before
        // the message is queued.
        super.processPacket(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.p2p);
    }
}
