// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper: opens, creates and
// upgrades a database by version, handing on to android.database.sqlite.SQLiteOpenHelper (which
// Robolectric runs). The passphrase is taken as SQLCipher takes it; the file stays plain SQLite.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                    int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    /** Called when the database is created for the first time. */
    public abstract void onCreate(SQLiteDatabase db);

    /** Called when the file's version is below the one given to the constructor. */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Opens (creating or upgrading if needed) the database for reading and writing. */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }

    /** Closes the open database, if any. */
    public synchronized void close() {
        helper.close();
        database = null;
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.platform() != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }
}
