package com.ralreno.oncon.data;

import java.io.Serializable;

/**
 * Serializable employee record.
 */
public class MemberData implements Serializable {
	public static final long serialVersionUID = 1L;

	public String empid;// 员工id
	public String deptid;// 所属部门id

	/**
	 * Fields given "" here are never null on a fresh object, but fields with no initializer start
	 * null and need null checks.
	 */
	public String enter_name= "";// 企业名称
	public String enter_code;// 企业原始id

	public String name;// 用户真实姓名
	public String mobile;// 企业用户手机号
	public String email;// 企业用户邮箱

	public String sex;// 性别
	public String position;// 职位
	
	public String office= "";// 办公电话
	public String home= "";// 家庭电话
	public String fax= "";// 传真

	public String deptab= "";// 简称
	public String deptname= "";// 部门名称
	public String parentid= "";// 所属部门父id
	public String deptseq= "";// 部门显示序号
	public String empseq= "";// 员工号

	/**
	 * visible and hide both default to "0".
	 */
	public String visible = "0";// 是否可见
	public String hide = "0";// 是否隐藏
	public String op;//[更新标识]: a：添加 d：删除 u:更新 或者空
	public String enterid;//[企业唯一编码]: 根据约定的编码规则进行
	
	public String getHome() {
		return home;
	}

	public void setHome(String home) {
		this.home = home;
	}
}
