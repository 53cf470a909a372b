/*
 * Shows a mall's product list with category tabs, keyword search with a history of past searches,
 * pull-to-refresh and paged load-more. onCreate builds the views, then starts one task for the
 * category list and another for the first product page. Tab clicks, searches, refreshes and
 * load-more all start a SearchLoadTask tagged with a request type. The task's background step
 * reads the shared fields pageIndex, pageSize, currentCategory, keyword and appId. Its UI-thread
 * result step fills categories or products and calls onLoadFinished, which advances pageIndex. The
 * searching flag and whether recordLayout is visible decide what Back does.
 */
package com.ralreno.oncon.app.mall;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.widget.DragListView;
import com.ralreno.oncon.widget.HorizontalIndicatorView;
import com.ralreno.oncon.widget.TitleSearchBar;
import com.ralreno.oncon.widget.TitleViewWithSearch;

import java.util.ArrayList;

import unnamed.LogTags;
import unnamed.MallApi;
import unnamed.NetworkInfoHelper;
import unnamed.ProductCategory;
import unnamed.ProductGridAdapter;
import unnamed.ProductItem;
import unnamed.SearchRecordAdapter;
import unnamed.SearchRecordStore;
import unnamed.ServiceResult;

/**
 * Implements DragListView.OnRefreshListener so the list's pull-down calls onRefresh and its
 * pull-up calls onLoadMore.
 */
public class MallListActivity extends BaseActivity implements DragListView.OnRefreshListener {

	/*
	 * Views
	 */
	TitleViewWithSearch titleView;
	HorizontalIndicatorView indicator;
	RelativeLayout indicatorLayout;
	LinearLayout productLayout;
	DragListView productListView;
	RelativeLayout recordLayout;
	ListView recordListView;
	TextView recordClearView;
	ImageView orderListView;
	
	/**
	 * Added to the list's parent in initViews and set as the list's empty view; its text switches
	 * between searching, no goods, check network and query failure.
	 */
	View emptyView;//空数据提醒
	TextView emptyInfoTextView;//空数据提醒
	ImageView emptyImageView;//空数据提醒
	
	/*
	 * Data & Service
	 */
	ArrayList<String> categoryNames = new ArrayList<String>();
	/**
	 * Suggestion rows, at most five, rebuilt by updateSuggestions; recordAdapter reads this same
	 * list, so clearing it and notifying updates the screen.
	 */
	ArrayList<String> recordList = new ArrayList<String>();
	/**
	 * Backing list of productAdapter: resetPaging clears it and each successful page is appended
	 * to it.
	 */
	ArrayList<ProductItem> products = new ArrayList<ProductItem>();
	/**
	 * Kept index-aligned with categoryNames, so a tab index picks the matching categoryId.
	 */
	ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();
	ProductGridAdapter productAdapter;
	SearchRecordAdapter recordAdapter;
	SearchRecordStore searchHistory;
	NetworkInfoHelper networkHelper;
	
	/**
	 * Passed with every request in SearchLoadTask and forwarded to the scan and order-list
	 * screens.
	 */
	String appId = "";
	String currentCategory = "all";//the id of the current selected category, default: "all"
	String keyword = "";//keyword to search for products
	/**
	 * "mall_goodslist_c" means category browsing and "mall_goodslist_gm" means keyword search;
	 * onRefresh and onLoadMore repeat whichever was set last.
	 */
	String currentRequestType = "mall_goodslist_c";//request type of the latest request
	/**
	 * 1-based number of the next page to request; resetPaging sets it back to 1 and onLoadFinished
	 * increments it.
	 */
	int pageIndex = 1;
	int pageSize = 10;
	ProductCategory allCategory = new ProductCategory();//all, the default 1st category
	/**
	 * Set when a search is submitted so that handleBack reopens the suggestions instead of
	 * leaving; updateSuggestions clears it.
	 */
	boolean searching = false;
	/**
	 * True from onRefresh until the task ends, so a failed refresh can still reset the list
	 * header.
	 */
	boolean refreshing = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.app_mall_act_list);
	    // The store and network helper are created before initData, whose tasks and callbacks use
	    // them.
	    searchHistory = new SearchRecordStore(MyApplication.getInstance());
	    networkHelper = new NetworkInfoHelper(this);
	    // initViews must run before initData, because initData and the resetPaging it triggers use
	    // the views it looks up.
	    initViews();
	    initData();
	    initListeners();
	}
	
	private void initViews(){
	    titleView = (TitleViewWithSearch) findViewById(R.id.title);
	    indicator = (HorizontalIndicatorView) findViewById(R.id.indicator);
	    indicator.setColors(getResources().getColor(R.color.title_bg_color), Color.BLACK);
	    indicatorLayout = (RelativeLayout) findViewById(R.id.indicatorLayout);
	    productLayout = (LinearLayout) findViewById(R.id.productLayout);
	    recordLayout = (RelativeLayout) findViewById(R.id.recordLayout);
	    productListView = (DragListView) findViewById(R.id.product);
	    
	    /*
	     * 空数据提醒
	     */
	    emptyView = LayoutInflater.from(MallListActivity.this).inflate(R.layout.widget_empty_listview, null);
	    emptyImageView = (ImageView)emptyView.findViewById(R.id.empty_info_iv);
	    emptyInfoTextView = (TextView)emptyView.findViewById(R.id.empty_info_tv);
	    emptyImageView.setImageResource(R.drawable.h_ic_product_default);
	    emptyInfoTextView.setText(R.string.mall_searching_product);
	    emptyView.setVisibility(View.GONE);
	    ((ViewGroup)productListView.getParent()).addView(emptyView, new LayoutParams(screenWidth, screenHeight - (getResources().getDimensionPixelSize(R.dimen.common_title_height) * 4)));
	    // The list shows emptyView whenever the adapter is empty, so clearing products in
	    // resetPaging brings up the current message.
	    productListView.setEmptyView(emptyView);
	    /*
	     * END 空数据提醒
	     */
	    
	    recordListView = (ListView) findViewById(R.id.record);
	    recordClearView = (TextView) findViewById(R.id.record_clear);
	    orderListView = (ImageView) findViewById(R.id.order_list);
	    // Takes the smaller of the dimension and a quarter of the screen width; on a 1080 px
	    // screen the cap is 270, so a 300 px dimension becomes 270.
	    int orderListWidth = getResources().getDimensionPixelSize(R.dimen.mall_orderlist_width) < (screenWidth / 4) ? 
	    		getResources().getDimensionPixelSize(R.dimen.mall_orderlist_width) : (screenWidth / 4);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(orderListWidth, LayoutParams.MATCH_PARENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    orderListView.setLayoutParams(params);
	}
	private void initData(){
		appId = getIntent().hasExtra("appid") ? getIntent().getStringExtra("appid") : "";
		titleView.searchBar.searchEditText.setHint(R.string.mall_search_hint);
		categoryNames.add(getString(R.string.mall_all));
		indicator.setDatas(categoryNames);
		allCategory.categoryId = "all";
		allCategory.categoryName = getString(R.string.mall_all);
		categories.add(allCategory);
		// Column width for two items per row: screen width minus left, right and middle margins,
		// halved with integer division; for example 1080 - 20 - 20 - 10 = 1030 gives 515.
		productAdapter = new ProductGridAdapter(this, products, (screenWidth 
				- getResources().getDimensionPixelSize(R.dimen.mall_product_margin_left) 
				- getResources().getDimensionPixelSize(R.dimen.mall_product_margin_right) 
				- getResources().getDimensionPixelSize(R.dimen.mall_product_margin_eachother)) / 2, appId);
		productListView.setAdapter(productAdapter);
		recordAdapter = new SearchRecordAdapter(this, recordList);
		recordListView.setAdapter(recordAdapter);
		(new SearchLoadTask()).execute("mall_categorylist");
		// The first page does not wait for the categories; it requests currentCategory, which
		// starts as "all".
		reloadProducts();
	}
	private void initListeners(){
		//顶部类别目录的点击回调，默认第一个目录（全部）
		indicator.onIndicatorClickListener = new HorizontalIndicatorView.OnIndicatorClickListener() {
			@Override
			public void onIndicatorClick(int index) {
				// categories and categoryNames are built in the same order, with "all" first, so
				// the tab index matches the category.
				currentCategory = categories.get(index).categoryId;
				titleView.searchBar.searchEditText.clearFocus();
				hideKeyboard(MallListActivity.this, titleView.searchBar.searchEditText);
				// Focus was cleared first, so emptying the box here does not make the text watcher
				// open the suggestions.
				if(!TextUtils.isEmpty(titleView.searchBar.searchEditText.getText())){
					titleView.searchBar.searchEditText.setText("");//清空搜索框
				}
				reloadProducts();//重新加载数据
			}
		};
		//搜索栏的回调
		titleView.searchBar.searchListener = new TitleSearchBar.SearchListener() {
			@Override
			public void onSearch() {
				searchProducts();
			}			
			@Override
			public void onInputClick() {
				// The full history shows only when the box already has focus; when focus is first
				// gained, the focus listener handles it with the current text.
				if(titleView.searchBar.searchEditText.hasFocus()){
					updateSuggestions("");//显示全部历史搜索
				}
			}
			@Override
			public void onClear() {
				updateSuggestions("");//清空搜索框后自动全部显示历史搜索
			}
		};
		//焦点变化监听，获得焦点时更新建议框
		
		titleView.searchBar.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String s = titleView.searchBar.searchEditText.getText().toString().trim();
					updateSuggestions(s);
				}
			}
		});
		//文字变化监听，用于更新建议框
		titleView.searchBar.searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The hasFocus check keeps code-driven setText calls made while unfocused, as in
				// tab switches and Back, from opening the suggestions panel.
				if(titleView.searchBar.searchEditText.hasFocus()){
					updateSuggestions(s.toString().trim());
				}
			}
		});
		//扫码
		titleView.getRightView().setBackgroundResource(R.drawable.ic_scan);
		titleView.getRightView().setText("");
		titleView.getRightView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MallListActivity.this, CaptureActivity.class);
				intent.putExtra("appid", appId);
				startActivity(intent);
			}
		});
		//下拉刷新、上拉加载
		productListView.setOnRefreshListener(this);
		//搜索建议框的点击回调，点击后搜索记录
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fills the box with the tapped record and searches for it; positions outside
				// recordList are ignored, so get is never called out of range.
				if(position < recordList.size()){
					titleView.searchBar.searchEditText.setText(recordList.get(position));
					searchProducts();
				}
			}
			
		});
	}
	/**
	 * With empty text, takes the first five stored records in order; otherwise takes the first
	 * five that contain the text, case-sensitively. For records [shoes, shirt, hat] and text "sh",
	 * the result is [shoes, shirt]. Opens the panel if it is hidden.
	 */
	private void updateSuggestions(String suggestTxt){
		ArrayList<String> records = searchHistory.getSearchRecords();
		int size = records.size();
		recordList.clear();
		if(TextUtils.isEmpty(suggestTxt)){
			for(int i = 0;i < size && i < 5;i ++){//最多显示5条记录
				recordList.add(records.get(i));
			}
		}else{
			int recordColunt = 0;
			for(int i = 0;i < size && recordColunt < 5;i ++){
				String record = records.get(i);
				if(record.contains(suggestTxt)){
					recordColunt ++;
					recordList.add(record);
				}
			}
		}
		// Once suggestions are showing again, the next Back takes handleBack's recordLayout branch
		// instead of this one.
		if(searching){
			searching = false;
		}
		recordAdapter.notifyDataSetChanged();
		if(recordLayout.getVisibility() != View.VISIBLE){
			showSearchRecords();
		}
	}

	/**
	 * Returns to category browsing: shows the tab bar, empties the list, marks the header as
	 * loading and requests page 1 of currentCategory.
	 */
	private void reloadProducts(){
		if(indicatorLayout.getVisibility() == View.GONE){
			indicatorLayout.setVisibility(View.VISIBLE);
		}
		resetPaging();//重置页码
		productListView.setHeadState(DragListView.HeadState.LV_LOADING);
		showLoading();
		currentRequestType = "mall_goodslist_c";
		(new SearchLoadTask()).execute(currentRequestType);
	}
	private void searchProducts(){
		keyword = titleView.searchBar.searchEditText.getText().toString().trim();
		// The tab bar is hidden even when the keyword is empty and no search runs.
		if(indicatorLayout.getVisibility() == View.VISIBLE){
			indicatorLayout.setVisibility(View.GONE);
		}
		if(TextUtils.isEmpty(keyword)){//关键字为空
			toastToMessage(R.string.mall_please_enter_goods);
		}else{
			searching = true;
			resetPaging();//重置页码
			ArrayList<String> records = searchHistory.getSearchRecords();
			//判断关键字是否已经存在
			boolean hasKeyword = false;
			for(int i = 0;i < records.size();i++){
				// The match ignores case, so "Shoes" after "shoes" adds no new record and the
				// first spelling stays.
				if(keyword.equalsIgnoreCase(records.get(i))){
					hasKeyword = true;
					break;
				}
			}
			if(!hasKeyword){//不存在，则加入记录
				// A new keyword goes at the end of the list handed to saveSearchRecords.
				records.add(keyword);
				searchHistory.saveSearchRecords(records);
			}
			this.hideSearchRecords();
			
			productListView.setHeadState(DragListView.HeadState.LV_LOADING);
			showLoading();
			currentRequestType = "mall_goodslist_gm";
			(new SearchLoadTask()).execute(currentRequestType);
		}
	}
	/**
	 * Clears products and sets the searching message; because the list is now empty, the empty
	 * view shows that message until a result arrives.
	 */
	private void resetPaging(){
		pageIndex = 1;
		products.clear();
		productAdapter.notifyDataSetChanged();
		emptyInfoTextView.setText(R.string.mall_searching_product);
	}
	@Override
	public void onClick(View v) {
	    super.onClick(v);
	    int id = v.getId();
	    if (id==R.id.common_title_TV_left) {
	    	handleBack();
	    }else if (id==R.id.record_clear) {
	    	searchHistory.saveSearchRecords(new ArrayList<String>());
	    	recordList.clear();
	    	recordAdapter.notifyDataSetChanged();
	    }else if (id == R.id.order_list) {
	    	Intent intent = new Intent(MallListActivity.this, WebViewActivity.class);
	    	// The order-list address is MallApi.orderListUrl() with appId appended directly after
	    	// it.
	    	intent.putExtra("url", MallApi.orderListUrl() + appId);
	    	startActivity(intent);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			handleBack();
			return true;
		}
		return false;
	}
	/**
	 * Back works in three levels: after a search it reopens suggestions for the current text; with
	 * suggestions shown it closes them, empties the box and reloads the category list; otherwise
	 * it closes the screen.
	 */
	private void handleBack(){
		if(searching){
			searching = false;
			updateSuggestions(titleView.searchBar.searchEditText.getText().toString().trim());
		}else if(recordLayout.getVisibility() == View.VISIBLE){
			hideSearchRecords();
			hideKeyboard(this, titleView.searchBar.searchEditText);
			if(!TextUtils.isEmpty(titleView.searchBar.searchEditText.getText())){
				titleView.searchBar.searchEditText.setText("");//清空搜索框
			}
			reloadProducts();//重新加载数据
		}else{
			finish();
		}
	}
	/**
	 * Hides the product area and swaps the scan button for Cancel, which runs handleBack; the
	 * clear link is hidden when there are no suggestion rows.
	 */
	private void showSearchRecords(){
		recordLayout.setVisibility(View.VISIBLE);
		titleView.getRightView().setBackgroundDrawable(null);
		titleView.getRightView().setText(R.string.cancel);
		titleView.getRightView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				handleBack();
			}
		});
		if(recordList.size() == 0){
			recordClearView.setVisibility(View.GONE);
		}else{
			recordClearView.setVisibility(View.VISIBLE);
		}
		productLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Undoes showSearchRecords: drops focus and the keyboard, restores the scan button and shows
	 * the product area again.
	 */
	private void hideSearchRecords(){
		titleView.searchBar.searchEditText.clearFocus();
		hideKeyboard(this, titleView.searchBar.searchEditText);
		titleView.getRightView().setBackgroundResource(R.drawable.ic_scan);
		titleView.getRightView().setText("");
		titleView.getRightView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MallListActivity.this, CaptureActivity.class);
				intent.putExtra("appid", appId);
				startActivity(intent);
			}
		});
		
		recordLayout.setVisibility(View.GONE);
		productLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onRefresh() {
		refreshing = true;
		resetPaging();
		productListView.setFooterOver(true);
		showRefreshing();
		(new SearchLoadTask()).execute(currentRequestType);
	}

	@Override
	public void onLoadMore() {
		productListView.setFooterState(DragListView.FooterState.LV_LOADING);
		if(pageIndex == 1){
			showLoading();
		}
		(new SearchLoadTask()).execute(currentRequestType);
	}
	/**
	 * 加载完毕后调用，count产品数量不足则隐藏footer，否则显示footer
	 */
	private void onLoadFinished(int count){
		productListView.resetHead();
		refreshing = false;
		productAdapter.notifyDataSetChanged();
		// This is true whenever count is not a positive multiple of pageSize: with pageSize 10, a
		// page of 10 keeps load-more open, while 7 or 0 closes it. pageIndex increments in both
		// branches.
		if(count < pageSize || count == 0 || (count % pageSize != 0)){//数据不足一页或为空或不是整页
			productListView.setFooterOver(true);
			pageIndex ++;
		}else{
			productListView.setFooterOver(false);
			pageIndex ++;
		}
		// The empty-list text depends on connectivity: "no goods" when mobile data or Wi-Fi is
		// connected, otherwise "check network".
		if(networkHelper.isMobileConnected() || networkHelper.isWifiConnected()){
			//连接到WIFI/APN
			emptyInfoTextView.setText(R.string.mall_no_goods);
		} else {
			//没有连接到WIFI/APN，提示网络
			emptyInfoTextView.setText(R.string.mall_check_network);
		}
	}
	/**
	 * Hides the footer's text and spinner and shows the searching message in the empty view.
	 */
	private void showLoading(){
		productListView.footTextView.setVisibility(View.GONE);
		productListView.footProgressImage.setVisibility(View.GONE);
		emptyInfoTextView.setText(R.string.mall_searching_product);
	}
	/**
	 * Same as showLoading, but for the list header during a pull-to-refresh.
	 */
	private void showRefreshing(){
		productListView.headProgressImage.setVisibility(View.GONE);
		productListView.headTextView.setVisibility(View.GONE);
		emptyInfoTextView.setText(R.string.mall_searching_product);
	}
	/*
	 * Async task refresh routine
	 */
	class SearchLoadTask extends AsyncTask<String, Integer, ServiceResult>{
		private String requestType = "";
		@Override
		protected ServiceResult doInBackground(String... arg0) {
			// The type is kept in the task, so onPostExecute branches on the type this task was
			// started with, not on the current value of currentRequestType.
			requestType = arg0[0];
			MallApi api = new MallApi(MallListActivity.this);
			if("mall_categorylist".equalsIgnoreCase(arg0[0])){
				return api.fetchCategories(appId, "");
			}else if("mall_goodslist_c".equalsIgnoreCase(requestType)){
				return api.fetchGoodsList(pageIndex, pageSize, currentCategory, appId);
			}else{
				return api.searchGoods(pageIndex, pageSize, keyword, appId);
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected void onPostExecute(ServiceResult result) {
			// Only result code "0" is success; every other code takes the failure branch.
			if("0".equals(result.getCode())){
				if("mall_categorylist".equalsIgnoreCase(requestType)){
					try {
						ArrayList<ProductCategory> rsData = (ArrayList<ProductCategory>)result.getData();
						// Null or empty category data keeps the current tabs and shows a toast
						// instead.
						if(rsData != null && rsData.size() != 0){
							// Both lists are rebuilt with allCategory first, so index i in the
							// indicator maps to categories.get(i).
							categories.clear();
							categories.add(allCategory);
							categories.addAll(rsData);
							categoryNames.clear();
							categoryNames.add(allCategory.categoryName);
							for(int i = 0;i < rsData.size();i ++){
								categoryNames.add(rsData.get(i).categoryName);
							}
							indicator.setDatas(categoryNames);
						}else{
							toastToMessage(R.string.mall_no_category);
						}
					} catch (Exception e) {
						Log.e(LogTags.logTag, e.getMessage(), e);
					}
				}else if("mall_goodslist_c".equalsIgnoreCase(requestType)){
					try {
						ArrayList<ProductItem> rsData = (ArrayList<ProductItem>)result.getData();
						if(rsData != null && rsData.size() != 0){
							// Page 1 replaces the list and later pages append to it; an empty
							// later page shows a toast, while an empty first page leaves the empty
							// view with its message.
							if(pageIndex == 1){
								products.clear();
							}
							products.addAll(rsData);
						}else{
							if(pageIndex > 1){
								toastToMessage(R.string.mall_no_goods);
							}
						}
						// A null page counts as 0, which closes load-more.
						onLoadFinished(rsData != null ? rsData.size() : 0);
					} catch (Exception e) {
						Log.e(LogTags.logTag, e.getMessage(), e);
					}
				}else if("mall_goodslist_gm".equalsIgnoreCase(requestType)){
					try {
						ArrayList<ProductItem> rsData = (ArrayList<ProductItem>)result.getData();
						if(rsData != null && rsData.size() != 0){
							if(pageIndex == 1){
								products.clear();
							}
							products.addAll(rsData);
						}else{
							if(pageIndex > 1){
								toastToMessage(R.string.mall_no_goods);
							}
						}
						onLoadFinished(rsData != null ? rsData.size() : 0);
					} catch (Exception e) {
						Log.e(LogTags.logTag, e.getMessage(), e);
					}
				}
			}else{
				if("mall_categorylist".equalsIgnoreCase(requestType)){
					toastToMessage(R.string.mall_qry_category_fail);
				}else{
					// A failed later page shows a toast and puts the footer in retry state; a
					// failed first page closes the footer, and the empty view shows the message
					// below.
					if(pageIndex > 1){//加载更多故障
						toastToMessage(R.string.mall_qry_goods_fail);
						productListView.setFooterState(DragListView.FooterState.LV_RETRY);
					}else{//加载第一页故障
						productListView.setFooterState(DragListView.FooterState.LV_OVER);
					}
					// Resets the list header only if this failure ended a pull-to-refresh.
					if(refreshing){//刷新故障
						productListView.resetHead();
						refreshing = false;
					}
					if(networkHelper.isMobileConnected() || networkHelper.isWifiConnected()){
						//连接到WIFI/APN
						emptyInfoTextView.setText(R.string.mall_qry_goods_fail);
					} else {
						//没有连接到WIFI/APN，提示网络
						emptyInfoTextView.setText(R.string.mall_check_network);
					}
				}
			}
		}
	}
}
