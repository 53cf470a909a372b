/*
 * Serializable node of the customer department tree: its id, its parent's id and a name.
 */
package unnamed;

import java.io.Serializable;

public class CustomerDeptItem  implements Serializable {
	public String id;
	public String parentId;
	public String name;
	
	
}
