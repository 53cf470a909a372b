// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase. SQLCipher ships only
// as an AAR whose native library does not load on the JVM, so this class hands every call on to
// android.database.sqlite.SQLiteDatabase (which Robolectric runs). The passphrase arguments are
// taken as SQLCipher takes them, but the files it writes are plain SQLite, not encrypted.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

public class SQLiteDatabase {

    /** Open flag: skip setting up the localized collators (SQLCipher's value, 0x10). */
    public static final int NO_LOCALIZED_COLLATORS =
            android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

    /** Builds the cursors of a query; the stand-in's queries use the platform's cursors. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase platform() {
        return db;
    }

    /**
     * SQLCipher loads its native libraries here. The platform SQLite that this stand-in hands on
     * to is already loaded with the framework, so there is nothing to load; the context is only
     * checked, as every caller must pass one.
     */
    public static synchronized void loadLibs(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }

    /**
     * Opens an existing database file with the given flags. The password is SQLCipher's key; the
     * platform SQLite opens the plain file without it.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory,
            int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null,
                flags));
    }

    /**
     * Opens the file, creating it if missing, and runs the hook around applying the key:
     * preKey before it, postKey after it.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password,
            CursorFactory factory, SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        try {
            if (hook != null) {
                hook.preKey(database);
            }
            // SQLCipher applies the key here; the platform SQLite writes plain files.
            if (hook != null) {
                hook.postKey(database);
            }
        } catch (RuntimeException e) {
            database.close();
            throw e;
        }
        return database;
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /**
     * Runs a statement that may answer with rows, such as SQLCipher's PRAGMAs (which the platform
     * SQLite ignores). The rows are read through and dropped.
     */
    public void rawExecSQL(String sql) {
        android.database.Cursor c = db.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                // a PRAGMA's answer is not wanted here
            }
        } finally {
            c.close();
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        return PlatformCursor.wrap(db.rawQuery(sql, selectionArgs));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy) {
        return PlatformCursor.wrap(db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return PlatformCursor.wrap(db.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause,
            String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    public void close() {
        db.close();
    }
}
