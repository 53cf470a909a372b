/*
 * Caches an enterprise's employees for registration in reg_employee, keyed by enter_code and
 * emp_id, with dept_id linking each employee to a department in reg_dept. Readers query, map each
 * row through cursorToEmp and close the cursor in finally. insertEmployee and updateEmployee write
 * the same columns cursorToEmp reads, with level stored as text. insertEETransaction batches
 * inserts in one transaction, delAll clears the whole table, and the other methods act on single
 * rows.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;

import com.ralreno.oncon.data.EnterpriseEmployee;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * 注册用的企业通讯录--员工表信息表
 */
public class RegEmployeeHelper {
    static final String TABLENAME = "reg_employee";

    private SQLiteDatabase db;

    public RegEmployeeHelper(String userId) {
        db = DatabaseMan.getInstance().getDB(userId);
    }

    public ArrayList<EnterpriseEmployee> getAll(String enterCode) {
        // This list is never replaced, so rows go straight into it. It comes back empty when no
        // rows match and null only when the cursor is null. If a row throws while being converted,
        // it is returned partly filled.
        ArrayList<EnterpriseEmployee> list = new  ArrayList<EnterpriseEmployee>();
        Cursor cursor = null;

        try {
            String sql = "select * from " + TABLENAME+" where enter_code = ?";
            cursor = db.rawQuery(sql,new String[]{enterCode});
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        EnterpriseEmployee eb = cursorToEmp(cursor);
                        list.add(eb);
                    } while (cursor.moveToNext());
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(),e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    public ArrayList<EnterpriseEmployee> getAllByDeptid(String enterCode ,String deptId) {
        ArrayList<EnterpriseEmployee> list = new  ArrayList<EnterpriseEmployee>();;
        Cursor cursor = null;

        try {
            // Lists the employees directly in one department, ordered by sort_no, the same way
            // getAllSub orders departments.
            String sql = "select * from " + TABLENAME+" where enter_code = ? and dept_id = ? order by sort_no";
            cursor = db.rawQuery(sql,new String[]{enterCode ,deptId});
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        EnterpriseEmployee eb = cursorToEmp(cursor);
                        list.add(eb);
                    } while (cursor.moveToNext());
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(),e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
    
    /**
     * dept_id is read into parentId, the field that holds dept_pid for departments. isDept is
     * false here and true in cursorToBranch. level must hold an integer string, or parseInt throws
     * NumberFormatException.
     */
    public EnterpriseEmployee cursorToEmp(android.database.Cursor cursor){
        EnterpriseEmployee eb = new EnterpriseEmployee();
        eb.enterCode = cursor.getString(cursor.getColumnIndex("enter_code"));
        eb.name = cursor.getString(cursor.getColumnIndex("emp_name"));
        eb.empId = cursor.getString(cursor.getColumnIndex("emp_id"));
        eb.parentId = cursor.getString(cursor.getColumnIndex("dept_id"));
        eb.sort_no = cursor.getInt(cursor.getColumnIndex("sort_no"));
        eb.mobile = cursor.getString(cursor.getColumnIndex("emp_mobile"));
        eb.email = cursor.getString(cursor.getColumnIndex("emp_email"));
        eb.postion = cursor.getString(cursor.getColumnIndex("emp_position"));
        eb.sex = cursor.getString(cursor.getColumnIndex("emp_sex"));
        eb.isDept = false;
        eb.level = Integer.parseInt(cursor.getString(cursor.getColumnIndex("level")));
        return eb;
    }

    public void insertEmployee(EnterpriseEmployee eb) {
        ContentValues cv = new ContentValues();
        cv.put("enter_code", eb.enterCode);
        cv.put("emp_email", eb.email);
        cv.put("emp_id", eb.empId);
        cv.put("dept_id", eb.parentId);
        cv.put("sort_no", eb.sort_no);
        cv.put("emp_name", eb.name);
        cv.put("emp_mobile", eb.mobile);
        cv.put("emp_sex", eb.sex);
        cv.put("emp_position", eb.postion);
        cv.put("level", ""+eb.level);
        db.insert(TABLENAME, null, cv);
    }

    /**
     * Same batch handling as insertEBTransaction: a thrown exception is printed, and the
     * transaction rolls back because success is never marked. The caller still sees a normal
     * return.
     */
    public void insertEETransaction(List<EnterpriseEmployee> list) {
        // Begin transaction
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                EnterpriseEmployee eb = list.get(i);
                insertEmployee(eb);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void updateEmployee(EnterpriseEmployee eb) {

        ContentValues values = new ContentValues();
        values.put("enter_code", eb.enterCode);
        values.put("emp_email", eb.email);
        values.put("emp_id", eb.empId);
        values.put("dept_id", eb.parentId);
        // Unlike updateEnterpriseBranch, this rewrites sort_no, so an update can change the
        // employee's place in getAllByDeptid.
        values.put("sort_no", eb.sort_no);
        values.put("emp_name", eb.name);
        values.put("emp_mobile", eb.mobile);
        values.put("emp_sex", eb.sex);
        values.put("emp_position", eb.postion);
        values.put("level", ""+eb.level);
        // Matching on enter_code as well as emp_id keeps the update inside one enterprise even
        // when an emp_id repeats across enterprises.
        db.update(TABLENAME, values, "enter_code = ? and emp_id=?",
                new String[] {eb.enterCode, eb.empId });

    }

    public void deleteEmployee(String enterCode,String id) {
        Logger.debug("tester","delete employee:"+id);
        db.delete(TABLENAME, "enter_code = ? and emp_id=?",
                new String[] {enterCode, id });
    }

    public EnterpriseEmployee getEmployeeById(String enterCode,String id) {
        // Stays null when no employee matches or the query or conversion throws.
        EnterpriseEmployee eb = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + TABLENAME + " where enter_code = ? and emp_id = ?", new String[] { enterCode ,id });
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    eb = cursorToEmp(cursor);
                }
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(),e);
            eb = null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return eb;
    }

    public void delAll() {
        // Removes the employees of every enterprise.
        db.execSQL("delete from " + TABLENAME);
    }
}
