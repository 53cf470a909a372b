package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Two groups are equal when their ids match and the first five members match in order.
 */
public class GroupModel {
    public String groupId;
    public ArrayList<String> members;

    public GroupModel(String groupId, ArrayList<String> members) {
        this.groupId = groupId;
        this.members = members;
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
                // A null groupId throws here, and the catch below turns that into false.
                if (!this.groupId.equals(other.groupId)) {
                    return false;
                } else {
                    if (null == this.members) {
                        if (null != other.members) {
                            return false;
                        }
                        return true;
                    } else if (null == other.members) {
                        return false;
                    } else {
                        // only the first five members are compared
                        StringBuffer source = new StringBuffer();
                        int a = 0;
                        for (String item : this.members) {
                            source.append(item);
                            source.append("|");
                            if (++a >= 5) {
                                break;
                            }
                        }
                        StringBuffer dest = new StringBuffer();
                        int b = 0;
                        for (String item : other.members) {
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
        // Uses the groupId alone, which is consistent with equals because equal groups always share a
        // groupId. A null groupId throws here, unlike in equals.
        return groupId.hashCode();
    }
}
