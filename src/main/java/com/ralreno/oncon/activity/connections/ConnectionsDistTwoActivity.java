/*
 * Shows a paged, pull-to-refresh list of second-degree connections that can be narrowed by
 * category filters, and hands keyword searches to ConnectionsListActivity. loadContacts sends the
 * current page together with the selected filters, which buildFilterJson turns into JSON, and
 * posts the result to FilterHandler. On the first successful page the handler inflates the filter
 * bar once. Each filter button fetches its options lazily, caches them in filterOptions and opens
 * a FilterOptionDialog. Choosing an option updates selectedFilters, redraws the summary label and
 * restarts the refresh from the top.
 */
package com.ralreno.oncon.activity.connections;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.data.ConnectionsInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DensityUtil;
import unnamed.OptionPopup;
import unnamed.SearchSection;
import unnamed.ConnectionsBusinessApi;
import unnamed.ApiResult;
import unnamed.AsyncRequester;

public class ConnectionsDistTwoActivity extends CommonRefreshListActivity implements
        TextView.OnEditorActionListener {
    /**
     * Maps a filter key (the 1-based category index) to the chosen option text. onItemSelected
     * never stores the unlimited option, although buildFilterJson and initContentView skip it
     * anyway.
     */
    private HashMap<Integer, String> selectedFilters = new HashMap<Integer, String>();
    /**
     * Cache of option lists per filter key, each starting with the unlimited entry; a missing key
     * means that category's options have not been fetched yet.
     */
    private HashMap<Integer, String[]> filterOptions = new HashMap<Integer, String[]>();

    /**
     * Parallel arrays: position j holds the button and the label for filter key j + 1.
     */
    private int[] filterButtonIds = {R.id.filter_company_btn, R.id.filter_school_btn, R.id.filter_office_btn, R.id.filter_area_btn};
    private int[] filterTextIds = {R.id.tv_filter_company, R.id.tv_filter_school, R.id.tv_filter_office, R.id.tv_filter_area};
    private View filterView;

    /**
     * Category names from resources. Their count decides how many buttons are shown and must not
     * exceed the four ids above.
     */
    private String[] filterTypes;


    /**
     * Inner class so it can read and write the activity's selectedFilters and trigger a reload of
     * the list.
     */
    class FilterOptionDialog extends OptionPopup {
        private String selectedValue;
        private int filterIndex = 1;

        public FilterOptionDialog(Context context, View parent, String[] itemlist, int filterIndex) {
            super(context, parent, itemlist, DensityUtil.dipToPx(context, 100.0F));
            this.filterIndex = filterIndex;
            // Preselects the stored choice for this key, or the unlimited option when nothing is
            // stored.
            if (selectedFilters.containsKey(this.filterIndex)) {
                selectedValue = selectedFilters.get(this.filterIndex);
            } else {
                selectedValue = context.getString(R.string.unlimited);
            }
            this.initItems(context, itemlist);
        }

        @Override
        public String getSelectedValue() {
            return selectedValue;
        }

        @Override
        public void onItemSelected(String selectedValue) {
            // Net effect: choosing unlimited clears the key, and any other option replaces the
            // stored value. Example: key 2 holds X; choosing Y stores Y, while choosing unlimited
            // leaves key 2 absent.
            this.selectedValue = selectedValue;
            if (this.selectedValue != null
                    && selectedFilters.containsKey(filterIndex)) {

                selectedFilters.remove(filterIndex);
            }
            if (getString(R.string.unlimited).equals(selectedValue)) {

                selectedFilters.remove(filterIndex);
            } else {
                if (!selectedValue.equals(selectedFilters.get(filterIndex))) {
                    //保存筛选条件
                    selectedFilters.put(filterIndex, selectedValue);
                }
            }
            // Redraws the summary label from the new selection before the reload.
            initContentView();
            //由于设置了筛选条件，因此-->刷新列表
            pullToRefreshListView.startRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        level = 2;
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        titleBar.setTitle(getString(R.string.title_activity_contact_dist2));
        searchSection = SearchSection.create(this);
        searchSection.init(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.text_search_dist2_hint),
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

        // The search bar starts hidden. The filter bar is not built here but only after the first
        // page arrives.
        searchSection.hide();
    }


    /**
     * Must run only once, because a ViewStub can be inflated a single time; this is why
     * FilterHandler checks filterView for null before calling it.
     */
    private void initFilterViews() {

        //1.显示筛选条件区域
        ViewStub stub = (ViewStub) findViewById(R.id.pull_to_refresh_filter);
        filterView = stub.inflate();

        filterTypes = getResources().getStringArray(R.array.connections_filter_type);

        //2.设置显示/隐藏
        for (int i = 0; i < filterButtonIds.length; i++) {
            // All four buttons are hidden first, so only those with a category name become
            // visible.
            int id = filterButtonIds[i];
            findViewById(id).setVisibility(View.GONE);
        }

        for (int j = 0; j < filterTypes.length; j++) {
            // index is the 1-based key shared by selectedFilters, filterOptions, the option
            // request and the handler messages.
            int index = j + 1;
            String name = filterTypes[j];
            final View button = findViewById(filterButtonIds[j]);
            button.setVisibility(View.VISIBLE);
            ((TextView) findViewById(filterTextIds[j])).setText(name);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Marks the button selected while its options load or its dialog is open; a
                    // failed load clears it again in FilterHandler.
                    button.setSelected(true);
                    // 选项未加载时先查询该分类的选项，否则直接显示
                    if (filterOptions.get(index) == null) {
                        AsyncRequester request = new AsyncRequester(ConnectionsDistTwoActivity.this, new AsyncRequester.DeleteCallback() {
                            @Override
                            public void finish(ApiResult result) {
                                if (result != null) {
                                    ArrayList<String> statuses = (ArrayList<String>) result.getData();
                                    if ("0".equals(result.getStatus()) && statuses != null) {
                                        int size = statuses.size();
                                        // Prepends the unlimited option: server items [A, B]
                                        // become [unlimited, A, B].
                                        String[] items = new String[size + 1];
                                        items[0] = getString(R.string.unlimited);

                                        for (int j = 0; j < size; j++) {
                                            items[j + 1] = statuses.get(j);
                                        }
                                        filterOptions.put(index, items);
                                        // Results go through filterHandler with the key as the
                                        // message object: what 3 opens the dialog and what 4
                                        // reports failure. A null result posts nothing.
                                        filterHandler.obtainMessage(3, index).sendToTarget();
                                    } else {
                                        filterHandler.obtainMessage(4, index).sendToTarget();
                                    }

                                }
                            }
                        });

                        // Asks for this category's options, passing its key as a string.
                        request.fetchProfile(String.valueOf(index));
                    } else {
                        // Options are already cached, so the dialog opens at once, with the search
                        // input hidden first.
                        FilterOptionDialog dlg = new FilterOptionDialog(ConnectionsDistTwoActivity.this, filterView, filterOptions.get(index), index);
                        hideSearchInput();
                        dlg.show();
                    }
                }
            });

        }
        // Reuses the section header as the filter summary; until a filter is chosen it shows the
        // recommended text.
        if (pullToRefreshSection != null) {
            pullToRefreshSection.setVisibility(View.VISIBLE);
            filterSummaryView = ((TextView) findViewById(R.id.section_flag_txt));
            filterSummaryView.setSingleLine(false);
            filterSummaryView.setText(R.string.two_degree_connections_recommended);
        }
    }

    private TextView filterSummaryView;

    private void loadFirstPage() {
        page = 1;
        refreshMode = 1;
        loadData(refreshMode);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Accepts the search action or an Enter key-down; a blank keyword shows a toast and
        // returns false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            String keyword = v.getText().toString().trim();
            if (keyword.length() != 0) {
                startSearchActivity(keyword);
                return true;
            } else {
                Toast.makeText(v.getContext(), R.string.input_keyword, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return false;
    }

    private void startSearchActivity(String keyword) {
        // from = 2 makes ConnectionsListActivity run the second-degree search. The input is
        // cleared after launching, so the box is empty on return.
        Intent intent = new Intent(ConnectionsDistTwoActivity.this, ConnectionsListActivity.class);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("search_type", 1001);
        intent.putExtra("search_hint", getString(R.string.text_search_dist2_hint));
        intent.putExtra("level", 2);
        intent.putExtra("from", 2);
        startActivity(intent);
        searchSection.searchInput.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the keyboard if the search bar was left visible.
        if (searchSection.searchLayout.getVisibility() == View.VISIBLE) {
            showInputMethod(searchSection.searchInput.getContext());
        }
    }

    /**
     * Holds the activity weakly; messages arriving after it is collected are dropped. Every
     * message ends the refresh indicator first, including filter-option messages that no refresh
     * produced.
     */
    static class FilterHandler extends Handler {

        WeakReference<ConnectionsDistTwoActivity> activityRef;

        FilterHandler(ConnectionsDistTwoActivity activity) {
            activityRef = new WeakReference<ConnectionsDistTwoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConnectionsDistTwoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.pullToRefreshListView.onRefreshComplete();
            switch (msg.what) {
                case 1:
                    // The filter bar is built once, on a successful first page; later pages and
                    // reloads reuse it.
                    if (activity.page == 1) {

                        if (activity.filterView == null) {
                            activity.initFilterViews();
                        }
                    }
                    activity.showList((ArrayList<ConnectionsInfo>) msg.obj);
                    break;
                case 3:
                    int timeindex = (Integer) msg.obj;
                    // The key is always 1 or more here, and its options were cached just before
                    // this message was sent.
                    if (timeindex > 0) {
                        FilterOptionDialog dlg = activity.new FilterOptionDialog(activity, activity.filterView, activity.filterOptions.get(timeindex), timeindex);
                        activity.hideSearchInput();
                        dlg.show();
                    }
                    break;
                case 4:
                    int cindex = (Integer) msg.obj;
                    Toast.makeText(activity, "获取分类信息失败", Toast.LENGTH_SHORT).show();
                    // Maps the 1-based key back to its button (key 1 is index 0) and clears its
                    // selected state.
                    activity.findViewById(activity.filterButtonIds[cindex - 1]).setSelected(false);
                    break;
            }
        }
    }

    /**
     * Created along with the activity, so its messages are handled on the main looper.
     */
    private FilterHandler filterHandler = new FilterHandler(this);

    private void loadContacts() {
        ConnectionsBusinessApi cpc = new ConnectionsBusinessApi(this);

        // Sends the current page after the last loaded rmid together with the filter JSON. Status
        // "0" posts what 1; any other status posts what 2, which only stops the refresh.
        ApiResult result = cpc.getDistTwoConnections("10", getLastRmid(), buildFilterJson(), String.valueOf(page));
        listState = ListState.IDLE;
        loadState = LoadType.IDLE;
        ArrayList<ConnectionsInfo> infos = (ArrayList<ConnectionsInfo>) result.getData();
        if ("0".equals(result.getStatus())) {
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 1;
            filterHandler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.obj = infos;
            msg.what = 2;
            filterHandler.sendMessage(msg);
        }
    }

    /**
     * Turns selectedFilters into an array of type/value objects, skipping unlimited. Example: {1:
     * A, 3: B} gives [{"type":"1","value":"A"},{"type":"3","value":"B"}] in HashMap iteration
     * order, and an empty map gives [].
     */
    private JSONArray buildFilterJson() {

        JSONArray cond = new JSONArray();

        Iterator iter = selectedFilters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String value = (String) entry.getValue();
            if (getString(R.string.unlimited).equals(value))
                continue;
            int key = (Integer) entry.getKey();
            JSONObject each = new JSONObject();
            try {
                each.put("type", String.valueOf(key));
                each.put("value", value);
                cond.put(each);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return cond;

    }


    /**
     * Builds the summary label: the recommended text when there are no filters, otherwise the
     * filters prefix followed by the options joined with commas. Example: options A and B give
     * prefix + "A,B", and the trailing comma is removed only if something was appended. It expects
     * filterSummaryView to have been set by initFilterViews.
     */
    public void initContentView() {
        StringBuffer label = null;

        if (selectedFilters.size() == 0) {
            label = new StringBuffer(getString(R.string.two_degree_connections_recommended));
        } else {
            boolean hasLabel = false;
            label = new StringBuffer(getString(R.string.filters));
            Iterator iter = selectedFilters.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String option = (String) entry.getValue();
                if (getString(R.string.unlimited).equals(option))
                    continue;
                label.append(option);
                label.append(",");
                hasLabel = true;
            }
            if (hasLabel) {
                label.deleteCharAt(label.length() - 1);
            }
        }

        filterSummaryView.setText(label.toString());

    }

    @Override
    public void fetchData() {
        loadContacts();
    }
}
