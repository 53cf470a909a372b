// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement: a compiled
// statement, handed on to android.database.sqlite.SQLiteStatement (which Robolectric runs).
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    /** Binds a text value to the 1-based parameter index. */
    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    /** Binds an integer value to the 1-based parameter index. */
    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    /** Runs an INSERT; returns the new row id, or -1 on failure. */
    public long executeInsert() {
        return statement.executeInsert();
    }

    /** Runs an UPDATE or DELETE; returns the number of rows changed. */
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
