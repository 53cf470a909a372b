// Part of the SQLCipher stand-in: hands a cursor of android.database.sqlite on as the
// net.sqlcipher.Cursor that SQLCipher's queries return.
package net.sqlcipher.database;

import android.database.CursorWrapper;

final class PlatformCursor extends CursorWrapper implements net.sqlcipher.Cursor {

    private PlatformCursor(android.database.Cursor cursor) {
        super(cursor);
    }

    static net.sqlcipher.Cursor wrap(android.database.Cursor cursor) {
        if (cursor == null || cursor instanceof net.sqlcipher.Cursor) {
            return (net.sqlcipher.Cursor) cursor;
        }
        return new PlatformCursor(cursor);
    }
}
