/*
 * Shows a paged, pull-to-refresh list of first-degree connections and hands keyword searches off
 * to ConnectionsListActivity. onCreate sets the level, builds a search section that starts hidden,
 * and loads page 1. The fetchData override runs loadContacts, which queries the business API and
 * fills in missing names from the local contact store, dropping entries it cannot name. It posts
 * the outcome to ContactsHandler. The handler ends the refresh indicator in every case and shows
 * the list only when the status was "0".
 */
package com.ralreno.oncon.activity.connections;

import android.content.Intent;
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

public class ConnectionsDistOneActivity extends CommonRefreshListActivity implements TextView.OnEditorActionListener {

    /**
     * Created along with the activity, so it is bound to the main looper. loadContacts reports
     * back only through it, so the list views are touched only in handleMessage.
     */
    private ContactsHandler contactsHandler = new ContactsHandler(this);

    /**
     * Holds the activity weakly so a pending message does not keep a finished activity alive; a
     * message arriving after the activity is collected is dropped.
     */
    static class ContactsHandler extends Handler {

        WeakReference<ConnectionsDistOneActivity> activityRef;

        ContactsHandler(ConnectionsDistOneActivity activity) {
            activityRef = new WeakReference<ConnectionsDistOneActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConnectionsDistOneActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Ends the pull indicator for both outcomes. what 1 means success and shows the list;
            // what 2 (status other than "0") only stops the indicator.
            activity.pullToRefreshListView.onRefreshComplete();
            if (msg.what == 1) {
                activity.showList((ArrayList<ConnectionsInfo>) msg.obj);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = 1;
        initContentView();
        initListView();
        initViews();
    }

    private void initContentView() {
        titleBar.setTitle(getString(R.string.title_activity_contact_dist1));
        searchSection = SearchSection.create(this);
        searchSection.init(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        },
                getString(R.string.text_search_dist1_hint),
                getString(R.string.btn_cancel), getString(R.string.btn_cancel), 0, 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleSearchBar();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        toggleSearchBar();
                    }
                }, this, 1001);

        // The search bar starts hidden; the two toggle listeners above switch it in and out, and
        // this activity handles its editor actions.
        searchSection.hide();

    }

    private void initViews() {
        // Restarts from the first page before loading.
        page = 1;
        refreshMode = 1;
        loadData(refreshMode);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts either the keyboard's search action or a hardware Enter key-down. A blank
        // keyword shows a toast and returns false, so the event is not consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String keyword = v.getText().toString().trim();
            if (keyword.length() != 0) {
                startSearchActivity(keyword);
                return true;
            } else {
                Toast.makeText(v.getContext(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    private void startSearchActivity(String keyword) {
        // from = 1 makes ConnectionsListActivity's fetchData run the first-degree search, and
        // level 1 sets its level. search_type 1001 matches the type given to this screen's own
        // search section.
        Intent intent = new Intent(ConnectionsDistOneActivity.this, ConnectionsListActivity.class);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("search_type", 1001);
        intent.putExtra("search_hint", getString(R.string.text_search_dist1_hint));
        intent.putExtra("level", 1);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the keyboard when returning to a screen whose search bar was left open.
        if (searchSection.searchLayout.getVisibility() == View.VISIBLE) {
            showInputMethod(searchSection.searchInput.getContext());
        }
    }

    private void loadContacts() {
        ConnectionsBusinessApi cpc = new ConnectionsBusinessApi(this);
        // Requests the current page after the last loaded rmid; list and load states go back to
        // IDLE before the result is dispatched.
        ApiResult result = cpc.getDistOneConnections("10", getLastRmid(), String.valueOf(page));
        listState = ListState.IDLE;
        loadState = LoadType.IDLE;
        ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) result.getData();
        if ("0".equals(result.getStatus())) {
            if (infos != null && infos.size() > 0) {

                ContactManager mCManager = ContactManager.instance(MyApplication.getInstance());
                // Walks backwards so removing index i does not shift entries not yet visited.
                // Example: with three entries where entry 1 has no name and no local match, entry
                // 2 is kept, entry 1 is removed, then entry 0 is checked at its unchanged index.
                for (int i = infos.size() - 1; i >= 0; i--) {
                    ConnectionsInfo coninfo = infos.get(i);
                    if (TextUtils.isEmpty(coninfo.name)) {
                        // A nameless entry takes the contact name of the first result of a local
                        // contact search on its normalized mobile number. It is removed when that
                        // search returns nothing.
                        ArrayList<FriendData> friendDatas = mCManager.search(StringUtils.normalizeMobile(coninfo.intermobile));
                        if (friendDatas != null && friendDatas.size() > 0) {
                            coninfo.name = friendDatas.get(0).contactName;
                        } else {
                            infos.remove(i);//无法获取姓名的移除
                        }
                    }
                }
            }


            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 1;
            contactsHandler.sendMessage(msg);
        } else {
            // For a status other than "0" the list, possibly null, is sent as what 2, which the
            // handler ignores apart from ending the refresh.
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 2;
            contactsHandler.sendMessage(msg);
        }
    }


    @Override
    public void fetchData() {
        loadContacts();
    }

}
