/*
 * Shows the members of one group, owners first, with a search box and a side letter index for
 * jumping through the list. Loading and filtering each run on a background thread and hand their
 * results to the UI thread. reloadMembers builds ownerRows and memberRows from the group's owner
 * and member ids, then filterMembers copies the rows that match the search text into shownMembers,
 * the list the adapter displays. Each row is a four-string array of id, display name, pinyin and
 * section label. A local broadcast for changed contacts triggers a full reload. A floating letter
 * overlay is added to the window on create and removed on destroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import unnamed.AppUtil;
import unnamed.ChatSessionManager;
import unnamed.ContactNameResolver;
import unnamed.GroupMemberManageAdapter;
import unnamed.ImGroupInfo;
import unnamed.LogTags;
import unnamed.MemberComparator;
import unnamed.PinyinUtils;
import unnamed.StringUtils;

public class IMGroupMemMngActivity extends BaseActivity
        implements MyLetterListView.LetterTouchListener {

    private SearchBar searchBar;

    GroupMemberManageAdapter adapter;

    Handler handler;

    MyLetterListView letterListView;

    TextView overlayView;

    /**
     * One shared instance, so removeCallbacks in onTouchingLetterChanged can cancel the pending
     * hide before a new one is posted.
     */
    OverlayHideTask hideOverlayTask;

    ListView listView;

    /**
     * Held by the adapter once it exists; filterMembers only clears and refills it, so the
     * adapter's reference stays valid.
     */
    ArrayList<String[]> shownMembers = new ArrayList<String[]>();

    ArrayList<String> memberNames = new ArrayList<String>();

    /**
     * Rows for the group's owners, sorted with MemberComparator; filtering places these before
     * memberRows.
     */
    ArrayList<String[]> ownerRows = new ArrayList<String[]>();

    ArrayList<String[]> memberRows = new ArrayList<String[]>();

    private ImGroupInfo groupInfo;

    private String groupId;

    private ContactNameResolver contactManager;

    class OverlayHideTask implements Runnable {
        private OverlayHideTask() {
        }

        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    }

    OnNotiReceiver notiReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHandlers runs first because the loaders use contactManager and the overlay timer
        // uses handler. groupInfo is fetched before reloadMembers because both loaders read its
        // owner and member lists.
        initHandlers();
        initLayout();
        initViews();
        groupId = getIntent().getStringExtra("groupId");
        groupInfo = ChatSessionManager.getInstance().getGroup(groupId);
        reloadMembers();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregisterLocalReceiver(this, notiReceiver);
        WindowManager windowManager = (WindowManager) getSystemService
                (WINDOW_SERVICE);
        try {
            // Removed by hand because it was added straight to the WindowManager rather than to
            // the layout; if addView failed in initViews, the exception here is only logged.
            windowManager.removeView(overlayView);
        } catch (Exception e) {
            Log.e(LogTags.TAG, e.getMessage(), e);
        }

    }

    public void initLayout() {
        setContentView(R.layout.app_im_group_mem_mng);
    }

    public void initHandlers() {
        contactManager = ChatSessionManager.getInstance().getContactHelper();
        handler = new Handler();
        hideOverlayTask = new OverlayHideTask();
    }

    public void initViews() {
        listView = (ListView) findViewById(R.id.friend_LV);
        letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.searchEdit.setHint(R.string.search_memo2);
        // Inflated with no parent and added as its own application window that cannot be touched
        // or focused, so it floats over the list without taking input. It stays invisible until a
        // letter is touched.
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout
                .overlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService
                (WINDOW_SERVICE);
        try {
            windowManager.addView(overlayView, lp);
        } catch (Exception e) {
            Log.e(LogTags.TAG, e.getMessage(), e);
        }
    }

    public void initListeners() {
        letterListView.setOnTouchingLetterChangedListener(this);
        searchBar.searchCallback = new SearchBar.SearchCallback() {
            @Override
            public void search() {
                filterMembers();
            }

            @Override
            public void clear() {
                onSearchCleared();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ONCON_FRIEND_CHANGED");
        // The receiver is given the name to watch and registered for that action as a local
        // broadcast; the name comes back through finishNoti.
        notiReceiver = new OnNotiReceiver();
        notiReceiver.register("ONCON_FRIEND_CHANGED", this);
        AppUtil.registerLocalReceiver(this, notiReceiver, filter);
    }

    public void reloadMembers() {
        showProgressDialog(R.string.wait, false);
        // Each call starts a new thread; the progress dialog shown first is hidden in the
        // UI-thread step below.
        new Thread() {
            public void run() {
                try {
                    loadOwners();
                    loadMembers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even if a load threw, so the dialog is hidden and the list shows whichever
                // rows were built before the failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        filterMembers();
                    }
                });
            }
        }.start();
    }


    private void filterMembers() {
        showProgressDialog(R.string.wait, false);
        new Thread() {
            @Override
            public void run() {
                // The search text is read when this worker starts, so each search filters with the
                // text present at that moment.
                final String keyword = searchBar.searchEdit.getText().toString();
                final ArrayList<String[]> results = new ArrayList<String[]>();
                try {
                    // Empty text shows every row, owners and then members.
                    if (TextUtils.isEmpty(keyword)) {
                        results.addAll(ownerRows);
                        results.addAll(memberRows);
                    } else {
                        Iterator<String[]> it = ownerRows.iterator();
                        while (it.hasNext()) {
                            final String[] item = it.next();
                            // Case-sensitive substring match on id or display name; pinyin is not
                            // searched. With keyword "an", a member named "Dan" matches and "DAN"
                            // does not.
                            if (item[0].indexOf(keyword) > -1 || item[1].indexOf
                                    (keyword) > -1) {
                                results.add(item);
                            }
                        }
                        it = memberRows.iterator();
                        while (it.hasNext()) {
                            final String[] item = it.next();
                            if (item[0].indexOf(keyword) > -1 || item[1].indexOf
                                    (keyword) > -1) {
                                results.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // shownMembers is changed only here on the UI thread, in place, so the
                            // adapter keeps its reference.
                            shownMembers.clear();
                            shownMembers.addAll(results);
                            // The first filter creates the adapter with the group info, and later
                            // filters only notify it.
                            if (adapter == null) {
                                adapter = new GroupMemberManageAdapter(
                                        IMGroupMemMngActivity.this, shownMembers,
                                        groupInfo);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            hideProgressDialog();
                        }
                    }
                });
            }
        }.start();
    }

    private void onSearchCleared() {
        filterMembers();
    }

    /**
     * 返回键事件监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back with text in the search box only clears the text and consumes the key; back
                // with an empty box falls through to the default handling.
                if (!StringUtils.isEmpty(searchBar.searchEdit.getText()
                        .toString())) {
                    searchBar.searchEdit.setText("");
                    return true;
                } else
                    break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.common_title_TV_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void finishNoti(String name) {
        super.finishNoti(name);
        // Only the contact-change notification triggers a reload, and that reload rebuilds every
        // row.
        if ("ONCON_FRIEND_CHANGED".equals(name)) {
            // TODO : 只有当相关的联系人变动时才刷新界面，而不是所有的都刷新
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reloadMembers();
                }
            });
        }
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter's index map gives a list position for a letter; a letter with no entry
        // leaves the scroll position unchanged but still shows the overlay.
        if (adapter.getIndexMap().get(s) != null) {
            int pos = adapter.getIndexMap().get(s);
            listView.setSelection(pos);
        }
        overlayView.setText(s);
        overlayView.setVisibility(View.VISIBLE);
        // Cancels the pending hide first, so the overlay disappears 1500 ms after the last letter
        // touched rather than after the first.
        handler.removeCallbacks(hideOverlayTask);
        handler.postDelayed(hideOverlayTask, 1500);
    }

    private void loadOwners() {
        ownerRows.clear();
        ArrayList<String> nums = new ArrayList<String>();
        nums.addAll(groupInfo.owners);
        for (String id : nums) {
            final String[] row = new String[4];
            row[0] = id;
            row[1] = contactManager.getDisplayName(id);
            row[2] = PinyinUtils.toPinyin(row[1]);
            // Owners carry the group-owner string in the label slot instead of an initial letter.
            row[3] = getString(R.string.group_info_master);
            ownerRows.add(row);
        }
        try {
            // A failed sort is logged, and the rows stay in load order.
            Collections.sort(ownerRows, new MemberComparator());
        } catch (Exception e) {
            Log.e(LogTags.TAG, e.getMessage(), e);
        }
    }


    private void loadMembers() {
        memberRows.clear();
        ArrayList<String> nums = new ArrayList<String>();
        nums.addAll(groupInfo.members);
        for (String id : nums) {
            final String[] row = new String[4];
            row[0] = id;
            row[1] = contactManager.getDisplayName(id);
            row[2] = PinyinUtils.toPinyin(row[1]);
            // Label is the first pinyin character upper-cased; for example, pinyin "zhang" gives
            // "Z".
            row[3] = String.valueOf(Character.toUpperCase(row[2].charAt(0)));
            memberRows.add(row);
        }
        try {
            Collections.sort(memberRows, new MemberComparator());
        } catch (Exception e) {
            Log.e(LogTags.TAG, e.getMessage(), e);
        }
    }
}
