/*
 * Lets the user pick an area by drilling down one list, starting with countries from
 * AreaInfoArrayData. Each tap appends the tapped name to selectedArea and loads the next level for
 * its code into the same adapter. When a level has no children, or a level "2" item is tapped, the
 * joined names and the last code are returned and the screen closes.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AreaInfoArrayData;
import com.ralreno.oncon.data.AreaInfoData;

import java.util.ArrayList;

import unnamed.AreaAdapter;

/**
 * 选择地区
 * 
 */
public class SettingAreaActivity extends BaseActivity{
	private ListView listView;
	/**
	 * Holds only the first level, the countries; deeper levels are swapped into the adapter
	 * without updating this field.
	 */
	private ArrayList<AreaInfoData> areaList;
	private AreaAdapter adapter;
	/**
	 * Grows by one name per tap, separated by spaces. Example: tapping A, then B, then C gives "A
	 * B C". It is never reset while this screen is open.
	 */
	private String selectedArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initView();
		initData();
		initListener();
	}
	
	public void initLayout() {
		setContentView(R.layout.activity_setting_area);
	}
	
	private void initView(){
		listView = (ListView)findViewById(R.id.list);
	}
	
	private void initData(){
		// Starts at the top level; every later level is loaded by code in the item click listener.
		areaList = AreaInfoArrayData.getArrayData(this).getCountry();
		adapter = new AreaAdapter(this, areaList);
		listView.setAdapter(adapter);
	}
	
	private void initListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				try {
					AreaInfoData atad = (AreaInfoData)adapter.getItem(position);
					
					String level = atad.level;
					String areacode = atad.areacode;
					
					// Level "-1" loads provinces, "0" loads cities and "1" loads areas. Each
					// returns immediately when the next list is null or empty, and a level outside
					// "-1" to "2" makes the tap do nothing.
					if("-1".equals(level)){
						appendArea(atad.name_zh_cn);
						ArrayList<AreaInfoData> list = AreaInfoArrayData.getArrayData(SettingAreaActivity.this).getProvince(areacode);
						if(list!=null&&list.size()>0){
							adapter.setAreas(list);
						}else{
							returnResult(areacode);
						}
						
					}else if("0".equals(level)){//城市
						appendArea(atad.name_zh_cn);
						ArrayList<AreaInfoData> list = AreaInfoArrayData.getArrayData(SettingAreaActivity.this).getCity(areacode);
						if(list!=null&&list.size()>0){
							adapter.setAreas(list);
						}else{
							returnResult(areacode);
						}
						
					}else if("1".equals(level)){
						appendArea(atad.name_zh_cn);
						ArrayList<AreaInfoData> list = AreaInfoArrayData.getArrayData(SettingAreaActivity.this).getArea(areacode);
						if(list!=null&&list.size()>0){
							adapter.setAreas(list);
						}else{
							returnResult(areacode);
						}
					}else if("2".equals(level)){
						// Level "2" always finishes the pick, even when a further list exists and
						// is loaded into the adapter first.
						appendArea(atad.name_zh_cn);
						ArrayList<AreaInfoData> list = AreaInfoArrayData.getArrayData(SettingAreaActivity.this).getArea(areacode);
						if(list!=null){
							adapter.setAreas(list);
						}
						returnResult(areacode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void appendArea(String area){
		// The first name is stored without a leading space.
		if(TextUtils.isEmpty(selectedArea)){
			selectedArea = area;
		}else{
			selectedArea = selectedArea + " "+area;
		}
	}
	/**
	 * 
	 * 返回结果
	 * 
	 * @param areaCode
	 */
	private void returnResult(String areaCode){
		Intent data = new Intent();
        data.putExtra("areaInfo", selectedArea);
        data.putExtra("areaCode",areaCode);
        // The caller must check result code 10001 to read the "areaInfo" and "areaCode" extras.
        setResult(10001, data);
        finish();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId  = v.getId();
		if(viewId==R.id.common_title_TV_left){
			finish();
		}
	}

}
