package com.ralreno.onloc.ability;

import com.ralreno.onloc.activity.BaseActivity;

/**
 * 页面能力类的基类：页面的数据与业务处理。创建时先取数据库表对象，再读共享参数；
 * 页面销毁时由 BaseActivity 调用 onDestroy 释放资源。
 */
public abstract class BaseAbility {

	protected BaseActivity mActivity;

	public BaseAbility(BaseActivity activity) {
		this.mActivity = activity;
		initDatabase();
		initPreferences();
	}

	/** 初始化数据库方法 */
	public abstract void initDatabase();

	/** 初始化共享参数方法 */
	public abstract void initPreferences();

	/** 资源释放方法 */
	public abstract void onDestroy();
}
