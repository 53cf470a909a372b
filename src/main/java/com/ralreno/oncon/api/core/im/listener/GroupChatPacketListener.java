package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Queues group chat messages with the group notices from 900@ and hands them to that listener's
 * one worker thread, which deals them in their order (an offline text, then its recall or the
 * removal from its group).
 */
public class GroupChatPacketListener extends MsgPacketListener {

    private int size = 1;
    private final MsgPacketListener notices;

    public GroupChatPacketListener(MsgPacketListener notices) {
        this.notices = notices;
    }

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        // Runs first so the receive time is recorded and the connection manager is notified before
        // the message is queued.
        super.processPacket(stanza);
        notices.messages.add((Message) stanza);
        notices.process(size, ManageThread.Type.mng);
    }
}
