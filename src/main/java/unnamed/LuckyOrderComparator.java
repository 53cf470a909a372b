/*
 * Orders LuckyPacketGrabber objects by time, latest first, through compareTo; any exception, such
 * as a null time, returns -1.
 */
package unnamed;

import java.util.Comparator;

public class LuckyOrderComparator implements Comparator {

    public boolean enabled = true;

    public LuckyOrderComparator() {

    }

    @Override
    public int compare(Object x, Object y) {
        return compareByNameDesc((LuckyPacketGrabber) x, (LuckyPacketGrabber) y);
    }

    public int compareByNameDesc(LuckyPacketGrabber x, LuckyPacketGrabber y) {
        try {
            return y.time.compareTo(x.time);
        } catch (Exception e) {
            return -1;
        }
    }

}
