/*
 * List page for drilling through provinces, cities and districts, adding each tapped name to the
 * host LocOfflineActivity's path. The constructor casts its context to LocOfflineActivity, so the
 * view only works when inflated by that activity. setLocInfo must run before any tap, because the
 * adapter is created there. Tapping a district only adds its name and does not finish.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.LocInfoArrayData;
import com.ralreno.oncon.data.LocInfoData;

import java.util.ArrayList;

import unnamed.LocOfflineAdapter;

public class LocOfflinePageView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView listView;

    private LocOfflineActivity activity;

    private ArrayList<LocInfoData> locInfos;

    private LocOfflineAdapter adapter;

    public LocOfflinePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A context of any other type throws ClassCastException here.
        activity = (LocOfflineActivity) context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.loc_offline_page, this);
        listView = (ListView) findViewById(R.id.locInfo_addrs_list);
    }

    /**
     * Replaces the adapter and click listener each time it is called.
     */
    public void setLocInfo(ArrayList<LocInfoData> array){
        this.locInfos = array;
        initAdapter();
    }

    private void initAdapter(){
        adapter = new LocOfflineAdapter(activity, locInfos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            LocInfoData data = (LocInfoData) adapter.getItem(position);
            String type = data.type;
            if ("province".equals(type)) {
                ArrayList<LocInfoData> subList = LocInfoArrayData.getArrayData(activity).getCity(data.ID);
                if (subList != null) {
                    adapter.setLocations(subList);
                }
                activity.appendLocName(data.locName);
            } else if ("city".equals(type)) {
                // A city opens its districts, or keeps the current list when there are none;
                // either way, its name is added.
                ArrayList<LocInfoData> subList = LocInfoArrayData.getArrayData(activity).getDistrict(data.ID);
                if (subList != null) {
                    adapter.setLocations(subList);
                }
                activity.appendLocName(data.locName);

            } else if ("district".equals(type)) {
                activity.appendLocName(data.locName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
