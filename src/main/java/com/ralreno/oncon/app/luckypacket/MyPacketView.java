/*
 * Base for a paged list of the user's packet records. Pulling down reloads page 1 and pulling up
 * asks for the next page, both through the controller's syncPackets(packetType, page). Results
 * come back through onPacketsLoaded, which merges them into packetPage.packets. The adapter was
 * built on that same list, so merges made in place appear after notifyDataSetChanged. Each
 * constructor calls initContent and then initViews. initContent must inflate a layout that holds
 * the count, money and list views. Any change to packetType must also happen in initContent,
 * because initViews reads it at once to pick labels and to build the adapter.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshBase;
import com.ralreno.oncon.activity.connections.widget.pulltorefresh.PullToRefreshListView;

import java.util.Collections;

import unnamed.PacketRecordComparator;
import unnamed.LuckyPacketRecordAdapter;
import unnamed.LuckyPacketController;
import unnamed.LuckyPacketListener;
import unnamed.LuckyPacketGroup;

/**
 * 我的红包列表
 */
public abstract class MyPacketView extends LinearLayout implements LuckyPacketListener {
	/**
	 * Compared with equals, both here and by MyPacketActivity, to tell the two scenes apart.
	 */
	public static String TYPE_SEND = "1";
	public static String TYPE_RECEIVED = "2";

	LuckyPacketController sendHelper;

	LuckyPacketGroup packetPage;
	TextView countView;
	TextView moneyView;
	PacketRecordComparator itemComparator;
	PullToRefreshListView listView;
	LuckyPacketRecordAdapter listAdapter;

	String packetType = TYPE_SEND;
	int pageIndex = 1;
	/**
	 * A page that returns at least this many packets is taken to mean more may follow, which turns
	 * on pull-up.
	 */
	int pageSize = 10;
	
	public MyPacketView(Context context) {
		super(context);
		initContent();
		initViews();
	}

	public MyPacketView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initContent();
		initViews();
	}

	public MyPacketView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initContent();
		initViews();
	}

	protected abstract void initContent();
	
	protected void initViews() {
		sendHelper = new LuckyPacketController(getContext());
		
		// Its packets list must stay the same instance, because listAdapter is built on it and is
		// only notified of changes.
		packetPage = new LuckyPacketGroup();

		countView = (TextView) findViewById(R.id.count);
		moneyView = (TextView) findViewById(R.id.money);
		if (TYPE_RECEIVED.equals(packetType)) {
			countView.setText(Html.fromHtml(getResources().getString(
					R.string.luckypacket_my_received_count, "--")));
		} else {
			countView.setText(Html.fromHtml(getResources().getString(
					R.string.luckypacket_my_send_count, "--")));
		}
		moneyView.setText("--");

		listView = (PullToRefreshListView) findViewById(R.id.list);
		listAdapter = new LuckyPacketRecordAdapter(getContext(), packetPage.packets, packetType);

		listView.setAdapter(listAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 1 so the next result replaces the list instead of being
				// appended to it.
				pageIndex = 1;
				sendHelper.syncPackets(packetType, "" + pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				sendHelper.syncPackets(packetType, "" + pageIndex);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes straight into packetPage.packets, so the list order and the
				// adapter order must stay the same.
				sendHelper.openDetail(packetPage.packets.get(position));
			}
		});
		itemComparator = new PacketRecordComparator();
	}

	@Override
	public void onPacketsLoaded(String uri, LuckyPacketGroup result) {

		// For example, 10 returned packets allow both pulls, while 7 or a null result allow only
		// pull-down, which ends paging.
		if (result != null && result.packets.size() >= pageSize) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Completed before the null check, so the refresh indicator stops even when loading
		// failed.
		listView.onRefreshComplete();

		if (result == null) {
			return;
		}

		// Page 1 replaces the list and later pages append to it. packetPage.name fills the count
		// text and packetPage.date fills the money view, for both types.
		if (pageIndex == 1) {
			packetPage.packets.clear();
		}
		packetPage.packets.addAll(result.packets);
		packetPage.name = result.name;
		packetPage.date = result.date;

		if (TYPE_RECEIVED.equals(uri)) {
			countView.setText(Html.fromHtml(getResources().getString(
					R.string.luckypacket_my_received_count, packetPage.name)));
			moneyView.setText(packetPage.date);
		} else {
			countView.setText(Html.fromHtml(getResources().getString(
					R.string.luckypacket_my_send_count, packetPage.name)));
			moneyView.setText(packetPage.date);
		}

		// The merged list is sorted again with the comparator after every load. The rows show the
		// comparator's order, not the order of arrival.
		Collections.sort(packetPage.packets, itemComparator);
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onAccountBound() {

	}

	@Override
	public void onAccountChecked() {

	}
}
