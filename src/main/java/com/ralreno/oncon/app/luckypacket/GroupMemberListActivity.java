/*
 * Lets the user pick members from an alphabetically indexed list and returns the picked set to the
 * caller. The full member list comes in through the "members" extra and any earlier picks through
 * the "selected" extra. Picks are kept in one map keyed by mobile number, and the adapter holds
 * that same map, so toggling an entry and refreshing redraws its state. A search fragment sits
 * over the list: it is shown while the search text is non-blank and hidden otherwise, and Back
 * closes it before it closes the screen. The right title button returns the map under "selected"
 * with RESULT_OK.
 */
package com.ralreno.oncon.app.luckypacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.GroupMemberData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.SearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

import unnamed.LuckyPacketMemberAdapter;
import unnamed.IndexedEntry;
import unnamed.SectionedListAdapter;

public class GroupMemberListActivity extends FragmentActivity {

	private IndexableLayout memberList;
	private ImageView loadingView;
	private FrameLayout listContainer;
	private SearchBar searchBar;
	private SearchGroupMemberListFragment searchFragment;

	private LuckyPacketMemberAdapter adapter;
	private ArrayList<GroupMemberData> members = new ArrayList<GroupMemberData>();
	/**
	 * Keyed by mobile number, so two members with the same mobile share one entry. The adapter
	 * holds a reference to this same instance, which is why it is only ever cleared and refilled,
	 * never reassigned.
	 */
	private HashMap<String, GroupMemberData> selectedMembers = new HashMap<>();
	private MemberHelper memberHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initViews();
		loadIntentData();
		initListeners();
		initSearchListener();
	}

	public void initLayout() {
		setContentView(R.layout.app_luckypacket_member_list);
	}

	public void initViews() {

		memberList = (IndexableLayout) findViewById(R.id.indexableLayout);
		searchFragment = (SearchGroupMemberListFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
		loadingView = (ImageView) findViewById(R.id.wait_pg);
		listContainer = (FrameLayout) findViewById(R.id.List_FL);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		memberList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new LuckyPacketMemberAdapter(this);
		adapter.selectedMembers = selectedMembers;
		memberList.setAdapter(adapter);

		searchBar.searchEdit.setHint(R.string.at_search_hint);
		if (memberHelper == null) {
			memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		}

		memberList.setOverlayStyle_MaterialDesign(Color.RED);
		memberList.setCompareMode(1);
	}

	public void loadIntentData() {
		Animation animation = AnimationUtils.loadAnimation(GroupMemberListActivity.this, R.anim.rotate);
		loadingView.startAnimation(animation);
		loadingView.setVisibility(View.GONE);
		loadingView.clearAnimation();

		// The "members" extra must be present, because addAll throws on a null collection.
		members.clear();
		members.addAll((ArrayList<GroupMemberData>) getIntent()
				.getSerializableExtra("members"));
		listContainer.setVisibility(View.VISIBLE);

		if (members!= null && members.size() > 0) {
			setupAdapter();
		}

		// Refilled in place, so the map the adapter already holds sees the incoming selection. As
		// with members, a missing "selected" extra makes putAll throw.
		selectedMembers.clear();
		selectedMembers.putAll((HashMap<String, GroupMemberData>) getIntent().getSerializableExtra("selected"));
	}

	public void initListeners() {
		adapter.setOnItemClickListener(new SectionedListAdapter.OnItemClickListener<GroupMemberData>() {
			@Override
			public void onItemClick(View v, int section, int pos, GroupMemberData obj) {
				// The current user is found by comparing the bound phone number with the member's
				// mobile, so tapping that row changes nothing.
				if (AccountData.getInstance().getBindphonenumber().equals(obj.getMobile())) {
					// 当前用户自己不可选
					return;
				}

				// A tap toggles the entry: a mobile already in the map is removed, and any other
				// is added with its member object.
				if (selectedMembers.containsKey(obj.getMobile())) {
					selectedMembers.remove(obj.getMobile());
				} else {
					selectedMembers.put(obj.getMobile(), obj);
				}
				adapter.refresh();
			}
		});

		searchBar.searchCallback = new SearchBar.SearchCallback() {
			@Override
			public void search() {
				String key = searchBar.searchEdit.getText().toString();
				// An explicit search shows the fragment even when the key is blank. This differs
				// from textChanged, which hides it for blank text.
				if (searchFragment.isHidden()) {
					getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
				}
				searchFragment.filterMembers(key);
			}

			@Override
			public void clear() {
				if (!searchFragment.isHidden()) {
					getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
				}

				// 搜索空字符串，即恢复原列表
				searchFragment.filterMembers("");
				adapter.refresh();
			}
		};
	}

	private void initSearchListener() {
		getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();

		searchBar.textChangedCallback = new SearchBar.TextChangedCallback() {
			@Override
			public void textChanged() {
				String key = GroupMemberListActivity.this.searchBar.searchEdit.getText()
						.toString();
				// A key of only whitespace counts as empty and hides the fragment. The untrimmed
				// key is still passed to filterMembers.
				if (key.trim().length() > 0) {
					if (searchFragment.isHidden()) {
						getSupportFragmentManager().beginTransaction().show(searchFragment).commit();
					}
				} else {
					if (!searchFragment.isHidden()) {
						getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
					}
				}
				searchFragment.filterMembers(key);
			}
		};
	}

	@Override
	public void onBackPressed() {
		// While search is open, Back only clears the text, hides the fragment and redraws the
		// list. A second Back reaches super and leaves the screen.
		if (!searchFragment.isHidden()) {
			searchBar.searchEdit.setText("");
			getSupportFragmentManager().beginTransaction().hide(searchFragment).commit();
			adapter.refresh();
			return;
		}

		super.onBackPressed();
	}

	private void setupAdapter() {
		if (adapter != null) {
			// The search fragment gets the member list only after the adapter reports that
			// indexing has finished, so a search typed before then runs against whatever the
			// fragment held before.
			adapter.setData(members, new SectionedListAdapter.IndexCallback<GroupMemberData>() {
				@Override
				public void onFinished(List<IndexedEntry<GroupMemberData>> infos) {
					searchFragment.setMembers(members);
				}
			});

		} else {
			adapter = new LuckyPacketMemberAdapter(this);
			adapter.selectedMembers = selectedMembers;
			memberList.setAdapter(adapter);
			adapter.setData(members, new SectionedListAdapter.IndexCallback<GroupMemberData>() {
				@Override
				public void onFinished(List<IndexedEntry<GroupMemberData>> infos) {
					searchFragment.setMembers(members);
				}
			});
		}

	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();

		} else if (id == R.id.common_title_TV_right) {
			Intent data = new Intent();
			// Uses the same "selected" key that loadIntentData reads, so a caller can pass this
			// result back in to reopen the screen with the same picks.
			data.putExtra("selected", selectedMembers);

			setResult(Activity.RESULT_OK, data);
			finish();

		}
	}
}
