/*
 * Stores four setting values as raw strings, with no parsing or defaults, so each is null until
 * assigned.
 */
package com.ralreno.oncon.data;

/**
 * 用户隐私设置信息
 * 
 */
public class PrivateConfigInfo {

	public String friend;
	public String message;
	public String pinfo;
	public String dp;
}
