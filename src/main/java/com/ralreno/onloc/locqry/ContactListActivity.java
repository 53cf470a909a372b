/*
 * Runs the contact picker screen: a department contact list, a search fragment over all members
 * and a bar counting the selected contacts, all sharing the ContactChooserData selection. onCreate
 * wires the views and preselects the numbers in LocQryActivity.toMobiles. It then starts a
 * background task that refreshes the organisation data from the network at most once an hour and
 * caches it. Selection changes arrive through the handler or through the
 * AfterSelectMemberChangeListener callbacks, and each refreshes the list, count and clear label.
 * The OK button returns the selected mobile numbers as the "contacts" extra with result code RES.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.util.Calendar;

import unnamed.AppConfig2;
import unnamed.SerializableFileStore;

public class ContactListActivity extends FragmentActivity implements
        ContactChooserData.AfterSelectMemberChangeListener {

	private TitleView titleV;
	private SearchBar search_bar;

	private ContactListView contactListView;
	private ChooserSelectedListView mSelectedListView;
	private WSearchContactFragment mSearchContactFragment;
	private FrameLayout List_FL;

	private ImageView wait_pg;

    public final static int REQ = 10000;
    public static final int RES = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: the layout must be set before views are looked up, and setValue and
		// the listeners use those views.
		initContentView();
		initView();
		setValue();
		setListener();
		initSearch();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in setListener; the selection singleton outlives the
        // activity and would otherwise keep calling this instance.
        ContactChooserData.getInstance().afterSelectMemberChangeListeners.remove(this);
    }

    public void initContentView(){
		setContentView(R.layout.w_locqry_contactlist_activity);
	}

	public void initView() {
		contactListView = (ContactListView) this.findViewById(R.id.contact_list);

        mSearchContactFragment = (WSearchContactFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.search_fragment);
        // The search fragment posts its add and remove messages to this handler.
        mSearchContactFragment.handler = handler;
        wait_pg = (ImageView) this.findViewById(R.id.wait_pg);
        search_bar = (SearchBar) this.findViewById(R.id.search_bar);
		titleV = (TitleView) this.findViewById(R.id.title);
		List_FL = (FrameLayout) this.findViewById(R.id.List_FL);
        search_bar.searchWord.setHint(R.string.search_hint);

        mSelectedListView = (ChooserSelectedListView) this.findViewById(R.id.selectedlist);
        mSelectedListView.setOnOKButtonClickListener(new ChooserSelectedListView.OnOKButtonClickListener() {

            @Override
            public void onOKButtonClickListener() {
                Intent intent=new Intent();
                // The number list is read before removeAllMembers clears the selection; in the
                // other order the extra would always be empty.
                intent.putExtra("contacts", ContactChooserData.getInstance().getMemberNumber());
                setResult(RES,intent);
                mSelectedListView.removeAllMembers();
                finish();
            }
        });
        mSelectedListView.setOnChangeListener(new ChooserSelectedListView.OnChangeListener() {
            @Override
            public void onChange() {
                showClear();
            }
        });
        mSelectedListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ContactListActivity.this,SelectedContactListActivity.class);
                startActivity(intent);
            }
        });
	}

    public void setValue(){
        // Shows the current LocQryActivity.org at once, while the refresh task runs.
        contactListView.setOrg(LocQryActivity.org);
        mSearchContactFragment.bindDatas(LocQryActivity.org.allMembers);
        // Starts from an empty selection, then marks each number in toMobiles. When the lookup
        // returns null, the number is still selected with a null value, which getMemberNumber
        // later leaves out.
        mSelectedListView.removeAllMembers();
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        wait_pg.startAnimation(operatingAnim);
        if (LocQryActivity.toMobiles!=null&&LocQryActivity.toMobiles.size()>0){
            for (String num: LocQryActivity.toMobiles){
                MemberData memberData =LocQryActivity.org.getMemberFromAllMembers(num);
                mSelectedListView.addMember(num,memberData,null);
            }
        }
        showClear();
        //刷新到公司组织架构(若在缓存有效期则从本地获取)
        new QueryMemberAsyncTask().execute();
    }

	@Override
	public void onBackPressed() {
        // Back first closes the search results when they are shown, clearing the query; it leaves
        // the screen only when they are hidden.
        if(!mSearchContactFragment.isHidden()) {
            //"取消"搜索界面
            search_bar.searchWord.setText("");
            getSupportFragmentManager().beginTransaction().hide(mSearchContactFragment).commit();
        } else {
            super.onBackPressed();
        }
	}

	public void setListener() {
        ContactChooserData.getInstance().afterSelectMemberChangeListeners.add(this);
        // search shows the results fragment if needed before binding the query; clear hides it and
        // binds an empty query.
        search_bar.listener = new SearchBar.SearchCallback() {

			@Override
			public void search() {
                String text = search_bar.searchWord.getText().toString();
                if(mSearchContactFragment.isHidden()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .show(mSearchContactFragment)
                            .commit();
                }

                mSearchContactFragment.bindQueryText(text);
            }

			@Override
			public void clear() {
                if(!mSearchContactFragment.isHidden()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .hide(mSearchContactFragment)
                            .commit();
                }

                mSearchContactFragment.bindQueryText("");
			}
		};
	}

    private void initSearch() {
        // The search fragment starts hidden and is shown by typing or searching.
        getSupportFragmentManager()
                .beginTransaction()
                .hide(mSearchContactFragment)
                .commit();

        search_bar.textListener = new SearchBar.TextChangeListener() {
            @Override
            public void textChanged() {
                String text = search_bar.searchWord.getText().toString();
                // Whitespace-only text counts as empty and hides the results, but the untrimmed
                // text is still bound.
                if(text.trim().length() > 0) {
                    if(mSearchContactFragment.isHidden()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(mSearchContactFragment)
                                .commit();
                    }
                } else {
                    if(!mSearchContactFragment.isHidden())  {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .hide(mSearchContactFragment)
                                .commit();
                    }
                }

                mSearchContactFragment.bindQueryText(text);
            }
        };
    }

    /**
     * With qry false nothing is done. With qry true the department tree is requested for the bound
     * phone number. On status "1", the current time is recorded as the last query and
     * LocQryActivity.org is saved through SerializableFileStore under the phone number plus
     * contactsCacheKey.
     */
    public void getMember(boolean qry) {
        if (qry) {
            NetInterface netInterface = new NetInterface(this);
            NetInterfaceStatusDataStruct dep = netInterface.getDepTreeBySimid(AccountData
                    .getInstance().getBindphonenumber(),LocQryActivity.org,LocQryActivity.toMobiles);

            if (dep != null && "1".equals(dep.getStatus())) {
                LocQryActivity.contactsQryDate = Calendar.getInstance().getTime();
                SerializableFileStore.saveObject(LocQryActivity.org, AccountData
                        .getInstance().getBindphonenumber() + LocQryActivity.contactsCacheKey,
                        MyApplication.getInstance());
            }
        }
    }

	/**
	 * The left title button returns RES with no data. The right one clears the current selection
	 * in whichever of the list or the search results is showing, then broadcasts a selection
	 * change.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) { // 返回
            setResult(RES,null);
            finish();
		} else if (id == R.id.common_title_TV_right) { // 清楚选中
            if(mSearchContactFragment.isHidden()) {
                contactListView.clearCurrSelect();
            } else {
                mSearchContactFragment.clearCurrSelect();
            }

            ContactChooserData.getInstance().afterSelectedMembersChange();
        }

	}

	class QueryMemberAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
                // Refreshes when there has never been a query, or when the last one is older than
                // 1 * 60 * 60 * 1000 = 3,600,000 ms; a query made 30 minutes ago (1,800,000 ms) is
                // reused.
                if(LocQryActivity.contactsQryDate == null // 没有查询过
                        || (Calendar.getInstance().getTimeInMillis() - LocQryActivity.contactsQryDate.getTime() > 1 * 60 * 60 * 1000)) {
                    getMember(true);
                } else {
                    getMember(false);
                }

			} catch (Exception e) {
				// Failures are only logged; the task still returns, so onPostExecute always hides
				// the spinner.
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the background work, swapping the spinner for the list
			// and rebinding both views to LocQryActivity.org.
			wait_pg.setVisibility(View.GONE);
			wait_pg.clearAnimation();
			List_FL.setVisibility(View.VISIBLE);

            contactListView.setOrg(LocQryActivity.org);
            mSearchContactFragment.bindDatas(LocQryActivity.org.allMembers);
        }

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}


	/**
	 * 点击界面加/删联系人
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 3003 selects the member in msg.obj and 3004 deselects it; both then broadcast
			// the change with that member, and other codes are ignored.
			switch (msg.what) {
				case 3003: { // 添加一个联系人
					MemberData m = (MemberData) msg.obj;
					m.select(true);
                    ContactChooserData.getInstance().afterSelectedMembersChange(m);
                    break;
				}
				case 3004: { // 删除一个联系人
					MemberData m = (MemberData) msg.obj;
					m.select(false);
                    ContactChooserData.getInstance().afterSelectedMembersChange(m);
                    break;
				}
				default:
					break;
			}
		}

	};

    @Override
    public void afterSelectMemberChange() {
        contactListView.adapter.notifyDataSetChanged();
        contactListView.updSelectAllStatus();
        mSelectedListView.updSelectedMembersCount();
        mSearchContactFragment.notifyDataSetChanged();
        showClear();
    }

    @Override
    public void afterSelectMemberChange(MemberData m) {
        contactListView.adapter.notifyDataSetChanged();
        contactListView.updSelectAllStatus();
        mSelectedListView.updSelectedMembersCount();
        showClear();
    }

    @Override
    public void clearSelectMember() {
        contactListView.clearRoot();
        contactListView.adapter.notifyDataSetChanged();
        contactListView.updSelectAllStatus();
        mSelectedListView.updSelectedMembersCount();
        mSearchContactFragment.notifyDataSetChanged();
        showClear();
    }

    /**
     * The right title text offers clearing only while at least one contact is selected.
     */
    private void showClear(){
        if (ContactChooserData.getInstance().getMemberCount()>0){
            titleV.setRightValue(getString(R.string.clear_history));
        }else{
            titleV.setRightValue("");
        }
    }
}
