/*
 * Searches public accounts by keyword. This screen only shows results; the keyword is typed in
 * PublicAccountSubSearchActivity. That page opens for a result when the search bar gains focus, or
 * on its own about three seconds after creation. onActivityResult passes the returned keywords to
 * search, which clears the list and calls AccountFetchTask; the callback posts the results as code
 * 6, and the handler shows them in a fresh adapter. Tapping a result opens the followed or the
 * follow page, depending on is_attend.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AccountFetchContract;
import unnamed.AccountFetchTask;
import unnamed.PublicAccountSearchAdapter;
import unnamed.ServiceResult;

/**
 * 公众账号搜索
 * 
 */
public class PublicAccountSearchActivity extends BaseActivity {
	private TitleView titleView;
	private SearchBar searchBar;
	private ListView resultList;
	private PublicAccountSearchAdapter adapter;
	private ArrayList<PublicAccountData> results;
    private ArrayList<PublicAccountData> pendingResults;
	private View footerView;
	private LinearLayout loadMoreView;
	private String keyword;
	/**
	 * Set once the search bar gains focus; the auto-open thread reads it so it does not open the
	 * keyword page a second time.
	 */
	private boolean searchFocused = false;
	
	private String langCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		langCode = getLangforInterface();
		
		initViews();
		bindFocusListener();
		scheduleAutoSearch();
		bindListeners();
	}

	private void initViews() {
		setContentView(R.layout.activity_public_account_search);
		
		titleView = (TitleView) findViewById(R.id.search_title);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		resultList = (ListView) findViewById(R.id.result_list);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.publicacc_list_footer, null);
		resultList.addFooterView(footerView);
		loadMoreView = (LinearLayout) footerView
				.findViewById(R.id.loadmore_loading);
		
		searchBar.searchInput.setHint(R.string.enter_public_acc_name);
	}

	private void bindListeners() {
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // Footer clicks, at a position equal to the item count, are ignored.
			    if (position >= adapter.getCount()) {
			        return;
			    }
			    PublicAccountData publicAccountData = (PublicAccountData) adapter.getItem(position);
                if("1".equals(publicAccountData.is_attend)) {//已关注，进入详情页面
                    Intent it = new Intent(PublicAccountSearchActivity.this, PublicAccAttentionActivity.class);
                    it.putExtra("publicAccountData", publicAccountData);
                    startActivity(it);
                } else {//未关注，进入关注页面
                    Intent it = new Intent(PublicAccountSearchActivity.this, PublicAccUnAttentionActivity.class);
                    it.putExtra("publicAccountData", publicAccountData);
                    startActivity(it);
                }
			}
		});
	}

	private void bindFocusListener() {
		searchBar.searchInput
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Hides the title and opens the keyword page with request code 1000;
						// clearing focus right away means the bar can trigger again on the next
						// focus.
						if (hasFocus) {
							titleView.setVisibility(View.GONE);
							Intent intent = new Intent(
									PublicAccountSearchActivity.this,
									PublicAccountSubSearchActivity.class);
							startActivityForResult(intent,
									1000);
							searchBar.clearFocus();
							searchFocused = true;
						}
					}
				});
	}

	private void scheduleAutoSearch() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Waits 2 s on a worker thread, then posts code 1 with a further 1 s delay, so the
				// keyword page opens about 3 s after creation. The flag is checked only at the 2 s
				// mark.
				SystemClock.sleep(2000L);
				if (!searchFocused) {
					handler.sendEmptyMessageDelayed(
							1, 1000L);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {//返回
			finish();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code: 1001 carries "keywords" and runs a
		// search, 1002 is a cancel, and any other result leaves the title hidden.
		switch (resultCode) {
		case 1001: {// 手动点击了搜索，或点击了历史搜索中的关键字
			titleView.setVisibility(View.VISIBLE);
			search(data.getStringExtra("keywords"));
			break;
		}
		case 1002:// 取消搜索
			titleView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void search(String keywrods) {
		// This empty list is attached below as soon as the request is sent, clearing earlier
		// results while the request runs.
		pendingResults = new ArrayList<PublicAccountData>();
		keyword = keywrods;
		
		AccountFetchTask accountFetchTask = new AccountFetchTask(this, new AccountFetchContract.AccountFetchCallback() {
            
            @Override
            public void onResult(ServiceResult result) {
                // Only status "0" posts results; any other status leaves the empty list showing
                // with no message.
                if("0".equals(result.getStatus())) {
                    ArrayList<PublicAccountData> accounts = (ArrayList<PublicAccountData>)result.getData();
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = accounts;
                    handler.sendMessage(msg);
                }
            }
        });
        
        accountFetchTask.searchAccounts(keyword, "", "10000", langCode);
		adapter = new PublicAccountSearchAdapter(PublicAccountSearchActivity.this,
				pendingResults);
		resultList.setAdapter(adapter);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Same steps as the focus path, except that searchFocused is not set.
			case 1: {
				titleView.setVisibility(View.GONE);
				Intent intent = new Intent(PublicAccountSearchActivity.this,
						PublicAccountSubSearchActivity.class);
				startActivityForResult(intent,
						1000);
				searchBar.clearFocus();
				break;
			}
			case 2:
				resultList.removeFooterView(footerView);
				break;
			case 3:
				resultList.addFooterView(footerView);
				break;
			case 4:
				adapter.notifyDataSetChanged();
				loadMoreView.setVisibility(View.GONE);
				break;
			case 5:
				loadMoreView.setVisibility(View.VISIBLE);
				break;
			case 6://显示搜索结果
			    results = (ArrayList<PublicAccountData>) msg.obj;
                // An empty result shows a toast and still replaces the adapter, which empties the
                // list.
                if(results.size() == 0) {
                    toastToMessage(getString(R.string.search_no_public_account));
                }
                adapter = new PublicAccountSearchAdapter(PublicAccountSearchActivity.this,
                        results);
                resultList.setAdapter(adapter);
	            break;
			}
		}
	};

}
