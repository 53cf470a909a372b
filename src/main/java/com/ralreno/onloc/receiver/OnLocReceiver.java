package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.AnnounceActivity;
import com.ralreno.onloc.activity.AttendanceSignInActivity;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.activity.InfoOfCollAddUpdateActivity;
import com.ralreno.onloc.activity.LocationManActivity;
import com.ralreno.onloc.activity.ProductActivity;
import com.ralreno.onloc.activity.ProductDirectoryActivity;
import com.ralreno.onloc.activity.TaskFeebackListActivity;
import com.ralreno.onloc.activity.TaskListActivity;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.busi.LogDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.udp.ResponseMessage;
import com.ralreno.onloc.net.udp.TlvBean;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.util.HashMap;
import java.util.List;

import unnamed.AnalyticsAgent;
import unnamed.LogModule;
import unnamed.UploadCallback;
import unnamed.AppConfig;
import unnamed.MessageNotifier;
import unnamed.ChatMessageUtils;
import unnamed.AppUtil;
import unnamed.AppCenterManager;

/** 客户端内部广播接收器 */
public class OnLocReceiver extends BroadcastReceiver {
	
	public static final String SCHEDULED_SCANNING_ACTION = "SCHEDULED_SCANNING_ACTION";
	public static final String LOC_ACTION = "LOC_ACTION";
	public static final String LOC_ACTION_ALARM = "LOC_ACTION_ALARM";
	public static final String ZERO_POINT_ACTION = "ZERO_POINT_ACTION";
	public static final String BROAD_ONCON_APP_MSG = "com.ralreno.rhtx.action.ONCON_APP_MSG";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmAlertWakeLock.acquireCpuWakeLock(context);
		String action = intent.getAction();
		if (SCHEDULED_SCANNING_ACTION.equals(action)){
			Log.d(AppConfig.logTag, "2小时扫描action=="+action);
			// 启动2小时后台扫描服务
			Intent service = new Intent(context, ScheduledScanService.class);
			context.startService(service);
		}else if(ZERO_POINT_ACTION.equals(action)){
			Log.d(AppConfig.logTag, "0点action=="+action);
			if(OnLocService.mDemoService!=null){//已经定位初始化了					
				OnLocService.mDemoService.startLocation();// 唤醒定位
			}
		}else if(LOC_ACTION.equals(action)){
			if(NetworkStatusCheck.isNetworkConnected(context)&&!ScheduledLocService.isInit()){// 有网络才可执行后续操作
				Log.d(AppConfig.logTag, "定时定位action=="+action);
				// 启动定时定位服务
				Intent service = new Intent(context, ScheduledLocService.class);
				context.startService(service);
			}
		}else if(LOC_ACTION_ALARM.equals(action)){
			boolean hasNetwork=NetworkStatusCheck.isNetworkConnected(context);
			boolean isScheduledLocServiceInit=ScheduledLocService.isInit();
			Log.d(AppConfig.logTag, "LOC AlARM 定时定位action=="+action+";hasNetwork:"+hasNetwork+";isScheduledLocServiceInit:"+isScheduledLocServiceInit);
			if(hasNetwork&&!ScheduledLocService.isInit()){// 有网络才可执行后续操作
				// 启动定时定位服务
				Intent service = new Intent(context, ScheduledLocService.class);
				context.startService(service);
			}
			
			//再次设置下一个定位服务监听
			AppUtil.scheduleLocAlarm();
		}else if(BROAD_ONCON_APP_MSG.equals(action)){
			try {
				String msg = intent.getStringExtra("msg");
				Log.d(AppConfig.logTag, "收到易位发送的广播信息=="+msg);
				String text = "您有一条新的消息";
				if (StringUtil.isNull(msg)) {
					AlarmAlertWakeLock.releaseCpuLock();
					return;
				}
				HashMap<String, String> paramMap = ChatMessageUtils.parseParams(msg);
				if (paramMap.containsKey("text")) {
					text = paramMap.get("text");
				}
				String serialNumber = "";
				if (paramMap.containsKey("codeid")) {
					serialNumber = paramMap.get("codeid");
				}
				final ResponseMessage resp = new ResponseMessage(serialNumber, text);
				if ("9001".equals(resp.getCommandId())) {
					
				} else if ("9002".equals(resp.getCommandId())) {
				} else if ("0003".equals(resp.getCommandId())) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// 解析
								decoder(resp);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

			} catch (Exception e) {
				Log.e(AppConfig.logTag, e.getMessage(), e);
			}
		}
		 AlarmAlertWakeLock.releaseCpuLock();
	}
	
	public static String decoder(ResponseMessage mm) throws Exception {
		final List<TlvBean> list = mm.getList();
		String text = mm.getContent();

		BusiDealService busiDealService = new BusiDealService(
				MyApplication.getInstance());
		// the screen the notification opens for the command
		Class<?> target = null;

		for (TlvBean bean : list) {
			String tag = bean.getTag();

			if ("2222".equals(tag)) {
				if ("7001".equals(bean.getValue())) { // 请求提取手机日志
					LogDealService logDeaSer = new LogDealService(
							MyApplication.getInstance());
					// 提取日志文件
					logDeaSer.getLogFetchRecord();
				}else if ("7002".equals(bean.getValue())) { // 上传日志提醒
					Log.d(AppConfig.logTag, "上传易位状态日志提醒接收");
					AnalyticsAgent.logRecord(MyApplication.getInstance(), LogModule.ONLOC, new UploadCallback() {
						
						@Override
						public void afterUpload(int status, List<String> uploadedLogPaths) {
							Log.d(AppConfig.logTag, "易信日志框架上传日志，返回状态："
									+ status + ";上传日志列表：" + uploadedLogPaths);
						}
					});
				}
				else {
					AppCenterManager appCenterManager = new AppCenterManager(
							MyApplication.getInstance());
					appCenterManager.addAppNoti(bean.getValue(), "");
				}
			}

			if ("1001".equals(tag)) { // 定位规则
				// 获取定位规则
				NetInterfaceStatusDataStruct obj = busiDealService
						.dealLocRule();
				if (obj != null && "1".equalsIgnoreCase(obj.getStatus())) {
					text = "收到新的定位规则";
				} else {
					text = "定位规则接收失败";
				}
				target = LocationManActivity.class;
				break;
			}

			if ("1002".equals(tag)) { // 取消定位
				text = "管理员取消了你的定位";
				busiDealService.dealLocCancel();
				target = LocationManActivity.class;
				break;
			}

			if ("1003".equals(tag)) { // 立刻定位
				// 立刻定位 用户界面没有提醒
				text = "";
				busiDealService.dealLocImmediate();
				break;
			}

			if ("1004".equals(tag)) { // 客户模板
				// 接收客户模板
				boolean result = busiDealService.dealCustTemplate();
				if (result) {
					text = "收到新的客户模版";
				} else {
					text = "客户模版接收失败";
				}
				target = CustomerInfoListActivity.class;
				break;
			}

			if ("1025".equals(tag)) { // 信息采集模板新增修改通知
				NetInterfaceStatusDataStruct obj = busiDealService
						.dealInfoCollTemplate();
				if (obj != null && "1".equalsIgnoreCase(obj.getStatus())) {
					text = "收到新的信息采集模版";
				} else {
					text = "信息采集模版获取失败";
				}
				// 增加信息填写提醒
				PreferencesMan.getInstance(MyApplication.getInstance())
						.addInfoCollectRemindNum();
				target = InfoOfCollAddUpdateActivity.class;
				break;
			}

			if ("1005".equals(tag)) { // 客户资料审批
				NetInterfaceStatusDataStruct s = busiDealService
						.dealCustomerInfoValidate();
				if (s != null && "1".equalsIgnoreCase(s.getStatus())) {
					text = "有新的客户资料完成了审批";
				} else {
					text = "客户资料审批信息接收失败";
				}

				PreferencesMan.getInstance(MyApplication.getInstance())
						.addCustRemindNum();

				target = CustomerInfoListActivity.class;
				break;
			}

			if ("1010".equals(tag)) { // 客户资料变更
				NetInterfaceStatusDataStruct s = busiDealService
						.dealCustomerInfoValidate();
				if (s != null && "1".equalsIgnoreCase(s.getStatus())) {
					text = "收到新的客户资料变更信息";
				} else {
					text = "客户资料变更信息接收失败";
				}

				PreferencesMan.getInstance(MyApplication.getInstance())
						.addCustRemindNum();

				target = CustomerInfoListActivity.class;

			} else if ("1007".equals(tag)) { // 任务分配
				// 任务提醒，增加任务提醒数量
				text = "你有新的任务信息";
				PreferencesMan.getInstance(MyApplication.getInstance())
						.addTaskRemindNum();
				target = TaskFeebackListActivity.class;
			} else if ("1008".equals(tag)) { // 任务完成
				text = "任务完成";
				target = TaskListActivity.class;
			} else if ("1012".equals(tag)) { // 拜访审核
				PreferencesMan.getInstance(MyApplication.getInstance())
						.addActiveRemindNum();
				text = "收到新的客户拜访审核信息";
				target = TaskFeebackListActivity.class;
			} else if ("1009".equals(tag)) { // 收到通知
				// 增加一条通知提醒
				text = "你有新的通告信息";
				PreferencesMan.getInstance(MyApplication.getInstance())
						.addNoticeRemindNum();
				// 获取通知
				busiDealService.dealNoticeGet();
				target = AnnounceActivity.class;
			} else if ("1011".equals(tag)) { // 查询手机日志
				//手机日志上传到服务器
				busiDealService.dealMobileLogPost();
			} else if ("1013".equals(tag)) { // 反馈修改
				// 收到反馈信息修改推送
				text = "收到反馈信息修改";
				target = TaskFeebackListActivity.class;
			} else if ("1024".equals(tag)) { // 考勤规则推送
				// 获取最新的考勤规则
				boolean rs = busiDealService.dealNewAttendance();
				if (rs == true) {
					text = "收到新的考勤规则";
				} else {
					text = "考勤规则获取失败";
				}
				// 需要增加考勤信息提醒
				PreferencesMan.getInstance(MyApplication.getInstance())
						.addAttendanceRemindNum();
				target = AttendanceSignInActivity.class;
			} else if ("1023".equals(tag)) { // 上传手机状态消息
				busiDealService.uploadMobileStatus();// 上传手机状态
			}else if ("1000".equals(tag)) {
				String msg=bean.getValue();
				continue;
			}else if ("1026".equals(tag)) { // 产品目录变更消息
				boolean rs = busiDealService.dealproductGroupGet();
				if (rs == true) {
					text = "收到新的产品目录";
				} else {
					text = "产品目录获取失败";
				}
				target = ProductDirectoryActivity.class;
			}else if ("1027".equals(tag)) { // 产品模本变更消息
				boolean rs = busiDealService.dealProductDirectorTemplate();
				if (rs == true) {
					text = "收到新的产品模板";
				} else {
					text = "产品模板获取失败";
				}
				ProductActivity.class.getName();
			}else if ("1028".equals(tag)) { // 考勤规则变更消息
				text = "收到新的考勤规则";
			} else {
				// 其余标签继续处理下一条
				continue;
			}
			break;
		}
		Log.d(AppConfig.logTag, "易位 推送提醒消息text===" + text);
		if (!StringUtil.isNull(text)) {
			MessageNotifier.getInstance().showAppNotification(text, "", "", "",
					target == null ? null : new Intent(MyApplication.getInstance(), target));// 新消息提醒
		}
		
		return text;
	}
}
