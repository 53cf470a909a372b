// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor: the cursor type its queries return.
// Here it is Android's own cursor, as the platform SQLite behind this stand-in yields it.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
