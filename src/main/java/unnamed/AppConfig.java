package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * APP配置
 */
public class AppConfig extends AppConfig2 implements Serializable {
	/** 当前版本 */
	public String version;
	/** 渠道号 */
	public String channel;
	/** 商户ID */
	public String appKey;
	/** 商户密钥 */
	public String appSecret;
	/** 分组列表 */
	public List<Group> groups = Collections.synchronizedList(new ArrayList<Group>());
	/** 监听器列表 */
	public List<ItemListener> listeners = Collections.synchronizedList(new ArrayList<ItemListener>());

	private AppConfig() {
		
	}
	
	public static AppConfig getInstance() {
		// Double-checked locking with a volatile instance: other threads see the instance
		// only after its fields are fully set.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new AppConfig();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 根据分组名查找分组
	 * @param groupName 分组名称
	 * @return 找到的分组，没有则为null
	 */
	public Group findGroup(String groupName) {
		// Iterating a synchronizedList needs a manual lock on the list. Without it, a concurrent
		// add can throw ConcurrentModificationException.
		for (Group group : groups) {
			// A group with a null id throws a NullPointerException here.
			if (group.id.equals(groupName)) {
				return group;
			}
		}
		return null;
	}
	
	private static volatile AppConfig instance;
	/** 锁 */
	private static final Object LOCK = new Object();
}
