/*
 * Shows a group's members as an indexed list with a search overlay, and returns the tapped member
 * to the caller as an @-mention. onCreate reads groupId and starts LoadMembersTask. Its background
 * queryAll loads three name maps and the group, gets member numbers from the cache or the server
 * through loadMemberMobiles, and resolves each number to a display name in fillMemberNames.
 * showResult then hands memberList to the adapter through refreshAdapter, whose callback feeds the
 * same list to the search fragment.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.SearchContactFragment;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.AtData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.AppConfig2;
import unnamed.GroupMemberAdapter;
import unnamed.ImManager;
import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;
import unnamed.IndexedItem;
import unnamed.SectionedListAdapter;

/**
 * 群成员列表界面
 */
public class IMGroupMemberListActivity extends FragmentActivity {
    private IndexableLayout indexableLayout;
    private ImageView waitView;
    private FrameLayout listContainer;
    private String groupId;
    private GroupMemberAdapter adapter;
    /**
     * Numbers taken from the group by loadMemberMobiles; cleared and reassigned on each load, and
     * null until the first load sets it.
     */
    private ArrayList<String> memberMobiles; // 成员手机号

    /**
     * Rebuilt from memberMobiles by fillMemberNames, one entry per number in the same order; the
     * adapter and the search fragment both receive this same list.
     */
    private ArrayList<GroupMemberData> memberList = new ArrayList<GroupMemberData>(); // 成员姓名列表
    /**
     * These three maps are filled on the background thread in queryAll and looked up by mobile
     * number in fillMemberNames.
     */
    LinkedHashMap<String, String> nameMobileMap; // 所有人名和手机号map
    LinkedHashMap<String, String> enterpriseNameMap;// 企业所有人名和手机号map
    LinkedHashMap<String, FriendData> friendDataMap;// 本地联系人信息
    private ImGroupInfo group;

    // 搜索相关
    private SearchContactFragment searchFragment;
    private SearchBar searchBar;

    private MemberHelper memberHelper;
    private ContactManager contactManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before setListeners, because the listeners attach to the adapter,
        // search bar and search fragment it looks up; the load task's results reach the views only
        // in onPostExecute on the UI thread, after onCreate returns.
        super.onCreate(savedInstanceState);
        setContentLayout();
        initViews();
        loadGroupData();
        setListeners();
        setSearchListeners();
    }

    public void setContentLayout() {
        setContentView(R.layout.activity_im_group_member);
    }

    public void initViews() {
        indexableLayout = (IndexableLayout) findViewById(R.id.indexableLayout);
        searchFragment = (SearchContactFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        waitView = (ImageView) findViewById(R.id.wait_pg);
        listContainer = (FrameLayout) findViewById(R.id.List_FL);
        searchBar = (SearchBar) findViewById(R.id.search_bar);
        // 初始化联系人适配器
        indexableLayout.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupMemberAdapter(this);
        indexableLayout.setAdapter(adapter);
        // 查询时的hint
        searchBar.searchEdit.setHint(R.string.at_search_hint);

        // Created once per activity instance, for the current account's username.
        if (memberHelper == null) {
            memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
        }
        contactManager = ContactManager.instance(MyApplication.getInstance());

        indexableLayout.setOverlayStyle_MaterialDesign(Color.RED);
        indexableLayout.setCompareMode(1);
    }

    /**
     * Starts the spinner and runs the task with no arguments, so queryAll may use the cached
     * member list instead of the server.
     */
    public void loadGroupData() {
        groupId = getIntent().getStringExtra("groupId");
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        waitView.startAnimation(animation);
        new LoadMembersTask().execute(new String[0]);
    }

    public void setListeners() {
        //点击某个成员
        adapter.setOnItemClickListener(new SectionedListAdapter.OnItemClickListener<GroupMemberData>() {
            @Override
            public void onItemClick(View view, int section, int position, GroupMemberData item) {
                // The number comes from the item, but the name is read from the row's member_name
                // text, so it matches what is displayed; a member shown as Li gives memberName
                // "@Li " with a trailing space, returned with result code 10001.
                String membermobile = item.getMobile();
                String memberName = ((TextView) view.findViewById(R.id.member_name)).getText().toString();
                AtData atData = new AtData();
                atData.membermobile = membermobile;
                atData.memberName = "@" + memberName + " ";
                Intent i = new Intent();
                i.putExtra("atData", atData);
                setResult(10001, i);
                finish();
            }
        });
        //搜索框搜索回调
        searchBar.searchCallback = new SearchBar.SearchCallback() {
            @Override
            public void search() {
                // Search shows the fragment if needed and filters with the raw text; clear hides
                // it and resets the filter to the empty string.
                String query = searchBar.searchEdit.getText().toString();
                if (searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                }
                searchFragment.filterMembers(query);
            }

            @Override
            public void clear() {
                if (!searchFragment.isHidden()) {
                    getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                }
                searchFragment.filterMembers("");
            }
        };
    }

    /**
     * 设置监听事件
     */
    private void setSearchListeners() {
        // The search fragment starts hidden. It is shown only when the trimmed text is non-empty,
        // but the untrimmed text is always passed to filterMembers, so a query of two spaces hides
        // the fragment yet filters with those spaces.
        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        // 输入框文本变化监听
        searchBar.textChangeListener = new SearchBar.TextChangeListener() {
            @Override
            public void textChanged() {
                String query = searchBar.searchEdit.getText().toString();
                if (query.trim().length() > 0) {
                    if (searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
                    }
                } else {
                    if (!searchFragment.isHidden()) {
                        getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
                    }
                }
                searchFragment.filterMembers(query);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search by emptying the text and hiding the fragment; only a
        // press with the fragment hidden leaves the activity.
        if (!searchFragment.isHidden()) {
            searchBar.searchEdit.setText("");
            getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 拼装成员姓名
     *
     * @param nameAndMobile 所有人名和手机号
     * @param enterpriseMap 企业所有人名和手机号
     * @param friendDataMap 本地联系人 key:号码
     */
    private void fillMemberNames(LinkedHashMap<String, String> nameAndMobile,
                                 LinkedHashMap<String, String> enterpriseMap,
                                 LinkedHashMap<String, FriendData> friendDataMap) {
        // Clearing first makes repeated loads replace the list rather than append. Each number is
        // looked up in the enterprise map, then the all-people map, skipping missing or empty
        // names, then the local contacts; a number found in none of them is shown as its own
        // digits.
        memberList.clear();
        for (int i = 0; i < memberMobiles.size(); i++) {
            String mobile = memberMobiles.get(i);
            GroupMemberData groupMemberData = new GroupMemberData();
            groupMemberData.setMobile(mobile);
            // 依次从企业、所有人员、本地联系人中查找姓名，都没有则显示号码
            String name = enterpriseMap.get(mobile);
            if (TextUtils.isEmpty(name)) {
                name = nameAndMobile.get(mobile);
                if (TextUtils.isEmpty(name)) {
                    FriendData friend = friendDataMap.get(mobile);
                    if (friend != null) {
                        name = friend.contactName;
                    } else {
                        name = mobile;
                    }
                }
            }
            groupMemberData.setNick(name);
            memberList.add(groupMemberData);
        }
        Log.d("Test", System.currentTimeMillis() + "----从所有人员信息里获取当前成员的姓名完成!!!");
    }

    /**
     * 获取成员手机号
     */
    public void loadMemberMobiles(boolean isForce) {
        // The forced path queries the server and then rereads group from the local store; the
        // cached path reads group as already set, which queryAll allows only when group is
        // non-null.
        if (memberMobiles != null) {
            memberMobiles.clear();
        }
        if (isForce) {
            // 通过接口重新获取成员
            ImManager.getInstance().getGroupChatManager().chatroom_members_query(groupId);
            Log.d("Test", System.currentTimeMillis() + "----通过接口查询圈子成员完成!!!");
            // a group known only to the server is in the local store after the query
            group = ChatSessionManager.getInstance().getGroup(groupId);
            memberMobiles = group.getAllMembers();
            Log.d("Test", System.currentTimeMillis() + "----获取群组成员手机号完成!!!");
        } else {
            memberMobiles = group.getAllMembers();
            Log.d("Test", System.currentTimeMillis() + "----获取群组成员手机号完成!!!");
        }
    }

    /**
     * The data callback gives memberList to the search fragment once the adapter has taken it, so
     * search and list show the same members.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setData(memberList, new SectionedListAdapter.DataCallback<GroupMemberData>() {
                @Override
                public void onDataSet(List<IndexedItem<GroupMemberData>> datas) {
                    searchFragment.showMembers(memberList);
                }
            });
        } else {
            adapter = new GroupMemberAdapter(this);
            indexableLayout.setAdapter(adapter);
            adapter.setData(memberList, new SectionedListAdapter.DataCallback<GroupMemberData>() {
                @Override
                public void onDataSet(List<IndexedItem<GroupMemberData>> datas) {
                    searchFragment.showMembers(memberList);
                }
            });
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    public void onClick(View v) {
        // The left title button returns 10001 with no data, so the caller gets no AtData; the
        // right one hides the list, restarts the spinner and reloads with a forced server query.
        int i = v.getId();
        if (i == R.id.common_title_TV_left) {
            setResult(10001, null);
            finish();
        } else if (i == R.id.common_title_TV_right) {
            listContainer.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            waitView.startAnimation(animation);
            waitView.setVisibility(View.VISIBLE);
            // 查询圈子成员
            String force = "force";
            new LoadMembersTask().execute(new String[]{force});
        }
    }

    /**
     * 加载成员
     */
    class LoadMembersTask extends AsyncTask {
        /**
         * Runs queryAll off the UI thread and showResult on it; because the AsyncTask is raw, the
         * String[] and String casts rely on what execute and queryAll pass.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return queryAll((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onProgressUpdate(Object[] paramArrayOfProgress) {
            onProgress((Integer[]) paramArrayOfProgress);
        }

        /**
         * Any argument forces a server query. Without one, a known group with more than four
         * members uses its cached list, while a group with four or fewer members, or no known
         * group, is queried from the server: a cached group of 10 skips the server, one of 3 does
         * not. Exceptions are logged and an empty string is still returned, so onPostExecute still
         * calls showResult.
         */
        protected String queryAll(String... args) {
            try {
                Log.d("Test", System.currentTimeMillis() + "----开始!!!");
                nameMobileMap = memberHelper.findAllNameAndMobile();
                enterpriseNameMap = memberHelper.findAllNameAndMobile(MyApplication.getInstance().appPreferences.getEnterCode());
                Log.d("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");
                friendDataMap = contactManager.searchNative("");
                Log.d("Test", System.currentTimeMillis() + "----查询本地所有人的姓名和手机号完成!!!");
                group = ChatSessionManager.getInstance().getGroup(groupId);
                Log.d("Test", System.currentTimeMillis() + "----获取群组信息完成!!!");

                if (args.length > 0) {
                    // 通过接口重新获取成员
                    loadMemberMobiles(true);
                } else {
                    if (group != null) {
                        if (group.getAllMembers().size() > 4) {
                            loadMemberMobiles(false);
                        } else {
                            loadMemberMobiles(true);
                        }
                    } else {
                        // 通过接口重新获取成员
                        loadMemberMobiles(true);
                    }
                }
                // 从所有人员信息里获取当前成员的姓名
                fillMemberNames(nameMobileMap, enterpriseNameMap, friendDataMap);
            } catch (Exception e) {
                Log.e(AppConfig2.logTag, e.getMessage(), e);
            }
            return "";
        }

        protected void onProgress(Integer... values) {
        }

        protected void showResult(String result) {
            // The spinner always stops and the list is shown, but the adapter is refreshed only
            // when memberList has entries, so an empty result leaves the earlier rows in place.
            waitView.setVisibility(View.GONE);
            waitView.clearAnimation();
            listContainer.setVisibility(View.VISIBLE);
            if (memberList != null && memberList.size() > 0) {
                refreshAdapter();
            }
        }
    }
}
