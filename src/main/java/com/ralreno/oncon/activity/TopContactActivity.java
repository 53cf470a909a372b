/*
 * Shows a paged list of top contacts, reading pages from local storage on worker threads and
 * refreshing the list from the server. On create, loadContacts reads the record from
 * helper.find(): with no record it shows the refreshing state and asks the server with progress;
 * if the record is older than a day it shows the stored first page and fetches in the background
 * into fetchedContacts, which is swapped in only on pull-to-refresh; otherwise it shows just the
 * stored page. Every worker result returns through MessageHandler as message codes 100 to 104 and
 * is applied there. The local broadcast ONCON_TOPCONTACT_CHANGEED, registered in initListeners and
 * unregistered in onDestroy, resets the list to page 1 from storage.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.ContactSearchActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.db.TopContactHelper;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.LoadMoreListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.AppUtil;
import unnamed.AsyncRequester;
import unnamed.DateUtils;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.TopContactAdapter;

public class TopContactActivity extends BaseActivity {

    /**
     * Bound to the current account's username in initData, so it must be set before loadContacts
     * or any page load runs.
     */
    private TopContactHelper helper;
    /**
     * The list the adapter shows; stored pages append to it, while a server result or a refresh
     * replaces it.
     */
    private ArrayList<TopContactData> contacts = new ArrayList<TopContactData>();
    /**
     * Filled only by a background server fetch (message 103) and read only by onRefresh, so a
     * stale-cache fetch changes nothing on screen until the user pulls to refresh.
     */
    private ArrayList<TopContactData> fetchedContacts = new ArrayList<TopContactData>();
    private TopContactAdapter adapter;

    private LoadMoreListView listView;

    private TitleView titleView;
    private SearchBar searchBar;

    /**
     * Stored pages are read in blocks of this size; pageIndex starts at 1, grows by one on each
     * load-more and returns to 1 on a change notice, so the third page is read as
     * findDataByLimit(30, 3).
     */
    private int pageSize = 30;
    private int pageIndex = 1;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * thread, where the views and lists may be touched.
     */
    private MessageHandler handler = new MessageHandler(this);

    OnNotiReceiver notiReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViews must run before initData because loadContacts may call listView.showRefreshing
        // right away.
        initLayout();
        findViews();
        initData();
        initListeners();
    }

    public void initLayout() {
        setContentView(R.layout.activity_top_contact);
    }

    private void findViews() {
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        titleView = (TitleView) findViewById(R.id.top_contect_title);
        listView = (LoadMoreListView) findViewById(R.id.top_contact_listview);
    }

    private void initData() {
        helper = new TopContactHelper(AccountData.getInstance().getUsername());

        loadContacts();
    }

    private void initListeners() {
        // The plain search bar is hidden and a clickable view stands in its place, which opens a
        // separate search screen.
        searchBar.middleSearchBar.setVisibility(View.GONE);
        searchBar.middleSearchView.setVisibility(View.VISIBLE);
        searchBar.middleSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is hidden while search is open and shown again in onActivityResult
                // when request code 999 returns.
                titleView.setVisibility(View.GONE);
                Intent intent = new Intent(TopContactActivity.this, ContactSearchActivity.class);
                startActivityForResult(intent, 999);
                // Zero animation ids turn off the screen transition, so the search screen appears
                // in place.
                overridePendingTransition(0, 0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The index is raised before loading so the read fetches the page after the ones
                // already appended.
                pageIndex += 1;
                loadContactsPage(pageSize, pageIndex);
            }

            @Override
            public void onRefresh() {

                try {
                    // Swap in the list fetched in the background from the server
                    if (null != fetchedContacts && fetchedContacts.size() > 0) {
                        // Stored rows are deleted before the fetched list is written back by
                        // saveContacts, so the store holds only the new set.
                        helper.delAll();

                        contacts.clear();
                        // The cleared list is dropped and a copy of the fetched list becomes the
                        // shown list, so the two fields never refer to the same object.
                        contacts = new ArrayList<TopContactData>(fetchedContacts);

                        if (adapter != null) {
                            adapter.setContacts(contacts);
                        } else {
                            adapter = new TopContactAdapter(TopContactActivity.this, contacts);
                            listView.setAdapter(adapter);
                        }

                        // Saving runs on a worker thread after the screen is updated; the list is
                        // copied before saving.
                        saveContacts(contacts);
                    }
                } catch (Exception e) {
                    // Any failure in the swap is shown as a toast instead of crashing the list.
                    toastToMessage("Exception!!!!! " + e.getMessage());
                }

            }
        });

        // The receiver calls back this activity's finishNoti when the top-contact change action is
        // broadcast locally.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONCON_TOPCONTACT_CHANGEED");

        notiReceiver = new OnNotiReceiver();
        notiReceiver.addListener("ONCON_TOPCONTACT_CHANGEED", this);
        AppUtil.registerLocalReceiver(this, notiReceiver, intentFilter);

    }

    /**
     * The list is copied first so that later changes to the shown list on the main thread do not
     * alter what the worker thread writes.
     */
    private void saveContacts(final ArrayList<TopContactData> newContacts) {
        final ArrayList<TopContactData> toSave = new ArrayList<TopContactData>(newContacts);
        new Thread(new Runnable() {
            @Override
            public void run() {
                helper.add(toSave);
            }
        }).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search request (999) hid the title, so only its return shows it again.
        if (requestCode == 999) {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.common_title_TV_left:
                finish();
                break;
            case R.id.common_title_TV_right:
                // The right title button always forces a server request with a progress indicator.
                requestContacts(true);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregisterLocalReceiver(this, notiReceiver);
    }

    /**
     * Decides between a fresh server load and the stored cache by the age of the stored record's
     * upd_time.
     */
    private void loadContacts() {

        TopContactData obj = helper.find();

        if (null != obj) {
            // upd_time is parsed as a millisecond count and compared with
            // System.currentTimeMillis, so it must hold a numeric epoch-millisecond string.
            long beforeTime = Long.parseLong(obj.upd_time);
            long currentTime = System.currentTimeMillis();

            // 86,400,000 ms; a record saved 90,000,000 ms ago counts as stale, one saved
            // 80,000,000 ms ago does not.
            long aDay = 60 * 60 * 24 * 1000;
            if (currentTime - beforeTime > aDay) {
                // A stale cache is still shown at once, while the fresh list is fetched quietly
                // for the next refresh.
                loadContactsPage(pageSize, pageIndex);
                requestContacts(false);
            } else {
                loadContactsPage(pageSize, pageIndex);
            }
        } else {
            // With nothing stored, the list shows its refreshing state until message 100 calls
            // finishLoad.
            listView.showRefreshing();
            requestContacts(true);
        }
    }

    private void requestContacts(boolean showProgress) {

        // With progress, AsyncRequester.queryGroup posts any result as 100 for a full replace;
        // without it, queryTopContacts runs on a plain thread and posts 103 on status "0" or 104
        // otherwise.
        if (showProgress) {
            new AsyncRequester(this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult result) {
                    handler.obtainMessage(100, result).sendToTarget();
                }
            }).queryGroup("999", "1");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServiceResult result = new OnconServiceClient(TopContactActivity.this).queryTopContacts("999", "1");
                    if ("0".equals(result.getStatus())) {
                        handler.obtainMessage(103, result).sendToTarget();
                    } else {
                        handler.obtainMessage(104, result).sendToTarget();
                    }
                }
            }).start();
        }
    }

    private void loadContactsPage(final int pageSize, final int pageIndex) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-empty page is posted as 101 to be appended; a null or empty page is posted
                // as 102 so the list only stops loading.
                ArrayList<TopContactData> objs = helper.findDataByLimit(pageSize, pageIndex);
                if (null != objs && objs.size() > 0) {
                    handler.obtainMessage(101, objs).sendToTarget();
                } else {
                    //数据为空
                    handler.obtainMessage(102).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep a finished
     * activity reachable.
     */
    class MessageHandler extends Handler {

        WeakReference<TopContactActivity> activityRef;

        MessageHandler(TopContactActivity activity) {
            activityRef = new WeakReference<TopContactActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            TopContactActivity activity = activityRef.get();

            switch (msg.what) {
                case 100:
                    try {
                        ServiceResult result = (ServiceResult) msg.obj;
                        // Status "0" means success here; "1" and "2" toast a failure or a
                        // parameter error, and any other status leaves the list and loading state
                        // untouched.
                        if ("0".equals(result.getStatus())) {
                            ArrayList<TopContactData> objs = (ArrayList<TopContactData>) result.getData();

                            if (null != objs && objs.size() > 0) {
                                activity.helper.delAll();

                                activity.contacts.clear();

                                // Sorts newest first by comparing rhs against lhs: update times
                                // that parse to 200 and 100 put the 200 entry first.
                                Collections.sort(objs, new Comparator<TopContactData>() {
                                    @Override
                                    public int compare(TopContactData lhs, TopContactData rhs) {
                                        return DateUtils.parseDateTimeMillis(rhs.update_time).compareTo(DateUtils.parseDateTimeMillis(lhs.update_time));
                                    }
                                });

                                activity.contacts = objs;
                                if (activity.adapter != null) {
                                    activity.adapter.setContacts(contacts);
                                } else {
                                    activity.adapter = new TopContactAdapter(TopContactActivity.this, activity.contacts);
                                    activity.listView.setAdapter(adapter);
                                }

                                saveContacts(contacts);

                            } else {
                                // An empty success clears both the store and the shown list before
                                // telling the user there is no data.
                                activity.helper.delAll();

                                activity.contacts.clear();

                                if (activity.adapter != null) {
                                    activity.adapter.setContacts(contacts);
                                } else {
                                    activity.adapter = new TopContactAdapter(TopContactActivity.this, activity.contacts);
                                    activity.listView.setAdapter(adapter);
                                }

                                activity.toastToMessage(R.string.top_contact_no_data);
                            }
                            // The count given to finishLoad is the number of rows received, 0 when
                            // the list was null.
                            activity.listView.finishLoad(objs != null ? objs.size() : 0);
                        } else if ("1".equals(result.getStatus())) {
                            activity.toastToMessage(R.string.fail);
                            activity.listView.finishLoad(0);
                        } else if ("2".equals(result.getStatus())) {
                            activity.toastToMessage(R.string.req_param_error);
                            activity.listView.finishLoad(0);
                        }
                    } catch (Exception e) {
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }
                    break;
                case 101:
                    try {
                        ArrayList<TopContactData> cs = (ArrayList<TopContactData>) msg.obj;
                        // Pages are appended, so contacts holds every page read since the last
                        // reset.
                        activity.contacts.addAll(cs);
                        if (activity.adapter != null) {
                            activity.adapter.setContacts(contacts);
                            activity.adapter.notifyDataSetChanged();
                        } else {
                            activity.adapter = new TopContactAdapter(TopContactActivity.this, activity.contacts);
                            activity.listView.setAdapter(adapter);
                        }

                        activity.listView.finishLoad(cs.size());
                    } catch (Exception e) {
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }
                    break;
                case 102:
                    activity.listView.finishLoad(0);
                    break;
                // A background success only keeps the list for onRefresh; the screen is not
                // touched.
                case 103:
                    ServiceResult result3 = (ServiceResult) msg.obj;
                    ArrayList<TopContactData> objs = (ArrayList<TopContactData>) result3.getData();
                    if (null != objs && objs.size() > 0) {
                        activity.fetchedContacts = objs;

                    } else {
                        activity.toastToMessage(R.string.top_contact_no_data);
                    }
                    break;
                case 104:
                    try {
                        ServiceResult result4 = (ServiceResult) msg.obj;
                        if ("1".equals(result4.getStatus())) {
                            activity.toastToMessage(R.string.fail);
                        } else if ("2".equals(result4.getStatus())) {
                            activity.toastToMessage(R.string.req_param_error);
                        }
                    } catch (Exception e) {
                        activity.toastToMessage("Exception!!!!! " + e.getMessage());
                    }

                    break;
            }
        }
    }

    /**
     * On a top-contact change notice the shown list is emptied and rebuilt from page 1 of the
     * store.
     */
    @Override
    public void finishNoti(String action) {
        super.finishNoti(action);
        if ("ONCON_TOPCONTACT_CHANGEED".equals(action)) {
            pageIndex = 1;
            contacts.clear();
            if (adapter != null) {
                // The adapter is told of the emptied list at once so the view does not keep
                // showing rows that are gone.
                adapter.notifyDataSetChanged();
            }
            loadContactsPage(pageSize, pageIndex);

        }

    }

}
