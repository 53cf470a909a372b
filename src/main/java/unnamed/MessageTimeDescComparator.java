/*
 * Orders SIXmppMessage objects newest first: a smaller x.time returns 1, so later times come
 * earlier. Equal times return 0, and any exception, such as a null message, returns -1.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.Comparator;

public class MessageTimeDescComparator implements Comparator {
 
    @Override
    public int compare(Object x, Object y) {
        return compareMessages((SIXmppMessage) x, (SIXmppMessage) y);
    }
 
    public int compareMessages(SIXmppMessage x, SIXmppMessage y) {
        try {
            if(x.time == y.time){
                return 0;
            }else {
                return x.time < y.time ? 1 : -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }
 
}
