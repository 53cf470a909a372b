/*
 * Shows public accounts grouped into category tabs. They are served from two local caches, and the
 * app refetches from the server when a cache is empty or older than a day. onCreate builds the
 * cache helpers and views, then loadData checks the cache on a worker thread and posts numeric
 * codes to MessageHandler. MessageHandler either renders the cached data or calls loadAccounts,
 * which parses the server JSON, rewrites the caches and posts codes 5 and 6 to redraw the tabs and
 * the list. The fields categories, publicAccounts and selectedCategoryId are shared between that
 * worker thread, the fetch callback, the tab listener and the handler.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CategoryData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;
import com.ralreno.oncon.data.db.PublicAccountIndicatorHelper;
import com.ralreno.oncon.widget.IndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountFetchContract;
import unnamed.AccountFetchTask;
import unnamed.DateUtils;
import unnamed.PublicAccountListAdapter;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 公众账号列表
 * 
 */
public class PublicAccountListActivity extends BaseActivity {
    
    private IndicatorView indicatorView;
    private ListView listView;

    private View footerView;
    private LinearLayout loadMoreView;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; the
     * worker thread and the fetch callback post codes here instead of touching views themselves.
     */
    private MessageHandler handler = new MessageHandler();

    private PublicAccountListAdapter adapter;

    /**
     * Holds whichever list was loaded last: all cached accounts after loadData, one category's
     * accounts after a tab switch, or freshly parsed server rows; code 6 renders this field.
     */
    private ArrayList<PublicAccountData> publicAccounts;
    private ArrayList<CategoryData> categories;
    private ArrayList<String> categoryNames;

    private PublicAccountIndicatorHelper indicatorHelper;
    private AllPublicAccountHelper allAccountHelper;
    
    /**
     * Id of the last tab the user picked; it stays null until a tab is selected, and onResume then
     * falls back to category "1".
     */
    private String selectedCategoryId;
    /**
     * Parses the updTime and upd_time strings kept in the caches; a value not in this pattern
     * throws ParseException, which the surrounding catch blocks absorb.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Scratch holder for the latest parsed timestamp, written by both the worker thread and the
     * tab listener.
     */
    private Date updateTime;
    
    /**
     * Set when an account page is opened, so that returning to this screen re-reads the selected
     * category from the local cache once.
     */
    private boolean needRefresh;
    private String langCode;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_public_account_list);
        
        // Both cache helpers are constructed with the current account's username.
        allAccountHelper = new AllPublicAccountHelper(
                AccountData.getInstance().getUsername());
        indicatorHelper = new PublicAccountIndicatorHelper(AccountData.getInstance()
                .getUsername());
        categoryNames = new ArrayList<String>();
        langCode = getLangforInterface();
        
        // initViews must come before loadData, which sets colors on indicatorView and whose posted
        // codes render into listView.
        initViews();
        loadData();
        bindListeners();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // This reads the cache on the main thread; a null selectedCategoryId is passed on to
        // showAccounts, which also turns it into "1".
        if(needRefresh) {
            showAccounts(
                allAccountHelper.find(selectedCategoryId != null ? selectedCategoryId :
                    "1"), 
                selectedCategoryId);
            needRefresh = false;
        }
    }
    
    private void initViews() {
        indicatorView = (IndicatorView) findViewById(R.id.indicator);
        listView = (ListView) findViewById(R.id.detail_list);
        footerView = LayoutInflater.from(this).inflate(
                R.layout.publicacc_list_footer, null);
        // The footer is added before any adapter, so it sits after the last data row at a position
        // equal to adapter.getCount(), which the click handler uses to ignore it.
        listView.addFooterView(footerView);

        loadMoreView = (LinearLayout) footerView
                .findViewById(R.id.loadmore_loading);
    }
    
    private void loadData() {
        indicatorView.setColors(
                getResources().getColor(R.color.publicacc_sel_text),
                getResources().getColor(R.color.publicacc_nor_text));
        
        // The cache is read off the main thread, and every UI effect is posted to handler: code 7
        // shows the progress dialog first and code 8 hides it last.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    handler.obtainMessage(7)
                        .sendToTarget();
                    
                    categories = indicatorHelper.findAll();
                    publicAccounts = allAccountHelper.findAll();
                    
                    // Cached data is used only when both categories and accounts exist, and
                    // otherwise everything is fetched again with code 9. On the cached path, code
                    // 5 fills the tabs and itself queues a code 6 for the first category, next to
                    // the code 6 with "1" sent here.
                    if(categories != null && categories.size() > 0
                            && publicAccounts != null && publicAccounts.size() > 0) {//已经加载到了分类和账号信息
                        for(CategoryData category : categories) {
                            updateTime = dateFormat.parse(category.updTime);
                            // 86400000 ms is 24 hours. A category stamped 25 hours ago gives about
                            // 90000000 ms, which exceeds the limit, and one stale category is
                            // enough to refetch everything.
                            if(System.currentTimeMillis() - updateTime.getTime() > 86400000L) {
                                //缓存过期重新从服务端取数据
                                handler.obtainMessage(9).sendToTarget();
                                // Code 8 is queued after 9, so the handler starts the fetch before
                                // hiding the dialog; the return skips the cached display codes and
                                // the final code 8.
                                handler.obtainMessage(8).sendToTarget();
                                return;
                            } 
                        }
                        
                        //显示分类列表
                        handler.obtainMessage(5).sendToTarget();
                        //显示账号列表
                        handler.obtainMessage(6, "1").sendToTarget();
                    } else {
                        handler.obtainMessage(9).sendToTarget();
                    }
                    
                    // Reached after either the cached display codes or code 9.
                    handler.obtainMessage(8).sendToTarget();
                } catch (Exception e) {
                    // Parse or cache errors end the thread here after printing, and no further
                    // codes are posted.
                    e.printStackTrace();
                    System.out.println(e);
                }
            }
        }).start();
    }
    
    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicks on the footer row, whose position equals the item count, are ignored.
                if (position >= adapter.getCount()) {
                    return;
                }
                PublicAccountData publicAccountData = (PublicAccountData) adapter.getItem(position);
                // Accounts with is_attend "1" open the followed-account page and any other value
                // opens the follow page; both pages receive the item as the "publicAccountData"
                // extra.
                if("1".equals(publicAccountData.is_attend)) {//已关注，进入详情页面
                    Intent it = new Intent(PublicAccountListActivity.this, PublicAccAttentionActivity.class);
                    it.putExtra("publicAccountData", publicAccountData);
                    
                    // Makes onResume reload the current category when this screen shows again.
                    needRefresh = true;
                    
                    startActivity(it);
                } else {//未关注，进入关注页面
                    Intent it = new Intent(PublicAccountListActivity.this, PublicAccUnAttentionActivity.class);
                    it.putExtra("publicAccountData", publicAccountData);
                    
                    needRefresh = true;
                    
                    startActivity(it);
                }
            }
        });

        // Assigned to the public field directly. Switching tabs shows that category from the
        // cache, or fetches it with code 10 when the cache for it is empty or stale.
        indicatorView.tabListener = new IndicatorView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                try {
                    // index follows the order of categories, the same order code 5 used for the
                    // tab names.
                    selectedCategoryId = categories.get(index).id;
                    publicAccounts = allAccountHelper.find(selectedCategoryId);
                    if(publicAccounts != null && publicAccounts.size() > 0) {//该分类下有账号数据
                        // Only the first account's upd_time decides freshness for the whole
                        // category, using the same 24-hour limit as loadData.
                        updateTime = dateFormat.parse(publicAccounts.get(0).upd_time);
                        if(System.currentTimeMillis() - updateTime.getTime() > 86400000L) {
                            //缓存过期重新从服务端取数据
                            handler.obtainMessage(10, selectedCategoryId).sendToTarget();
                        } else {
                            showAccounts(publicAccounts, selectedCategoryId);
                        }
                    } else {
                        handler.obtainMessage(10, selectedCategoryId).sendToTarget();
                    }
                } catch (Exception e) {
                    // An out-of-range index or an unparsable time is printed, and the list stays
                    // as it was.
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Fetches accounts from the server and refreshes both the caches and the UI. An empty
     * categoryId means all accounts, and refresh also rebuilds the categories from the "industry"
     * array. The callback parses the result and posts display codes to handler.
     */
    private void loadAccounts(final String categoryId, final boolean refresh) {
        AccountFetchTask accountFetchTask = new AccountFetchTask(this, new AccountFetchContract.AccountFetchCallback() {
            
            @Override
            public void onResult(ServiceResult result) {
                // Status "0" means success; any other status, and any exception while parsing,
                // posts code 11, which hides the dialog and shows the timeout toast.
                if("0".equals(result.getStatus())) {
                    try {
                        // userData becomes the category given to code 6; on a full load it is
                        // replaced below by the first server category.
                        String userData = "";
                        if(TextUtils.isEmpty(categoryId)) {
                            //第一次加载分类和下面的账号数据，category是在服务端返回结果中设置的
                            userData = "";
                        } else {
                            //根据账号查询统计数据加载账号数据，category是点击设置的
                            userData = categoryId;
                        }
                        
                        JSONObject jsonObj = (JSONObject)result.getData();

                        //获取标签分类数据
                        if(refresh) {
                            if(jsonObj != null && !jsonObj.isNull("industry")) {
                                JSONArray industryArray = jsonObj.getJSONArray("industry");
                                // categories is replaced even when the array is empty, which
                                // clears the tabs through code 5, but the cached categories are
                                // rewritten only when at least one entry came back.
                                categories = new ArrayList<CategoryData>();
                                if(industryArray.length() > 0) {
                                    CategoryData categoryData;
                                    JSONObject industryObj;
                                    for(int i = 0; i < industryArray.length(); i++) {
                                        categoryData = new CategoryData();
                                        industryObj = industryArray.getJSONObject(i);
                                        // Missing keys become "", and each entry is stamped with
                                        // the current time, which loadData later compares against
                                        // its 24-hour limit.
                                        categoryData.id = industryObj.has("code")
                                            ? industryObj.getString("code") : "";
                                        categoryData.name = industryObj.has("name")
                                            ? industryObj.getString("name") : "";
                                        categoryData.updTime = DateUtils.currentFullDateTime("-",":");
                                        categories.add(categoryData);
                                        
                                        if(i == 0) {//缺省显示第一个类别的账号
                                            userData = categoryData.id;
                                        }
                                    }
                                    
                                    // The category cache is replaced as a whole: all old rows are
                                    // deleted, then the new list is added.
                                    indicatorHelper.delAll();
                                    indicatorHelper.add(categories);
                                }
                            }
                            
                            // Code 5 rebuilds the tab names and queues its own code 6 for the
                            // first category.
                            if(categories != null) {
                                handler.obtainMessage(5).sendToTarget();
                            }
                        }
                        
                        // A missing "data" key or an empty array leaves publicAccounts and the
                        // account cache untouched.
                        if(jsonObj != null && !jsonObj.isNull("data")) {
                            JSONArray accountsArray = jsonObj.getJSONArray("data");
                            if(accountsArray.length() > 0) {
                                // Reuses the current list object, emptying it in place before
                                // refilling.
                                publicAccounts.clear();
                                PublicAccountData publicAccountData;
                                JSONObject accountObj;
                                for(int i = 0; i < accountsArray.length(); i++) {
                                    publicAccountData = new PublicAccountData();
                                    
                                    accountObj = accountsArray.getJSONObject(i);
                                    publicAccountData.id = accountObj.has("pubaccount_id")
                                        ? accountObj.getString("pubaccount_id") : "";
                                    publicAccountData.name = accountObj.has("pubaccount_name")
                                        ? accountObj.getString("pubaccount_name") : "";
                                    publicAccountData.category_id = accountObj.has("industry_code")
                                        ? accountObj.getString("industry_code") : "";
                                    publicAccountData.desc = accountObj.has("pubaccount_desc")
                                        ? accountObj.getString("pubaccount_desc") : "";
                                    publicAccountData.is_auth = accountObj.has("is_auth")
                                        ? accountObj.getString("is_auth") : "";
                                    publicAccountData.is_attend = accountObj.has("is_attend")
                                        ? accountObj.getString("is_attend") : "";

                                    // upd_time is set locally rather than read from the server;
                                    // the tab listener checks it for staleness.
                                    publicAccountData.upd_time = DateUtils.currentFullDateTime("-",":");
                                    publicAccounts.add(publicAccountData);
                                }
                                
                                // A full load replaces the whole account cache, while a
                                // single-category load deletes only that category's rows. For
                                // example, fetching category "3" leaves the cached rows of
                                // category "1" in place.
                                if(StringUtils.isEmpty(categoryId)) {//清掉本地的数据并添加所有账号
                                    allAccountHelper.delAll();
                                    allAccountHelper.add(publicAccounts);
                                } else {//清掉该分类下的账号缓存数据，并添加新数据
                                    allAccountHelper.delByCategoryId(categoryId);
                                    allAccountHelper.add(publicAccounts);
                                }
                             }
                        }
                        
                        // Code 6 renders publicAccounts with userData as the category; an empty
                        // userData becomes "1" in showAccounts.
                        if(publicAccounts != null) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = userData;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(11);
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }
            }
        });
        // Only the category id and the language vary between calls; the other two arguments are
        // fixed.
        accountFetchTask.queryAccounts(categoryId, "", "10000", langCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The left title view closes the screen and the right one opens search.
        if (id == R.id.common_title_TV_left) {//返回
            finish();
        } else if (id == R.id.common_title_TV_right) {//搜索
           Intent it = new Intent(PublicAccountListActivity.this, PublicAccountSearchActivity.class);
           startActivity(it);
        }
    }
    
    /**
     * Creates the adapter and attaches it to listView on the first call; later calls only hand it
     * new data. A null or empty category is sent as "1".
     */
    private synchronized void showAccounts(ArrayList<PublicAccountData> workAccounts, String category) {
        if (adapter == null) {
            adapter = new PublicAccountListAdapter(this);
            adapter.setData(workAccounts, TextUtils.isEmpty(category) ? "1" : category);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(workAccounts, TextUtils.isEmpty(category) ? "1" : category);
        }
    }

    /**
     * Codes 1 to 4 control the footer and the load-more spinner, 5 the tabs, 6 the list, 7 and 8
     * the dialog, 9 a full fetch, 10 a category fetch and 11 the error toast.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                listView.removeFooterView(footerView);
                break;
            case 2:
                listView.addFooterView(footerView);
                break;
            case 3:
                adapter.notifyDataSetChanged();
                loadMoreView.setVisibility(View.GONE);
                break;
            case 4:
                loadMoreView.setVisibility(View.VISIBLE);
                break;
            case 5://显示分类列表
                // Stays "" when there are no categories, which showAccounts maps to "1".
                String industryCode = "";
                if(categories != null) {
                    categoryNames.clear();
                    for(int i = 0; i < categories.size(); i++) {
                        categoryNames.add(categories.get(i).name);
                        
                        if(i == 0) {//加载第一个分类下的企业号
                            industryCode = categories.get(i).id;
                        }
                    }
                    
                    indicatorView.setDatas(categoryNames);
                }
                
                // Queued rather than called directly, so the list redraw runs after this tab
                // update.
                handler.obtainMessage(6, industryCode).sendToTarget();
                break;
            case 6:
                String category = (String)msg.obj;
                showAccounts(publicAccounts, category);
                break;
            case 7:
                showProgressDialog(R.string.wait, false);
                break;
            case 8:
                hideProgressDialog();
                break;
            case 9:
                loadAccounts("", true);
                break;
            case 10:
                String categoryId = (String)msg.obj;
                // A null or empty id falls back to category "1".
                if(!StringUtils.isEmpty(categoryId)) {
                    loadAccounts(categoryId, false);
                } else {
                    loadAccounts("1", false);
                }
                break;
            case 11:
                hideProgressDialog();
                toastToMessage(R.string.networktimeout);
                break;
            }
        }
    }
}
