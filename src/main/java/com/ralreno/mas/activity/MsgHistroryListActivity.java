/*
 * Shows a paged list of sent SMS or MMS records held by the shared RecordCache, with a footer tip
 * that fetches the next page on tap. onCreate reads msgType from the intent, builds the views,
 * then binds an adapter that reads counts and rows straight from the cache. Tapping the footer
 * starts a RequestRunner query for the following page. A successful result goes through
 * RefreshHandler, which refreshes the adapter and returns the list to the scroll position that
 * onScroll keeps recording.
 */
package com.ralreno.mas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.RecordCache;
import unnamed.RequestRunner;
import unnamed.SendResult;
import unnamed.SmsRecord;

public class MsgHistroryListActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private Button backButton;
	private Button refreshButton;
	private TextView titleText;
	
	private ListView msgList;
	/**
	 * 0 selects SMS queries, 1 selects the MMS icon, and any non-zero value selects MMS queries;
	 * it comes from the "msgType" extra and defaults to 0.
	 */
	private int msgType;
	
	private RecordCache historyData;
	private SmsRecordAdapter adapter;
	private View footerView;
	private TextView footerTips;
	private RequestRunner historyLoader;
	private RefreshHandler handler = new RefreshHandler();
	/**
	 * Written by onScroll and read by RefreshHandler, so the list can return to the same first row
	 * after new rows arrive.
	 */
	private int lastVisibleIndex = 0;
	private int visibleCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mas_history_list);
		Intent intent = getIntent();
		msgType = intent.getIntExtra("msgType", 0);
		initViews();
		initData();
	}
	
	private void initViews()
	{
		// get views
		backButton = (Button) findViewById(R.id.mas_history_list_backBtn);
		// The activity itself is the click listener; onClick dispatches on view id.
		backButton.setOnClickListener(this);
		refreshButton = (Button) findViewById(R.id.mas_history_list_refreshBtn);
		titleText = (TextView) findViewById(R.id.mas_history_list_titleText);
		msgList = (ListView) findViewById(R.id.mas_history_list_msgList);
		
		// load footer
		footerView = getLayoutInflater().inflate (R.layout.addmore_view, null);	
		footerTips = (TextView) footerView.findViewById(R.id.addmoreView_tips);
		footerTips.setOnClickListener(this);
		
	}
	
	private void initData()
	{
		// create adapter
		historyData = RecordCache.getInstance();
		adapter = new SmsRecordAdapter();
		msgList.setAdapter(adapter);
		msgList.setOnScrollListener(this);
		// The footer is added only when the cache holds at least one record, so an empty history
		// shows no load-more tip.
		if (historyData.getTotal() > 0) {
			msgList.addFooterView(footerView);
		}
		
		// update title
		titleText.setText("共" + historyData.getTotal() + "条");
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mas_history_list_backBtn:
			finish();
			break;
		case R.id.mas_history_list_refreshBtn:
			break;
		case R.id.addmoreView_tips:
			loadMore();
			break;
		}
		// The base class's click handling runs after this class's own handling, for every click.
		super.onClick(v);
	}
	
	// load records in next pages
	private void loadMore()
	{
		// Making the tip unclickable stops a second tap from starting another request while one is
		// running; the callback makes it clickable again whatever the status.
		footerTips.setText("加载中...");
		footerTips.setClickable(false);
		historyLoader = new RequestRunner(this, new RequestRunner.SendResultCallback() {
			@Override
			public void onResult(SendResult result) {
				footerTips.setClickable(true);
				// Only status "0" triggers a refresh; on any other status the tip keeps its
				// loading text but can be tapped again.
				if (result.getStatus().equals("0"))
					handler.sendEmptyMessage(0);
			}	});
		// The next page is the cache's current page plus one, with the same time range, phone and
		// code, so the query continues the last search.
		if (msgType == 0)
			historyLoader.querySmsRecords(historyData.getStartTime(), 
					historyData.getEndTime(), 
					historyData.getPage() + 1, 
					historyData.getSendPhone(), 
					historyData.getEnterCode());
		else
			historyLoader.queryMmsRecords(historyData.getStartTime(), 
					historyData.getEndTime(), 
					historyData.getPage() + 1, 
					historyData.getSendPhone(), 
					historyData.getEnterCode());
	}
	
	/**
	 * Created at field initialisation, so it handles messages on the thread that created the
	 * activity, where the list may be touched.
	 */
	class RefreshHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			// update list
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
				// This puts the first visible row back on top: with firstVisibleItem 10 and 5 rows
				// visible, lastVisibleIndex is 14 and the selection is 14 - 5 + 1 = 10.
				msgList.setSelection(lastVisibleIndex - visibleCount + 1);
				// update footer
				footerTips.setText("加载更多信息");
			}
			super.handleMessage(msg);
		}
	}
	
	class SmsRecordAdapter extends BaseAdapter
	{
		class ItemHolder
		{
			TextView timeView;
			TextView titleView;
			TextView contentView;
			TextView contactsView;
			ImageView typeIcon;
		}
		
		public SmsRecordAdapter()
		{
			
		}
		
		@Override
		public int getCount() {
			// Counts and rows come straight from the cache, so loaded pages appear only after the
			// cache grows and notifyDataSetChanged runs.
			return historyData.getRecordCount();
		}

		@Override
		public Object getItem(int index) {
			return historyData.getRecord(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup group) {
			// A new row is inflated on every call and filled from the record at the same index.
			ItemHolder holder = new ItemHolder();
			SmsRecord record = historyData.getRecord(index);
			view = LayoutInflater.from(MsgHistroryListActivity.this).inflate(R.layout.mas_history_listitem, null);
			holder.timeView = (TextView)view.findViewById(R.id.mas_history_msgTime);
			holder.titleView = (TextView)view.findViewById(R.id.msgContent_mas_history_contactTitle);
			holder.contentView = (TextView)view.findViewById(R.id.msgContent_mas_history_msgText);
			holder.contactsView = (TextView)view.findViewById(R.id.msgContent_mas_history_contacts);
			holder.typeIcon = (ImageView)view.findViewById(R.id.mas_history_msgTypeImg);
			
			// set values
			holder.timeView.setText(record.sendTime);
			holder.titleView.setText(record.operator);
			holder.contentView.setText(record.content);
			holder.contactsView.setText(record.sendNum);
			// Any msgType other than 0 or 1 leaves the icon without a background.
			if (msgType == 0)
				holder.typeIcon.setBackgroundResource(R.drawable.sms_icon);
			else if (msgType == 1)
				holder.typeIcon.setBackgroundResource(R.drawable.mms_icon);
			return view;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleCount = visibleItemCount;
		// Index of the last visible row, including the footer when it is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
