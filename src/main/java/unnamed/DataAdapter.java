/*
 * Contract for a data source that supplies a header view, a count of item views, the views
 * themselves by index, and observer registration for data changes.
 */
package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface DataAdapter {
	/** 返回头部视图 */
	public abstract View getHeaderView(View convertView, ViewGroup parent);

	/** 返回item总数量 */
	public abstract int getCount();

	/** 返回item视图 */
	public abstract View getView(int index, View convertView, ViewGroup parent);

	/** 注册数据更新监听器 */
	public abstract void registerDataSetObserver(DataSetObserver observer);

	/** 取消注册数据更新监听器 */
	public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
