/*
 * Runs a paged group search for the keyword passed in the intent and lists the results, with
 * pull-to-refresh and load-more. Each doSearch makes the network call on a new thread and posts
 * what 0 with the results, or what 1 on failure, to ResultHandler. On the UI thread the handler
 * appends the results to groups and calls onSearchFinished. That method uses the total size of
 * groups to decide whether more pages may exist and advances pageIndex. Refresh clears the list
 * and resets both counters before searching again.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.util.ArrayList;

import unnamed.GroupSearchAdapter;
import unnamed.ImManager;
import unnamed.ListViewHelper;
import unnamed.ToastUtils;

public class SearchGroupResultActivity extends BaseActivity implements View.OnClickListener, 
	AdapterView.OnItemClickListener, ElasticScrollView.RefreshListener {
	
	private ElasticScrollView listView;
	private GroupSearchAdapter resultAdapter;
	private ArrayList<SIXmppGroupInfo> groups;
	/**
	 * 1-based position of the first record to request, passed to group_search.
	 */
	private int startIndex;
	private ResultHandler handler;
	private String keyword;
	private final int pageSize = 10;
	private boolean refreshing = false;

	/**
	 * Number of pages loaded so far. onLoadMore derives the next startIndex from it.
	 */
	private int pageIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group_result);
		
		initViews();
		initSearch();
	}

	private void initViews(){
		listView = (ElasticScrollView) findViewById(R.id.search_group_result_LV);
	}
	
	private void initSearch(){
		handler = new ResultHandler();

		keyword = getIntent().getStringExtra("keyword");
		// With no keyword, a toast is shown and groups, the adapter and the listeners stay unset.
		if(keyword == null || "".equals(keyword)){
			//关键字为空时提示
			ToastUtils.makeToast(this, "", Gravity.CENTER, 0, 0, 0).show();
			return;
		}else{
			//执行查询
			groups = new ArrayList<SIXmppGroupInfo>();
			resultAdapter = new GroupSearchAdapter(this, groups);
			
			listView.setAdapter(resultAdapter);
			listView.setonRefreshListener(this);
			listView.setOnItemClickListener(this);

			startIndex = 1;
			doSearch();
		}
	}
	
	/**
	 * The search runs off the UI thread; the handler passes the results to the UI thread, which
	 * adds them to groups and notifies the adapter.
	 */
	private void doSearch(){
		showProgressDialog(R.string.searching, false);
		new Thread(new Runnable() {			
			@Override
			public void run() {
				ImManager imManager = ImManager.getInstance();
				// The worker thread reads keyword, startIndex and pageSize from the fields at the
				// time it runs.
				ArrayList<SIXmppGroupInfo> results = (ArrayList<SIXmppGroupInfo>)imManager.getGroupChatManager().group_search(keyword, startIndex, pageSize);
				if(results != null){
					handler.obtainMessage(0, results).sendToTarget();//加载数据成功
				}else{
					handler.sendEmptyMessage(1);//加载数据失败
				}
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is used directly as an index into groups, the same list the adapter shows.
		if(groups.size() > 0){
			SIXmppGroupInfo groupInfo = groups.get(position);
			Intent intent = new Intent(this, GroupInfoActivity.class);
			intent.putExtra("groupID", groupInfo.groupid);
			intent.putExtra("groupName", groupInfo.name);
			intent.putExtra("groupIcon", groupInfo.groupImage);
			intent.putExtra("groupMaster", groupInfo.owners);
			intent.putExtra("groupType", groupInfo.category);
			intent.putExtra("groupLoc", groupInfo.place);
			intent.putExtra("groupDesc", groupInfo.introduct);
			startActivity(intent);
		}		
	}
	
	/**
	 * 加载搜素数据成功后，刷新数据
	 */
	private void onSearchFinished() {
		resultAdapter.notifyDataSetChanged();
		
		ListViewHelper.fitListViewHeight(listView.listView);
		
		if(refreshing) {
            listView.resetHead();
            refreshing = false;
		}
			
		// If groups is null, an empty list is put in its place and load-more is disabled.
		if(groups == null){
            //对于null的特殊处理，加载更多不可用
            groups = new ArrayList<SIXmppGroupInfo>();
            listView.setFootFinished(true);
		}else {
			int size = groups.size();
			if (size == 0) {
				ToastUtils.makeToast(this, getString(R.string.no_search_data), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
						15, 0).show();
				listView.setFootFinished(true);
			} else if (size >= pageSize && size % pageSize == 0) {
				listView.setFootFinished(false);
				pageIndex++;
			} else {
				listView.setFootFinished(true);
				pageIndex++;
			}
		}
		
	}
	
	@Override
	public void onRefresh(View view) {
		refreshing = true;
		
		// The list is cleared before the fetch, so the first page replaces the old results instead
		// of being appended to them.
		groups.clear();
        resultAdapter.notifyDataSetChanged();

        ListViewHelper.fitListViewHeight(listView.listView);

        startIndex = 1;
        // pageIndex starts at 0 again; it rises to 1 once the first page has been shown.
        pageIndex = 0;
        
        doSearch();
	}


	@Override
	public void onLoadMore(View view) {
		// 获取更多数据
		startIndex = pageIndex * pageSize + 1;
		doSearch();
	}
	
	
	class ResultHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0://加载数据成功
				// The cast matches the ArrayList that doSearch sent with what 0.
				groups.addAll((ArrayList<SIXmppGroupInfo>) msg.obj);
				onSearchFinished();
				hideProgressDialog();
				break;
			case 1:
				hideProgressDialog();
				if(refreshing) {
					listView.resetHead();
					refreshing = false;
				}
				// After a failed search, load-more is disabled until a refresh.
				listView.setFootFinished(true);
				ToastUtils.makeToast(SearchGroupResultActivity.this, getString(R.string.search_group_fail), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
						15, 0).show();
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.common_title_TV_left) {
			SearchGroupResultActivity.this.finish();
		}
	}
}
