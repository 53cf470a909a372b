package com.ralreno.onloc.busi;

import android.content.Context;
import android.database.Cursor;
import android.content.Intent;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.database.AnnounceDbAdapter;
import com.ralreno.onloc.database.AttendanceDbAdapter;
import com.ralreno.onloc.database.CustomerInfoDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.database.LocationDbAdapter;
import com.ralreno.onloc.database.TaskDbAdapter;
import com.ralreno.onloc.entry.Announce;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.entry.LocationInfo;
import com.ralreno.onloc.entry.MobileLocLogBean;
import com.ralreno.onloc.entry.Task;
import com.ralreno.onloc.entry.TaskCustRel;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.entry.WorkCalendar;
import com.ralreno.onloc.entry.Visit_Record_UploadBean;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.entry.Cust;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.LocationRule;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.ralreno.onloc.database.InfoCollectDbAdapter;
import com.ralreno.onloc.entry.ExtInfoCollect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.AppUtil;
import unnamed.Logger;

/**
 * 外勤业务处理：调用平台接口（NetInterface），并把下发的规则、模板、任务、公告与客户
 * 写入本地（偏好设置与本地数据库），供各页面读取。每个方法都在调用线程上阻塞执行，
 * 须在后台线程调用。平台状态 "1" 表示成功。
 */
public class BusiDealService {

	/** 上传手机日志时最多读取的日志行数 */
	private static final int MAX_LOG_LINES = 500;

	private final Context context;
	private final NetInterface netInterface;

	public BusiDealService(Context context) {
		this.context = context;
		this.netInterface = new NetInterface(context);
	}

	private static boolean isSuccess(NetInterfaceStatusDataStruct status) {
		return status != null && "1".equals(status.getStatus());
	}

	private Object adapter(String name) {
		return DatabaseMan.getInstance(context).getDbAdapter(name);
	}

	// ------------------------------------------------------------------ 定位

	/** 下载定位规则并保存；平台无规则时清除本地规则。保存后重新启动定位。 */
	public NetInterfaceStatusDataStruct dealLocRule() {
		NetInterfaceStatusDataStruct status = netInterface.locationRuleGetByImei();
		if (isSuccess(status)) {
			LocationRule rule = (LocationRule) status.getObj();
			if (rule == null) {
				MyApplication.getInstance().appPreferences.clearLocationRule();
			} else {
				MyApplication.getInstance().appPreferences.setLocationRule(rule);
				AppUtil.startOnLocService(context);
				if (OnLocService.mDemoService != null) {
					OnLocService.mDemoService.startLocation();
				}
			}
		}
		return status;
	}

	/** 管理员取消定位：回执平台，清除本地规则并停止定位相关服务。 */
	public void dealLocCancel() {
		netInterface.locationRuleCancelByImei();
		MyApplication.getInstance().appPreferences.clearLocationRule();
		context.stopService(new Intent(context, ScheduledLocService.class));
		context.stopService(new Intent(context, LocFGService.class));
		context.stopService(new Intent(context, OnLocService.class));
	}

	/** 立即定位一次：定位服务未运行时先启动它，由服务启动后按规则定位。 */
	public void dealLocImmediate() {
		if (OnLocService.mDemoService != null && OnLocService.mDemoService.mLocationMan != null) {
			OnLocService.mDemoService.mLocationMan.requestLocation(true);
		} else {
			AppUtil.startOnLocService(context);
		}
	}

	/** 补传网络断开期间缓存的定位数据，上传成功后清除缓存。 */
	public NetInterfaceStatusDataStruct dealBatchLocation() {
		LocationDbAdapter locationDbAdapter = (LocationDbAdapter) adapter("LocationDbAdapter");
		List<LocationInfo> cached = locationDbAdapter.findAll();
		if (cached == null || cached.isEmpty()) {
			return null;
		}
		NetInterfaceStatusDataStruct status = netInterface.batchLocationInfo(cached);
		if (isSuccess(status)) {
			locationDbAdapter.clear();
		}
		return status;
	}

	public NetInterfaceStatusDataStruct getLocationAbilityTypeByImei() {
		return netInterface.getLocationAbilityTypeByimei();
	}

	/** 为该手机号开通外勤定位，成功返回 true。 */
	public boolean mobileOpenAccount(String mobile) {
		return isSuccess(netInterface.mobileOpenAccount(
				DeviceUtils.getIMEI(context), mobile));
	}

	public NetInterfaceStatusDataStruct mobileLocAuthUpload(String authLoc) {
		return netInterface.mobileLocAuthUpload(authLoc);
	}

	public NetInterfaceStatusDataStruct mobileLocAuthGet() {
		return netInterface.mobileLocAuthGet();
	}

	// ------------------------------------------------------------------ 模板与规则

	/** 客户自定义字段模板（NetInterface 已写入本地表） */
	public boolean dealCustTemplate() {
		return isSuccess(netInterface.customerTemplateGet());
	}

	/** 信息采集模板：NetInterface 已写入模板名称，这里把各模板的字段写入本地字段表 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct dealInfoCollTemplate() {
		NetInterfaceStatusDataStruct status = netInterface.infoTemplateGet();
		if (isSuccess(status) && status.getObj() instanceof List) {
			InfoCollectDbAdapter infoDb = (InfoCollectDbAdapter) adapter("InfoCollectDbAdapter");
			infoDb.deleteInfoCollAttrSpecInfo();
			for (ExtInfoCollect field : (List<ExtInfoCollect>) status.getObj()) {
				infoDb.saveInfoCollAttrSpecInfo(field);
			}
		}
		return status;
	}

	/** 考勤规则：获取规则并同步工作日历 */
	public boolean dealNewAttendance() {
		boolean success = isSuccess(netInterface.attendanceRuleListGet());
		if (success) {
			NetInterfaceStatusDataStruct calendar = netInterface.workCalendar();
			if (isSuccess(calendar) && calendar.getObj() instanceof WorkCalendar) {
				saveWorkCalendar((WorkCalendar) calendar.getObj());
			}
		}
		return success;
	}

	/** 工作周期写入共享参数，异常日期（节假日、调休）写入本地节假日表 */
	private void saveWorkCalendar(WorkCalendar calendar) {
		if (calendar.getCycleList() != null) {
			PreferencesMan.getInstance(context).setCycles(calendar.getCycleList());
		}
		((AttendanceDbAdapter) adapter("AttendanceDbAdapter")).saveHolidays(calendar.getExceptionList());
	}

	/** 产品目录（NetInterface 已写入本地表） */
	public boolean dealproductGroupGet() {
		return isSuccess(netInterface.productGroupGet());
	}

	/** 产品模板（NetInterface 已写入本地表） */
	public boolean dealProductDirectorTemplate() {
		return isSuccess(netInterface.productTemplateGet());
	}

	// ------------------------------------------------------------------ 客户

	/** 客户有效性验证：平台返回的客户标题逐条更新到本地，本地没有的新增。 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct dealCustomerInfoValidate() {
		NetInterfaceStatusDataStruct status = netInterface.customerInfoValidate();
		if (isSuccess(status) && status.getObj() instanceof List) {
			saveCustomerTitles((List<CustomerInfo>) status.getObj());
		}
		return status;
	}

	/** 按客户编号取一个客户的详细信息并写入本地。 */
	public NetInterfaceStatusDataStruct customerInfoGetById(String custNumber, int custId) {
		ArrayList<Cust> ids = new ArrayList<Cust>();
		ids.add(new Cust(custNumber));
		return customerInfoGetByTotalId(ids);
	}

	/** 按一组客户编号取详细信息并写入本地。 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct customerInfoGetByTotalId(ArrayList<Cust> ids) {
		NetInterfaceStatusDataStruct status = netInterface.customerInfoGetById(ids);
		if (isSuccess(status) && status.getObj() instanceof List) {
			CustomerInfoDbAdapter customerDb = (CustomerInfoDbAdapter) adapter("CustomerInfoDbAdapter");
			for (CustomerInfo info : (List<CustomerInfo>) status.getObj()) {
				info.setSynchStatus("1");
				int rowId = customerRowId(customerDb, info.getNumber());
				if (rowId > 0) {
					// updated in place: the row keeps the _ID the list and the details screen use
					info.setId(rowId);
					customerDb.changeCustomInfo(info);
				} else {
					if (info.getSim() == null) {
						info.setSim("");
					}
					customerDb.saveCustomInfo(info);
				}
			}
		}
		return status;
	}

	/** 本地客户表中该客户编号的行号，没有时为 -1 */
	private static int customerRowId(CustomerInfoDbAdapter customerDb, String number) {
		Cursor cursor = customerDb.fetchAllData();
		try {
			while (cursor != null && cursor.moveToNext()) {
				if (number != null && number.equals(cursor.getString(cursor.getColumnIndex(CustomerInfoDbAdapter.KEY_CUST_NUMBER)))) {
					return cursor.getInt(cursor.getColumnIndex(CustomerInfoDbAdapter.KEY_ROWID));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	private void saveCustomerTitles(List<CustomerInfo> customers) {
		CustomerInfoDbAdapter customerDb = (CustomerInfoDbAdapter) adapter("CustomerInfoDbAdapter");
		for (CustomerInfo info : customers) {
			if (!customerDb.updateCustTitleInfo(info)) {
				customerDb.saveCustTitleInfo(info);
			}
		}
	}

	// ------------------------------------------------------------------ 任务

	/** 按时间段与状态获取任务并写入本地任务表。 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct missionGet(String startTime, String endTime, String[] status) {
		NetInterfaceStatusDataStruct result = netInterface.missionGet(startTime, endTime, status, "1");
		if (isSuccess(result) && result.getObj() instanceof List) {
			TaskDbAdapter taskDb = (TaskDbAdapter) adapter("TaskDbAdapter");
			for (Task task : (List<Task>) result.getObj()) {
				taskDb.saveTask(task);
			}
		}
		return result;
	}

	/** 任务详情：取任务关联的客户与反馈信息并写入本地。 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct missionViewGet(int taskId, String taskNumber) {
		TaskDbAdapter taskDb = (TaskDbAdapter) adapter("TaskDbAdapter");
		NetInterfaceStatusDataStruct custs = netInterface.missionCustInfoGet(taskNumber);
		if (!isSuccess(custs)) {
			return custs;
		}
		if (custs.getObj() instanceof List) {
			for (TaskCustRel rel : (List<TaskCustRel>) custs.getObj()) {
				taskDb.saveTaskCustRel(rel);
			}
		}
		NetInterfaceStatusDataStruct feedbacks = netInterface.missionAckInfoGet(taskNumber);
		if (isSuccess(feedbacks) && feedbacks.getObj() instanceof List) {
			for (TaskFeedback feedback : (List<TaskFeedback>) feedbacks.getObj()) {
				taskDb.saveTaskFeedback(feedback);
			}
		}
		return feedbacks;
	}

	/** 客户走访（活动任务）反馈并写入本地。 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct dealMissionActiveGet() {
		NetInterfaceStatusDataStruct result = netInterface.missionActiveGet();
		if (isSuccess(result) && result.getObj() instanceof List) {
			TaskDbAdapter taskDb = (TaskDbAdapter) adapter("TaskDbAdapter");
			for (TaskFeedback feedback : (List<TaskFeedback>) result.getObj()) {
				taskDb.saveTaskFeedback(feedback);
			}
		}
		return result;
	}

	/** 工作计划拜访记录上传 */
	public NetInterfaceStatusDataStruct jobPlanRecordUpload(List<Visit_Record_UploadBean> records) {
		return netInterface.jobPlanRecordUpload(records);
	}

	// ------------------------------------------------------------------ 考勤

	public NetInterfaceStatusDataStruct dealAttendanceResultSearch(String beginDate, String endDate) {
		return netInterface.getAttendanceResult(beginDate, endDate);
	}

	// ------------------------------------------------------------------ 公告

	/** 获取公告并写入本地公告表。 */
	@SuppressWarnings("unchecked")
	public NetInterfaceStatusDataStruct dealNoticeGet() {
		NetInterfaceStatusDataStruct result = netInterface.noticeGet();
		if (isSuccess(result) && result.getObj() instanceof List) {
			AnnounceDbAdapter announceDb = (AnnounceDbAdapter) adapter("AnnounceDbAdapter");
			for (Announce announce : (List<Announce>) result.getObj()) {
				announceDb.saveAnnounce(announce);
			}
		}
		return result;
	}

	public NetInterfaceStatusDataStruct noticePutStatus(String noticeNo, String status) {
		return netInterface.noticePutStatus(noticeNo, status);
	}

	// ------------------------------------------------------------------ 手机状态与日志

	public NetInterfaceStatusDataStruct uploadMobileStatus() {
		return netInterface.uploadMobileStatus();
	}

	/** 平台要求查看手机日志：读取本应用最近的系统日志并上传。 */
	public NetInterfaceStatusDataStruct dealMobileLogPost() {
		StringBuilder logs = new StringBuilder();
		try {
			Process process = Runtime.getRuntime().exec(
					new String[]{"logcat", "-d", "-t", String.valueOf(MAX_LOG_LINES)});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					logs.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			Logger.e(AppConfig2.logTag, e.getMessage(), e);
			logs.append(String.valueOf(e));
		}
		return netInterface.mobileLogsUpload(logs.toString());
	}

	public NetInterfaceStatusDataStruct mobileLocLogGet() {
		return netInterface.mobileLocLogGet();
	}

	public NetInterfaceStatusDataStruct mobileLocLogUploadStatus(List<MobileLocLogBean> logs) {
		return netInterface.mobileLocLogUploadStatus(logs);
	}
}
