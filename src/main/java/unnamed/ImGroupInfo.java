/*
 * Wraps group-chat info and derives a name to show. It uses the group's own name when set,
 * otherwise a comma-joined list of member display names looked up through the chat session's
 * contact resolver.
 */
package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public class ImGroupInfo extends SIXmppGroupInfo {

    /**
     * Fetched lazily on the first getDisplayName call that needs member names, then reused.
     */
    private ContactNameResolver contactResolver;

    /**
     * Copies each field by assignment, so members and owners refer to the same list objects as the
     * source.
     */
    public ImGroupInfo(SIXmppGroupInfo groupInfo) {
        this.groupid = groupInfo.groupid;
        this.members = groupInfo.members;
        this.name = groupInfo.name;
        this.owners = groupInfo.owners;
        this.save = groupInfo.save;
        this.push = groupInfo.push;
        this.tone = groupInfo.tone;
        this.top = groupInfo.top;
        this.thdappid = groupInfo.thdappid;
        this.thdroomid = groupInfo.thdroomid;
        this.dep_id = groupInfo.dep_id;
        this.wspace_url = groupInfo.wspace_url;
        this.mspace_url = groupInfo.mspace_url;
        this.roomtype = groupInfo.roomtype;
        this.bizcode = groupInfo.bizcode;
        this.biztype = groupInfo.biztype;
    }

    public ImGroupInfo() {
    }

    public String getName() {
        return name;
    }

    /**
     * name wins whenever it is non-empty. The member-name fallback is rebuilt on every call.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            ArrayList<String> members = this.members;
            // With no members, a fixed label is returned because the group id alone gives no name.
            if (members.size() == 0) {
                // 从群ID无法获取到更多信息
                return "圈聊";
            }
            // 把 用户id获取成用户名字并返回
            StringBuffer sb = new StringBuffer();
            if (contactResolver == null) {
                contactResolver = ChatSessionManager.getInstance().getContactHelper();
            }
            // A ConcurrentModificationException means the list changed during iteration. It is
            // swallowed, and the names gathered so far are returned.
            try {
                Iterator<String> it = members.iterator();
                // Length is checked before each append, so the result can pass 20 characters. With
                // names "Alice", "Bob" and others, "Alice,Bob," (10 chars) keeps going, and the
                // loop stops only after reaching 21 or more.
                while (it.hasNext() && sb.toString().length() <= 20) {
                    String id = it.next();
                    String name = contactResolver.getDisplayName(id);
                    sb.append(name);
                    sb.append(",");
                }
            } catch (ConcurrentModificationException e) {
            }
            // Each name is followed by ",", so the result ends with a trailing comma.
            return sb.toString();
        }
    }

    public String getGroupId() {
        return groupid;
    }

}
