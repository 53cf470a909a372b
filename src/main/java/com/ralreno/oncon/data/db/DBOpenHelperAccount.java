/*
 * Opens and maintains the encrypted SQLCipher account database. The constructor loads the native
 * libraries. onCreate builds the account, login, local_contacts and neturl tables, and onUpgrade
 * adds columns and tables step by step for each older schema version. getWritableDatabase opens
 * with KEY in every branch. When an existing file cannot be opened that way, it first tries an
 * in-place cipher migration; if that also throws, it re-encrypts the file through sqlcipher_export
 * before opening it again. The method is synchronized, so only one thread at a time can run these
 * file moves.
 */
package com.ralreno.oncon.data.db;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DBOpenHelperAccount extends SQLiteOpenHelper {

    public static final String DB_NAME = "accounts.db";
    /**
     * Raising this value requires a matching oldVersion block in onUpgrade, because existing
     * installs only get the new schema through that method.
     */
    public static final int DBVERSION = 7;
    public static final String KEY = "YOUR_DB_KEY";

    public DBOpenHelperAccount(Context context) {
        super(context, DB_NAME, null, DBVERSION);
        // The native SQLCipher libraries must be loaded before any database is opened, so this
        // runs in the constructor, before any getWritableDatabase call.
        SQLiteDatabase.loadLibs(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate writes the latest schema directly, including the columns that the upgrade steps
        // add, so a fresh install never runs the ALTER statements.
        db.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER primary key autoincrement, " +
                "username TEXT, password TEXT, lasttime TEXT, timestamp TEXT, " +
                "isautologin TEXT, bindphonenumber TEXT, nationalNumber TEXT, bindemail TEXT, " +
                "tag TEXT, lastlogintime TEXT, imusername TEXT, impassword TEXT, sipusername TEXT," +
                " sippassword TEXT, onconuuid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS login (_id INTEGER primary key autoincrement, " +
                "username TEXT, password TEXT,nationalNumber TEXT DEFAULT '0086', lastlogintime TEXT," +
                "  loginType TEXT, onconuuid TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS local_contacts (_id INTEGER primary key autoincrement, " +
                "contactid TEXT, contactname TEXT, mobiles TEXT, nameidx TEXT )");
        createNetURLTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are independent and run in order; for example, oldVersion 5 runs only the
        // blocks for 6 and 7. Each catch swallows its exception, so a column that already exists
        // does not stop the later steps.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE login ADD COLUMN nationalNumber TEXT DEFAULT '0086'");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 3) {
            try {
                db.execSQL("ALTER TABLE local_contacts ADD COLUMN nameidx TEXT");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 4) {
            // All four statements share one try, so if the first ALTER throws, the remaining three
            // in this block are skipped.
            try {
                db.execSQL("ALTER TABLE account ADD COLUMN imusername TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN impassword TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN sipusername TEXT");
                db.execSQL("ALTER TABLE account ADD COLUMN sippassword TEXT");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 5) {
            try {
                db.execSQL("ALTER TABLE login ADD COLUMN loginType TEXT");
            } catch (Exception e) {
            }
        }
        if (oldVersion < 6) {
            try {
                createNetURLTable(db);
            } catch (Exception e) {
            }
        }
        if (oldVersion < 7) {
            try {
                db.execSQL("ALTER TABLE account ADD COLUMN onconuuid TEXT");
                db.execSQL("ALTER TABLE login ADD COLUMN onconuuid TEXT");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Used by both onCreate and the version 6 upgrade; IF NOT EXISTS makes it a no-op when the
     * table is already there.
     */
    public void createNetURLTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS neturl (_id INTEGER primary key autoincrement, " +
                "urlname TEXT, urlvalue TEXT)");
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        // The path is resolved through the application instance rather than through the context
        // passed to the constructor.
        File dbFile = MyApplication.getInstance().getDatabasePath(DB_NAME);
        SQLiteDatabase db;
        // sqlcipher数据库
        if (dbFile.exists()) {
            try {
                // First attempt with the current key and format. It throws if the file uses an
                // older cipher format or a different encryption.
                db = super.getWritableDatabase(KEY);
            } catch (Exception e) {
                try {
                    // 尝试迁移旧版本加密格式的数据库
                    SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
                        @Override
                        public void preKey(SQLiteDatabase database) {
                            // Setting the key and then running cipher_migrate in preKey converts
                            // the file's format in place. The handle is closed at once because
                            // only the change on disk is needed.
                            database.rawExecSQL("PRAGMA key='" + KEY + "'");
                            database.rawExecSQL("PRAGMA cipher_migrate");
                        }

                        @Override
                        public void postKey(SQLiteDatabase database) {
                        }
                    };
                    SQLiteDatabase.openOrCreateDatabase(dbFile.getPath(), KEY, null, hook).close();
                } catch (Exception e2) {
                    // 将原数据库移为临时文件
                    File tempDBFile = new File(dbFile.getPath() + ".temp");
                    dbFile.renameTo(tempDBFile);
                    // 重新加密
                    SQLiteDatabase tempDb = null;
                    boolean exported = false;
                    try {
                        // The renamed file is opened with an empty key. ATTACH then creates an
                        // encrypted file at the original path, and sqlcipher_export copies the
                        // schema and data into it.
                        tempDb = SQLiteDatabase.openDatabase(tempDBFile.getPath(), "", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        tempDb.execSQL("ATTACH DATABASE '" + dbFile.getPath() + "' AS encrypted KEY '" + KEY + "';");
                        tempDb.execSQL("SELECT sqlcipher_export('encrypted');");
                        tempDb.execSQL("DETACH DATABASE encrypted;");
                        exported = true;
                    } catch (Exception e3) {
                        // 导出失败时保留原数据库文件
                    } finally {
                        if (tempDb != null) {
                            tempDb.close();
                        }
                        // The temp file is deleted only after a successful export; otherwise it is
                        // moved back to the original path so that no data is lost.
                        if (exported) {
                            tempDBFile.delete();
                        } else if (tempDBFile.exists()) {
                            dbFile.delete();
                            tempDBFile.renameTo(dbFile);
                        }
                    }
                }
                // Opens whatever is at the original path after the migration or export attempts.
                // If the export failed and the old file was moved back, this call can still throw
                // to the caller.
                db = super.getWritableDatabase(KEY);
            }
        } else {
            db = super.getWritableDatabase(KEY);
        }
        return db;
    }

}
