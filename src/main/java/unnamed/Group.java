/*
 * Models a server group of Item entries, keyed by id. Equality compares ids only, and findItem
 * looks up an item by its id with a linear scan.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 对应于服务器上的分组
 */
public class Group {
	/** 分组名，唯一键 */
	public String id;
	/** Item列表 */
	public List<Item> items = Collections.synchronizedList(new ArrayList<Item>());
	/** 分组名称 */
	public String name;
	/** 分组说明 */
	public String description;
	/** type */
	public String type;
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		Group other = (Group) o;
		// A null id on either side makes equals false, even when an object is compared with
		// itself.
		if (id != null && other.id != null) {
			if (id.equals(other.id)) {
				return true;
			}
			return false;
		}
		return false;
	}


	/**
	 * 根据Key查找Item
	 * @param keyName Key
	 * @return Item
	 */
	public Item findItem(String keyName) {
		for (Item item : items) {
			// keyName must be non-null because it is the receiver here; items with a null id never
			// match.
			if (keyName.equals(item.id)) {
				return item;
			}
		}
		return null;
	}
}
