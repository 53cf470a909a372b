/*
 * Lists businesses page by page, lets the user search them by keyword and opens a merchant's
 * details on tap. Browsing and searching keep separate row lists and page counters, and
 * isSearching decides which pair a load-more, a click or a reply uses. Each request runs
 * getAllCompanies on a worker thread and posts the ServiceResult to BusiSquareHandler: what 27 for
 * browsing, what 28 for searching. The handler appends the new rows to the matching list and
 * points the shared adapter at that list. Clearing the search shows the browse rows again without
 * a new request.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.business.activity.MerchantDetailsActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EnterData;
import com.ralreno.oncon.widget.LoadMoreListView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BusinessAdapter;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

public class BusiSquareActivity extends BaseActivity {

    private SearchBar searchBar;

    private LoadMoreListView listView;
    private BusinessAdapter adapter;
    /**
     * True while search results are on screen; it selects the list, the page counter and the
     * message code that requests, clicks and load-more use.
     */
    private boolean isSearching;
    private String keyword;

    /**
     * Last page requested while browsing. Load-more raises it before each request, so the first
     * load-more asks for page 2. searchPage works the same way for searches and returns to 1 on
     * each new search or clear.
     */
    private int page = 1;
    private int searchPage = 1;

    /**
     * Rows from every loaded browse page, appended in order. searchEnterList holds search rows the
     * same way, and both are shown through the one adapter.
     */
    private ArrayList<EnterData> enterList = new ArrayList<EnterData>();
    private ArrayList<EnterData> searchEnterList = new ArrayList<EnterData>();
    private BusiSquareHandler handler = new BusiSquareHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initViews();
        loadInitialData();
        setListeners();
    }

    public void initLayout() {
        setContentView(R.layout.activity_busi_square);
    }

    private void initViews() {
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.editText.setHint(R.string.enter_busi_search);
        listView = (LoadMoreListView) findViewById(R.id.busi_listview);
        // Fifteen rows per page; each reply's row count is passed to finishLoad.
        listView.pageSize = 15;
    }

    private void loadInitialData() {
        loadFirstPage();
    }

    private void setListeners() {
        // The search key runs startSearch and the clear action undoes a search.
        searchBar.callback = new SearchBar.SearchCallback() {

            @Override
            public void search() {
                startSearch();
            }

            @Override
            public void clear() {
                resetSearch();
            }
        };

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                if (isSearching) {
                    // The page goes as the last argument, a string built with a prefix increment,
                    // so the counter is raised before the request is made. The keyword fills the
                    // fourth slot; browsing leaves it empty.
                    requestBusiness("", "", "", keyword, "", "", "", "", ""
                            + ++searchPage);
                } else {
                    requestBusiness("", "", "", "", "", "", "", "", ""
                            + ++page);
                }
            }

            @Override
            public void onRefresh() {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(BusiSquareActivity.this, MerchantDetailsActivity.class);
                // The position indexes whichever list is on screen, so isSearching must match the
                // list the adapter holds.
                if (isSearching) {
                    intent.putExtra("enter_code", searchEnterList.get(position).enter_code);
                    startActivity(intent);
                } else {
                    intent.putExtra("enter_code", enterList.get(position).enter_code);
                    startActivity(intent);
                }
            }
        });
    }

    private void startSearch() {
        String word = searchBar.editText.getText().toString();
        // The bar searched the word as it was typed: its search key asks for it no second time.
        if (isSearching && word.equals(keyword)) {
            return;
        }
        // The new word is stored before the empty check. An empty keyword then returns early,
        // leaving isSearching and both lists unchanged.
        keyword = word;
        if (TextUtils.isEmpty(keyword)) {
            toastToMessage(R.string.search_key_not_null);
            return;
        }

        isSearching = true;
        // The dialog cannot be cancelled here; the reply handler hides it.
        showProgressDialog(R.string.wait, false);
        // The results are cleared and searchPage is reset, so a new search starts from the first page.
        searchEnterList.clear();
        searchPage = 1;
        requestBusiness("", "", "", keyword, "", "", "", "", ""
                + searchPage);
    }


    /**
     * Only the search state is reset. The browse rows kept in enterList are shown again without a
     * new request.
     */
    private void resetSearch() {
        isSearching = false;
        searchEnterList.clear();
        keyword = "";
        searchPage = 1;
        refreshList();
    }

    /**
     * This dialog can be cancelled, unlike the search one. requestBusiness starts its own thread,
     * so the thread created here only starts the request.
     */
    private void loadFirstPage() {
        showProgressDialog(R.string.wait, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestBusiness("", "", "", "", "", "", "", "", ""
                        + page);
            }
        }).start();
    }

    private void requestBusiness(String categoryCode, String regionCode, String industryCode,
                                 String keyword, String levelCode, String sortCode,
                                 String statusCode, String tagCode, String pageNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = new OnconServiceClient(BusiSquareActivity.this).getAllCompanies(categoryCode,
                        regionCode, keyword, industryCode, levelCode, sortCode, statusCode, tagCode, pageNo);
                // isSearching is read when the reply comes back, not when the request was sent. It
                // picks what 28 for a search and what 27 for browsing.
                if (isSearching) {
                    handler.obtainMessage(28, result).sendToTarget();
                } else {
                    handler.obtainMessage(27, result).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Hands the browse list to the existing adapter; a new adapter is made only the first time. An
     * empty list leaves the view as it is.
     */
    private void refreshList() {
        if (enterList != null && enterList.size() > 0) {
            if (adapter != null) {
                adapter.setEnters(enterList);
            } else {
                adapter = new BusinessAdapter(BusiSquareActivity.this, enterList, false);
                listView.setAdapter(adapter);
            }
        }
    }

   /**
    * Works like refreshList for search rows. Because both lists share one adapter, the list set
    * last is the one shown.
    */
   private void refreshSearchList() {
      if (searchEnterList != null && searchEnterList.size() > 0) {
         if (adapter != null) {
            adapter.setEnters(searchEnterList);
         } else {
            adapter = new BusinessAdapter(BusiSquareActivity.this,
               searchEnterList, false);
            listView.setAdapter(adapter);
         }
      }
   }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.common_title_TV_left){
            // Both the title's back view and the back key return result code 1001 to the caller
            // before closing.
            setResult(1001);
            finish();
        }else if(v.getId() == R.id.common_title_TV_right){
            Intent intent = new Intent(BusiSquareActivity.this,MyBusinessActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns false for every key, including back after it has finished the screen.
        if (keyCode == event.KEYCODE_BACK) {
            setResult(1001);
            finish();
        }
        return false;
    }


    /**
     * An inner class, so it calls hideProgressDialog on the enclosing activity and reads the lists
     * directly, as well as going through activityRef.
     */
    class BusiSquareHandler extends Handler {

        WeakReference<BusiSquareActivity> activityRef;

        BusiSquareHandler(BusiSquareActivity activity) {
            activityRef = new WeakReference<BusiSquareActivity>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            BusiSquareActivity activity = activityRef.get();
            switch (msg.what) {
                case 27:
                    try {
                        hideProgressDialog();
                        ServiceResult result = (ServiceResult) msg.obj;
                        // Code "0" with rows appends them and passes their count to finishLoad.
                        // Code "0" with no rows shows a no-business toast and passes zero. "1"
                        // means no businesses and "2" a parameter error.
                        if ("0".equals(result.getCode())) {
                            ArrayList<EnterData> datas = (ArrayList<EnterData>) result.getData();
                            if ( datas!= null &&datas.size() > 0) {
                                enterList.addAll(datas);
                                refreshList();
                                activity.listView.finishLoad(datas.size());
                            } else {
                                activity.toastToMessage(R.string.no_busi);
                                activity.listView.finishLoad(0);
                            }
                        } else if ("1".equals(result.getCode())) {
                            activity.toastToMessage(R.string.no_busi);
                        } else if ("2".equals(result.getCode())) {
                            activity.toastToMessage(R.string.req_param_error);
                        }
                    } catch (Exception e) {
                        // Any exception, such as a failed cast of the reply data, ends in a toast
                        // carrying its message.
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }
                    break;
                case 28:
                    try {
                        hideProgressDialog();
                        ServiceResult result = (ServiceResult) msg.obj;
                        if ("0".equals(result.getCode())) {
                            ArrayList<EnterData> datas = (ArrayList<EnterData>) result.getData();
                            if ( datas!= null &&datas.size() > 0) {
                                searchEnterList.addAll(datas);
                                refreshSearchList();
                                activity.listView.finishLoad(datas.size());
                            } else {
                                // An empty page after earlier results only ends loading. An empty
                                // first search leaves search mode, clears the search bar and shows
                                // the browse list again with a no-results toast.
                                if (searchEnterList.isEmpty()) {
                                    activity.resetSearch();
                                    activity.searchBar.editText.setText("");
                                    activity.toastToMessage(R.string.no_search_busi);
                                }
                                activity.listView.finishLoad(0);
                            }
                        } else if ("1".equals(result.getCode())) {
                            // Codes "1" and "2" always leave search mode and empty the search bar,
                            // whatever rows were loaded before.
                            activity.resetSearch();
                            activity.searchBar.editText.setText("");
                            activity.toastToMessage(R.string.no_search_busi);
                        } else if ("2".equals(result.getCode())) {
                            activity.resetSearch();
                            activity.searchBar.editText.setText("");
                            activity.toastToMessage(R.string.req_param_error);
                        }
                    } catch (Exception e) {
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
