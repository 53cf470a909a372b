/*
 * Runs one pass of background syncing: it refreshes a series of settings from the server through
 * BusiDealService, then resends job log records that the database query returns for upload.
 * startScanning stops a second pass from starting while one is still in progress. It clears the
 * flag whether the pass ends normally or throws.
 */
package com.ralreno.onloc.busi;

import android.util.Log;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.JobPlanDbAdapter;
import com.ralreno.onloc.entry.Visit_Record_UploadBean;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.util.ArrayList;

import unnamed.AppConfig2;

/**
 * 定时扫描服务：同步各类配置并补报未上报的工作日志
 */
public class ScheduledScanningService {

    /**
     * True while runIncrementalScan is executing; cleared on both the normal path and the
     * exception path.
     */
    private boolean isRunning = false;
    private MyApplication app = null;

    private static ScheduledScanningService mService;// 静态引用

    private ScheduledScanningService(){
        app = MyApplication.getInstance();
    }

    /**
     * Created on the first call and reused afterwards, so every caller of getInstance shares the
     * one isRunning flag.
     */
    public static ScheduledScanningService getInstance(){
        if(mService==null){
            mService = new ScheduledScanningService();
        }
        return mService;
    }

    public void startScanning() {
        // 正在执行时直接返回，避免重复执行
        if (isRunning) {
            return;
        }
        isRunning = true;
        // Any exception from the pass is logged and swallowed, so a failing step ends that pass
        // early but does not stop later passes.
        try {
            runIncrementalScan();
            isRunning = false;
        } catch (Exception e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            isRunning = false;
        }
    }

    private void runIncrementalScan() {
        // The sync calls run in this fixed order on one BusiDealService, and their results are not
        // checked here.
        BusiDealService busiDealService = new BusiDealService(app);
        busiDealService.getLocationAbilityTypeByImei();// 通用 ##1
        busiDealService.dealLocRule();// 通用 ##2
        busiDealService.dealNoticeGet();// 通用 ##3
        busiDealService.dealCustTemplate();// c自定义字段模版 ##4
        busiDealService.dealInfoCollTemplate();// 信息模板 ##5
        busiDealService.dealNewAttendance();// 考勤规则 ##6
        busiDealService.dealCustomerInfoValidate();//客户走访有效性验证
        busiDealService.dealProductDirectorTemplate();   //行业总监模板查询
        busiDealService.dealproductGroupGet();//用户组

        JobPlanDbAdapter mjobPlanDbAdapter = (JobPlanDbAdapter)DatabaseMan.getInstance(app).getDbAdapter("JobPlanDbAdapter");
        // All records returned by the query go to the server in a single request.
        ArrayList<Visit_Record_UploadBean> JobInfoRecordstate = mjobPlanDbAdapter.findJobInfoRecordUploadFromData();
        if(JobInfoRecordstate.size() > 0) {
            Log.d(AppConfig2.logTag, "2\u5c0f\u65f6\u56fa\u5b9a\u5b9a\u65f6\u4e0a\u62a5\u5012\u65707\u5929\u672a\u4e0a\u62a5\u7684\u5de5\u4f5c\u65e5\u5fd7\uff01\u6709" + JobInfoRecordstate.size()+"\u6761");
            NetInterfaceStatusDataStruct nStatus = busiDealService.jobPlanRecordUpload(JobInfoRecordstate);
            // Only when the server answers "1" is each record set to isnormal "0" and marked as
            // reported; on any other answer the stored records are left unchanged.
            if("1".equals(nStatus.getStatus())){
                for (Visit_Record_UploadBean one : JobInfoRecordstate){
                    one.setIsnormal("0");
                    mjobPlanDbAdapter.updateIs_Reported(one);//更新为已提交
                }
            }
        }else {
            Log.d(AppConfig2.logTag, "\u6ca1\u67097\u5929\u672a\u4e0a\u62a5\u7684\u5de5\u4f5c\u65e5\u5fd7\uff01");
        }
    }


}
