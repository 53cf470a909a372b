/*
 * Stores and looks up links between departments and rooms in the deproom_relation table of the
 * per-organization database returned by DatabaseMan. The enter_code column holds the organization
 * id, so deletes and lookups can be limited to one organization. add writes a batch in one
 * transaction, optionally after clearing that organization's rows.
 */
package com.ralreno.oncon.data.db;

import android.database.Cursor;

import com.ralreno.oncon.data.DepRoomRelationData;

import java.text.SimpleDateFormat;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.StringUtils;

public class DepRoomRelationHelper {
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private SQLiteDatabase db;

    public DepRoomRelationHelper(String oid) {
        db = DatabaseMan.getInstance().getDB(oid);
    }

    /**
     * Counts rows across every organization, so it returns true if any organization has a link
     * stored.
     */
    public boolean isExistTableData() {
        boolean result = false;
        String sql = "select count(*) from deproom_relation";
        Cursor cs = db.rawQuery(sql, null);
        if (cs != null) {
            if (cs.moveToFirst()) {
                if (cs.getInt(0) > 0) {// 如果不为0。说明已经有值
                    result = true;
                }
            }
            cs.close();
        }
        return result;
    }


    /**
     * The optional delete runs inside the same transaction. If an insert throws, endTransaction
     * runs without setTransactionSuccessful, which rolls back the delete too and leaves the old
     * rows in place. Null ids are stored as empty strings, and udp_time is written as an empty
     * string.
     */
    public void add(List<DepRoomRelationData> list, String organizationid, boolean clearOrgFirst) {
        try {
            db.beginTransaction();
            if (clearOrgFirst) {
                delAllByOrgId(organizationid);
            }
            for (DepRoomRelationData depRoomRelationData : list) {
                db.execSQL(
                        "insert into deproom_relation (depid, roomid, thdroomid,udp_time,enter_code) values (?,?,?,?,?)",
                        new Object[]{StringUtils.nullToEmpty(depRoomRelationData.depid),
                                StringUtils.nullToEmpty(depRoomRelationData.roomid),
                                StringUtils
                                        .nullToEmpty(depRoomRelationData.thdroomid), "",
                                organizationid});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike delAllByOrgId, this clears the rows of every organization.
     */
    public void delAll() {
        db.delete("deproom_relation", null, null);
    }

    public void delAllByOrgId(String organizationid) {
        db.delete("deproom_relation", "enter_code = ?",
                new String[]{organizationid});
    }

    /**
     * Walks every row and keeps the last value the cursor yields. It returns an empty string when
     * the table is empty, and may return null if that row's column is null.
     */
    public String findUdp_time() {
        String result = "";
        String sql = "select udp_time from deproom_relation";
        Cursor cs = db.rawQuery(sql, null);
        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    result = cs.getString(0);
                    StringUtils.isEmpty(result);
                } while (cs.moveToNext());
            }
            cs.close();
        }
        return result;
    }

    /**
     * 根据部门id获得群组id
     *
     * @param departmentId 部门id
     * @param organizationid 组织id
     *            规定企业的企业码
     */
    public String getRoomIdByDepId(String departmentId, String organizationid) {
        String result = "";
        // An empty department id returns an empty string without querying.
        if (StringUtils.isEmpty(departmentId))
            return result;
        String sql = "select * from deproom_relation where depid=? and enter_code=?";
        Cursor cs = db.rawQuery(sql, new String[]{departmentId, organizationid});
        if (cs == null)
            return result;
        if (cs != null) {
            // If several rows match, only the first row's roomid is returned.
            if (cs.moveToFirst()) {
                result = cs.getString(cs.getColumnIndex("roomid"));
            }
            cs.close();
        }

        return result;
    }
}
