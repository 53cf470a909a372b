/*
 * Orders ChatSession objects so that sessions ChatSessionManager reports as top threads come
 * first. Within each group, the session with the later last-message time comes first.
 */
package unnamed;

import java.util.Comparator;

public class ThreadComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {
        return compareSessions((ChatSession) x, (ChatSession) y);
    }

    public int compareSessions(ChatSession x, ChatSession y) {
        // A null x always sorts after y, even when y is also null; a null y sorts after a non-null
        // x.
        if (x == null) {
            return 1;
        }
        if (y == null) {
            return -1;
        }
        long otherThreadTime;
        long anotherThreadTime;
        try {
            otherThreadTime = x.getLastMessageTime();
            anotherThreadTime = y.getLastMessageTime();
            // Example: a top x with time 100 against a non-top y with time 500 returns -1, so the
            // top session wins despite its older time.
            if (ChatSessionManager.getInstance().isTopThread(x)) {
                if (ChatSessionManager.getInstance().isTopThread(y)) {
                    if (otherThreadTime > anotherThreadTime) {
                        return -1;
                    } else if (otherThreadTime == anotherThreadTime) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }
            } else {
                if (ChatSessionManager.getInstance().isTopThread(y)) {
                    return 1;
                } else {
                    if (otherThreadTime > anotherThreadTime) {
                        return -1;
                    } else if (otherThreadTime == anotherThreadTime) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from reading times or querying the manager places x after y.
            return 1;
        }

    }
}
