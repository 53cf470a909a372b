package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Two groups are equal when their names match and the first five items match in order.
 */
public class GroupModel {
    public String name;
    public ArrayList<String> items;

    public GroupModel(String name, ArrayList<String> items) {
        this.name = name;
        this.items = items;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        try {
            if (null == obj) {
                return false;
            } else if (getClass() != obj.getClass()) {
                return false;
            } else {
                final GroupModel other = (GroupModel) obj;
                // A null name throws here, and the catch below turns that into false.
                if (!this.name.equals(other.name)) {
                    return false;
                } else {
                    if (null == this.items) {
                        if (null != other.items) {
                            return false;
                        }
                        return true;
                    } else if (null == other.items) {
                        return false;
                    } else {
                        // only the first five items are compared
                        StringBuffer source = new StringBuffer();
                        int a = 0;
                        for (String item : this.items) {
                            source.append(item);
                            source.append("|");
                            if (++a >= 5) {
                                break;
                            }
                        }
                        StringBuffer dest = new StringBuffer();
                        int b = 0;
                        for (String item : other.items) {
                            dest.append(item);
                            dest.append("|");
                            if (++b >= 5) {
                                break;
                            }
                        }
                        // A null element is appended as "null", so it matches a literal "null"
                        // item.
                        if (source.toString().equals(dest.toString())) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        } catch (Throwable e) {
            // any failure counts as not equal
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the name alone, which is consistent with equals because equal groups always share a
        // name. A null name throws here, unlike in equals.
        return name.hashCode();
    }
}
