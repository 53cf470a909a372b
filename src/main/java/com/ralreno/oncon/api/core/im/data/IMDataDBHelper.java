/*
 * Keeps one user's chat data in a SQLCipher-encrypted SQLite file: a thread table with unread
 * counts and @-state, one message table per conversation named "m_" plus MD5.bytes2hex of MD5.md5
 * over the thread id, and group, p2p-settings and group-property tables. The constructor opens or
 * converts the file, letting SQLiteOpenHelper run onCreate or onUpgrade, then compiles three
 * thread statements for insertThread. insertMessage skips stored packet ids, creates the message
 * table on demand and writes message and thread rows in one transaction. Readers rebuild messages
 * through cursor2Message. Most methods log any Throwable and return a default.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.Device;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppMessage.UrgeStatus;
import com.ralreno.oncon.api.SIXmppP2PInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;

/**
 * One instance serves one username, and every query below goes through the connection held in db.
 * Methods marked synchronized lock on this instance, so they are serialized with each other but
 * not with the unsynchronized ones.
 */
class IMDataDBHelper extends SQLiteOpenHelper {
    /**
     * Each helper keeps its own connection to its own user's database.
     */
    private SQLiteDatabase db;
    /**
     * Passed to SQLiteOpenHelper, which sends a file with a lower stored version through
     * onUpgrade. The versioned branches there stop at 17, so every step after them runs on each
     * upgrade, whatever the old version was.
     */
    public final static int DATABASE_VERSION_INT = 24;
    /**
     * Passphrase handed to SQLCipher on every open and embedded in the ATTACH statement of the
     * export path. An existing file that does not open with it is treated as plain and exported,
     * so the value must stay the same for files already written.
     */
    private final static String KEY = "DB_KEY_PLACEHOLDER";
    /**
     * Database file name prefix. The constructor and getWritableDatabase both append the username,
     * so each user gets a separate file.
     */
    public final static String DATABASE_NAME_STRING = "oncon_im_";
    /**
     * Prefix of every per-thread message table; the rest of the name is
     * MD5.bytes2hex(MD5.md5(...)) over the thread id bytes. Several methods find message tables by
     * looking for this prefix in sqlite_master.
     */
    public final static String MESSAGE_TABLE_NAME_STRING = "m_";
    /**
     * Autoincrement row id. The ordered queries use it after time to break ties, and the duplicate
     * clean-up in addUniqueIdx keeps the row with the smallest value.
     */
    public final static String MESSAGE_KEY_ID = "_id";
    /**
     * Message packet id, the key for every per-message update, delete and duplicate check.
     * addUniqueIdx makes it unique in tables that exist at upgrade time; tables created later by
     * createTableBeforInsert get a plain index, and duplicates there are kept out by the lookup in
     * insertMessage.
     */
    public final static String MESSAGE_PACKET_ID_STRING = "packetid";
    public final static String MESSAGE_FROM_STRING = "fromid";
    public final static String MESSAGE_TO_STRING = "toid";
    /**
     * Holds ContentType.ordinal(). As with the other _INT enum columns, stored rows change meaning
     * if the enum's constants are reordered, and cursor2Message leaves the field unset when the
     * stored number is out of range.
     */
    public final static String MESSAGE_CONTENT_TYPE_INT = "contenttype";
    /**
     * Message time, written as a Java long into an int column and read back with getLong. It is
     * the main sort key and the cut-off compared in the time-bounded deletes and read-marking
     * updates.
     */
    public final static String MESSAGE_TIME_LONG = "time";
    public final static String MESSAGE_TEXT_CONTENT_STRING = "textcontent";
    public final static String MESSAGE_IMAGE_NAME_STRING = "imagename";
    public final static String MESSAGE_AUDIO_NAME_STRING = "audioname";
    public final static String MESSAGE_VIDEO_NAME_STRING = "videoname";
    public final static String MESSAGE_IMAGE_PATH_STRING = "imagepath";
    public final static String MESSAGE_THUMBNAIL_PATH_STRING = "thumbnailpath";
    public final static String MESSAGE_AUDIO_PATH_STRING = "audiopath";
    public final static String MESSAGE_VIDEO_PATH_STRING = "videopath";
    /**
     * File ids; insertMessage and updateMessage write them only when they are non-null.
     */
    public final static String MESSAGE_IMAGE_ID_STRING = "imageid";
    public final static String MESSAGE_THUMBNAIL_ID_STRING = "thumbnailid";
    public final static String MESSAGE_AUDIO_ID_STRING = "audioid";
    public final static String MESSAGE_VIDEO_ID_STRING = "videoid";
    /**
     * Sizes are always written, so a message without media stores whatever size field the object
     * carries.
     */
    public final static String MESSAGE_IMAGE_SIZE_LONG = "imagesize";
    public final static String MESSAGE_AUDIO_SIZE_LONG = "audiosize";
    public final static String MESSAGE_VIDEO_SIZE_LONG = "videosize";
    /**
     * SourceType ordinal that tells sent rows from received ones. Unread counting and read-marking
     * filter on it, and cursor2Message uses it to decide how to fill a missing from or to.
     */
    public final static String MESSAGE_SOURCE_TYPE_INT = "sourcetype";
    /**
     * SendStatus ordinal. The updateMessageStatus methods only move it forward: ERROR only from
     * DRAFT, SENT unless already ARRIVED or READED, and ARRIVED unless READED.
     */
    public final static String MESSAGE_SEND_STATUS_INT = "sendstatus";
    /**
     * Device ordinal, stored and restored like the other enum columns.
     */
    public final static String MESSAGE_DEVICE_INT = "device";
    /**
     * Stored as text with a default of '2'. insertMessage and updateMessage also write 2 when
     * snapTime is 0, and cursor2Message reads the value back with getInt.
     */
    public final static String MESSAGE_SNAP_TIME = "snaptime";
    /**
     * Text flag, '1' for an unread message. The thread's unread count is derived from received
     * rows carrying '1', and the read-marking methods reset it to '0'.
     */
    public final static String MESSAGE_NEW_MSG_FLAG = "newmsgflag";
    /**
     * Raw read-receipt JSON as given to updateMessageReadids; noread_count is derived from its
     * noreadlist array.
     */
    public final static String MESSAGE_READ_IDS = "read_ids";
    /**
     * Length of noreadlist stored as text, for example "2" for a two-entry list.
     */
    public final static String MESSAGE_NOREAD_COUNT = "noread_count";
    /**
     * UrgeStatus ordinal, with a default of 0 in the column definition. updateMessageUrgeStatus
     * moves a row to URGE only from UNURGE.
     */
    public final static String MESSAGE_URGE_STATUS_INT = "urgestatus";
    /**
     * Mention list joined with commas and no trailing comma, for example "a,b"; cursor2Message
     * splits it back into atList.
     */
    public final static String MESSAGE_AT_LST = "at_list";
    /**
     * One row per conversation, keyed by onconid. That column holds the raw thread id, not the
     * hashed table suffix.
     */
    public final static String IM_THREAD_TABLE_NAME_STRING = "oncon_im_thread";
    public final static String IM_THREAD_KEY_ID = "_id";
    public final static String IM_THREAD_ID_STRING = "onconid";
    public final static String IM_THREAD_NICKNAME_STRING = "nickname";
    /**
     * Thread type stored as the Type ordinal in text form, or "" when unknown. queryThread and
     * queryAllThreads infer a type when the text matches no ordinal.
     */
    public final static String IM_THREAD_TYPE = "threadtype";
    /**
     * Unread message counter. insertThread adds one per unread insert, repealMessage subtracts
     * one, and updNewMsgCount overwrites it with a given count or a recount.
     */
    public final static String IM_THREAD_NEWMSGCOUNT = "newmsgcount";
    /**
     * Mention state. insertThread writes 0 or 1 for a new thread and only 1 for an existing one;
     * updateThreadAtStatus writes any value.
     */
    public final static String IM_THREAD_AT_STATE = "at_state";
    /**
     * Per-contact settings table. push, tone and top are text flags whose defaults are '1', '1'
     * and '0'.
     */
    public final static String IM_P2P_TABLE_NAME_STRING = "oncon_im_p2p";
    public final static String IM_P2P_ID = "id";
    public final static String IM_P2P_KEY_ID = "_id";
    public final static String IM_P2P_PUSH = "push";
    public final static String IM_P2P_TONE = "tone";
    public final static String IM_P2P_TOP = "top";
    /**
     * Group table keyed by id. Owners and members are each stored as one comma-separated string,
     * written by these methods with a trailing comma, for example "a,b,".
     */
    public final static String IM_GROUP_TABLE_NAME_STRING = "oncon_im_group";
    public final static String IM_GROUP_KEY_ID = "_id";
    public final static String IM_GROUP_ID = "id";
    public final static String IM_GROUP_NAME = "name";
    public final static String IM_GROUP_OWNER = "owner";
    public final static String IM_GROUP_MEMBERS = "members";
    /**
     * Text flag; a value of '1' selects the groups that getContactGroup returns and onUpgrade15
     * processes. Its default is '1'.
     */
    public final static String IM_GROUP_SAVETOCONTACT = "save";
    public final static String IM_GROUP_PUSH = "push";
    public final static String IM_GROUP_TONE = "tone";
    public final static String IM_GROUP_TOP = "top";
    public final static String IM_GROUP_THDAPPID = "thdappid";
    public final static String IM_GROUP_THDROOMID = "thdroomid";
    public final static String IM_GROUP_DEPID = "dep_id";
    public final static String IM_GROUP_WSPACEURL = "wspace_url";
    public final static String IM_GROUP_MSPACEURL = "mspace_url";
    public final static String IM_GROUP_ROOMTYPE = "roomtype";
    public final static String IM_GROUP_BIZCODE = "bizcode";
    public final static String IM_GROUP_BIZTYPE = "biztype";

    /**
     * Created lazily by createGroupPropTable. It holds only group ids, and the same id may occur
     * several times, so getGroupProp returns a count.
     */
    public final static String IM_GROUP_PROP_TABLE = "oncon_im_group_prop";
    /**
     * Names the database file and is compared against mention lists. Several methods also pass it
     * to cursor2Message as the local party.
     */
    private String mUsername;
    /**
     * The three compiled statements are created once on the open connection and rebound on every
     * use; only insertThread executes them.
     */
    private SQLiteStatement threadInsertStatement;
    private SQLiteStatement threadUpdateStatement;
    private SQLiteStatement threadUpdateAtSatateStatement;
    /**
     * Needed by getWritableDatabase to resolve the database path.
     */
    private Context mContext;

    /**
     * Construction opens the database at once. Any schema creation, upgrade or plain-to-encrypted
     * conversion therefore runs on the calling thread before the statements are compiled.
     */
    public IMDataDBHelper(Context context, String username) {
        // The name and version registered here decide when SQLiteOpenHelper calls onCreate or
        // onUpgrade; the factory is null.
        super(context, DATABASE_NAME_STRING + username, null,
                DATABASE_VERSION_INT);
        // SQLCipher's native libraries must be loaded before any database is opened, so this call
        // comes before getWritableDatabase.
        net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
        mUsername = username;
        mContext =  context;
        // Calls this class's private getWritableDatabase(), which assigns db itself and also
        // returns it. The statements below need db to be open.
        db = getWritableDatabase();
        // Binds thread id, nickname, type ordinal as text, unread count, and @-state, in that
        // order. insertThread binds all five.
        threadInsertStatement = db
                .compileStatement("insert into "
                        + IM_THREAD_TABLE_NAME_STRING + "("
                        + IM_THREAD_ID_STRING + "," + IM_THREAD_NICKNAME_STRING
                        + "," + IM_THREAD_TYPE + "," + IM_THREAD_NEWMSGCOUNT
                        + "," + IM_THREAD_AT_STATE + ")" + " VALUES(?,?,?,?,?)");
        // Adds one to the unread counter of the thread whose id is bound at index 1; the value is
        // changed in SQL without reading it first.
        threadUpdateStatement = db.compileStatement("update "
                + IM_THREAD_TABLE_NAME_STRING + " set " + IM_THREAD_NEWMSGCOUNT
                + "=" + IM_THREAD_NEWMSGCOUNT + "+1 where "
                + IM_THREAD_ID_STRING + "=?");
        // Sets at_state to the value bound at index 1 for the thread id bound at index 2.
        threadUpdateAtSatateStatement = db.compileStatement("update "
                + IM_THREAD_TABLE_NAME_STRING + " set " + IM_THREAD_AT_STATE
                + "=? where " + IM_THREAD_ID_STRING + "=?");

    }

    /**
     * Runs only for a new file and creates the thread, group and p2p tables in their latest form,
     * so onUpgrade's additions are not needed for them. Message tables and the group-property
     * table are created later, on demand.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        execSQL(
                db,
                "Create TABLE IF NOT EXISTS oncon_im_thread (_id INTEGER primary key autoincrement, onconid text, nickname text,threadtype text,newmsgcount int,at_state int)");
        execSQL(
                db,
                "Create TABLE IF NOT EXISTS oncon_im_group (_id INTEGER primary key autoincrement, id text, name text, owner text, save text default '1',push text default '1',tone text default '1',top text default '0',members text,thdappid text,thdroomid text,dep_id text,wspace_url text,mspace_url text,roomtype text,biztype text,bizcode text)");
        execSQL(
                db,
                "Create TABLE IF NOT EXISTS oncon_im_p2p (_id INTEGER primary key autoincrement, id text, push text default '1',tone text default '1',top text default '0')");
    }

    /**
     * Migration steps are cumulative: each "oldVersion < N" block runs for every older file, and
     * the steps after them run on every upgrade. Re-running those later steps either fails quietly
     * inside execSQL or is skipped by the column check in addMessageColumn, so running them twice
     * leaves the schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Before version 3 the group table did not exist and message tables lacked fromid and
        // toid. The thread table is read first so that each thread's message table name can be
        // rebuilt.
        if (oldVersion < 3) {
            execSQL(
                    db,
                    "Create TABLE IF NOT EXISTS oncon_im_group (_id INTEGER primary key autoincrement, id text, name text, owner text, members text)");
            // Ids are collected and the cursor is closed before any ALTER runs, so the schema is
            // not changed while a cursor over the thread table is open.
            ArrayList<String> threadIds = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM "
                        + IM_THREAD_TABLE_NAME_STRING, null);
                if (cursor.moveToFirst()) {
                    do {
                        threadIds.add(cursor.getString(cursor
                                .getColumnIndex(IM_THREAD_ID_STRING)));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                try {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            } finally {
                closeCursor(cursor);
            }
            // Each thread gets its own try block, so a table that is missing or already altered
            // does not stop the others.
            for (String threadName : threadIds) {
                try {
                    // Uses the same name derivation as createTableBeforInsert, so the ALTER
                    // reaches the table that insertMessage writes for this thread.
                    String tableName = MESSAGE_TABLE_NAME_STRING
                            + MD5.bytes2hex(MD5.md5(threadName.getBytes()));
                    String sql = "ALTER TABLE " + tableName + " ADD COLUMN "
                            + MESSAGE_FROM_STRING + " text";
                    execSQL(db, sql);
                    sql = "ALTER TABLE " + tableName + " ADD COLUMN "
                            + MESSAGE_TO_STRING + " text";
                    execSQL(db, sql);
                } catch (Throwable e) {
                    try {
                        Logger.error(AppConfig2.logTag, e.getMessage(), e);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Adds the four group flags. The column defaults fill existing group rows, so earlier
        // groups get save '1', push '1', tone '1' and top '0'.
        if (oldVersion < 4) {
            String sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING
                    + " ADD COLUMN " + IM_GROUP_SAVETOCONTACT
                    + " text default " + "'" + "1" + "'";
            execSQL(db, sql);
            sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
                    + IM_GROUP_PUSH + " text default " + "'" + "1" + "'";
            execSQL(db, sql);
            sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
                    + IM_GROUP_TONE + " text default " + "'" + "1" + "'";
            execSQL(db, sql);
            sql = "ALTER TABLE " + IM_GROUP_TABLE_NAME_STRING + " ADD COLUMN "
                    + IM_GROUP_TOP + " text default " + "'" + "0" + "'";
            execSQL(db, sql);
        }
        // Adds snaptime with default '2' to the message table of every thread and then of every
        // group, because a group can have a message table without a thread row.
        if (oldVersion < 6) {
            ArrayList<String> threadIds = new ArrayList<String>();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM "
                        + IM_THREAD_TABLE_NAME_STRING, null);
                if (cursor.moveToFirst()) {
                    do {
                        threadIds.add(cursor.getString(cursor
                                .getColumnIndex(IM_THREAD_ID_STRING)));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                try {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            } finally {
                closeCursor(cursor);
            }
            for (String threadName : threadIds) {
                try {
                    String tableName = MESSAGE_TABLE_NAME_STRING
                            + MD5.bytes2hex(MD5.md5(threadName.getBytes()));
                    String sql = "ALTER TABLE " + tableName + " ADD COLUMN "
                            + MESSAGE_SNAP_TIME + " text default " + "'" + "2"
                            + "'";
                    execSQL(db, sql);
                } catch (Throwable e) {
                    try {
                        Logger.error(AppConfig2.logTag, e.getMessage(), e);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
            ArrayList<String> groupIds = new ArrayList<String>();
            cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM "
                        + IM_GROUP_TABLE_NAME_STRING, null);
                if (cursor.moveToFirst()) {
                    do {
                        groupIds.add(cursor.getString(cursor
                                .getColumnIndex(IM_GROUP_ID)));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                try {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            } finally {
                closeCursor(cursor);
            }
            for (String groupId : groupIds) {
                try {
                    String tableName = MESSAGE_TABLE_NAME_STRING
                            + MD5.bytes2hex(MD5.md5(groupId.getBytes()));
                    String sql = "ALTER TABLE " + tableName + " ADD COLUMN "
                            + MESSAGE_SNAP_TIME + " text default " + "'" + "2"
                            + "'";
                    execSQL(db, sql);
                } catch (Throwable e) {
                    try {
                        Logger.error(AppConfig2.logTag, e.getMessage(), e);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Before version 7 the p2p table did not exist; this statement matches the one in
        // onCreate.
        if (oldVersion < 7) {
            execSQL(
                    db,
                    "Create TABLE IF NOT EXISTS oncon_im_p2p (_id INTEGER primary key autoincrement, id text, push text default '1',tone text default '1',top text default '0')");
        }
        // Adds the video columns through addMessageColumn, which alters only message tables whose
        // stored CREATE text lacks the name. Tables already created with these columns are left
        // alone.
        if (oldVersion < 17) {
            addMessageColumn(
                    db,
                    new String[] {MESSAGE_VIDEO_NAME_STRING,
                            MESSAGE_VIDEO_PATH_STRING,
                            MESSAGE_VIDEO_ID_STRING, MESSAGE_VIDEO_SIZE_LONG },
                    new String[] { "text", "text", "text", "int" });
        }
        // These ALTERs run on every upgrade. When a column already exists, SQLite rejects the
        // statement and execSQL only logs the error, so each statement adds its column only when
        // it is missing.
        execSQL(db, "alter table " + IM_THREAD_TABLE_NAME_STRING
                + " add column " + IM_THREAD_TYPE + " text");

        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_THDAPPID + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_THDROOMID + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_DEPID + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_WSPACEURL + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_MSPACEURL + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_ROOMTYPE + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_BIZTYPE + " text");
        execSQL(db, "alter table " + IM_GROUP_TABLE_NAME_STRING
                + " add column " + IM_GROUP_BIZCODE + " text");

        // Found by scanning sqlite_master, so it covers every message table, including group
        // tables that have no thread row. newmsgflag defaults to '0', so old rows count as read.
        addMessageColumn(
                db,
                new String[] { MESSAGE_NEW_MSG_FLAG, MESSAGE_READ_IDS,
                        MESSAGE_NOREAD_COUNT },
                new String[] { "text default '0'", "text", "text" });
        // Runs after sourcetype and sendstatus exist in every message table, because its UPDATE
        // filters on both.
        onUpgrade15(db);

        // 给m_表建索引
        createMsgIdx(db);

        // threadExist is true only when newmsgcount was missing from the thread table's CREATE
        // text, which is the upgrade that first adds the counter. It gates the recount at the end.
        boolean threadExist = addThreadColumn(db,
                new String[] { IM_THREAD_NEWMSGCOUNT }, new String[] { "int" });

        // Existing rows get 0 from the default, which cursor2Message turns back into the first
        // UrgeStatus constant.
        addMessageColumn(db, new String[] { MESSAGE_URGE_STATUS_INT },
                new String[] { "int default 0" });

        // Runs after createMsgIdx, because it replaces the plain IDX1_ packetid index from that
        // step with a unique one.
        addUniqueIdx(db);

        addMessageColumn(db, new String[] { MESSAGE_AT_LST },
                new String[] { "text" });
        addThreadColumn(db, new String[] { IM_THREAD_AT_STATE },
                new String[] { "int" });

        // The recount happens last, after all message columns (newmsgflag, sourcetype) exist. It
        // uses the private db-parameter overloads because the helper's db field is not yet
        // assigned during an upgrade.
        if (threadExist) {
            // Reads the threads through the db2 overload. A null or empty list skips the recount.
            ArrayList<SIXmppThreadInfo> al = queryAllThreads(db);
            if (null != al && al.size() > 0) {
                for (SIXmppThreadInfo sixmppThreadInfo : al) {
                    // Counts received rows flagged '1' in the thread's message table and writes
                    // the number into the new column, so the counter starts in step with the
                    // flags.
                    int rs = qryNewMsgCount(db, sixmppThreadInfo.username);
                    updNewMsgCount(db, sixmppThreadInfo.username, rs);
                }
            }
        }
    }

    /**
     * Duplicates must be removed before each unique index is created, because SQLite refuses to
     * build a unique index over rows that already repeat the key.
     */
    private void addUniqueIdx(SQLiteDatabase db1) {
        // Keeps the oldest row, the one with the smallest _id, for each onconid and deletes the
        // rest. Example: rows with _id 3 and 9 that share onconid x leave only row 3.
        execSQL(db1, "delete from " + IM_THREAD_TABLE_NAME_STRING
                + " where _id not in (select min(_id) from "
                + IM_THREAD_TABLE_NAME_STRING + " group by "
                + IM_THREAD_ID_STRING + ")");
        execSQL(db1, "CREATE UNIQUE INDEX IF NOT EXISTS IDX1_"
                + IM_THREAD_TABLE_NAME_STRING + " ON "
                + IM_THREAD_TABLE_NAME_STRING + "(" + IM_THREAD_ID_STRING + ")");
        Cursor cursor1 = null;
        try {
            // In LIKE, '_' matches any single character, so this pattern selects every table whose
            // name starts with 'm' and has at least two characters. addMessageColumn, onUpgrade15
            // and createMsgIdx use the same pattern.
            cursor1 = db1.rawQuery("select * from sqlite_master WHERE "
                    + "type='table' and tbl_name like 'm_%'", null);
            if (cursor1.moveToFirst()) {
                do {
                    String tableName = cursor1.getString(cursor1
                            .getColumnIndex("tbl_name"));
                    // Leaves one row per packetid in each message table, the one inserted first.
                    execSQL(db1, "delete from " + tableName
                            + " where _id not in (select min(_id) from "
                            + tableName + " group by " + MESSAGE_PACKET_ID_STRING
                            + ")");
                    // createMsgIdx and createTableBeforInsert already made a non-unique index with
                    // this name, and CREATE INDEX IF NOT EXISTS would keep it, so the index is
                    // dropped first.
                    execSQL(db1, "DROP INDEX IF EXISTS IDX1_" + tableName);
                    execSQL(db1, "CREATE UNIQUE INDEX IF NOT EXISTS IDX1_"
                            + tableName + " ON " + tableName
                            + " (" + MESSAGE_PACKET_ID_STRING + ")");
                } while (cursor1.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor1);
        }

        // Group rows get the same treatment, keyed by group id; a failure here is only logged by
        // execSQL.
        execSQL(db1, "delete from " + IM_GROUP_TABLE_NAME_STRING
                + " where _id not in (select min(_id) from "
                + IM_GROUP_TABLE_NAME_STRING + " group by "
                + IM_GROUP_ID + ")");
        execSQL(db1, "DROP INDEX IF EXISTS IDX1_" + IM_GROUP_TABLE_NAME_STRING);
        execSQL(db1, "CREATE UNIQUE INDEX IF NOT EXISTS IDX1_"
                + IM_GROUP_TABLE_NAME_STRING + " ON "
                + IM_GROUP_TABLE_NAME_STRING +
                " (" + IM_GROUP_ID + ")");
    }

    /**
     * columnNames and columnTypes are parallel arrays, where columnTypes[x] is the full type and
     * default text for columnNames[x], so both must have the same length. The first pass reads
     * every message table's CREATE text from sqlite_master and records, for each column, the
     * tables that lack it. The second pass runs one ALTER per table and column.
     */
    private void addMessageColumn(SQLiteDatabase db2, String[] columnNames, String[] columnTypes) {
        HashMap<String, ArrayList<String>> tableNames = new HashMap<String, ArrayList<String>>();
        Cursor cursor1 = null;
        try {
            cursor1 = db2.rawQuery("select * from sqlite_master WHERE "
                    + "type='table' and tbl_name like 'm_%'", null);
            if (cursor1.moveToFirst()) {
                do {
                    String tableName = cursor1.getString(cursor1.getColumnIndex("tbl_name"));
                    String tableSql = cursor1.getString(cursor1.getColumnIndex("sql"));
                    ArrayList<String> tabledomain = null;
                    for (String column : columnNames) {
                        // A column counts as present when its name occurs anywhere in the
                        // lower-cased CREATE text, including inside a longer identifier. SQLite
                        // rewrites that text on ADD COLUMN, so a second run finds the name and
                        // skips the table.
                        if (tableSql.toLowerCase().indexOf(column.toLowerCase()) < 0) {
                            tabledomain = tableNames.get(column);
                            if (tabledomain == null) {
                                tabledomain = new ArrayList<String>();
                                tableNames.put(column, tabledomain);
                            }
                            tabledomain.add(tableName);
                        }
                    }
                } while (cursor1.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor1);
        }
        for (int x = 0; x < columnNames.length; x++) {
            String column = columnNames[x];
            ArrayList<String> list = tableNames.get(column);
            if (list != null) {
                for (String tableName : list) {
                    // Each ALTER goes through execSQL, so one failing table does not stop the
                    // rest.
                    String tableSql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnTypes[x];
                    execSQL(db2, tableSql);
                }
            }
        }
    }

    /**
     * Runs the same two passes as addMessageColumn, restricted to the thread table. It returns
     * true when at least one requested column was missing from the CREATE text; this is based on
     * the scan alone, so an ALTER that then fails still counts.
     */
    private boolean addThreadColumn(SQLiteDatabase db2, String[] columnNames, String[] columnTypes) {
        HashMap<String, ArrayList<String>> tableNames = new HashMap<String, ArrayList<String>>();
        Cursor cursor1 = null;
        try {
            cursor1 = db2.rawQuery("select * from sqlite_master WHERE "
                    + "type='table' and tbl_name like 'oncon_im_thread'", null);
            if (cursor1.moveToFirst()) {
                do {
                    String tableName = cursor1.getString(cursor1.getColumnIndex("tbl_name"));
                    String tableSql = cursor1.getString(cursor1.getColumnIndex("sql"));
                    ArrayList<String> tabledomain = null;
                    for (String column : columnNames) {
                        if (tableSql.toLowerCase().indexOf(column.toLowerCase()) < 0) {
                            tabledomain = tableNames.get(column);
                            if (tabledomain == null) {
                                tabledomain = new ArrayList<String>();
                                tableNames.put(column, tabledomain);
                            }
                            tabledomain.add(tableName);
                        }
                    }
                } while (cursor1.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor1);
        }

        for (int x = 0; x < columnNames.length; x++) {
            String column = columnNames[x];
            ArrayList<String> list = tableNames.get(column);
            if (list != null) {
                for (String tableName : list) {
                    String tableSql = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + columnTypes[x];
                    execSQL(db2, tableSql);
                }
            }
        }
        return tableNames.size() > 0;
    }

    /**
     * Marks messages sent into saved groups as read. For every group whose save flag is '1', all
     * SEND_MESSAGE rows not yet READED in the matching message table are set to READED. With no
     * saved groups it returns before scanning sqlite_master.
     */
    private void onUpgrade15(SQLiteDatabase db2) {
        Cursor cursor1 = null;
        try {
            ArrayList<SIXmppGroupInfo> groupInfos = getContactGroup(db2);
            if (groupInfos == null || groupInfos.size() == 0) {
                return;
            }
            cursor1 = db2.rawQuery("select * from sqlite_master WHERE "
                    + "type='table' and tbl_name like 'm_%'", null);
            if (cursor1.moveToFirst()) {
                do {
                    String tableName = cursor1.getString(cursor1
                            .getColumnIndex("tbl_name"));
                    for (SIXmppGroupInfo groupInfo : groupInfos) {
                        // Rebuilds the table name for each saved group and compares it with the
                        // current table. After a match the inner loop breaks, since one table name
                        // belongs to one group id.
                        String tempTableName = MESSAGE_TABLE_NAME_STRING + MD5.bytes2hex(MD5.md5(groupInfo.groupid.getBytes()));
                        if (tableName.equals(tempTableName)) {
                            // Ordinals are written into the SQL as numbers. db2.execSQL is called
                            // directly, so a failure ends the whole pass at the outer catch.
                            String sql = "UPDATE " + tempTableName + " SET " + MESSAGE_SEND_STATUS_INT + "=" +
                                    SIXmppMessage.SendStatus.STATUS_READED.ordinal() + " WHERE " + MESSAGE_SOURCE_TYPE_INT
                                    + "=" + SIXmppMessage.SourceType.SEND_MESSAGE.ordinal() + " AND " + MESSAGE_SEND_STATUS_INT +
                                    "<>" + SIXmppMessage.SendStatus.STATUS_READED.ordinal();
                            db2.execSQL(sql);
                            break;
                        }
                    }
                } while (cursor1.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor1);
        }
    }

    /**
     * Adds three plain indexes, on packetid, sendstatus and time, to each message table found.
     * db1.execSQL is used directly, so an error on one table stops the remaining ones and the
     * outer catch logs it.
     */
    private void createMsgIdx(SQLiteDatabase db1) {
        Cursor cursor1 = null;
        try {
            cursor1 = db1.rawQuery("select * from sqlite_master WHERE "
                    + "type='table' and tbl_name like 'm_%'", null);
            if (cursor1.moveToFirst()) {
                do {
                    String tableName = cursor1.getString(cursor1.getColumnIndex("tbl_name"));

                    db1.execSQL("CREATE INDEX IF NOT EXISTS IDX1_"
                            + tableName + " ON " + tableName
                            + " (" + MESSAGE_PACKET_ID_STRING + ")");

                    db1.execSQL("CREATE INDEX IF NOT EXISTS IDX2_"
                            + tableName + " ON " + tableName
                            + " (" + MESSAGE_SEND_STATUS_INT + ")");

                    db1.execSQL("CREATE INDEX IF NOT EXISTS IDX3_"
                            + tableName + " ON " + tableName
                            + " (" + MESSAGE_TIME_LONG + ")");
                } while (cursor1.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor1);
        }
    }

    /**
     * Used for statements that may fail harmlessly, such as adding a column that already exists:
     * any Throwable is logged and dropped. The inner try keeps a failing Logger call from
     * escaping, a pattern repeated throughout the class.
     */
    private void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Takes the hashed suffix, not the raw thread id, and creates the message table with the full
     * current column list and its three indexes if the table is absent. The read methods call it
     * first, so a thread with no table yet gives an empty result instead of an error. Each
     * statement goes through execSQL, so failures are only logged.
     */
    public void createTableBeforInsert(SQLiteDatabase db, String onconid) {
        try {
            StringBuffer tableBuffer = new StringBuffer();
            tableBuffer.append("CREATE TABLE IF NOT EXISTS ");
            tableBuffer.append(MESSAGE_TABLE_NAME_STRING);
            tableBuffer.append(onconid);
            tableBuffer.append(" (");
            tableBuffer.append(MESSAGE_KEY_ID);
            tableBuffer.append(" INTEGER primary key autoincrement, ");
            tableBuffer.append(MESSAGE_PACKET_ID_STRING);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_FROM_STRING);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_TO_STRING);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_CONTENT_TYPE_INT);
            tableBuffer.append(" int, ");// type
            tableBuffer.append(MESSAGE_TIME_LONG);
            tableBuffer.append(" int, ");
            tableBuffer.append(MESSAGE_TEXT_CONTENT_STRING);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_IMAGE_NAME_STRING);
            tableBuffer.append(" text, ");// 原始名称
            tableBuffer.append(MESSAGE_AUDIO_NAME_STRING);
            tableBuffer.append(" text, ");// 原始名称

            tableBuffer.append(MESSAGE_VIDEO_NAME_STRING);
            tableBuffer.append(" text, ");// 原始名称

            tableBuffer.append(MESSAGE_IMAGE_PATH_STRING);
            tableBuffer.append(" text, ");// 实际文件位置
            tableBuffer.append(MESSAGE_THUMBNAIL_PATH_STRING);
            tableBuffer.append(" text, ");// 实际文件位置
            tableBuffer.append(MESSAGE_AUDIO_PATH_STRING);
            tableBuffer.append(" text, ");// 实际文件位置

            tableBuffer.append(MESSAGE_VIDEO_PATH_STRING);
            tableBuffer.append(" text, ");// 实际文件位置

            tableBuffer.append(MESSAGE_IMAGE_ID_STRING);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_THUMBNAIL_ID_STRING);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_AUDIO_ID_STRING);
            tableBuffer.append(" text, ");

            tableBuffer.append(MESSAGE_VIDEO_ID_STRING);
            tableBuffer.append(" text, ");

            tableBuffer.append(MESSAGE_IMAGE_SIZE_LONG);
            tableBuffer.append(" int, ");
            tableBuffer.append(MESSAGE_AUDIO_SIZE_LONG);
            tableBuffer.append(" int, ");

            tableBuffer.append(MESSAGE_VIDEO_SIZE_LONG);
            tableBuffer.append(" int, ");

            tableBuffer.append(MESSAGE_SOURCE_TYPE_INT);
            tableBuffer.append(" int, ");
            tableBuffer.append(MESSAGE_SEND_STATUS_INT);
            tableBuffer.append(" int, ");
            tableBuffer.append(MESSAGE_DEVICE_INT);
            tableBuffer.append(" int,");
            tableBuffer.append(MESSAGE_SNAP_TIME);
            // The '2' default matches the value that insertMessage and updateMessage write when
            // snapTime is 0.
            tableBuffer.append(" text default " + "'" + "2" + "', ");
            tableBuffer.append(MESSAGE_NEW_MSG_FLAG);
            tableBuffer.append(" text default '0',");
            tableBuffer.append(MESSAGE_READ_IDS);
            tableBuffer.append(" text, ");
            tableBuffer.append(MESSAGE_NOREAD_COUNT);
            tableBuffer.append(" text,");
            tableBuffer.append(MESSAGE_URGE_STATUS_INT);
            tableBuffer.append(" int default 0,");
            tableBuffer.append(MESSAGE_AT_LST);
            tableBuffer.append(" text");
            tableBuffer.append(")");

            execSQL(db, tableBuffer.toString());

            // These indexes are plain, not unique. For tables created here, duplicate checking
            // rests on queryMessageOfThreadById inside insertMessage.
            execSQL(db, "CREATE INDEX IF NOT EXISTS IDX1_"
                    + MESSAGE_TABLE_NAME_STRING + onconid + " ON "
                    + MESSAGE_TABLE_NAME_STRING + onconid
                    + " (" + MESSAGE_PACKET_ID_STRING + ")");

            execSQL(db, "CREATE INDEX IF NOT EXISTS IDX2_"
                    + MESSAGE_TABLE_NAME_STRING + onconid + " ON "
                     + MESSAGE_TABLE_NAME_STRING + onconid
                     + " (" + MESSAGE_SEND_STATUS_INT + ")");

            execSQL(db, "CREATE INDEX IF NOT EXISTS IDX3_"
                     + MESSAGE_TABLE_NAME_STRING + onconid + " ON "
                     + MESSAGE_TABLE_NAME_STRING + onconid
                     + " (" + MESSAGE_TIME_LONG + ")");
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 消息撤回
     *
     * @param threadId
     * @param packetId
     * @return
     */
    public synchronized SIXmppMessage repealMessage(String threadId,
            String packetId) {
        SIXmppMessage mXmppMessage = null;
        try {
            // A recall replaces a stored message with an empty TYPE_REPEAL entry. The message is
            // looked up first; if no row has this packet id, the method returns null without
            // writing anything.
            mXmppMessage = queryMessageOfThreadById(threadId, packetId, mUsername);
            if (mXmppMessage == null) {
                return null;
            }
            // The transaction covers both the message update and the counter decrement, so they
            // commit together or not at all.
            db.beginTransaction();
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.MESSAGE_TEXT_CONTENT_STRING, "");
            values.put(IMDataDBHelper.MESSAGE_CONTENT_TYPE_INT,
                    SIXmppMessage.ContentType.TYPE_REPEAL.ordinal());
            mXmppMessage.textContent = "";
            mXmppMessage.contentType = ContentType.TYPE_REPEAL;

            // A recalled message that was still unread must stop counting, so its flag becomes '0'
            // and the thread counter drops by one. Example: newmsgcount 3 with this message unread
            // becomes 2.
            if ("1".equals(mXmppMessage.newMsgFlag)) {
                mXmppMessage.newMsgFlag = "0";
                values.put(IMDataDBHelper.MESSAGE_NEW_MSG_FLAG, "0");
                String sql = "update " + IMDataDBHelper.IM_THREAD_TABLE_NAME_STRING + " set "
                        + IMDataDBHelper.IM_THREAD_NEWMSGCOUNT
                        + "=" + IMDataDBHelper.IM_THREAD_NEWMSGCOUNT + "-1 where "
                        + IMDataDBHelper.IM_THREAD_ID_STRING + "=?";
                db.execSQL(sql, new String[] { threadId });
            }
            // Only the text, the content type and, if it was cleared, the flag change; the media
            // columns keep their values.
            db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING + onconid,
                    values,
                    IMDataDBHelper.MESSAGE_PACKET_ID_STRING + "=?",
                    new String[] { packetId });
            // If anything above throws, this line is skipped and endTransaction rolls back. The
            // returned object still carries the fields changed earlier.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
        return mXmppMessage;
    }

    /**
     * insertMessage
     *
     * @param threadId
     * @param message
     * @return true插入成功 false插入失败
     */
    public synchronized boolean insertMessage(String threadId,
            String nickname, SIXmppMessage message, Type threadType) {
        try {
            // Duplicate check by packet id: a message that is already stored returns true without
            // writing, so a redelivered packet neither adds a row nor raises the unread count.
            SIXmppMessage mXmppMessage = queryMessageOfThreadById(threadId,
                    message.id, mUsername);
            if (mXmppMessage != null) {
                // 消息重复返回true
                return true;
            }
            // Read before the transaction starts. insertThread uses it to choose between updating
            // the existing thread row and inserting a new one.
            boolean isTheadExist = isThreadExists(threadId);

            db.beginTransaction();

            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            // Ensures the thread's table exists; queryMessageOfThreadById has normally created it
            // already.
            createTableBeforInsert(db, onconid);

            ContentValues values = new ContentValues();
            // Null string fields are left out of the row, so those columns stay NULL. The enum
            // fields used below are dereferenced without checks, and a null one makes the call
            // fail and return false.
            if (message.id != null) {
                values.put(MESSAGE_PACKET_ID_STRING, message.id);
            }
            if (message.from != null) {
                values.put(MESSAGE_FROM_STRING, message.from);
            }
            if (message.to != null) {
                values.put(MESSAGE_TO_STRING, message.to);
            }
            values.put(MESSAGE_CONTENT_TYPE_INT, message.contentType.ordinal());
            values.put(MESSAGE_TIME_LONG, message.time);
            if (message.textContent != null) {
                values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
            }
            if (message.imageName != null) {
                values.put(MESSAGE_IMAGE_NAME_STRING, message.imageName);
            }
            if (message.audioName != null) {
                values.put(MESSAGE_AUDIO_NAME_STRING, message.audioName);
            }
            if (message.videoName != null) {
                values.put(MESSAGE_VIDEO_NAME_STRING, message.videoName);
            }
            if (message.imagePath != null) {
                values.put(MESSAGE_IMAGE_PATH_STRING, message.imagePath);
            }
            if (message.thumbnailPath != null) {
                values.put(MESSAGE_THUMBNAIL_PATH_STRING, message.thumbnailPath);
            }
            if (message.audioPath != null) {
                values.put(MESSAGE_AUDIO_PATH_STRING, message.audioPath);
            }
            if (message.videoPath != null) {
                values.put(MESSAGE_VIDEO_PATH_STRING, message.videoPath);
            }
            if (message.imageFileId != null) {
                values.put(MESSAGE_IMAGE_ID_STRING,
                        message.imageFileId == null ? "" : message.imageFileId);
            }
            if (message.thumbnailFileId != null) {
                values.put(
                        MESSAGE_THUMBNAIL_ID_STRING,
                        message.thumbnailFileId == null ? ""
                                : message.thumbnailFileId);
            }
            if (message.audioFileId != null) {
                values.put(MESSAGE_AUDIO_ID_STRING, message.audioFileId);
            }
            if (message.videoFileId != null) {
                values.put(MESSAGE_VIDEO_ID_STRING, message.videoFileId);
            }
            values.put(MESSAGE_IMAGE_SIZE_LONG, message.imageFileSize);
            values.put(MESSAGE_AUDIO_SIZE_LONG, message.audioFileSize);
            values.put(MESSAGE_VIDEO_SIZE_LONG, message.videoFileSize);
            values.put(MESSAGE_SOURCE_TYPE_INT, message.sourceType.ordinal());
            values.put(MESSAGE_SEND_STATUS_INT, message.status.ordinal());
            values.put(MESSAGE_DEVICE_INT, message.device.ordinal());

            // A snapTime of 0 is stored as "2", the same value as the column default.
            values.put(IMDataDBHelper.MESSAGE_SNAP_TIME, String.valueOf(message.snapTime == 0 ? 2 : message.snapTime));
            // newMsgFlag is stored as given; "1" marks the message unread and also makes
            // insertThread count it.
            values.put(IMDataDBHelper.MESSAGE_NEW_MSG_FLAG, message.newMsgFlag);

            values.put(IMDataDBHelper.MESSAGE_URGE_STATUS_INT,
                    message.urgestatus.ordinal());

            // Joins the mention list without a trailing comma. Example: ["a","b","c"] becomes
            // "a,b,c"; a null or empty list leaves the column NULL.
            if (message.atList != null && message.atList.size() > 0) {
                StringBuffer atstr = new StringBuffer();
                for (int x = 0; x < message.atList.size(); x++) {
                    if (x == message.atList.size() - 1) {
                        atstr.append(message.atList.get(x));
                    }
                    else {
                        atstr.append(message.atList.get(x) + ",");
                    }
                }
                values.put(IMDataDBHelper.MESSAGE_AT_LST, atstr.toString());
            }

            // Runs on the same connection and inside the same transaction as the thread update
            // below.
            db.insert(MESSAGE_TABLE_NAME_STRING + onconid, null, values);

            // 更新或插入会话
            insertThread(isTheadExist, threadId, nickname, message, threadType);

            db.setTransactionSuccessful();

        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // false is returned only when something throws, and endTransaction in the finally
            // block then rolls the transaction back.
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Updates the conversation row after a message insert. Its own catch logs and swallows errors,
     * so a failed thread update does not roll back the message row written by insertMessage. The
     * compiled statements keep their bindings between runs, so each branch rebinds every parameter
     * it uses.
     */
    private void insertThread(boolean isTheadExist, String threadId,
            String nickname, SIXmppMessage message, Type threadType) {
        try {
            if (isTheadExist) {
                // Only unread messages raise the counter.
                if ("1".equals(message.newMsgFlag)) {
                    threadUpdateStatement.bindString(1, threadId);
                    threadUpdateStatement.executeUpdateDelete();
                }

                // Sets at_state to 1 when the local username is in the mention list. One match is
                // enough, so the loop breaks after a single update.
                if (message.atList != null && message.atList.size() > 0) {
                    for (int x = 0; x < message.atList.size(); x++) {
                        if (message.atList.get(x).equals(mUsername)) {
                            threadUpdateAtSatateStatement.bindLong(1, 1);
                            threadUpdateAtSatateStatement.bindString(2,
                                    threadId);
                            threadUpdateAtSatateStatement.executeUpdateDelete();
                            break;
                        }
                    }
                }
            } else {
                // For a new thread, all five parameters are bound in the column order of the
                // compiled INSERT.
                threadInsertStatement.bindString(1, threadId);
                // An empty or null nickname falls back to the thread id.
                threadInsertStatement
                        .bindString(
                                2,
                                !TextUtils.isEmpty(nickname) ? nickname
                                        : threadId);
                // The type is stored as ordinal text such as "0", or "" when the type is null,
                // which the query methods treat as unknown.
                threadInsertStatement
                        .bindString(3, threadType == null ? "" : ""
                                + threadType.ordinal());

                // The counter starts at 1 for an unread first message and at 0 otherwise. at_state
                // starts at 1 when the local user is mentioned.
                threadInsertStatement.bindLong(4,
                        ("1".equals(message.newMsgFlag)) ? 1L : 0L);
                threadInsertStatement.bindLong(5,
                        (message.atList != null && message.atList.contains(mUsername)) ? 1L : 0L);

                threadInsertStatement.executeInsert();
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the thread table has a row for this id. On error it logs and returns
     * false, which sends insertThread down the insert branch.
     */
    private boolean isThreadExists(String threadId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + IM_THREAD_ID_STRING + " FROM "
                    + IM_THREAD_TABLE_NAME_STRING + " WHERE "
                    + IM_THREAD_ID_STRING + "=?", new String[] { threadId });
            int count = cursor.getCount();
            if (count > 0) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Overwrites the nickname, even with null, and the stored type. A null type is stored as "",
     * so later reads infer the type again.
     */
    public void updateThread(String onconid, String nickname, Type threadType) {
        try {
            String where = IM_THREAD_ID_STRING + " = ?";
            String[] args = { onconid };
            ContentValues values = new ContentValues();
            values.put(IM_THREAD_NICKNAME_STRING, nickname);
            if (threadType == null) {
                values.put(IM_THREAD_TYPE, "");
            } else {
                values.put(IM_THREAD_TYPE, "" + threadType.ordinal());
            }
            db.update(IM_THREAD_TABLE_NAME_STRING, values, where, args);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Writes any integer into at_state; this is how the mention flag set by insertThread gets
     * cleared.
     */
    public void updateThreadAtStatus(String onconid, int atStatus) {
        try {
            String where = IM_THREAD_ID_STRING + " = ?";
            String[] args = { onconid };
            ContentValues values = new ContentValues();
            values.put(IM_THREAD_AT_STATE, atStatus);
            db.update(IM_THREAD_TABLE_NAME_STRING, values, where, args);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * bulidMessage更新
     *
     * @param threadId
     * @param message
     */
    public synchronized void updateMessage(String threadId, SIXmppMessage message) {
        // Rewrites a stored message, matched by packet id, from the given object. Null string
        // fields are skipped and keep their stored values, while times, sizes and enum ordinals
        // are always written. newmsgflag, read_ids, noread_count and at_list are not touched. The
        // table is not created first, so an unknown thread fails inside the catch.
        try {
            String where = MESSAGE_PACKET_ID_STRING + " = ?";
            String[] args = { message.id };
            ContentValues values = new ContentValues();
            if (message.id != null) {
                values.put(MESSAGE_PACKET_ID_STRING, message.id);
            }
            if (message.from != null) {
                values.put(MESSAGE_FROM_STRING, message.from);
            }
            if (message.to != null) {
                values.put(MESSAGE_TO_STRING, message.to);
            }
            values.put(MESSAGE_CONTENT_TYPE_INT, message.contentType.ordinal());
            values.put(MESSAGE_TIME_LONG, message.time);
            if (message.textContent != null) {
                values.put(MESSAGE_TEXT_CONTENT_STRING, message.textContent);
            }
            if (message.imageName != null) {
                values.put(MESSAGE_IMAGE_NAME_STRING, message.imageName);
            }
            if (message.audioName != null) {
                values.put(MESSAGE_AUDIO_NAME_STRING, message.audioName);
            }
            if (message.videoName != null) {
                values.put(MESSAGE_VIDEO_NAME_STRING, message.videoName);
            }
            if (message.imagePath != null) {
                values.put(MESSAGE_IMAGE_PATH_STRING, message.imagePath);
            }
            if (message.thumbnailPath != null) {
                values.put(MESSAGE_THUMBNAIL_PATH_STRING, message.thumbnailPath);
            }
            if (message.audioPath != null) {
                values.put(MESSAGE_AUDIO_PATH_STRING, message.audioPath);
            }
            if (message.videoPath != null) {
                values.put(MESSAGE_VIDEO_PATH_STRING, message.videoPath);
            }
            if (message.imageFileId != null) {
                values.put(MESSAGE_IMAGE_ID_STRING,
                        message.imageFileId == null ? "" : message.imageFileId);
            }
            if (message.thumbnailFileId != null) {
                values.put(
                        MESSAGE_THUMBNAIL_ID_STRING,
                        message.thumbnailFileId == null ? ""
                                : message.thumbnailFileId);
            }
            if (message.audioFileId != null) {
                values.put(MESSAGE_AUDIO_ID_STRING, message.audioFileId);
            }
            if (message.videoFileId != null) {
                values.put(MESSAGE_VIDEO_ID_STRING, message.videoFileId);
            }
            values.put(MESSAGE_IMAGE_SIZE_LONG, message.imageFileSize);
            values.put(MESSAGE_AUDIO_SIZE_LONG, message.audioFileSize);
            values.put(MESSAGE_VIDEO_SIZE_LONG, message.videoFileSize);
            values.put(MESSAGE_SOURCE_TYPE_INT, message.sourceType.ordinal());
            values.put(MESSAGE_SEND_STATUS_INT, message.status.ordinal());
            values.put(MESSAGE_DEVICE_INT, message.device.ordinal());
            values.put(IMDataDBHelper.MESSAGE_SNAP_TIME, String
                    .valueOf(message.snapTime == 0 ? 2 : message.snapTime));
            values.put(IMDataDBHelper.MESSAGE_URGE_STATUS_INT,
                    message.urgestatus.ordinal());

            // Uses the same table name derivation as insertMessage, so threadId must be the raw
            // id.
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            db.update(MESSAGE_TABLE_NAME_STRING + onconid, values, where, args);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageStatusError
     *
     * @param threadId
     * @param packetId
     */
    public void updateMessageStatusError(String threadId, String packetId) {
        // Marks a message as failed only while it is still DRAFT, so a message that was already
        // sent, arrived or read is not downgraded.
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_SEND_STATUS_INT + "="
                    + SIXmppMessage.SendStatus.STATUS_ERROR.ordinal() + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?"
                    + " AND " + MESSAGE_SEND_STATUS_INT + "="
                    + SIXmppMessage.SendStatus.STATUS_DRAFT.ordinal();
            db.execSQL(sql, new Object[] { packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageStatusSended
     *
     * @param threadId
     * @param packetId
     */
    public void updateMessageStatusSended(String threadId, String packetId) {
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            // Sets SENT unless the row is already ARRIVED or READED. Example: a row at ARRIVED
            // that receives a late send acknowledgement stays ARRIVED.
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_SEND_STATUS_INT + "="
                    + SIXmppMessage.SendStatus.STATUS_SENT.ordinal() + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?"
                    + " AND " + MESSAGE_SEND_STATUS_INT + "<>"
                    + SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal()
                    + " AND " + MESSAGE_SEND_STATUS_INT + "<>"
                    + SIXmppMessage.SendStatus.STATUS_READED.ordinal();
            db.execSQL(sql, new Object[] { packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * updateMessageStatusArrived
     *
     * @param threadId
     * @param packetId
     */
    public void updateMessageStatusArrived(String threadId, String packetId) {
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            // Sets ARRIVED unless the row is already READED, so a late delivery receipt cannot
            // undo a read.
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_SEND_STATUS_INT + "="
                    + SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal() + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?"
                    + " AND " + MESSAGE_SEND_STATUS_INT + "<>"
                    + SIXmppMessage.SendStatus.STATUS_READED.ordinal();
            db.execSQL(sql, new Object[] { packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * updateMessageStatusReaded
     *
     * @param threadId
     * @param packetId
     */
    public void updateMessageStatusReaded(String threadId, String packetId) {
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            // The extra condition makes the update a no-op for rows that are already READED.
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_SEND_STATUS_INT + "="
                    + SIXmppMessage.SendStatus.STATUS_READED.ordinal() + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?"
                    + " AND " + MESSAGE_SEND_STATUS_INT + "<>"
                    + SIXmppMessage.SendStatus.STATUS_READED.ordinal();
            db.execSQL(sql, new Object[] { packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * @param threadId
     * @param message
     */
    public void updateMessageStatusUnReaded(String threadId,
            SIXmppMessage message, Type threadType) {
        // Sets the stored flag to '1', then reuses insertThread's existing-thread branch. That
        // branch checks the flag on the passed object, not on the row, so the thread counter rises
        // only when message.newMsgFlag is "1"; it can also set at_state. The nickname argument is
        // not read on that branch.
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_NEW_MSG_FLAG + "= '1' WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?";
            db.execSQL(sql, new Object[] { message.id });
            insertThread(true, threadId, threadId, message, threadType);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * updateMessageSendTime
     *
     * @param threadId
     * @param packetId
     * @param sendTime
     */
    public void updateMessageSendTime(String threadId, String packetId,
            long sendTime) {
        // Changes only the time column of the row with this packet id, which moves the message in
        // every time-ordered query.
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String where = MESSAGE_PACKET_ID_STRING + "=?";
            String[] args = { packetId };
            ContentValues values = new ContentValues();
            values.put(MESSAGE_TIME_LONG, sendTime);
            db.update(MESSAGE_TABLE_NAME_STRING + onconid, values, where, args);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageThumbnailPath
     *
     * @param threadId
     * @param packetId
     * @param thumbnailPath
     */
    public void updateMessageThumbnailPath(String threadId, String packetId,
            String thumbnailPath) {
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            // The path update binds both values as arguments; an unknown packet id updates no
            // rows.
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_THUMBNAIL_PATH_STRING + "=?" + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?";
            db.execSQL(sql, new Object[] { thumbnailPath, packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageImagePath
     *
     * @param threadId
     * @param packetId
     * @param imagePath
     */
    public void updateMessageImagePath(String threadId, String packetId, String imagePath) {
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_IMAGE_PATH_STRING + "=?" + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?";
            db.execSQL(sql, new Object[] { imagePath, packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageAudioPath
     *
     * @param threadId
     * @param packetId
     * @param audioPath
     */
    public void updateMessageAudioPath(String threadId, String packetId,
            String audioPath) {
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_AUDIO_PATH_STRING + "=?" + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?";
            db.execSQL(sql, new Object[] { audioPath, packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageSnaptime
     *
     * @param threadId
     * @param packetId
     * @param snaptime
     */
    public void updateMessageSnaptime(String threadId, String packetId,
            String snaptime) {
        try {
            // snaptime is a text column, so the value is bound exactly as given.
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "UPDATE " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " SET " + MESSAGE_SNAP_TIME + "=?" + " WHERE "
                    + MESSAGE_PACKET_ID_STRING + "=?";
            db.execSQL(sql, new Object[] { snaptime, packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * updateMessageReadids
     *
     * @param threadId
     * @param packetId
     * @param readids
     */
    public synchronized void updateMessageReadids(String threadId, String packetId, String readids) {
        // Stores the read-receipt JSON and, when it holds a non-null noreadlist array, that
        // array's length as noread_count. Example: {"noreadlist":["a","b"]} stores "2", and an
        // empty array stores "0" and also sets the status to READED. Text that is not valid JSON
        // throws before the update, so nothing is written, not even read_ids.
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String where = MESSAGE_PACKET_ID_STRING + "=?";
            String[] args = { packetId };
            ContentValues values = new ContentValues();
            values.put(MESSAGE_READ_IDS, readids);

            // An empty or null string skips parsing, and read_ids is stored as given.
            if (!TextUtils.isEmpty(readids)) {
                JSONObject json = new JSONObject(readids);
                if (json.has("noreadlist") && !json.isNull("noreadlist")) {
                    values.put(MESSAGE_NOREAD_COUNT, "" + json.getJSONArray("noreadlist").length());
                    if (json.getJSONArray("noreadlist").length() == 0) {
                        values.put(MESSAGE_SEND_STATUS_INT, SIXmppMessage.SendStatus.STATUS_READED.ordinal());
                    }
                }
            }

            db.update(MESSAGE_TABLE_NAME_STRING + onconid, values, where, args);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the message with this packet id, or null. It creates the table first, so a thread
     * seen for the first time gives null instead of an error; any other error also gives null
     * without logging. insertMessage and repealMessage branch on this null. fromid is the local
     * party and is passed on to cursor2Message.
     */
    public SIXmppMessage queryMessageOfThreadById(String threadId, String packetId, String fromid) {
        Cursor cursor = null;
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            String sql = "SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
                    + onconid + " where " + MESSAGE_PACKET_ID_STRING + "=?";
            cursor = db.rawQuery(sql, new String[] { packetId });
            if (cursor != null && cursor.moveToFirst()) {
                return cursor2Message(threadId, cursor, fromid);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns the newest message by time, with ties broken by the higher _id. The table is not
     * created here, so an unknown thread logs an error and returns null.
     */
    public SIXmppMessage getLatestMsgById(String threadId, String fromid) {
        Cursor cursor = null;
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
                    + onconid + " order by " + MESSAGE_TIME_LONG + " desc, " + MESSAGE_KEY_ID + " desc limit 1";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor2Message(threadId, cursor, fromid);
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Counts rows by opening a cursor over the whole table and taking getCount; returns 0 for an
     * empty table and on error.
     */
    public synchronized int queryMsgCount(String threadId) {
        Cursor cursor = null;
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            String sql = "SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
                    + onconid;
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                return cursor.getCount();
            }
            return 0;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns up to rows rows with no ORDER BY, so the order is whatever SQLite yields. Returns an
     * empty list for an empty table and null on error.
     */
    public synchronized ArrayList<SIXmppMessage> queryMsgByPage(String threadId, String fromid, int rows) {
        Cursor cursor = null;
        try {
            ArrayList<SIXmppMessage> al = new ArrayList<SIXmppMessage>();
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            String sql = "SELECT * FROM " + MESSAGE_TABLE_NAME_STRING
                    + onconid + " LIMIT " + rows;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, fromid);
                    al.add(message);
                } while (cursor.moveToNext());
            }
            return al;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Pages through a thread's messages. order is pasted into the SQL for both sort keys and is
     * expected to be "asc" or "desc"; offset rows are skipped first. Example: offset 20, rows 10
     * and "desc" return the 21st to 30th newest messages. The list is created before the try, so
     * errors give an empty list rather than null.
     */
    public synchronized ArrayList<SIXmppMessage> queryMsgByLimit(String threadId, String fromid, int offset, int rows, String order) {
        Cursor cursor = null;
        ArrayList<SIXmppMessage> al = new ArrayList<SIXmppMessage>();
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            cursor = db.rawQuery("SELECT * FROM "
                    + MESSAGE_TABLE_NAME_STRING + onconid + " ORDER BY "
                    + MESSAGE_TIME_LONG + " " + order + "," + MESSAGE_KEY_ID + " " + order + "  LIMIT " + offset + ","
                    + rows, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, fromid);
                    al.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return al;
    }

    /**
     * queryAllMessageOfThread 查询某个会话最近的至多maxCount条消息,按时间升序排列
     *
     * @param threadId
     * @return
     */
    public synchronized ArrayList<SIXmppMessage> queryAllMessageOfThread(String threadId, int maxCount, String fromid) {
        // Returns the newest maxCount messages in ascending time order. The query sorts ascending,
        // and the loop starts at the last row, walks back and inserts each message at index 0.
        // Example: rows t1 to t5 with maxCount 3 visit t5, t4 and t3 and return [t3, t4, t5].
        // maxCount 0 gives an empty list, because the check comes before the first add. Returns
        // null on error, including when the table is missing.
        Cursor cursor = null;
        try {
            ArrayList<SIXmppMessage> al = new ArrayList<SIXmppMessage>();
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            cursor = db
                    .rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + onconid + " order by "
                            + MESSAGE_TIME_LONG, null);
            if (cursor != null && cursor.moveToLast()) {
                int x = 0;
                do {
                    if (x >= maxCount) {
                        break;
                    }
                    SIXmppMessage message = cursor2Message(threadId, cursor, fromid);
                    al.add(0, message);
                    x++;
                } while (cursor.moveToPrevious() == true);
            }
            return al;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;

    }

    /**
     * 查询所有图片消息
     *
     * @param threadId
     * @return
     */
    public synchronized ArrayList<SIXmppMessage> queryAllImageMsgOfThread(String threadId, String fromid) {
        // Returns every image message in ascending time order; walking backward and inserting at
        // index 0 rebuilds the query's order. Returns null on error.
        Cursor cursor = null;
        try {
            ArrayList<SIXmppMessage> al = new ArrayList<SIXmppMessage>();
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            cursor = db
                    .rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + onconid + " where "
                            + MESSAGE_CONTENT_TYPE_INT + " = "
                            + SIXmppMessage.ContentType.TYPE_IMAGE.ordinal()
                            + " order by "
                            + MESSAGE_TIME_LONG, null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, fromid);
                    al.add(0, message);
                } while (cursor.moveToPrevious() == true);
            }
            return al;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;

    }

    /**
     * 查询所有未读拆红包消息
     *
     * @param threadId
     * @return
     */
    public synchronized ArrayList<SIXmppMessage> queryAllUnreadLuckyPacketMsgOfThread(
            String threadId, String fromid) {
        // Returns unread received messages of type TYPE_LUCKY_PACKET_SEND, oldest first. The
        // source ordinal is compared as quoted text, and SQLite applies the int column's numeric
        // affinity to the literal, so '1' matches a stored 1.
        Cursor cursor = null;
        try {
            ArrayList<SIXmppMessage> al = new ArrayList<SIXmppMessage>();
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            cursor = db
                    .rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + onconid + " where "
                            + MESSAGE_CONTENT_TYPE_INT + " = "
                            + SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_SEND.ordinal()
                            + " and " + MESSAGE_NEW_MSG_FLAG + " = '1'"
                            + " and " + MESSAGE_SOURCE_TYPE_INT + " = '"
                            + SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() + "'"
                            + " order by "
                            + MESSAGE_TIME_LONG, null);
            if (cursor != null && cursor.moveToLast()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, fromid);
                    al.add(0, message);
                } while (cursor.moveToPrevious() == true);
            }
            return al;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;

    }

    /**
     * queryThread
     *
     * @param threadId
     * @return
     */
    public SIXmppThreadInfo queryThread(String threadId) {
        // Returns the thread row for this id, or null when there is none or on error. The while
        // loop runs at most once because of the break. Unlike queryAllThreads, it does not read
        // at_state.
        SIXmppThreadInfo threadInfo = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_THREAD_TABLE_NAME_STRING
                    + " WHERE " + IM_THREAD_ID_STRING + "=?",
                    new String[] { threadId });
            while (cursor.moveToFirst()) {
                threadInfo = new SIXmppThreadInfo();
                threadInfo.username = cursor.getString(cursor
                        .getColumnIndex(IM_THREAD_ID_STRING));
                threadInfo.nickname = cursor.getString(cursor
                        .getColumnIndex(IM_THREAD_NICKNAME_STRING));
                threadInfo.newmsgcount = cursor.getInt(cursor
                        .getColumnIndex(IM_THREAD_NEWMSGCOUNT));

                // If reading the type column fails, threadType stays null and falls through to the
                // inference below.
                String threadType = null;
                try {
                    threadType = cursor.getString(cursor
                            .getColumnIndex(IM_THREAD_TYPE));
                } catch (Exception e) {
                }
                // A stored ordinal takes precedence. Otherwise the type is inferred: an id present
                // in the group table is GROUP, an id containing a comma is BATCH, and anything
                // else is P2P. Example: a stored "" and the id "a,b" with no group row give BATCH.
                if (("" + SIXmppThreadInfo.Type.GROUP.ordinal()).equals(threadType)) {
                    threadInfo.type = SIXmppThreadInfo.Type.GROUP;
                } else if (("" + SIXmppThreadInfo.Type.BATCH.ordinal()).equals(threadType)) {
                    threadInfo.type = SIXmppThreadInfo.Type.BATCH;
                } else if (("" + SIXmppThreadInfo.Type.P2P.ordinal()).equals(threadType)) {
                    threadInfo.type = SIXmppThreadInfo.Type.P2P;
                } else if (group_isGroup(threadInfo.username)) {
                    threadInfo.type = SIXmppThreadInfo.Type.GROUP;
                } else if (threadInfo.username.indexOf(",") > -1) {
                    threadInfo.type = SIXmppThreadInfo.Type.BATCH;
                } else {
                    threadInfo.type = SIXmppThreadInfo.Type.P2P;
                }

                break;
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            return null;
        } finally {
            closeCursor(cursor);
        }
        return threadInfo;
    }

    /**
     * Lists every thread with its counter, at_state and resolved type. Returns an empty list when
     * there are none and null on error. Each row whose stored type is unknown costs one
     * group_isGroup query.
     */
    public synchronized ArrayList<SIXmppThreadInfo> queryAllThreads() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM "
                    + IM_THREAD_TABLE_NAME_STRING, null);
            ArrayList<SIXmppThreadInfo> threadInfos = new ArrayList<SIXmppThreadInfo>();
            if (cursor.moveToFirst()) {
                do {
                    SIXmppThreadInfo threadInfo = new SIXmppThreadInfo();
                    threadInfo.username = cursor.getString(cursor
                            .getColumnIndex(IM_THREAD_ID_STRING));
                    threadInfo.nickname = cursor.getString(cursor
                            .getColumnIndex(IM_THREAD_NICKNAME_STRING));
                    threadInfo.newmsgcount = cursor.getInt(cursor
                            .getColumnIndex(IM_THREAD_NEWMSGCOUNT));

                    threadInfo.atStatus = cursor.getInt(cursor
                            .getColumnIndex(IM_THREAD_AT_STATE));

                    String threadType = null;
                    try {
                        threadType = cursor.getString(cursor
                                .getColumnIndex(IM_THREAD_TYPE));
                    } catch (Exception e) {
                    }
                    if (("" + SIXmppThreadInfo.Type.GROUP.ordinal()).equals(threadType)) {
                        threadInfo.type = SIXmppThreadInfo.Type.GROUP;
                    } else if (("" + SIXmppThreadInfo.Type.BATCH.ordinal())
                            .equals(threadType)) {
                        threadInfo.type = SIXmppThreadInfo.Type.BATCH;
                    } else if (("" + SIXmppThreadInfo.Type.P2P.ordinal()).equals(threadType)) {
                        threadInfo.type = SIXmppThreadInfo.Type.P2P;
                    } else if (group_isGroup(threadInfo.username)) {
                        threadInfo.type = SIXmppThreadInfo.Type.GROUP;
                    } else if (threadInfo.username.indexOf(",") > -1) {
                        threadInfo.type = SIXmppThreadInfo.Type.BATCH;
                    } else {
                        threadInfo.type = SIXmppThreadInfo.Type.P2P;
                    }

                    threadInfos.add(threadInfo);
                } while (cursor.moveToNext());
            }
            return threadInfos;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Upgrade-time variant that reads through the given handle. It fills only id, nickname and
     * type, and onUpgrade's recount uses only the id.
     */
    private synchronized ArrayList<SIXmppThreadInfo> queryAllThreads(
            SQLiteDatabase db2) {
        Cursor cursor = null;
        try {
            cursor = db2.rawQuery("SELECT * FROM "
                    + IM_THREAD_TABLE_NAME_STRING, null);
            ArrayList<SIXmppThreadInfo> threadInfos = new ArrayList<SIXmppThreadInfo>();
            if (cursor.moveToFirst()) {
                do {
                    SIXmppThreadInfo threadInfo = new SIXmppThreadInfo();
                    threadInfo.username = cursor.getString(cursor
                            .getColumnIndex(IM_THREAD_ID_STRING));
                    threadInfo.nickname = cursor.getString(cursor
                            .getColumnIndex(IM_THREAD_NICKNAME_STRING));
                    String threadType = null;
                    try {
                        threadType = cursor.getString(cursor
                                .getColumnIndex(IM_THREAD_TYPE));
                    } catch (Exception e) {
                    }
                    if (("" + SIXmppThreadInfo.Type.GROUP.ordinal()).equals(threadType)) {
                        threadInfo.type = SIXmppThreadInfo.Type.GROUP;
                    } else if (("" + SIXmppThreadInfo.Type.BATCH.ordinal())
                            .equals(threadType)) {
                        threadInfo.type = SIXmppThreadInfo.Type.BATCH;
                    } else if (("" + SIXmppThreadInfo.Type.P2P.ordinal()).equals(threadType)) {
                        threadInfo.type = SIXmppThreadInfo.Type.P2P;
                    } else if (group_isGroup(threadInfo.username)) {
                        threadInfo.type = SIXmppThreadInfo.Type.GROUP;
                    } else if (threadInfo.username.indexOf(",") > -1) {
                        threadInfo.type = SIXmppThreadInfo.Type.BATCH;
                    } else {
                        threadInfo.type = SIXmppThreadInfo.Type.P2P;
                    }

                    threadInfos.add(threadInfo);
                } while (cursor.moveToNext());
            }
            return threadInfos;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;

    }

    /**
     * Sums count(*) over every table whose lower-cased name starts with "m_". This is a prefix
     * test, not LIKE, so the '_' is literal. A failing table is logged and skipped.
     */
    public synchronized int queryAllThreadsMessageCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master "
                    + "WHERE type='table' ORDER BY name;", null);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)) {
                        String sql = "SELECT count(*) from "
                                + name.toLowerCase();
                        net.sqlcipher.Cursor cursor1 = null;
                        try {
                            cursor1 = db.rawQuery(sql, null);
                            if (cursor1 != null) {
                                try {
                                    if (cursor1.moveToFirst()) {
                                        count += cursor1.getInt(0);
                                    }
                                } catch (Exception e) {
                                    Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                        } finally {
                            closeCursor(cursor1);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * deleteMessage
     *
     * @param threadId
     * @param packetId
     */
    public synchronized void deleteMessage(String threadId, String packetId) {
        // Removes the message row only; the thread's unread counter is not adjusted.
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "DELETE FROM " + MESSAGE_TABLE_NAME_STRING + onconid
                    + " WHERE " + MESSAGE_PACKET_ID_STRING + "=?";
            db.execSQL(sql, new Object[] { packetId });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * deleteThread
     *
     * @param threadId
     */
    public synchronized void deleteThread(String threadId) {
        // Removes the thread row and drops its whole message table; any group row with the same id
        // stays.
        try {
            String where = IM_THREAD_ID_STRING + " = ?";
            String[] args = { threadId };
            db.delete(IM_THREAD_TABLE_NAME_STRING, where, args);
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            String sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING
                    + onconid;
            db.execSQL(sql);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * deleteAllThreads
     */
    public synchronized void deleteAllThreads() {
        // Drops every table whose name starts with "m_", including group message tables, and then
        // empties the thread table. Group, p2p and group-property rows are kept. A failure part
        // way through leaves the tables dropped so far gone.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master "
                    + "WHERE type='table' ORDER BY name;", null);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)) {
                        String sql = "DROP TABLE IF EXISTS " + name;
                        db.execSQL(sql);
                    }
                } while (cursor.moveToNext());
            }
            db.delete(IM_THREAD_TABLE_NAME_STRING, null, null);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * deleteAllThreadsExceptMsgs
     */
    public synchronized void deleteAllThreadsExceptMsgs() {
        // Empties the thread table but keeps every message table, so a later insertMessage on an
        // old thread creates a new thread row.
        try {
            db.delete(IM_THREAD_TABLE_NAME_STRING, null, null);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Deletes messages older than time from every message table. A table left empty is dropped,
     * any thread whose hashed id names that table is deleted through deleteThread, and those
     * thread ids are returned. time is bound as text, and SQLite converts it to a number for the
     * comparison with the int column.
     */
    public synchronized ArrayList<String> deleteAllThreadsMessageByTime(String time) {
        ArrayList<String> threadids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT name FROM sqlite_master "
                    + "WHERE type='table' ORDER BY name;", null);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    if (name.toLowerCase().startsWith(MESSAGE_TABLE_NAME_STRING)) {
                        String sql = "DELETE from " + name.toLowerCase() + " WHERE " + MESSAGE_TIME_LONG + " < ?";
                        db.execSQL(sql, new Object[] { time });

                        // Fetches at most one id, which is enough to test whether the table is now
                        // empty.
                        String sql1 = "SELECT " + MESSAGE_KEY_ID + " from " + name.toLowerCase() + " LIMIT 1";
                        net.sqlcipher.Cursor cursor1 = null;
                        try {
                            cursor1 = db.rawQuery(sql1, null);
                            if (cursor1 != null) {
                                try {
                                    if (cursor1.getCount() == 0) {
                                        // 删当前表的会话
                                        ArrayList<SIXmppThreadInfo> threads = queryAllThreads();
                                        // queryAllThreads runs once for each emptied table. The
                                        // monitor is reentrant, so calling synchronized methods
                                        // from here does not block.
                                        for (int x = 0; x < threads.size(); x++) {
                                            String threadid = threads.get(x).username;
                                            String onconid = MESSAGE_TABLE_NAME_STRING + MD5
                                                    .bytes2hex(MD5.md5(threadid.getBytes()));
                                            if (onconid.toLowerCase().equals(name.toLowerCase())) {
                                                threadids.add(threadid);
                                                deleteThread(threadid);
                                            }
                                        }

                                        // 删当前表
                                        String sql_drop = "DROP TABLE IF EXISTS " + name.toLowerCase();
                                        // Drops the table even when no thread row matched; after
                                        // deleteThread has run it is a no-op because of IF EXISTS.
                                        db.execSQL(sql_drop);
                                    }
                                } catch (Exception e) {
                                    Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
                        } finally {
                            closeCursor(cursor1);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return threadids;
    }

    /**
     * Inserts or updates a full group record, including owners and members, then ensures the
     * group's message table exists. A null group or a null id returns at once.
     */
    public synchronized void group_insertGroup(SIXmppGroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        Cursor cursor = null;
        try {
            if (groupInfo.groupid == null) {
                return;
            }
            cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
                    + IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
                    + "=?", new String[] { groupInfo.groupid });
            int count = cursor.getCount();
            ArrayList<String> members = groupInfo.members;
            // Members and owners are joined with a trailing comma. Example: ["a","b"] becomes
            // "a,b,"; the readers split on commas and drop empty parts.
            StringBuffer memberBuffer = new StringBuffer();
            if (members != null && members.size() > 0) {
                for (String member : members) {
                    memberBuffer.append(member + ",");
                }
            }
            StringBuffer ownerBuffer = new StringBuffer();
            ArrayList<String> owners = groupInfo.owners;
            if (owners != null && owners.size() > 0) {
                for (String owner : owners) {
                    ownerBuffer.append(owner + ",");
                }
            }
            // For a new group, empty names, owners, members and optional fields are left out, so
            // those columns stay NULL and the flag columns take their defaults.
            if (count == 0) {
                ContentValues values = new ContentValues();
                values.put(IM_GROUP_ID, groupInfo.groupid);
                if (!TextUtils.isEmpty(groupInfo.name)) {
                    values.put(IM_GROUP_NAME, groupInfo.name);
                }

                if (ownerBuffer.toString().length() > 0) {
                    values.put(IM_GROUP_OWNER, ownerBuffer.toString());
                }

                if (memberBuffer.toString().length() > 0) {
                    values.put(IM_GROUP_MEMBERS, memberBuffer.toString());
                }

                if (!TextUtils.isEmpty(groupInfo.thdappid)) {
                    values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
                }
                if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
                    values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
                }
                if (!TextUtils.isEmpty(groupInfo.dep_id)) {
                    values.put(IM_GROUP_DEPID, groupInfo.dep_id);
                }
                if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
                    values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
                }
                if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
                    values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
                }
                if (!TextUtils.isEmpty(groupInfo.roomtype)) {
                    values.put(IM_GROUP_ROOMTYPE, groupInfo.roomtype);
                }
                if (!TextUtils.isEmpty(groupInfo.biztype)) {
                    values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
                }
                if (!TextUtils.isEmpty(groupInfo.bizcode)) {
                    values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
                }

                db.insert(IM_GROUP_TABLE_NAME_STRING, null, values);
            } else {
                String where = IM_GROUP_ID + " = ?";
                String[] args = { groupInfo.groupid };
                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(groupInfo.name)) {
                    values.put(IM_GROUP_NAME, groupInfo.name);
                }

                if (ownerBuffer.toString().length() > 0) {
                    values.put(IM_GROUP_OWNER, ownerBuffer.toString());
                }

                // On update, members are always written, so an empty or null list stores "" and
                // clears them. Owners and the other fields are written only when non-empty, so
                // blank input keeps the stored value.
                if (members != null && members.size() > 0) {
                    values.put(IM_GROUP_MEMBERS, memberBuffer.toString());
                } else {
                    values.put(IM_GROUP_MEMBERS, "");
                }

                if (!TextUtils.isEmpty(groupInfo.thdappid)) {
                    values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
                }
                if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
                    values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
                }
                if (!TextUtils.isEmpty(groupInfo.dep_id)) {
                    values.put(IM_GROUP_DEPID, groupInfo.dep_id);
                }
                if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
                    values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
                }
                if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
                    values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
                }
                if (!TextUtils.isEmpty(groupInfo.roomtype)) {
                    values.put(IM_GROUP_ROOMTYPE, groupInfo.roomtype);
                }
                if (!TextUtils.isEmpty(groupInfo.biztype)) {
                    values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
                }
                if (!TextUtils.isEmpty(groupInfo.bizcode)) {
                    values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
                }

                db.update(IM_GROUP_TABLE_NAME_STRING, values, where, args);
            }
            // Creating the table here lets a group own a message table before it has a thread row.
            String onconid = MD5.bytes2hex(MD5.md5(groupInfo.groupid.getBytes()));
            createTableBeforInsert(db, onconid);
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Applies insertOrUpdateGroupBaseInfo to each group in one transaction. Exceptions inside that
     * method are caught there, so one bad group neither stops the loop nor rolls back the others.
     */
    public synchronized void insertGroups(List<SIXmppGroupInfo> groups) {
        try {
            db.beginTransaction();
            for (SIXmppGroupInfo group : groups) {
                insertOrUpdateGroupBaseInfo(db, group);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Convenience overload that uses the helper's own connection.
     */
    public synchronized void insertOrUpdateGroupBaseInfo(
            SIXmppGroupInfo groupInfo) {
        insertOrUpdateGroupBaseInfo(db, groupInfo);
    }

    /**
     * Upserts only the name and the third-party and business fields. Owners, members and the four
     * flags are never written, so an update keeps them and an insert leaves them to their defaults
     * or NULL. Empty values are skipped, so they never clear a stored value. insertGroups passes
     * the helper's own db as the handle.
     */
    public synchronized void insertOrUpdateGroupBaseInfo(SQLiteDatabase db1,
            SIXmppGroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        Cursor cursor = null;
        try {
            if (groupInfo.groupid == null) {
                return;
            }
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(groupInfo.name)) {
                values.put(IM_GROUP_NAME, groupInfo.name);
            }
            if (!TextUtils.isEmpty(groupInfo.thdappid)) {
                values.put(IM_GROUP_THDAPPID, groupInfo.thdappid);
            }
            if (!TextUtils.isEmpty(groupInfo.thdroomid)) {
                values.put(IM_GROUP_THDROOMID, groupInfo.thdroomid);
            }
            if (!TextUtils.isEmpty(groupInfo.dep_id)) {
                values.put(IM_GROUP_DEPID, groupInfo.dep_id);
            }
            if (!TextUtils.isEmpty(groupInfo.wspace_url)) {
                values.put(IM_GROUP_WSPACEURL, groupInfo.wspace_url);
            }
            if (!TextUtils.isEmpty(groupInfo.mspace_url)) {
                values.put(IM_GROUP_MSPACEURL, groupInfo.mspace_url);
            }
            if (!TextUtils.isEmpty(groupInfo.roomtype)) {
                values.put(IM_GROUP_ROOMTYPE, groupInfo.roomtype);
            }
            if (!TextUtils.isEmpty(groupInfo.biztype)) {
                values.put(IM_GROUP_BIZTYPE, groupInfo.biztype);
            }
            if (!TextUtils.isEmpty(groupInfo.bizcode)) {
                values.put(IM_GROUP_BIZCODE, groupInfo.bizcode);
            }
            cursor = db1.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
                    + IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
                    + "=?", new String[] { groupInfo.groupid });
            // The id column is added only for inserts; an update matches on the id instead.
            if (cursor.getCount() == 0) {
                values.put(IM_GROUP_ID, groupInfo.groupid);
                db1.insert(IM_GROUP_TABLE_NAME_STRING, null, values);
            } else {
                db1.update(IM_GROUP_TABLE_NAME_STRING, values, IM_GROUP_ID
                        + " = ?", new String[] { groupInfo.groupid });
            }
            String onconid = MD5.bytes2hex(MD5.md5(groupInfo.groupid.getBytes()));
            createTableBeforInsert(db1, onconid);
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the groups whose save flag is '1', read through the helper's connection.
     */
    public ArrayList<SIXmppGroupInfo> getContactGroup() {
        return getContactGroup(db);
    }

    /**
     * Returns an empty list when no group matches and also on error, never null. onUpgrade15 calls
     * it with the upgrade handle.
     */
    private ArrayList<SIXmppGroupInfo> getContactGroup(SQLiteDatabase db1) {
        ArrayList<SIXmppGroupInfo> groupInfos = new ArrayList<SIXmppGroupInfo>();
        Cursor cursor = null;
        try {
            cursor = db1.query(IM_GROUP_TABLE_NAME_STRING, null,
                    IM_GROUP_SAVETOCONTACT + " = ?", new String[] { "1" },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
                    groupInfo.groupid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_ID));
                    groupInfo.name = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_NAME));

                    String owner = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_OWNER));
                    if (owner != null) {
                        ArrayList<String> data = new ArrayList<String>();
                        // split drops trailing empty parts, and the check below drops the
                        // remaining empty ones. Example: ",a,,b," gives ["a","b"].
                        String[] mData = owner.split(",");
                        for (String str : mData) {
                            if (!str.equals("")) {
                                data.add(str);
                            }
                        }
                        groupInfo.owners = data;
                    }

                    String members = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_MEMBERS));
                    if (members != null) {
                        ArrayList<String> data = new ArrayList<String>();
                        String[] mData = members.split(",");
                        for (String str : mData) {
                            if (!str.equals("")) {
                                data.add(str);
                            }
                        }
                        groupInfo.members = data;
                    }
                    groupInfo.save = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_SAVETOCONTACT));
                    groupInfo.push = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_PUSH));
                    groupInfo.tone = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_TONE));
                    groupInfo.top = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_TOP));

                    groupInfo.thdappid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_THDAPPID));
                    groupInfo.thdroomid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_THDROOMID));
                    groupInfo.dep_id = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_DEPID));
                    groupInfo.wspace_url = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_WSPACEURL));
                    groupInfo.mspace_url = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_MSPACEURL));
                    groupInfo.roomtype = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_ROOMTYPE));
                    groupInfo.biztype = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_BIZTYPE));
                    groupInfo.bizcode = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_BIZCODE));
                    groupInfos.add(groupInfo);
                } while (cursor.moveToNext() == true);
            }
            return groupInfos;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return groupInfos;
    }

    /**
     * Returns the group with this id, or null when it is absent or on error; the object created up
     * front is returned only after a row is found.
     */
    public SIXmppGroupInfo getGroupById(String groupId) {
        SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
        Cursor cursor = null;
        try {
            cursor = db.query(IM_GROUP_TABLE_NAME_STRING, null, IM_GROUP_ID
                    + " = ?", new String[] { groupId }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupInfo.groupid = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_ID));
                groupInfo.name = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_NAME));

                String owner = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_OWNER));
                if (owner != null) {
                    ArrayList<String> data = new ArrayList<String>();
                    String[] mData = owner.split(",");
                    for (String str : mData) {
                        if (!str.equals("")) {
                            data.add(str);
                        }
                    }
                    groupInfo.owners = data;
                }

                String members = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_MEMBERS));
                if (members != null) {
                    ArrayList<String> data = new ArrayList<String>();
                    String[] mData = members.split(",");
                    for (String str : mData) {
                        if (!str.equals("")) {
                            data.add(str);
                        }
                    }
                    groupInfo.members = data;
                }
                groupInfo.save = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_SAVETOCONTACT));
                groupInfo.push = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_PUSH));
                groupInfo.tone = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_TONE));
                groupInfo.top = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_TOP));

                groupInfo.thdappid = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_THDAPPID));
                groupInfo.thdroomid = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_THDROOMID));
                groupInfo.dep_id = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_DEPID));
                groupInfo.wspace_url = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_WSPACEURL));
                groupInfo.mspace_url = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_MSPACEURL));
                groupInfo.roomtype = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_ROOMTYPE));
                groupInfo.biztype = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_BIZTYPE));
                groupInfo.bizcode = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_BIZCODE));
                return groupInfo;
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns all groups regardless of the save flag: an empty list when there are none and null
     * on error.
     */
    public ArrayList<SIXmppGroupInfo> group_queryAll() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_GROUP_TABLE_NAME_STRING,
                    null);
            ArrayList<SIXmppGroupInfo> groupInfos = new ArrayList<SIXmppGroupInfo>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppGroupInfo groupInfo = new SIXmppGroupInfo();
                    groupInfo.groupid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_ID));
                    groupInfo.name = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_NAME));

                    String owner = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_OWNER));
                    if (owner != null) {
                        ArrayList<String> data = new ArrayList<String>();
                        String[] mData = owner.split(",");
                        for (String str : mData) {
                            if (!str.equals("")) {
                                data.add(str);
                            }
                        }
                        groupInfo.owners = data;
                    }

                    String members = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_MEMBERS));
                    if (members != null) {
                        ArrayList<String> data = new ArrayList<String>();
                        String[] mData = members.split(",");
                        for (String str : mData) {
                            if (!str.equals("")) {
                                data.add(str);
                            }
                        }
                        groupInfo.members = data;
                    }
                    groupInfo.save = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_SAVETOCONTACT));
                    groupInfo.push = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_PUSH));
                    groupInfo.tone = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_TONE));
                    groupInfo.top = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_TOP));
                    groupInfo.thdappid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_THDAPPID));
                    groupInfo.thdroomid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_THDROOMID));
                    groupInfo.dep_id = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_DEPID));
                    groupInfo.wspace_url = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_WSPACEURL));
                    groupInfo.mspace_url = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_MSPACEURL));
                    groupInfo.roomtype = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_ROOMTYPE));
                    groupInfo.bizcode = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_BIZCODE));
                    groupInfo.biztype = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_BIZTYPE));
                    groupInfos.add(groupInfo);
                } while (cursor.moveToNext() == true);
            }
            return groupInfos;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * True when the group table has this id; false when it does not and on error. The thread
     * queries use it to infer a GROUP type.
     */
    public boolean group_isGroup(String onconid) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT " + IM_GROUP_ID + " FROM "
                    + IM_GROUP_TABLE_NAME_STRING + " WHERE " + IM_GROUP_ID
                    + "=?", new String[] { onconid });
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Deletes the group row, the thread row with the same id and the group's message table, in
     * that order; a step that throws stops the later ones.
     */
    public synchronized void group_deleteGroup(String groupId) {
        try {
            String where = IM_GROUP_ID + " = ?";
            String[] args = { groupId };
            db.delete(IM_GROUP_TABLE_NAME_STRING, where, args);
            String where1 = IM_THREAD_ID_STRING + " = ?";
            String[] args1 = { groupId };
            db.delete(IM_THREAD_TABLE_NAME_STRING, where1, args1);
            String onconid = MD5.bytes2hex(MD5.md5(groupId.getBytes()));
            String sql = "DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME_STRING
                    + onconid;
            db.execSQL(sql);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Drops the message table of every stored group and then empties the group table. Thread rows
     * for those groups are not deleted here.
     */
    public synchronized void group_deleteAllGroups() {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_GROUP_TABLE_NAME_STRING,
                    null);
            if (cursor.moveToFirst()) {
                do {
                    String groupid = cursor.getString(cursor
                            .getColumnIndex(IM_GROUP_ID));
                    String onconid = MD5.bytes2hex(MD5.md5(groupid.getBytes()));
                    String sql = "DROP TABLE IF EXISTS "
                            + MESSAGE_TABLE_NAME_STRING + onconid;
                    db.execSQL(sql);
                } while (cursor.moveToNext());
            }

            db.delete(IM_GROUP_TABLE_NAME_STRING, null, null);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the number of rows updated, so 0 for an unknown id, or -1 on error.
     */
    public synchronized int group_setNickname(String groupId, String nickname) {
        try {
            String where = IM_GROUP_ID + " = ?";
            String[] args = { groupId };
            ContentValues values = new ContentValues();
            values.put(IM_GROUP_NAME, nickname);
            return db.update(IM_GROUP_TABLE_NAME_STRING, values, where, args);

        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * attribute is used as the column name, so it must be one of the group table's columns;
     * otherwise the update throws and -1 is returned. On success it returns the number of updated
     * rows.
     */
    public synchronized int groupSetMoreAttributes(String groupId,
            String attribute, String attributeValue) {
        try {
            String where = IM_GROUP_ID + " = ?";
            String[] args = { groupId };
            ContentValues values = new ContentValues();
            values.put(attribute, attributeValue);
            return db.update(IM_GROUP_TABLE_NAME_STRING, values, where, args);

        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * Appends phone to the members string when it is not already there. Example: "a,b," plus "c"
     * becomes "a,b,c,", while adding "b" changes nothing. An unknown group id writes nothing.
     */
    public synchronized void group_addMember(String groupId, String phone) {
        if (groupId == null || phone == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_GROUP_TABLE_NAME_STRING
                    + " WHERE " + IM_GROUP_ID + "=?", new String[] { groupId });
            if (cursor.moveToFirst()) {
                String members = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_MEMBERS));
                int count = cursor.getCount();
                if (count > 0) {
                    boolean needAdd = true;
                    if (members != null) {
                        String[] mMember = members.split(",");
                        for (String str : mMember) {
                            if (str.equals(phone)) {
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            members += phone + ",";
                        }
                    } else {
                        needAdd = true;
                        members = phone + ",";
                    }
                    if (needAdd) {
                        String where = IM_GROUP_ID + " = ?";
                        String[] args = { groupId };
                        ContentValues values = new ContentValues();
                        values.put(IM_GROUP_MEMBERS, members);
                        db.update(IM_GROUP_TABLE_NAME_STRING, values, where,
                                args);
                    }
                }
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Removes phone from both members and owners, and writes each string back only when the phone
     * was found in it. Every kept entry gets a trailing comma. Example: "a,b,c," minus "b" gives
     * "a,c,". For an unknown group id getCount is 0 and nothing is written.
     */
    public synchronized void group_kickMember(String groupId, String phone) {
        if (groupId == null || phone == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_GROUP_TABLE_NAME_STRING
                    + " WHERE " + IM_GROUP_ID + "=?", new String[] { groupId });
            String members = "";
            String owners = "";
            if (cursor.moveToFirst()) {
                members = cursor.getString(cursor
                        .getColumnIndex(IM_GROUP_MEMBERS));
                owners = cursor.getString(cursor.getColumnIndex(IM_GROUP_OWNER));
            }
            int count = cursor.getCount();
            if (count > 0) {
                boolean needRemove = false;
                if (members != null) {
                    String[] mMember = members.split(",");
                    members = "";
                    for (String str : mMember) {
                        if (str.equals(phone)) {
                            needRemove = true;
                        } else {
                            members += str + ",";
                        }
                    }
                }
                if (needRemove) {
                    String where = IM_GROUP_ID + " = ?";
                    String[] args = { groupId };
                    ContentValues values = new ContentValues();
                    values.put(IM_GROUP_MEMBERS, members);
                    db.update(IM_GROUP_TABLE_NAME_STRING, values, where, args);
                }
                boolean needDelUser = false;
                if (owners != null) {
                    String[] mData = owners.split(",");
                    owners = "";
                    for (String str : mData) {
                        if (str.equals(phone)) {
                            needDelUser = true;
                        } else {
                            owners += str + ",";
                        }
                    }
                }
                if (needDelUser) {
                    String where = IM_GROUP_ID + " = ?";
                    String[] args = { groupId };
                    ContentValues values = new ContentValues();
                    values.put(IM_GROUP_OWNER, owners);
                    db.update(IM_GROUP_TABLE_NAME_STRING, values, where, args);
                }
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Builds a SIXmppMessage from the current cursor row. Enum ordinals outside their enum's range
     * are ignored, leaving the field as the new object has it, and status and oldStatus both get
     * the stored status. Empty from or to values are filled from context: for a sent message, from
     * becomes fromid and to becomes threadId; for a received one it is the reverse. Example: a
     * received row with no fromid in thread "x", read with fromid "me", gives from "x" and to
     * "me".
     */
    private SIXmppMessage cursor2Message(String threadId, Cursor cursor,
            String fromid) {
        SIXmppMessage message = new SIXmppMessage();
        message.id = cursor.getString(cursor
                .getColumnIndex(MESSAGE_PACKET_ID_STRING));
        message.from = cursor.getString(cursor
                .getColumnIndex(MESSAGE_FROM_STRING));
        message.to = cursor.getString(cursor.getColumnIndex(MESSAGE_TO_STRING));
        int typeInt = cursor.getInt(cursor
                .getColumnIndex(MESSAGE_CONTENT_TYPE_INT));
        if (typeInt >= 0 && typeInt < ContentType.values().length) {
            message.contentType = SIXmppMessage.ContentType.values()[typeInt];
        }
        message.time = cursor
                .getLong(cursor.getColumnIndex(MESSAGE_TIME_LONG));
        message.textContent = cursor.getString(cursor
                .getColumnIndex(MESSAGE_TEXT_CONTENT_STRING));
        message.imageName = cursor.getString(cursor
                .getColumnIndex(MESSAGE_IMAGE_NAME_STRING));
        message.audioName = cursor.getString(cursor
                .getColumnIndex(MESSAGE_AUDIO_NAME_STRING));
        message.videoName = cursor.getString(cursor
                .getColumnIndex(MESSAGE_VIDEO_NAME_STRING));
        message.imagePath = cursor.getString(cursor
                .getColumnIndex(MESSAGE_IMAGE_PATH_STRING));
        message.thumbnailPath = cursor.getString(cursor
                .getColumnIndex(MESSAGE_THUMBNAIL_PATH_STRING));
        message.audioPath = cursor.getString(cursor
                .getColumnIndex(MESSAGE_AUDIO_PATH_STRING));
        message.videoPath = cursor.getString(cursor
                .getColumnIndex(MESSAGE_VIDEO_PATH_STRING));
        message.imageFileId = cursor.getString(cursor
                .getColumnIndex(MESSAGE_IMAGE_ID_STRING));
        message.thumbnailFileId = cursor.getString(cursor
                .getColumnIndex(MESSAGE_THUMBNAIL_ID_STRING));
        message.audioFileId = cursor.getString(cursor
                .getColumnIndex(MESSAGE_AUDIO_ID_STRING));
        message.videoFileId = cursor.getString(cursor
                .getColumnIndex(MESSAGE_VIDEO_ID_STRING));

        message.audioFileSize = cursor.getLong(cursor
                .getColumnIndex(MESSAGE_AUDIO_SIZE_LONG));
        message.imageFileSize = cursor.getLong(cursor
                .getColumnIndex(MESSAGE_IMAGE_SIZE_LONG));
        message.videoFileSize = cursor.getLong(cursor
                .getColumnIndex(MESSAGE_VIDEO_SIZE_LONG));

        int sourceType = cursor.getInt(cursor
                .getColumnIndex(MESSAGE_SOURCE_TYPE_INT));
        // snaptime is a text column; getInt reads it as a number.
        message.snapTime = cursor.getInt(cursor
                .getColumnIndex(MESSAGE_SNAP_TIME));

        message.read_ids = cursor.getString(cursor
                .getColumnIndex(MESSAGE_READ_IDS));
        message.noread_count = cursor.getString(cursor
                .getColumnIndex(MESSAGE_NOREAD_COUNT));
        message.newMsgFlag = cursor.getString(cursor
                .getColumnIndex(MESSAGE_NEW_MSG_FLAG));

        if (sourceType >= 0 && sourceType < SourceType.values().length) {
            message.sourceType = SIXmppMessage.SourceType.values()[sourceType];
        }
        int sendStatus = cursor.getInt(cursor
                .getColumnIndex(MESSAGE_SEND_STATUS_INT));
        if (sendStatus >= 0 && sendStatus < SIXmppMessage.SendStatus.values().length) {
            message.status = SIXmppMessage.SendStatus.values()[sendStatus];
            message.oldStatus = SIXmppMessage.SendStatus.values()[sendStatus];
        }
        int device = cursor.getInt(cursor.getColumnIndex(MESSAGE_DEVICE_INT));
        if (device >= 0 && device < Device.values().length) {
            message.device = Device.values()[device];
        }

        if (message.sourceType == SourceType.SEND_MESSAGE) {
            if (message.from == null || message.from.equals("")) {
                message.from = fromid;
            }
            if (message.to == null || message.to.equals("")) {
                message.to = threadId;
            }
        } else if (message.sourceType == SourceType.RECEIVE_MESSAGE) {
            if (message.from == null || message.from.equals("")) {
                message.from = threadId;
            }
            if (message.to == null || message.to.equals("")) {
                message.to = fromid;
            }
        }

        int urgestatus = cursor.getInt(cursor.getColumnIndex(MESSAGE_URGE_STATUS_INT));
        if (urgestatus >= 0 && urgestatus < UrgeStatus.values().length) {
            message.urgestatus = UrgeStatus.values()[urgestatus];
        }

        String at_str = cursor.getString(cursor.getColumnIndex(MESSAGE_AT_LST));

        // A null column leaves atList unset; otherwise the text is split on commas into a new
        // list.
        if (at_str != null) {
            String[] atstr = at_str.split(",");
            ArrayList<String> atlist = new ArrayList<String>();
            if (atstr != null) {
                if (atstr.length == 1) {
                    atlist.add(atstr[0]);
                }
                else {
                    for (int x = 0; x < atstr.length; x++) {
                        atlist.add(atstr[x]);
                    }
                }
                message.atList = atlist;
            }
        }

        return message;
    }

    /**
     * Closes any open cursor and ignores failures, so it can run in every finally block, even with
     * null.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the per-user database with the fixed key. If an existing file cannot be opened with
     * the key, it is treated as an unencrypted database: it is renamed to a ".temp" file, exported
     * into a fresh encrypted file at the original path, and the temporary copy is then deleted
     * if the export succeeded. Any failure during the export is swallowed and leaves the plain
     * copy in place, so the final open may still throw.
     */
    private SQLiteDatabase getWritableDatabase() {
        // Looks up the path for the same name passed to super, to see whether a file already
        // exists.
        File dbFile = mContext.getDatabasePath(DATABASE_NAME_STRING + mUsername);

        // Creates the database directory when needed, so the rename and the ATTACH below have a
        // directory to write in.
        if (!dbFile.getParentFile().exists()) {
            dbFile.getParentFile().mkdirs();
        }

        if (dbFile.exists()) {
            try {
                // This open also makes SQLiteOpenHelper run onCreate or onUpgrade.
                db = super.getWritableDatabase(KEY);
            } catch (Exception e) {
                // Renames the file that failed to open, freeing the original path so ATTACH can
                // create the encrypted file there.
                File newDbFile = new File(dbFile.getPath()+".temp");
                dbFile.renameTo(newDbFile);
                SQLiteDatabase plaindb = null;
                boolean exported = false;
                try {
                    plaindb = SQLiteDatabase.openDatabase(newDbFile.getPath(), "", null, 16);
                    // ATTACH with a key creates the encrypted database at the original path, and
                    // sqlcipher_export then copies the schema and rows of the open database into
                    // it.
                    plaindb.execSQL("ATTACH DATABASE '" + dbFile.getPath() + "' AS encrypted KEY '" + KEY + "';");
                    plaindb.execSQL("SELECT sqlcipher_export('encrypted');");
                    plaindb.execSQL("DETACH DATABASE encrypted;");
                    exported = true;
                } catch (Exception ex) {
                } finally {
                    if (plaindb != null) {
                        plaindb.close();
                    }
                    // The plain copy is deleted only when the export succeeded, so its messages
                    // are kept if the export failed.
                    if (exported) {
                        newDbFile.delete();
                    }
                }
                db = super.getWritableDatabase(KEY);
            }
        } else {
            db = super.getWritableDatabase(KEY);
        }

        return db;
    }

    /************
     * P2P Start
     ************/
    /**
     * p2p_query
     *
     * @param onconid
     * @return
     */
    public SIXmppP2PInfo p2p_query(String onconid) {
        // Returns the settings row for this contact. When no row exists, the returned object has
        // null fields rather than being null; the result is null only on error. If several rows
        // share one id, the last one read wins.
        SIXmppP2PInfo p2pInfo = new SIXmppP2PInfo();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_P2P_TABLE_NAME_STRING
                    + " where " + IM_P2P_ID + "=?", new String[] { onconid });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    p2pInfo.onconid = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_ID));
                    p2pInfo.push = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_PUSH));
                    p2pInfo.tone = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_TONE));
                    p2pInfo.top = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_TOP));
                } while (cursor.moveToNext() == true);
            }
            return p2pInfo;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Returns an empty list when the table is empty or on error, never null.
     */
    public ArrayList<SIXmppP2PInfo> p2p_query_all() {
        ArrayList<SIXmppP2PInfo> p2pInfos = new ArrayList<SIXmppP2PInfo>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_P2P_TABLE_NAME_STRING,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppP2PInfo p2pInfo = new SIXmppP2PInfo();
                    p2pInfo.onconid = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_ID));
                    p2pInfo.push = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_PUSH));
                    p2pInfo.tone = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_TONE));
                    p2pInfo.top = cursor.getString(cursor
                            .getColumnIndex(IM_P2P_TOP));
                    p2pInfos.add(p2pInfo);
                } while (cursor.moveToNext() == true);
                return p2pInfos;
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return p2pInfos;

    }

    /**
     * Sets one setting for a contact. When no row exists, it inserts one with only the id and that
     * column, so the other columns take their defaults. attribute is pasted into the SQL as a
     * column name. Returns 0 on success and -1 on error.
     */
    public synchronized int p2p_setAttributes(String onconid,
            String attribute, String attributeValue) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM " + IM_P2P_TABLE_NAME_STRING
                    + " where " + IM_P2P_ID + "=?", new String[] { onconid });
            if (cursor.getCount() == 0) {
                db.execSQL("insert into " + IM_P2P_TABLE_NAME_STRING + " ("
                        + IM_P2P_ID + "," + attribute + ")" + " values(?, ?)",
                        new Object[] { onconid, attributeValue });
            } else {
                String where = IM_P2P_ID + " = ?";
                String[] args = { onconid };
                ContentValues values = new ContentValues();
                values.put(attribute, attributeValue);
                db.update(IM_P2P_TABLE_NAME_STRING, values, where, args);
            }
            return 0;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return -1;
    }

    /************
     * P2P End
     ************/

    /**
     * 将发送中的消息重置为发送失败状态
     */
    public synchronized void clearSendingMsg() {
        // Turns every DRAFT message of each listed thread into ERROR. Only threads with a row in
        // the thread table are covered, so a group message table without a thread row is left as
        // it is.
        try {
            ArrayList<SIXmppThreadInfo> al = queryAllThreads();
            if (null != al && al.size() > 0) {
                for (SIXmppThreadInfo sixmppThreadInfo : al) {
                    String onconid = MD5.bytes2hex(MD5.md5(sixmppThreadInfo.username
                            .getBytes()));
                    createTableBeforInsert(db, onconid);
                    ContentValues values = new ContentValues();
                    values.put(IMDataDBHelper.MESSAGE_SEND_STATUS_INT,
                            SIXmppMessage.SendStatus.STATUS_ERROR.ordinal());
                    db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING
                            + onconid, values,
                            IMDataDBHelper.MESSAGE_SEND_STATUS_INT
                                    + " = "
                                    + SIXmppMessage.SendStatus.STATUS_DRAFT
                                            .ordinal(), null);
                }
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Creates the group-property table if it is absent and ignores any error without logging. Each
     * of the three group-property methods calls it first.
     */
    private void createGroupPropTable() {
        try {
            String sql = "create table IF NOT EXISTS " + IM_GROUP_PROP_TABLE
                    + " ("
                    + IM_GROUP_KEY_ID + " INTEGER primary key autoincrement, "
                    + IM_GROUP_ID + " text)";
            db.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Counts the rows holding this group id by walking the cursor; returns 0 when there are none
     * and on error.
     */
    public int getGroupProp(String groupId) {
        int rtn = 0;
        Cursor cursor = null;
        try {
            createGroupPropTable();
            cursor = db.query(IM_GROUP_PROP_TABLE, null, IM_GROUP_ID
                    + " = ?", new String[] { groupId }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    rtn++;
                } while (cursor.moveToNext() == true);
            }
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return rtn;
    }

    /**
     * Adds another row for the group id even if one already exists, and returns the new row id, or
     * -1 on error.
     */
    public long insertGroupProp(String groupId) {
        try {
            createGroupPropTable();
            ContentValues values = new ContentValues();
            values.put(IM_GROUP_ID, groupId);
            return db.insert(IM_GROUP_PROP_TABLE, null, values);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Removes every row for the group id and returns how many were removed; returns 0 on error.
     */
    public int deleteGroupProp(String groupId) {
        int rtn = 0;
        try {
            createGroupPropTable();
            String whereClause = IM_GROUP_ID + "=?";
            String[] whereArgs = { groupId };
            rtn = db.delete(IM_GROUP_PROP_TABLE, whereClause, whereArgs);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
        return rtn;
    }

    /**
     * @param threadId
     */
    public ArrayList<SIXmppMessage> updateSendMsgReaded(String threadId) {
        // Marks the local user's sent messages in a thread as read. It first reads the SENT and
        // ARRIVED rows with SEND_MESSAGE source and returns them with status set to READED, while
        // oldStatus keeps the stored value; then it updates rows with the same conditions. Returns
        // an empty list on error.
        Cursor cursor = null;
        ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            cursor = db
                    .rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + onconid + " where "
                            + "("
                            + MESSAGE_SEND_STATUS_INT + " = '" + SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal() + "'"
                            + " or "
                            + MESSAGE_SEND_STATUS_INT + " = '" + SIXmppMessage.SendStatus.STATUS_SENT.ordinal() + "'"
                            + ")"
                            + " and " + MESSAGE_SOURCE_TYPE_INT + " = '"
                            + SIXmppMessage.SourceType.SEND_MESSAGE.ordinal() + "'"
                            , null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, mUsername);
                    message.status = SIXmppMessage.SendStatus.STATUS_READED;
                    list.add(message);
                } while (cursor.moveToNext() == true);
            }
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.MESSAGE_SEND_STATUS_INT,
                    SIXmppMessage.SendStatus.STATUS_READED.ordinal());
            db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING
                    + onconid, values,
                    "(" + IMDataDBHelper.MESSAGE_SEND_STATUS_INT + " = ? or " + IMDataDBHelper.MESSAGE_SEND_STATUS_INT + " = ?)" +
                            " and " + IMDataDBHelper.MESSAGE_SOURCE_TYPE_INT + " = ?"
                    , new String[] {SIXmppMessage.SendStatus.STATUS_SENT.ordinal() + "",
                            SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal() + "",
                            SIXmppMessage.SourceType.SEND_MESSAGE.ordinal() + ""});
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * @param threadId
     * @param time
     */
    public ArrayList<SIXmppMessage> updateSendMsgReaded(String threadId, String time) {
        // Works like the single-argument version but only for messages whose time is at or below
        // time. Example: time "1000" marks a SENT row at 900 as read and leaves one at 1100
        // unchanged.
        Cursor cursor = null;
        ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            cursor = db
                    .rawQuery("SELECT * FROM " + MESSAGE_TABLE_NAME_STRING + onconid + " where "
                            + "("
                            + MESSAGE_SEND_STATUS_INT + " = '" + SIXmppMessage.SendStatus.STATUS_SENT.ordinal() + "'"
                            + " or "
                            + MESSAGE_SEND_STATUS_INT + " = '" + SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal() + "'"
                            + ")"
                            + " and " + MESSAGE_TIME_LONG + " <= ?"
                            + " and " + MESSAGE_SOURCE_TYPE_INT + " = '"
                            + SIXmppMessage.SourceType.SEND_MESSAGE.ordinal() + "'"
                            , new String[] { time });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, mUsername);
                    message.status = SIXmppMessage.SendStatus.STATUS_READED;
                    list.add(message);
                } while (cursor.moveToNext() == true);
            }
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.MESSAGE_SEND_STATUS_INT,
                    SIXmppMessage.SendStatus.STATUS_READED.ordinal());
            db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING
                    + onconid, values,
                    "(" + IMDataDBHelper.MESSAGE_SEND_STATUS_INT + " = ? or " + IMDataDBHelper.MESSAGE_SEND_STATUS_INT + " = ?)" +
                            " and " + IMDataDBHelper.MESSAGE_TIME_LONG + " <= ?" +
                            " and " + IMDataDBHelper.MESSAGE_SOURCE_TYPE_INT + " = ?"
                    , new String[] {
                            SIXmppMessage.SendStatus.STATUS_SENT.ordinal() + "",
                            SIXmppMessage.SendStatus.STATUS_ARRIVED.ordinal() + "",
                            time,
                            SIXmppMessage.SourceType.SEND_MESSAGE.ordinal() + ""});
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * @param threadId
     */
    public ArrayList<SIXmppMessage> updateRecvMsgView(String threadId) {
        // Returns the unread received messages of a thread, clears their flags and sets the
        // thread's counter to 0. That matches a recount, because every received row flagged '1'
        // has been cleared. Returns an empty list on error.
        Cursor cursor = null;
        ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            cursor = db.rawQuery("SELECT * FROM "
                    + MESSAGE_TABLE_NAME_STRING + onconid + " where "
                    + MESSAGE_NEW_MSG_FLAG + " = '1'"
                    + " and " + MESSAGE_SOURCE_TYPE_INT + " = '"
                    + SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() + "'", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, mUsername);
                    list.add(message);
                } while (cursor.moveToNext() == true);
            }

            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.MESSAGE_NEW_MSG_FLAG, "0");
            // The second + in "" + + is a unary plus, so the argument is just the ordinal as text.
            db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING
                    + onconid, values,
                    IMDataDBHelper.MESSAGE_NEW_MSG_FLAG + " = ?" +
                            " and " + IMDataDBHelper.MESSAGE_SOURCE_TYPE_INT + " = ?", new String[] { "1", "" + +SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() });

            updNewMsgCount(threadId, 0);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * @param threadId
     * @param time
     */
    public ArrayList<SIXmppMessage> updateRecvMsgView(String threadId, String time) {
        // Clears only messages whose time is at or below time and does not touch the thread
        // counter; updNewMsgCount(String) recomputes the counter from the flags.
        Cursor cursor = null;
        ArrayList<SIXmppMessage> list = new ArrayList<SIXmppMessage>();
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db, onconid);
            cursor = db.rawQuery("SELECT * FROM "
                    + MESSAGE_TABLE_NAME_STRING + onconid + " where "
                    + MESSAGE_NEW_MSG_FLAG + " = '1'"
                    + " and " + MESSAGE_TIME_LONG + " <= ?"
                    + " and " + MESSAGE_SOURCE_TYPE_INT + " = '"
                    + SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() + "'", new String[] { time });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SIXmppMessage message = cursor2Message(threadId, cursor, mUsername);
                    list.add(message);
                } while (cursor.moveToNext() == true);
            }
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.MESSAGE_NEW_MSG_FLAG, "0");
            db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING
                    + onconid, values, IMDataDBHelper.MESSAGE_NEW_MSG_FLAG
                    + " = ?" +
                    " and " + IMDataDBHelper.MESSAGE_TIME_LONG + " <= "
                    + "?" +
                    " and " + IMDataDBHelper.MESSAGE_SOURCE_TYPE_INT + " = ?"
                    , new String[] { "1", time, "" + +SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() });
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Overwrites the thread's unread counter with the given number.
     */
    public void updNewMsgCount(String threadId, int count) {
        try {
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.IM_THREAD_NEWMSGCOUNT, count);
            String where = IMDataDBHelper.IM_THREAD_ID_STRING + "=?";
            String[] whereValue = { threadId };
            db.update(IMDataDBHelper.IM_THREAD_TABLE_NAME_STRING, values, where, whereValue);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Counts received messages flagged '1' in the thread's table. It creates the table first, so
     * an unseen thread counts 0, and returns 0 on error.
     */
    private int qryNewMsgCount(SQLiteDatabase db1, String threadId) {
        int rs = 0;
        Cursor cursor = null;
        try {
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            createTableBeforInsert(db1, onconid);
            cursor = db1.rawQuery("SELECT count(1) FROM "
                    + MESSAGE_TABLE_NAME_STRING + onconid
                    + " where "
                    + IMDataDBHelper.MESSAGE_NEW_MSG_FLAG + " = '1'" +
                    " and " + IMDataDBHelper.MESSAGE_SOURCE_TYPE_INT + " = '"
                    + SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal() + "'"
                    , null);
            if (cursor != null && cursor.moveToFirst()) {
                rs = cursor.getInt(0);
            }
            return rs;
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        } finally {
            closeCursor(cursor);
        }
        return rs;
    }

    /**
     * Upgrade-time twin of updNewMsgCount(String, int) that writes through the given handle.
     */
    private void updNewMsgCount(SQLiteDatabase db2, String threadId, int count) {
        try {
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.IM_THREAD_NEWMSGCOUNT, count);
            String where = IMDataDBHelper.IM_THREAD_ID_STRING + "=?";
            String[] whereValue = { threadId };
            db2.update(IMDataDBHelper.IM_THREAD_TABLE_NAME_STRING, values, where, whereValue);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Recounts the unread received messages, stores the result and returns it. If the count fails,
     * qryNewMsgCount yields 0, so 0 is stored and returned.
     */
    public int updNewMsgCount(String threadId) {
        int rs = 0;
        try {
            rs = qryNewMsgCount(db, threadId);
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.IM_THREAD_NEWMSGCOUNT, rs);
            String where = IMDataDBHelper.IM_THREAD_ID_STRING + "=?";
            String[] whereValue = { threadId };
            db.update(IMDataDBHelper.IM_THREAD_TABLE_NAME_STRING, values, where, whereValue);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        return rs;
    }

    /**
     * Changes a message's urge state. An UNURGE request returns without writing. URGE is written
     * only while the row is still UNURGE, so it never overwrites another state; any other status
     * overwrites unconditionally. Example: a row at UNURGE asked for URGE becomes URGE, while the
     * same request on a row already past UNURGE matches no row.
     */
    public synchronized void updateMessageUrgeStatus(String threadId,
            String packetId, UrgeStatus status) {
        try {
            if (status.ordinal() == UrgeStatus.UNURGE.ordinal()) {
                return;
            }
            String onconid = MD5.bytes2hex(MD5.md5(threadId.getBytes()));
            ContentValues values = new ContentValues();
            values.put(IMDataDBHelper.MESSAGE_URGE_STATUS_INT, status.ordinal());
            StringBuffer sb = new StringBuffer();
            sb.append(IMDataDBHelper.MESSAGE_PACKET_ID_STRING);
            sb.append("=?");
            String[] whereArgs = {packetId};
            switch (status) {
                case URGE: {
                    sb.append(" and ");
                    sb.append(IMDataDBHelper.MESSAGE_URGE_STATUS_INT);
                    sb.append("=");
                    sb.append(UrgeStatus.UNURGE.ordinal());
                    break;
                }
                default:
                    break;
            }
            db.update(IMDataDBHelper.MESSAGE_TABLE_NAME_STRING + onconid, values, sb.toString(), whereArgs);
        } catch (Throwable e) {
            try {
                Logger.error(AppConfig2.logTag, e.getMessage(), e);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }

}
