/*
 * Hosts the app-centre fragment in a single container.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

import unnamed.AppCentreFragment;

public class AppCenterNewFragmentActivity extends FragmentBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_main);
		initFragment();
	}
	
	private void initFragment() {
		   FragmentManager fm = getSupportFragmentManager();
		   Fragment fragment = fm.findFragmentById(R.id.fragment_container);
		
		        // A fragment is added only when none is already in the container, so one restored
		        // after recreation is not added twice.
		        if (fragment == null) {
		        	AppCentreFragment appCenterFragment = new AppCentreFragment();
		            fm.beginTransaction()
		              .add(R.id.fragment_container, appCenterFragment)
		              .commit();
		        }
	}
}
