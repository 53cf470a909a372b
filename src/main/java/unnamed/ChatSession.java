package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One conversation in the chat list: its id (peer number, group id or batch list), the name
 * shown, its kind, the unread count and @-mention flag, the latest message for the list row, and
 * for intercom sessions the member count and members.
 */
public class ChatSession {

    /** Same order as SIXmppThreadInfo.Type, so ordinals convert between the two. */
    public enum ChatType {
        P2P, GROUP, BATCH
    }

    public final AtomicInteger unreadCount = new AtomicInteger(0);
    public final AtomicBoolean hasMention = new AtomicBoolean(false);

    private final String userName;
    private String displayName;
    private ChatType type;
    private final List<SIXmppMessage> messages;
    private int position;
    private final ArrayList<String> memberList = new ArrayList<String>();

    /**
     * @param messages the session's messages in memory, oldest first; the list is kept and
     *                 shared with the caller. The last one is the latest message of the session.
     */
    @SuppressWarnings("unchecked")
    public ChatSession(String userName, String displayName, List messages, ChatType type) {
        this.userName = userName;
        this.displayName = displayName;
        this.type = type == null ? ChatType.P2P : type;
        this.messages = messages == null ? new ArrayList<SIXmppMessage>() : (List<SIXmppMessage>) messages;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ChatType getType() {
        return type;
    }

    public void setType(ChatType type) {
        this.type = type;
    }

    /** The session's messages in memory, oldest first. */
    public List<SIXmppMessage> getMessages() {
        return messages;
    }

    /** The newest message in memory, or null when there is none. */
    public SIXmppMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Time of the latest message, 0 when the session has none. */
    public long getLastMessageTime() {
        SIXmppMessage last = getLastMessage();
        return last == null ? 0 : last.time;
    }

    /**
     * Records a message as the session's latest: one with the id of the held latest message
     * replaces it, so status changes show; any other one is put in time order, so a message older
     * than the held latest (offline messages handled out of order) doesn't become the latest.
     */
    public void updateLatestMessage(SIXmppMessage message) {
        if (message == null) {
            return;
        }
        synchronized (messages) {
            SIXmppMessage last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            if (last != null && message.id != null && message.id.equals(last.id)) {
                messages.set(messages.size() - 1, message);
            } else {
                int at = messages.size();
                while (at > 0 && messages.get(at - 1).time > message.time) {
                    at--;
                }
                messages.add(at, message);
            }
        }
    }

    /** 对讲人数 */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** 对讲成员 */
    public ArrayList<String> getMemberList() {
        return memberList;
    }
}
