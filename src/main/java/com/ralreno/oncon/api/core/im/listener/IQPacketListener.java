/*
 * Records when any IQ arrives, in a static time shared by all subclasses. It then logs that time
 * and reports status 0 to the connection manager.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.core.im.data.Constants;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

import unnamed.Logger;

public class IQPacketListener implements StanzaListener {
    
    /**
     * Milliseconds since the epoch of the latest IQ handled by any instance; it holds one value
     * for the whole process.
     */
    public static long receivePingTime;

    @Override
    public void processPacket(Stanza stanza) throws SmackException.NotConnectedException {
        // The time is stamped before logging and notifying, so it reflects arrival even if those
        // steps are slow.
        receivePingTime = System.currentTimeMillis();
        Logger.info(Constants.LOG_TAG, "IQPacketListener.receivePingTime:"
                + receivePingTime);
        // 通知重连管理器ping包有反应
        ConnectionManager.getInstance().notifyStatusChanged(0);
    }

}
