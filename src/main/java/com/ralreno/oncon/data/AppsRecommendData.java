package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 应用中心推荐的应用：名称、图标与点击后打开的页面
 */
public class AppsRecommendData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String recommend_id = "";
	public String name = "";
	/** 图标地址 */
	public String logourl = "";
	public String remark = "";
	/** 点击后打开的页面地址 */
	public String webpageurl = "";
	public String upd_time = "";
}
