package com.ralreno.onloc.common.util;

import java.io.IOException;

/**
 * Base64 编解码（标准字母表，不换行），用于客户头像等二进制字段的上传与下载。
 */
public class Base64 {

	/** 编码为 Base64 串；null 为空串 */
	public static String encodeBytes(byte[] source) {
		if (source == null) {
			return "";
		}
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/** 解码 Base64 数据（忽略换行等空白）；数据不合法时抛出 IOException */
	public static byte[] decode(byte[] source) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(source);
		} catch (IllegalArgumentException e) {
			throw new IOException("Base64 数据不合法", e);
		}
	}
}
