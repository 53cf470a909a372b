/*
 * Reads and edits the department table of the per-organization database and builds views of the
 * department tree. These views are the child departments that have members, a department's
 * details, a department's direct members together with its subdepartments, and the slash-separated
 * path from the top department down. Most queries skip rows unless hide is '0'. They sort by
 * deptseq as an integer, with a null deptseq treated as 1. Each row is turned into a
 * DepartmentData by cursor2data. getWholeDeptNameById resolves the parent chain in memory from a
 * single full-table read.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;
import android.database.Cursor;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.DepartmentData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DepartmentHelper {
    /**
     * The application context is used to read the label for the direct-members entry.
     */
    private Context mContext = MyApplication.getInstance().getApplicationContext();

    private SQLiteDatabase db;

    public DepartmentHelper(String oid) {
        db = DatabaseMan.getInstance().getDB(oid);
    }

    /**
     * Returns null rather than an empty list when nothing matches. Child departments whose mem_num
     * is null or 0 are left out.
     */
    public ArrayList<DepartmentData> findParent2(String organizationid, String departmentId) {
        ArrayList<DepartmentData> list = null;
        // The cast makes deptseq sort by number, so "10" comes after "2"; ifnull places
        // departments without a sequence at position 1.
        String sql = "select * from department where enter_code = ? and parentid = ? and mem_num is not null and mem_num > 0 and hide='0' order by cast(ifnull(deptseq, 1) as integer)";
        Cursor cs = db.rawQuery(sql, new String[]{organizationid, departmentId});

        if (cs != null) {
            if (cs.moveToFirst()) {
                list = new ArrayList<DepartmentData>();
                do {
                    list.add(cursor2data(cs));
                } while (cs.moveToNext());
            }
            cs.close();
        }
        return list;
    }

    /**
     * Uses the same conditions, order and null-on-empty result as findParent2.
     */
    public ArrayList<DepartmentData> findDep(String organizationid, String departmentId) {
        ArrayList<DepartmentData> list = null;
        String sql = "select * from department "
                + "where enter_code=? and parentid=? and mem_num is not null and mem_num>0 and hide='0' order by cast(ifnull(deptseq, 1) as integer)";
        Cursor cs = db.rawQuery(sql, new String[]{organizationid, departmentId});

        if (cs != null) {
            if (cs.moveToFirst()) {
                list = new ArrayList<DepartmentData>();
                do {
                    list.add(cursor2data(cs));
                } while (cs.moveToNext());
            }
            cs.close();
        }
        return list;
    }

    /**
     * The loop keeps the last row, so when several rows share the id, the one sorted last by
     * deptseq is returned. Returns null when there is no match or the department is hidden.
     */
    public DepartmentData findDetail(String organizationid, String departmentId) {
        DepartmentData data = null;
        String sql = "select * from department where enter_code = ? and deptid = ? and hide='0' order by cast(ifnull(deptseq, 1) as integer)";
        Cursor cs = db.rawQuery(sql, new String[]{organizationid, departmentId});

        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    data = cursor2data(cs);
                } while (cs.moveToNext());
            }
            cs.close();
        }
        return data;
    }

    /**
     * 获得一个部门下的人和子部门。
     */
    public List<DepartmentData> findByParent(String organizationid,
                                             String departmentId) {
        // Always returns a list, which is empty when there are no subdepartments.
        List<DepartmentData> list = new ArrayList<DepartmentData>();
        DepartmentData data = null;
        // 直属部门人员。
        String sql = "select count(*), enter_code, parentid "
                + "from member where enter_code = ? and deptid = ? and hide='0' order by cast(ifnull(empseq, 1) as integer)";
        Cursor cs = db.rawQuery(sql, new String[]{organizationid,
                departmentId});

        if (cs != null) {
            if (cs.moveToFirst()) {
                if (cs.getInt(0) > 0) {
                    data = new DepartmentData();
                    // A pseudo-department with id and sequence -999 stands for the members placed
                    // directly in this department; its count field holds that number, for example
                    // "5".
                    data.deptid = "-999";
                    data.deptname =mContext.getString(R.string.direct_per);
                    data.deptab = "";
                    data.enter_code = cs.getString(cs
                            .getColumnIndex("enter_code"));
                    data.parentid = cs.getString(cs
                            .getColumnIndex("parentid"));
                    data.deptseq = "-999";
                    data.count = cs.getString(0);
                }
            }
            cs.close();
        }

        // 子部门。
        sql = "select * from department where enter_code = ? and parentid = ? and hide='0' order by cast(ifnull(deptseq, 1) as integer)";
        cs = db.rawQuery(sql, new String[]{organizationid, departmentId});

        if (cs != null) {
            if (cs.moveToFirst()) {
                // The direct-members entry is added only when at least one subdepartment exists. A
                // department with members but no subdepartments therefore gives an empty list.
                if (data != null)
                    list.add(data);
                do {
                    list.add(cursor2data(cs));
                } while (cs.moveToNext());
            }
            cs.close();
        }
        return list;
    }

    /**
     * Only these six columns are written; mem_num and hide are not set by this insert.
     */
    public void addDep(DepartmentData data) {
        db.execSQL(
                "insert into department (deptid, deptname, deptab, enter_code, parentid, deptseq) values (?,?,?,?,?,?)",
                new Object[]{data.deptid, data.deptname, data.deptab, data.enter_code, data.parentid, data.deptseq});
    }

    /**
     * Matches on deptid alone, so a row with the same deptid in another enter_code is updated too.
     */
    public void updDep(DepartmentData data) {
        db.execSQL(
                "update department set deptname = ?, deptab = ?, enter_code = ?, parentid = ?, deptseq = ? where deptid = ?",
                new Object[]{data.deptname, data.deptab, data.enter_code, data.parentid, data.deptseq, data.deptid});
    }

    public void delDep(DepartmentData data) {
        db.execSQL(
                "delete from department where deptid = ?",
                new Object[]{data.deptid});
    }

    public void delAll() {
        db.execSQL(
                "delete from department");
    }

    /**
     * Example: for department C whose parent is B, and B's parent is A, bigdept becomes [B, A].
     * The reverse loop then appends "A/B/", and the result is "A/B/C". If C is not found, or is
     * hidden, the result is "".
     */
    public String getWholeDeptNameById(String organizationid, String departmentId) {
        StringBuffer sb = new StringBuffer();

        DepartmentData dep = findDetail(organizationid, departmentId);

        // The whole table is loaded once, including hidden rows, so each level of the parent chain
        // is found in memory without another query.
        List<DepartmentData> alldept = getAllDept();
        List<DepartmentData> bigdept = new ArrayList<DepartmentData>();// 所有上级部门

        getAllParentDeptIdBySubId(dep, alldept, bigdept);
        for (int i = bigdept.size() - 1; i >= 0; i--) {
            sb.append(bigdept.get(i).deptname);
            sb.append("/");
        }

        if (dep != null) {
            sb.append(dep.deptname);
        }
        return sb.toString();
    }

    private ArrayList<DepartmentData> getAllDept() {
        ArrayList<DepartmentData> list = new ArrayList<DepartmentData>();
        String sql = "select * from department";
        Cursor cs = db.rawQuery(sql, null);

        if (cs == null) {
            return list;
        }

        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    list.add(cursor2data(cs));
                } while (cs.moveToNext());
            }
            cs.close();
        }
        return list;
    }

    /**
     * Recursion stops at the first department with no matching parent. The parentid links must not
     * form a loop, or the recursion never ends.
     */
    private static void getAllParentDeptIdBySubId(DepartmentData sub,
                                                  List<DepartmentData> alldept, List<DepartmentData> bigdept) {
        DepartmentData big = getParentDeptIdBySubId(sub, alldept);
        if (big == null)
            return;
        bigdept.add(big);
        getAllParentDeptIdBySubId(big, alldept, bigdept);
    }

    /**
     * 根据子部门取得其父部门，找不到时返回null。
     */
    private static DepartmentData getParentDeptIdBySubId(DepartmentData sub,
                                                         List<DepartmentData> alldept) {
        DepartmentData bigdept = null;
        if (sub == null)
            return bigdept;
        // Scans the whole list and keeps the last match. A parent must have the same enter_code as
        // the child and a deptid equal to the child's parentid.
        for (DepartmentData data : alldept) {
            // A child without an enter_code or a parentid is treated as having no parent.
            if (sub.enter_code == null || sub.parentid == null) {

            } else if (sub.enter_code.equals(data.enter_code)
                    && sub.parentid.equals(data.deptid))
                bigdept = data;
        }
        return bigdept;
    }

    /**
     * Used only with select * cursors over department, so every column read here is present.
     */
    private DepartmentData cursor2data(Cursor cs) {
        DepartmentData data = new DepartmentData();
        data.deptid = cs.getString(cs.getColumnIndex("deptid"));
        data.deptname = cs.getString(cs.getColumnIndex("deptname"));
        data.deptab = cs.getString(cs.getColumnIndex("deptab"));
        data.enter_code = cs.getString(cs.getColumnIndex("enter_code"));
        data.parentid = cs.getString(cs.getColumnIndex("parentid"));
        data.deptseq = cs.getString(cs.getColumnIndex("deptseq"));
        data.count = cs.getString(cs.getColumnIndex("mem_num"));
        data.hide = cs.getString(cs.getColumnIndex("hide"));
        return data;
    }
}
