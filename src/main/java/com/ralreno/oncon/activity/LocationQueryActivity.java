/*
 * Shows a location on a map: either a fixed point passed in the intent extras, pinned with an
 * address popup, or the live position reported through LocationResultListener. readIntentExtras
 * runs first and sets the coordinate fields and the favourite mode. Once the map reports ready,
 * onMapReady calls showLocation, which picks one of the two displays. Each live fix is stored in
 * myLocation; the first fix attaches the popup, and in favourite mode it also sends message 301 to
 * DismissHandler to close the loading dialog. The collect button then saves myLocation as a
 * location message in the local collection store.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MyCollHelper;
import com.ralreno.oncon.map.CustomMapView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.UUID;

import unnamed.AppConfig2;
import unnamed.LoadingDialog;
import unnamed.MapLocationListener;
import unnamed.MapLocation;
import unnamed.MapLocator;
import unnamed.LocationPoi;
import unnamed.StringUtils;

public class LocationQueryActivity extends BaseActivity implements View.OnClickListener, CustomMapView.OnMapReadyListener {
    /**
     * Only the first fix inflates and attaches the popup; later fixes only move the my-location
     * marker.
     */
    private boolean isFirstFix = true;
    CustomMapView mapView;
    /**
     * The three coordinate fields default to empty strings; showLocation switches to live tracking
     * if any of them is still empty.
     */
    private String longitude = "";
    private String latitude = "";
    private String address = "";
    /**
     * Set only by the presence of the "COLL" extra, whatever its value; it controls the permission
     * wait, the collect button and the dialog dismissal.
     */
    private boolean isCollect = false;

    static Button collLocButton;
    /**
     * The latest fix from locFinish, or null until the first callback; onClick reads it to decide
     * whether a favourite can be saved.
     */
    MapLocation myLocation;

    LocationResultListener locationListener;
    static View locPopupView;
    // 收藏消息
    private SIXmppMessage collectMessage;
    private MyCollHelper collHelper;
    LoadingDialog loadingDialog;
    /**
     * Created with the activity, so it runs on the thread that built the activity; locFinish posts
     * to it to close the loading dialog.
     */
    private DismissHandler handler = new DismissHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.location_query);

        // The listener is created before the map can become ready, because showLocation passes
        // this instance to addOverlay and onDestroy removes the same instance.
        locationListener = new LocationResultListener();
        collLocButton = (Button) findViewById(R.id.coll_loc);
        // Must run before the check below, because it sets isCollect and the string fields that
        // showLocation reads.
        readIntentExtras();
        mapView = (CustomMapView) findViewById(R.id.lq_mv);
        // a favourite takes a live fix: it waits until the location may be read (now, or on the answer)
        if (!isCollect || requestLocPermission()) {
            mapView.setOnMapReadyListener(this);
        }
        if (isCollect) {
            collLocButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Registers the ready listener for any result with this request code, whether or not the
        // permission was granted.
        if (requestCode == LOC_PERMISSION_REQUEST && mapView != null) {
            mapView.setOnMapReadyListener(this);
        }
    }

    /**
     * 显示定位
     */
    private void showLocation() {
        System.out.println("---------------------lon:" + longitude + ";lat:" + latitude + ";add:" + address);
        // 根据定位信息显示定位
        if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(address)) {
            // 实时定位
            mapView.addOverlay(locationListener);
        } else {
            MapLocation locationInfo = new MapLocation();
            // The extras are strings, so they are parsed here; "116.4" becomes 116.4.
            locationInfo.setLongitude(Double.parseDouble(longitude));
            locationInfo.setLatitude(Double.parseDouble(latitude));
            locationInfo.setAddrStr(address);
            // 利用布局文件定义View
            locPopupView = getLayoutInflater().inflate(R.layout.locpopup, null);

            TextView detailloc = (TextView) locPopupView.findViewById(R.id.detailloc);
            detailloc.setText(address);
            mapView.showInfoWindow(locationInfo, R.drawable.ic_loc1, locPopupView);
        }
    }

    private void readIntentExtras() {
        // getExtras returns null when the intent has no extras; the fields then keep their empty
        // defaults and live tracking is used.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("LONGITUDE")) {
                this.longitude = bundle.getString("LONGITUDE");
            }

            if (bundle.containsKey("LATITUDE")) {
                this.latitude = bundle.getString("LATITUDE");
            }

            if (bundle.containsKey("ADDRESS")) {
                this.address = bundle.getString("ADDRESS");
            }
            // Favourite mode prepares a reusable message, a collection helper for the current
            // user, and a loading dialog that stays up until the first fix sends message 301.
            if (bundle.containsKey("COLL")) {
                isCollect = true;
                collectMessage = new SIXmppMessage();
                collHelper = new MyCollHelper(AccountData.getInstance().getUsername());
                loadingDialog = new LoadingDialog(LocationQueryActivity.this);
                loadingDialog.setMessage(getString(R.string.locing));
                loadingDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        mapView.pause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        mapView.resume();

        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the locator stops calling back after the activity is gone;
        // locFinish also returns early once mapView is null.
        MapLocator.getInstance().removeListener(locationListener);

        // Any error from map teardown is swallowed; mapView becomes null only if both calls return
        // normally.
        try {
            mapView.clearOverlays();
            mapView.destroy();
            mapView = null;
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.coll_loc) {
            // The collection screen starts in both branches below, and this activity finishes
            // either way.
            Intent intent = new Intent(this, MyCollectionsActivity.class);
            startActivity(intent);
            // 调用收藏接口
            if (myLocation == null || myLocation.getLongitude() == 0 || myLocation.getLatitude() == 0) {
                Toast.makeText(this, this.getResources().getString(R.string.coll_fail), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, this.getResources().getString(R.string.coll_success), Toast.LENGTH_LONG).show();
                // A new id is drawn on each save, while the same collectMessage object is refilled
                // every time.
                collectMessage.id = UUID.randomUUID().toString();
                collectMessage.from = AccountData.getInstance().getBindphonenumber();
                collectMessage.contentType = SIXmppMessage.ContentType.TYPE_LOC;//消息类型
                collectMessage.time = System.currentTimeMillis();//收藏时间

                // The payload uses "@@@" and "|||" as separators with key=value fields. It stores
                // bd09ll coordinates from bdLng/bdLat and runs the address through
                // StringUtils.escape.
                collectMessage.textContent = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=2|||coor=bd09ll|||"
                        + "long=" + myLocation.bdLng + "|||lat=" + myLocation.bdLat + "|||loc="
                        + StringUtils.escape(myLocation.getAddrStr());

                // 本地数据库insert
                collHelper.insertMessage("", false, collectMessage);
            }
            finish();
        }
    }


    /**
     * Dismisses the loading dialog only for message 301, and only while the dialog is showing;
     * every message is then passed on to the superclass.
     */
    class DismissHandler extends Handler {
        private DismissHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if ((msg.what == 301) && (loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            super.handleMessage(msg);
        }
    }

    class LocationResultListener implements MapLocationListener {
        @Override
        public void locFinish(MapLocation location) {
            // 回调方法里判断一下，如果是空的location则直接返回，不往下走，防止崩溃
            if (location == null || mapView == null) {
                return;
            }
            // Kept for onClick, which builds the saved favourite from the most recent fix.
            myLocation = location;
            // 设置我的位置
            mapView.setMyLocation(location);
            if (isFirstFix) {
                isFirstFix = false;
                // 利用布局文件定义View
                locPopupView = getLayoutInflater().inflate(R.layout.locpopup, null);
                TextView detailloc = (TextView) locPopupView.findViewById(R.id.detailloc);
                detailloc.setText(location.getAddrStr());
                mapView.attachInfoWindow(locPopupView, location);
            }

            // Builds a diagnostic description of the fix that is only written to the log; the
            // buffer grows past 256 characters when needed.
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
            // The checks run in order and only the first match adds a describe line; if none
            // match, only the common fields and the POIs are logged.
            if (MapLocator.isGpsLocation(location)) {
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
            } else if (MapLocator.isNetworkLocation(location)) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");

            } else if (MapLocator.isOfflineLocation(location)) {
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
            // A null POI list is skipped; an empty list logs a size of 0.
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (LocationPoi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }
            Log.i(AppConfig2.logTag, sb.toString());
            // In favourite mode every fix sends 301; after the first dismissal, the handler
            // ignores the rest because the dialog is no longer showing.
            if (isCollect) {
                handler.sendEmptyMessage(301);
            }
        }
    }

    @Override
    public void onMapReady() {
        showLocation();
    }
}
