/*
 * Activity that combines a map showing the own position, a nearby place search with a list and map
 * view of its results, and walking or driving routes to a tapped place. Setup asks for the mobile
 * state. Status "1", or "1" from opening an account after status "3", starts the location service
 * and posts MESSAGE_WONLOC_DESPONSE, which requests the rule via dealLocRule. The map-ready
 * callback installs a location listener that keeps currLocation, which searches and routes need.
 * The keyword comes back from SearchActivity, and searchNearby registers this activity on
 * PoiSearchManager and RoutePlanManager, whose callbacks hide searchPB and draw results.
 */
package com.ralreno.onloc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.onloc.adapter.DetailAdapter;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.TitleView;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.DrivingRouteResponse;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;
import unnamed.PoiDetailResult;
import unnamed.PoiItem;
import unnamed.PoiSearchManager;
import unnamed.PoiSearchResult;
import unnamed.RoutePlanManager;
import unnamed.SearchErrorCodes.SearchErrorCode;
import unnamed.TransitRouteResponse;
import unnamed.WalkingRouteResponse;
import unnamed.StringUtils;

public class LocationQueryActivity extends BaseActivity implements
		PoiSearchManager.PoiSearchListener, RoutePlanManager.RouteSearchListener,
		CustomMapView.OnMapReadyListener,
		CustomMapView.OnRouteViewClickListener {
	/**
	 * These are the what codes for mHandler; unlike the other screens, no refresh animation is
	 * tied to them.
	 */
	public static final int MESSAGE_SUCCESS = 0;
	private static final int MESSAGE_NETWORK_OVER = 1;
	private static final int MESSAGE_WONLOC_DESPONSE = 3;

	ProgressBar searchPB;

	CustomMapView mMapView;

	PoiSearchManager mPoiSearch;

	RoutePlanManager mRoutePlanSearch;

	Dialog dialog;

	// 搜索结果布局
	RelativeLayout detail, searchLayout;
	// 搜索结果标题栏
	RelativeLayout title_bar;

	EditText searchET;

	ListView searchdetailLV;
	// 列表/地图切换按钮
	Button detailBT;
	// 返回按钮，隐藏搜索结果布局
	Button gobackBT;
	// 搜索结果标题
	TextView titleTV;

	DetailAdapter detailAdapter;
	
	TitleView loc_titlev;
	// 定位回调函数及当前位置对象
	MapLocationListener locListener;
	/**
	 * Cleared on the first non-null fix, so only that fix moves the map with setMyLocation.
	 */
	boolean isFirstLocation = true;
	/**
	 * Null until the first fix; searchNearby and the walk and drive handlers stop with a toast
	 * while it is null.
	 */
	MapLocation currLocation;

	// 用户输入搜索地点
	String searchKeyWord;
	// 通过位置搜索获取的结果
	PoiSearchResult searchPoiResult;

	/**
	 * Picking a list row hides the list, resets the toggle button to its list label and moves the
	 * map to the row's location.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			searchdetailLV.setVisibility(View.GONE);
			detailBT.setText(getResources().getString(R.string.list));
			PoiItem poiItem = detailAdapter.getItem(position);
			mMapView.setTarget(poiItem.location);
		}
	};
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUCCESS:

				onRefresh();
				break;
			case MESSAGE_NETWORK_OVER:
				publicDilog(msg);
				break;
			case MESSAGE_WONLOC_DESPONSE:
				startRequestData();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void initContentView() {
		setContentView(R.layout.w_location_query);
	}

	@Override
	public void initViews() {
		loc_titlev = (TitleView) findViewById(R.id.loc_titlev);
		searchPB = (ProgressBar) findViewById(R.id.searchPB);
		mMapView = (CustomMapView) findViewById(R.id.bmapView);
		mMapView.setOnMapReadyListener(this);
		mMapView.setRouteViewClickListener(this);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchET = (EditText) findViewById(R.id.searchET);
		detail = (RelativeLayout) findViewById(R.id.detail);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		gobackBT = (Button) findViewById(R.id.gobackBT);
		titleTV = (TextView) findViewById(R.id.titleTV);
		detailBT = (Button) findViewById(R.id.detailBT);
		searchdetailLV = (ListView) findViewById(R.id.searchdetailLV);
		
		
	}

	@Override
	public void setValues() {
		searchET.setOnClickListener(this);
		gobackBT.setOnClickListener(this);
		detailBT.setOnClickListener(this);
		searchdetailLV.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void setListeners() {
		// The branch is chosen from the status string. "1" starts the service and the rule
		// request, "2" and "4" show their server message, "3" opens an account first, and any
		// other status does nothing.
		w_getMobileState(new OngetMobileStatesListener() {

			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(
						R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct result) {
				if ("1".equals(result.getStatus())) {
					AppUtil.startOnLocService(LocationQueryActivity.this);
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				} else if ("2".equals(result.getStatus())) {
					showNoOpenAccount(StringUtil.repNull(result.getMessage()));
				} else if ("3".equals(result.getStatus())) {
					String device_id = DeviceUtils
							.getIMEI(LocationQueryActivity.this.context);
					// Created on first need and kept for reuse by later calls.
					if (netInterface == null) {
						netInterface = new NetInterface(
								LocationQueryActivity.this);
					}
					// Called directly inside the callback, and its result is checked straight
					// away.
					NetInterfaceStatusDataStruct result2 = netInterface
							.mobileOpenAccount(device_id, StringUtils
									.toSafeString(AccountData.getInstance()
											.getBindphonenumber()));
					// For the account reply, "1" continues as above, "4" shows the device
					// mismatch, and any other status is shown as a no-network message.
					if ("1".equals(result2.getStatus())) {
						AppUtil.startOnLocService(LocationQueryActivity.this);
						mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
					} else if ("4".equals(result2.getStatus())) {
						showNoMatchIMEI(StringUtil.repNull(result2
								.getMessage()));
					} else {
						showNoNet(StringUtils.toSafeString(result2.getMessage()));
					}
				} else if ("4".equals(result.getStatus())) {
					showNoMatchIMEI(StringUtil.repNull(result.getMessage()));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Request code 0; the chosen keyword returns in onActivityResult as the "name" extra.
		if (id == R.id.searchET) {
			startActivityForResult(new Intent(LocationQueryActivity.this,
					SearchActivity.class), 0);
		}
		else if (id == R.id.gobackBT) {
			// Returns to the plain search bar; the map keeps any POIs already drawn.
			title_bar.setVisibility(View.GONE);
			searchdetailLV.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			
		} 
		else if (id == R.id.detailBT) {
			// The button text doubles as the toggle state: it reads the map label while the list
			// is shown, so a tap then hides the list.
			if (getResources().getString(R.string.map).equals(
					detailBT.getText().toString())) {
				searchdetailLV.setVisibility(View.GONE);
				detailBT.setText(getResources().getString(R.string.list));
				title_bar.setVisibility(View.VISIBLE);
			} else {
				searchdetailLV.setVisibility(View.VISIBLE);
				detailBT.setText(getResources().getString(R.string.map));
				title_bar.setVisibility(View.VISIBLE);
				// Opening the list redraws the stored result on the map, if a search has
				// succeeded.
				if (searchPoiResult != null) {
					drawPoiResult(searchPoiResult);
				}
			}
		}
	}

	public void initBaiduMap() {
		locListener = new MapLocationListener() {
			@Override
			public void locFinish(MapLocation locInfo) {
				// Null fixes are dropped, keeping the last known currLocation.
				if (locInfo == null) {
					return;
				}

				currLocation = locInfo;
				if (isFirstLocation) {
					// 第一次定位
					isFirstLocation = false;
					mMapView.setMyLocation(locInfo);
				} else {
					// Later fixes go through setMyLocationUnChangeZoom, so the first fix alone
					// sets the zoom.
					mMapView.setMyLocationUnChangeZoom(locInfo);
				}
			}
		};

		// The listener is removed again from MapLocator in onDestroy.
		mMapView.addOverlay(locListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listener removal comes first, and the releases are wrapped so a throw from either one
		// does not escape onDestroy.
		MapLocator.getInstance().removeListener(locListener);
		try {
			if (mPoiSearch != null) {
				mPoiSearch.release();
			}
			if (mMapView != null) {
				mMapView.destroy();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when SearchActivity returns no result, and only an empty keyword is
		// ignored.
		if (data != null) {
			searchKeyWord = data.getStringExtra("name");

			if ("".equals(searchKeyWord)) {
				return;
			}
			searchLayout.setVisibility(View.GONE);
			titleTV.setText(searchKeyWord);
			title_bar.setVisibility(View.VISIBLE);
			// Set to the list label so the first tap on detailBT opens the list.
			detailBT.setText(getResources().getString(R.string.list));
			searchNearby(searchKeyWord);
		}
	}

	public void searchNearby(String key) {
		// Without a fix there is no centre for the search, so the user is told the location is
		// still loading.
		if (currLocation == null) {
			Toast.makeText(
					this,
					getResources()
							.getString(
									R.string.w_location_query_search_nearby_tip_location_loading),
					Toast.LENGTH_LONG).show();
			return;
		}
		searchPB.setVisibility(View.VISIBLE);
		// Listeners are set on each search; mRoutePlanSearch, which routePlanSearch uses, is only
		// assigned here.
		mPoiSearch = PoiSearchManager.getInstance();
		mPoiSearch.setListener(this);
		mRoutePlanSearch = RoutePlanManager.getInstance();
		mRoutePlanSearch.setListener(this);
		mPoiSearch.searchNearby(currLocation, key, 5000, 0);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		if (arg0.error != SearchErrorCode.NO_ERROR) {
			Toast.makeText(context, "抱歉，未找到结果", Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(
					context,
					arg0.getName() + ": " + arg0.getAddress(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiSearchResult arg0) {
		searchPB.setVisibility(View.GONE);
		// A not-found result keeps the previous result and list; errors other than NO_ERROR are
		// ignored as well.
		if (arg0 == null || arg0.error == SearchErrorCode.RESULT_NOT_FOUND) {
			Log.d(AppConfig2.logTag, "未找到结果");
			return;
		}
		if (arg0.error == SearchErrorCode.NO_ERROR) {
			// Kept so detailBT can redraw it, and the list adapter is rebuilt from its items.
			searchPoiResult = arg0;
			drawPoiResult(arg0);
			detailAdapter = new DetailAdapter(context, arg0.getPoiItems());
			searchdetailLV.setAdapter(detailAdapter);
		}
	}

	private void drawPoiResult(PoiSearchResult result) {
		// Clears any drawn route before setting the POI overlay, and each POI tap goes to
		// showPopupView.
		mMapView.clearRoute();
		mMapView.setMyLocationUnChangeTargetAndZoom(currLocation);

		mMapView.setPoi(result);
		mMapView.setPoiClickListener(new CustomMapView.OnPoiClickListener() {
			@Override
			public void onPoiClick(PoiItem result) {
				showPopupView(result);
			}
		});
		
	}

	public void routePlanSearch(int planType, double origin_lat,
			double origin_lng, double dest_lat, double dest_lng) {
		// planType 1 is walking, 2 driving, 3 transit, and any other value does nothing; this
		// screen only sends 1 and 2.
		switch (planType) {
		case 2:
			mRoutePlanSearch.searchDriving(origin_lat, origin_lng, dest_lat,
					dest_lng);
			break;
		case 3:
			mRoutePlanSearch.searchTransit(origin_lat, origin_lng, dest_lat,
					dest_lng);
			break;
		case 1:
			mRoutePlanSearch.searchWalking(origin_lat, origin_lng, dest_lat,
					dest_lng);
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResponse arg0) {
		searchPB.setVisibility(View.GONE);
		// On null or an error the progress bar is hidden and the old route stays; on success the
		// new route replaces it.
		if (arg0 == null || arg0.error != SearchErrorCode.NO_ERROR) {
			Log.d(AppConfig2.logTag, "【线路规划】抱歉，未找到结果");
			return;
		}
		if (arg0.error == SearchErrorCode.NO_ERROR) {
			mMapView.clearRoute();
			mMapView.setDriveRoute(arg0);
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResponse arg0) {
		searchPB.setVisibility(View.GONE);
		// Same handling as the driving reply.
		if (arg0 == null || arg0.error != SearchErrorCode.NO_ERROR) {
			Log.d(AppConfig2.logTag, "【线路规划】抱歉，未找到结果");
			return;
		}
		if (arg0.error == SearchErrorCode.NO_ERROR) {
			mMapView.clearRoute();
			mMapView.setTransitRoute(arg0);
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResponse arg0) {
		searchPB.setVisibility(View.GONE);
		if (arg0 == null || arg0.error != SearchErrorCode.NO_ERROR) {
			Log.d(AppConfig2.logTag, "【线路规划】抱歉，未找到结果");
			return;
		}
		if (arg0.error == SearchErrorCode.NO_ERROR) {
			mMapView.clearRoute();
			mMapView.setWalkingRoute(arg0);
		}
	}


	
	/**
	 * Clears all markers, then removes the marker at the tapped POI's location.
	 */
	private void showPopupView(PoiItem result) {
		hidePopupView();
		mMapView.removeMarker(result.location);
	}

	private void hidePopupView() {
		mMapView.clearAllMarkers();
	}

	@Override
	public void initAbility() {

	}

	private void startRequestData() {
		// Same dealLocRule request as on the management screen: status "1" leads to the empty
		// onRefresh, and anything else to publicDilog.
		new NetInterfaceWithUI(this,
				new NetInterfaceWithUI.NetInterfaceListener() {

					@Override
					public void finish(NetInterfaceStatusDataStruct result) {
						if ("1".equals(result.getStatus())) {
							mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
						} else {
							Message msg = new Message();
							msg.what = MESSAGE_NETWORK_OVER;
							msg.obj = result.getMessage();
							mHandler.sendMessage(msg);
						}
					}
				}).dealLocRule();
		;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void setKeyCodeBackAnim() {

	}

	@Override
	public void onMapReady() {
		// The location listener is attached only once the map reports ready.
		initBaiduMap();
	}

	@Override
	public void onWalkClick(MapLocation dest) {
		// A route needs the own position: before the first fix the user is told it is loading.
		if (currLocation == null) {
			Toast.makeText(this, getString(R.string.w_location_query_search_nearby_tip_location_loading),
					Toast.LENGTH_LONG).show();
			return;
		}
		// Shown here and hidden in the matching route callback.
		searchPB.setVisibility(View.VISIBLE);
		routePlanSearch(1, currLocation.getLatitude(),
				currLocation.getLongitude(), dest.getLatitude(), dest.getLongitude());
	}

	@Override
	public void onDriveClick(MapLocation dest) {
		if (currLocation == null) {
			Toast.makeText(this, getString(R.string.w_location_query_search_nearby_tip_location_loading),
					Toast.LENGTH_LONG).show();
			return;
		}
		searchPB.setVisibility(View.VISIBLE);
		routePlanSearch(2, currLocation.getLatitude(),
				currLocation.getLongitude(), dest.getLatitude(), dest.getLongitude());
	}
}
