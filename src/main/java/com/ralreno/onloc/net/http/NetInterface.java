/*
 * Wraps each platform HTTP action the app uses as one method. The actions cover location rules and
 * reports, customers, attendance, missions, notices, products, position queries and the department
 * tree. Each method builds an ordered parameter map, sends it through callService and turns the
 * decoded reply into app beans placed in setObj or setMessage. callService does the network work
 * for every action: it checks connectivity, serializes the map to JSON, encrypts the body when the
 * URL contains "true", posts it with HttpPostCoreJava, then decrypts and parses the reply. It
 * copies the reply's "response" object into a map supplied by the caller, and most methods read
 * that map only after checking that the status is "1". Several getters also rewrite local tables
 * through DatabaseMan adapters or set the static OnlocContants.ONLY_GPS_LOC flag.
 */
package com.ralreno.onloc.net.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ralreno.oncon.R;
import com.ralreno.onloc.common.constants.OnlocContants;
import com.ralreno.onloc.common.util.Base64;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.JsonCore;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.CustomerInfoDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.database.ProductCatalogDbAdapter;
import com.ralreno.onloc.entry.Announce;
import com.ralreno.onloc.entry.Attendance;
import com.ralreno.onloc.entry.AttendanceResultSearch;
import com.ralreno.onloc.entry.AttendanceRule;
import com.ralreno.onloc.entry.AttendanceRuleBean;
import com.ralreno.onloc.entry.AttendanceSignOutBean;
import com.ralreno.onloc.entry.AttendanceSignOutRuleTime;
import com.ralreno.onloc.entry.AttrInfo;
import com.ralreno.onloc.entry.AttrSpec;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.entry.ExtInfoCollect;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.entry.JobPlanGet_Record_UploadBean;
import com.ralreno.onloc.entry.JobPlanInfo;
import com.ralreno.onloc.entry.LocationInfo;
import com.ralreno.onloc.entry.MobileLocLogBean;
import com.ralreno.onloc.entry.ProductDirectoryBean;
import com.ralreno.onloc.entry.ProductDirectorytoProductBean;
import com.ralreno.onloc.entry.ProductTemplatAttrBean;
import com.ralreno.onloc.entry.ProductTemplatAttrOptionsBean;
import com.ralreno.onloc.entry.ProductTemplatBean;
import com.ralreno.onloc.entry.Task;
import com.ralreno.onloc.entry.TaskCustRel;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.entry.Visit_Record_ManUploadBean;
import com.ralreno.onloc.entry.Visit_Record_UploadBean;
import com.ralreno.onloc.entry.WorkCalendar;
import com.ralreno.onloc.locqry.ContactInfo;
import com.ralreno.onloc.locqry.LocInfo;
import com.ralreno.onloc.locqry.data.DepartmentData;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.net.http.entry.Cust;
import com.ralreno.onloc.net.http.entry.KeyValue;
import com.ralreno.onloc.net.http.entry.SignOutBean;
import com.ralreno.onloc.net.http.entry.TaskStatus;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.onloc.receiver.Wgs2Mars;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.AnalyticsAgent;
import unnamed.AppConfig2;
import unnamed.CryptoUtil;
import unnamed.GoogleMapManager;
import unnamed.Logger;
import unnamed.MapLocator;
import unnamed.NetworkInfoHelper;
import unnamed.OnconServiceClient;
import unnamed.StringUtils;

/**
 * 与平台交互 接口封装类
 */
public class NetInterface {
    /**
     * Context used for the device IMEI, the string resources in error messages, the DatabaseMan
     * adapters and the package name in notice paths; it is held for the lifetime of this object.
     */
    private Context mcontext;
    /**
     * One HTTP poster shared by every callService call; close() forwards to its close method.
     */
    private HttpPostCoreJava httpPostCoreJava;
    /**
     * Consulted at the start of every callService call; when neither mobile data nor Wi-Fi is
     * connected, no request is serialized or sent.
     */
    private NetworkInfoHelper networkStatusCheck;
    public ProgressDialog dialog;

    /**
     * Builds the HTTP poster and the network checker from the given context; nothing is sent until
     * an action method is called.
     */
    public NetInterface(Context context) {
        mcontext = context;
        httpPostCoreJava = new HttpPostCoreJava();
        networkStatusCheck = new NetworkInfoHelper(mcontext);
    }

    // 接口地址
    public String ADDRESS = NetConnectMan.HTTP_ADDRESS + "/dataInterface";

    /**
     * Each action path below is appended to ADDRESS by the method that uses it. All of them carry
     * issecurity=true, and callService chooses encryption by looking for the substring "true" in
     * the full URL. Every request built from these constants is therefore sent encrypted, and its
     * reply is decrypted.
     */
    public String URL_LOCATION_RULE_GET_BYIMEI = "/httpServer?action=locationRuleGetByImei&issecurity=true";

    public String URL_LOCATION_RULE_CANCEL_BYIMEI = "/httpServer?action=locationRuleCancelByImei&issecurity=true";

    public String URL_LOCATION_INFO = "/httpServer?action=locationInfo&issecurity=true";

    public String URL_BATCH_LOCATION_INFO = "/httpServer?action=batchLocationInfo&issecurity=true";

    public String URL_CUSTOMER_TEMPLATE_GET = "/httpServer?action=customerTemplateGet&issecurity=true";

    public String URL_CUSTOMER_INFO_ADD_UPLOAD = "/httpServer?action=customerInfoAddUpload&issecurity=true";

    public String URL_CUSTOMER_INFO_UPDATE_UPLOAD = "/httpServer?action=customerInfoUpdateUpload&issecurity=true";

    public String URL_CUSTOMER_INFO_AUDIT_GET = "/httpServer?action=customerInfoAuditGet&issecurity=true";

    public String URL_CUSTOMER_INFO_AUDIT_GET_ACK = "/httpServer?action=customerInfoAuditGetAck&issecurity=true";

    public String URL_CUSTOMER_INFO_VALIDATE = "/httpServer?action=customerInfoValidate&issecurity=true";

    public String URL_CUSTOMER_INFO_INCREMENT_GET = "/httpServer?action=customerInfoGetById&issecurity=true";

    public String URL_SIGN_IN_OUT_INFO_RULE = "/httpServer?action=signInOutInfoRule&issecurity=true";

    public String URL_SIGN_IN_OUT_INFO_UPLOAD = "/httpServer?action=signInOutInfoUpload&issecurity=true";

    public String URL_SIGN_IN_OUT_DAY_GET = "/httpServer?action=signInOutInfoDayGet&issecurity=true";

    public String URL_MISSION_GET = "/httpServer?action=missionGet&issecurity=true";

    public String URL_MISSION_GET_CUSTOMER = "/httpServer?action=missionGetCustomer&issecurity=true";

    public String URL_MISSION_GET_ACK = "/httpServer?action=missionGetAck&issecurity=true";

    public String URL_MISSION_GET_CLOSE = "/httpServer?action=missionGetClose&issecurity=true";

    public String URL_MISSION_ACTIVE_ACK = "/httpServer?action=missionActiveAck&issecurity=true";

    public String URL_MISSION_ACTIVE_GET = "/httpServer?action=missionActiveGet&issecurity=true";

    public String URL_MISSION_ACK_STATUS_GET = "/httpServer?action=missionAckStatusModifyGet&issecurity=true";

    public String URL_MISSION_GET_ACK_INFO = "/httpServer?action=missionAckInfoGet&issecurity=true";

    public String URL_INFO_TEMPLATE_UPLOAD = "/httpServer?action=infoTemplateUpload&issecurity=true";

    public String URL_INFO_TEMPLATE_UPDATE = "/httpServer?action=infoTemplateUpdate&issecurity=true";

    public String URL_INFO_TEMPLATE_GET = "/httpServer?action=infoTemplateGet&issecurity=true";

    public String URL_NOTICE_GET = "/httpServer?action=noticeGet&issecurity=true";

    private String URL_NOTICE_PUT_STATUS = "/httpServer?action=noticePutStatus&issecurity=true";

    public String URL_MOBILE_LOGS_UPLOAD = "/httpServer?action=mobileLogsUpload&issecurity=true";

    public String URL_WORK_CALENDAR = "/httpServer?action=workCalendar&issecurity=true";

    /**
     * 判断手机是否登记
     */
    public String URL_MOBILE_ISREG = "/httpServer?action=checkSimidCorpno&issecurity=true";

    /**
     * 验证定位认证码
     */
    public String URL_VERIFY_REGIST_CODE = "/httpServer?action=verifyRegistCode&issecurity=true";
    /**
     * simid获取接口
     */
    public String URL_GET_SIMID_BY_IMEI = "/httpServer?action=getSimidByimei&issecurity=true";
    /**
     * 获取定位方式
     */
    private String URL_GET_LOCATION_ABILITY_TYPE_BY_IMEI = "/httpServer?action=getLocationAbilityTypeByImei&issecurity=true";
    /**
     * 获取手机端的状态
     */
    private String URL_GET_MOBILEREGSTATUS = "/httpServer?action=getMobileRegStatus&issecurity=true";
    /**
     * 坐标转换
     */
    public String URL_LONGITUDE_LATITUDE_CODE = "/httpServer?action=transformLonLat&issecurity=true";

    /**
     * 获取考勤规则
     */
    public String URL_GET_SIGN_IN_OUT_RULE = "/httpServer?action=attendanceRuleListGet&issecurity=true";

    /**
     * 获取签到结果请求
     */
    public String URL_GET_SIGN_GetResult = "/httpServer?action=attendanceRuleListGetResult&issecurity=true";
    /**
     * 签到结果上传
     */
    public String URL_GET_SIGN_INFO = "/httpServer?action=attendanceResultInfoUpload&issecurity=true";
    /**
     * 考勤结果查询
     */
    public String URL_ATTENDANCE_RESULT_GET = "/httpServer?action=attendanceResultGet&issecurity=true";
    /**
     * 上传拜访日志到服务器
     */
    public String URL_visitRecordUpload_GET = "/httpServer?action=visitRecordUpload&issecurity=true";
    /**
     * 获取拜访日志
     */
    public String URL_visitRecordGet_GET = "/httpServer?action=visitRecordGet&issecurity=true";
    /**
     * 人为修改拜访日志
     */
    public String URL_visitRecordManUpload = "/httpServer?action=visitRecordManUpload&issecurity=true";
    /**
     * 获取服务器时间
     */
    public String URL_GET_SERVER_TIME = "/httpServer?action=getServerTime&issecurity=true";
    /**
     * 上传mobile_status（手机的状态）
     */
    private String URL_MOBILE_STATUS = "/httpServer?action=mobileStatus&issecurity=true";
    /**
     * ―productGet 获取具体产品
     */
    private String URL_productGet = "/httpServer?action=productGet&issecurity=true";
    /**
     * ―productTemplateGet 获取产品模板
     */
    private String URL_productTemplateGet = "/httpServer?action=productTemplateGet&issecurity=true";
    /**
     * ―productGroupGet 获取产品目录（目录类似树，）
     */
    private String URL_productGroupGet = "/httpServer?action=productGroupGet&issecurity=true";
    /**
     * 获取考勤规则
     */
    private String URL_attendanceRuleListGet = "/httpServer?action=personnelAttendanceRuleListGet&issecurity=true";
    /**
     * 签到结果上传
     */
    private String URL_attendanceResultInfoUpload = "/httpServer?action=personnelAttendanceResultInfoUpload&issecurity=true";
    /**
     * 异常提交申请
     */
    private String URL_attendanceResultErrorInfoUpload = "/httpServer?action=personnelAttendanceResultErrorInfoUpload&issecurity=true";
    /**
     * 获取定位日志
     */
    private String URL_mobileLocLogGet = "/httpServer?action=mobileLocLogGet&issecurity=true";
    /**
     * 上传定位日志的上传状态
     */
    private String URL_mobileLocLogUploadStatus = "/httpServer?action=mobileLocLogUploadStatus&issecurity=true";
    /**
     * 上传　授权定位状态
     */
    private String URL_mobileLocAuthUpload = "/httpServer?action=mobileLocAuthUpload&issecurity=true";
    /**
     * 获取　授权定位状态
     */
    private String URL_mobileLocAuthGet = "/httpServer?action=mobileLocAuthGet&issecurity=true";
    /**
     * 位置信息查询
     */
    private String URL_positionInfoQuery = "/httpServer?action=positionInfoQuery&issecurity=true";
    /**
     * 轨迹接口
     */
    private String URL_positionLogQuery = "/httpServer?action=positionLogQuery&issecurity=true";
    /**
     * 轨迹日志接口
     */
    private String URL_positionDetailLogQuery = "/httpServer?action=positionDetailLogQuery&issecurity=true";
    /**
     * 联系人
     */
    private String URL_onlocContactsQuery = "/httpServer?action=onlocContactsQuery&issecurity=true";
    /**
     * 获取部门树
     */
    private String URL_getDepTreeBySimid = "/httpServer?action=getDepTreeBySimid&issecurity=true";

    /**
     * 获取定位规则
     */
    public NetInterfaceStatusDataStruct locationRuleGetByImei() {
        // Most actions send this device's IMEI as "imei". LinkedHashMap keeps the keys in the
        // order they are put when the map is iterated for serialization.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        // callService fills resultMap with every entry of the reply's response object; the map
        // stays empty when the call fails before parsing.
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_LOCATION_RULE_GET_BYIMEI, parmMap, resultMap);
        // callService always returns an object, never null. Any status other than "1" returns here
        // with obj unset: "2" for no network or unusable data, "-999" for an exception, or the
        // server's own code.
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }

        // Only the first entry of locationRuleGetByImei becomes a LocationRule in obj, and any
        // further entries are ignored. A missing or empty list leaves obj unset while the status
        // stays "1".
        List<?> locationRuleList = (List<?>) resultMap
                .get("locationRuleGetByImei");
        if (locationRuleList != null && locationRuleList.size() > 0) {
            Map<?, ?> locationMapData = (Map<?, ?>) locationRuleList.get(0);
            LocationRule rule = new LocationRule();
            rule.setRuleName((String) locationMapData.get("ruleName"));
            rule.setRuleStartTime((String) locationMapData.get("ruleStartTime"));
            rule.setRuleEndTime((String) locationMapData.get("ruleEndTime"));
            rule.setNote((String) locationMapData.get("note"));
            // weekPurchase and exceptionRule are cast straight to List<String>, so the JSON arrays
            // are taken to hold strings.
            rule.setWeekPurchase((List<String>) locationMapData.get("weekPurchase"));
            rule.setExceptionRule((List<String>) locationMapData.get("exceptionRule"));
            data.setObj(rule);
        }

        return data;
    }

    /**
     * Asks the server to cancel the rule for this IMEI. No reply field is read, so the caller gets
     * only the status and message.
     */
    public NetInterfaceStatusDataStruct locationRuleCancelByImei() {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_LOCATION_RULE_CANCEL_BYIMEI, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        return data;
    }

    /**
     * 回传位置信息
     */
    public NetInterfaceStatusDataStruct locationInfo(LocationInfo location) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        // mapType "2" is sent only with this single-point upload; batchLocationInfo leaves it out.
        parmMap.put("mapType", "2");
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
        // The wire shape is {imei, mapType, infoList:{info:[{...}]}}. The single point is wrapped
        // in a one-element list, so the request has the same structure as a batch.
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("longitude", location.getLongitude());
        info.put("latitude", location.getLatitude());
        info.put("type", location.getType());
        info.put("submitTime", location.getSubmitTime());
        info.put("mobileStatus", location.getMobileStatus());
        info.put("status", location.getLocationStatus());
        info.put("errorDesc", location.getLocationStatusErrorDesc());
        info.put("mobileVersion", location.getAppVersion());
        info.put("mobileStartTime", location.getAppStartupTime());
        infoList.add(info);
        batch.put("info", infoList);
        parmMap.put("infoList", batch);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_LOCATION_INFO, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        return data;
    }

    /**
     * 批量回传定位信息
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct batchLocationInfo(List<LocationInfo> tripList) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> batch = new LinkedHashMap<String, Object>();

        // A null or empty tripList still sends the request, with infoList as an empty object that
        // has no info key.
        if (tripList != null && tripList.size() > 0) {
            List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
            for (LocationInfo location : tripList) {
                Map<String, String> info = new LinkedHashMap<String, String>();
                info.put("longitude", location.getLongitude());
                info.put("latitude", location.getLatitude());
                info.put("type", location.getType());
                info.put("submitTime", location.getSubmitTime());
                info.put("mobileStatus", location.getMobileStatus());
                info.put("status", location.getLocationStatus());
                info.put("errorDesc", location.getLocationStatusErrorDesc());
                info.put("mobileVersion", location.getAppVersion());
                info.put("mobileStartTime", location.getAppStartupTime());
                infoList.add(info);
            }
            batch.put("info", infoList);
        }

        parmMap.put("infoList", batch);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_BATCH_LOCATION_INFO, parmMap, resultMap);
        // The status is returned without being checked here; callers test for "1" themselves.
        return data;
    }

    /**
     * 获取采集模版
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct customerTemplateGet() {
        // Downloads the customer collection template and the customer types, returns the field
        // specs in obj and rewrites the local customer template tables from them.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_CUSTOMER_TEMPLATE_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }

        // isTakePhoto is a single top-level flag, copied onto every customer type entry.
        String isTakePhoto = (String) resultMap.get("isTakePhoto");
        List<?> customerTypeList = (List<?>) resultMap.get("customerType");
        ArrayList<CustomerInfo> customer = new ArrayList<CustomerInfo>();
        //客户类型
        if (customerTypeList != null && customerTypeList.size() > 0) {
            for (Object obj : customerTypeList) {
                CustomerInfo info = new CustomerInfo();
                info.setIsTakePhoto(isTakePhoto);
                info.setTypeid((String) ((Map<?, ?>) obj).get("typeid"));
                info.setTypename((String) ((Map<?, ?>) obj).get("typename"));
                customer.add(info);
            }
        }
        List<?> customerTemplateList = (List<?>) resultMap
                .get("customerTemplate");// 客户采集模版
        if (customerTemplateList != null && customerTemplateList.size() > 0) {
            ArrayList<AttrSpec> list = new ArrayList<AttrSpec>();
            for (Object obj : customerTemplateList) {
                AttrSpec info = new AttrSpec();
                info.setAttr_cd((String) ((Map<?, ?>) obj).get("key"));
                info.setAttr_name((String) ((Map<?, ?>) obj).get("keyName"));
                info.setAttr_value_type((String) ((Map<?, ?>) obj)
                        .get("fieldTypeId"));
                // When StringUtil.isNull accepts fieldLength or orderId, the value becomes 0; any
                // other text goes to Integer.parseInt. For example, "20" gives attr_length 20 and
                // "" gives 0. Non-numeric text makes NumberFormatException leave this method
                // before anything is stored.
                info.setAttr_length(StringUtil.isNull((String) ((Map<?, ?>) obj)
                        .get("fieldLength")) ? 0
                        : Integer
                        .parseInt((String) ((Map<?, ?>) obj)
                                        .get("fieldLength")));
                info.setIs_nullable((String) ((Map<?, ?>) obj).get("isMust"));
                info.setOrder_no(StringUtil.isNull((String) ((Map<?, ?>) obj)
                        .get("orderId")) ? 0
                        : Integer
                        .parseInt((String) ((Map<?, ?>) obj).get("orderId")));
                list.add(info);
            }
            data.setObj(list);
        }

        // The stored specs are cleared through deleteCostAttrSpecInfo before the new ones are
        // saved, so the table is rebuilt from this reply.
        CustomerInfoDbAdapter mCostAdapter = (CustomerInfoDbAdapter) DatabaseMan
                .getInstance(mcontext).getDbAdapter("CustomerInfoDbAdapter");
        // custispec is read back from obj, which is set only when customerTemplate was non-empty.
        // Otherwise it is null and no spec is saved after the clear.
        List<AttrSpec> custispec = (List<AttrSpec>) data.getObj();
        if (custispec == null || custispec.isEmpty()) {
            mCostAdapter.deleteCostAttrSpecInfo();
        }
        mCostAdapter.deleteCostAttrSpecInfo();
        if (custispec != null) {
            int len = custispec.size();
            for (int i = 0; i < len; i++) {
                AttrSpec costspec = custispec.get(i);
                // longitude, latitude and email are not stored as template fields. Each spec needs
                // a non-null key here, because equals is called on it.
                if (costspec.getAttr_cd().equals("longitude")
                                || costspec.getAttr_cd().equals("latitude")
                                || costspec.getAttr_cd().equals("email")) {
                    continue;
                }

                mCostAdapter.saveCostAttrSpecInfo(costspec);
            }
        }

        // The customer types are saved after the specs, one call per type, in the order the server
        // listed them.
        for (int i = 0; i < customer.size(); i++) {
            mCostAdapter.saveCostAttrSpecCustomerTypeInfo(customer.get(i));
        }

        return data;
    }

    /**
     * 上传客户信息 》录入客户
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct customerInfoAddUpload(CustomerInfo customerInfo) {
        // packCust2KV flattens the customer into key/value pairs under infoList.info. On success,
        // obj holds the new server id taken from customerId.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> infoList = new LinkedHashMap<String, Object>();
        infoList.put("info", packCust2KV(customerInfo));
        parmMap.put("infoList", infoList);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_CUSTOMER_INFO_ADD_UPLOAD, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap.get("customerId"));
        return data;
    }

    /**
     * 上传客户信息 》修改客户
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct customerInfoUpdateUpload(CustomerInfo customerInfo) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> infoList = new LinkedHashMap<String, Object>();
        ArrayList<KeyValue> list = packCust2KV(customerInfo);
        // The customer to update is identified by getNumber(), sent as a top-level customerId
        // beside the same key/value list used for adding.
        parmMap.put("customerId", customerInfo.getNumber());
        infoList.put("info", list);
        parmMap.put("infoList", infoList);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_CUSTOMER_INFO_UPDATE_UPLOAD, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        return data;
    }

    /**
     * 客户验证接口（查询客户是否存在）
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct customerInfoValidate() {
        // Queries which customers the server knows for this device and returns them as
        // CustomerInfo objects in obj.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_CUSTOMER_INFO_VALIDATE, parmMap, resultMap);
        // A non-blank "url" in the reply makes this return at once. The status can still be "1"
        // while obj stays unset, because resultMap is local to this method.
        if (data == null || !"1".equals(data.getStatus())
                        || !StringUtil.isNull((String) resultMap.get("url"))) {
            return data;
        }
        ArrayList<?> customerInfoList = (ArrayList<?>) resultMap
                .get("customerInfoValidate");
        if (customerInfoList != null && customerInfoList.size() > 0) {
            ArrayList<CustomerInfo> list = new ArrayList<CustomerInfo>();
            for (Object aCustomerInfoList : customerInfoList) {
                CustomerInfo customerInfo = new CustomerInfo();
                // Each row is cast to Map<String,String>. The audit state comes from the
                // capitalised key AuditStatus, and the company comes from corpName.
                Map<String, String> obj = (Map<String, String>) aCustomerInfoList;
                customerInfo.setNumber(obj.get("customerId"));
                customerInfo.setName(obj.get("name"));
                customerInfo.setPost(obj.get("jobTitle")); // 把jobTitle设置到 post
                customerInfo.setSim(obj.get("simId"));
                customerInfo.setStatus(obj.get("AuditStatus"));
                customerInfo.setVersion(obj.get("infoVersion")); // 把infoversion设置到 version
                customerInfo.setIsDefaultCustomer(obj.get("isDefaultCustomer")); // 是否默认客户

                customerInfo.setLongitude(obj.get("longitude"));
                customerInfo.setLatitude(obj.get("latitude"));
                customerInfo.setCompany(obj.get("corpName"));
                list.add(customerInfo);
            }
            data.setObj(list);
        }
        return data;
    }

    /**
     * 根据客户ID 获取客户信息
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct customerInfoGetById(ArrayList<Cust> idList) {
        // The idList items are serialized as they are under infoList.info. The reply lists each
        // customer with a nested info array of key/value pairs.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", idList);
        parmMap.put("infoList", info);

        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_CUSTOMER_INFO_INCREMENT_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("customerInfoGetById");
        if (list != null && list.size() > 0) {
            ArrayList<CustomerInfo> customerInfoList = new ArrayList<CustomerInfo>();
            for (Object obj : list) {
                CustomerInfo customerInfo = new CustomerInfo();
                customerInfo.setNumber((String) ((Map<?, ?>) obj)
                        .get("customerId"));
                // status is joined with "" so that a JSON number becomes text; a missing status
                // becomes the text "null".
                customerInfo.setStatus(((Map<?, ?>) obj).get("status") + "");
                List<?> infolist = (List<?>) ((Map<?, ?>) obj).get("info");
                if (infolist != null && infolist.size() > 0) {
                    for (Object dataob : infolist) {
                        Map<?, ?> infoMap = (Map<?, ?>) dataob;
                        // Keys are matched against the fixed customer fields without regard to
                        // case. Any other key, such as a field defined by the template, becomes an
                        // AttrInfo, so it is kept rather than dropped.
                        if ("name".equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo.setName((String) infoMap.get("value"));

                        } else if ("corpAddress"
                                        .equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo.setAddress((String) infoMap.get("value"));
                        } else if ("corpName".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            customerInfo.setCompany((String) infoMap.get("value"));
                        } else if ("simId".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            customerInfo.setSim((String) infoMap.get("value"));
                        } else if ("jobTitle".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            customerInfo.setPost((String) infoMap.get("value"));
                        } else if ("corpTelephone"
                                        .equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo
                                            .setTelephone((String) infoMap.get("value"));
                        } else if ("longitude"
                                        .equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo
                                            .setLongitude((String) infoMap.get("value"));
                        } else if ("latitude".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            customerInfo
                                            .setLatitude((String) infoMap.get("value"));
                        } else if ("email".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            customerInfo.setEmail((String) infoMap.get("value"));
                        } else if ("customNo".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            customerInfo
                                            .setCustomNo((String) infoMap.get("value"));
                        } else if ("HEAD_PIC".equalsIgnoreCase((String) infoMap
                                        .get("key"))) {
                            try {
                                // HEAD_PIC holds Base64 text that is decoded into the icon bytes.
                                // An IOException while decoding leaves the icon unset and keeps
                                // the rest of the customer.
                                customerInfo.setIconBy(Base64.decode(((String) ((Map<?, ?>) dataob)
                                                .get("value")).getBytes()));
                            } catch (IOException e) {
                                // 头像解码失败时忽略
                            }
                        } else if ("province".equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo
                                            .setProvince((String) infoMap.get("value"));
                        } else if ("trade"
                                        .equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo
                                            .setTrade((String) infoMap.get("value"));
                        } else if ("customType"
                                        .equalsIgnoreCase((String) infoMap.get("key"))) {
                            customerInfo
                                            .setCustomTypeCode((String) infoMap.get("value"));
                        } else {
                            AttrInfo info2 = new AttrInfo();
                            info2.set_id((String) infoMap.get("key"));
                            info2.setValue((String) infoMap.get("value"));
                            customerInfo.addAttrInfo(info2);
                        }

                    }
                }
                customerInfoList.add(customerInfo);
            }
            data.setObj(customerInfoList);
        }
        return data;
    }

    /**
     * 签到规则获取
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct signInOutInfoGet() {
        // Only the first signInOut entry is read. Each field is fetched again from list.get(0)
        // cast to Map<String,String>, and the resulting AttendanceRule goes into obj.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_SIGN_IN_OUT_INFO_RULE, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("signInOut");
        if (list != null && list.size() > 0) {
            AttendanceRule rule = new AttendanceRule();
            rule.setRuleName(((Map<String, String>) list.get(0))
                    .get("ruleName"));
            rule.setRuleStartTime(((Map<String, String>) list.get(0))
                    .get("ruleStartTime"));
            rule.setRuleEndTime(((Map<String, String>) list.get(0))
                    .get("ruleEndTime"));
            rule.setAddress(((Map<String, String>) list.get(0))
                    .get("address"));
            rule.setNote(((Map<String, String>) list.get(0))
                    .get("note"));
            rule.setDayStartTime(((Map<String, String>) list.get(0))
                    .get("dayStartTime"));
            rule.setDayEndTime(((Map<String, String>) list.get(0))
                    .get("dayEndTime"));
            rule.setLonlats(((Map<String, String>) list.get(0))
                    .get("lonlats"));
            rule.setRadius(((Map<String, String>) list.get(0))
                    .get("radius"));
            data.setObj(rule);
        }
        return data;
    }

    /**
     * 签到结果上传
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct signInOutInfoUpload(List<Attendance> location) {
        // The Attendance list is handed whole to the JSON serializer, so its bean fields decide
        // the wire keys. The reply's signInfo goes into obj as received.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        batch.put("info", location);
        parmMap.put("infoList", batch);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_SIGN_IN_OUT_INFO_UPLOAD, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap.get("signInfo"));
        return data;
    }

    /**
     * 签到结果（天）查询
     * @param date 日期
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct signInOutInfoDayGet(String date) {
        // Requests both sign types for one day by sending two Attendance entries with the same
        // date: one with signType "1" and one with "2".
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> infoList = new LinkedHashMap<String, Object>();
        ArrayList<Attendance> list = new ArrayList<Attendance>();
        Attendance info = new Attendance();
        info.setDay(date);
        info.setSignType("1");
        list.add(info);
        Attendance info2 = new Attendance();
        info2.setDay(date);
        info2.setSignType("2");
        list.add(info2);
        infoList.put("info", list);
        parmMap.put("infoList", infoList);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS
                        + URL_SIGN_IN_OUT_DAY_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<Map<String, String>> mapList = (List<Map<String, String>>) resultMap
                .get("signInOutInfoDayGet");
        // Rows are merged into one Attendance. signType "1" fills the sign-in fields and "2" the
        // sign-out fields, and other types are ignored. A later row of a type overwrites an
        // earlier one. For example, a type "1" row followed by a type "2" row gives one object
        // whose sign-in time is the first row's day and whose sign-out time is the second row's
        // day.
        if (mapList != null && mapList.size() > 0) {
            Attendance location = new Attendance();
            for (Map<String, String> map : mapList) {
                String type = map.get("signType");
                if ("1".equalsIgnoreCase(type)) {
                    location.setAttenSigninTime(map.get("day"));
                    location.setAttenSigninStatus(map.get("signStatus"));
                    location.setAttenSigninStatusDesc(map.get("note"));
                } else if ("2".equalsIgnoreCase(type)) {
                    location.setAttenSignoutTime(map.get("day"));
                    location.setAttenSignoutStatus(map.get("signStatus"));
                    location.setAttenSignoutStatusDesc(map.get("note"));
                }
            }
            data.setObj(location);
        }
        return data;
    }

    /**
     * Filters tasks by a send-time range and a set of statuses. packTaskStatus wraps each status
     * string, and a null or empty array sends an empty info list.
     */
    public NetInterfaceStatusDataStruct missionGet(String getstartTime, String getendTime, String[] stauts,
                                                   String backType) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("backType", backType);
        parmMap.put("send_startTime", getstartTime);
        parmMap.put("send_endTime", getendTime);
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", packTaskStatus(stauts));
        parmMap.put("infoList", info);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("missionGet");
        if (list != null && list.size() > 0) {
            ArrayList<Task> taskList = new ArrayList<Task>();
            // missionId becomes the task number, completeTime the end time and distributePerson
            // the sender. A row missing one of these keys leaves that field null.
            for (Object obj : list) {
                Task task = new Task();
                task.setTaskNumber((String) ((Map<?, ?>) obj).get("missionId"));
                task.setTaskContent((String) ((Map<?, ?>) obj).get("content"));
                task.setTaskType((String) ((Map<?, ?>) obj).get("missionType"));
                task.setTaskTitle((String) ((Map<?, ?>) obj).get("title"));
                task.setTaskSendPhone((String) ((Map<?, ?>) obj).get("telphone"));
                task.setTaskEndTime((String) ((Map<?, ?>) obj).get("completeTime"));
                task.setTaskStatus((String) ((Map<?, ?>) obj).get("status"));
                task.setTaskSendPerson((String) ((Map<?, ?>) obj).get("distributePerson"));
                task.setTaskSendTime((String) ((Map<?, ?>) obj).get("sendTime"));
                task.setInsteadOfSign((String) ((Map<?, ?>) obj).get("insteadOfSign"));

                taskList.add(task);
            }
            data.setObj(taskList);
        }
        return data;
    }

    /**
     * Sends the feedback records as serialized beans; the reply's id goes into obj unchanged.
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct missionGetAck(List<TaskFeedback> tasklist) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", tasklist);
        parmMap.put("infoList", info);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_GET_ACK, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap.get("id"));
        return data;
    }

    /**
     * Every TaskCustRel takes the requested missionId rather than a value from the reply. This
     * links each returned customer and visit time to that task.
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct missionCustInfoGet(String missionId) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("missionId", missionId);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_GET_CUSTOMER, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("missionGetCustomer");
        if (list != null && list.size() > 0) {
            ArrayList<TaskCustRel> taskcustList = new ArrayList<TaskCustRel>();
            for (Object obj : list) {
                TaskCustRel taskcust = new TaskCustRel();
                taskcust.setTaskNumber(missionId);
                taskcust.setCustNumber((String) ((Map<?, ?>) obj).get("customerId"));
                taskcust.setTaskVisitTime((String) ((Map<?, ?>) obj).get("visitTime"));
                taskcustList.add(taskcust);
            }
            data.setObj(taskcustList);
        }
        return data;
    }

    /**
     * 反馈信息获取
     * @param missionId 任务id
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct missionAckInfoGet(String missionId) {
        // The feedback rows keep the requested missionId. The server's id becomes the feedback
        // number, and backStatus, backTime, backContent and the back coordinates fill the
        // acknowledgement fields.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("missionId", missionId);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_GET_ACK_INFO, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("missionAckInfoGet");
        if (list != null && list.size() > 0) {
            ArrayList<TaskFeedback> feedList = new ArrayList<TaskFeedback>();
            for (Object obj : list) {
                TaskFeedback feedback = new TaskFeedback();
                feedback.setMissionId(missionId);
                feedback.setCustomerId((String) ((Map<?, ?>) obj).get("customerId"));
                feedback.setTaskFeedNumber((String) ((Map<?, ?>) obj).get("id"));
                feedback.setAck_stautus((String) ((Map<?, ?>) obj).get("backStatus"));
                feedback.setAck_time((String) ((Map<?, ?>) obj).get("backTime"));
                feedback.setAck_content((String) ((Map<?, ?>) obj).get("backContent"));
                feedback
                                .setAck_longitude((String) ((Map<?, ?>) obj).get("backLongitude"));
                feedback.setAck_latitude((String) ((Map<?, ?>) obj).get("backLatitude"));
                feedList.add(feedback);
            }
            data.setObj(feedList);
        }
        return data;
    }

    /**
     * On success, obj is the reply's missionId after it has passed through StringUtil.repNull.
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct missionActiveAck(List<TaskFeedback> tasklist) {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", tasklist);
        parmMap.put("infoList", info);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_ACTIVE_ACK, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(StringUtil.repNull((String) resultMap.get("missionId")));
        return data;
    }

    /**
     * Returns one TaskFeedback per row carrying only the mission id and its auditStatus; no
     * customer is read from these rows.
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct missionActiveGet() {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_ACTIVE_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("missionActiveGet");
        if (list != null && list.size() > 0) {
            ArrayList<TaskFeedback> feedList = new ArrayList<TaskFeedback>();
            for (Object obj : list) {
                TaskFeedback feedback = new TaskFeedback();
                feedback.setTaskFeedNumber((String) ((Map<?, ?>) obj).get("missionId"));
                feedback.setAck_stautus((String) ((Map<?, ?>) obj).get("auditStatus"));
                feedList.add(feedback);
            }
            data.setObj(feedList);
        }
        return data;
    }

    /**
     * Reads its rows from the missionActiveGet key of this action's reply. Besides the mission id
     * and auditStatus, it also keeps customerId on each feedback.
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct missionAckStatusGet() {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MISSION_ACK_STATUS_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("missionActiveGet");
        if (list != null && list.size() > 0) {
            ArrayList<TaskFeedback> feedList = new ArrayList<TaskFeedback>();
            for (Object obj : list) {
                TaskFeedback feedback = new TaskFeedback();
                feedback.setTaskFeedNumber((String) ((Map<?, ?>) obj).get("missionId"));
                feedback.setCustomerId((String) ((Map<?, ?>) obj).get("customerId"));
                feedback.setAck_stautus((String) ((Map<?, ?>) obj).get("auditStatus"));
                feedList.add(feedback);
            }
            data.setObj(feedList);
        }
        return data;
    }

    /**
     * 上传信息采集记录
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct infoTemplateUpload(List<InfoCollect> templatelist) {
        // The InfoCollect list is serialized whole, and the returned id goes into obj.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", templatelist);
        parmMap.put("infoList", info);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_INFO_TEMPLATE_UPLOAD, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap.get("id"));
        return data;
    }

    /**
     * 更新信息
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct infoTemplateUpdate(List<InfoCollect> templatelist) {
        // Sends the same body shape as infoTemplateUpload, but to the update action; the returned
        // id goes into obj.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", templatelist);
        parmMap.put("infoList", info);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_INFO_TEMPLATE_UPDATE, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap.get("id"));
        return data;
    }

    /**
     * 获取信息采集模板
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct infoTemplateGet() {
        // Downloads the information collection templates, rewrites the local template list and
        // returns the template fields as ExtInfoCollect items.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_INFO_TEMPLATE_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> listmodel = (List<?>) resultMap.get("templateInfo");
        if (listmodel != null && listmodel.size() > 0) {
            // The stored template list is cleared only when at least one template arrives, so an
            // empty reply keeps what was stored before.
            InfoCollectDbAdapter mInfoCollectDbAdapter = (InfoCollectDbAdapter) DatabaseMan
                            .getInstance(mcontext).getDbAdapter("InfoCollectDbAdapter");
            mInfoCollectDbAdapter.deleteInfoModelCountInfo();
            ArrayList<ExtInfoCollect> templatelist = new ArrayList<ExtInfoCollect>();
            // Each field of a template becomes an ExtInfoCollect tagged with the templateId and an
            // empty value. The fields of all templates gather in one list, and obj is set to that
            // list after each template that has fields. Each template's id and name are saved even
            // when it has no fields.
            for (Map<String, Object> map : (List<Map<String, Object>>) listmodel) {
                List<?> fieldlist = (List<?>) map.get("infoTemplate");
                String number = (String) map.get("templateId");
                String bussicodstr = (String) map.get("templateName");
                if (fieldlist != null && fieldlist.size() > 0) {
                    for (Object obj : fieldlist) {
                        ExtInfoCollect infoCollect = new ExtInfoCollect();
                        infoCollect.setId((String) ((Map<?, ?>) obj).get("key"));
                        infoCollect
                                        .setKey((String) ((Map<?, ?>) obj).get("keyName"));
                        infoCollect.setInfoModelId(number);
                        infoCollect.setValue("");// 加入默认空串
                        templatelist.add(infoCollect);
                    }
                    data.setObj(templatelist);
                }
                mInfoCollectDbAdapter.saveInfoModelCount(number, bussicodstr);
            }
        }
        return data;
    }

    /**
     * 公告获取
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct noticeGet() {
        // Fetches the current notices and maps each one to an Announce in obj, including the
        // accessory name, URL and file type.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_NOTICE_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> noticeList = (List<?>) resultMap.get("noticeGet");
        if (noticeList != null && noticeList.size() > 0) {
            ArrayList<Announce> list = new ArrayList<Announce>();
            for (Object noticeMap : noticeList) {
                Announce info = new Announce();
                info.setNumber((String) ((Map<?, ?>) noticeMap).get("noticeNo"));
                info.setTitle((String) ((Map<?, ?>) noticeMap).get("noticeTitle"));
                info.setContent((String) ((Map<?, ?>) noticeMap).get("content"));
                info.setStartTime((String) ((Map<?, ?>) noticeMap).get("validateStartTime"));
                info.setEndTime((String) ((Map<?, ?>) noticeMap).get("validateEndTime"));
                info.setAccessoryName((String) ((Map<?, ?>) noticeMap).get("accessoryName"));
                info.setAccessoryUrl((String) ((Map<?, ?>) noticeMap).get("accessoryUrl"));
                // The local accessory path is the same folder for every notice: the external
                // storage root, then the package name, then accessory. The file name is not part
                // of it.
                info.setAccessoryUrl_local(Environment.getExternalStorageDirectory() + "/"
                        + mcontext.getPackageName() + "/accessory");
                info.setFileType((String) ((Map<?, ?>) noticeMap).get("fileType"));
                list.add(info);
            }
            data.setObj(list);
        }
        return data;
    }

    /**
     * 上传公告阅读状态到服务器
     * @param number 公告编号
     * @param status 公告状态
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct noticePutStatus(String number, String status) {
        // number and status pass through StringUtil.repNull before sending. Only the status and
        // message come back.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("noticeNo", StringUtil.repNull(number));
        parmMap.put("status", StringUtil.repNull(status));
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_NOTICE_PUT_STATUS, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct mobileLogsUpload(String logs) {
        // The log text goes in systemLog with an empty busiLog. Here info is a single object, not
        // a list as in the location uploads.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        Map<String, String> info = new LinkedHashMap<String, String>();
        info.put("systemLog", logs);
        info.put("busiLog", "");
        batch.put("info", info);
        parmMap.put("infoList", batch);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MOBILE_LOGS_UPLOAD, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct workCalendar() {
        // Fetches the work calendar and builds a WorkCalendar from the holiday exceptions and the
        // weekly cycle rows.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_WORK_CALENDAR, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        // A WorkCalendar is returned in obj on every success, even when both lists are missing; in
        // that case neither list setter is called.
        WorkCalendar calendar = new WorkCalendar();
        ArrayList<WorkCalendar.Exception> exceptionList = new ArrayList<WorkCalendar.Exception>();
        List<?> exceptions = (List<?>) resultMap.get("exceptionList");
        if (exceptions != null && exceptions.size() > 0) {
            // Exception and Cycle are inner classes, so each entry is created through the calendar
            // instance. Every entry copies its day start and end times as text.
            for (Object obj : exceptions) {
                // 异常日历
                WorkCalendar.Exception excep = calendar.
                        new Exception();
                excep.setHoliday((String) ((Map<?, ?>) obj).get("holiday"));
                excep.setWorkType((String) ((Map<?, ?>) obj).get("workType"));
                excep.setDayStartTime((String) ((Map<?, ?>) obj).get("dayStartTime"));
                excep.setDayEndTime((String) ((Map<?, ?>) obj).get("dayEndTime"));
                exceptionList.add(excep);
            }
            calendar.setExceptionList(exceptionList);
        }

        ArrayList<WorkCalendar.Cycle> cycleList = new ArrayList<WorkCalendar.Cycle>();
        List<?> cycles = (List<?>) resultMap.get("cycleList");
        if (cycles != null && cycles.size() > 0) {
            for (Object obj : cycles) {
                // 周期
                WorkCalendar.Cycle cycle = calendar.
                        new Cycle();
                cycle.setSomeday((String) ((Map<?, ?>) obj).get("someday"));
                cycle.setDayStartTime((String) ((Map<?, ?>) obj).get("dayStartTime"));
                cycle.setDayEndTime((String) ((Map<?, ?>) obj).get("dayEndTime"));
                cycleList.add(cycle);
            }
            calendar.setCycleList(cycleList);
        }
        data.setObj(calendar);
        return data;
    }

    /**
     * 点击签到规则设置
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct signInOutRule() {
        // Fetches the attendance rule and its schedules and returns them as a flat list of
        // AttendanceRule objects.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_SIGN_IN_OUT_RULE, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        ArrayList<AttendanceRule> ruleList = new ArrayList<AttendanceRule>();
        String isChanged = (String) resultMap.get("isChanged");
        List<?> rule = (List<?>) resultMap.get("rule");
        if (rule != null && rule.size() > 0) {
            // Only the first rule is read. Its ruleId and ruleName are copied onto one
            // AttendanceRule per schedule. Times pass through StringUtil.repTime and every field
            // through repNull. The rule must contain a schedule list, because that list is
            // iterated directly.
            String ruleId = (String) ((Map<?, ?>) rule.get(0)).get("ruleId");// 签到规则Id
            String ruleName = (String) ((Map<?, ?>) rule.get(0)).get("ruleName");// 签到规则名称
            for (Object obj : (List<?>) ((Map<?, ?>) rule.get(0)).get("schedule")) {// 签到计划
                AttendanceRule attendanceRule = new AttendanceRule();
                String scheduleId = (String) ((Map<?, ?>) obj).get("scheduleId");// 计划Id
                String scheduleName = (String) ((Map<?, ?>) obj).get("scheduleName");// 计划名称
                String isOverDay = (String) ((Map<?, ?>) obj).get("isOverDay");// 是否跨天
                String dayStartTime = StringUtil.repTime((String) ((Map<?, ?>) obj).get("dayStartTime"));// 计划开始时间
                String dayEndTime = StringUtil.repTime((String) ((Map<?, ?>) obj).get("dayEndTime"));// 计划结束时间
                String signTime = (String) ((Map<?, ?>) obj).get("signTime");
                attendanceRule.setRuleId(StringUtil.repNull(ruleId));
                attendanceRule.setRuleName(StringUtil.repNull(ruleName));
                attendanceRule.setScheduleId(StringUtil.repNull(scheduleId));
                attendanceRule.setScheduleName(StringUtil.repNull(scheduleName));
                attendanceRule.setIsOverDay(StringUtil.repNull(isOverDay));
                attendanceRule.setDayStartTime(StringUtil.repNull(dayStartTime));
                attendanceRule.setDayEndTime(StringUtil.repNull(dayEndTime));
                attendanceRule.setSignTime(StringUtil.repNull(signTime));
                ruleList.add(attendanceRule);
            }
        }
        // On success obj is always a list; it is empty when no rule came back.
        data.setObj(ruleList);
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct attendanceRuleListGetResult(String ruleId) {
        // ruleId is sent only when it is non-null. The reply is not read, so callers get only the
        // status and message.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        if (ruleId != null) {
            parmMap.put("ruleId", ruleId);
        }
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_SIGN_GetResult, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct signInOutInfo(List<AttendanceRuleBean> tripList) {
        // The AttendanceRuleBean list is serialized whole, and the reply's resultInfo goes into
        // obj as received.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        batch.put("info", tripList);
        parmMap.put("infoList", batch);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_SIGN_INFO, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap.get("resultInfo"));
        return data;
    }

    /**
     * 考勤结果查询
     * @param beginDate 开始日期
     * @param endDate 结束日期
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct getAttendanceResult(String beginDate, String endDate) {
        // Queries attendance results between two dates and returns them in one ordered map, one
        // entry per sign result.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("beginDate", beginDate);
        parmMap.put("endDate", endDate);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_ATTENDANCE_RESULT_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        // Results are flattened from rule to schedule to result. Each entry repeats the rule's
        // name and signTime and the schedule's name and times, with every value passed through
        // repNull.
        Map<String, AttendanceResultSearch> attlist = new LinkedHashMap<String, AttendanceResultSearch>();
        List<?> listAttendance = (List<?>) resultMap.get("attendanceResult");
        if (listAttendance != null && listAttendance.size() > 0) {
            for (Object attendanceMap : listAttendance) {
                String ruleName = (String) ((Map<?, ?>) attendanceMap).get("ruleName");// 考勤规则名称
                String signTime = (String) ((Map<?, ?>) attendanceMap).get("signTime");
                List<?> listSchedule = (List<?>) ((Map<?, ?>) attendanceMap).get("scheduleInfo");// 排班的班次信息
                if (listSchedule != null && listSchedule.size() > 0) {
                    for (Object scheduleMap : listSchedule) {
                        String scheduleName = (String) ((Map<?, ?>) scheduleMap).get("scheduleName");// 排班名称
                        String dayStartTime = (String) ((Map<?, ?>) scheduleMap).get("dayStartTime");// 计划开始时间
                        String dayEndTime = (String) ((Map<?, ?>) scheduleMap).get("dayEndTime");// 计划结束时间
                        List<?> listResult = (List<?>) ((Map<?, ?>) scheduleMap).get("result");// 考勤结果
                        if (listResult != null && listResult.size() > 0) {
                            for (Object resultListMap : listResult) {
                                AttendanceResultSearch attendance = null;
                                String signType = (String) ((Map<?, ?>) resultListMap).get("signType");// 请求的类型
                                String signStatus = (String) ((Map<?, ?>) resultListMap).get("signStatus");// 请求结果
                                String isArea = (String) ((Map<?, ?>) resultListMap).get("isArea");// 考勤的区域
                                String locationDescription = (String) ((Map<?, ?>) resultListMap).get("locationDescription");// 定位信息
                                String addTime = (String) ((Map<?, ?>) resultListMap).get("addTime");// 请求发起时间
                                attendance = new AttendanceResultSearch();
                                attendance.setRuleName(StringUtil.repNull(ruleName));
                                attendance.setSignTime(StringUtil.repNull(signTime));
                                attendance.setScheduleName(StringUtil.repNull(scheduleName));
                                attendance.setDayStartTime(StringUtil.repNull(dayStartTime));
                                attendance.setDayEndTime(StringUtil.repNull(dayEndTime));
                                attendance.setSignType(StringUtil.repNull(signType));
                                attendance.setSignStatus(StringUtil.repNull(signStatus));
                                attendance.setIsArea(StringUtil.repNull(isArea));
                                attendance.setLocationDescription(StringUtil.repNull(locationDescription));
                                attendance.setAddTime(StringUtil.repNull(addTime));
                                // The key is signTime, a space and a random UUID. Several results
                                // under the same signTime therefore never replace one another, and
                                // the LinkedHashMap keeps server order. For example, two results
                                // with signTime T get the keys "T <uuid1>" and "T <uuid2>".
                                attlist.put(signTime + " " + UUID.randomUUID(),
                                                attendance);
                            }
                        }
                    }
                }
            }
            data.setObj(attlist);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct jobPlanRecordUpload(List<Visit_Record_UploadBean> customerlist) {
        // The visit records are serialized whole, and the result is returned without its status
        // being checked.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", customerlist);
        parmMap.put("infoList", info);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_visitRecordUpload_GET, parmMap, resultMap);
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct jobPlanRecordHandUpdate(List<Visit_Record_ManUploadBean> jobplanlist) {
        // Sends manual corrections of visit records in the same infoList.info shape; the status is
        // returned unchecked.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        batch.put("info", jobplanlist);
        parmMap.put("infoList", batch);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_visitRecordManUpload, parmMap, resultMap);
        return data;
    }

    @SuppressWarnings({"static-access", "unchecked"})
    public NetInterfaceStatusDataStruct getJobPlanRecord(String begindate, String endDate, JobPlanDbAdapter jobDbAdapter) {
        // The date range is sent as a one-element list of JobPlanGet_Record_UploadBean under
        // infoList.info.
        List<JobPlanGet_Record_UploadBean> jobrecdlist = new ArrayList<JobPlanGet_Record_UploadBean>();
        JobPlanGet_Record_UploadBean infoList = new JobPlanGet_Record_UploadBean();
        infoList.setBeginDate(begindate);
        infoList.setEndDate(endDate);
        jobrecdlist.add(infoList);
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("info", jobrecdlist);
        parmMap.put("infoList", info);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_visitRecordGet_GET, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("visitRecordGetList");
        if (list != null && list.size() > 0) {
            // Each returned visit is inserted right away through the jobDbAdapter passed in;
            // nothing is placed in obj.
            for (Object map : list) {
                JobPlanInfo record = new JobPlanInfo();
                String date = DateUtil.getDateFormat_String((String) (((Map<?, ?>) map).get("visitDate")));
                record.setVisitDate(date);
                record.setBeginTime((String) (((Map<?, ?>) map).get("beginTime")));
                record.setEndTime((String) (((Map<?, ?>) map).get("endTime")));
                record.setLongitude((String) (((Map<?, ?>) map).get("longitude")));
                record.setLatitude((String) (((Map<?, ?>) map).get("latitude")));
                String isnormal = (String) (((Map<?, ?>) map).get("isnormal"));
                record.setCustomer_complay((String) (((Map<?, ?>) map)
                                .get("corpName")));
                record.setCustomer_name((String) (((Map<?, ?>) map).get("name")));
                // A visit with a begin or end time is treated as normal: isnormal is forced to
                // "0", which gives jobplan_state "2". When both times are empty the server's
                // isnormal decides, "0" giving "2" and anything else "4". isnormal must then be
                // present, because it is trimmed. For example, beginTime "09:00" with isnormal "1"
                // gives "2", while both times empty with isnormal "1" gives "4".
                if (!StringUtil.isNull(record.getBeginTime())
                                || !StringUtil.isNull(record.getEndTime())) {
                    isnormal = "0";
                }
                record.setJobplan_state("0".equals(isnormal.trim()) ? "2" : "4");// 4为异常
                // Records that come from the server are stored as not reported ("0").
                record.setIsreported("0");
                jobDbAdapter.insertJobPlan(record);
            }
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public String getServerTime() {
        // Returns "" for any status other than "1". Otherwise it returns the servertime value,
        // which is null when that key is missing.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_SERVER_TIME, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return "";
        }
        String time = (String) resultMap.get("servertime");
        return time;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct productGet(String productGroupId) {
        // Downloads the products of one group, replaces the local product table with them and
        // returns them in obj.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("groupid", productGroupId);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_productGet, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> infoList = (List<?>) resultMap.get("infoList");
        if (infoList != null && infoList.size() > 0) {
            ProductCatalogDbAdapter productCatalogDbAdapter = (ProductCatalogDbAdapter) DatabaseMan
                            .getInstance(mcontext).getDbAdapter("ProductCatalogDbAdapter");
            // The product table is emptied only when the reply holds products, so a failed or
            // empty reply keeps the stored list.
            productCatalogDbAdapter.deleteProductTable();// 删除表中所有的数据
            ArrayList<ProductDirectorytoProductBean> list = new ArrayList<ProductDirectorytoProductBean>();
            for (Object infoMap : infoList) {
                ProductDirectorytoProductBean bean = new ProductDirectorytoProductBean();
                String templateid = (String) (((Map<?, ?>) infoMap).get("templateid"));
                String productid = (String) (((Map<?, ?>) infoMap).get("productid"));
                String productname = (String) (((Map<?, ?>) infoMap).get("productname"));
                String picurl = (String) (((Map<?, ?>) infoMap).get("pic"));
                String groupid = (String) (((Map<?, ?>) infoMap).get("groupid"));
                bean.setTemplateid(templateid);
                bean.setProductid(productid);
                bean.setProductname(productname);
                bean.setPicurl(picurl);
                bean.setGroupid(groupid);
                // Attribute values go to updateProductTemplatAttrKeyValue by key, and only when
                // they are non-blank. Each listed itemid is marked shown with "1". The product
                // beans in obj carry no attribute data.
                List<?> attrItemlist = (List<?>) (((Map<?, ?>) infoMap)
                                .get("info"));// 此为产品类型所对应的产品属性中的属性List
                if (attrItemlist != null && attrItemlist.size() > 0) {
                    for (Object attrItemMap : attrItemlist) {
                        ProductTemplatAttrBean attr = new ProductTemplatAttrBean();
                        attr.setTemplateid(templateid);
                        String key = (String) (((Map<?, ?>) attrItemMap).get("key"));
                        String value = (String) (((Map<?, ?>) attrItemMap)
                        		.get("value"));
                        if (!StringUtil.isNull(value)) {
                            // 产品属性有值时更新
                            productCatalogDbAdapter.updateProductTemplatAttrKeyValue(key, value);
                        }
                        List<?> optionsList = (List<?>) ((Map<?, ?>) attrItemMap).get("item");
                        if (optionsList != null && optionsList.size() > 0) {
                            for (Object optionsMap : optionsList) {
                                ProductTemplatAttrOptionsBean option = new ProductTemplatAttrOptionsBean();
                                option.setKey(key);
                                String itemid = (String) (((Map<?, ?>) optionsMap)
                                        .get("itemid"));
                                if (!StringUtil.isNull(itemid)) {
                                    // 标记该选项为显示
                                                productCatalogDbAdapter.updateProductTemplatAttrOptionIsshow(itemid, "1");
                                }
                            }
                        }
                    }
                }
                // Each product is saved after its attributes are processed, and it is also added
                // to the list returned in obj.
                productCatalogDbAdapter.saveProduct(bean);
                list.add(bean);
            }
            data.setObj(list);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct productTemplateGet() {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_productTemplateGet, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> infoList = (List<?>) resultMap.get("infoList");
        if (infoList != null && infoList.size() > 0) {
            ProductCatalogDbAdapter productCatalogDbAdapter = (ProductCatalogDbAdapter) DatabaseMan
                            .getInstance(mcontext).getDbAdapter("ProductCatalogDbAdapter");
            // The template table is emptied only when templates arrive. Each template is then
            // saved after its attributes, and each attribute after its options.
            productCatalogDbAdapter.deleteTemplateTable(); // 删除表中所有的数据
            for (Object infoMap : infoList) {
                ProductTemplatBean productCatalogBean = new ProductTemplatBean();
                String templateid = (String) (((Map<?, ?>) infoMap)
                                .get("templateid"));
                String templatename = (String) (((Map<?, ?>) infoMap)
                                .get("templatename"));
                String picneed = (String) (((Map<?, ?>) infoMap)
                                .get("picneed"));
                productCatalogBean.setTemplateid(templateid);
                productCatalogBean.setTemplatename(templatename);
                productCatalogBean.setPicneed(picneed);
                List<?> attrItemlist = (List<?>) (((Map<?, ?>) infoMap)
                                .get("info"));
                if (attrItemlist != null && attrItemlist.size() > 0) {
                    for (Object attrItemMap : attrItemlist) {
                        ProductTemplatAttrBean attr = new ProductTemplatAttrBean();
                        attr.setTemplateid(templateid);
                        String key = (String) (((Map<?, ?>) attrItemMap)
                                        .get("key"));
                        attr.setKey(key);
                        attr.setKeyname((String) (((Map<?, ?>) attrItemMap)
                                        .get("keyname")));
                        attr.setTypeid((String) (((Map<?, ?>) attrItemMap)
                                        .get("typeid")));
                        attr.setIsmust((String) (((Map<?, ?>) attrItemMap)
                                        .get("ismust")));
                        attr.setHint((String) (((Map<?, ?>) attrItemMap)
                                        .get("hint")));
                        List<?> optionsList = (List<?>) ((Map<?, ?>) attrItemMap)
                                        .get("options");
                        if (optionsList != null && optionsList.size() > 0) {

                            // Options are saved one at a time, keyed by the parent attribute's key
                            // together with their itemid and itemvalue.
                            for (Object optionsMap : optionsList) {
                                ProductTemplatAttrOptionsBean options = new ProductTemplatAttrOptionsBean();
                                options.setKey(key);
                                String itemid = (String) (((Map<?, ?>) optionsMap)
                                                .get("itemid"));
                                options.setItemid(itemid);
                                String itemvalue = (String) (((Map<?, ?>) optionsMap)
                                                .get("itemvalue"));
                                options.setItemvalue(itemvalue);
                                productCatalogDbAdapter
                                                .saveProductTemplatAttrOptions(options);
                            }
                        }
                        productCatalogDbAdapter.saveProductTemplatAttr(attr);
                    }
                }
                productCatalogDbAdapter.saveProductTemplat(productCatalogBean);
            }
        }
        return data;
    }

    /**
     * Directory nodes arrive as a flat list linked by selfnode and parentnode. After the directory
     * table is cleared they are stored as received, no tree is built here, and obj stays unset.
     */
    public NetInterfaceStatusDataStruct productGroupGet() {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_productGroupGet, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> infoList = (List<?>) resultMap.get("infoList");
        if (infoList != null && infoList.size() > 0) {
            ProductCatalogDbAdapter productCatalogDbAdapter = (ProductCatalogDbAdapter) DatabaseMan
                            .getInstance(mcontext).getDbAdapter("ProductCatalogDbAdapter");
            productCatalogDbAdapter.deleteProductDirTable(); // 删除表中所有的数据
            for (Object infoMap : infoList) {
                ProductDirectoryBean directorybean = new ProductDirectoryBean();
                String groupid = (String) (((Map<?, ?>) infoMap).get("groupid"));
                String groupname = (String) (((Map<?, ?>) infoMap)
                                .get("groupname"));
                String selfnode = (String) (((Map<?, ?>) infoMap)
                                .get("selfnode"));
                String parentnode = (String) (((Map<?, ?>) infoMap)
                                .get("parentnode"));
                String productcount = (String) (((Map<?, ?>) infoMap)
                                .get("productcount"));
                directorybean.setProduct_groupid(groupid);
                directorybean.setProduct_groupname(groupname);
                directorybean.setProduct_selfnode(selfnode);
                directorybean.setProduct_parentnode(parentnode);
                directorybean.setProduct_productcount(productcount);
                productCatalogDbAdapter.saveProductDirectory(directorybean);
            }
        }
        return data;
    }


    /**
     * Fetches today's attendance rule and time slots into an AttendanceSignOutBean.
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct attendanceRuleListGet() {
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_attendanceRuleListGet, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        // todayIsAttendance is copied even when attendanceInfo is missing, so a bean goes into obj
        // on every success.
        AttendanceSignOutBean mAttendanceBean = new AttendanceSignOutBean();

        //一、当天是否在考勤日
        String todayIsAttendance = (String) resultMap.get("todayIsAttendance");
        mAttendanceBean.todayIsAttendance = todayIsAttendance;

        //二、考勤班次信息
        Map<String, Object> attendanceInfo = (Map<String, Object>) resultMap.get("attendanceInfo");
        if (attendanceInfo != null && attendanceInfo.size() > 0) {
            String ruleId = (String) attendanceInfo.get("ruleId");//考勤规则编号唯一标识
            String ruleName = (String) attendanceInfo.get("ruleName");//考勤规则名称
            String needPic = (String) attendanceInfo.get("needPic");//是否需要拍照
            mAttendanceBean.ruleId = ruleId;
            mAttendanceBean.ruleName = ruleName;
            mAttendanceBean.needPic = needPic;

            //1、ruleTime考勤时间班次信息
            List<Map<String, Object>> ruleTime = (List<Map<String, Object>>) attendanceInfo.get("ruleTime");
            if (ruleTime != null && ruleTime.size() > 0) {
                for (Map<String, Object> map : ruleTime) {
                    AttendanceSignOutRuleTime infoBean = new AttendanceSignOutRuleTime();

                    String time_id = (String) map.get("time_id");//时间班次id
                    String start_time = (String) map.get("start_time");//签到时间
                    String end_time = (String) map.get("end_time");//签退时间

                    infoBean.timeId = time_id;
                    infoBean.start_time = start_time;
                    infoBean.end_time = end_time;
                    // ruleTimeList is created the first time a slot is added; it stays null when
                    // ruleTime is missing or empty.
                    if (mAttendanceBean.ruleTimeList == null) {
                        mAttendanceBean.ruleTimeList = new ArrayList<AttendanceSignOutRuleTime>();
                    }
                    mAttendanceBean.ruleTimeList.add(infoBean);
                }
            }

            //2、ruleAddr考勤地点班次信息
            List<Map<String, Object>> ruleAddr = (List<Map<String, Object>>) attendanceInfo.get("ruleAddr");
            if (ruleAddr != null && ruleAddr.size() > 0) {
                for (Map<String, Object> map : ruleAddr) {

                }
            }


        }


        data.setObj(mAttendanceBean);
        return data;
    }

    /**
     * A single sign record holding the rule, time slot, sign type, position and picture URL is
     * wrapped in a one-element list under infoList.info.
     */
    public NetInterfaceStatusDataStruct attendanceRuleUpload(String ruleId, String timeId, String signType, String longitude
            , String latitude, String picUrl) {
        List<AttendanceSignOutRuleTime> ruleTimeList = new ArrayList<AttendanceSignOutRuleTime>();
        AttendanceSignOutRuleTime attendanceRuleBean = new AttendanceSignOutRuleTime();
        attendanceRuleBean.ruleId = ruleId;
        attendanceRuleBean.timeId = timeId;
        attendanceRuleBean.signType = signType;
        attendanceRuleBean.longitude = longitude;
        attendanceRuleBean.latitude = latitude;
        attendanceRuleBean.picUrl = picUrl;
        ruleTimeList.add(attendanceRuleBean);

        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> infoList = new LinkedHashMap<String, Object>();
        infoList.put("info", ruleTimeList);
        parmMap.put("infoList", infoList);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_attendanceResultInfoUpload, parmMap, resultMap);
        // For any status other than "1", obj is a SignOutBean holding the reply's errorType and
        // outDistance when they are non-blank. After a call that never reached parsing, such as
        // one made with no network, both stay unset. On success obj is unset.
        if (data == null || !"1".equals(data.getStatus())) {
            SignOutBean mSignOutBean = new SignOutBean();
            String errorType = (String) resultMap.get("errorType");// 错误类型
            String outDistance = (String) resultMap.get("outDistance");// 当前位置距考勤范围的距离（单位：米）
            if (!StringUtil.isNull(errorType)) {
                mSignOutBean.errorType = errorType;
            }
            if (!StringUtil.isNull(outDistance)) {
                mSignOutBean.outDistance = outDistance;
            }
            data.setObj(mSignOutBean);

            return data;
        }

        return data;
    }

    /**
     * Sends an exception request for attendance: the same record shape as attendanceRuleUpload,
     * plus signStatus and reason.
     */
    public NetInterfaceStatusDataStruct attendanceRuleErrorInfoUpload(String ruleId, String timeId, String signType
            , String signStatus, String reason, String longitude, String latitude, String picUrl) {
        List<AttendanceSignOutRuleTime> ruleTimeList = new ArrayList<AttendanceSignOutRuleTime>();
        AttendanceSignOutRuleTime attendanceRuleBean = new AttendanceSignOutRuleTime();
        attendanceRuleBean.ruleId = ruleId;
        attendanceRuleBean.timeId = timeId;
        attendanceRuleBean.signType = signType;
        attendanceRuleBean.signStatus = signStatus;
        attendanceRuleBean.reason = reason;
        attendanceRuleBean.longitude = longitude;
        attendanceRuleBean.latitude = latitude;
        attendanceRuleBean.picUrl = picUrl;
        ruleTimeList.add(attendanceRuleBean);

        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> infoList = new LinkedHashMap<String, Object>();
        infoList.put("info", ruleTimeList);
        parmMap.put("infoList", infoList);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_attendanceResultErrorInfoUpload, parmMap, resultMap);

        data.setObj(data);
        return data;
    }

    /**
     * 判断该手机号跟随的simid在客户系统有无开户信息，如果有可以进行定位，如果未开户
     * 不能定位
     * @param simId 手机卡
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct mobileOpenAccount(String imei, String simId) {
        // The IMEI and SIM id come from the caller rather than from DeviceUtils, and phoneSystem
        // is always "1". The status is returned unchecked.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", imei);
        parmMap.put("simid", simId);
        parmMap.put("phoneSystem", "1");
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MOBILE_ISREG, parmMap, resultMap);
        return data;
    }

    /**
     * 验证定位认证码
     * @param verifyCode 验证码
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct verifyRegistCode(String imei, String verifyCode) {
        // Sends the IMEI supplied by the caller together with the registration code to be
        // verified.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", imei);
        parmMap.put("verifyRegistCode", verifyCode);
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_VERIFY_REGIST_CODE, parmMap, resultMap);
        // ONLY_GPS_LOC is set from LOCATION_ABILITY_TYPE whatever the status. "2" turns it on;
        // anything else, including the empty map left by a failed call, turns it off.
        if ("2".equals((String) resultMap.get("LOCATION_ABILITY_TYPE"))) {
            OnlocContants.ONLY_GPS_LOC = true;
        } else {
            OnlocContants.ONLY_GPS_LOC = false;
        }
        return data;
    }

    /**
     * 获取simid
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct getSimidByimei(String imei) {
        // On success obj is the whole decoded response map, including code and msg, and the caller
        // picks the SIM id from it.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", imei);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_SIMID_BY_IMEI, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        data.setObj(resultMap);
        return data;
    }

    /**
     * 获取定位方式，2为仅gps定位
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct getLocationAbilityTypeByimei() {
        // Unlike verifyRegistCode, this changes the flag only when the status is "1"; a failed
        // call leaves ONLY_GPS_LOC as it was. On success obj is the whole response map.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_LOCATION_ABILITY_TYPE_BY_IMEI, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        String locationtype = (String) resultMap.get("locationAbilityType");
        if (locationtype != null && "2".equals(locationtype)) {
            OnlocContants.ONLY_GPS_LOC = true;
        } else {
            OnlocContants.ONLY_GPS_LOC = false;
        }
        data.setObj(resultMap);
        return data;
    }

    /**
     * 获取手机注册状态
     * @param simId 手机卡
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct getMobileRegStatus(String simId) {
        // A null simId passes through StringUtil.repNull; the status is returned without the reply
        // being read.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("simid", StringUtil.repNull(simId));
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_GET_MOBILEREGSTATUS, parmMap, resultMap);
        return data;
    }

    /**
     * 坐标转换
     * @param longitude 经度
     * @param latitude 纬度
     * @param inType 源坐标类型
     * @param outType 目标坐标类型
     */
    public NetInterfaceStatusDataStruct transformLonLat(String imei, String longitude, String latitude, String inType, String outType) {
        // longitude and latitude must be non-null, because they are logged and joined as
        // "lon,lat"; for example "116.40" and "39.90" become "116.40,39.90". The reply map is not
        // read, so only code and msg reach the caller.
        Logger.d(AppConfig2.logTag, "转换前的经纬度=" + longitude + "," + latitude);
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", imei);
        parmMap.put("lonlat", longitude.concat(",").concat(latitude));//经度和纬度采用","隔开
        parmMap.put("inType", inType);
        parmMap.put("outType", outType);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_LONGITUDE_LATITUDE_CODE, parmMap, resultMap);
        return data;
    }

    /**
     * 上传手机的状态
     */
    public NetInterfaceStatusDataStruct uploadMobileStatus() {
        // Unlike the other actions, no imei is sent. The body holds only the Wi-Fi, GPS and
        // network checks from DeviceUtils and an empty locationRuleId.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("wifi", DeviceUtils.checkWiFiActive(mcontext));
        parmMap.put("gps", DeviceUtils.checkGPSIsOpen(mcontext));
        parmMap.put("netStatus", DeviceUtils.checkNetworkConnected(mcontext));
        parmMap.put("locationRuleId", "");
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_MOBILE_STATUS, parmMap, resultMap);
        return data;
    }

    /**
     * 上传客户授权定位状态
     */
    public NetInterfaceStatusDataStruct mobileLocAuthUpload(String loc_auth) {
        // Sends the authorisation state for location as auth_loc next to the IMEI; the status is
        // returned unchecked.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        parmMap.put("auth_loc", loc_auth);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_mobileLocAuthUpload, parmMap, resultMap);
        return data;
    }

    /**
     * 获取授权状态
     */
    @SuppressWarnings("unchecked")
    public NetInterfaceStatusDataStruct mobileLocAuthGet() {
        // The loc_auth value is returned through setMessage, in place of the server's msg, rather
        // than through obj.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_mobileLocAuthGet, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        String loc_auth = (String) resultMap.get("loc_auth");
        data.setMessage(loc_auth);
        return data;
    }

    /**
     * 获取定位日志
     */
    @SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct mobileLocLogGet() {
        // Each pending log request becomes a MobileLocLogBean whose log_id is the server id. obj
        // stays unset when the list is missing or empty.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_mobileLocLogGet, parmMap, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("mobileLocLogList");
        if (list != null && list.size() > 0) {
            List<MobileLocLogBean> mobileLocLogList = new ArrayList<MobileLocLogBean>();
            for (Object obj : list) {
                MobileLocLogBean mobileLocLogBean = new MobileLocLogBean();
                String id = (String) ((Map<?, ?>) obj).get("id");
                String sim_id = (String) ((Map<?, ?>) obj).get("sim_id");
                String log_type = (String) ((Map<?, ?>) obj).get("log_type");
                String fetch_date = (String) ((Map<?, ?>) obj).get("fetch_date");
                mobileLocLogBean.setLog_id(id);
                mobileLocLogBean.setSim_id(sim_id);
                mobileLocLogBean.setLog_type(log_type);
                mobileLocLogBean.setFetch_date(fetch_date);
                mobileLocLogList.add(mobileLocLogBean);
            }
            data.setObj(mobileLocLogList);
        }
        return data;
    }

    /**
     * 上传定位日志的上传状态
     */
    public NetInterfaceStatusDataStruct mobileLocLogUploadStatus(List<MobileLocLogBean> mobileLocLogList) {
        // A null log path is sent as "", so each entry always has log_path. Null or empty input
        // sends infoList as an empty object.
        Map<String, Object> parmMap = new LinkedHashMap<String, Object>();
        parmMap.put("imei", DeviceUtils.getIMEI(mcontext));
        Map<String, Object> batch = new LinkedHashMap<String, Object>();
        if (mobileLocLogList != null && mobileLocLogList.size() > 0) {
            List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
            for (MobileLocLogBean mobileLocLogBean : mobileLocLogList) {
                Map<String, String> info = new LinkedHashMap<String, String>();
                info.put("id", mobileLocLogBean.getLog_id());
                info.put("fetch_status", mobileLocLogBean.getFetch_status());
                String path = "";
                if (mobileLocLogBean.getLog_path() != null) {
                    path = mobileLocLogBean.getLog_path();
                }
                info.put("log_path", path);
                infoList.add(info);
            }
            batch.put("info", infoList);
        }
        parmMap.put("infoList", batch);
        LinkedHashMap<String, Object> resultMap = new LinkedHashMap<String, Object>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_mobileLocLogUploadStatus, parmMap, resultMap);
        return data;
    }


    /**
     * Performs one request for every action above. It builds the body from map, posts it to
     * service, and on a parsable reply copies the response object into resultMap. It returns a
     * status holder with code and message; "2" means no network or unusable data and "-999" means
     * an exception.
     */
    @SuppressWarnings("unchecked")
    private NetInterfaceStatusDataStruct callService(String service,
                                                     Map<String, Object> map, Map<String, Object> resultMap) {
        // A new status holder for each call; its status stays null until one of the branches below
        // sets it.
        NetInterfaceStatusDataStruct data = new NetInterfaceStatusDataStruct();

        if (!(networkStatusCheck.isMobileConnected())
                        && !(networkStatusCheck.isWifiConnected())) {
            // With neither mobile data nor Wi-Fi connected, status "2" and the no-network message
            // are returned before anything is serialized or sent.
            data.setStatus("2");
            data.setMessage(mcontext.getString(R.string.sync_msg_no_network));
            return data;
        }

        String json = "";
        String requestBodyLog = "";
        try {
            // This JSON text is logged. The URL-encoded GBK form built next is the plain request
            // body, and it is replaced by the encrypted form below when the URL contains "true".
            json = JsonCore.bean2Json(map);
            requestBodyLog = "requestJson={\"request\":"
                            + URLEncoder.encode(json, "GBK") + "}";
        } catch (UnsupportedEncodingException e) {
            // If the encoding fails, the status and message are set and the body is emptied, but
            // the call goes on. A parsed reply later replaces this status, while an empty reply
            // keeps this message.
            AnalyticsAgent.logException(mcontext,e);
            data.setStatus("2");
            data.setMessage(mcontext
                    .getString(R.string.tip_network_error));
            requestBodyLog = "";
        }
        String res = "";

        // 日志按每段1000个字符分段输出
        int j1 = json.length() % 1000 == 0 ? json.length()
                / 1000 : json.length()
                / 1000 + 1;
        // j1 is the ceiling of length/1000, so no logged piece exceeds 1000 characters. For
        // example, 2500 characters give 3 pieces (0–1000, 1000–2000 and 2000–2500), 2000
        // characters give 2, and an empty string logs nothing.
        for (int i = 0; i < j1; i++) {
            int startPonit = i * 1000;
            int endPonit = (i + 1) * 1000 > json.length() ? json
                    .length() : (i + 1) * 1000;
            Logger.d(AppConfig2.logTag,
                            "reqSrc:" + j1 + ":" + i + ":"
                                            + json.substring(startPonit, endPonit));
        }

        int j12 = requestBodyLog.length() % 1000 == 0 ? requestBodyLog
                .length() / 1000
                : requestBodyLog.length() / 1000;

        Logger.d(AppConfig2.logTag, "url:" + service);

        try {
            // 加密接口：请求体加密，响应解密
            if (!StringUtils.isEmpty(service)) {
                // The encrypted body is requestJson= followed by CryptoUtil.encryptText applied to
                // {"request":<json>} in GBK with OnconServiceClient.encryptKey. Unlike the plain
                // form, the JSON is not URL-encoded first.
                if (service.indexOf("true") != -1) {
                    requestBodyLog = "requestJson=".concat(CryptoUtil.encryptText("{\"request\":" + json + "}", OnconServiceClient.encryptKey, "GBK"));
                }
            }
            // The body is posted as GBK bytes. For encrypted actions, a non-empty reply is trimmed
            // and decrypted with the same key before it is parsed.
            res = httpPostCoreJava.sendPost(service, requestBodyLog.getBytes("GBK"));
            if (!StringUtils.isEmpty(res)) {
                if (!StringUtils.isEmpty(service)) {
                    if (service.indexOf("true") != -1) {
                        res = CryptoUtil.decrypt(res.trim(), OnconServiceClient.encryptKey);
                    }
                }
            }
            // For an encrypted action, an empty reply is only logged here; the check further down
            // then treats it as missing data.
            if (StringUtils.isEmpty(res) && !StringUtils.isEmpty(service)) {
                if (service.indexOf("true") != -1) {
                    Logger.e(AppConfig2.logTag, service + " 类型接口加密响应失败");
                }
            }
        } catch (IllegalArgumentException e) {
            // Any exception while encrypting, posting or decrypting ends the call with status
            // "-999" and the network error message, and nothing is parsed.
            AnalyticsAgent.logException(mcontext,e);
            data.setStatus("-999");
            data.setMessage(mcontext
                    .getString(R.string.tip_network_error));
            return data;
        } catch (Exception e) {
            AnalyticsAgent.logException(mcontext,e);
            data.setStatus("-999");
            data.setMessage(mcontext
                    .getString(R.string.tip_network_error));
            return data;
        }

        // A null reply is replaced through StringUtil.repNull before its length is used for the
        // logging below.
        if (res == null) {
            res = StringUtil.repNull(res);
        }

        // The reply is logged in pieces of at most 1000 characters, using the same ceiling count
        // as the request.
        int j2 = res.length() % 1000 == 0 ? res.length()
                / 1000 : res.length() / 1000 + 1;
        for (int i = 0; i < j2; i++) {
            int startPonit = i * 1000;
            int endPonit = (i + 1) * 1000 > res.length() ? res
                    .length() : (i + 1) * 1000;
            Logger.d(AppConfig2.logTag,
                            "res:" + j2 + ":" + i + ":"
                                            + res.substring(startPonit, endPonit));
        }

        // A reply that StringUtil.isNetNull rejects gives status "2". A message already set, such
        // as the encoding error, is kept; otherwise the data error message is used.
        if (StringUtil.isNetNull(res)) {
            data.setStatus("2");
            if (StringUtil.isNull(data.getMessage())) {
                data.setMessage(mcontext.getString(R.string.tip_network_data_error));
            } else {
                data.setMessage(data.getMessage());
            }
        } else {
            try {
                // The reply must be a JSON object with a non-empty "response" object. All of its
                // entries are copied into resultMap, which is how callers read fields such as
                // customerId; code becomes the status and msg the message. For example,
                // {"response":{"code":"1","msg":"ok","id":"7"}} gives status "1" and id "7" in
                // resultMap.
                Object obj = JsonCore.getObject(res);
                Map<?, ?> parentMap = (Map<?, ?>) obj;
                parentMap = (Map<?, ?>) parentMap.get("response");
                if (parentMap != null && parentMap.size() > 0) {
                    resultMap.putAll((Map<? extends String, ?>) parentMap);
                    data.setStatus((String) parentMap.get("code"));
                    data.setMessage(StringUtil.repNull((String) parentMap
                                    .get("msg")));
                } else {
                    data.setStatus("2");
                    data.setMessage(mcontext.getString(R.string.tip_network_data_error));
                }
            } catch (Exception e) {
                // Any failure while parsing or casting, such as a reply that is not an object or a
                // code that is not a string, gives status "2" with the data error message.
                Logger.e(AppConfig2.logTag, e.getMessage(), e);
                data.setStatus("2");
                data.setMessage(mcontext.getString(R.string.tip_network_data_error));
                AnalyticsAgent.logException(mcontext,e);
            }
        }

        return data;
    }

    /**
     * Forwards to HttpPostCoreJava.close for the poster that every call of this instance shares.
     */
    public void close() {
        httpPostCoreJava.close();
    }

    /**
     * Builds the key/value list used by both add and update. Blank fields are left out, but
     * headPic is always present: the Base64 of the icon bytes, or "" when there is no icon. Custom
     * attributes follow in their stored order, each using its _id as key.
     */
    private ArrayList<KeyValue> packCust2KV(CustomerInfo customerInfo) {
        ArrayList<KeyValue> list = new ArrayList<KeyValue>();
        if (!StringUtil.isNull(customerInfo.getName())) {
            KeyValue info = new KeyValue();
            info.setKey("name");
            info.setValue(customerInfo.getName());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getAddress())) {
            KeyValue info = new KeyValue();
            info.setKey("corpAddress");
            info.setValue(customerInfo.getAddress());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getCompany())) {
            KeyValue info = new KeyValue();
            info.setKey("corpName");
            info.setValue(customerInfo.getCompany());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getSim())) {
            KeyValue info = new KeyValue();
            info.setKey("simId");
            info.setValue(customerInfo.getSim());
            list.add(info);
        }
        if (customerInfo.getIconBy() != null) {
            KeyValue info = new KeyValue();
            info.setKey("headPic");
            info.setValue(Base64.encodeBytes(customerInfo
                    .getIconBy()));
            list.add(info);
        } else {
            KeyValue info = new KeyValue();
            info.setKey("headPic");
            info.setValue("");
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getPost())) {
            KeyValue info = new KeyValue();
            info.setKey("jobTitle");
            info.setValue(customerInfo.getPost());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getTelephone())) {
            KeyValue info = new KeyValue();
            info.setKey("corpTelephone");
            info.setValue(customerInfo.getTelephone());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getEmail())) {
            KeyValue info = new KeyValue();
            info.setKey("email");
            info.setValue(customerInfo.getEmail());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getLongitude())) {
            KeyValue info = new KeyValue();
            info.setKey("longitude");
            info.setValue(customerInfo.getLongitude());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getLatitude())) {
            KeyValue info = new KeyValue();
            info.setKey("latitude");
            info.setValue(customerInfo.getLatitude());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getCustomNo())) {
            KeyValue info = new KeyValue();
            info.setKey("customNo");
            info.setValue(customerInfo.getCustomNo());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getProvince())) {
            KeyValue info = new KeyValue();
            info.setKey("province");
            info.setValue(customerInfo.getProvince());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getTrade())) {
            KeyValue info = new KeyValue();
            info.setKey("trade");
            info.setValue(customerInfo.getTrade());
            list.add(info);
        }
        if (!StringUtil.isNull(customerInfo.getCustomType())) {
            KeyValue info = new KeyValue();
            info.setKey("customType");
            info.setValue(customerInfo.getCustomType());
            list.add(info);
        }
        if (customerInfo.getAttrLength() > 0) {
            for (int i = 0; i < customerInfo.getAttrLength(); i++) {
                KeyValue info = new KeyValue();
                info.setKey(customerInfo.getAttrInfo(i)._id);
                info.setValue(customerInfo.getAttrInfo(i).value);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Wraps each status string in a TaskStatus in array order. Null or empty input gives an empty
     * list, which is still sent.
     */
    private ArrayList packTaskStatus(String[] status) {
        ArrayList list = new ArrayList();
        if (status != null && status.length > 0) {
            for (int i = 0; i < status.length; i++) {
                TaskStatus ts = new TaskStatus();
                ts.setStaus(status[i]);
                list.add(ts);
            }
        }
        return list;
    }

    /**
     * Asks for the latest positions of the given employees and returns them as LocInfo objects in
     * map coordinates. Identification here uses simId and idCode instead of imei.
     */
    public NetInterfaceStatusDataStruct positionInfoQuery(String simId, String imei, String[] empMobileNos) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("simId", simId);
        param.put("idCode", imei);
        Map<String, Object> infoListMap = new LinkedHashMap<>();
        // Null or empty empMobileNos sends infoList as an empty object with no info key.
        if (empMobileNos != null && empMobileNos.length > 0) {
            List<Map<String, String>> infoList = new ArrayList<>();
            for (String empMobileNo : empMobileNos) {
                Map<String, String> info = new LinkedHashMap<>();
                info.put("empMobileNo", empMobileNo);
                infoList.add(info);
            }
            infoListMap.put("info", infoList);
        }
        param.put("infoList", infoListMap);

        Map<String, Object> resultMap = new LinkedHashMap<>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_positionInfoQuery, param, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("positions");
        List<LocInfo> locList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // One Baidu map SDK converter set to GPS input is reused for all rows. With the Baidu
            // map each point is converted to Baidu coordinates. Otherwise the raw values are kept
            // and passed through Wgs2Mars.convert when GoogleMapManager.isInChina is true.
            CoordinateConverter coordinateConverter = new CoordinateConverter();
            coordinateConverter.from(CoordinateConverter.CoordType.GPS);
            for (Object obj : list) {
                LocInfo locInfo = new LocInfo();
                locInfo.empId = (String) ((Map<?, ?>) obj).get("empId");
                locInfo.empName = (String) ((Map<?, ?>) obj).get("empName");
                locInfo.empMobileNo = (String) ((Map<?, ?>) obj).get("empMobileNo");
                String longitude = (String) ((Map<?, ?>) obj).get("longitude");
                String latitude = (String) ((Map<?, ?>) obj).get("latitude");
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
                        // LatLng takes latitude first, so the server's values are passed in that
                        // order. Non-numeric text makes parseDouble throw out of this method.
                        coordinateConverter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                        LatLng coord = coordinateConverter.convert();
                        locInfo.longitude = coord.longitude;
                        locInfo.latitude = coord.latitude;
                    } else {
                        locInfo.longitude = Double.parseDouble(longitude);
                        locInfo.latitude = Double.parseDouble(latitude);
                        if (GoogleMapManager.isInChina(locInfo.latitude, locInfo.longitude)) {
                            double[] l = Wgs2Mars.convert(locInfo.longitude, locInfo.latitude);
                            locInfo.longitude = l[0];
                            locInfo.latitude = l[1];
                        }
                    }
                } else {
                    // Rows without a longitude or latitude get 0,0 rather than being dropped.
                    locInfo.longitude = 0;
                    locInfo.latitude = 0;
                }
                locInfo.locationTime = (String) ((Map<?, ?>) obj).get("locationTime");
                locInfo.locationType = (String) ((Map<?, ?>) obj).get("locationType");
                locInfo.positionType = (String) ((Map<?, ?>) obj).get("positionType");
                locInfo.poiName = (String) ((Map<?, ?>) obj).get("poiName");
                locInfo.formattedAddress = (String) ((Map<?, ?>) obj).get("formattedAddress");
                locList.add(locInfo);

            }
        }
        // On success obj is always a list; it is empty when positions is missing.
        data.setObj(locList);
        return data;
    }

    /**
     * Returns one employee's track for a date, converted to map coordinates in the same way as
     * positionInfoQuery.
     */
    public NetInterfaceStatusDataStruct positionLogQuery(String simId, String imei, String empMobileNo, String queryDate) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("simId", simId);
        param.put("idCode", imei);
        param.put("empMobileNo", empMobileNo);
        param.put("queryDate", queryDate);

        Map<String, Object> resultMap = new LinkedHashMap<>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_positionLogQuery, param, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("positions");
        List<LocInfo> locList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            int count = list.size();
            CoordinateConverter coordinateConverter = new CoordinateConverter();
            coordinateConverter.from(CoordinateConverter.CoordType.GPS);
            int i = 0;
            for (Object obj : list) {
                LocInfo locInfo = new LocInfo();
                // Each point gets type 1, its 0-based position in the reply as index and the total
                // as count. For example, three points get indexes 0, 1 and 2 with count 3.
                locInfo.type = 1;
                locInfo.index = i;
                locInfo.count = count;
                locInfo.empId = (String) ((Map<?, ?>) obj).get("empId");
                locInfo.empName = (String) ((Map<?, ?>) obj).get("empName");
                locInfo.empMobileNo = (String) ((Map<?, ?>) obj).get("empMobileNo");
                String longitude = (String) ((Map<?, ?>) obj).get("longitude");
                String latitude = (String) ((Map<?, ?>) obj).get("latitude");
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
                        coordinateConverter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                        LatLng coord = coordinateConverter.convert();
                        locInfo.longitude = coord.longitude;
                        locInfo.latitude = coord.latitude;
                    } else {
                        locInfo.longitude = Double.parseDouble(longitude);
                        locInfo.latitude = Double.parseDouble(latitude);
                        if (GoogleMapManager.isInChina(locInfo.latitude, locInfo.longitude)) {
                            double[] l = Wgs2Mars.convert(locInfo.longitude, locInfo.latitude);
                            locInfo.longitude = l[0];
                            locInfo.latitude = l[1];
                        }
                    }
                } else {
                    locInfo.longitude = 0;
                    locInfo.latitude = 0;
                }
                locInfo.locationTime = (String) ((Map<?, ?>) obj).get("locationTime");
                locInfo.locationType = (String) ((Map<?, ?>) obj).get("locationType");
                locInfo.positionType = (String) ((Map<?, ?>) obj).get("positionType");
                locInfo.poiName = (String) ((Map<?, ?>) obj).get("poiName");
                locInfo.formattedAddress = (String) ((Map<?, ?>) obj).get("formattedAddress");
                locList.add(locInfo);
                i++;

            }
        }
        data.setObj(locList);
        return data;
    }

    /**
     * Returns the detailed track log for one employee and date. Each point adds next time, online
     * status, stay minutes and error text, and the index is left unset in the first pass.
     */
    public NetInterfaceStatusDataStruct positionDetailLogQuery(String simId, String imei, String empMobileNo, String queryDate, String queryType) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("simId", simId);
        param.put("idCode", imei);
        param.put("empMobileNo", empMobileNo);
        param.put("queryDate", queryDate);
        param.put("queryType", queryType);

        Map<String, Object> resultMap = new LinkedHashMap<>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_positionDetailLogQuery, param, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("positions");
        List<LocInfo> locList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            int count = list.size();
            CoordinateConverter coordinateConverter = new CoordinateConverter();
            coordinateConverter.from(CoordinateConverter.CoordType.GPS);
            for (Object obj : list) {
                LocInfo locInfo = new LocInfo();
                locInfo.type = 1;
                locInfo.count = count;
                locInfo.empId = (String) ((Map<?, ?>) obj).get("empId");
                locInfo.empName = (String) ((Map<?, ?>) obj).get("empName");
                locInfo.empMobileNo = (String) ((Map<?, ?>) obj).get("empMobileNo");
                String longitude = (String) ((Map<?, ?>) obj).get("longitude");
                String latitude = (String) ((Map<?, ?>) obj).get("latitude");
                if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                    if (MapLocator.mapType.equals("MAP_TYPE_BAIDU")) {
                        coordinateConverter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                        LatLng coord = coordinateConverter.convert();
                        locInfo.longitude = coord.longitude;
                        locInfo.latitude = coord.latitude;
                    } else {
                        locInfo.longitude = Double.parseDouble(longitude);
                        locInfo.latitude = Double.parseDouble(latitude);
                        if (GoogleMapManager.isInChina(locInfo.latitude, locInfo.longitude)) {
                            double[] l = Wgs2Mars.convert(locInfo.longitude, locInfo.latitude);
                            locInfo.longitude = l[0];
                            locInfo.latitude = l[1];
                        }
                    }
                } else {
                    locInfo.longitude = 0;
                    locInfo.latitude = 0;
                }
                locInfo.locationTime = (String) ((Map<?, ?>) obj).get("locationTime");
                locInfo.locationNextTime = (String) ((Map<?, ?>) obj).get("locationNextTime");
                locInfo.locationType = (String) ((Map<?, ?>) obj).get("locationType");
                locInfo.positionType = (String) ((Map<?, ?>) obj).get("positionType");
                locInfo.poiName = (String) ((Map<?, ?>) obj).get("poiName");
                locInfo.formattedAddress = (String) ((Map<?, ?>) obj).get("formattedAddress");
                locInfo.onlineStatus = (String) ((Map<?, ?>) obj).get("onlineStatus");
                locInfo.stayMinute = (String) ((Map<?, ?>) obj).get("stayMinute");
                locInfo.errorDesc = (String) ((Map<?, ?>) obj).get("errorDesc");
                locList.add(locInfo);

            }
            // 从后往前为在线的点编号
            int i = 0;
            // Online points ("1") are numbered from the last one backwards, starting at 1, while
            // the others keep their default index. For example, statuses [1,0,1,1] give index 3 to
            // the first point and 2 and 1 to the last two.
            for (int j = locList.size() - 1; j >= 0; j--) {
                LocInfo info = locList.get(j);
                if ("1".equalsIgnoreCase(info.onlineStatus)) {
                    info.index = ++i;
                }
            }
        }
        data.setObj(locList);
        return data;
    }

    /**
     * Contacts are read from the positions key of this reply, each giving empId, name and mobile;
     * obj is always a list on success.
     */
    public NetInterfaceStatusDataStruct onlocContactsQuery(String simId, String imei) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("simId", simId);
        param.put("idCode", imei);


        Map<String, Object> resultMap = new LinkedHashMap<>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_onlocContactsQuery, param, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        List<?> list = (List<?>) resultMap.get("positions");
        List<ContactInfo> contactList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (Object obj : list) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.empId = (String) ((Map<?, ?>) obj).get("empId");
                contactInfo.name = (String) ((Map<?, ?>) obj).get("empName");
                contactInfo.mobile = (String) ((Map<?, ?>) obj).get("empMobileNo");
                contactList.add(contactInfo);
            }
        }
        data.setObj(contactList);
        return data;
    }

    /**
     * Rebuilds orgnization from the server's department tree: departments and members are linked
     * to their parents, the given members are marked selected, and department selection carries
     * over from before.
     */
    public NetInterfaceStatusDataStruct getDepTreeBySimid(String simId, Orgnization orgnization, ArrayList<String> selectedIds) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("simId", simId);

        Map<String, Object> resultMap = new LinkedHashMap<>();
        NetInterfaceStatusDataStruct data = callService(ADDRESS + URL_getDepTreeBySimid, param, resultMap);
        if (data == null || !"1".equals(data.getStatus())) {
            return data;
        }
        // The previous departments are copied before the organization is cleared, so their
        // selection can be carried over by deptid at the end. Clearing happens only on status "1";
        // a failed call leaves the old tree in place.
        ArrayList<DepartmentData> oldDataList = new ArrayList<>();
        oldDataList.addAll(orgnization.allDepts);
        orgnization.depts.clear();
        orgnization.members.clear();
        orgnization.allDepts.clear();
        orgnization.allMembers.clear();
        Map<String, DepartmentData> tmpDeptDataMap = new HashMap<>();
        Map<String, MemberData> tmpMemDataMap = new HashMap<>();
        List<?> list = (List<?>) resultMap.get("depList");
        if (list != null && list.size() > 0) {
            for (Object obj : list) {
                String nodeType = (String) ((Map<?, ?>) obj).get("nodeType");
                // Rows with nodeType "1" are departments and rows with "2" are members; other
                // types are skipped.
                if ("1".equals(nodeType)) {
                    DepartmentData departmentData = new DepartmentData();
                    String depParentNode = (String) ((Map<?, ?>) obj).get("depParentNode");
                    String depSelfNode = (String) ((Map<?, ?>) obj).get("depSelfNode");
                    // A department whose own node is "-1" is left out of the tree.
                    if ("-1".equals(depSelfNode)) {
                        continue;
                    }
                    departmentData.deptid = depSelfNode;
                    departmentData.deptab = (String) ((Map<?, ?>) obj).get("nodeName");
                    // A parent of "root" is stored as "0", which marks a top-level department in
                    // the linking pass.
                    if ("root".equals(depParentNode)) {
                        departmentData.parentid = "0";
                    } else {
                        departmentData.parentid = depParentNode;
                    }
                    tmpDeptDataMap.put(departmentData.deptid, departmentData);
                    orgnization.allDepts.add(departmentData);
                } else if ("2".equals(nodeType)) {
                    String msisdn = (String) ((Map<?, ?>) obj).get("msisdn");
                    MemberData memberData = new MemberData();
                    memberData.mobile = msisdn;
                    memberData.empid = (String) ((Map<?, ?>) obj).get("nodeId");
                    memberData.name = (String) ((Map<?, ?>) obj).get("nodeName");
                    String depSelfNode = (String) ((Map<?, ?>) obj).get("depSelfNode");
                    // A member whose department is "root" gets deptid "0" and is attached directly
                    // to the organization below.
                    if ("root".equals(depSelfNode)) {
                        memberData.deptid = "0";
                    } else {
                        memberData.deptid = depSelfNode;
                    }
                    // Members are indexed by mobile number, so selectedIds holds mobile numbers.
                    // Two members with the same number leave only the later one in the index,
                    // though both stay in allMembers.
                    tmpMemDataMap.put(memberData.mobile, memberData);
                    orgnization.allMembers.add(memberData);
                }
            }

            // Linking runs after all rows are read, so a child may come before its parent in the
            // reply. A department whose parent id is not among the received departments stays in
            // allDepts but is attached nowhere.
            for (DepartmentData departmentData : orgnization.allDepts) {
                if ("0".equals(departmentData.parentid)) {
                    orgnization.depts.add(departmentData);
                } else {
                    DepartmentData tmpDepart = tmpDeptDataMap.get(departmentData.parentid);
                    if (tmpDepart != null) {
                        departmentData.parentDept = tmpDepart;
                        tmpDepart.depts.add(departmentData);
                    }
                }
            }

            // Members go to the top level when deptid is "0", and otherwise to their department. A
            // member whose department was not received stays only in allMembers.
            for (MemberData memberData : orgnization.allMembers) {
                if ("0".equals(memberData.deptid)) {
                    orgnization.members.add(memberData);
                } else {
                    DepartmentData tmpDepart = tmpDeptDataMap.get(memberData.deptid);
                    if (tmpDepart != null) {
                        memberData.parentDept = tmpDepart;
                        tmpDepart.members.add(memberData);
                    }
                }
            }
            // Selection is set on each listed member that is found, and ids with no match are
            // ignored. selectedIds must be non-null, because it is iterated directly.
            for (String id : selectedIds) {
                MemberData selectedMember = tmpMemDataMap.get(id);
                if (selectedMember != null) {
                    selectedMember.select(true);
                }
            }
            // A department takes the isSelected value of the old department with the same deptid,
            // and new departments keep their default. The scan compares every new department with
            // the old ones until it finds a match.
            for (DepartmentData departmentData : orgnization.allDepts) {
                for (DepartmentData oldData : oldDataList) {
                    if (departmentData.deptid.equals(oldData.deptid)) {
                        departmentData.select(oldData.isSelected);
                        break;
                    }
                }
            }
            // Member counts are recomputed once the tree and selections are final. With an empty
            // depList, the cleared organization is returned without this step.
            orgnization.computeMemNum();
        }
        return data;
    }

}
