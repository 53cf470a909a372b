/*
 * Maintains the attention_recommend rows of the account's database: deletes by owner account, by
 * owner and followed account, or of the whole table, and inserts one recommendation at a time with
 * fixed flag values and an insertion time. Only delAll catches errors.
 */
package com.ralreno.oncon.data.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 关注推荐列表表
 */
public class AttentionRecommendHelper {

    private SQLiteDatabase db = null;
    static final String TABLENAME = "attention_recommend";

    public AttentionRecommendHelper(String account){
        super();
        db = DatabaseMan.getInstance().getDB(account);
    }

    /**
     * 按照account删除本地关注推荐列表
     * @param account
     */
    public void delOneAccount(String account){

        // Removes every recommendation owned by this account, leaving other accounts' rows
        // untouched.
        db.delete(TABLENAME,"account = ?",new String[]{account});

    }

    /**
     * 删除指定的推荐
     */
    public void deleteRecommendBean(String account, String attentionAccount){
        db.delete(TABLENAME,"account = ? and attention_account = ?",new String[]{account,attentionAccount});
    }

    /**
     * 删除全部关注推荐
     */
    public void delAll() {
        try {
                // Clears the table for all accounts; failures are silently ignored.
                db.execSQL("delete from attention_recommend");
        } catch (Exception e) {

        }

    }

    /** Adds one recommendation for the account (new, not yet followed). */
    public void insertRecommend(String account, String attentionAccount, String nickname, String source) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("account", account);
        cv.put("attention_account", attentionAccount);
        cv.put("nickname", nickname);
        cv.put("source", source);
        // Flags are stored as the text values "0" and "1", and insert_date holds the current time
        // in epoch milliseconds as a decimal string.
        cv.put("is_focused", "0");
        cv.put("is_new", "1");
        cv.put("insert_date", String.valueOf(System.currentTimeMillis()));
        db.insert(TABLENAME, null, cv);
    }
}
