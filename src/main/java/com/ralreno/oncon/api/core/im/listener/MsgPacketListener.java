/*
 * Base listener for incoming messages. Every stanza stamps a process-wide receive time and reports
 * status 0 to the connection manager; subclasses then append the message to messages and call
 * process to have it dealt. process starts one ManageThread over that list on first use, or again
 * once the previous one has ended. Otherwise it only interrupts the thread so it wakes and starts
 * a worker.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import unnamed.Logger;

public class MsgPacketListener implements StanzaListener {

    /**
     * Handed to the ManageThread by reference, so additions here are seen by its workers. Other
     * listeners in the package may also add to it through this field.
     */
    List<Message> messages = Collections.synchronizedList(new LinkedList<Message>());
    public ManageThread thread = null;
    /**
     * One value for all message listeners, updated on every stanza before any subclass queues it.
     */
    public static long lastRecvMsgTime;
    /**
     * Only asks the thread to stop; it ends within about a second. A later process call then sees
     * it TERMINATED and starts a new one.
     */
    public void stop() {
        if (thread != null) {
            thread.stopThread = true;
        }
    }

    public void process(int threadsize, ManageThread.Type type) {
        try {
            // threadsize and type take effect only when a thread is created here. Later calls with
            // other values don't change a running thread.
            if ((thread == null) || (thread.getState() == Thread.State.TERMINATED)) {
                thread = new ManageThread(messages, type);
                // Set before start, so the supervisor's first pass already uses this limit.
                thread.size = threadsize;
                thread.start();
            } else {
                try {
                    // Wakes the supervisor from its one-second sleep so queued messages are picked
                    // up at once.
                    thread.interrupt();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        lastRecvMsgTime = System.currentTimeMillis();
        Logger.info(Constants.LOG_TAG, "MsgPacketListener.lastRecvMsgTime:" + lastRecvMsgTime);
        // 通知重连管理器接收有反应
        ConnectionManager.getInstance().notifyStatusChanged(0);
    }

}
