package unnamed;

import java.util.Set;

/**
 * 各种类库的Key列表
 */
public class ConfigSets {
	/** 类库的Key列表 */
	public static Set<String> keys;
}
