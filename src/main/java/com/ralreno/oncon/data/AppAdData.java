package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 应用中心的广告位：图片地址与点击后打开的地址
 */
public class AppAdData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String appad_id = "";
	/** 广告图片地址 */
	public String url = "";
	/** 点击后打开的页面地址 */
	public String messageurl = "";
	public String upd_time = "";
}
