package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Long press on a chat message row: a menu to copy a text message, delete the message, or recall
 * a message the user sent. The row's position comes from its R.id.tag_position tag.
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
        actions.add(R.string.delete);
        if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE
                && message.status == SIXmppMessage.SendStatus.STATUS_SENT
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
                } else if (action == R.string.delete) {
                    ChatManager2.getInstance().deleteMessage(threadId, message.id);
                    messages.remove(message);
                } else {
                    ChatManager2.getInstance().repealMessage2(threadId, message.id,
                            chatType == ChatSession.ChatType.GROUP);
                }
            }
        }).show();
        return true;
    }
}
