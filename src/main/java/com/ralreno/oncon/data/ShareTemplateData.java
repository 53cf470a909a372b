package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 服务端下发的分享模板：标题、内容与链接
 */
public class ShareTemplateData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title = "";
	public String content = "";
	public String url = "";
}
