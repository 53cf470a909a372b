/*
 * Exposes device and network queries to Weex JavaScript pages: network type, Wi-Fi state, network
 * details, QR scanning, location readiness and opening system settings screens. The synchronous
 * methods return a JsonObject or JsonArray directly. The callback methods answer once through
 * JSCallback.invoke. Nearly every path catches exceptions and still replies, usually with the
 * status "0" object from genFailRes, so a page is not left waiting. Successful replies use status
 * "1" from genSuccessRes or a literal "1", and every method is registered with uiThread = false.
 */
package com.ralreno.oncon.weex.module;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.js.GetNetWorkInfo;
import com.ralreno.core.util.js.GetNetWorkType;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.onloc.receiver.OnLocService;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import unnamed.DeviceInfo;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonHelper;
import unnamed.JsonObject;
import unnamed.NetworkInfoHelper;
import unnamed.WeexManagerImpl;

public class YXDevice extends WXModule {
    /**
     * 获取网络类型
     * @return 网络类型json
     */
    @JSMethod(uiThread = false)
    public JsonObject getNetworkType(){
        try {
            // The JSON text produced by GetNetWorkType is parsed and passed to the page unchanged.
            // Any parse or lookup exception yields the status "0" object instead.
            return JsonHelper.parseObject(new GetNetWorkType().getNetWorkType());

        } catch (Exception e) {
            return genFailRes();
        }
    }

    @JSMethod(uiThread = false)
    public JsonObject getWifiStatus(){
        try {
            JsonObject ret = new JsonObject();
            // Wi-Fi state is reported as "on" or "off" under wifi_status. Status is stored here as
            // the integer 1, whereas the helper methods store the string "1".
            if(NetworkInfoHelper.isWifiEnabled()) {
                ret.put("wifi_status", "on");
            } else {
                ret.put("wifi_status", "off");
            }
            ret.put("status",1);
            return ret;
        } catch (Exception e) {
            return genFailRes();
        }
    }

    /**
     * 获取网络信息
     * @return 网络信息json数组
     */
    @JSMethod(uiThread = false)
    public JsonArray getNetworkInfo(){
        try {
            // The JSON from GetNetWorkInfo is parsed and the array held under the empty-string key
            // is returned. Any exception yields an empty JsonArray rather than a failure object.
            return JsonHelper.parseObject(new GetNetWorkInfo().getNetWorkInfo())
                    .getJSONArray("");
        } catch (Exception e) {
            return new JsonArray();
        }
    }

    /**
     * 扫描二维码
     * @param callback 回调参数,返回扫描结果json
     */
    @JSMethod(uiThread = false)
    public void openScan(final JSCallback callback){
        try {
            // The listener receives the scan result as JSON text. It logs the result, hands the
            // parsed object to the page and only then calls OpenScan.clear(), after the reply has
            // been delivered.
            OpenScan.getInstance(mWXSDKInstance.p(), new OpenScan.OpenScanListener() {
                @Override
                public void openScan(String res) {
                    WeexManagerImpl.logLongMessage(res, "openScan:res");
                    callback.invoke(JsonHelper.parseObject(res));
                    OpenScan.clear();

                }
            } ).openScanWeex(false);
        } catch (Exception e) {
            e.printStackTrace();
            // If scanning cannot be started, the page receives an empty object with no status key,
            // not the status "0" object the other methods send.
            callback.invoke(new JsonObject());
        }



    }

    /**
     * 获取位置信息授权状态
     * @param callback   返回json如下
     *
     *     {
     "status":"1",
     "isYXLocServiceRun":true,
     "isLocSwitchOn":true,
     "isLocPermissionOn":true
     }
     */
    @JSMethod(uiThread = false)
    public void getLocSetting(final JSCallback callback){
        try {
            // Permission counts as on when either the fine or the coarse location permission is
            // granted.
            boolean isLocPermissionOn = RTUtils.hasPermission(mWXSDKInstance.p(), Manifest.permission.ACCESS_FINE_LOCATION)
                    || RTUtils.hasPermission(mWXSDKInstance.p(), Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager lm = (LocationManager)mWXSDKInstance.p().getSystemService(Context.LOCATION_SERVICE);
            //判断GPS或网络定位是否可用
            boolean isLocSwitchOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            //判断定位服务是否启动
            boolean isYXLocServiceRun = false;
            // The running flag is read only when both the static OnLocService.mDemoService and its
            // mLocationMan exist. Otherwise it stays false instead of throwing.
            if(OnLocService.mDemoService != null
                    && OnLocService.mDemoService.mLocationMan != null) {
                isYXLocServiceRun =  OnLocService.mDemoService.mLocationMan.isStart();
            }
            // All three flags go out together with status "1". For example, a granted permission,
            // GPS off, the network provider on and no service object give isLocPermissionOn true,
            // isLocSwitchOn true and isYXLocServiceRun false.
            JsonObject retObj = new JsonObject();
            retObj.put("status", "1");
            retObj.put("isYXLocServiceRun", isYXLocServiceRun);
            retObj.put("isLocSwitchOn", isLocSwitchOn);
            retObj.put("isLocPermissionOn", isLocPermissionOn);
            WeexManagerImpl.logLongMessage(retObj.toJSONString(), "getLocSetting:res");
            callback.invoke(retObj);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(genFailRes());
        }
    }

    @JSMethod(uiThread = false)
    public void openSysSetting(String jreq, final JSCallback callback){
        try {
            JsonObject request = JsonHelper.parseObject(jreq);
            // fncode defaults to an empty string when the key is absent, which falls through to
            // the failure reply below.
            String fncode = "";
            if (request.containsKey("fncode")) {
                fncode = request.getString("fncode");
            }

            // The success reply is built first and replaced only when fncode matches none of the
            // known codes.
            JsonObject res = genSuccessRes();

            // "1", "2" and "3" open DeviceInfo's first, second and third settings screens. Any
            // other value, such as "4" or "", opens nothing and replies status "0".
            if("1".equals(fncode)) {
                DeviceInfo.openFirstSysSetting(mWXSDKInstance.p());
            } else if("2".equals(fncode)) {
                DeviceInfo.openSecondSysSetting(mWXSDKInstance.p());
            } else if("3".equals(fncode)) {
                DeviceInfo.openThirdSysSetting(mWXSDKInstance.p());
            } else {
                res = genFailRes();
            }
            WeexManagerImpl.logLongMessage(res.toJSONString(), "openSysSetting:res");
            callback.invoke(res);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(genFailRes());
        }
    }
    
    /**
     * 生成失败返回json
     */
    private JsonObject genFailRes() {
        // A failing put is only logged, so callers always get an object back, possibly without a
        // status.
        JsonObject ret = new JsonObject();
        try {
            ret.put("status", "0");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 生成成功返回json
     */
    private JsonObject genSuccessRes() {
        JsonObject ret = new JsonObject();
        try {
            ret.put("status", "1");
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
