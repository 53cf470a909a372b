/*
 * Two-level picker: first a profession, then one of its directions, returned to the caller as
 * joined strings. The list starts with ProfessionArrayData's professions. Tapping one appends its
 * id and name and swaps the adapter to that profession's directions. Tapping a direction appends
 * again, returns the pair under "ID" and "Info" with result code 10003, and finishes. The title's
 * left button resets the selection on the direction level, or closes the screen on the first
 * level.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.ProfessionArrayData;
import com.ralreno.oncon.data.ProfessionData;

import java.util.ArrayList;

import unnamed.ProfessionAdapter;

/**
 * 职业信息
 */
public class ProfessionInfoActivity extends BaseActivity {
    /**
     * The selection accumulates across both levels, so ids are comma-joined and names
     * space-joined. For example, profession "A" then direction "B" gives id "A,B".
     */
    private String selectedId;
    private String selectedInfo;
    private ListView listView;
    private ProfessionAdapter adapter;
    private ProfessionArrayData arrayData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initViews();
        initAdapter();
        setListeners();
    }

    private void setListeners(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's showDirection flag tells which level the tapped row belongs to.
                ProfessionData professionData = (ProfessionData) listView.getAdapter().getItem(position);
                if(adapter.showDirection){
                    appendId(professionData.directionID);
                    appendInfo(professionData.directionName);
                    Intent i = new Intent();
                    i.putExtra("ID", selectedId);
                    i.putExtra("Info", selectedInfo);
                    setResult(10003, i);
                    finish();
                }else {
                    appendId(professionData.professionID);
                    appendInfo(professionData.professionName);
                    // The adapter is swapped to that profession's directions with showDirection
                    // true, so the next tap finishes.
                    ArrayList<ProfessionData> professionDatas = getDirectionsByProfession(professionData.professionID);
                    adapter.setProfessions(professionDatas,true);
                }
            }
        });

    }

    private void initAdapter(){
        arrayData = ProfessionArrayData.getArrayData(this);
        adapter = new ProfessionAdapter(this,getProfessions());
        listView.setAdapter(adapter);
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.professionLV);
    }

    public void setLayout(){
        setContentView(R.layout.activity_professioninfo);
    }


    private ArrayList<ProfessionData> getProfessions(){
        return arrayData.getProfessionDatas();
    }

    private ArrayList<ProfessionData> getDirectionsByProfession(String professionId){
        return arrayData.getdirectionDataByProfession(professionId);
    }

    /**
     * A null or empty id takes the new id alone; otherwise "," and the id are appended. appendInfo
     * does the same with a space.
     */
    public void appendId(String professionId) {
        if(TextUtils.isEmpty(selectedId)){
            selectedId = professionId;
        }else {
            selectedId += "," + professionId;
        }
    }

    public void appendInfo(String professionName) {
        if(TextUtils.isEmpty(selectedInfo)){
            selectedInfo = professionName;
        }else {
            selectedInfo += " " + professionName;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.common_title_TV_left){
            if(adapter.showDirection){
                // Both strings are reset to empty so the next appendId starts fresh instead of
                // chaining onto the abandoned profession.
                selectedId = "";
                selectedInfo = "";
                ArrayList<ProfessionData> professionDatas = getProfessions();
                adapter.setProfessions(professionDatas,false);
            }else {
                finish();
            }
        }
    }
}
