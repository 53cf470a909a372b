/*
 * Hosts an IMThreadListFragment in the fragment_container view of the fragment_activity_main
 * layout.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

import unnamed.IMThreadListFragment;

public class IMListFragmentActivity extends FragmentBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        initFragment();
    }

    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // When the activity is recreated, the fragment manager restores the fragment already in
        // the container, so a new one is added only when none is found; otherwise a duplicate
        // would be stacked.
        if (fragment == null) {
            fragment = new IMThreadListFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
