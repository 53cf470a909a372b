/*
 * Caches an enterprise's department tree for registration in reg_dept, keyed by enter_code and
 * dept_id, with dept_pid naming the parent department. Readers run a query, convert each row
 * through cursorToBranch and close the cursor in finally. Writers build ContentValues with the
 * same column names cursorToBranch reads, storing level as text that cursorToBranch parses back to
 * an int. insertEBTransaction batches insertEnterpriseBranch in one transaction, delAll clears the
 * whole table, and the other methods act on single rows. Read errors are logged and not rethrown.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;

import com.ralreno.oncon.data.EnterpriseBranch;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * 注册用的企业通讯录--部门表信息表
 */
public class RegDeptHelper {
    /**
     * Table name concatenated into every SQL string here and passed to insert, update and delete.
     */
    static final String TABLENAME = "reg_dept";

    private SQLiteDatabase db;

    public RegDeptHelper(String userId) {
        db = DatabaseMan.getInstance().getDB(userId);
    }

    
    public ArrayList<EnterpriseBranch> getAll(String enterCode) {
        // Comes back empty when the query finds no rows, and null only when the cursor is null. If
        // a row throws during conversion, the catch only logs, so the rows already added are
        // returned.
        ArrayList<EnterpriseBranch> list = new  ArrayList<EnterpriseBranch>();
        Cursor cursor = null;

        try {
            String sql = "select * from " + TABLENAME+" where enter_code = ?";
            cursor = db.rawQuery(sql,new String[]{enterCode});
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<EnterpriseBranch>();
                    do {
                        EnterpriseBranch eb = cursorToBranch(cursor);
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
     * 移除企业的“总公司（id=0）”这层，显示其下的部门
     */
    public ArrayList<EnterpriseBranch> getAllWihtoutEnter(String enterCode) {
        // Filters only on dept_id, not on level or dept_pid, so departments at every depth below
        // the root come back as one flat list with no order by.
        ArrayList<EnterpriseBranch> list = new  ArrayList<EnterpriseBranch>();
        Cursor cursor = null;

        try {
            String sql = "select * from " + TABLENAME+" where enter_code = ? and dept_id <>'0'";
            cursor = db.rawQuery(sql,new String[]{enterCode});
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<EnterpriseBranch>();
                    do {
                        EnterpriseBranch eb = cursorToBranch(cursor);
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

    public ArrayList<EnterpriseBranch> getAllSub(String enterCode,String parentId) {
        ArrayList<EnterpriseBranch> list = new  ArrayList<EnterpriseBranch>();
        Cursor cursor = null;

        try {
            // Returns only the direct children of parentId, ordered by sort_no.
            String sql = "select * from " + TABLENAME+" where enter_code = ? and dept_pid = ? order by sort_no";
            cursor = db.rawQuery(sql,new String[] { enterCode,parentId });
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    list = new ArrayList<EnterpriseBranch>();
                    do {
                        EnterpriseBranch eb = cursorToBranch(cursor);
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
     * Looks each column up by name, which suits the select * queries here regardless of column
     * order. level is stored as text and parsed with Integer.parseInt, so a null or non-numeric
     * value throws NumberFormatException, which the calling readers catch and log. isDept is
     * always true for objects built here.
     */
    public EnterpriseBranch cursorToBranch(android.database.Cursor cursor){
        EnterpriseBranch eb = new EnterpriseBranch();
        eb.enterCode = cursor.getString(cursor.getColumnIndex("enter_code"));
        eb.name = cursor.getString(cursor.getColumnIndex("deptname"));
        eb.id = cursor.getString(cursor.getColumnIndex("dept_id"));
        eb.sort_no = cursor.getInt(cursor.getColumnIndex("sort_no"));
        eb.parentId = cursor.getString(cursor.getColumnIndex("dept_pid"));
        eb.empNumber = cursor.getString(cursor.getColumnIndex("emp_amount"));
        eb.level = Integer.parseInt(cursor.getString(cursor.getColumnIndex("level")));
        eb.isDept = true;
        return eb;
    }
    
    public void insertEnterpriseBranch(EnterpriseBranch eb) {
        ContentValues cv = new ContentValues();
        cv.put("enter_code", eb.enterCode);
        cv.put("dept_id", eb.id);
        cv.put("dept_pid", eb.parentId);
        cv.put("deptname", eb.name);
        cv.put("emp_amount", eb.empNumber);
        // level is written as a string, for example 2 becomes "2", matching the parse in
        // cursorToBranch.
        cv.put("level", ""+eb.level);
        cv.put("sort_no", eb.sort_no);
        db.insert(TABLENAME, null, cv);
    }

    /**
     * Runs every insert in one transaction. If an insert throws, the exception is printed and
     * setTransactionSuccessful is skipped, so endTransaction rolls back the whole batch. The
     * method still returns normally, so the caller is not told.
     */
    public void insertEBTransaction(List<EnterpriseBranch> list) {
        // Begin transaction
        db.beginTransaction();
        try {
            for (int i = 0; i < list.size(); i++) {
                EnterpriseBranch eb = list.get(i);
                insertEnterpriseBranch(eb);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Matches on enter_code and dept_id, so rows with the same dept_id in other enterprises are
     * left alone. sort_no is not written and keeps its stored value.
     */
    public void updateEnterpriseBranch(EnterpriseBranch eb) {

        // enter_code and dept_id are written back with the same values the where clause matches,
        // so the row keeps its key.
        ContentValues values = new ContentValues();
        values.put("enter_code", eb.enterCode);
        values.put("dept_id", eb.id);
        values.put("dept_pid", eb.parentId);
        values.put("deptname", eb.name);
        values.put("emp_amount", eb.empNumber);
        values.put("level", ""+eb.level);
        db.update(TABLENAME, values, "enter_code = ? and dept_id=?",
                new String[] { eb.enterCode, eb.id });

    }

    public void deleteEnterpriseBranch(String enterCode ,String id) {
        // Removes only this one row. Departments whose dept_pid equals id, and this department's
        // employees in reg_employee, are left in place.
        Logger.debug("tester","delete branch enterid/did:"+enterCode+"/"+id);
        db.delete(TABLENAME, "enter_code = ? and dept_id = ?",
                new String[] { enterCode ,id });
    }

    public EnterpriseBranch getEnterpriseBranchById(String enterCode ,String id) {
        // Stays null when no row matches or the read throws.
        EnterpriseBranch eb = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + TABLENAME + " where enter_code = ? and dept_id = ?", new String[] { enterCode ,id });
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    eb = cursorToBranch(cursor);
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

    public EnterpriseBranch getEnterpriseBranchByPid(String enterCode ,String pid) {
        EnterpriseBranch eb = null;
        Cursor cursor = null;
        try {
            // When several departments share this parent, the query has no order by, so which
            // child becomes the result is not fixed.
            cursor = db.rawQuery("select * from " + TABLENAME + " where enter_code = ? and dept_pid = ?", new String[] { enterCode ,pid });
            if (cursor != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    eb = cursorToBranch(cursor);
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

    public void delAll(){
        // Clears the rows of every enterprise, not only one enter_code.
        db.execSQL("delete from " + TABLENAME);
    }
}
