/*
 * Privacy settings screen: it lays out through initContentView, finishes on the title's left
 * button, opens BlackListActivity from the blacklist row, and reports its page constant to
 * AnalyticsAgent on each resume.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;

public class PrivacyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
    }

    private void setLayout(){
        initContentView(R.layout.activity_privacy);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatch by view id after BaseActivity's own click handling.
        if(v.getId() == R.id.common_title_TV_left){
            finish();
        }else if(v.getId() == R.id.privacy_blacklist){
            startActivity(new Intent(this,BlackListActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.setAppVersion(AppConstants.PRIVACY_PAGE);
    }
}
