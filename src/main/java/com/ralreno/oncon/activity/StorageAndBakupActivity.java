/*
 * Shows the account's storage usage, with one row for each storage sub-entry. onCreate runs
 * initData first so that the parser and inflater exist. It then sets the layout, looks up the
 * views and fills them from StorageInfoParser.getStorageData(). loadStorageInfo writes into the
 * views found by initViews, so initViews must run before it. Each sub-entry row is inflated by
 * createSubItemView and appended to storageContainer in list order.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.StorageData;
import com.ralreno.oncon.data.StorageSubData;

import unnamed.AnalyticsAgent;
import unnamed.AppConstants;
import unnamed.StorageInfoParser;

/**
 * 存储与备份
 */
public class StorageAndBakupActivity extends BaseActivity {
    
    LayoutInflater inflater;

    TextView totalStorageView;
    
    TextView emptyStorageView;
    
    LinearLayout storageContainer;
    
    StorageInfoParser storageManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initData();
        initLayout();
        initViews();
        loadStorageInfo();
        initListeners();
    }

    public void initLayout() {
        setContentView(R.layout.storage_bakup);
    }

    public void initViews() {
        totalStorageView = (TextView) findViewById(R.id.entTotalStorTV);
        emptyStorageView = (TextView) findViewById(R.id.entEmptyStorTV);
        storageContainer = (LinearLayout) findViewById(R.id.storageLL);
    }

    public void initData() {
        storageManager = new StorageInfoParser();
        inflater = LayoutInflater.from(this);
    }
    
    /**
     * 加载存储信息
     */
    public void loadStorageInfo() {
        
        StorageData storageData = storageManager.getStorageData();
        
        // Total space is shown as the raw value with a "G" suffix appended, while free space and
        // each row's used space go through formatSize instead.
        totalStorageView.setText(storageData.space_total + "G");
        emptyStorageView.setText(storageManager.formatSize(storageData.space_unused));
        
        StorageData data = storageManager.getStorageData();
        
        // A null or empty sub list leaves the container without rows. Rows are only appended,
        // never removed, so each call adds a full set of rows to whatever is already there.
        if(data.subs != null && data.subs.size() > 0) {
            for(int i = 0; i< data.subs.size(); i++ ) {
                storageContainer.addView(createSubItemView(data.subs.get(i), i, data.subs.size()));
            }
        }
        
    }
    
    /**
     * position and amount choose the row layout: index 0 and the last index inflate
     * storage_bakup_item, and every other index inflates storage_bakup_item_bottom. With a single
     * entry, position 0 matches the first branch.
     */
    private View createSubItemView(StorageSubData data, int position, int amount) {
        View view = null;
        if (position == 0) {
            view = inflater.inflate(R.layout.storage_bakup_item, null);
        } else if (position == amount - 1) {
            view = inflater.inflate(R.layout.storage_bakup_item, null);
        } else {
            view = inflater.inflate(R.layout.storage_bakup_item_bottom,
                    null);
        }
        
        ((TextView)view.findViewById(R.id.nameTV)).setText(data.name);
        ((TextView)view.findViewById(R.id.storageTV)).setText(storageManager.formatSize(data.space_used));
        ((TextView)view.findViewById(R.id.baktimeTV)).setText(data.backup_time);
        
        return view;
    }

    public void initListeners() {
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, and passes this page's
        // constant to AnalyticsAgent.
        AnalyticsAgent.setAppVersion(AppConstants.STORAGE_BACKUP_PAGE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left title button closes this screen.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.updStoragePlanRL) {
            
        }
    }
}
