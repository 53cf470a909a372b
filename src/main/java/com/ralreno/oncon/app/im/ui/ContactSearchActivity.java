/*
 * Searches groups, phone contacts, company members and public accounts for the text typed in the
 * search bar, and shows all the hits together in one list. Each text change or search action
 * queues a query on a single background thread. When the query finishes, the merged list is posted
 * back to the UI thread, where it replaces the contents of the shared results list that the
 * adapter renders. Tapping a row opens a screen chosen by the row's type, and the title buttons
 * open the message center or the profile editor, or close the screen.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.MngSelfInfoActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.FriendData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.SearchBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig2;
import unnamed.StringUtils;
import unnamed.MemberAdapter;
import unnamed.ChatSessionManager;
import unnamed.ThreadListAdapter;
import unnamed.UserAccountManager;
import unnamed.RecentContactManager;
import unnamed.ContactDetailLauncher;
import unnamed.PublicAccountManager;
import unnamed.PhotoUploadListener;

/**
 * 
 * 联系人搜索
 */
public class ContactSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PhotoUploadListener {

	private SearchBar searchBar;

	private ListView resultList = null;
	
	/**
	 * Single-thread executor, so searches run one at a time in the order they were submitted;
	 * results are applied in that same order, so the list ends up showing the last query.
	 */
	private ExecutorService executor;
	/**
	 * Backs both the adapter and onItemClick, so a row position indexes straight into this list;
	 * it holds mixed types: groups, contacts, members and public accounts.
	 */
	private ArrayList results;
	RecentContactManager memberLauncher;
	PublicAccountManager friendSearcher;
	MemberHelper memberHelper;
	private MemberAdapter resultAdapter;
	private ThreadListAdapter emptyAdapter;
	/**
	 * True once a search result has been shown; the bar's clear callback resets the screen only in
	 * that state.
	 */
	private boolean searching = false;

	private RelativeLayout avatarTipLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		memberLauncher = new RecentContactManager(this);
		friendSearcher = new PublicAccountManager(this);
		memberHelper = new MemberHelper(
				AccountData.getInstance().getUsername());
		executor = Executors.newSingleThreadExecutor();
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.activity_contact_search);

		// 显示伪状态栏
		if (AppConfig2.fakeStatusBarEnabled) {
			View view = findViewById(R.id.fake_status_bar);
			view.setVisibility(View.VISIBLE);
		}

		resultList = (ListView) findViewById(R.id.im_thread_list_DLL);
		resultList.setOnItemClickListener(this);

		initSearchBar();

	}

	private void initSearchBar() {
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.searchEdit.setHint(getString(R.string.search_memo_message));
		searchBar.searchCallback = new SearchBar.SearchCallback() {
			@Override
			public void search() {
				searchContacts();
			}

			@Override
			public void clear() {
				if (searching) {
					resetSearch(); // 搜索状态改变
				}
			}
		};
		
		searchBar.textChangeListener = new SearchBar.TextChangeListener() {
			
			@Override
			public void textChanged() {
				searchContacts();
			}
		};
		searchBar.init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		
		case R.id.common_title_TV_right:
			Intent intent2 = new Intent(ContactSearchActivity.this,
					ContactMsgCenterActivity.class);
			intent2.putExtra("launch", 2);
			startActivity(intent2);
			break;

		case R.id.common_title_TV_left:
			finish();
			break;

		case R.id.common_title_TV_center_linear:
			break;

		case R.id.im_thread_list_Button_sethead:
			startActivity(new Intent(ContactSearchActivity.this,
					MngSelfInfoActivity.class));
			break;
		case R.id.top_search_right_txt:
		case R.id.im_empty_view:
			// Hides the keyboard before finishing so it is not left open after this screen closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.searchBar.searchEdit.getWindowToken(), 0);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are in the order groups, contacts, members, public accounts, the same as results,
		// so the position picks out the tapped item directly.
		Object data = results.get(position);
		if (data instanceof MemberData) {
			// A member is first recorded by enter_code and empid, then opened by mobile in the
			// same way as a friend.
			memberLauncher.recordCurrentByCode(
					((MemberData) data).enter_code, ((MemberData) data).empid);
			ContactDetailLauncher.openDetailByMobile(this, ((MemberData) data).mobile);
		} else if (data instanceof FriendData) {
			PersonInfoData personinfo = new PersonInfoData();
			personinfo.mobile = ((FriendData) data).mobile;
			personinfo.name = ((FriendData) data).contactName;
			ContactDetailLauncher.openDetailByMobile(this, personinfo.mobile);
		} else if (data instanceof SIXmppGroupInfo) {
			Intent intent = new Intent(ContactSearchActivity.this,
					IMGroupMessageListActivity.class);
			intent.putExtra("data",
					((SIXmppGroupInfo) data).groupid);
			startActivity(intent);
		} else if (data instanceof PublicAccountData) {
			Intent intent = new Intent(ContactSearchActivity.this,
					IMMessageListActivity.class);
			intent.putExtra("data",
					((PublicAccountData) data).id);
			intent.putExtra("key_contactinfo_name",
					((PublicAccountData) data).name);
			startActivity(intent);
		}

	}

	private void searchContacts() {
		// The text is trimmed, so input made only of spaces counts as empty and shows the
		// no-search-word toast instead of running a query.
		final String text = StringUtils.trim(searchBar.searchEdit.getText().toString());

		if (!StringUtils.isEmpty(text)) {

			resultList.setVisibility(View.VISIBLE);

			// The same list object is kept across searches because the adapter was built over it;
			// clearing it and setting the adapter again blanks the old hits before the new query
			// starts.
			if (results == null) {
				results = new ArrayList();
			} else {
				results.clear();
			}
			if (resultAdapter == null) {
				resultAdapter = new MemberAdapter(this, results);
			}
			resultList.setAdapter(resultAdapter);
			// The four lookups run off the UI thread; only the swap into results and the adapter
			// notify happen on it.
			executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						List l = new ArrayList();

						List l3 = ChatSessionManager.getInstance().getAllGroups();
						if (l3 != null && l3.size() > 0) {
							SIXmppGroupInfo gi;
							// Groups match by a case-insensitive substring test: typing "ops"
							// matches a group named "DevOps Team". Groups with an empty name are
							// skipped.
							for (int i = 0; i < l3.size(); i++) {
								gi = (SIXmppGroupInfo) l3.get(i);
								if (!StringUtils.isEmpty(gi.name)
										&& gi.name.toLowerCase().indexOf(
												text.toLowerCase()) >= 0) {
									l.add(gi);
								}
							}
						}

						// The other sources are appended after the groups, so the merged order is
						// groups, phone contacts, members, public accounts; a null or empty source
						// adds nothing.
						List l2 = ContactManager.instance(
								ContactSearchActivity.this).search(text);
						if (l2 != null && l2.size() > 0) {
							l.addAll(l2);
						}

						List l4 = memberHelper.search(text);
						if (l4 != null && l4.size() > 0) {
							l.addAll(l4);
						}
						
						List l5 = friendSearcher.searchAccounts(text);
						if (l5 != null && l5.size() > 0) {
							l.addAll(l5);
						}

						// The shared list is changed on the UI thread, just before the adapter is
						// notified.
						final List found = l;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									results.clear();
									results.addAll(found);
									resultAdapter.notifyDataSetChanged();
									searching = true;
									// The toast appears only when all four sources returned
									// nothing; searching is still set to true, so clear can reset
									// the screen.
									if (results.size() <= 0) {
										toastToMessage(R.string.no_search_data);
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						// A failure in any one source drops the whole query, and results keep what
						// they held before; the finally block still runs.
						Log.e(AppConfig2.logTag, e.getMessage(), e);
					} finally {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									hideProgressDialog();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			});

		} else {
			toastToMessage(R.string.no_search_word);
		}

	}

	private void resetSearch() {
		searching = false;
		searchBar.searchEdit.setText(""); // 触发搜索操作
		resultList.setAdapter(emptyAdapter);
		resultList.setVisibility(View.GONE);
	}

	@Override
	public void onPhotoUploaded() {

		File imgFile = UserAccountManager.getFile(
				AccountData.getInstance().getUsername(), ".png");
		// The avatar tip is shown only while the user's PNG avatar file is absent.
		if (imgFile.exists()) {
			avatarTipLayout.setVisibility(View.GONE);
		} else {
			avatarTipLayout.setVisibility(View.VISIBLE);
		}

	}

}
