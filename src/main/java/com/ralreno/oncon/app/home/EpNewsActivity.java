/*
 * Shows a paged, searchable list of EpTopicM topics with pull-to-refresh. Every load, whether
 * first, refresh, search, clear or scroll-to-end, sets pageOffset and runs a new TopicLoadTask.
 * The task queries AdApiClient with the current search text, pageOffset and pageSize. The activity
 * and EpNewsAdapter share the same topics list. Results replace the list when pageOffset is 0 and
 * are appended otherwise, followed by notifyDataSetChanged.
 */
package com.ralreno.oncon.app.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.home.model.EpTopicM;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FirstItemGapDecoration;
import unnamed.Logger;
import unnamed.ServiceResult;
import unnamed.AdApiClient;

public class EpNewsActivity extends BaseActivity {
    @BindView(R.id.title)
    TitleView title;
    @BindView(R.id.search)
    SearchBar search;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.rv)
    RecyclerView rv;

    EpNewsAdapter adapter;

    /**
     * The same list object is handed to EpNewsAdapter, so changes made here are seen by the
     * adapter once it is notified.
     */
    ArrayList<EpTopicM> topics = new ArrayList<>();

    /**
     * pageOffset counts pages, not items: the next page index is topics.size() / pageSize.
     */
    int pageSize = 10;
    int pageOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ep_topic);
        ButterKnife.bind(this);
        search.callback = new SearchBar.SearchCallback() {
            @Override
            public void search() {
                onSearch();
            }

            @Override
            public void clear() {
                onSearchCleared();
            }
        };
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        rv.setLayoutManager(layoutManager);
        adapter = new EpNewsAdapter(this, topics);
        rv.setAdapter(adapter);
        rv.addItemDecoration(new FirstItemGapDecoration());
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageOffset = 0;
                new TopicLoadTask().execute();
            }
        });
        // The spinner is switched on before the first load; onTopicsLoaded switches it off again.
        srl.setRefreshing(true);
        new TopicLoadTask().execute();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a load marked by the spinner is running, reaching the end starts no second
                // load.
                if (srl.isRefreshing()) {
                    return;
                }
                // Loads more only when scrolling has stopped with the last adapter row visible;
                // lastVisiblePosition is kept current by onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == adapter.getItemCount() - 1) {
                    // A size that is not a multiple of pageSize means the last page came back
                    // short, so there is nothing more to load. Example: 25 topics with pageSize 10
                    // stops here, while 20 topics gives pageOffset 2.
                    if (topics.size() % pageSize != 0) {
                        return;
                    }

                    if (topics == null || topics.size() == 0) {
                        pageOffset = 0;
                    } else {
                        pageOffset = topics.size() / pageSize;
                    }

                    srl.setRefreshing(true);

                    new TopicLoadTask().execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void onSearch() {
        pageOffset = 0;
        srl.setRefreshing(true);
        new TopicLoadTask().execute();
    }

    private void onSearchCleared() {
        pageOffset = 0;
        srl.setRefreshing(true);
        new TopicLoadTask().execute();
    }

    class TopicLoadTask extends AsyncTask<String, Integer, ServiceResult> {
        @Override
        protected void onProgressUpdate(Integer[] values) {
            updateProgress(values);
        }

        @Override
        protected ServiceResult doInBackground(String[] params) {
            return fetchTopics(params);
        }

        @Override
        protected void onPostExecute(ServiceResult sr) {
            onTopicsLoaded(sr);
        }

        protected ServiceResult fetchTopics(String... params) {
            ServiceResult sr = null;
            try {
                // The search text is read when the task runs, so each load uses whatever is in the
                // search box at that moment.
                sr = new AdApiClient(EpNewsActivity.this).queryTopics(search.input.getText().toString(), pageOffset + "", pageSize);
            } catch (Throwable e) {
                Logger.e(e);
            }
            return sr;
        }

        protected void updateProgress(Integer[] values) {

        }

        protected void onTopicsLoaded(ServiceResult sr) {
            // The spinner is stopped before any checks, so it also stops when the request fails.
            if (srl.isRefreshing()) {
                srl.setRefreshing(false);
            }
            // Only code "0" with List data changes the list; anything else leaves the current
            // topics shown.
            if (sr == null || !"0".equalsIgnoreCase(sr.getCode())) {
                return;
            }
            if (sr.getData() instanceof List) {
                // pageOffset 0 covers first load, refresh, search and clear, so those replace the
                // list instead of appending to it.
                if (pageOffset == 0) topics.clear();
                topics.addAll((List<EpTopicM>) sr.getData());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Index of the last visible row; it starts at 0 and is updated in onScrolled.
     */
    int lastVisiblePosition = 0;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left title button closes the screen.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }
}
