/*
 * Lets the user pick a place on a map, either the current position or a nearby place from a
 * keyword search, and returns that choice to the caller. onCreate builds the list and registers
 * the map-ready listener once the location permission check passes, or in
 * onRequestPermissionsResult after the user answers. onMapReady then creates the search manager
 * and adds the overlay. Each fix reaching locFinish stores the coordinates, puts the current place
 * at row 0 and starts a nearby search. onGetPoiResult rebuilds the list from the results, and the
 * right title button returns the selected row. When a fix names no place, LocOfflineActivity is
 * opened once and its "locInfo" answer is passed back.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.map.CustomMapView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.MapLocator;
import unnamed.MapLocationListener;
import unnamed.LocationPoi;
import unnamed.MapLocation;
import unnamed.PoiDetailResult;
import unnamed.PoiItem;
import unnamed.PoiSearchResult;
import unnamed.PoiSearchManager;
import unnamed.SearchErrorCodes;

public class LocInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MapLocationListener,
		PoiSearchManager.PoiSearchListener, CustomMapView.OnMapReadyListener {
	
	/**
	 * Created in onMapReady, so it stays null until the map is ready; onDestroy releases it only
	 * if it was set.
	 */
	private PoiSearchManager poiSearcher = null;
	
	/**
	 * The adapter holds this same list instance, so changes show after notifyDataSetChanged. Once
	 * a fix with places arrives, row 0 holds the current-location item.
	 */
	private ArrayList<PoiItem> locItems = new ArrayList<>();
	/**
	 * Page of the nearby search. It starts at 0 for the first fix and grows by one each time the
	 * list comes to rest on its last row.
	 */
	private int pageIndex=0;
	/**
	 * Both coordinates stay empty until the first fix; searchPoi checks for that before parsing
	 * them.
	 */
	private String longitude = "";
	private String latitude = "";
	private String addr = "";

	private String locationDescribe = "";
	/**
	 * Keeps the offline picker from opening more than once for this activity instance.
	 */
	private boolean offlineAsked;

	private boolean searchEnabled = true;

	private LocAddressAdapter addrAdapter = null;
	private ListView addrList;
	static View popupView;

	/**
	 * Built from the latest fix that reports places, and put back at row 0 of every search result
	 * list.
	 */
	private PoiItem myLocItem;

	CustomMapView mapView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_loc);

		mapView = (CustomMapView) findViewById(R.id.loc_map);

		initAddrList();
		initListeners();

		// the fix is asked for once the location may be read: now, or when the user has answered
		if (requestLocPermission()) {
			mapView.setOnMapReadyListener(this);
		}

	}// onCreat

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any answer to the location request registers the listener, whether or not it was
		// granted.
		if (requestCode == LOC_PERMISSION_REQUEST) {
			mapView.setOnMapReadyListener(this);
		}
	}

	/**
	 * Turns the stored coordinate strings back into a centre point and searches for the keyword
	 * within radius 2000 for the given page. Results arrive through the listener set in
	 * initPoiSearcher.
	 */
	private void searchPoi(int page) {
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {

			MapLocation centerPoi = new MapLocation();
			centerPoi.setLatitude(Double.parseDouble(latitude));
			centerPoi.setLongitude(Double.parseDouble(longitude));

			poiSearcher.searchNearby(centerPoi, getString(R.string.search_keyword),
					2000, page);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.im_loc_error),
					Toast.LENGTH_LONG).show();
		}
	}// searchPoi
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an answer from the offline picker (request 10086, result 10087) is forwarded; if
		// the data lacks "locInfo", an empty string is sent.
		if (requestCode == 10086
				&& resultCode == 10087) {
			Intent it = new Intent();
			it.putExtra("locInfo", data.hasExtra("locInfo") ? data
					.getStringExtra("locInfo") : "");
			setResult(10087, it);
		}
		// Every result, including a picker closed with back, also closes this screen.
		finish();
	}

	private void initAddrList() {
		addrList = (ListView) findViewById(R.id.locInfo_addrs_list);
		// The adapter starts with row 0 marked as selected.
		addrAdapter = new LocAddressAdapter(locItems, 0);
		addrList.setAdapter(addrAdapter);
	}

	private void initPoiSearcher() {
		poiSearcher = PoiSearchManager.getInstance();
		poiSearcher.setListener(this);
	}
	
	private void initMap(){
		try {
			// A failing overlay is only logged, so onMapReady still completes once the searcher
			// exists.
			mapView.addOverlay(this);
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	public void initListeners() {
		addrList.setOnItemClickListener(this);
		addrList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops on the last row. Example: with 5 rows and
				// last visible position 4, page pageIndex+1 is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					searchPoi(++pageIndex);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步
		mapView.resume();
		super.onResume();
	}// onResume

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mapView.pause();
		super.onPause();
	}// onPause

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops fix callbacks first, then clears overlays, releases the searcher and destroys the
		// map. Errors from destroy are swallowed.
		MapLocator.getInstance().removeListener(this);
		if(null != mapView){
			mapView.clearOverlays();
		}
		if(poiSearcher != null){
			poiSearcher.release();
		}
		try {
			if(mapView != null){
				mapView.destroy();
			}
		} catch (Throwable e) {
		}
	}// onDestroy

	@Override
	public void onMapReady() {
		initPoiSearcher();
		initMap();
	}

	@Override
	public void locFinish(MapLocation location) {
		// A fix that arrives with no map is dropped, so none of the state below changes.
		if (location == null || mapView == null) {
			return;
		}

		// Appending "" turns the double into text, e.g. 116.4 becomes "116.4", which searchPoi
		// parses back.
		longitude = location.getLongitude() + "";
		latitude = location.getLatitude() + "";
		addr = location.getAddrStr();
		locationDescribe = location.getLocationDescribe();
		if (location != null && location.getPois() != null
				&& location.getPois().size() > 0) {
			// The first place the fix reports supplies the name of the current-location row.
			LocationPoi mPoi = location.getPois().get(0);

			myLocItem = new PoiItem();
			myLocItem.location = location;
			myLocItem.address = addr;
			myLocItem.name = mPoi.getName();
			myLocItem.city = location.getCity();
			//添加当前地址poiItem
			if (locItems.size() > 0) {
				locItems.set(0, myLocItem);
			} else {
				locItems.add(myLocItem);
			}

			addrList.setVisibility(View.VISIBLE);
			addrAdapter.notifyDataSetChanged();

		//默认地址显示一个popup窗
				popupView = getLayoutInflater().inflate(R.layout.locpopup, null);
				TextView popStr = (TextView) popupView.findViewById(R.id.detailloc);
				popStr.setText(location.getAddrStr());
				mapView.attachInfoWindow(popupView, location);
			//地址列表搜索周边地址
			searchPoi(pageIndex);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.no_location),
					Toast.LENGTH_LONG).show();
			// no place known here: the region is picked from the offline list instead, once
			if (!offlineAsked && locItems.isEmpty()) {
				offlineAsked = true;
				startActivityForResult(new Intent(this, LocOfflineActivity.class), 10086);
			}
		}

		mapView.setMyLocation(location);

		// Builds a log-only summary of the fix, with extra fields chosen by how the fix was
		// obtained.
		StringBuffer sb = new StringBuffer(256);
		sb.append("time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		sb.append(location.getLatitude());
		sb.append("\nlontitude : ");
		sb.append(location.getLongitude());
		sb.append("\nradius : ");
		sb.append(location.getRadius());
		if (MapLocator.isGpsLocation(location)) {// GPS定位结果
			sb.append("\nspeed : ");
			sb.append(location.getSpeed());
			sb.append("\nsatellite : ");
			sb.append(location.getSatelliteNumber());
			sb.append("\nheight : ");
			sb.append(location.getAltitude());
			sb.append("\ndirection : ");
			sb.append(location.getDirection());
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			sb.append("\ndescribe : ");
			sb.append("gps定位成功");
		} else if (MapLocator.isNetworkLocation(location)) {// 网络定位结果
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
			// 运营商信息
			sb.append("\noperationers : ");
			sb.append(location.getOperators());
			sb.append("\ndescribe : ");
			sb.append("网络定位成功");
		} else if (MapLocator.isOfflineLocation(location)) {// 离线定位结果
			sb.append("\ndescribe : ");
			sb.append("离线定位成功，离线定位结果也是有效的");
		} else if (MapLocator.isServerError(location)) {
			sb.append("\ndescribe : ");
			sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
		} else if (MapLocator.isCellLocation(location)) {
			sb.append("\ndescribe : ");
			sb.append("网络不同导致定位失败，请检查网络是否通畅");
		} else if (MapLocator.isCacheLocation(location)) {
			sb.append("\ndescribe : ");
			sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
		}
		sb.append("\nlocationdescribe : ");
		sb.append(location.getLocationDescribe());
		List<LocationPoi> list = location.getPois();
		if (list != null) {
			sb.append("\npoilist size = : ");
			sb.append(list.size());
			for (LocationPoi p : list) {
				sb.append("\npoi= : ");
				sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
			}
		}
		Log.i(AppConfig2.logTag, sb.toString());
	}

	/**
	 * Sends back name, city, the item's location bdLng and bdLat as strings, and address under
	 * result 10087. item.location is read without a null check.
	 */
	private void returnLocItem(PoiItem item) {
		Intent it = new Intent();
		it.putExtra("name", item.name);
		it.putExtra("city", item.city);
		MapLocation location = item.location;
		it.putExtra("longitude", location.bdLng+"");
		it.putExtra("latitude",location.bdLat+"");
		it.putExtra("addr", item.address);
		setResult(10087, it);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Moves the tick to the tapped row and redraws the list before the map is updated.
		addrAdapter.setSelected(position);
		mapView.clearRoute();

		popupView = getLayoutInflater().inflate(R.layout.locpopup, null);
		
		
		TextView popStr = (TextView) popupView.findViewById(R.id.detailloc);
		popStr.setText(addr);
		MapLocation loc1=locItems.get(position).location;
		
		
		// Shows the popup with the marker icon at the tapped item's location.
		mapView.showInfoWindow(loc1, R.drawable.ic_loc1,
				popupView);
		

	}

	/**
	 * One row per PoiItem, showing name and address, with a tick only on the selected row.
	 */
	class LocAddressAdapter extends BaseAdapter {
		private ArrayList<PoiItem> items;
		private int selectedIndex;

		public LocAddressAdapter(ArrayList<PoiItem> items, int selectedIndex) {
			this.items = items;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiItem item = items.get(position);

			ViewHolder vH;
			// New rows inflate the layout and keep their views in a ViewHolder tag; recycled rows
			// reuse the tag.
			if(convertView == null) {
				vH = new ViewHolder();
				convertView = LayoutInflater.from(LocInfoActivity.this).
						inflate(R.layout.group_loc_item, null);
				vH.nameView = (TextView) convertView.findViewById(R.id.group_loc_item_name);
				vH.addrView = (TextView) convertView.findViewById(R.id.group_loc_item_addr);
				vH.chooseIcon = (ImageView) convertView.findViewById(R.id.choose);
				convertView.setTag(vH);
			} else {
				vH = (ViewHolder) convertView.getTag();
			}

			// Visibility is set on every bind, because a recycled row keeps the state of the row
			// it showed before.
			if (selectedIndex == position) {
				vH.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				vH.chooseIcon.setVisibility(View.GONE);
			}

			vH.nameView.setText(item.name);
			vH.addrView.setText(item.address);

			return convertView;
		}
		public void setSelected(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			private TextView nameView;
			private TextView addrView;
			private ImageView chooseIcon;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			if (locItems != null && locItems.size() > 0) {
				// selectedIndex is 0 unless a row was tapped, so the current-location row is
				// returned by default.
				PoiItem item = locItems.get(addrAdapter.selectedIndex);
				returnLocItem(item);
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.search_no_result),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Any error code other than NO_ERROR shows the no-result message.
		if (result.error != SearchErrorCodes.SearchErrorCode.NO_ERROR) {
			Toast.makeText(this,
					getResources().getString(R.string.search_no_result),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiSearchResult result) {
		// A null result or not-found leaves the current list as it is.
		if (result == null
				|| result.error == SearchErrorCodes.SearchErrorCode.RESULT_NOT_FOUND) {
			Toast.makeText(this,
					getResources().getString(R.string.search_no_result),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (result.error == SearchErrorCodes.SearchErrorCode.NO_ERROR) {
			// Row 0 becomes myLocItem and the rest come from this page of results; the selection
			// resets to row 0.
			locItems.clear();
            locItems.add(myLocItem);
            locItems.addAll(result.getPoiItems());
            addrList.setVisibility(View.VISIBLE);
			addrAdapter.setSelected(0);

		} else {
			// Any other error code hides the list.
			addrList.setVisibility(View.GONE);
		}
	}
}
