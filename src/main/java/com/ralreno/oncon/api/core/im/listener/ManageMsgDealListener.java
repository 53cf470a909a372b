package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Sorts management messages by body prefix and hands them to an mng ManageThread with one worker
 * thread, which deals them in their order (a group's invite, then the removal from it).
 */
public class ManageMsgDealListener extends MsgPacketListener {
    private int size = 1;

    public ManageMsgDealListener() {
    }

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        super.processPacket(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.mng);
    }

}
