/*
 * Runs update checks against the conference service on a background thread and passes the result
 * to UpdateManager. checkUpdate and checkUpdateWithDialog each start an UpdateTask. Its background
 * step sends a version-check request and reads back a VersionInfo. Its main-thread step clears the
 * checking flag, closes any progress dialog and asks UpdateManager to act with the task's mode
 * when it holds info. The singleton keeps the application context, the flag and the dialog across
 * calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

public class Dispatcher {

	/**
	 * 单例
	 */
	private static Dispatcher instance;

	/**
	 * 升级管理
	 */
	private UpdateManager updateManager;
	
	/**
	 * 标识升级检测活动情况
	 */
	private boolean checking = false;
	
	/**
	 * 上下文环境
	 */
	private Context context = null;

	/**
	 * 显示升级是的状态
	 */
	private LoadingDialog progressDialog;

	/**
	 * 唯一构造方法
	 */
	private Dispatcher(){
		// The application context is used because it lives as long as this singleton does.
		context = MyApplication.getInstance().getApplicationContext();
	}

	/**
	 * 获取单例
	 */
	public static Dispatcher getInstance(){
		if(instance == null) {
			instance = new Dispatcher();
		}
		return instance;
	}


	/**
	 * 主动或被动检测升级
	 */
	public void checkUpdate(final int tag){
		// checking is set while a check runs; the result resets it
		if(!checking){
			checking = true;
			try {
				// tag becomes the task's mode and is later handed to UpdateManager.checkUpdate.
				new UpdateTask(tag).execute();
			} catch (Exception e) {
				return;
			}
		}
	}
	

	/**
	 * 手动升级检测
	 */
	public void checkUpdateWithDialog() {
		//显示请稍后框
		if (MyApplication.isLogEnabled) {
			// With logging enabled, only this toast is shown and no update task is started.
			Toast.makeText(context,
					context.getString(R.string.app_updateing_tip), Toast.LENGTH_LONG)
					.show();
		} else {
			Activity self = MyApplication.getInstance().
					appController.getCurrentActivity();
			// The dialog needs an activity window. With no current activity, a dialog left from an
			// earlier call, if any, is the one shown.
			if (self != null) {
				progressDialog = new LoadingDialog(self);
			}
				
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.setMessage(
						context.getString(R.string.checking));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			
			// Mode 0 marks a manual check. This path does not look at checking, but handleResult
			// still clears it when the task finishes.
			new UpdateTask(0).execute();
		}
	}
	
	/////////////////////////////////////////////以下为任务

	/**
	 * 升级任务
	 */
	class UpdateTask extends AsyncTask<Void, Void, VersionInfo>{

		/**
		 * 检测方式，手动检测时为0
		 */
		int mode;

		public UpdateTask(int mode){
			this.mode = mode;
		}

		@Override
		protected VersionInfo doInBackground(Void... params){
			// Runs on a worker thread, so the network call stays off the main thread.
			return fetchUpdate(params);
		}

		@Override
		protected void onPostExecute(VersionInfo result){
			// Runs on the main thread, which is where handleResult closes the dialog and calls
			// UpdateManager.
			handleResult(result);
		}

		/**
		 * 检测更新并获得更新结果
		 */
		protected VersionInfo fetchUpdate(Void... params){
			XmlPostClient hc = null;
			
			//配置参数
			//移动终端系统版本  
			String osv = android.os.Build.VERSION.RELEASE;
			//客户端版本  
			String vs = AppConfig.appVersion;
			//访问服务器地址
			String href = AppConfig.conferenceServiceUrl;
			//操作系统英文名
			String os = AppConfig.platformName;
			//渠道代码
			String channel = AppConfig.updateChannel;
			//参数实体
			ApiRequest updateApi = new VersionCheckRequest(channel, os, vs + '@' + osv);

			//应用客户端连接设置
			hc = HttpClientFactory.getInstance(href);
			// 5 * 1000 gives a 5000 ms timeout for the update request.
			hc.setTimeout(5 * 1000);
			//发送检查更新请求
			Logger.debug(AppConfig.logTag,"升级输入参数=" + 
					updateApi.toString());
			// The request is sent as its string form, and the reply is parsed back into the same
			// request object. Its result is then cast to VersionInfo.
			updateApi.response(hc.openStream(updateApi.toString()));
			VersionInfo info = (VersionInfo)updateApi.getResult();
			if(info != null) {
				Logger.debug(AppConfig.logTag,"升级输出参数=" + info.toString());
			}
			// May be null when the reply gives no result; handleResult passes it on and relies on
			// hasInfo to skip it.
			return info;
		}

		/**
		 * 处理升级服务调用的结果信息
		 */
		protected void handleResult(VersionInfo result){
			super.onPostExecute(result);
			checking = false;
			
			//关闭检测中提示框
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// UpdateManager is fetched with the application context on every result, and the new
			// result replaces its previous info.
			updateManager = UpdateManager.getInstance(context);
			updateManager.setInfo(result);
			if(updateManager.hasInfo()){
				updateManager.checkUpdate(mode);
			}
		}
	}

}
