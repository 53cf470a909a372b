package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

/**
 * The detail screen of a person who is no enterprise member (a friend or phone contact), opened
 * with the action "com.ralreno.oncon.frienddetail" and the PersonInfoData extra "person". The
 * base class does the work once its views are in place.
 */
public class FriendDetailActivity extends FriendDetailBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail);
        initHelpers();
        initViews();
        initData();
        initListeners();
    }
}
