/*
 * Offline region picker used when no place is known. It lists provinces; tapping a province swaps
 * in its cities, and tapping a city finishes. Each tapped name is joined to a path with "-"
 * (province "A", then city "B", gives "A-B"). The path is returned as "locInfo" with result 10087.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LocInfoArrayData;
import com.ralreno.oncon.data.LocInfoData;

import java.util.ArrayList;

import unnamed.LocOfflineAdapter;

public class LocOfflineActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView offlineList;

    /**
     * Path of tapped names; stays null until the first tap.
     */
    private String selectedPath;

    private ArrayList<LocInfoData> currentList;

    private LocOfflineAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_offline);

        initViews();
        initData();
    }

    private void initViews() {
        offlineList = (ListView) findViewById(R.id.loc_offline_list);
    }

    private void initData() {
        currentList = LocInfoArrayData.getArrayData(this).getProvince();
        adapter = new LocOfflineAdapter(this, currentList);
        offlineList.setAdapter(adapter);
        offlineList.setOnItemClickListener(this);
    }

    public void appendLocName(String name) {
        // The first name starts the path and later names are added after a "-".
        if (TextUtils.isEmpty(selectedPath)) {
            selectedPath = name;
        } else {
            selectedPath += "-" + name;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any exception while handling a tap is printed and ignored, leaving the list and path
            // unchanged from that point.
            LocInfoData data = (LocInfoData) adapter.getItem(position);
            String type = data.type;
            if ("province".equals(type)) {
                ArrayList<LocInfoData> subList = LocInfoArrayData.getArrayData(this).getCity(data.ID);
                // When a province has no city list, the province list stays shown, but the name is
                // still added to the path.
                if (subList != null) {
                    adapter.setLocations(subList);
                }
                appendLocName(data.locName);
            } else if ("city".equals(type)) {
                appendLocName(data.locName);
                finishWithResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result code 10087 is the one LocInfoActivity checks before passing "locInfo" on.
     */
    private void finishWithResult() {
        Intent it = new Intent();
        it.putExtra("locInfo", selectedPath);
        setResult(10087, it);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The left title button closes the picker without setting a result.
        if (id == R.id.common_title_TV_left) {
            finish();
        }
    }
}
