/*
 * Shows the signed-in user's friends in an indexed ListView with an A–Z letter bar, plus a second
 * tab with contact search results. onCreate builds the helpers, views and listeners, then
 * reloadFriends loads two cached lists on worker threads, both keyed by the bound phone number.
 * Results are copied into the list fields on the UI thread, and message 1 on FriendHandler creates
 * or refreshes the single shared adapter. The two title tabs switch which list the adapter shows
 * and record the choice in showingAll, which onItemClick uses to pick the list a tapped row
 * indexes. A local "ONCON_FRIEND_CHANGED" broadcast reloads everything.
 */
package com.ralreno.oncon.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.ImRegRosterFromFriendHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ConnectionsBusinessApi;
import unnamed.AppConfig;
import unnamed.UserAccountManager;
import unnamed.NetworkInfoHelper;
import unnamed.AnalyticsLog;
import unnamed.EventIds;
import unnamed.AppUtil;
import unnamed.FriendIndexAdapter;
import unnamed.LogTags;
import unnamed.ObjectCache;
import unnamed.ContactDetailLauncher;
import unnamed.StringUtils;

public class FriendActivity extends BaseActivity implements  AdapterView.OnItemClickListener,
        MyLetterListView.LetterTouchListener {

    /**
     * Created lazily by FriendHandler message 1 and null until then, so every other use in this
     * class checks for null first.
     */
    FriendIndexAdapter adapter; // 适配器
    ConnectionsBusinessApi activityHelper;
    ListView friendListView; // 主listview
    MyLetterListView letterListView; // 字母列表view
    /**
     * Registered in initListeners and unregistered in onDestroy, so both calls must stay paired.
     */
    OnNotiReceiver notiReceiver;


    private TitleView titleView;
    ContactManager contactManager;
    /**
     * Used only to post and cancel hideOverlayTask; list updates go through uiHandler or
     * runOnUiThread instead.
     */
    Handler handler;
    HideOverlayTask hideOverlayTask;
    TextView overlayView; // 触摸A-Z列表时，屏幕中间显示的Toast
    private TextView allTab;
    private TextView searchTab;
    private SearchBar searchBar;
    /**
     * Backs the first tab; the adapter is built on this same list object, so clear/addAll here
     * changes what is displayed and is done only on the UI thread.
     */
    private ArrayList<FriendData> allFriends = new ArrayList<FriendData>();
    /**
     * Backs the second tab; the adapter can hold this same object after a search, so it is only
     * mutated on the UI thread.
     */
    private ArrayList<FriendData> searchResults = new ArrayList<FriendData>();
    /**
     * Must match the list the adapter currently shows, because onItemClick uses it to choose which
     * list a row position indexes.
     */
    boolean showingAll = false;
    boolean loaded = true;
    private ImRegRosterFromFriendHelper rosterHelper;
    private NetworkInfoHelper dataHelper;
    private UserAccountManager syncTaskFactory;

    private int mode = 1;

    /**
     * Computed when the activity object is constructed, before onCreate, from the account's bound
     * phone number at that moment; it is the cache key for the search-result list.
     */
    private String bindPhoneCacheKey = LogTags.allPrefix+ AccountData.getInstance().getBindphonenumber();
    /**
     * Created during field initialisation on the main thread, so its handleMessage runs on the UI
     * thread and may touch views.
     */
    private FriendHandler uiHandler = new FriendHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityHelper = new ConnectionsBusinessApi(this);
        syncTaskFactory = new UserAccountManager(this);
        // Order matters: initFields supplies contactManager and handler, and initViews finds
        // allTab and searchTab. initListeners and reloadFriends dereference those views, so they
        // must come after.
        initFields();
        setLayout();
        initViews();
        initListeners();
        reloadFriends();


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtil.unregisterLocalReceiver(this,notiReceiver);
        //移除OverlayView
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // If addView in initViews failed, the overlay was never attached and removeView throws;
        // the exception is only logged so destruction continues.
        try {
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            Log.e(AppConfig.TAG, e.getMessage(), e);
        }
    }
    public void setLayout() {
        setContentView(R.layout.friend_list);
    }


    public void initFields() {
        contactManager = ContactManager.instance(MyApplication.getInstance());
        handler = new Handler();
        hideOverlayTask = new HideOverlayTask();
        rosterHelper = new ImRegRosterFromFriendHelper(AccountData.getInstance().getUsername());
        dataHelper = new NetworkInfoHelper(this);
    }

    public void initViews() {
        friendListView = (ListView) findViewById(R.id.friend_LV);
        letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
        titleView = (TitleView)findViewById(R.id.title);
        allTab =(TextView)findViewById(R.id.common_title_Tex_1);
        searchTab =(TextView)findViewById(R.id.common_title_Tex_2);
        searchBar = (SearchBar)findViewById(R.id.search_bar);


        // Inflated with no parent because it is attached directly to the window below rather than
        // to the activity layout.
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay,
                null);
        overlayView.setVisibility(View.INVISIBLE);
        titleView.setTabTitles(getResources().getString(R.string.reg_user), getResources().getString(R.string.all_contact));

        // A wrap-content application-level window that is neither focusable nor touchable, so it
        // floats over the list without taking key or touch events from it; TRANSLUCENT lets its
        // background blend.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(overlayView, lp);
        } catch (Exception e) {
            Log.e(AppConfig.TAG, e.getMessage(), e);
        }


    }

    public void initListeners() {

        friendListView.setOnItemClickListener(this);
        letterListView
                .setOnTouchingLetterChangedListener(this);
        // Both the search and clear callbacks run the same background search, which reads whatever
        // text is in the box at that moment.
        searchBar.searchListener = new SearchBar.SearchCallback() {
            @Override
            public void search() {
                onSearch();

            }
            @Override
            public void clear() {
                onSearchCleared();

            }
        };

        // The activity is added as listener for this action; finishNoti reloads the lists when it
        // matches.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_FRIEND_CHANGED");
        notiReceiver = new OnNotiReceiver();
        notiReceiver.addListener("ONCON_FRIEND_CHANGED",this);
        AppUtil.registerLocalReceiver(this,notiReceiver,intentFilter);
    }

    /**
     * Empties allFriends and notifies the adapter first, so stale rows vanish at once. It then
     * selects the first tab and starts two independent background loads whose completions may
     * arrive in either order.
     */
    public void reloadFriends() {
        allFriends.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        allTab.setSelected(true);
        searchTab.setSelected(false);
        showingAll = true;
        loadCachedSearchResults();
        loadCachedFriends();
    }

    private void onSearch() {
        searchInBackground();
    }

    private void onSearchCleared() {
        searchInBackground();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back press with text in the search box clears the text and is consumed; only with an
        // empty box does it reach the default handling that can finish the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !StringUtils.isEmpty(searchBar.editText.getText().toString())) {
            searchBar.editText.setText("");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any exception from the click handling is printed and swallowed, so a failing tab switch
        // leaves the current list shown.
        try {
            int id = v.getId();
            if (id == R.id.common_title_TV_left) {
                this.finish();
            } else if (id == R.id.common_title_TV_right) {
                // The sync task runs on its own thread and is given uiHandler so it can post
                // messages back to the UI thread.
                new Thread(syncTaskFactory.new SyncTask(uiHandler)).start();
            }else if (id == R.id.common_title_Tex_1) {
                allTab.setSelected(true);
                searchTab.setSelected(false);

                showingAll = true;
                // Re-points the adapter at allFriends through message 3 rather than directly.
                sendFriendList(this.allFriends);
            }else if (id == R.id.common_title_Tex_2) {
                allTab.setSelected(false);
                searchTab.setSelected(true);
                showingAll = false;
                // With text in the box the search is re-run; otherwise the cached searchResults
                // are shown through message 2.
                if(!TextUtils.isEmpty(searchBar.editText.getText().toString())){
                    onSearchCleared();
                }else{
                    sendSearchList(this.searchResults);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // The position indexes whichever list showingAll selects. For example, on the second tab,
        // tapping row 3 reads searchResults.get(3); the mobile number is normalised before the
        // detail screen opens.
        if (parent.getId() == R.id.friend_LV) {
            if (showingAll) {
                PersonInfoData personInfo = new PersonInfoData();
                personInfo.mobile = StringUtils.normalizeMobile(this.allFriends.get(position).mobile);
                personInfo.name = this.allFriends.get(position).contactName;
                ContactDetailLauncher.openPersonDetail(this, personInfo);
            } else {
                PersonInfoData personInfo = new PersonInfoData();
                personInfo.mobile = StringUtils.normalizeMobile(this.searchResults.get(position).mobile);
                personInfo.name = this.searchResults.get(position).contactName;
                ContactDetailLauncher.openPersonDetail(this, personInfo);
            }
        }
    }
    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        if("ONCON_FRIEND_CHANGED".equals(action)){
            reloadFriends();
        }
    }

    @Override
    public void onTouchingLetterChanged(final String s) {
        // The section index maps a letter to the first row of that section; for example, if it
        // holds C→12, touching C scrolls to row 12. A letter with no entry leaves the list where
        // it is, but the overlay still shows.
        if (adapter != null && adapter.getSectionIndex().get(s) != null) {
            int position = adapter.getSectionIndex().get(s);
            friendListView.setSelection(position);
        }
        overlayView.setText(s);
        overlayView.setVisibility(View.VISIBLE);
        // Cancelling the pending hide before reposting keeps the overlay up for 1500 ms after the
        // last touch; touches at 0 ms and 1000 ms hide it at 2500 ms.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 1500);
    }

    // 设置toast消失
    class HideOverlayTask implements Runnable {

        private HideOverlayTask() {
        }

        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    }


    /**
     * Switches to the search tab and shows a blocking dialog before the worker starts. Because the
     * UI update sits in finally, the dialog is always dismissed, and a failed search leaves found
     * empty, so an empty list is shown.
     */
    private void searchInBackground() {
        searchTab.setSelected(true);
        allTab.setSelected(false);
        showingAll = false;
        showProgressDialog(R.string.wait,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A local list, so the worker thread never writes searchResults itself.
                final ArrayList<FriendData> found = new ArrayList<FriendData>();
                try {
                    // This runs on a worker thread; searchResults is replaced on the UI thread,
                    // where the adapter may hold the same list.
                    found.addAll(contactManager.search(searchBar.editText.getText().toString()));
                } catch (Exception e) {
                    Log.e(AppConfig.TAG, e.getMessage(), e);
                }finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchResults.clear();
                            searchResults.addAll(found);
                            if (adapter != null) {
                                adapter.setFriends(searchResults);
                                adapter.notifyDataSetChanged();
                            }
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Shows no dialog, and a missing cache entry leaves searchResults untouched. Only
     * notifyDataSetChanged is called, so the update is visible only if the adapter already holds
     * searchResults.
     */
    private void loadCachedSearchResults(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Search results are read from the allPrefix cache key, while
                    // loadCachedFriends reads the regPrefix key; both are keyed by the bound phone.
                    final ArrayList<FriendData> objectFromData = (ArrayList<FriendData>) ObjectCache.loadObject(bindPhoneCacheKey, MyApplication.getInstance());
                    if (objectFromData != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchResults.clear();
                                searchResults.addAll(objectFromData);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(AppConfig.TAG, e.getMessage(), e);
                }
            }
        }).start();

    }

    /**
     * The runOnUiThread copy is queued on the main thread before message 1, so the handler sees
     * the filled allFriends. If loading throws, message 1 is not sent and this path does not
     * create the adapter; the finally block still dismisses the dialog.
     */
    private void loadCachedFriends() {
        showProgressDialog(R.string.wait,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<FriendData> objectFromData = (ArrayList<FriendData>) ObjectCache.loadObject(LogTags.regPrefix+AccountData.getInstance().getBindphonenumber(), MyApplication.getInstance());
                    if (objectFromData != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                allFriends.clear();
                                allFriends.addAll(objectFromData);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                    //deal list
                    uiHandler.sendEmptyMessage(1);
                }catch (Exception e){
                    Log.e(AppConfig.TAG, e.getMessage(), e);
                }finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Hands the list itself, not a copy, to FriendHandler as message 2; the worker thread only
     * serves to pair the post with the progress dialog.
     */
    private void sendSearchList(final ArrayList<FriendData> list){
        showProgressDialog(R.string.wait,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = list;
                    uiHandler.sendMessage(msg);

                }catch (Exception e){
                    Log.e(AppConfig.TAG, e.getMessage(), e);
                }finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Same as sendSearchList but with message 3, which just re-points the adapter at the given
     * list.
     */
    private void sendFriendList(final ArrayList<FriendData> list){

        showProgressDialog(R.string.wait,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Message msg = Message.obtain();
                    msg.obj = list;
                    msg.what = 3;
                    uiHandler.sendMessage(msg);

                }catch (Exception e){
                    Log.e(AppConfig.TAG, e.getMessage(), e);
                }finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Static and holding the activity through a WeakReference, so queued messages do not keep a
     * destroyed activity alive. Codes: 1 builds or refreshes the adapter from allFriends, 2 shows
     * a search list, 3 shows a given list, 4 reloads both caches.
     */
    public static class FriendHandler extends Handler {

        WeakReference<FriendActivity> activityRef;
        FriendHandler(FriendActivity activity) {
            activityRef = new WeakReference<FriendActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            FriendActivity activity = activityRef.get();


            switch (msg.what) {
                case 1:
                    try {
                        activity.hideProgressDialog();
                        if (activity.adapter == null) {
                            activity.adapter = new FriendIndexAdapter(activity, activity.allFriends);
                            activity.friendListView.setAdapter(activity.adapter);

                        } else {
                            activity.adapter.setFriends(activity.allFriends);
                            activity.adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    ArrayList<FriendData> list = (ArrayList<FriendData>) msg.obj;
                    if (list != null) {

                        // An empty list is filled in place with the result of searching with an
                        // empty query. Since onClick passes searchResults itself, this also fills
                        // that field.
                        if(list.size()==0){
                            list.addAll(activity.contactManager.search(""));
                            if (activity.adapter != null) {
                                activity.adapter.setFriends(list);
                            }
                        }
                        if(activity.adapter!=null){
                            activity.adapter.setFriends(list);
                        }


                    }
                    break;
                case 3:
                    ArrayList<FriendData> flist = (ArrayList<FriendData>) msg.obj;
                    if (activity.adapter != null) {
                        activity.adapter.setFriends(flist);
                    }

                    break;
                case 4:
                    // Reloads both cached lists and resets the view to the first tab.
                    activity.reloadFriends();
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the friends page event each time the activity comes to the foreground, not just
        // when it is created.
        AnalyticsLog.recordEvent(EventIds.PAGE_FRIENDS);
    }
}
