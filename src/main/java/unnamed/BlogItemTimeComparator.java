/*
 * Orders BlogItem objects by createTimeText compared as text, largest first, so "9" comes before
 * "10".
 */
package unnamed;

import java.util.Comparator;

public class BlogItemTimeComparator implements Comparator {
	@Override
	public int compare(Object object1, Object object2) {
		BlogItem p1 = (BlogItem) object1;
		BlogItem p2 = (BlogItem) object2;  
		return p2.createTimeText.compareTo(p1.createTimeText);
		
	}  
}
