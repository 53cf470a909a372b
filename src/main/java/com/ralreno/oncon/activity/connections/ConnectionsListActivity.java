/*
 * Shows a paged result list for one of three sources, chosen by the from extra: a first-degree
 * keyword search, a second-degree keyword search, or the common friends of the person given by
 * rmid. onCreate reads the extras, sets the title and search section, and loads page 1. fetchData
 * picks the loader by sourceType, and each loader posts a what code to ContactListHandler. The
 * handler shows results only for the success codes. A new search typed here restarts from page 1,
 * using the keyword read from the search input.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.ConnectionsInfo;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.db.ContactManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.StringUtils;
import unnamed.SearchSection;
import unnamed.ConnectionsBusinessApi;
import unnamed.ApiResult;

public class ConnectionsListActivity extends CommonRefreshListActivity implements
        View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * These fields are set from the extras in onCreate. sourceType 1, 2 or 3 picks the loader and
     * the title, while 0 loads nothing.
     */
    private String searchKeyword;
    private int searchType;
    private int sourceType;
    private String rmId;
    private String searchHint;

    private ContactListHandler contactListHandler = new ContactListHandler(this);

    static class ContactListHandler extends Handler {

        WeakReference<ConnectionsListActivity> activityRef;

        ContactListHandler(ConnectionsListActivity activity) {
            activityRef = new WeakReference<ConnectionsListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConnectionsListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Success codes 1, 3 and 5, one per loader, show the list. The failure codes 2, 4 and
            // 6 fall to default and only end the refresh.
            activity.pullToRefreshListView.onRefreshComplete();
            ArrayList<ConnectionsInfo> result = (ArrayList<ConnectionsInfo>) msg.obj;

            switch (msg.what) {
                case 1:
                    activity.showContacts(result);
                    break;
                case 3:
                    activity.showContacts(result);
                    break;
                case 5:
                    activity.showContacts(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        try {
            // With no extras, args is null and this call throws. The catch then leaves all fields
            // at their defaults, so sourceType stays 0 and nothing loads. Without a keyword,
            // searchHint stays null and searchType stays 0.
            sourceType = args.getInt("from", 0);
            rmId = args.getString("rmid");
            searchKeyword = args.getString("keyWord");
            level = args.getInt("level", 0);
            if (searchKeyword != null) {
                searchHint = args.getString("search_hint");
                if (searchHint == null)
                    searchHint = getString(R.string.text_search_hint_contact);
                searchType = args.getInt("search_type", 1);
            }
        } catch (Exception e) {

        }
        initContentView();
        initViews();
    }

    private void initContentView() {
        int titleIndex = 0;
        // Maps sourceType to a title resource; 0 keeps the default title.
        switch (sourceType) {
            case 0:
                break;
            case 1:
                titleIndex = R.string.title_activity_contact_dist1;
                break;
            case 2:
                titleIndex = R.string.title_activity_contact_dist2;
                break;
            case 3:
                titleIndex = R.string.comm_friends;
                break;
        }
        if (titleIndex != 0)
            titleBar.setTitle(getString(titleIndex));
        searchSection = SearchSection.create(this);
        searchSection.init(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, searchHint,
                getString(R.string.btn_search), getString(R.string.btn_search), 0, 0, ConnectionsListActivity.this, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Search button: stores the typed keyword and reloads from page 1; a blank
                        // keyword only shows a toast.
                        searchKeyword = searchSection.getKeyword();
                        if (searchKeyword.length() != 0) {
                            initViews();
                        } else {
                            Toast.makeText(v.getContext(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, this, searchType);
        // When launched with a keyword, the title bar is hidden, the search bar is prefilled and
        // the keyboard is closed. Without a keyword, as for common friends, the search bar stays
        // hidden.
        if (!TextUtils.isEmpty(searchKeyword)) {
            titleBar.hide();
            searchSection.searchInput.setText(searchKeyword);
            closeInputMethod(searchSection.searchInput);
        } else {
            searchSection.hide();
        }


    }

    private void initViews() {
        page = 1;
        refreshMode = 1;
        loadData(refreshMode);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            // Enter or the search action triggers the search section's own search and consumes the
            // event.
            if (searchSection != null) {
                searchSection.performSearch();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showContacts(ArrayList<ConnectionsInfo> result) {
        // Common friends use the showList overload with the extra argument 1; the other sources
        // use the plain one.
        if (sourceType == 3) {
            showList(result, 1);
        } else {
            showList(result);
        }

    }

    /**
     * Fills blank names in place with the first local contact search result for the normalized
     * mobile number, and drops entries that have no result. It walks backwards so removals do not
     * shift unvisited entries. Returns the same list, and null passes through unchanged.
     */
    private ArrayList<ConnectionsInfo> resolveContactNames(ArrayList<ConnectionsInfo> connectList) {
        if (connectList != null && connectList.size() > 0) {

            ContactManager mCManager = ContactManager.instance(MyApplication.getInstance());
            for (int i = connectList.size() - 1; i >= 0; i--) {
                ConnectionsInfo coninfo = connectList.get(i);
                if (TextUtils.isEmpty(coninfo.name)) {
                    ArrayList<FriendData> friendDatas = mCManager.search(StringUtils.normalizeMobile(coninfo.intermobile));
                    if (friendDatas != null && friendDatas.size() > 0) {
                        coninfo.name = friendDatas.get(0).contactName;
                    } else {
                        connectList.remove(i);//无法获取姓名的移除
                    }
                }
            }
        }
        return connectList;
    }

    private void loadSearchResults(String keyword) {
        ConnectionsBusinessApi cpc = new ConnectionsBusinessApi(this);
        // First-degree search: successful results get their names resolved and are posted as what
        // 1, failures as what 2.
        ApiResult result = cpc.searchDistOneConnections("10", getLastRmid(),
                keyword, String.valueOf(page));
        listState = ListState.IDLE;
        loadState = LoadType.IDLE;
        ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) result.getData();
        if ("0".equals(result.getStatus())) {
            Message msg = Message.obtain();
            msg.obj = resolveContactNames(infos);
            msg.what = 1;
            contactListHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 2;
            contactListHandler.sendMessage(msg);
        }

    }

    private void loadKeywordResults(String keyword) {

        ConnectionsBusinessApi cpc = new ConnectionsBusinessApi(this);
        // Second-degree search: results are posted without name resolution as what 3, failures as
        // what 4.
        ApiResult result = cpc.searchDistTwoConnections("10", getLastRmid(), keyword, String.valueOf(page));
        listState = ListState.IDLE;
        loadState = LoadType.IDLE;
        ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) result.getData();
        if ("0".equals(result.getStatus())) {
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 3;
            contactListHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 4;
            contactListHandler.sendMessage(msg);
        }
    }

    private void loadFriends() {
        ConnectionsBusinessApi cpc = new ConnectionsBusinessApi(this);
        // Common friends with the person whose rmid came in the extras, at the level passed in.
        // Success resolves names and posts what 5; failure posts what 6.
        ApiResult result = cpc.getCommonFriends(String.valueOf(level), "10", getLastRmid(), String.valueOf(page), rmId);
        listState = ListState.IDLE;
        loadState = LoadType.IDLE;
        ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) result.getData();
        if ("0".equals(result.getStatus())) {
            Message msg = Message.obtain();
            msg.obj = resolveContactNames(infos);
            msg.what = 5;
            contactListHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 6;
            contactListHandler.sendMessage(msg);
        }

    }

    @Override
    public void onClick(View v) {
        // Listener handed to the search section; it only records the keyword and does not reload.
        searchKeyword = searchSection.getKeyword();
    }

    @Override
    public void fetchData() {
        // The keyword is read from the search input at fetch time rather than from searchKeyword,
        // so paging reuses whatever is typed. sourceType 0 or any unknown value loads nothing.
        switch (sourceType) {
            case 1:
                loadSearchResults(searchSection.getKeyword());
                break;
            case 2:
                loadKeywordResults(searchSection.getKeyword());
                break;
            case 3:
                loadFriends();
                break;
        }
    }

}
