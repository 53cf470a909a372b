/*
 * Lets the user search songs by typing, shows results twenty per page in a ListView, and returns
 * the chosen song. Each text change starts a background search for page 1, and scrolling down to a
 * loading footer fetches the next page. Worker threads post results to a main-thread handler,
 * tagged with a generation number, and the handler drops messages from searches that have since
 * been replaced. Tapping a song opens SendMusicActivity with its id, name and singer; when that
 * screen returns OK, its result is passed back and this activity closes.
 */
package com.ralreno.oncon.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.ApiResponse;
import unnamed.MusicCallbacks;
import unnamed.MusicSearchClient;
import unnamed.NetworkChecker;
import unnamed.Song;
import unnamed.SongListAdapter;
import unnamed.StringUtils;

public class ChooseSongActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private LayoutInflater inflater;
    private View footerView;
    /**
     * One past the position of the last visible row, updated in onScroll and checked when
     * scrolling stops.
     */
    public int lastVisibleItem;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Next page to request, counting from 1; reset to 1 for each new query and advanced only when
     * a full page arrives.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * True only while a footer is shown after a full page; cleared before a load starts, so one
     * scroll stop triggers one request.
     */
    private boolean loadingMore = false;
    private TitleView titleView;
    private EditText searchEdit;
    private ImageView clearButton;
    private ListView songListView;
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Most recent extra page; its items are copied into songs.
     */
    private ArrayList<Song> moreSongs = new ArrayList<>();
    private SongListAdapter adapter;
    private Thread searchThread;
    /**
     * Raised by each searchSongs call; loadMoreSongs reuses the current value, and the handler
     * drops any message whose arg1 differs from it.
     */
    private int searchGeneration = 0;
    private MusicSearchClient musicRequester;
    /**
     * Anonymous callback with no overridden members, handed to MusicSearchClient.
     */
    private MusicCallbacks.Callback searchCallback = new MusicCallbacks.Callback() {
    };
    private NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManagers();
        initLayout();
        bindViews();
        setupOptions();
        setListeners();
    }

    private void initManagers() {
        musicRequester = new MusicSearchClient(this, this.searchCallback);
        networkChecker = new NetworkChecker(this);
    }

    private void initLayout() {
        this.setContentView(R.layout.activity_music_choose);
    }

    private void bindViews() {
        titleView = (TitleView) findViewById(R.id.music_choose_title);
        searchEdit = (EditText) findViewById(R.id.music_choose_et);
        clearButton = (ImageView) findViewById(R.id.music_choose_delete);
        songListView = (ListView) findViewById(R.id.music_choose_lv);
    }

    private void setupOptions() {

    }

    private void setListeners() {
        titleView.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke that leaves non-blank text restarts the search at page 1; text
                // that is only whitespace counts as empty and takes the clearing branch.
                if (!StringUtils.isEmpty(StringUtils.trim(s.toString()))) {
                    hideLoadingFooter(songListView);
                    pageIndex = 1;
                    searchSongs("" + pageIndex, "" + pageSize);
                } else {
                    // songs is the list the adapter holds, so clearing it and notifying empties
                    // the visible list; nothing happens before the first adapter exists.
                    if (songs != null && songs.size() > 0) {
                        if (adapter != null) {
                            songs.clear();
                            hideLoadingFooter(songListView);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged, which takes its clearing branch.
                searchEdit.setText("");
                if (songs != null && songs.size() > 0) {
                    if (adapter != null) {
                        songs.clear();
                        hideLoadingFooter(songListView);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the loading footer is not a song
                if (position >= songs.size()) {
                    return;
                }
                Intent intent = new Intent(ChooseSongActivity.this, SendMusicActivity.class);
                Bundle bundle = new Bundle();
                Song song = songs.get(position);
                // A song without an id is refused with a toast and nothing is opened.
                if (StringUtils.isEmpty(song.getId())) {
                    showToast("对不起，获取歌曲信息失败");
                    return;
                }
                bundle.putString("songId", song.getId());
                bundle.putString("songName", song.getName());
                bundle.putString("singer", song.getSinger());
                intent.putExtras(bundle);
                // The request code 9999901 is matched again in onActivityResult.
                startActivityForResult(intent, 9999901);

            }
        });
        songListView.setOnScrollListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the child's Intent unchanged as this activity's result; any other result leaves
        // this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 9999901) {
            setResult(Activity.RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * The thread reads the search field when it runs, not when it is created. A non-"0" status or
     * no network posts nothing, so the list keeps its earlier contents.
     */
    private void searchSongs(final String page, final String size) {
        // A running search is interrupted and its request cancelled; raising the generation also
        // makes any message it still posts stale.
        if (searchThread != null) {
            if (searchThread.isAlive()) {
                searchThread.interrupt();
                musicRequester.cancel();
            }
        }
        // Example: search 3 is running and the user types again, so this becomes 4, and a late
        // reply tagged 3 is dropped by the handler.
        final int generation = ++searchGeneration;
        searchThread = new Thread(new Runnable() {

            @Override
            public void run() {
                ApiResponse result = new ApiResponse();
                if (networkChecker.isNetworkAvailable()) {
                    String musicName = searchEdit.getText().toString();
                    result = musicRequester.search("song", page, size, musicName);
                    if ("0".equals(result.getStatus())) {
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.arg1 = generation;
                        msg.obj = result.getData();
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        searchThread.start();
    }

    /**
     * Keeps the current generation, so if a new search starts while this page loads, the page is
     * discarded. Failure or no network sends 1003 so the footer is removed.
     */
    public void loadMoreSongs(final String page, final String size) {
        final int generation = searchGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ApiResponse result = new ApiResponse();
                if (networkChecker.isNetworkAvailable()) {
                    String musicName = searchEdit.getText().toString();
                    result = musicRequester.search("song", page, size, musicName);
                    if ("0".equals(result.getStatus())) {
                        Message msg = new Message();
                        msg.what = 1002;
                        msg.arg1 = generation;
                        msg.obj = result.getData();
                        handler.sendMessage(msg);
                    } else {
                        handler.obtainMessage(1003, generation, 0).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(1003, generation, 0).sendToTarget();
                }

            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The stale check also covers 1003, so a late failure cannot remove the footer of a
            // newer search.
            if (msg.arg1 != searchGeneration) {
                return;
            }
            switch (msg.what) {
                case 1001:
                    // The returned list replaces songs and a new adapter is built; a null or empty
                    // result still gets an adapter, so the list shows as empty.
                    songs = (ArrayList<Song>) msg.obj;
                    if (songs == null || songs.size() <= 0) {
                        adapter = new SongListAdapter(ChooseSongActivity.this, songs);
                        songListView.setAdapter(adapter);
                    } else {
                        adapter = new SongListAdapter(ChooseSongActivity.this, songs);
                        // With pageSize 20: 20 results move pageIndex from 1 to 2, show the footer
                        // and set loadingMore; 13 results leave loadingMore false and show no
                        // footer.
                        if (songs.size() == pageSize) {
                            pageIndex++;
                            showLoadingFooter(songListView);
                            loadingMore = true;
                        }
                        if (songs.size() < pageSize) {
                            loadingMore = false;
                        }
                        songListView.setAdapter(adapter);
                    }
                    break;
                case 1002:
                    // The old footer is removed first, so a new one is added only if another full
                    // page may follow.
                    hideLoadingFooter(songListView);
                    moreSongs = (ArrayList<Song>) msg.obj;
                    // Example: 20 more songs after a first page of 20 give 40 rows, pageIndex 3
                    // and a fresh footer.
                    if (moreSongs != null && moreSongs.size() > 0) {
                        for (int i = 0; i < moreSongs.size(); i++) {
                            songs.add(moreSongs.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        if (moreSongs.size() == pageSize) {
                            pageIndex++;
                            showLoadingFooter(songListView);
                            loadingMore = true;
                        }
                        if (moreSongs.size() < pageSize) {
                            loadingMore = false;
                        }
                    }
                    break;
                case 1003:
                    hideLoadingFooter(songListView);
                    break;
            }

        }
    };

    @Override
    public void showLoadingFooter(ListView listView) {
        inflater = LayoutInflater.from(MyApplication.getInstance());
        footerView = inflater.inflate(R.layout.loading_music, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.loading_pb);
        footerProgress.setVisibility(View.VISIBLE);
        footerText = (TextView) footerView.findViewById(R.id.loading_tv);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText("正在加载……");
        listView.addFooterView(footerView);
    }

    @Override
    public void hideLoadingFooter(ListView listView) {
        // removeFooterView has no effect when the view is not currently a footer.
        listView.removeFooterView(footerView);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With the footer at index songs.size(), lastVisibleItem equals songs.size() + 1 when the
        // footer is the bottom visible row. Example: 20 songs plus the footer, with rows 12 to 20
        // visible, give 12 + 9 = 21, so the next page loads when scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == songs.size() + 1) {
            if (loadingMore) {
                loadingMore = false;
                loadMoreSongs("" + pageIndex, "" + pageSize);
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible position plus the count of visible rows gives one past the last
        // visible position.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (songs != null && songs.size() > 0) {
            songs.clear();
        }
        if (moreSongs != null && moreSongs.size() > 0) {
            moreSongs.clear();
        }
    }
}
