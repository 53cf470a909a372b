/*
 * Runnable that waits three seconds and then, if any network is connected, downloads recent
 * messages from the service and syncs them. Records not from "900" are synced as P2P, except two
 * extend-message types, which are skipped. Records from "900" with one marker are synced normally;
 * other marker-prefixed ones are wrapped as a Smack Message for ExtMsgDealer. The newest message
 * per peer is kept in pendingMessages and used to update chat threads. onStart fires before the
 * download and onSynced after it.
 */
package unnamed;

import android.os.SystemClock;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.dealer.ExtMsgDealer;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

public class PendingMessageSyncTask implements Runnable {

    /**
     * Not cleared between runs, so a reused instance reports peers from earlier syncs too.
     */
    public HashMap<String, SIXmppMessage> pendingMessages = new HashMap<>();
    ExtMsgDealer extMsgDealer;
    public SyncCallback callback;
    public String currentPeer = "";

    public interface SyncCallback {
        void onStart();
        void onSynced(HashMap<String, SIXmppMessage> pendingMessages);
    }

    public PendingMessageSyncTask(SyncCallback callback) {
        this.callback = callback;
        extMsgDealer = new ExtMsgDealer();
    }

    @Override
    public void run() {
        // Blocks the thread that runs the task for three seconds, so it needs a background thread.
        SystemClock.sleep(3000);
        syncPendingMessages();
    }

    public void syncPendingMessages() {
        NetworkInfoHelper mNetworkInfoHelper = new NetworkInfoHelper(MyApplication.getInstance());
        OnconServiceClient client = new OnconServiceClient(MyApplication.getInstance());
        // Without a connection nothing runs and no callback is invoked.
        if (mNetworkInfoHelper.isAnyNetworkConnected()) {
            if(callback != null) {
                callback.onStart();
            }
            ServiceResult result = client.downloadLatelyMsg();
            // Only result code "0" counts as success; otherwise threads and callbacks still run
            // with the current map.
            if (result != null && result.getCode().equals("0")) {
                ArrayList<MessageForTxtFile> messages = (ArrayList<MessageForTxtFile>) result.getData();
                if (messages != null) {
                    for (MessageForTxtFile message : messages) {
                        if (!"900".equals(message.from)) {
                            // These two types are neither synced nor recorded, but they are still
                            // included in the report below.
                            if (message.body.trim().startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=37")
                                    || message.body.trim().startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=43")){
                                continue;
                            }
                            SIXmppMessage msg = OnconIMMessageFromTxt.createSIXmppFromTxt(message);
                            if (msg != null) {
                                // Always synced as P2P without the group check, whatever chat type
                                // the converted message carries.
                                OnconIMCore.getInstance().syncMsg(msg, SIXmppThreadInfo.Type.P2P, false);
                                recordLatestMessage(msg);
                            }
                        } else {
                            if(message.body.trim().startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||type=1001")) {
                                SIXmppMessage msg = OnconIMMessageFromTxt.createSIXmppFromTxt(message);
                                if (msg != null) {
                                    OnconIMCore.getInstance().syncMsg(msg, msg.chatType, msg.chatType.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal());
                                    recordLatestMessage(msg);
                                }
                            } else if(message.body.trim().startsWith("m1_extend_msg@@@sitech-oncon@@@v1.0|||")) {
                                // 服务端下发消息
                                Message msg = new Message();
                                msg.setFrom(message.from);
                                msg.setTo(message.to);
                                msg.setBody(message.body);
                                msg.setStanzaId(message.messageId);
                                // The record's time becomes delay information, so the dealer sees
                                // the original send time.
                                msg.addExtension(new DelayInformation(new Date(message.getTime())));
                                extMsgDealer.handleMsgNoFeedback(msg);
                            }
                        }
                    }
                    // Reports the full downloaded list, including records that were skipped or
                    // handed to the dealer.
                    client.reportP2pMsgMark(messages);
                }
            }

            if (!pendingMessages.isEmpty()) {
                ChatSessionManager.getInstance().updateThreads(pendingMessages);
            }
            // Without a task callback, the result goes to ImManager's session listener if one is
            // set.
            if(callback != null){
                callback.onSynced(pendingMessages);
            } else {
                if (ImManager.getInstance().sessionListener != null) {
                    ImManager.getInstance().sessionListener.onSynced(pendingMessages);
                }
            }
        }
    }

    /**
     * Uses the same per-peer, strictly-newer rule as the importer, but records nothing while the
     * account or bound number is null. Exceptions are logged and swallowed.
     */
    public void recordLatestMessage(SIXmppMessage msg) {
        try {
            if (AccountData.getInstance() == null || AccountData.getInstance().getBindphonenumber() == null) {
                return;
            }
            if (AccountData.getInstance().getBindphonenumber().equals(msg.to)) {
                currentPeer = msg.from;
            } else {
                currentPeer = msg.to;
            }
            if (pendingMessages != null) {
                if (pendingMessages.containsKey(currentPeer)) {
                    if (pendingMessages.get(currentPeer).time < msg.time) {
                        pendingMessages.put(currentPeer, msg);
                    }
                } else {
                    pendingMessages.put(currentPeer, msg);
                }
            }

        } catch (Exception e) {
            Logger.error(AppConfig2.logTag,e.getMessage(),e);
        }
    }
}
