/*
 * Shows the user's own packet history in two tabs, received and sent, above an area for the linked
 * Alipay account. From onCreate until onDestroy it is registered on the application under
 * "LISTENER_LUCKYPACKET". Loaded pages are passed to the tab that matches the scene, and account
 * events toggle between the info layout and the bind layout. The received tab starts refreshing as
 * soon as the screen opens. The sent tab refreshes the first time it is selected while it is still
 * empty.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.HeadRoundImageView;
import com.ralreno.oncon.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;
import unnamed.PageAdapter;
import unnamed.LuckyPacketController;
import unnamed.LuckyPacketListener;
import unnamed.LuckyPacketGroup;
import unnamed.LuckyPacketGrabber;

/**
 * 我的红包界面
 */
public class MyPacketActivity extends BaseActivity implements LuckyPacketListener {

	MyPacketPagerAdapter pagerAdapter;
	List<View> pageViews;
	MyReceivedPacketView receivedView;
	MySendPacketView sendView;

	LuckyPacketController sendHelper;

	NickNameHelper nickNameHelper;
	private TitleView titleView;
	private View infoLayout;
	private View bindLayout;
	private TextView nameView;
	private TextView bindView;
	private TextView accountView;
	private ViewPager viewPager;
	private HeadRoundImageView headView;

	/**
	 * The order matches pageViews: 0 is received and 1 is sent. onPageSelected relies on the same
	 * order.
	 */
	private String[] pageTitles = {
			MyApplication.getInstance().getResources()
					.getString(R.string.luckypacket_my_received),
			MyApplication.getInstance().getResources()
					.getString(R.string.luckypacket_my_send) };

	ArrayList<LuckyPacketGrabber> packetItems = new ArrayList<LuckyPacketGrabber>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_luckypacket_my);

		initViews();
		loadUserInfo();

		// Registered after initViews, so the views are in place before any callback reaches them.
		// onDestroy removes it under the same key.
		MyApplication.getInstance().addListener("LISTENER_LUCKYPACKET", this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeListener("LISTENER_LUCKYPACKET",
				this);
	}

	private void initViews() {
		infoLayout = findViewById(R.id.info_layout);
		bindLayout = findViewById(R.id.bind_layout);
		titleView = (TitleView) this.findViewById(R.id.title);
		titleView.setBG(R.color.luckypacket_my_head_bg);
		nameView = (TextView) findViewById(R.id.name);
		headView = (HeadRoundImageView) findViewById(R.id.head);
		accountView = (TextView) findViewById(R.id.account);
		bindView = (TextView) findViewById(R.id.bind);

		pageViews = new ArrayList<View>();
		
		receivedView = new MyReceivedPacketView(this);
		pageViews.add(receivedView);

		sendView = new MySendPacketView(this);
		pageViews.add(sendView);

		pagerAdapter = new MyPacketPagerAdapter(pageViews);

		viewPager = (ViewPager) this.findViewById(R.id.pager);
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
				// Page 0 is the received tab and any other page is the sent tab. A refresh starts
				// only if the tab is not already refreshing and holds no packets, so switching
				// back to a loaded tab does not fetch again.
				if (arg0 == 0) {
					if (!receivedView.listView.isRefreshing()
							&& (receivedView.packetPage == null || receivedView.packetPage.packets
									.size() == 0)) {
						receivedView.listView
								.startRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else {
					if (!sendView.listView.isRefreshing()
							&& (sendView.packetPage == null || sendView.packetPage.packets
									.size() == 0)) {
						sendView.listView
								.startRefresh(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}
		});

		// sendHelper is still null at this point because loadUserInfo creates it later. This is
		// safe only because the field is read when the button is clicked, not when the listener is
		// attached.
		bindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHelper.startAliPayAuth();
			}
		});
	}

	private void loadUserInfo() {

		// Created before refreshAccountInfo, which may call prepareReceive on it.
		sendHelper = new LuckyPacketController(this);
		nickNameHelper = new NickNameHelper(AccountData.getInstance()
				.getUsername());

		refreshAccountInfo();

		// 下载数据
		receivedView.listView.startRefresh(PullToRefreshBase.Mode.PULL_FROM_START);

		headView.setMobile(AccountData.getInstance().getBindphonenumber());

		String[] nameDetail = nickNameHelper.find(StringUtils
				.formatMobile(AccountData.getInstance().getBindphonenumber()));
		// A null or empty first element keeps the name already set in the layout. The helper must
		// return an array of at least one element.
		if (nameDetail[0] != null && !"".equals(nameDetail[0])) {
			nameView.setText(nameDetail[0]);
		}
	}


	/**
	 * An empty or missing Alipay user id shows the bind layout; otherwise the id is shown as the
	 * account. Only this path also calls prepareReceive(null) in the unbound case. onAccountBound
	 * and onAccountChecked repeat the toggle without that call.
	 */
	private void refreshAccountInfo() {
		String mobile = MyApplication.getInstance().appPreferences
				.getAlipayUserId();
		if (TextUtils.isEmpty(mobile)) {
			infoLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);

			sendHelper.prepareReceive(null);
		} else {
			accountView.setText(mobile);
			infoLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPacketsLoaded(String scene, LuckyPacketGroup result) {
		// Only TYPE_RECEIVED ("2") goes to the received tab. Every other scene, null included,
		// goes to the sent tab.
		if (MyPacketView.TYPE_RECEIVED.equals(scene)) {
			receivedView.onPacketsLoaded(scene, result);
		} else {
			sendView.onPacketsLoaded(scene, result);
		}
	}

	@Override
	public void onAccountBound() {
		String mobile = MyApplication.getInstance().appPreferences
				.getAlipayUserId();
		if (TextUtils.isEmpty(mobile)) {
			infoLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			accountView.setText(mobile);
			infoLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAccountChecked() {
		String mobile = MyApplication.getInstance().appPreferences
				.getAlipayUserId();
		if (TextUtils.isEmpty(mobile)) {
			infoLayout.setVisibility(View.GONE);
			bindLayout.setVisibility(View.VISIBLE);
		} else {
			accountView.setText(mobile);
			infoLayout.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.GONE);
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
	 * 标签页适配器
	 */
	class MyPacketPagerAdapter extends PageAdapter {
		public MyPacketPagerAdapter(List<View> pageViews) {
			super(pageViews);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}
	}

}
