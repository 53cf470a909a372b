/*
 * Holds one mutable list of strings in a static field, shared across the process by every caller
 * that reads or writes it.
 */
package unnamed;

import java.util.ArrayList;

public class StringListHolder {
    public static ArrayList<String> list = new ArrayList<>();
}
