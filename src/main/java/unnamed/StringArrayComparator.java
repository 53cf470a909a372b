/*
 * Orders string arrays by element 3, then by element 2 when element 3 is equal, both
 * lexicographically; a short array or a null element returns -1.
 */
package unnamed;

import java.util.Comparator;

public class StringArrayComparator implements Comparator<String[]> {

    @Override
    public int compare(String[] x, String[] y) {
        return compareFields(x, y);
    }

    public int compareFields(String[] x, String[] y) {
        try {
            if (x[3].equals(y[3])) {
                return x[2].compareTo(y[2]);
            } else {
                return x[3].compareTo(y[3]);
            }
        } catch (Exception e) {
            return -1;
        }
    }

}
