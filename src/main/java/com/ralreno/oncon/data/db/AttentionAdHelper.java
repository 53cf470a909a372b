/*
 * Keeps, per account database taken from DatabaseMan, the rows of attention_person, each linking
 * an owner account to a followed attention_account with profile fields and an is_focused flag.
 * Reads use rawQuery with bound arguments and turn each row into an AttentionPerson through
 * cursorToAttention, whose column list mirrors the one insertMyAttention writes. Query methods log
 * exceptions and close the cursor in finally, so a failed read comes back as false, an empty list
 * or null rather than an exception. Bulk inserts run insertMyAttention inside one transaction,
 * while the table-wide delete and flag updates swallow errors.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;

import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import unnamed.AttentionPerson;
import unnamed.LogTags;
import unnamed.Logger;

/**
 * @despciption 新关注
 */
public class AttentionAdHelper{

    /**
     * Database for the account passed to the constructor; every method runs on it, so an instance
     * only sees that account's data.
     */
    private SQLiteDatabase db = null;
    static final String TABLENAME = "attention_person";

    public AttentionAdHelper(String account){
        super();
        db = DatabaseMan.getInstance().getDB(account);
    }

    /**
     *
     * @param attentionAccount
     * @return 根据AttentionAccount 返回是否查询到用户
     */
    public boolean getAttentionIsExist(String attentionAccount){
        // Matching rows are collected and the answer is whether at least one arrived; the match is
        // on attention_account alone, across every owning account, and a failed query is logged
        // and reads as false.
        ArrayList<AttentionPerson> all = new ArrayList<AttentionPerson>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from attention_person where attention_account = ?", new String[] { attentionAccount});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AttentionPerson attentionPerson = cursorToAttention(cursor);
                    all.add(attentionPerson);
                } while(cursor.moveToNext());
            }
        }catch (Exception e) {
            Logger.error(LogTags.TAG, e.getMessage(), e);
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return all != null && all.size()>0;
    }

    /**
     * 根据account获取个人关注列表
     * @param account
     */
    public ArrayList<AttentionPerson> getAll(String account) {
        ArrayList<AttentionPerson> all = new ArrayList<AttentionPerson>();
        Cursor cursor = null;
        try {
            // Rows come back sorted by soft_key; an unknown account or a failed query yields an
            // empty list, never null.
            cursor = db.rawQuery("select * from attention_person where account = ? order by soft_key", new String[] { account });
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AttentionPerson attentionPerson = cursorToAttention(cursor);
                    all.add(attentionPerson);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(LogTags.TAG, e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return all;
    }

    /**
     * 游标转换为AttentionPerson
     */
    public AttentionPerson cursorToAttention(android.database.Cursor c) {
        AttentionPerson attentionPerson = null;
        attentionPerson = new AttentionPerson();
        // Columns are looked up by name, so the query must return every column read here;
        // insertMyAttention writes the same set, and a new field needs a line in both methods.
        attentionPerson.account = c.getString(c.getColumnIndex("account"));
        attentionPerson.attentionAccount = c.getString(c.getColumnIndex("attention_account"));
        attentionPerson.nickName = c.getString(c.getColumnIndex("nickname"));
        attentionPerson.remarkName = c.getString(c.getColumnIndex("memoname"));
        attentionPerson.source = c.getString(c.getColumnIndex("source"));
        attentionPerson.avatar = c.getString(c.getColumnIndex("avatar"));
        attentionPerson.companyInfo = c.getString(c.getColumnIndex("company_info"));
        attentionPerson.personTag = c.getString(c.getColumnIndex("personal_tag"));
        attentionPerson.mobile = c.getString(c.getColumnIndex("mobile"));
        attentionPerson.email = c.getString(c.getColumnIndex("email"));
        attentionPerson.zonelist = c.getString(c.getColumnIndex("zonelist"));
        attentionPerson.imgUrl = c.getString(c.getColumnIndex("img_url"));
        attentionPerson.html5Url = c.getString(c.getColumnIndex("html5_url"));
        attentionPerson.softKey = c.getString(c.getColumnIndex("soft_key"));
        // 是否被关注
        attentionPerson.isfocused = c.getString(c.getColumnIndex("is_focused"));
        attentionPerson.enterid = c.getString(c.getColumnIndex("enterid"));
        attentionPerson.groupid = c.getString(c.getColumnIndex("groupid"));
        attentionPerson.empid = c.getString(c.getColumnIndex("empid"));
        return attentionPerson;
    }

    /**
     * 插入个人关注
     */
    public long insertMyAttention(AttentionPerson attentionPerson) {
        // Keys mirror the columns read by cursorToAttention; the return value is whatever
        // db.insert reports for the new row.
        ContentValues values = new ContentValues();
        values.put("account", attentionPerson.account);
        values.put("attention_account", attentionPerson.attentionAccount);
        values.put("nickname", attentionPerson.nickName);
        values.put("source", attentionPerson.source);
        values.put("avatar", attentionPerson.avatar);
        values.put("company_info", attentionPerson.companyInfo);
        values.put("personal_tag", attentionPerson.personTag);
        values.put("mobile", attentionPerson.mobile);
        values.put("email", attentionPerson.email);
        values.put("zonelist", attentionPerson.zonelist);
        values.put("img_url", attentionPerson.imgUrl);
        values.put("html5_url", attentionPerson.html5Url);
        values.put("soft_key", attentionPerson.softKey);
        values.put("memoname", attentionPerson.remarkName);
        // 是否被关注
        values.put("is_focused", attentionPerson.isfocused);
        values.put("enterid", attentionPerson.enterid);
        values.put("groupid", attentionPerson.groupid);
        values.put("empid", attentionPerson.empid);
        return db.insert(TABLENAME, null, values);
    }

    /**
     * 插入个人关注-事务方式
     * @param list
     */
    public void insertAttentionTransaction(List<AttentionPerson> list) {
        db.beginTransaction();  //手动设置开始事务
        try {
            // If an exception escapes any insert, the loop stops, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch; the exception is only
            // printed, so the caller cannot tell. An empty list commits nothing.
            for(int i=0;i<list.size();i++) {
                insertMyAttention(list.get(i));
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.endTransaction();    //处理完成
        }


    }

    /**
     * 删除个人关注
     * @param account
     * @param attentionAccount
     */
    public void delMyAttention(String account, String attentionAccount) {
        // Removes only the given owner and followed pair; database exceptions are not caught here
        // and reach the caller.
        db.delete(TABLENAME, "account = ? and attention_account = ?", new String[]{account, attentionAccount});
    }

    /**
     * 通过attentionAccount获取attentionPerson
     * @param account
     * @param attentionAccount
     */
    public AttentionPerson getAttentionByAccount(String account,
                                                 String attentionAccount) {
        AttentionPerson person = null;
        Cursor cursor = null;
        try {
            cursor = db
                    .rawQuery(
                            "select * from attention_person where account = ? and attention_account = ?",
                            new String[] { account, attentionAccount });
            // A null cursor returns null straight away; finally still runs but has nothing to
            // close.
            if (cursor == null)
                return null;
            // When several rows match, only the first is converted.
            if (cursor != null && cursor.moveToFirst()) {
                person = cursorToAttention(cursor);
            }
        } catch (Exception e) {
            Logger.error(LogTags.TAG, e.getMessage(), e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return person;
    }

    /**
     * 删除全部关注
     */
    public void delAll() {
        try {
                // Clears the table for every account, not just one; any failure is silently
                // ignored.
                db.execSQL("delete from attention_person");
        } catch (Exception e) {

        }
    }

    /***
     * 标记所有关注列表为未被关注
     */
    public void updateAllUnFocused(){
        try {
                ContentValues cv = new ContentValues();
                cv.put("is_focused", "1");     // 0 表示被关注  1 非被关注
                // A null where clause updates every row of every account.
                db.update(TABLENAME, cv, null, null);
        }catch (Exception e){
        }
    }


    /***
     * 更新被关注标志
     * @param account  attention_account
     */
    public int updateFocused(String account ,String isfocused){
        try {
            ContentValues cv = new ContentValues();
            cv.put("is_focused", isfocused);
            // Rows owned by the bound phone number from AccountData are matched, with the
            // parameter used as attention_account; for example updateFocused("x", "0") sets
            // is_focused to "0" on the row for that number and "x". Returns the number of rows
            // changed, 0 when none match or on an exception.
            return db.update(TABLENAME, cv, "account = ? and attention_account = ?", new String[]{AccountData.getInstance().getBindphonenumber(), account});
        }catch (Exception e){
           return 0;
        }
    }

}
