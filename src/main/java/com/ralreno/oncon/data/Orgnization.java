/*
 * Holds an organization's fields and its list of departments. Sorting, member counting, counting
 * with a database update, and the two hiding operations each loop over the departments and call
 * the same-named method on every one.
 */
package com.ralreno.oncon.data;

import com.ralreno.oncon.data.enterprisecontact.DeptComparator;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

public class Orgnization {

	public long id;

	public String additional;

	public static String ADDITIONAL_REAL_ENT = "0";
	
	public String enter_code;
	
	public String enter_name;
	
	public String real_name;
	
	public String count;
	
	public String op;
	
	public ArrayList<DepartmentData> depts = new ArrayList<DepartmentData>();

	public int org_Seq;

	public void sortDept() {
		// Orders the departments with DeptComparator first, then lets each department sort itself.
		Collections.sort(depts, new DeptComparator());
		for (DepartmentData d : depts) {
			d.sortDept();
		}
	}

	public void computeMemNum() {
		for (DepartmentData d : depts) {
			d.computeMemNum();
		}
	}

	public void computeMemNumAndUpd(SQLiteDatabase db) {
		for (DepartmentData d : depts) {
			d.computeMemNumAndUpd(db);
		}
	}

	/**
	 * 隐藏部门的根方法
	 */
	public void hideDept(SQLiteDatabase db, String myEmpId) {
		for (DepartmentData d : depts) {
			// Every department gets the same database and employee id, with false as the last
			// argument.
			d.hideDept(db, myEmpId, false);
		}
	}

	/**
	 * 隐藏其他部门只显示本部门信息的根方法
	 */
	public void onlyShowMe(SQLiteDatabase db, String myDeptId,
			ArrayList<String> mobiles) {
		for (DepartmentData d : depts) {
			d.onlyShowMe(db, myDeptId, mobiles, false);
		}
	}

}
