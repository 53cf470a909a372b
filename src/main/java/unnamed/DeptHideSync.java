/*
 * Rebuilds the hide flags of departments and members in this user's local contact database from
 * the server's hide rules. syncHideNodes clears every hide flag and builds a department tree per
 * organisation from the department table. It then applies each rule by its node type, all inside
 * one transaction so the old flags survive any failure. The tree produced by loadDepartments and
 * buildOrgnizations is what Orgnization.hideDept and onlyShowMe are given. startSync runs this on
 * one background thread and ignores calls while that thread is alive.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.DepartmentData;
import com.ralreno.oncon.data.Orgnization;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.enterprisecontact.HideNodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sqlcipher.database.SQLiteDatabase;

public class DeptHideSync {
    private static Thread syncThread;
    private static final Object syncLock = new Object();

    public static void startSync() {
        try {
            if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
            synchronized (syncLock) {
                if (syncThread != null && syncThread.getState() != Thread.State.TERMINATED) {return;}
                syncThread = new Thread(){
                    @Override
                    public void run() {
                        syncHideNodes();
                    }
                };
                syncThread.start();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    /**
     * Nothing is written unless the response code is "0" and data is present; otherwise db stays
     * null and the finally block does nothing.
     */
    private static void syncHideNodes() {
        SQLiteDatabase db = null;
        try {
            EnterpriseApi api = new EnterpriseApi(MyApplication.getInstance());
            ServiceResult response = api.getHideNodes(AccountData.getInstance().getBindphonenumber());
            if ("0".equals(response.getCode()) && response.getData() != null) {
                HashMap<String, ArrayList<HideNodes>> hideNodesHashMap = (HashMap<String, ArrayList<HideNodes>>) response.getData();
                db = DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername());
                // Everything from the reset to the last rule shares this transaction. If any step
                // throws, setTransactionSuccessful is skipped and endTransaction rolls the whole
                // batch back, including the reset.
                db.beginTransaction();
                // Flags are cleared first so that rules removed on the server stop hiding
                // anything.
                resetDeptHide(db);
                resetMemberHide(db);
                HashMap<String, Orgnization> orgnizations = buildOrgnizations(db);
                Iterator<String> codeIt = hideNodesHashMap.keySet().iterator();
                while(codeIt.hasNext()) {
                    String code = codeIt.next();
                    Orgnization orgnization = orgnizations.get(code);
                    // Rules for an enter code with no departments stored locally are skipped.
                    if (orgnization == null) { continue; }
                    ArrayList<HideNodes> hideNodesList = hideNodesHashMap.get(code);
                    for (HideNodes hideNodes : hideNodesList) {
                        // Node type "0" hides a department through the tree, "1" hides the members
                        // of a department whose mobile contains the given number, and "2" applies
                        // the only-show-me rule. Other types, and rules with an empty node id, are
                        // ignored.
                        if ("0".equals(hideNodes.nodeType) && !TextUtils.isEmpty(hideNodes.nodeId)) {
                            hideDept(db, orgnization, hideNodes.nodeId);
                        } else if ("1".equals(hideNodes.nodeType) && !TextUtils.isEmpty(hideNodes.nodeId)) {
                            hideMembers(db, code, hideNodes.nodeId, hideNodes.mobile);
                        } else if ("2".equals(hideNodes.nodeType) && !TextUtils.isEmpty(hideNodes.nodeId)) {
                            onlyShowMe(db, orgnization, hideNodes.nodeId);
                        }
                    }
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * A null selection updates every row, resetting hide to "0" across the whole table.
     */
    private static void resetDeptHide(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("hide", "0");
        db.update("department", cv, null, null);
    }

    /**
     * Performs the same full reset on the member table.
     */
    private static void resetMemberHide(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("hide", "0");
        db.update("member", cv, null, null);
    }

    /**
     * Maps each enter_code to its departments, keyed by deptid.
     */
    private static HashMap<String, HashMap<String, DepartmentData>> loadDepartments(SQLiteDatabase db) {
        // Column 0 (_id) is selected but never read; the fields come from indexes 1 to 7 in this
        // order.
        String sql = "select _id,deptid,deptname,deptab,enter_code,parentid,deptseq,mem_num from department";
        HashMap<String, HashMap<String, DepartmentData>> departments = new HashMap<String, HashMap<String, DepartmentData>>();
        net.sqlcipher.Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DepartmentData department = new DepartmentData();
                        department.deptid = cursor.getString(1);
                        department.deptname = cursor.getString(2);
                        department.deptab = cursor.getString(3);
                        department.enter_code = cursor.getString(4);
                        department.parentid = cursor.getString(5);
                        department.deptseq = cursor.getString(6);
                        department.count = cursor.getString(7);

                        // A later row with the same enter code and deptid replaces the earlier one
                        // in the inner map.
                        HashMap<String, DepartmentData> enterCodeMap = departments.get(department.enter_code);
                        if (enterCodeMap == null) {
                            enterCodeMap = new HashMap<String, DepartmentData>();
                            departments.put(department.enter_code, enterCodeMap);
                        }
                        enterCodeMap.put(department.deptid, department);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // A failing query is only printed, and the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return departments;
    }

    /**
     * Turns the flat maps into one Orgnization per enter code. Departments with parentid "0"
     * become roots, and the others are added to their parent's depts list within the same enter
     * code. All departments are loaded before linking, so a child may be met before its parent. A
     * department whose parent id is not found in its enter code is attached nowhere and is left
     * out of the tree.
     */
    private static HashMap<String, Orgnization> buildOrgnizations(SQLiteDatabase db) {
        HashMap<String, HashMap<String, DepartmentData>> departments = loadDepartments(db);
        Iterator<String> iterator = departments.keySet().iterator();
        HashMap<String, Orgnization> orgnizations = new HashMap<String, Orgnization>();
        while (iterator.hasNext()) {
            String enter_code = iterator.next();
            Orgnization orgnization = new Orgnization();
            orgnization.enter_code = enter_code;
            orgnizations.put(enter_code, orgnization);
            HashMap<String, DepartmentData> enterCodeMap = departments.get(enter_code);
            Iterator<String> deptIdit = enterCodeMap.keySet().iterator();
            while (deptIdit.hasNext()) {
                DepartmentData department = enterCodeMap.get(deptIdit.next());
                if ("0".equals(department.parentid)) {
                    orgnization.depts.add(department);
                } else {
                    DepartmentData parent = enterCodeMap.get(department.parentid);
                    if (parent != null) {
                        parent.depts.add(department);
                    }
                }
            }
        }
        return orgnizations;
    }

    private static void hideDept(SQLiteDatabase db, Orgnization orgnization, String deptId) {
        orgnization.hideDept(db, deptId);
    }

    private static void hideMembers(SQLiteDatabase db, String enterCode, String deptId, String mobile) {
        ContentValues cv = new ContentValues();
        cv.put("hide", "1");
        // The mobile match is a substring test, so a rule number of 13800 also matches a stored
        // 8613800; the enter code and deptid must match exactly.
        db.update("member", cv, "enter_code=? and deptid=? and mobile like ?", new String[]{enterCode, deptId, "%" + mobile + "%"});
    }

    private static void onlyShowMe(SQLiteDatabase db, Orgnization orgnization, String deptId) {
        // Finds the departments where the account's bound phone appears in this organisation, then
        // lets Orgnization.onlyShowMe apply the rule to deptId using that list.
        ArrayList<String> deptIds = queryDeptIdsByMobile(db, orgnization.enter_code, AccountData.getInstance().getBindphonenumber());
        orgnization.onlyShowMe(db, deptId, deptIds);
    }

    /**
     * Returns the deptid of every member row in the organisation whose mobile contains the given
     * number, one entry per row, so a person listed twice yields the id twice. On an error, the
     * ids read so far are returned.
     */
    private static ArrayList<String> queryDeptIdsByMobile(SQLiteDatabase database, String enterCode, String mobile) {
        ArrayList<String> deptIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from member where mobile like ? and enter_code = ?",
                    new String[]{"%" + mobile + "%", enterCode});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        deptIds.add(cursor.getString(cursor.getColumnIndex("deptid")));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            return deptIds;
        } finally {
            AppUtil.closeCursor(cursor);
        }
        return deptIds;
    }
}
