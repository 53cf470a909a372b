package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * 搜索公众号结果
 * 
 */
public class PublicAccSearchResData implements Serializable {

	public static final long serialVersionUID = -1098972353839530465L;

	public String name; // 名称
	public boolean isVIP; // 是否v认证
	public String head; // 头像 URL 编码
}
