/*
 * Sorts BlogGroup objects by group name in descending order, so "b" comes before "a".
 */
package unnamed;

import java.util.Comparator;

public class BlogGroupComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		BlogGroup p1 = (BlogGroup) object1;
		BlogGroup p2 = (BlogGroup) object2;  
		return p2.getGroupName().compareTo(p1.getGroupName());
		
	}  
}
