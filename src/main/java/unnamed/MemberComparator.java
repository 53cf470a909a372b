package unnamed;

import java.util.Comparator;

/**
 * Orders group member rows ({id, name, pinyin of the name, role}) by the pinyin of the name,
 * ignoring case; rows with the same pinyin keep their id order.
 */
public class MemberComparator implements Comparator<String[]> {

    @Override
    public int compare(String[] a, String[] b) {
        int c = key(a, 2).compareToIgnoreCase(key(b, 2));
        return c != 0 ? c : key(a, 0).compareTo(key(b, 0));
    }

    private static String key(String[] row, int index) {
        return row == null || row.length <= index || row[index] == null ? "" : row[index];
    }
}
