/*
 * Models one node of a department tree whose depts list holds the child nodes, and walks that tree
 * recursively to sort it, total member counts and mark rows in the department and member tables as
 * hidden. The counting and hiding methods handle children before the current node. Totals are
 * built from directMemCount, so it must be filled in on every node before computeMemNum or
 * computeMemNumAndUpd runs. The hiding methods pass a flag down the recursion that turns true at
 * the node whose deptid matches the given id, so only that node's subtree is touched.
 */
package com.ralreno.oncon.data;

import android.content.ContentValues;

import com.ralreno.oncon.data.enterprisecontact.DeptComparator;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

public class DepartmentData {

    public String deptid;//部门Id <id>d-00000004</id>

    public String deptname;//部门名 <沈阳分公司/>

    public String parentid;//父部门 <parentid>00000000</parentid> //根部门时等于00000000

    public String deptseq;//排序 <deptseq>3</deptseq>

    public String count;//人数

    public String deptab;

    public String hide;

    public int directMemCount;//直接下属人数

    public int newCount;//所有人数

    public String op;

    public String enter_code;

    public ArrayList<DepartmentData> depts;

    public DepartmentData() {
        depts = new ArrayList<DepartmentData>();

        // hide defaults to "0"; hideDept and onlyShowMe write "1" to the database and never change
        // this field.
        hide = "0";
    }

    /**
     * Sorts this node's children with DeptComparator, then recurses into each child so every level
     * of the tree ends up ordered.
     */
    public void sortDept() {
        Collections.sort(depts, new DeptComparator());
        for (DepartmentData departmentData : depts) {
            departmentData.sortDept();
        }

    }

    /**
     * Returns this subtree's member total, each child's total plus directMemCount, and stores it
     * in newCount. For example, children returning 3 and 2 with directMemCount 4 give 9. mem_num
     * is written only when the decimal text of that total differs from the count string, so a
     * department whose count is already "9" costs no update.
     */
    public int computeMemNumAndUpd(SQLiteDatabase db) {
        int count = 0;
        for (DepartmentData departmentData : depts) {
            count += departmentData.computeMemNumAndUpd(db);
        }
        newCount = count + directMemCount;

        if (!("" + newCount).equals(this.count)) {
            db.execSQL("update department set mem_num = ?  where deptid = ? and enter_code = ?", new String[]{"" + newCount, deptid, enter_code});
        }

        return count + directMemCount;
    }

    /**
     * Same recursive total as computeMemNumAndUpd and also stored in newCount, but without
     * touching the database.
     */
    public int computeMemNum() {
        int count = 0;
        for (DepartmentData departmentData : depts) {
            count += departmentData.computeMemNum();
        }
        newCount = count + directMemCount;
        return newCount;
    }

    /**
     * Once the target deptId is found, all stays true for the whole subtree. Each matching node
     * hides rows keyed by its own id.
     */
    public void hideDept(SQLiteDatabase db, String deptId, boolean all) {
        // all is a parameter, so setting it here affects only this node and its descendants;
        // ancestors of the match keep the value they were called with.
        if (deptId.equals(deptid)) {
            all = true;
        }

        // Children are handled first, so the hide updates run bottom-up from the leaves to the
        // matching node.
        for (DepartmentData departmentData : depts) {
            departmentData.hideDept(db, deptId, all);
        }

        if (all) {
            ContentValues cv = new ContentValues();
            cv.put("hide", "1");
            db.update("department", cv, "deptid = ? and enter_code = ?", new String[]{deptid, enter_code});
            db.update("member", cv, "deptid = ? and enter_code = ?", new String[]{deptid, enter_code});
        }
    }

    /**
     * Hides the subtree rooted at the node whose deptid equals id, but keeps the branches that
     * contain id or any assitDeptid id. Example: with target A, a child B whose deptid is in
     * assitDeptid and a child C that matches nothing, A and B keep their department rows and hide
     * only the other members, while C is hidden with all its members.
     */
    public void onlyShowMe(SQLiteDatabase db, String id, ArrayList<String> assitDeptid, boolean son) {

        if (id.equals(deptid)) {
            son = true;
        }

        for (DepartmentData departmentData : depts) {
            departmentData.onlyShowMe(db, id, assitDeptid, son);
        }

        boolean hasMe = false;
        // Rows are updated by this node's deptid. If the user is there, only the other
        // members are hidden; otherwise the department and all its members are hidden.
        if (son) {
            // hasMe searches this node's whole subtree again, so a department stays visible if any
            // descendant matches, not only if it matches itself.
            hasMe = hasMe(id, assitDeptid);
            if (hasMe) {
                // 隐藏除自己以外的成员
                ContentValues cv1 = new ContentValues();
                cv1.put("hide", "1");
                // The LIKE pattern wraps the value from getBindphonenumber in %, so every member
                // whose mobile contains that value stays visible, including numbers with a prefix.
                db.update("member", cv1, "deptid = ? and enter_code = ? and mobile not like ?", new String[]{deptid, enter_code, "%" + AccountData.getInstance().getBindphonenumber() + "%"});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("hide", "1");
                db.update("department", cv, "deptid = ? and enter_code = ?", new String[]{deptid, enter_code});
                db.update("member", cv, "deptid = ? and enter_code = ?", new String[]{deptid, enter_code});
            }
        }

    }

    /**
     * True when this node's deptid equals id, appears in assitDeptid, or when any descendant
     * passes the same test; it returns at the first hit. With an empty assitDeptid only the id
     * match and the child search remain.
     */
    public boolean hasMe(String id, ArrayList<String> assitDeptid) {
        if (id.equals(deptid)) return true;
        for (String departmentid : assitDeptid) {
            if (departmentid.equals(deptid)) {
                return true;
            }
        }


        for (DepartmentData departmentData : depts) {
            if (departmentData.hasMe(id, assitDeptid)) {
                return true;
            }
        }
        return false;
    }
}
