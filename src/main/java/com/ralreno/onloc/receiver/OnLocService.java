package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.busi.BusiDealService;

import unnamed.AppUtil;
import unnamed.CacheMap;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * Queries the opening state of the bound phone number, then starts the location rules or stops
 * itself. While alive it is reachable through the static mDemoService, which onDestroy clears.
 */
public class OnLocService extends Service{
    
	public static String IMEI_ERROR_WEBAPPID = "yx_appid2017110915121241802";
    public LocationMan mLocationMan;
    private final NetCheckReceiver netCheckReceiver = new NetCheckReceiver();
    public static OnLocService mDemoService;
    
    private NetworkInfoHelper networkStateChecker = null;
    
    public OnconServiceClient netInterface = null; // 网络交互控制对象

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDemoService = this;
        mLocationMan = new LocationMan(this);
        AppUtil.scheduleOnlocAlarms(this);
        // cached points are sent again when the network comes back (manifest receivers no longer get it)
        registerReceiver(netCheckReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (networkStateChecker == null) {
            networkStateChecker = new NetworkInfoHelper(MyApplication.getInstance());// 网络状态.
        }
        // 查询当前手机号开通状态
        w_getMobileState(new OngetMobileStatesListener() {

            @Override
            public void onNoNet() {
                stopSelf();
            }

            @Override
            public void onGetMobileStates(ServiceResult result) {
                // This runs on the query's worker thread, not the main thread. Code "1" applies
                // the rules directly. Code "3" applies them only if opening the account succeeds.
                // Codes "2" and "4" stop the service. Any other code leaves it running with no
                // rules applied.
                BusiDealService busiService = new BusiDealService(
                        MyApplication.getInstance());
                if ("1".equals(result.getCode())) {
                    busiService.dealLocRule();
                } else if ("2".equals(result.getCode())) {
                    stopSelf();
                } else if ("3".equals(result.getCode())) {
                    if (busiService.mobileOpenAccount(StringUtils.formatMobile(AccountData.getInstance().getBindphonenumber()))) {
                        busiService.dealLocRule();
                    } else {
                        stopSelf();
                    }
                } else if ("4".equals(result.getCode())) {
                    stopSelf();
                }

            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mDemoService = this;
        flags = START_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

    public void startLocation() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The Handler binds to the looper of the thread that builds the service. startLocation can
     * therefore be called from any thread, and the restart still runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Stopping before init means a previous location session is torn down before a new
                // one starts.
                mLocationMan.stopLoc();
                mLocationMan.init();
                startLocFGService();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(netCheckReceiver);
        mDemoService = null;
    }

    public interface OngetMobileStatesListener {
        void onGetMobileStates(ServiceResult result);
        void onNoNet();
    }

    /**
     * The network check and query run on a new thread each call. Both listener callbacks are
     * delivered on that thread. With no network, only onNoNet is called.
     */
    public void w_getMobileState(final OngetMobileStatesListener onMobileStatesListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (networkStateChecker.isAnyNetworkConnected()) {
                    ServiceResult sResult = new ServiceResult();
                    if (netInterface == null) {
                        netInterface = new OnconServiceClient(MyApplication.getInstance());
                    }
                    sResult = netInterface.queryMobileState(StringUtils.formatMobile(AccountData.getInstance().getBindphonenumber()));
                    if (null != onMobileStatesListener) {
                        onMobileStatesListener.onGetMobileStates(sResult);
                    }
                } else {
                    if (null != onMobileStatesListener) {
                        onMobileStatesListener.onNoNet();
                    }
                }

            }
        }).start();
    }

    private void startLocFGService() {
        // The cache entry and enabled flag are set on every call. The service itself is started
        // only when no LocFGService instance exists.
        CacheMap.cache.put(LocFGService.WEBAPPID, LocFGService.WEBAPPID);
        CacheMap.setEnabled(true);
        if (LocFGService.instance == null) {
            startService(new Intent(this, LocFGService.class));
        }
    }
}
