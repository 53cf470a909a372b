package com.ralreno.oncon.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 应用中心的应用分类：分类编码、层级、名称、排序、图标与更新时间，以及该分类下的应用
 */
public class AppClassData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分类编码（服务端字段 app_class_code） */
	@SerializedName(value = "code", alternate = {"app_class_code"})
	public String code = "";
	/** 分类层级 */
	public String level = "";
	@SerializedName(value = "name", alternate = {"app_class_name"})
	public String name = "";
	/** 排序优先级 */
	public String priority = "";
	/** 分类图标地址 */
	public String logourl = "";
	public String upd_time = "";
	/** 分类说明 */
	@SerializedName(value = "desc", alternate = {"app_class_desc"})
	public String desc = "";
	/** 是否为当前选中的分类 */
	public boolean isShow = false;
	/** 分类下的应用 */
	public ArrayList<PersonAppData> applist = new ArrayList<PersonAppData>();
}
