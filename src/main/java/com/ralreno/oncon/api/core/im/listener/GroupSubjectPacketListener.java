/*
 * Queues each stanza as a Message in the shared list, then starts or wakes a groupsubject
 * ManageThread.
 */
package com.ralreno.oncon.api.core.im.listener;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class GroupSubjectPacketListener extends MsgPacketListener {

    /**
     * Up to 40 workers run at once, so unlike the size-1 listeners these messages may be dealt
     * concurrently and out of arrival order.
     */
    private int size = 40;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        super.processPacket(stanza);
        messages.add((Message) stanza);
        process(size, ManageThread.Type.groupsubject);
    }
}
