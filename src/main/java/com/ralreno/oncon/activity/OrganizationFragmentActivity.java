/*
 * Hosts OrganizationFragment in fragment_container. The fragment is added only when none is
 * already attached, so one that the FragmentManager restores after recreation is reused instead of
 * being duplicated.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

import unnamed.OrganizationFragment;

public class OrganizationFragmentActivity extends FragmentBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_main);
        showFragment();
    }

    private void showFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (fragment == null) {
            fragment = new OrganizationFragment();
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
