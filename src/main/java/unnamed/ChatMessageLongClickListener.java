package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyCollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Long press on a chat message row: a menu to copy a text message, forward the message to another
 * chat, add it to my collections, delete it, or recall a message the user sent. The row's position
 * comes from its R.id.tag_position tag.
 */
public class ChatMessageLongClickListener implements View.OnLongClickListener {

    private final Context context;
    private final List<SIXmppMessage> messages;
    private final String threadId;
    private final ChatSession.ChatType chatType;

    public ChatMessageLongClickListener(Context context, List<SIXmppMessage> messages, String threadId,
            ChatSession.ChatType chatType) {
        this.context = context;
        this.messages = messages;
        this.threadId = threadId;
        this.chatType = chatType;
    }

    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag(R.id.tag_position);
        if (!(tag instanceof Integer) || (Integer) tag < 0 || (Integer) tag >= messages.size()) {
            return false;
        }
        final SIXmppMessage message = messages.get((Integer) tag);
        final List<Integer> actions = new ArrayList<Integer>();
        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
            actions.add(R.string.im_msg_copy);
        }
        if (message.status != SIXmppMessage.SendStatus.STATUS_ERROR
                && message.status != SIXmppMessage.SendStatus.STATUS_DRAFT) {
            actions.add(R.string.message_transmit);
        }
        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT
                || message.contentType == SIXmppMessage.ContentType.TYPE_IMAGE
                || message.contentType == SIXmppMessage.ContentType.TYPE_AUDIO
                || message.contentType == SIXmppMessage.ContentType.TYPE_LOC) {
            actions.add(R.string.im_msg_collect);
        }
        actions.add(R.string.delete);
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE
                && (message.status == SIXmppMessage.SendStatus.STATUS_SENT
                || message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED
                || message.status == SIXmppMessage.SendStatus.STATUS_READED)
                && chatType != ChatSession.ChatType.BATCH) {
            actions.add(R.string.im_msg_repeal);
        }
        String[] labels = new String[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(actions.get(i));
        }
        new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int action = actions.get(which);
                if (action == R.string.im_msg_copy) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("message", message.textContent));
                } else if (action == R.string.message_transmit) {
                    // the contact chooser's forward mode opens the chosen chat, which sends it
                    Intent intent = new Intent(context, ContactMsgCenterActivity.class);
                    intent.putExtra("launch", 10);
                    intent.putExtra("contentType", message.contentType.ordinal());
                    intent.putExtra("content", message.textContent);
                    context.startActivity(intent);
                } else if (action == R.string.im_msg_collect) {
                    new MyCollHelper(AccountData.getInstance().getUsername()).insertMessage(threadId,
                            chatType == ChatSession.ChatType.GROUP, message);
                    Toast.makeText(context, R.string.coll_success, Toast.LENGTH_SHORT).show();
                } else if (action == R.string.delete) {
                    ChatSessionManager.getInstance().deleteMessage(threadId, message.id);
                    messages.remove(message);
                } else {
                    ChatSessionManager.getInstance().repealMessage(threadId, message.id,
                            chatType == ChatSession.ChatType.GROUP);
                }
            }
        }).show();
        return true;
    }
}
