/*
 * Entry screen for connections. Its two entries open the first- and second-degree lists, the left
 * title button closes it, and each of these actions logs its own analytics event. A page-view
 * event is logged on every resume, not only on create.
 */
package com.ralreno.oncon.activity.connections;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.AnalyticsLog;
import unnamed.EventIds;

public class ConnectionsMainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_connections);
        initViews();
        initListeners();
        initExtras();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLog.logEvent(EventIds.CONNECTIONS_PAGE);
    }

    public void initViews() {

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Routes clicks by view id after the base class has handled them; each branch logs its
        // event before navigating or finishing.
        int id = v.getId();
        if (id == R.id.activity_connections_dist1) {
            AnalyticsLog.logEventCode(getApplicationContext(), EventIds.CONNECTIONS_DIST_ONE, null, null);
            Intent intent = new Intent(ConnectionsMainActivity.this,
                    ConnectionsDistOneActivity.class);
            startActivity(intent);

        } else if (id == R.id.activity_connections_dist2) {
            AnalyticsLog.logEventCode(getApplicationContext(), EventIds.CONNECTIONS_DIST_TWO, null, null);
            Intent intent = new Intent(ConnectionsMainActivity.this,
                    ConnectionsDistTwoActivity.class);
            startActivity(intent);

        } else if (id == R.id.common_title_TV_left) {
            AnalyticsLog.logEventCode(getApplicationContext(), EventIds.CONNECTIONS_BACK, null, null);
            finish();
        }
    }

    public void initListeners() {

    }

    public void initData() {

    }

    @SuppressLint("NewApi")
    public void initExtras() {

    }

}
