/*
 * Saves chat messages as collected items in the mycoll table of the user's database and reads them
 * back as MyCollData. insertMessage flattens a SIXmppMessage into column values: it resolves a
 * group name through ChatSessionManager, splits location text into parts and measures audio
 * length. queryAllMessageOfThread rebuilds rows through cursor2Message, newest collected first.
 * The public methods are synchronized on the helper instance, and each logs exceptions instead of
 * throwing them.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.MyCollData;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AppConfig2;
import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;
import unnamed.ChatMessageUtils;
import unnamed.ImUtils;

public class MyCollHelper {
    private SQLiteDatabase db;
    private Context mContext = MyApplication.getInstance().getApplicationContext();

    public MyCollHelper(String userId) {
        db = DatabaseMan.getInstance().getDB(userId);
    }

    /**
     * The same constants name the columns on both the insert side and the read side in
     * cursor2Message, so renaming one changes both.
     */
    public static final String MESSAGE_TABLE_NAME_STRING = "mycoll";

    public static final String MESSAGE_ONCON_ID_STRING = "onconid";

    public static final String MESSAGE_MSG_FROM_STRING = "msg_from";

    public static final String MESSAGE_RECEIVETIME_STRING = "receivetime";

    public static final String MESSAGE_FROM_STRING = "who";

    public static final String MESSAGE_GROUPNAME_STRING = "groupname";

    public static final String MESSAGE_MSG_TEXTTITLE_STRING = "msg_texttitle";

    public static final String MESSAGE_MSG_TEXTDETAIL_STRING = "msg_textdetail";// text

    public static final String MESSAGE_MSG_IMAGETHUMBNAIL_STRING = "msg_imagethumbnail";// 缩略图

    public static final String MESSAGE_MSG_IMAGE_PATH_STRING = "msg_image_path";// 图片
    public static final String MESSAGE_MSG_IMAGE_FILE_STRING = "msg_image_file";

    public static final String MESSAGE_MSG_LOC_LONG_STRING = "msg_loc_long"; // 定位用的这个相当于坐标

    public static final String MESSAGE_MSG_LOC_LAN_STRING = "msg_loc_lan"; // 定位用的这个相当于坐标

    public static final String MESSAGE_MSG_LOCINFO_STRING = "msg_locinfo"; // 定位信息

    public static final String MESSAGE_MSG_VOICEDETAIL_PATH_STRING = "msg_voicedetail_path";

    public static final String MESSAGE_MSG_VOICEDETAIL_FILE_STRING = "msg_voicedetail_file";

    public static final String MESSAGE_MSG_VOICETIME_STRING = "msg_voicetime";

    public static final String MESSAGE_MSG_TYPE_STRING = "msg_type";

    public static final String MESSAGE_MSG_COLLTIME_STRING = "msg_colltime";

    /**
     * insert to table
     *
     * @param threadId
     * @param isFromGroup
     * @param message
     */
    public synchronized void insertMessage(String threadId, boolean isFromGroup, SIXmppMessage message) {
        // Any exception, for example from a null message or contentType, is logged, and no row is
        // inserted.
        try {

            ContentValues values = new ContentValues();
            // Null fields are left out of the ContentValues, so their columns take the table
            // default.
            if (message.id != null) {
                values.put(MESSAGE_ONCON_ID_STRING, message.id);
            }
            values.put(MESSAGE_MSG_FROM_STRING, isFromGroup);
            if (isFromGroup) {
                //获取群名称
                ImGroupInfo groupInfo = ChatSessionManager.getInstance().getGroup(threadId);
                if (groupInfo != null) {
                    values.put(MESSAGE_GROUPNAME_STRING, groupInfo.getDisplayName());
                }
            }
            if (message.contentType.ordinal() + "" != null) {
                // The enum ordinal, not its name, is stored, so reordering the ContentType
                // constants changes the meaning of rows already saved.
                values.put(MESSAGE_MSG_TYPE_STRING, message.contentType.ordinal());
            }

            if (message.from != null) {
                values.put(MESSAGE_FROM_STRING, message.from);
            }
            if (message.time + "" != null) {
                // Receive time is stored as the formatted date string from ImUtils, unlike the
                // collection time, which is stored as raw milliseconds.
                values.put(MESSAGE_RECEIVETIME_STRING,//
                        ImUtils.formatFullDateTime(message.time));// long 类型

            }
            // The title column takes the sender's nickname and is written only when the message
            // has text content.
            if (message.textContent != null) {
                values.put(MESSAGE_MSG_TEXTTITLE_STRING, message.nickname);
            }
            if (message.textContent != null) {
                values.put(MESSAGE_MSG_TEXTDETAIL_STRING, message.textContent);
            }

            if (message.thumbnailPath != null) {
                values.put(MESSAGE_MSG_IMAGETHUMBNAIL_STRING, message.thumbnailPath);
            }

            if (message.imagePath != null) {
                values.put(MESSAGE_MSG_IMAGE_PATH_STRING, message.imagePath);
            }
            if (message.imageFileId != null) {
                values.put(MESSAGE_MSG_IMAGE_FILE_STRING, message.imageFileId);
            }

            if (SIXmppMessage.ContentType.TYPE_LOC == message.contentType) {
                if (message.textContent != null) {

                    // The result must have at least three elements: index 0 is stored as the
                    // location info, 1 as msg_loc_long and 2 as msg_loc_lan. A shorter array
                    // throws, and the outer catch drops the whole insert.
                    String[] loc = ChatMessageUtils.parseLocationInfo(message.textContent);
                    values.put(MESSAGE_MSG_LOC_LONG_STRING, loc[1]);
                    values.put(MESSAGE_MSG_LOC_LAN_STRING, loc[2]);
                    values.put(MESSAGE_MSG_LOCINFO_STRING, loc[0]);

                }
            }

            if (message.audioPath != null) {
                values.put(MESSAGE_MSG_VOICEDETAIL_PATH_STRING, message.audioPath);
                // The duration is measured from the local audio file at insert time, so the file
                // must exist at that path when the message is saved.
                values.put(MESSAGE_MSG_VOICETIME_STRING, ImUtils.getAudioDuration(message.audioPath));
            }
            if (message.audioFileId != null) {
                values.put(MESSAGE_MSG_VOICEDETAIL_FILE_STRING, message.audioFileId);
            }

            // Epoch milliseconds at the time of saving; this column is the sort key for
            // queryAllMessageOfThread.
            values.put(MESSAGE_MSG_COLLTIME_STRING, System.currentTimeMillis());
            db.insert(MESSAGE_TABLE_NAME_STRING, null, values);

        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

    }


    /**
     * Returns every row in the table, not only one thread's, ordered by collection time with the
     * newest first. The result is an empty list when there are no rows and null when an exception
     * occurred.
     */
    public synchronized ArrayList<MyCollData> queryAllMessageOfThread() {
        ArrayList<MyCollData> messages = null;
        try {
            messages = new ArrayList<MyCollData>();
            String sql = "SELECT * FROM " + MESSAGE_TABLE_NAME_STRING +
                    " order by " + MESSAGE_MSG_COLLTIME_STRING + " DESC";

            Cursor c = db.rawQuery(sql, null);
            if (c != null) {
                if (c.moveToFirst()) {

                    do {
                        MyCollData message = cursor2Message(c);
                        messages.add(message);
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            return null;
        }
        return messages;
    }


    /**
     * 删除一条信息记录
     */
    public synchronized void deleteMessage(String threadId) {
        // The argument is matched against the onconid column, which holds the message id, and
        // every row with that id is deleted.
        try {
            String sql = "DELETE FROM " + MESSAGE_TABLE_NAME_STRING + " WHERE "
                    + MESSAGE_ONCON_ID_STRING + "=?";
            db.execSQL(sql, new Object[]{threadId});
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

    }

    /**
     * Empties the whole mycoll table in one statement.
     */
    public synchronized void deleteAllMessage() {
        try {
            String sql = "DELETE FROM " + MESSAGE_TABLE_NAME_STRING;
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor. Every column is
     * read with getString, so numeric values such as msg_from, msg_type and msg_colltime reach the
     * caller as text that it must parse.
     */
    private MyCollData cursor2Message(Cursor c) {
        MyCollData message = new MyCollData();
        message.id = c.getString(c.getColumnIndex(MESSAGE_ONCON_ID_STRING));
        message.msg_from = c.getString(c.getColumnIndex(MESSAGE_MSG_FROM_STRING));
        message.contentType = c.getString(c.getColumnIndex(MESSAGE_MSG_TYPE_STRING));
        message.from = c.getString(c.getColumnIndex(MESSAGE_FROM_STRING));
        message.groupName = c.getString(c.getColumnIndex(MESSAGE_GROUPNAME_STRING));
        message.time = c.getString(c.getColumnIndex(MESSAGE_RECEIVETIME_STRING));
        message.title = c.getString(c.getColumnIndex(MESSAGE_MSG_TEXTTITLE_STRING));
        message.textContent = c.getString(c.getColumnIndex(MESSAGE_MSG_TEXTDETAIL_STRING));
        message.thumbnailPath = c.getString(c.getColumnIndex(MESSAGE_MSG_IMAGETHUMBNAIL_STRING));
        message.imagePath = c.getString(c.getColumnIndex(MESSAGE_MSG_IMAGE_PATH_STRING));
        message.imageFileId = c.getString(c.getColumnIndex(MESSAGE_MSG_IMAGE_FILE_STRING));
        message.locLong = c.getString(c.getColumnIndex(MESSAGE_MSG_LOC_LONG_STRING));
        message.locLan = c.getString(c.getColumnIndex(MESSAGE_MSG_LOC_LAN_STRING));
        message.locInfo = c.getString(c.getColumnIndex(MESSAGE_MSG_LOCINFO_STRING));
        message.voicePath = c.getString(c.getColumnIndex(MESSAGE_MSG_VOICEDETAIL_PATH_STRING));
        message.voiceFileId = c.getString(c.getColumnIndex(MESSAGE_MSG_VOICEDETAIL_FILE_STRING));
        message.voiceTime = c.getString(c.getColumnIndex(MESSAGE_MSG_VOICETIME_STRING));
        message.collTime = c.getString(c.getColumnIndex(MESSAGE_MSG_COLLTIME_STRING));
        return message;
    }

}
