package unnamed;

import java.util.Comparator;

/**
 * Sorts lucky packets by totalAmount, largest first.
 */
public class KeyDescComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {
        return compareByKeyDesc((LuckyPacket) x, (LuckyPacket) y);
    }

    public int compareByKeyDesc(LuckyPacket x, LuckyPacket y) {
        try {
            return y.totalAmount.compareTo(x.totalAmount);  
        } catch (Exception e) {
            // A null packet or amount sorts after every packet that has an amount.
            boolean xNull = x == null || x.totalAmount == null;
            boolean yNull = y == null || y.totalAmount == null;
            return Boolean.compare(xNull, yNull);
        }
    }

}
