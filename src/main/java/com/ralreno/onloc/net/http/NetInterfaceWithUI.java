/*
 * Runs each server request on its own background thread and hands the resulting status struct to a
 * single NetInterfaceListener supplied at construction. Public request methods wrap one call to
 * the shared NetInterface, or to a new BusiDealService, in a HandleInterface and pass it to one of
 * two runners. showProgressDialog shows the shared progress dialog around the request, and
 * startRequest runs the request without any dialog. Both runners replace a null result with a
 * struct whose status is "2", post a non-blank failure message to the handler, and then call the
 * listener. Cancelling the dialog closes the NetInterface and notifies the optional
 * OnCancelListener.
 */
package com.ralreno.onloc.net.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ralreno.oncon.R;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.entry.Attendance;
import com.ralreno.onloc.entry.AttendanceRuleBean;
import com.ralreno.onloc.entry.CustomerInfo;
import com.ralreno.onloc.entry.InfoCollect;
import com.ralreno.onloc.entry.MobileLocLogBean;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.net.http.entry.Cust;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the cancel listener of every progress dialog it builds, so a user cancel reaches
 * onCancel below.
 */
public class NetInterfaceWithUI implements DialogInterface.OnCancelListener {

	/**
	 * One NetInterface is created per instance and shared by every request made from it, including
	 * requests that run at the same time.
	 */
	private NetInterface netInterface;

	private Context context;

	/**
	 * Shared by all showProgressDialog calls; signInOutRule(Context, boolean) replaces it with a
	 * new dialog.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Created with the no-argument Handler constructor while this object is constructed, so it
	 * binds to that thread's Looper; the object must be built on a thread that has one.
	 */
	private UIHandler mHandler = new UIHandler();
	
	/**
	 * Receives the result of every request, called once per started request from that request's
	 * worker thread.
	 */
	private NetInterfaceListener mNetInterfaceListener;
	
	/**
	 * Optional; null until setOnCancelListener is called.
	 */
	private OnCancelListener mOnCancelListener;

	public NetInterfaceWithUI(Context context, NetInterfaceListener mNetInterfaceListener) {
		this.context = context;
		this.mNetInterfaceListener =mNetInterfaceListener;
		netInterface = new NetInterface(context);
		// The dialog is left cancelable, so a back press cancels it and triggers onCancel.
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.w_tip_network_loading));
		dialog.setOnCancelListener(this);
	}

	public void locationRuleCancelByImei() {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.locationRuleCancelByImei();
			}
		});
	}

	/**
	 * 添加客户信息
	 * 
	 * @param cust
	 */
	public void customerInfoAddUpload(final CustomerInfo cust) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.customerInfoAddUpload(cust);
			}
		});
	}

	/**
	 * 修改客户信息
	 * 
	 * @param cust
	 */
	public void customerInfoUpdateUpload(final CustomerInfo cust) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.customerInfoUpdateUpload(cust);
			}
		});
	}

	/**
	 * Uses the dialog runner, so the user can cancel while the upload runs; the list is read on
	 * the worker thread, so the caller should not change it until finish is called.
	 */
	public void signInOutInfoUpload(final List<Attendance> attendanceList) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.signInOutInfoUpload(attendanceList);
			}
		});
	}

	/**
	 * Runs without a dialog, so there is no cancel path and the caller sees nothing until the
	 * listener fires.
	 */
	public void signInOutInfoDayGet(final String day) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.signInOutInfoDayGet(day);
			}
		});
	}

	/**
	 * 获取考勤规则
	 */
	public void signInOutRule() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.signInOutRule();
			}
		});
	}

	/**
	 * 获取考勤规则
	 */
	public void signInOutRule(Context context, boolean showDialog) {
		// Overwrites the shared dialog field, so later showProgressDialog calls on this instance
		// show this non-cancelable dialog built from the given context.
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.w_tip_network_loading));
		// With cancel disabled, a back press does not fire onCancel, so netInterface.close is not
		// reached through this dialog.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(this);
		if (showDialog) {
			dialog.show();
		}
		// The result of this request is passed to mNetInterfaceListener; a null result is
		// reported as a new struct with status "2".
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocking call made on the worker thread; unlike the shared runners, this path
				// never posts the message text to the handler.
				NetInterfaceStatusDataStruct status = netInterface.signInOutRule();
				if (status == null) {
					status = new NetInterfaceStatusDataStruct();
					status.setStatus("2");
				}
				boolean isSuccess = "1".equals(status.getStatus());
				if (mNetInterfaceListener != null) {
					mNetInterfaceListener.finish(status);
				}
				// Dismisses only when the dialog was shown above, after the listener has returned.
				if (showDialog) {
					dialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * 插入打卡请求
	 * 
	 * @param attendanceList
	 */
	public void signInOutInfo(final List<AttendanceRuleBean> attendanceList) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.signInOutInfo(attendanceList);
			}
		});
	}

	/**
	 * 获取打卡结果
	 * 
	 * @param beginDate
	 * @param endDate
	 */
	public void attendanceResultGet(final String beginDate, final String endDate) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				// A new BusiDealService is built from the stored context for each call, so no
				// service state carries over between requests.
				return new BusiDealService(context).dealAttendanceResultSearch(beginDate, endDate);
			}
		});
	}

	public void missionGetAck(final List<TaskFeedback> taskFeedbackList) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.missionGetAck(taskFeedbackList);
			}
		});
	}

	public void missionGet(final String starttime, final String endtime, final String[] status) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).missionGet(starttime, endtime, status);
			}
		});
	}

	public void missionViewGet(final int taskId, final String taskNumber) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).missionViewGet(taskId, taskNumber);
			}
		});
	}

	public void missionActiveAck(final List<TaskFeedback> taskFeedbackList) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.missionActiveAck(taskFeedbackList);
			}
		});
	}

	public void getSimidByimei(final String imei) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.getSimidByimei(imei);
			}
		});
	}

	public void getLocationAbilityTypeByimei() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.getLocationAbilityTypeByimei();
			}
		});
	}

	/**
	 * Same request as getSimidByimei, but run through the dialog runner so it shows progress and
	 * can be cancelled.
	 */
	public void getSimidByimeiShowProgress(final String imei) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.getSimidByimei(imei);
			}
		});
	}

	public void mobileOpenAccount(final String imei, final String simId) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.mobileOpenAccount(imei, simId);
			}
		});
	}

	public void verifyRegistCode(final String imei, final String code) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.verifyRegistCode(imei, code);
			}
		});
	}

	public void transformLonLat(final String imei, final String longitude, final String latitude, final String inType, final String outType) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.transformLonLat(imei, longitude, latitude, inType, outType);
			}
		});
	}

	public void missionActiveGet() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).dealMissionActiveGet();
			}
		});
	}

	/**
	 * 上传采集信息
	 * 
	 * @param infoCollectList
	 */
	public void infoTemplateUpload(final List<InfoCollect> infoCollectList) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.infoTemplateUpload(infoCollectList);
			}
		});
	}

	/**
	 * 上传采集更新信息
	 * 
	 * @param infoCollectList
	 */
	public void infoTemplateUpdate(final List<InfoCollect> infoCollectList) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.infoTemplateUpdate(infoCollectList);
			}
		});
	}

	/**
	 * 获取产品列表
	 * 
	 * @param groupid
	 */
	public void productGet(final String groupid) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.productGet(groupid);
			}
		});
	}

	/**
	 * 获取产品组
	 */
	public void productGroupGet() {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				// Runs first on the same worker thread and its return value is discarded; the
				// listener receives only the product-group result.
				netInterface.productTemplateGet();
				return netInterface.productGroupGet();
			}
		});
	}

	/**
	 * 获取考勤规则
	 */
	public void attendanceRuleListGet() {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.attendanceRuleListGet();
			}
		});
	}

	/**
	 * 上传考勤规则
	 * @param ruleId
	 * @param timeId
	 * @param signType  
	 * @param longitude
	 * @param latitude
	 * @param picUrl
	 */
	public void attendanceRuleUpload(final String ruleId, final String timeId,
            final String signType, final String longitude, final String latitude, final String picUrl) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.attendanceRuleUpload(ruleId, timeId, signType, longitude, latitude, picUrl);
			}
		});
	}

	/**
	 * 上传考勤规则错误信息
	 * @param ruleId
	 * @param timeId
	 * @param signType
	 * @param signStatus
	 * @param reason
	 * @param longitude
	 * @param latitude
	 * @param picUrl
	 */
	public void attendanceRuleErrorInfoUpload(final String ruleId, final String timeId, final String signType,
             final String signStatus, final String reason,
             final String longitude, final String latitude, final String picUrl) {
		showProgressDialog(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return netInterface.attendanceRuleErrorInfoUpload(ruleId, timeId, signType, signStatus, reason, longitude, latitude, picUrl);
			}
		});
	}

	/**
	 * 获取信息采集模板
	 */
	public void infoTemplateGet() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).dealInfoCollTemplate();
			}
		});
	}

	/**
	 * 客户详细信息随到随用验证
	 */
	public void customerInfoValidate() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).dealCustomerInfoValidate();
			}
		});
	}

	/**
	 * 下载定位规则
	 */
	public void dealLocRule() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).dealLocRule();
			}
		});
	}

	/**
	 * 客户详细信息点击跳转
	 * 
	 * @param custNumber
	 * @param custId
	 */
	public void customerInfoGetById(final String custNumber, final int custId) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).customerInfoGetById(custNumber, custId);
			}
		});
	}

	/**
	 * 客户详细信息随到随用
	 * 
	 * @param list
	 */
	public void customerInfoGetById(final ArrayList<Cust> list) {
		// Overload of the per-customer lookup that sends the whole list in one request through
		// customerInfoGetByTotalId.
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).customerInfoGetByTotalId(list);
			}
		});
	}

	/**
	 * 考勤打卡上传服务状态
	 */
	public void uploadMobileInfo() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).uploadMobileStatus();
			}
		});
	}

	// 公告
	public void noticeInfoGet() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).dealNoticeGet();
			}
		});
	}

	// 提交读取公告状态的接口
	public void noticePutStatus(final String noticeNo, final String status) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).noticePutStatus(noticeNo, status);
			}
		});
	}

	// 定位授权码的接口
	public void mobileLocAuthUpload(final String auth_loc) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).mobileLocAuthUpload(auth_loc);
			}
		});
	}

	public void mobileLocAuthGet() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).mobileLocAuthGet();
			}
		});
	}

	/*
	 * 定位上报接口
	 */
	public void mobileLocLogGet() {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).mobileLocLogGet();
			}
		});
	}

	public void mobileLocLogUploadStatus(final List<MobileLocLogBean> logs) {
		startRequest(new HandleInterface() {
			@Override
			public NetInterfaceStatusDataStruct run() {
				return new BusiDealService(context).mobileLocLogUploadStatus(logs);
			}
		});
	}

	/**
	 * Shows the progress dialog, runs the request on a background thread,
	 * reports the result to the listener and dismisses the dialog.
	 */
	private void showProgressDialog(final HandleInterface hi) {
		// A null task returns before the dialog is shown, and the listener is never called.
		if (hi == null) {
			return;
		}
		// Shown on the caller's thread before the worker starts, so the dialog is already visible
		// while the request runs.
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The blocking network call happens here, off the caller's thread.
				NetInterfaceStatusDataStruct status = hi.run();
				if (status != null) {
					String mesg = status.getMessage().trim();
					// Posts only when the status is "2" and the trimmed message is non-empty. For
					// example, a message of "  timeout " with status "2" posts "timeout", while
					// status "1" with any message posts nothing.
					if (!mesg.equals("") && status.getStatus().equals("2")) {
						Message msg = new Message();
						msg.obj = mesg;
						mHandler.sendMessage(msg);
					}
					if (mNetInterfaceListener != null) {
						// Called on the worker thread, so any UI work done inside finish has to be
						// moved to the main thread by the listener.
						mNetInterfaceListener.finish(status);
					}
				} else {
					// A null result becomes a struct with status "2" and no message, so the
					// listener always receives a non-null argument.
					status = new NetInterfaceStatusDataStruct();
					status.setStatus("2");
					if (mNetInterfaceListener != null) {
						mNetInterfaceListener.finish(status);
					}
				}
				// Dismissed only after finish returns, so the dialog stays visible while the
				// listener runs.
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * Same flow as showProgressDialog but with no dialog, so these requests cannot be cancelled
	 * through onCancel and are reported only through the listener.
	 */
	private void startRequest(final HandleInterface hi) {
		if (hi == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetInterfaceStatusDataStruct status = hi.run();
				if (status != null) {
					String mesg = status.getMessage().trim();
					if (!mesg.equals("") && status.getStatus().equals("2")) {
						Message msg = new Message();
						msg.obj = mesg;
						mHandler.sendMessage(msg);
					}
					if (mNetInterfaceListener != null) {
						mNetInterfaceListener.finish(status);
					}
				} else {
					status = new NetInterfaceStatusDataStruct();
					status.setStatus("2");
					if (mNetInterfaceListener != null) {
						mNetInterfaceListener.finish(status);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 用户点击后
	 */
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Closes the single NetInterface that every request from this instance uses, including any
		// request still running.
		if(netInterface!=null){
			netInterface.close();
		}
		if(mOnCancelListener!=null){
			// Called after the close above, so the listener can rely on the NetInterface already
			// being closed.
			mOnCancelListener.onCancel();
		}
	}
	
	/**
	 * Holds one listener; a second call replaces the first, and passing null stops the
	 * notifications.
	 */
	public void setOnCancelListener(OnCancelListener lis){
		this.mOnCancelListener = lis;
	}

	//网络状态监听
	public interface NetInterfaceListener {
		/**网络请求结束*/
		void finish(NetInterfaceStatusDataStruct netInterfaceStatus);
	}
	
	/**
	 * Receives the trimmed server message string in msg.obj from the two runners and passes it to
	 * the base Handler handling.
	 */
	class UIHandler extends Handler {

		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Task run by the runners on the worker thread; it returns the request's status struct or
	 * null, and the runners treat null as status "2".
	 */
	interface HandleInterface {
		NetInterfaceStatusDataStruct run();
	}
	
	/**
	 * Separate from DialogInterface.OnCancelListener; it takes no arguments and is reached only
	 * through this class's onCancel.
	 */
	public interface OnCancelListener{
		void onCancel();
	}
}
