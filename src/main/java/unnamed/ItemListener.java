package unnamed;

import java.util.List;

/**
 * 监听器
 */
public interface ItemListener {
	/**
	 * 监听数据加载完成
	 * @param groups 分组列表
	 */
	void onItemsLoaded(List<Group> groups);
	
	/**
	 * 监听分组新增
	 * @param group 新增的分组
	 */
	void onItemAdded(Group group);
	
	/**
	 * 监听分组更新
	 * @param group 更新的分组
	 */
	void onItemUpdated(Group group);
	
	/**
	 * 监听分组删除
	 * @param group 删除的分组
	 */
	void onItemRemoved(Group group);
}
