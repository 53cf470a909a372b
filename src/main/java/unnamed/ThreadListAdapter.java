package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.List;

/**
 * The rows of the chat list: head, name, the last message (with a mark when someone @-mentioned
 * the user), its time, and the unread count; pinned chats have a tinted row.
 */
public class ThreadListAdapter extends BaseAdapter {

    /** A notice dialog opened from the list; the list closes it when the notice is withdrawn. */
    public Dialog notiDialog;

    private final Context context;
    private final LayoutInflater inflater;
    private final List<ChatSession> threads;

    public ThreadListAdapter(Context context, List<ChatSession> threads) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.threads = threads;
    }

    @Override
    public int getCount() {
        return threads == null ? 0 : threads.size();
    }

    @Override
    public Object getItem(int position) {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_im_thread_list_item, parent, false);
            holder = new Holder();
            holder.head = (HeadImageView) convertView.findViewById(R.id.im_thread_item_head);
            holder.name = (TextView) convertView.findViewById(R.id.im_thread_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.im_thread_item_time);
            holder.message = (TextView) convertView.findViewById(R.id.im_thread_item_msg);
            holder.unread = (TextView) convertView.findViewById(R.id.im_thread_item_unread);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ChatSession session = threads.get(position);
        boolean group = session.getType() == ChatSession.ChatType.GROUP;
        if (group) {
            holder.head.setImageResource(R.drawable.head_mygroup);
        } else {
            holder.head.setMobile(session.getUserName());
        }
        // a group's row shows the group's own name (renames included) once the group is known
        ImGroupInfo info = group ? ChatSessionManager.getInstance().getGroup(session.getUserName()) : null;
        String name = info != null ? info.getDisplayName() : session.getDisplayName();
        // a 1:1 row named only by its number shows the contact's name, as the chat's title does
        if (!group && (android.text.TextUtils.isEmpty(name) || name.equals(session.getUserName()))) {
            name = ChatSessionManager.getInstance().getContactHelper().getDisplayName(session.getUserName());
        }
        holder.name.setText(name);

        SIXmppMessage last = session.getLastMessage();
        String text = last == null ? ""
                : ChatMessageUtils.getMessageTypeLabel(last, ChatSessionManager.getInstance().getContactHelper(), group);
        if (session.hasMention.get()) {
            text = context.getString(R.string.im_thread_mention) + text;
        }
        holder.message.setText(text);
        holder.time.setText(last == null ? "" : ImUtils.formatRelativeDateTime(session.getLastMessageTime()));

        int unread = session.unreadCount.get();
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));

        convertView.setBackgroundColor(ChatSessionManager.getInstance().isTopThread(session) ? 0xFFF2F2F2 : 0xFFFFFFFF);
        return convertView;
    }

    static class Holder {
        HeadImageView head;
        TextView name;
        TextView time;
        TextView message;
        TextView unread;
    }
}
