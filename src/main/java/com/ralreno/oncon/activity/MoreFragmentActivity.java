/*
 * Hosts a single MoreFragment in the fragment container of a plain layout.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

import unnamed.MoreFragment;

public class MoreFragmentActivity extends FragmentBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity_main);
        
        initFragment();
    }
    
    private void initFragment() {
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the manager already holds the restored fragment here, so a new one is
        // added only when none exists, which avoids stacking a duplicate.
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);

        if (null == fragment) {
            fragment = new MoreFragment();
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
