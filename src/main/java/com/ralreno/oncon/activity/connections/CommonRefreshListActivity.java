/*
 * Base for list screens that load pages of ConnectionsInfo with pull-to-refresh. A pull down
 * starts a refresh from the first page and a pull up asks for the next page. Both go through
 * loadData, which checks the network, sets a per-kind loading flag and calls the subclass's
 * fetchData on a new thread. Results go to showList, which replaces or extends connectionsList,
 * moves page on, builds the adapter on first use and turns off pull-up when a later page comes
 * back empty. The empty view serves as loading indicator, empty message and tap-to-retry target.
 */
package com.ralreno.oncon.activity.connections;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshListView;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.ConnectionsAdapter;
import unnamed.MenuBar;
import unnamed.SearchSection;
import unnamed.NetworkInfoHelper;

public abstract class CommonRefreshListActivity extends ListActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	protected MenuBar titleBar;
	
	protected View pullToRefreshSection;
	
	protected PullToRefreshListView pullToRefreshListView;
	protected String listInitText;
	protected String listEmptyText;
	protected String networkErrorEmptyText;
	protected String networkErrorRefreshText;
	protected String networkErrorRetryText;
	protected TextView emptyTextView;
	protected ImageView emptyIcon;
	protected View emptyView;
	protected ProgressBar progressBar;

	/**
	 * listState guards refreshes and loadState guards next-page loads; loadData sets each to
	 * LOADING, and while it is LOADING a second request of that kind only ends the pull animation.
	 */
	protected ListState listState = ListState.IDLE;
	protected LoadType loadState = LoadType.IDLE;
	
	/**
	 * refreshMode holds one of these two values once a pull has happened; it starts at 0, for
	 * which showList appends results without clearing the list or moving page.
	 */
	protected final int typeRefresh = 1;
	protected final int typeLoadMore = 2;
	protected int refreshMode = 0;
	/**
	 * page is the next page to request. A refresh sets it to 1 and a refreshed result sets it to
	 * 2, and each later page adds one, so after a refresh and two more pages it is 4.
	 */
	protected int page = 1;
	/**
	 * Used by the one-argument showList and passed on to the adapter and the detail screen.
	 */
	protected int level;

	protected List<ConnectionsInfo> connectionsList;
	protected ConnectionsAdapter listAdapter;
	
	protected SearchSection searchSection;

	protected int unused = 0;
	protected volatile boolean loading = false;
	protected int unusedCount = 0;

	public enum LoadType {
		LOADING,IDLE
	}

	public enum ListState {
		LOADING,IDLE
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 listState = ListState.IDLE;
		 loadState = LoadType.IDLE;
		 page = 1;
		// The layout must be set before initViews looks up its views, and onInitExtra runs last so
		// subclasses see every view bound.
		initContentView();
		initViews();
		onInitExtra();
	}
	
	private void initContentView(){
		this.setContentView(R.layout.activity_connections_listview);
	}
	
	private void initViews(){
		titleBar = MenuBar.bind(this);
		titleBar.setLeftButton(null, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonRefreshListActivity.this.finish();
			}
		});
		titleBar.setRightButton(null, R.drawable.search_btn_bg, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSearchBar();
			}
		});
		
		listInitText = getResources().getString(R.string.list_init_text);
		listEmptyText = getResources().getString(R.string.list_empty_text);
		networkErrorEmptyText = getResources().getString(R.string.network_error_empty_list);
		networkErrorRefreshText = getResources().getString(R.string.network_error_refresh);
		networkErrorRetryText = getResources().getString(R.string.network_error_retry_on_touch);
		
		
		pullToRefreshSection = findViewById(R.id.pull_to_refresh_section);
		if(pullToRefreshSection != null){
			pullToRefreshSection.setVisibility(View.GONE);
		}
		
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_to_refresh_list_view);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener());
		
		emptyView = findViewById(R.id.pull_to_refresh_list_empty);
		pullToRefreshListView.setEmptyView(emptyView);
		
		emptyTextView = (TextView)findViewById(R.id.emptyText);
		emptyIcon = (ImageView)findViewById(R.id.emptyIcon);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		// The first text is listInitText, for which setEmptyText also shows the progress bar.
		setEmptyText(listInitText);
		registerForContextMenu(pullToRefreshListView.getRefreshableView());
	}
	
	public void onInitExtra(){}

	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
		refreshMode = typeRefresh;
		page = 1;
		// Pull-up is enabled again on each refresh because showList allows pull-down only once a
		// later page comes back empty.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
	    this.loadData(refreshMode);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		refreshMode = typeLoadMore;
		this.loadData(refreshMode);
	}

	protected void loadData(int type) {
		if(NetworkInfoHelper.isNetworkAvailable(getApplicationContext())){
			if(type == typeLoadMore){
				if(loadState == LoadType.LOADING){
					pullToRefreshListView.onRefreshComplete();
					return;
				}else{
					loadState = LoadType.LOADING;
				}
			}else{
				if(listState == ListState.LOADING){
					pullToRefreshListView.onRefreshComplete();
					return;
				}else{
					listState = ListState.LOADING;
				}
			}
			new Thread(new Runnable() {
				public void run() {
					
					//请求数据
					fetchData();
				}
			}).start();
		}else{
			// Without a network the pull is ended, the retry text shown, and the whole empty view
			// becomes a tap target for retry.
			pullToRefreshListView.onRefreshComplete();
			setEmptyText(networkErrorRetryText);
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					retry();
				}
			});
		}
	}
	
	public void retry(){
      	if(pullToRefreshListView != null){
        		pullToRefreshListView.setRefreshing(false);
      	}
		// The refresh takes the same path as a pull down; that path does not read the view
		// argument, so null is passed.
		this.onPullDownToRefresh(null);  
	}
	
	public abstract void fetchData();
	
	protected void showList(ArrayList<ConnectionsInfo> connections){
		showList(connections, level);
	}
	
	protected void showList(ArrayList<ConnectionsInfo> connections, final int level){
		// An empty result with rows already shown marks the end of the list, so only pull-down
		// stays; with no rows the empty message is shown, and page stays unchanged in both cases.
		if(connections == null || connections.size() == 0){
			if(connectionsList != null && connectionsList.size() != 0){
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}else{
				setEmptyText(listEmptyText);
			}
			
			return;
		}
      	if(connectionsList == null){
      		connectionsList = new ArrayList<ConnectionsInfo>();
      	}
        // A refresh replaces the rows and sets page to 2, the page after the one just loaded; a
        // next-page load appends and adds one.
        if(refreshMode == typeRefresh){
        	connectionsList.clear();
        	page = 2;

        }else if(refreshMode == typeLoadMore){
        	page++;
        }
        connectionsList.addAll(connections);
	    // The adapter and click listener are made on the first non-empty result, and the listener
	    // keeps that call's level; later results only reset the adapter's items.
	    if(listAdapter == null){
	    	listAdapter = new ConnectionsAdapter(this, connectionsList, level);
	    	pullToRefreshListView.setAdapter(listAdapter);

			pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent i = new Intent(CommonRefreshListActivity.this, ConnectionsDetailActivity.class);
					i.putExtra("level", level);
					i.putExtra("connection_info", connectionsList.get(position));
					startActivity(i);
				}
			});
	    }else{
	    	listAdapter.setItems(connectionsList);
	    	listAdapter.notifyDataSetChanged();
	    }
	}
	
	public void setEmptyText(String str){
		if(emptyTextView != null){
			// A null or empty text falls back to listEmptyText; the progress bar shows only while
			// the text equals listInitText, so the loading text has a spinner and other messages
			// do not.
			if(TextUtils.isEmpty(str)){
				str = listEmptyText;
			}
			emptyTextView.setText(str);
			if(str.equals(listInitText)){
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}else{ 
				if(progressBar != null){
					progressBar.setVisibility(View.GONE);
				}
			}
			emptyTextView.setVisibility(View.VISIBLE);
			if(emptyIcon != null){
				emptyIcon.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns the rmid of the last row, or an empty string when there are no rows.
	 */
	protected String getLastRmid(){
		String rmid  = "";
		if(connectionsList != null && connectionsList.size() != 0){
			rmid  = connectionsList.get(connectionsList.size()-1).rmid;
		}

		return rmid;
	}

	/**
	 * Closes the search section if it is open; like toggleSearchBar it needs searchSection to be
	 * assigned.
	 */
	protected void refreshSearchBar(){
		if(searchSection.container.getVisibility() == View.VISIBLE){
			toggleSearchBar();
		}
	}
	
	/**
	 * searchSection must be assigned before the search button is pressed. Showing it hides the
	 * title bar, focuses the input and raises the keyboard; hiding closes the keyboard first, then
	 * reverses the rest.
	 */
	protected void toggleSearchBar(){
		if(searchSection.container.getVisibility() == View.GONE){
			searchSection.show();
            titleBar.hide();

			searchSection.input.requestFocus();
			showInputMethod(searchSection.input.getContext());
		}else{
			closeInputMethod(searchSection.input);
			searchSection.hide();
			titleBar.show();

		}
	}
	
	/**
	 * 显示输入法
	 * @param context
	 */
	public void showInputMethod(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the keyboard's state, so this shows it only when it is hidden.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}
	
	/**
	 * 关闭输入法
	 * @param view
	 */
	public void closeInputMethod(View view) {
		if (view==null||view.getContext()==null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm!=null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Closes the keyboard of the search bar, if it is open. */
	protected void hideSearchInput() {
		if (searchSection != null) {
			closeInputMethod(searchSection.input);
		}
	}

	/** Readies the list for its first load: both pulls allowed, the loading text shown. */
	protected void initListView() {
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		setEmptyText(listInitText);
	}

	@Override
	public void onBackPressed() {
		// searchSection must be non-null here too; unlike hideSearchInput this does not check.
		closeInputMethod(searchSection.input);
		super.onBackPressed();
	}
}
