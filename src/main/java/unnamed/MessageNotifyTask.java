/*
 * Runnable that converts each text-file record to a message, syncs it into the core and then
 * notifies listeners for that message's peer.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.OnconIMMessageFromTxt;
import com.ralreno.oncon.api.core.im.data.MessageForTxtFile;
import com.ralreno.oncon.api.core.im.manager.MsgManager;

import java.util.List;

public class MessageNotifyTask implements Runnable {

    List<MessageForTxtFile> messages;

    public MessageNotifyTask(List<MessageForTxtFile> messages) {
        this.messages = messages;
    }

    @Override
    public void run() {
        syncAndNotify();
    }

    public void syncAndNotify() {
        if(messages != null){
            for(MessageForTxtFile message : messages){
                SIXmppMessage msg = OnconIMMessageFromTxt.createSIXmppFromTxt(message);
                if (msg != null) {
                    // Group messages are synced with the check flag and keyed by their recipient.
                    boolean needCheck = msg.chatType.ordinal() == SIXmppThreadInfo.Type.GROUP.ordinal() ;
                    OnconIMCore.getInstance().syncMsg(msg, msg.chatType, needCheck);
                    // Stays empty for a non-group message that is neither sent nor received, and
                    // that empty peer is still passed to notifyReceiveMessage.
                    String peer = "";
                    if (needCheck) {
                        peer = msg.to;
                    } else {
                        if (msg.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                            peer = msg.to;
                        } else if (msg.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
                            peer = msg.from;
                        }
                    }
                    MsgManager.notifyReceiveMessage(peer,msg);
                }
            }
        }
    }
}
