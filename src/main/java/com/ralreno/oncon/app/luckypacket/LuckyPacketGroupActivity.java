/*
 * Screen for sending a packet to a group chat, with two tab pages: a lucky packet page and a
 * special packet page. The "data" extra is the group id, and it also becomes the scene of both
 * pages. After the views are built, loadData shows "--" as the member count and starts
 * QueryMembersTask. On a background thread that task fetches the group's mobiles and three name
 * lookups and rebuilds members. On the UI thread it then shows the member count on both pages. The
 * special page holds the same members list instance, which is filled in place, and it receives the
 * member picker's OK results.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.PageAdapter;
import unnamed.ImManager;
import unnamed.ChatSessionManager;
import unnamed.ImGroupInfo;
import unnamed.LuckyPacketController;

/**
 * 红包发放界面（群）
 */
public class LuckyPacketGroupActivity extends BaseActivity {

	LuckyPacketPagerAdapter pagerAdapter;
	List<View> pageViews;
	LuckyPacketView luckyPacketView;
	SpecialPacketView specialPacketView;

	LuckyPacketController sendHelper;

	/**
	 * Filled from memberHelper.findAllNameAndMobile() with no argument. buildMemberList uses it as
	 * the second choice for a member's display name.
	 */
	LinkedHashMap<String, String> nameByMobile;
	/**
	 * Filled from findAllNameAndMobile with the stored enter code. It is the first choice for a
	 * member's display name.
	 */
	LinkedHashMap<String, String> friendNameByMobile;
	/**
	 * Native contacts from searchNative(""), keyed by mobile. It is the last lookup used before
	 * the bare mobile number.
	 */
	LinkedHashMap<String, FriendData> friendsByMobile;

	private TitleView titleView;
	private ViewPager viewPager;
	
	private ImGroupInfo chatRoomData;
	private MemberHelper memberHelper;
	private ContactManager contactManager;
	
	/**
	 * The index order must match the order of pageViews in initViews: 0 is the lucky page and 1 is
	 * the special page.
	 */
	private String[] pageTitles = { MyApplication.getInstance().getResources().getString(R.string.luckypacket_lucky), MyApplication.getInstance().getResources().getString(R.string.luckypacket_special) };
	private String groupId = "";
	/**
	 * Shared by reference with specialPacketView, so buildMemberList clears and refills it rather
	 * than replacing it.
	 */
	private ArrayList<GroupMemberData> members = new ArrayList<GroupMemberData>();  
	private ArrayList<String> memberMobiles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_luckypacket_send_group);
		// The helpers are created before initViews and loadData, because the member query task
		// reads memberHelper and contactManager.
		memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		contactManager = ContactManager.instance(MyApplication.getInstance());
		sendHelper = new LuckyPacketController(this);
		
		initViews();
		loadData();
	}

	private void initViews() {
		titleView = (TitleView) this.findViewById(R.id.title);
		titleView.setBG(R.color.luckypacket_my_head_bg);

		pageViews = new ArrayList<View>();

		luckyPacketView = new LuckyPacketView(this);
		luckyPacketView.scene = getIntent().getStringExtra("data");
		pageViews.add(luckyPacketView);

		specialPacketView = new SpecialPacketView(this);
		// The view gets the list itself, not a copy, so it later sees the names that
		// buildMemberList adds.
		specialPacketView.members = members;
		specialPacketView.scene = getIntent().getStringExtra("data");
		pageViews.add(specialPacketView);

		pagerAdapter = new LuckyPacketPagerAdapter(pageViews);

		viewPager = (ViewPager) this.findViewById(R.id.pager);
		// With only two pages, a limit of 2 keeps both pages alive, so whatever was typed on one
		// tab stays when the user switches tabs.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);

		TabPageIndicator indicator = ((TabPageIndicator) findViewById(R.id.indicator));

		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}

	private void loadData() {
		groupId = getIntent().getStringExtra("data");
		// Looked up by the extra's id. A null result is tolerated by showMemberCount but not by
		// queryGroupMembers, where the exception is caught and logged.
		chatRoomData = ChatSessionManager.getInstance().getGroup(groupId);
		luckyPacketView.setMemberCount("--");
		specialPacketView.setMemberCount("--");
		(new QueryMembersTask()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only OK results from the member picker are forwarded. A cancel leaves the special page's
		// selection as it was.
		if (requestCode == LuckyPacketController.groupMemberRequestCode && resultCode == RESULT_OK) {
			specialPacketView.handleSelectionResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			sendHelper.showHelp();
		}
	}

	/**
	 * Builds one entry per group mobile, in the order of memberMobiles. The display name is the
	 * first non-empty value from friendNameByMobile, then nameByMobile, then a native contact. For
	 * example, a mobile found in neither map and not among the contacts gets the mobile itself as
	 * its nick. A contact that is found is used even when its name is empty.
	 */
	private void buildMemberList(LinkedHashMap<String, String> nameByMobile,
			LinkedHashMap<String, String> friendNameByMobile,
			LinkedHashMap<String, FriendData> friendsByMobile
			) {
		members.clear();
		for (int i = 0; i < memberMobiles.size(); i++) {
			String mobile = memberMobiles.get(i);
			
			GroupMemberData data = new GroupMemberData();
			data.setMobile(mobile);
			String name = friendNameByMobile.get(mobile);
			if (TextUtils.isEmpty(name)) {
				name = nameByMobile.get(mobile);
			}
			if (TextUtils.isEmpty(name)) {
				FriendData fd = friendsByMobile.get(mobile);
				if (fd != null) {
					name = fd.contactName;
				} else {
					name = mobile;
				}
			}
			data.setNick(name);
			
			members.add(data);
		}
	}
	
	/**
	 * 查询某个群聊所有成员信息(名称、手机号...)
	 */
	class QueryMembersTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... groupIds) {
			return queryGroupMembers(groupIds);
		}

		@Override
		protected void onPostExecute(String result) {
			showMemberCount(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			updateProgress(progress);
		}

		protected void updateProgress(Integer... progress) {
		}

		/**
		 * The parameters are ignored; the group is taken from the groupId field. The result is
		 * always "". Any exception is logged and swallowed, so members may be left empty or only
		 * partly built.
		 */
		protected String queryGroupMembers(String... rooms) {
			String result = "";
			try {
				ImManager.getInstance().getGroupChatManager().chatroom_members_query(groupId);
				memberMobiles = chatRoomData.getAllMembers();
				nameByMobile = memberHelper.findAllNameAndMobile();
				friendNameByMobile = memberHelper.findAllNameAndMobile(MyApplication.getInstance().appPreferences.getEnterCode());
				Log.d("Test", System.currentTimeMillis() + "----查询企业所有人的姓名和手机号完成!!!");
				friendsByMobile = contactManager.searchNative("");
				
				buildMemberList(
						nameByMobile,
						friendNameByMobile,
						friendsByMobile
				);
				
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
			return result;
		}

		protected void showMemberCount(String result) {
			// The count is read from chatRoomData again rather than from members, so it is shown
			// even when the query threw. A null group from loadData leaves "--" shown.
			if (chatRoomData == null) {
				return;
			}
			String n = "" + chatRoomData.getAllMembers().size();
			luckyPacketView.setMemberCount(n);
			specialPacketView.setMemberCount(n);
		}
	}

	/**
	 * 标签页适配器
	 */
	class LuckyPacketPagerAdapter extends PageAdapter {
		public LuckyPacketPagerAdapter(List<View> pageViews) {
			super(pageViews);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}
	}

}
