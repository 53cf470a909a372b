/*
 * Shows the user's saved CurrentData entries as horizontally paged grids inside a ScrollLayout,
 * with a page number and left and right arrows. reloadPages rebuilds every page from CurrentHelper
 * on each onResume, sizing the grid from the screen width and the root layout's height.
 * ScrollLayout page changes update the indicator. needsReload is copied into every adapter as
 * editMode, and a click on the scroll layout clears it and rebuilds the pages.
 */
package com.ralreno.oncon.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CurrentData;
import com.ralreno.oncon.data.db.CurrentHelper;
import com.ralreno.oncon.widget.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.StringUtils;
import unnamed.CurrentAdapter;

public class CurrentActivity extends BaseActivity implements View.OnClickListener,
		ScrollLayout.PageChangeListener {

	private ScrollLayout scrollLayout;
	private TextView emptyView;
	private RelativeLayout pageIndicator;
	private ImageView leftArrow;
	private ImageView rightArrow;
	private TextView pageNumberText;
	private int pageCount;
	private int currentPage;
	/**
	 * Default row count, also used as the fallback when the computed row count is 0.
	 */
	private int rowCount = 4;
	private int columnCount = 4;
	private GridView gridView;
	private CurrentHelper currentHelper;
	private ArrayList<CurrentData> currentList;
	DisplayMetrics displayMetrics;
	LinearLayout rootLayout;
	/**
	 * Cell width and height in dp, used to work out how many columns and rows fit on a page.
	 */
	private int cellWidth = 70;
	private int cellHeight = 75;
	ArrayList<CurrentAdapter> adapters = new ArrayList<CurrentAdapter>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = new DisplayMetrics();
		// The metrics must be filled before reloadPages reads widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		showLayout();
		bindViews();
		bindPageListener();
	}

	public void showLayout() {
		setContentView(R.layout.activity_current_attention);
	}

	public void bindViews() {
		scrollLayout = (ScrollLayout) findViewById(R.id.scrolayout);
		emptyView = (TextView) findViewById(R.id.no_data);
		pageIndicator = (RelativeLayout) findViewById(R.id.scrolllayout_pageno_indicator);
		leftArrow = (ImageView) findViewById(R.id.scrolllayout_pageno_indicator_left);
		rightArrow = (ImageView) findViewById(R.id.scrolllayout_pageno_indicator_right);
		pageNumberText = (TextView) findViewById(R.id.scrolllayout_pageno_indicator_center);
		rootLayout = (LinearLayout) findViewById(R.id.activity_current_root);
	}

	/**
	 * 加载分页
	 */
	public void reloadPages() {
		// Drops the previous list so each reload starts from the database again.
		if (currentList != null) {
			currentList.clear();
			currentList = null;
		}
		// The helper is created once and is keyed by the account's username.
		if (currentHelper == null) {
			currentHelper = new CurrentHelper(AccountData.getInstance()
					.getUsername());
		}
		// Without a bind number, the grid, the indicator and the empty view are all hidden.
		if (!StringUtils.isEmpty(AccountData.getInstance()
				.getBindphonenumber())) {
			currentList = currentHelper.findAll();
			// A null result from findAll shows the empty view instead of the pages.
			if (currentList == null) {
				scrollLayout.setVisibility(View.GONE);
				pageIndicator.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				scrollLayout.setVisibility(View.VISIBLE);
				pageIndicator.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				int column = displayMetrics.widthPixels;
				// Example: a 360 dp wide screen gives (360-20)/70 = 4 columns; a 600 dp root gives
				// (600-24)/75 = 7 rows. Before layout the height is 0, so (0-24)/75 truncates to 0
				// and the row count falls back to 4.
				columnCount = (DensityUtil.px2dip(this, column) - 20) / cellWidth;
				rowCount = (DensityUtil.px2dip(this, rootLayout.getHeight()) - 24)
						/ cellHeight;
				rowCount = rowCount == 0 ? 4 : rowCount;
				// Rounded up: 30 entries with 4 x 7 = 28 cells per page give 2 pages, and an empty
				// list gives 0 pages.
				pageCount = (int) Math.ceil((float) currentList.size()
						/ (rowCount * columnCount));
				// Earlier grids are removed only when a previous build created one.
				if (gridView != null) {
					gridView = null;
					scrollLayout.removeAllViews();
				}
				this.adapters.clear();
				for (int i = 0; i < pageCount; i++) {
					gridView = new GridView(this);
					// Every adapter gets the whole list together with its page index and the grid
					// size, so it can pick out the entries for its page.
					CurrentAdapter adapter = new CurrentAdapter(this,
							currentList, i, rowCount, columnCount);
					adapter.editMode = this.needsReload;
					this.adapters.add(adapter);
					gridView.setAdapter(adapter);
					gridView.setNumColumns(columnCount);
					gridView.setHorizontalSpacing(10);
					gridView.setVerticalSpacing(10);
					gridView.setFocusable(true);
					gridView.setSelector(new ColorDrawable(0));
					scrollLayout.addView(gridView);
				}
				// The indicator shows the page the scroll layout is on after the rebuild.
				updatePageIndicator(scrollLayout.getCurScreen());
			}
		} else {
			scrollLayout.setVisibility(View.GONE);
			pageIndicator.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Copied into each new adapter as editMode; a click on the scroll layout clears it and
	 * rebuilds the pages.
	 */
	public boolean needsReload = false;
	/**
	 * 分页监听
	 */
	public void bindPageListener() {
		scrollLayout.setPageListener(this);
	}

	/**
	 * pageNo指示器更新
	 */
	public void updatePageIndicator(int page) {
		this.currentPage = page;
		// With one page or none, the page number is hidden.
		if (pageCount <= 1) {
			pageNumberText.setVisibility(View.GONE);
		} else {
			pageNumberText.setVisibility(View.VISIBLE);
		}
		pageNumberText.setText((this.currentPage + 1) + "");
		// The left arrow is hidden on the first page and the right arrow on the last page.
		if (this.currentPage + 1 == 1) {
			leftArrow.setVisibility(View.GONE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}
		if (this.currentPage + 1 == pageCount) {
			rightArrow.setVisibility(View.GONE);
		} else {
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are made in matching pairs, one in onResume and one
		// in onPause.
		MobclickAgent.onResume(this);
		reloadPages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.scrolayout){
			if(this.needsReload){
				this.needsReload = false;
				reloadPages();
			}
		} else if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	@Override
	public void onPageChanged(View page, int index) {
		// Only page changes reported by the scrolayout view move the indicator.
		if(page.getId() == R.id.scrolayout){
			updatePageIndicator(index);
		}
	}
}
