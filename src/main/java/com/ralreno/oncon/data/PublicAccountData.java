/*
 * Holds one public account's profile, status flags and first-level menus, with each flag kept as a
 * string code rather than a boolean.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 公众号信息数据结构
 * 
 */
public class PublicAccountData implements Serializable {

	public static final long serialVersionUID = -6545084393095916957L;

	public String id; // 公众号 id
	public String name; // 名字
	public String desc; // 关注后自动发送的内容
	public String head_image_url; // 头像
	public String category_id; // 分类
	public String upd_time; // 更新时间

	public String hasorder; // 是否有菜单，0 一级菜单
	// 1 多级菜单

	public String model; // 是否企业模式，0 企业 1 个人
	public String is_auth; // 是否 V 认证用户 1 是 0 否
	public String is_attend; // 是否已关注0：否1：是
	public String is_receive; // 是否消息免打扰00.否；01.是
	public String auto_reply_status; // 0:不启用1:启用
	public String menu_status; // 是否显示1,否0
	public String report_status; // 是否备案 1 已备案，0 未备案

	public ArrayList<MenuData> menus = new ArrayList<MenuData>(); // 一级菜单数组


	/**
	 * Copies every field except category_id, which keeps its old value. menus is cleared and
	 * refilled, so this object keeps its own list but shares the MenuData elements. Passing this
	 * same object empties its menus.
	 */
	public void copy(PublicAccountData newAccount) {
		this.id = newAccount.id;
		this.name = newAccount.name;
		this.desc = newAccount.desc;
		this.head_image_url = newAccount.head_image_url;
		this.upd_time = newAccount.upd_time;
		this.hasorder = newAccount.hasorder;
		this.model = newAccount.model;
		this.is_auth = newAccount.is_auth;
		this.is_attend = newAccount.is_attend;
		this.is_receive = newAccount.is_receive;
		this.auto_reply_status = newAccount.auto_reply_status;
		this.menu_status = newAccount.menu_status;
		this.report_status = newAccount.report_status;

		this.menus.clear();
		this.menus.addAll(newAccount.menus);
	}
}
