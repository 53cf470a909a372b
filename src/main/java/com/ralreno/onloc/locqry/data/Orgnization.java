/*
 * Represents the root of an organisation tree. It holds the top-level departments and members,
 * plus flat lists of all departments and members for lookups without walking the tree.
 */
package com.ralreno.onloc.locqry.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 机构数据bean类
 */
@SuppressWarnings("serial")
public class Orgnization implements Serializable {

	public String enter_code;// ID
	public String enter_name;// 机构名称
	public String real_name;// 真实名称
	public String additional;// 附加名称
	public String op;
	public String count;//总人数
	public int org_Seq;//顺序
	public long id;
	public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();
	public ArrayList<MemberData> members = new ArrayList<MemberData>();//本部门下人员
	public ArrayList<MemberData> allMembers = new ArrayList<MemberData>();// 所有人员数据
	public ArrayList<DepartmentData> allDepts = new ArrayList<DepartmentData>();//所有部门

	/**
	 * 计算机构下人员总数
	 */
    public void computeMemNum(){

		// Only top-level departments are called; their recursion fills every descendant's
		// newCount. No total is stored on this object.
		for (DepartmentData deptartmentData : depts) {

			deptartmentData.computeMemNum();
		}
	}

	/**
	 * 根据手机号码查询人员
	 */
	public MemberData getMemberFromAllMembers(String mobile) {
		// Linear scan that returns the first member with the given mobile, or null if none
		// matches. mobile must be non-null.
		for (MemberData memberData : allMembers) {
			if (mobile.equals(memberData.mobile)) {
				return memberData;
			}
		}
		return null;
	}

}
