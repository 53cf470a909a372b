package com.ralreno.oncon.data.db;

import net.sqlcipher.database.SQLiteDatabase;

import com.ralreno.oncon.data.AccountData;

/**
 * The friends of the signed-in account, kept in the account's own database (the same one that
 * MemberHelper reads for the account).
 */
public class FriendHelper {

    SQLiteDatabase db;

    public FriendHelper() {
        db = DatabaseMan.getInstance().getDB(AccountData.getInstance().getUsername());
    }
}
