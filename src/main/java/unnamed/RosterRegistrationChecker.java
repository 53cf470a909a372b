/*
 * Reads and refreshes whether contacts are registered on the IM service, caching an "isreg" value
 * per onconid in the imroster table of the named database. Lookups read the cache first, and ids
 * not known to be registered are sent to checkImRegStatus. Its "userlist" array is taken as the
 * registered ids. Results are written back by updating the row, or inserting one with an empty
 * nickname when no row matched. The fetch methods check the server on a background thread and
 * report through the listener. The query methods block on the server, and getCachedStatus only
 * reads the cache.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralreno.oncon.data.db.DatabaseMan;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人注册状态获取工具
 */
public class RosterRegistrationChecker {

    /**
     * Called from background threads, so implementations must switch threads before touching UI.
     */
    public interface RegistrationListener {
        void onStatusChanged(String userId, String status);
        void onStatusesChanged(List<String[]> statuses);
    }

    /**
     * Status strings stored in the isreg column are "0" for registered, "1" for not registered and
     * "-1" when nothing is known.
     */
    public static String REGISTERED = "0";
    public static String NOT_REGISTERED = "1";
    public static String UNKNOWN = "-1";

    private String dbName;
    private Context context;
    /**
     * May be null, in which case background refreshes still update the cache but report nothing.
     */
    RegistrationListener listener;

    public void setListener(RegistrationListener listener) {
        this.listener = listener;
    }

    /**
     * dbName selects which database DatabaseMan opens for every lookup and write.
     */
    public RosterRegistrationChecker(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    /**
     * 获取联系人是否注册
     */
    public String fetchRegisterStatus(final String onconId) {
        // Returns UNKNOWN when the id has no cached row or when any step below throws.
        String status = UNKNOWN;
        try {
            SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
            Cursor cursor = db
                    .rawQuery("select * from imroster where onconid = ?", new String[]{onconId});
            // Only the first matching row is read if several exist.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getString(cursor.getColumnIndex("isreg"));
                cursor.close();
                cursor = null;
            } else {
                cursor.close();
                cursor = null;
            }
            // Any cached value other than "0", including "1" and "-1", triggers a background
            // server check. The cached value is returned right away, so the caller may see a stale
            // "1" or "-1".
            if (!REGISTERED.equalsIgnoreCase(status)) {
                new Thread() {
                    public void run() {
                        try {
                            SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
                            ArrayList<String> userlist = new ArrayList<String>();
                            userlist.add(onconId);
                            // Only one id is sent, so any non-empty "userlist" is taken to mean
                            // that id is registered.
                            JSONObject req = new OnconServiceClient(context).checkImRegStatus(userlist);
                            JSONArray registeredUserLists = req.getJSONArray("userlist");
                            String realReg = UNKNOWN;
                            if (registeredUserLists.length() > 0) {
                                realReg = REGISTERED;
                                ContentValues cValues = new ContentValues();
                                cValues.put("isreg", realReg);
                                // update returning 0 means no row exists for the id, so one is
                                // inserted. Either way the cache ends with a single fresh value.
                                if (db
                                        .update("imroster", cValues, "onconid = ?",
                                                new String[]{onconId}) == 0) {
                                    ContentValues cValues1 = new ContentValues();
                                    cValues1.put("onconid", onconId);
                                    cValues1.put("nickname", "");
                                    cValues1.put("isreg", realReg);
                                    db.insert("imroster", null, cValues1);
                                }
                            } else {
                                realReg = NOT_REGISTERED;
                                ContentValues cValues = new ContentValues();
                                cValues.put("isreg", realReg);
                                if (db
                                        .update("imroster", cValues, "onconid = ?",
                                                new String[]{onconId}) == 0) {
                                    ContentValues cValues1 = new ContentValues();
                                    cValues1.put("onconid", onconId);
                                    cValues1.put("nickname", "");
                                    cValues1.put("isreg", realReg);
                                    db.insert("imroster", null, cValues1);
                                }
                            }
                            // The listener gets the server result only on success. Failures are
                            // logged and the cache is left unchanged.
                            if (listener != null)
                                listener.onStatusChanged(onconId, realReg);
                        } catch (Exception e) {
                            Log.e(AppConfig2.logTag, e.getMessage(), e);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {

        }
        return status;
    }

    /**
     * 获取联系人是否注册
     */
    public List<String[]> fetchRegisterStatuses(final List<String> onconIds) {
        // Filled by the background thread started below, so the list may still be empty or partial
        // when this method returns. The listener receives the finished list.
        final List<String[]> result = new ArrayList<String[]>();
        new Thread() {
            public void run() {
                try {
                    // 整理查询条件，从缓存中获取
                    String[] sArray = null;
                    String selection = "";
                    // Ids are inlined as quoted SQL literals with single quotes doubled. For
                    // example, ids a and b'c give the selection 'a','b''c'. Each id also gets a
                    // "-1" row in result.
                    for (int i = 0; i < onconIds.size(); i++) {
                        if (i > 0)
                            selection += ",";
                        selection += "'" + String.valueOf(onconIds.get(i)).replace("'", "''") + "'";
                        result.add(new String[] { onconIds.get(i), UNKNOWN });
                    }
                    SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
                    Cursor c = db.rawQuery("select * from imroster where onconid in (" + selection
                            + ")", sArray);
                    // Cached values overwrite the matching rows. The break means that with a
                    // repeated id, only the first row for it is updated.
                    if (c != null && c.moveToFirst()) {
                        do {
                            String onconid = c.getString(c.getColumnIndex("onconid"));
                            String isreg = c.getString(c.getColumnIndex("isreg"));
                            for (String[] r : result) {
                                if (r[0].equals(onconid)) {
                                    r[1] = isreg;
                                    break;
                                }
                            }
                        } while (c.moveToNext());
                    }
                    if (c != null) {
                        c.close();
                    }

                    // 查询未注册,和未知的联系人，刷新注册状态
                    ArrayList<String> userlist = new ArrayList<String>();
                    ArrayList<String[]> nonReg = new ArrayList<String[]>();
                    // Both "-1" and "1" entries are re-checked here, unlike queryRegisterStatuses,
                    // which re-checks only "-1".
                    for (String[] r : result) {
                        if (UNKNOWN.equals(r[1]) || NOT_REGISTERED.equals(r[1])) {
                            userlist.add(r[0]);
                            nonReg.add(new String[] { r[0], NOT_REGISTERED });
                        }
                    }
                    // When every id is already cached as registered, no server call happens and
                    // the listener is not called.
                    if (userlist.size() > 0) {
                        try {
                            JSONObject req = new OnconServiceClient(context).checkImRegStatus(userlist);
                            JSONArray registeredUserLists = req.getJSONArray("userlist");
                            // Each entry starts as "1" and becomes "0" if its id appears in the
                            // server's userlist. For example, sending a and b and getting back [b]
                            // leaves a as "1" and b as "0".
                            if (registeredUserLists.length() > 0) {
                                for (int i = 0; i < registeredUserLists.length(); i++) {
                                    for (String[] r : nonReg) {
                                        if (r[0].equals((String) registeredUserLists.get(i))) {
                                            r[1] = REGISTERED;
                                            break;
                                        }
                                    }
                                }
                            }
                            // Every checked id is written to the cache, with an update, or an
                            // insert when no row existed, and then copied back into result.
                            for (String[] r : nonReg) {
                                ContentValues cValues = new ContentValues();
                                cValues.put("isreg", r[1]);
                                if (db
                                        .update("imroster", cValues, "onconid = ?",
                                                new String[]{r[0]}) == 0) {
                                    ContentValues cValues1 = new ContentValues();
                                    cValues1.put("onconid", r[0]);
                                    cValues1.put("nickname", "");
                                    cValues1.put("isreg", r[1]);
                                    db.insert("imroster", null, cValues1);
                                }
                                for (String[] r1 : result) {
                                    if (r[0].equals(r1[0])) {
                                        r1[1] = r[1];
                                        break;
                                    }
                                }
                            }
                            // Reached only when the server call succeeds. On failure the error is
                            // logged, and result keeps the cached or "-1" values.
                            if (listener != null)
                                listener.onStatusesChanged(result);
                        } catch (Exception e) {
                            Log.e(AppConfig2.logTag, e.getMessage(), e);
                        }
                    }
                } catch (Exception e) {

                }

            }
        }.start();
        return result;
    }

    /***
     * 查询本地缓存的注册状态，未知的从服务器刷新
     */
    public List<String[]> queryRegisterStatuses(List<String> onconIds) {
        // Runs on the calling thread and blocks on the server call when any id has no cached
        // value.
        final List<String[]> result = new ArrayList<String[]>();
        try {
            // 整理查询条件，从缓存中获取
            String[] sArray = null;
            String selection = "";
            // Builds the same quoted, quote-doubled IN list as fetchRegisterStatuses, with "-1" as
            // each row's starting value.
            for (int i = 0; i < onconIds.size(); i++) {
                if (i > 0)
                    selection += ",";
                selection += "'" + String.valueOf(onconIds.get(i)).replace("'", "''") + "'";
                result.add(new String[] { onconIds.get(i), UNKNOWN });
            }
            SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
            Cursor c = db.rawQuery("select * from imroster where onconid in (" + selection
                            + ")",
                    sArray);
            // Unlike fetchRegisterStatuses, this loop also stops at the first matching row, so
            // with repeated ids only the first takes the cached value.
            if (c != null && c.moveToFirst()) {
                do {
                    String onconid = c.getString(c.getColumnIndex("onconid"));
                    String isreg = c.getString(c.getColumnIndex("isreg"));
                    for (String[] r : result) {
                        if (r[0].equals(onconid)) {
                            r[1] = isreg;
                            break;
                        }
                    }
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

            // 查询未知的联系人，刷新注册状态
            ArrayList<String> userlist = new ArrayList<String>();
            ArrayList<String[]> nonReg = new ArrayList<String[]>();
            for (String[] r : result) {
                // Only ids with no cached value are re-checked. A cached "1" is returned as is.
                if (UNKNOWN.equals(r[1])) {
                    userlist.add(r[0]);
                    nonReg.add(new String[] { r[0], NOT_REGISTERED });
                }
            }

            // With nothing unknown, the cached values are returned without contacting the server.
            if (userlist.size() <= 0) {
                return result;
            }

            try {
                JSONObject req = new OnconServiceClient(context)
                        .checkImRegStatus(userlist);
                JSONArray registeredUserLists = req.getJSONArray("userlist");
                // There is no break here, so every entry matching a returned id becomes "0".
                if (registeredUserLists.length() > 0) {
                    for (int i = 0; i < registeredUserLists.length(); i++) {
                        for (String[] r : nonReg) {
                            if (r[0].equals((String) registeredUserLists.get(i))) {
                                r[1] = REGISTERED;
                            }
                        }
                    }
                }
                // 存入数据库
                db = DatabaseMan.getInstance().getDB(dbName);
                // Each checked id is stored, and the value is copied into every matching result
                // row, so repeated ids all receive it.
                for (String[] r : nonReg) {
                    ContentValues cValues = new ContentValues();
                    cValues.put("isreg", r[1]);
                    if (db
                            .update("imroster", cValues, "onconid = ?",
                                    new String[] { r[0] }) == 0) {
                        ContentValues cValues1 = new ContentValues();
                        cValues1.put("onconid", r[0]);
                        cValues1.put("nickname", "");
                        cValues1.put("isreg", r[1]);
                        db.insert("imroster", null, cValues1);
                    }
                    for (String[] r1 : result) {
                        if (r[0].equals(r1[0])) {
                            r1[1] = r[1];
                        }
                    }
                }
            } catch (Exception e) {
                // A failed server call leaves unknown ids as "-1" in the returned list and writes
                // nothing.
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 查询联系人注册状态
     */
    public String queryRegisterStatus(String onconId) {
        // Like fetchRegisterStatus, but the server check runs on the calling thread and its result
        // is returned directly.
        String status = UNKNOWN;
        try {
            SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
            Cursor cursor = db
                    .rawQuery("select * from imroster where onconid = ?", new String[]{onconId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getString(cursor.getColumnIndex("isreg"));
                cursor.close();
                cursor = null;
            } else {
                cursor.close();
                cursor = null;
            }
            // Cached "1" and "-1" both lead to a blocking server call.
            if (!REGISTERED.equalsIgnoreCase(status)) {
                try {
                    ArrayList<String> userlist = new ArrayList<String>();
                    userlist.add(onconId);
                    JSONObject req = new OnconServiceClient(context)
                            .checkImRegStatus(userlist);
                    JSONArray registeredUserLists = req.getJSONArray("userlist");
                    String realReg = UNKNOWN;
                    // Any non-empty userlist counts as registered, since only this id was sent.
                    if (registeredUserLists.length() > 0) {
                        realReg = REGISTERED;
                        ContentValues cValues = new ContentValues();
                        cValues.put("isreg", realReg);
                        if (db
                                .update("imroster", cValues, "onconid = ?",
                                        new String[] { onconId }) == 0) {
                            ContentValues cValues1 = new ContentValues();
                            cValues1.put("onconid", onconId);
                            cValues1.put("nickname", "");
                            cValues1.put("isreg", realReg);
                            db.insert("imroster", null, cValues1);
                        }
                    } else {
                        realReg = NOT_REGISTERED;
                        ContentValues cValues = new ContentValues();
                        cValues.put("isreg", realReg);
                        if (db
                                .update("imroster", cValues, "onconid = ?",
                                        new String[] { onconId }) == 0) {
                            ContentValues cValues1 = new ContentValues();
                            cValues1.put("onconid", onconId);
                            cValues1.put("nickname", "");
                            cValues1.put("isreg", realReg);
                            db.insert("imroster", null, cValues1);
                        }
                    }
                    // On a server failure this line is skipped, and the cached value, or "-1", is
                    // returned.
                    status = realReg;
                } catch (Exception e) {
                    Log.e(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        } catch (Exception e) {

        }
        return status;
    }

    /**
     * 从缓存读取注册状态，如果没有则设为未知状态
     */
    public String getCachedStatus(String onconId) {
        // Never contacts the server. A missing row or a read error gives "-1".
        String status = UNKNOWN;
        try {

            SQLiteDatabase db = DatabaseMan.getInstance().getDB(dbName);
            Cursor cursor = db
                    .rawQuery("select * from imroster where onconid = ?", new String[]{onconId});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                status = cursor.getString(cursor.getColumnIndex("isreg"));
                cursor.close();
                cursor = null;
            } else {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

}
