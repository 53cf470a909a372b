/*
 * Popup-style screen that lists the TitleTopCenterData items passed in the "listobj" serializable
 * extra. initViews must run before initData, because bindAdapter sets the adapter on the list view
 * found there. Tapping a row shows a toast with the item's name. A touch that no view consumes
 * closes the screen.
 */
package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.TitleTopCenterData;

import java.util.ArrayList;

import unnamed.TitleTopCenterAdapter;

public class TitleTopCenterPopWindowActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private LinearLayout dialogLayout;
	private ListView listView;
	private TitleTopCenterAdapter adapter;
	private ArrayList<TitleTopCenterData> dataList;
	private ArrayList<TitleTopCenterData> pendingList;
	private UpdateHandler updateHandler = new UpdateHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		initViews();
		initListeners();
		initData();
	}
	
	public void initLayout() {
		setContentView(R.layout.top_center_popwindow);
	}

	public void initViews() {
		dialogLayout = (LinearLayout) this.findViewById(R.id.main_dialog_layout);
		listView = (ListView) this.findViewById(R.id.titlecenter_listview);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	@SuppressWarnings("unchecked")
	public void initData() {
		this.dataList = (ArrayList<TitleTopCenterData>) this.getIntent().getSerializableExtra("listobj");
		bindAdapter();
	}

	public void initListeners() {
		listView.setOnItemClickListener(this);
	}
	
	private void bindAdapter() {
		// A missing extra gives an empty list rather than null, so the adapter and onItemClick
		// always have a list to read.
		if (dataList == null) {
			dataList = new ArrayList<TitleTopCenterData>();
		}
		// The adapter is created only once; on later calls the existing adapter is set on the list
		// view again.
		if (adapter == null) {
			adapter = new TitleTopCenterAdapter(this, dataList);
		}
		listView.setAdapter(adapter);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		return true;
	}
    
	class UpdateHandler extends Handler {

		private UpdateHandler() {
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3: {
				dataList.clear();
				dataList.addAll(pendingList);
				adapter.notifyDataSetChanged();
				break;
			}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes dataList directly, because the adapter was built on this same list.
		Object obj = dataList.get(position);
		if(obj instanceof TitleTopCenterData){
			Toast.makeText(getApplicationContext(), "提示：您点击的是：" + ((TitleTopCenterData)obj).name, Toast.LENGTH_SHORT).show();
		}
	}
}
