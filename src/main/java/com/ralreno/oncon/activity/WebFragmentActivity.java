/*
 * Hosts a single WebTabFragment in fragment_container and hands it the optional SkinButtonBean
 * taken from the intent extras as its arguments.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralreno.oncon.R;

import unnamed.SkinButtonBean;
import unnamed.WebTabFragment;

public class WebFragmentActivity extends FragmentBaseActivity {

    private SkinButtonBean skinButtonBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.fragment_activity_main);
        initFragment();


    }

    private void initFragment() {
        Fragment fragment;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("skinparserbuttonbean")) {
            skinButtonBean = (SkinButtonBean) bundle.get("skinparserbuttonbean");
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.fragment_container);

        // A fragment is added only when the container is empty, so a fragment the manager restores
        // after recreation is reused, not doubled.
        if (f == null) {
            fragment = new WebTabFragment();
            if (null != skinButtonBean) {
                // The intent's own extras bundle becomes the fragment's arguments; it is non-null
                // here because the bean could only have been read from it.
                bundle.putSerializable("skinparserbuttonbean", skinButtonBean);
                fragment.setArguments(bundle);
            }

            fm.beginTransaction().add(R.id.fragment_container, fragment)
                    .commit();
        }
    }


}
