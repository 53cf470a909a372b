// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabaseHook: callbacks run
// around keying a database that openOrCreateDatabase opens.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    /** Runs on the freshly opened database before the key is applied. */
    void preKey(SQLiteDatabase database);

    /** Runs once the key has been applied. */
    void postKey(SQLiteDatabase database);
}
