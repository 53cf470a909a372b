/*
 * Shows one app's detail page in the app center and drives buying, downloading, installing and
 * opening that app. The app record arrives in the "data" argument, is shown first from the local
 * database and then refreshed from the server on a worker thread; both paths post
 * MESSAGE_APP_GETDATA to AppDetailHandler, which writes every view. Clicks on the status button
 * branch on install_status and on the button's current label; downloads run on a worker thread
 * whose listener posts progress messages, and when the bar reaches its maximum the handler
 * installs by app_type and opens the app. A package broadcast receiver is registered in
 * onActivityCreated and unregistered in onDestroy, so those two calls must stay paired.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AppVersionInfoDetailActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppAgreeTermActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;

import java.io.File;

/**
 * Fragment for a single app's details; background threads never touch views directly but post
 * messages to the handler field, and memberName and enterId are filled by MemberQueryTask on a
 * pool thread before submitMemberData reads them.
 */
@SuppressLint("NewApi")
public class AppDetailFragment extends SkinnedTitleFragment implements OnClickListener {

	private TextView introView;// 应用简介
	private LinearLayout notesLayout;// 版本说明
	private LinearLayout websiteLayout;// 开发商网站
	private LinearLayout appLayout;// 同类应用
	
	private LinearLayout screenImgsLayout; // 截图组
	
	private TextView developValue;// 开发商
	private TextView classValue;// 类别
	private TextView dateValue;// 日期
	private TextView versionValue;// 版本
	private TextView sizeValue;// 大小
	private TextView levelValue;// 成人级别
	private TextView shareValue;// 共享
	private TextView compatibilityValue;// 兼容性
	private TextView languageValue;// 语言
	
	/**
	 * Current app record; it starts as the fragment argument and is replaced each time
	 * MESSAGE_APP_GETDATA is handled, so later clicks act on the latest local or server copy.
	 */
	private PersonAppData appData;
	
	private String appName; // 应用名称
	private String appId; // 应用服务器端ID
	/**
	 * Kept in step with appData by the GETDATA case so the website and same-developer links in
	 * onClick use the newest values.
	 */
	private String developerUrl;//开发商网址
	private String developer;// 开发商
	/**
	 * Set when a download starts and read again in the handler when it completes, to drop the
	 * cache entry and to build the downloaded file's name.
	 */
	private String installUrl;
	/**
	 * Marked running after a download thread is started; the pause click sets it back to not
	 * running.
	 */
	private AppDownloader downloader;
	private AppUrlCache installer;
	
	/**
	 * Target directory for the download, chosen by the URL's extension; the handler joins it with
	 * the file name once the bar reaches its maximum.
	 */
	private File downloadFile;
	
	// 状态按钮
	private Button statusButton;
	/**
	 * Label the status button had right after loadAppData styled it; the pause click restores this
	 * text.
	 */
	private String statusText;
	
	// 弹出对话框
	private ButtonPopupWindow shareDialog;
	
	AllAppHelper allAppHelper;
	
	private AppCenterManager appOperator;
	/**
	 * Public so the hosting activity can hand over its own views; onActivityCreated looks them up
	 * only when developerNameView is still null.
	 */
	public ProgressBar progressBar;// 进度条
	public RatingBar ratingBar;// 应用评分星级
	public TextView developerNameView;// 开发商
	
	// 成员信息
	private String memberName;
	/**
	 * enterCode and empId come from preferences synchronously, while memberName and enterId stay
	 * null until MemberQueryTask finds a member record.
	 */
	private String enterCode;
	private String empId;
	private String enterId;
	
	/**
	 * Shared by every screenshot ImageView, so all screenshots get the same size and side margins.
	 */
	private LinearLayout.LayoutParams imageLayoutParams; // 截图布局显示参数
	
	private int imageMargin; // 截图左右边距
	
	/**
	 * Listens for package added and removed broadcasts and reacts only to the package of the shown
	 * app; both actions post the same message, whose handler simply restyles the status button
	 * from appData.
	 */
	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The data string has the form "package:a.b.c", so removing the prefix leaves "a.b.c"
			// to compare with app_packagename.
			String packageName = intent.getDataString().substring("package:".length());
			if (packageName.equals(appData.app_packagename)) {
				
				if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
					handler.obtainMessage(MESSAGE_APP_OPERATE_INSTALLED, packageName).sendToTarget();
				}
			
				if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
					handler.obtainMessage(MESSAGE_APP_OPERATE_INSTALLED, packageName).sendToTarget();
				}
				
			}
			
		}
		
	};
	
	// 应用详情数据已获取
	private final static int MESSAGE_APP_GETDATA = 1;
	// 操作失败
	private final static int MESSAGE_APP_OPERATE_FAIL = 2;
	// 购买成功
	private final static int MESSAGE_APP_OPERATE_SECCUESS_SERVER = 3;
	// 购买失败
	private final static int MESSAGE_APP_OPERATE_FAIL_BUY = 4;
	// 安装成功
	private final static int MESSAGE_APP_OPERATE_SECCUESS_LOCAL = 5;
	// 安装失败
	private final static int MESSAGE_APP_OPERATE_FAIL_LOCAL = 6;
	// 应用安装或卸载
	private final static int MESSAGE_APP_OPERATE_INSTALLED = 7;
	// SD卡不存在
	private final static int MESSAGE_APP_INSTALL_SDCARD_NOT_EXIST = 8;
	// 下载失败
	private final static int MESSAGE_APP_INSTALL_FAIL = 9;
	// 设置进度条最大值
	private final static int MESSAGE_PROGRESS_SETMAX = 10;
	// 下载进度更新
	private final static int MESSAGE_APP_INSTALL_SDCARD_EXIST = 11;
	// 下载次数已更新
	private final static int MESSAGE_APP_DOWNLOAD_TIMES = 12;
	
	// 消息处理
	private AppDetailHandler handler = new AppDetailHandler();

	/**
	 * Only inflates and binds views here; data loading waits for onActivityCreated because it
	 * needs the activity and its intent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager.
		View view = inflater.inflate(R.layout.fragment_app_detail, container, false);

		// 截图组件
		screenImgsLayout = (LinearLayout) view.findViewById(R.id.appcenter_more_app_detail_screenimg_LL);
		
		introView = (TextView) view.findViewById(R.id.appcenter_more_app_detail_intro_value);
		
		developValue = (TextView) view.findViewById(R.id.app_detail_develop_value);
		classValue = (TextView) view.findViewById(R.id.app_detail_class_value);
		dateValue = (TextView) view.findViewById(R.id.app_detail_date_value);
		versionValue = (TextView) view.findViewById(R.id.app_detail_version_value);
		sizeValue = (TextView) view.findViewById(R.id.app_detail_size_value);
		levelValue = (TextView) view.findViewById(R.id.app_detail_level_value);
		shareValue = (TextView) view.findViewById(R.id.app_detail_share_value);
		compatibilityValue = (TextView) view.findViewById(R.id.app_detail_compatibility_value);
		languageValue = (TextView) view.findViewById(R.id.app_detail_language_value);
		
		statusButton = (Button) view.findViewById(R.id.appcenter_more_app_detail_status_btn);
		notesLayout = (LinearLayout) view.findViewById(R.id.app_detail_v_notes_ll);
		websiteLayout = (LinearLayout) view.findViewById(R.id.app_detail_p_website_ll);
		appLayout = (LinearLayout) view.findViewById(R.id.app_detail_p_app_ll);// 其他应用

		// All four click targets go through onClick, which tells them apart by view id.
		statusButton.setOnClickListener(this);
		notesLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);
		appLayout.setOnClickListener(this);
		
		//对话框处理控件
		shareDialog = new ButtonPopupWindow(getActivity());
		shareDialog.setTitle(R.string.app_open_dialog_title);
		// Pressing send places an order through buyApp and then closes the dialog.
		shareDialog.addButton(R.string.send, new OnClickListener() {
			@Override
			public void onClick(View v) {
				buyApp();
				shareDialog.dismiss();
			}
		}, false);
		
		return view;
	}

	/**
	 * Order matters: the views bound in onCreateView and the activity views looked up here must
	 * exist before loadAppData posts messages that write to them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A fragment that the activity restored (after a rotation) was not handed the activity's
		// views by its pager adapter, so it looks them up.
		if (developerNameView == null) {
			developerNameView = (TextView) getActivity().findViewById(R.id.appcenter_detail_region);
			ratingBar = (RatingBar) getActivity().findViewById(R.id.appcenter_more_app_rating);
			progressBar = (ProgressBar) getActivity().findViewById(R.id.downloadPB);
		}
		
		// 加载数据
		loadAppData();
		// Registers packageReceiver; onDestroy unregisters it, so every call here needs that
		// matching call.
		dismissPopup();

	}

	/**
	 * Reads the app record, builds the helpers, starts the member query, prepares screenshot
	 * layout, shows the cached copy at once, starts the server request and finally styles the
	 * status button.
	 */
	private void loadAppData() {
		// 读取传入的应用数据
		appData = (PersonAppData) getActivity().getIntent().getExtras().get("data");
		// Both lookups run and the argument's value is the one kept, so the "data" argument and
		// the intent's extras must both be present.
		appData = (PersonAppData) getArguments().getSerializable("data");
		appName = appData.app_name;
		appId = appData.app_id;
		// 开发商网址
		developerUrl = appData.developer_url;
		// 开发商名称
		developer = appData.developer;

		downloader = new AppDownloader(getActivity());
		installer = new AppUrlCache(getActivity());
		allAppHelper = new AllAppHelper(AccountData.getInstance().getUsername());
		appOperator = new AppCenterManager(getActivity());

		// 加载成员信息
		loadMemberInfo();

		// Sizes 200 by 300 and a margin of 10 are passed through DensityUtil.toPx before use as
		// pixels.
		imageLayoutParams = new LinearLayout.LayoutParams(
				DensityUtil.toPx(getActivity(), 200),
				DensityUtil.toPx(getActivity(), 300));
		imageMargin = DensityUtil.toPx(getActivity(), 10);
		imageLayoutParams.leftMargin = imageMargin;
		imageLayoutParams.rightMargin = imageMargin;
		
		// Clears screenshots from any earlier load before the handler adds new ones.
		screenImgsLayout.removeAllViews();
		
		// 首先把这个应用的默认数据显示出来
		PersonAppData obj = allAppHelper.findApp(appData.app_id);
		// When the database has no record for this app_id nothing is shown until the server
		// answers.
		if (obj != null) {
			handler.obtainMessage(MESSAGE_APP_GETDATA, obj)
					.sendToTarget();
		}

		// 开启线程，读取网络数据
		new Thread() {
			// Runs off the main thread; only a result code of "0" stores the detail in the
			// database and refreshes the page, any other code leaves the cached copy on screen.
			public void run() {

				OnconServiceClient client = new OnconServiceClient(getActivity());
				ServiceResult res = client.getAppDetail(MyApplication.getInstance().appPreferences.getEnterCode(), appData);
				if("0".equals(res.getCode())){
					try {
						// 把obj信息写到sqlite
						AllAppHelper.addAppDetail(DatabaseMan.getInstance()
								.getDB(AccountData.getInstance().getUsername()),
								(PersonAppData) res.getData());

						// 获取到数据则刷新界面
						if ((PersonAppData) res.getData() != null) {
							// An exception from addAppDetail skips this refresh and is only
							// logged.
							handler.obtainMessage(
									MESSAGE_APP_GETDATA, res.getData()).sendToTarget();
						}
					} catch (Exception e) {
						Log.e(AppConfig2.logTag, e.getMessage(), e);
					}
				}
				
			}
		}.start();

		// 更新各个按钮显示状态
		appOperator.updateButtonStyled(appData,
				statusButton, true);
		// Read right after updateButtonStyled so the saved label matches the styled state.
		statusText = statusButton.getText().toString();
	}

	/**
	 * Creates and returns image view.
	 */
	private ImageView newScreenImageView(){
		FragmentActivity activity = getActivity();
		// Returns null once the fragment is detached; the caller skips such entries instead of
		// adding them.
		if(activity == null){
			return null;
		}
		
		ImageView imgView = new ImageView(activity);
		// The fixed grey background fills the view until the picture is drawn.
		imgView.setBackgroundColor(Color.parseColor("#a5a5a5"));
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setLayoutParams(imageLayoutParams);
		
		return imgView;
	}
	
	/**
	 * Loads the specified screen image.
	 */
	private void loadScreenImage(String url, ImageView imgView){
		// The local cache path is the picture directory, then app_id and an underscore, then the
		// last URL segment; for app_id "42" and url "a/b/shot1.png" the name is "42_shot1.png".
		String[] sv = url.split("/");
		String picName = sv[sv.length - 1];
		String picPrefix = appData.app_id + "_";
		String pic = appOperator.getPicDir() + picPrefix + picName;
		
		// 利用外部库加载图片
		FaceHelper.loadPicByGlide(getActivity(), url, pic, R.drawable.app_default, imgView);
		
	}
	
	//---------------------------------------------------------------------------
	// 更新状态
	//---------------------------------------------------------------------------
	private void updateInstallStatus(final PersonAppData app, final View buyBtn, final String status) {
		// Sends a registration with the given status; on a "0" result it takes a non-empty
		// returned string as the new install_status, posts success by status ("0" for the buy
		// message, "1" for the local one) and broadcasts the app locally, otherwise it posts the
		// matching failure.
		AsyncRequester asyncRequester = new AsyncRequester(getActivity(), new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult res) {
				if ("0".equals(res.getCode())) {
					if(!StringUtils.isEmpty((String) res.getData())){
						app.install_status = (String) res.getData();
					}
					if ("0".equals(status)) {
						handler.obtainMessage(MESSAGE_APP_OPERATE_SECCUESS_SERVER).sendToTarget();
					} else if ("1".equals(status)) {
						handler.obtainMessage(MESSAGE_APP_OPERATE_SECCUESS_LOCAL, app).sendToTarget();
					}
					// 生成intent广播出去。
					Intent intent = new Intent("ONCON_APP_STATUS_CHANGE");
					intent.putExtra("app", app);
					AppUtil.sendLocalBroadcastWithContext(getActivity(), intent);
					
				} else {
					if ("0".equals(status)) {
						handler.obtainMessage(MESSAGE_APP_OPERATE_FAIL_BUY).sendToTarget();
					} else if ("1".equals(status)) {
						handler.obtainMessage(MESSAGE_APP_OPERATE_FAIL_LOCAL).sendToTarget();
					}
				}
			}

		});
		asyncRequester.setShowProgress(true);
		// Request fields come from preferences, the account's bound phone and the app's id and
		// type.
		asyncRequester.submitRegistration(MyApplication.getInstance().appPreferences.getEnterCode(), MyApplication.getInstance().appPreferences.getEmpId(), AccountData.getInstance().getBindphonenumber(), app.app_id, app.app_type, status);
	}
	
	//---------------------------------------------------------------------------
	// 下载应用
	//---------------------------------------------------------------------------
	private void downloadApp(final PersonAppData app, ProgressBar progressBar) { 
		// Does nothing for an empty install URL; only URLs ending in .apk or .zip start a
		// download, each with its own target directory.
		if (!StringUtils.isEmpty(app.app_install_url)) {

			installUrl = app.app_install_url;
			if (installUrl.endsWith(".apk")) {
				downloadFile = new File(android.os.Environment.getExternalStorageDirectory()+ "/" + getActivity().getPackageName() + "/downloadApp");
			}
			if (installUrl.endsWith(".zip")) {
				downloadFile = new File(AppCenterManager.appInstallDir);
			}
			if (installUrl.endsWith(".apk") || installUrl.endsWith(".zip")) {
				new Thread() {
					public void run() {
						// Storage state is checked on the worker thread; when it is not mounted
						// only the storage-missing message is posted.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							try {
								// The listener turns onTotal and onProgress into messages so the
								// progress bar is changed only inside AppDetailHandler.
								downloader.download(installUrl,
										downloadFile, new DownloadListener() {
											@Override
											public void onTotal(int total) {
												Message msg = new Message();
												msg.what = MESSAGE_PROGRESS_SETMAX;
												msg.obj = total;
												handler.sendMessage(msg);

											}

											@Override
											public void onProgress(int progress, int msgType) {
												Message msg = new Message();
												msg.what = MESSAGE_APP_INSTALL_SDCARD_EXIST;
												// arg1 tells the handler whether arg2 is an amount
												// to add (0) or a value to set (1).
												msg.arg1 = msgType;// 更新类型
												msg.arg2 = progress;// 进度值
												msg.obj = app;
												handler.sendMessage(msg);

											}
										});

							} catch (Exception e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = MESSAGE_APP_INSTALL_FAIL;
								handler.sendMessage(msg);
							}

						} else {
							Message msg = new Message();
							msg.what = MESSAGE_APP_INSTALL_SDCARD_NOT_EXIST;
							handler.sendMessage(msg);
						}
					}
				}.start();
				// The pause branch of onClick sets this back to false.
				downloader.setRunning(true);

			}
		} 
	}
	

	// 注册应用安装、卸载广播
	public void dismissPopup() {
		// Both actions are carried with package data, so the "package" scheme is needed or the
		// filter would match none of them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		getActivity().registerReceiver(packageReceiver, filter);
	}
	
	
	/**
	 * The member lookup runs on the thread pool, so memberName and enterId are still null if the
	 * app is opened before it finishes.
	 */
	public void loadMemberInfo(){
		enterCode = StringUtils.toText(MyApplication.getInstance().appPreferences.getEnterCode());
		empId = StringUtils.toText(MyApplication.getInstance().appPreferences.getEmpId());
		new MemberQueryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made from onActivityCreated.
		getActivity().unregisterReceiver(packageReceiver);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == R.id.appcenter_more_app_detail_status_btn){
			// Rapid repeated taps are ignored so one tap cannot start two operations.
			if (ShareIntentParser.isRapidRepeat()) {
				return;
			}
			
			String name = getResources().getString(R.string.moreapp_pause);
			Button btn = (Button) v;
			// A button showing the pause label means a download is running: stop it and bring back
			// the saved label.
			if (name.equals(btn.getText())) {
				downloader.setRunning(false);
				btn.setText(statusText);
				return;
			}
			
			// install_status "0" goes to the agreement screen, carrying the current appData.
			if ("0".equals(appData.install_status)) {
				Intent intent = new Intent(getActivity(),
						BuyAppAgreeTermActivity.class);
				intent.putExtra("data", appData);
				startActivity(intent);

			} else if ("1".equals(appData.install_status)) {
				// An upgrade first deletes the app's local files, then downloads again.
				if (getResources().getString(R.string.upgrade).equals(btn.getText())) {
					appOperator.deleteLocalFiles(appData);
				}

				// The download and upgrade labels start a download, show the bar and switch the
				// label to pause; any other label opens the app with member data.
				if (getResources().getString(R.string.download).equals(btn.getText())
						|| getResources().getString(R.string.upgrade).equals(btn.getText())) {
					downloadApp(appData, progressBar);
				
					progressBar.setVisibility(View.VISIBLE);
					btn.setText(R.string.moreapp_pause);
				} else {
					// 打开
					submitMemberData();
				}

			} else if ("2".equals(appData.install_status)) {
				// install_status "2" first registers status "1"; then native apps not installed
				// locally and plugin apps follow the same label branches, while other cases only
				// register.
				updateInstallStatus(appData, v, "1");
				if ("native".equals(appData.app_type) && appData.localInstalled == false) {
					if (getResources().getString(R.string.download).equals(btn.getText())
							|| getResources().getString(R.string.upgrade).equals(btn.getText())) {
						downloadApp(appData, progressBar);
						
						progressBar.setVisibility(View.VISIBLE);
						btn.setText(R.string.moreapp_pause);
					} else {
						submitMemberData();
					}
				} else if ("plugin".equals(appData.app_type)) {
					if (getResources().getString(R.string.download).equals(btn.getText())
							|| getResources().getString(R.string.upgrade).equals(btn.getText())) {
						downloadApp(appData, progressBar);
					
						progressBar.setVisibility(View.VISIBLE);
						btn.setText(R.string.moreapp_pause);
					} else {
						submitMemberData();
					}
				}
			}
		}else if(id == R.id.app_detail_v_notes_ll){// 版本说明
			Intent intent = new Intent(getActivity(), AppVersionInfoDetailActivity.class);
			intent.putExtra("titlename", appName);
			intent.putExtra("app_id", appId);
			getActivity().startActivity(intent);
		}else if(id == R.id.app_detail_p_website_ll){
			// With no developer URL the user gets a toast instead of an empty web page.
			if (!StringUtils.isEmpty(developerUrl)) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", developerUrl);
				intent.putExtra("title", getResources().getString(R.string.app_detail_p_website));
				getActivity().startActivity(intent);
			} else {// 为空时
				((FragmentBaseActivity)getActivity()).showToast(R.string.app_detail_no_website);
			}
		}else if(id == R.id.app_detail_p_app_ll){
			// Opens the app list filtered by developer name, with loadMode 1.
			if (!StringUtils.isEmpty(developer)) {
				Bundle bundle = new Bundle();
				bundle.putString("name", developer);
				bundle.putInt("loadMode", 1);
				Intent intent = new Intent(getActivity(), MoreAppByClassActivity.class);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			} else {
				((FragmentBaseActivity)getActivity()).showToast(R.string.app_detail_no_app);
			}
		}
	}


	
	/**
	 * All UI updates for this page arrive here as messages from the worker threads, the receiver
	 * and the request callbacks.
	 */
	class AppDetailHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case MESSAGE_APP_OPERATE_FAIL:// 操作失败
				appOperator.showToast(R.string.moreapp_operate_fail);
				break;

			case MESSAGE_APP_OPERATE_SECCUESS_SERVER:// 购买成功
				appOperator.showToast(R.string.moreapp_buy_seccuss);
				// After a successful purchase the button is restyled from appData and a data sync
				// is started.
				appOperator.updateButtonStyled(appData,statusButton, true);

				AppDataSync.startSync();
				break;

			case MESSAGE_APP_OPERATE_FAIL_BUY:// 购买失败
				appOperator.showToast(R.string.moreapp_buy_fail_rebuy);
				break;

			case MESSAGE_APP_INSTALL_FAIL:
				appOperator.showToast(R.string.moreapp_download_fail);
				break;

			case MESSAGE_APP_OPERATE_SECCUESS_LOCAL:// 安装成功
				// The object is the app record sent by updateInstallStatus or by the
				// download-complete branch below.
				PersonAppData pa = (PersonAppData) msg.obj;

				appOperator.showToast(R.string.moreapp_install_seccuss);
				appOperator.updateButtonStyled(pa, statusButton, true);

				AppDataSync.startSync();

				// 提交下载次数
				if ("web".equals(appData.app_type)) {
					increaseDownloadTimes(appData);
				}
				break;

			case MESSAGE_APP_OPERATE_FAIL_LOCAL:// 安装失败
				appOperator.showToast(R.string.moreapp_install_fail_reinstall);
				break;

			case MESSAGE_APP_OPERATE_INSTALLED:
				// Restyles from appData, which now reflects whether the package is present.
				appOperator.updateButtonStyled(appData, statusButton, true);
				break;

			case MESSAGE_APP_GETDATA:
				// the server's detail of the app is what the page shows
				appData = (PersonAppData) msg.obj;
				if (TextUtils.isEmpty(appData.download_times)) {
					// A missing count becomes "0" so increaseDownloadTimes can parse and increment
					// it.
					appData.download_times = "0";
				}
				
				introView.setText(StringUtils.toText(appData.app_desc));
				
				developerNameView.setText(StringUtils.toText(appData.developername));
				
				// 有评分时显示评分
				if (!TextUtils.isEmpty(appData.grade)) {
					// The grade string is read as a float star count, for example "3.5" shows
					// three and a half stars.
					ratingBar.setRating(Float.parseFloat(appData.grade));
				}
				
				// 1.把APP的字段写到全局（以备不时之需）；2.把数据写到界面
				appName = appData.app_name;
				appId = appData.app_id;
				developerUrl = appData.developer_url;
				developer = appData.developer;
				developValue.setText(StringUtils.toText(appData.developername));
				classValue.setText(StringUtils.toText(appData.app_class));
				dateValue.setText(StringUtils.toText(appData.update_time));
				versionValue.setText(StringUtils.toText(appData.app_version));
				if (!StringUtils.isEmpty(appData.app_size)) {
					try {
						// app_size is read as a number and formatted by FileUtils.formatSizeMb; a
						// value that fails to parse is logged and the size field keeps its
						// previous text.
						String size = FileUtils.formatSizeMb(Double.valueOf(appData.app_size).doubleValue());
						sizeValue.setText(StringUtils.toText(size));
					} catch (Exception e) {
						Log.e(AppConfig2.logTag, e.getMessage(), e);
					}
				}
				levelValue.setText(StringUtils.toText(appData.app_level));
				shareValue.setText(StringUtils.toText(appData.family_share));
				compatibilityValue.setText(StringUtils.toText(appData.compatibility));
				languageValue.setText(StringUtils.toText(appData.lang));
				
				// Cleared again because this case runs twice, once for the cached copy and once
				// for the server copy, and screenshots must not pile up.
				screenImgsLayout.removeAllViews();
				// 加载截图
				if(((PersonAppData)msg.obj).screenImgs != null && ((PersonAppData)msg.obj).screenImgs.size() > 0){
					// Each entry is a string array whose index 1 holds the image URL.
					for(String[] imgAttr : ((PersonAppData)msg.obj).screenImgs){
						ImageView imgView = newScreenImageView();
						if(imgView != null){
							loadScreenImage(imgAttr[1], imgView);
							screenImgsLayout.addView(imgView);
						}
						
					}
				}
				
				
				break;
			case MESSAGE_APP_INSTALL_SDCARD_NOT_EXIST:
				appOperator.showToast(R.string.moreapp_sdcard_not_exist);
				break;

			/* =================下载进度START================ */
			case MESSAGE_PROGRESS_SETMAX:

				// The total reported by onTotal becomes the bar's maximum.
				int Max = (Integer) msg.obj;
				progressBar.setMax(Max);

				break;

			case MESSAGE_APP_INSTALL_SDCARD_EXIST:

				int msgType = msg.arg1;// 更新类型
				int progress = Integer.valueOf(msg.arg2);// 进度值
				PersonAppData obj = (PersonAppData) msg.obj;// 更新对象

				// For type 0 the value is added, so at 300 a value of 200 gives 500; for type 1 it
				// is set, so 200 gives 200.
				if (msgType == 0) {// onProgress的最后一个参数为0时
					// 对进度条不断的累加
				
					int newProgress = progressBar.getProgress() + progress;
					progressBar.setProgress(newProgress);

				} else if (msgType == 1) {// onProgress的最后一个参数为1时
					// 设定进度条
					
					progressBar.setProgress(progress);
				}
				// Completion is detected by the bar reaching its maximum; ProgressBar clamps
				// setProgress to the maximum, so adding 300 at 900 of 1000 still ends at exactly
				// 1000.
				if (progressBar.getProgress() == progressBar.getMax()) {
					increaseDownloadTimes(obj);
					progressBar.setVisibility(View.GONE);
					
					// Marks appData as installed locally and posts the local-success message, then
					// installs the downloaded file according to app_type.
					Message pMsg = new Message();
					pMsg.what = MESSAGE_APP_OPERATE_SECCUESS_LOCAL;
					appData.localInstalled = true;
					pMsg.obj = appData;
					
					handler.sendMessage(pMsg);
					installer.remove(installUrl);// 删除缓存
					// The file sits in the chosen download directory under the name
					// PersonAppAdapter.getFileName derives from installUrl.
					File fileUrl = new File(downloadFile, PersonAppAdapter.getFileName(installUrl));
					if ("native".equals(appData.app_type)) {
						// 执行apk安装
						appOperator.installApk(fileUrl);
					} else if ("plugin".equals(appData.app_type)) {
						// A plugin is installed by the package name read from its downloaded file,
						// then the app list is told to refresh and the app is opened.
						PluginManager.getInstance(getActivity()).
							installPlugin(ApkParser.parsePackageInfo(
									getActivity(), fileUrl.getAbsolutePath()).packageName);
						AppUtil.sendLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
						appOperator.updateButtonStyled(appData,statusButton, true);
						submitMemberData();
					}else if ("web".equals(appData.app_type)) {
						AppUtil.sendLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
						appOperator.updateButtonStyled(appData,statusButton, true);
						submitMemberData();
					}
				}

				break;
			/* =================下载进度END================ */
			default:
				break;
			}

		}

	}
	
	/**
	 * 应用下载次数。
	 */
	private void increaseDownloadTimes(final PersonAppData app){
		// 访问网络，成功后，update ui.
		AsyncRequester asyncRequester = new AsyncRequester(MyApplication.getInstance(), new AsyncRequester.FinishCallback() {

			// Only a "0" result raises the count by one, so "7" becomes "8", and posts the new
			// value with MESSAGE_APP_DOWNLOAD_TIMES.
			@Override
			public void finish(ServiceResult res) {
				if ("0".equals(res.getCode())) {
					app.download_times = String.valueOf(Integer.parseInt(app.download_times) + 1);
					handler.obtainMessage(MESSAGE_APP_DOWNLOAD_TIMES, app.download_times).sendToTarget();
				}
			}

		});
		asyncRequester.setShowProgress(false);
		// Built on the application object and without a progress dialog, so the count is sent
		// without blocking the page.
		asyncRequester.submitBindInfo(MyApplication.getInstance().appPreferences.getEnterCode(),
				MyApplication.getInstance().appPreferences.getEmpId(),
				AccountData.getInstance().getBindphonenumber(),
				app.app_id, app.app_type, "1");
	}
	

	//---------------------------------------------------------------------------
	// 购买应用
	//---------------------------------------------------------------------------
	private void buyApp() {			
		// A loading dialog covers the page while the order request runs on a worker thread; the
		// result is shown back on the UI thread.
		showLoadingDialog(R.string.wait, false);
		new Thread() {
			@Override
			public void run() {
				
				final ApiClient apiClient = new ApiClient(getActivity());
				final ServiceResult result = apiClient.postAdminOrder(
						MyApplication.getInstance().appPreferences.getEnterCode(), 
						appData.app_id);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();							
						// Only result code "0" is reported as success.
						if("0".equals(result.getCode())){
							showToast(R.string.success);
						}else{
							showToast(R.string.fail);
						}
					}
				});
			}
		}.start();		
	}
	
	//---------------------------------------------------------------------------
	// 加载成员名称
	//---------------------------------------------------------------------------
	class MemberQueryTask extends AsyncTask<String, String, String> {
		
		/**
		 * Looks up the member by enter code and the account's bound phone; when none is found
		 * memberName and enterId stay as they were.
		 */
		protected String doInBackground(String... params) {
			
			MemberHelper memHelper = new MemberHelper(AccountData.getInstance().getUsername());
			MemberData md = memHelper.findMem(enterCode, AccountData.getInstance().getBindphonenumber());
			if (md != null) {
				memberName = md.name;
				enterId = md.enterid;
			}
			return "";
		}

	}
	
	//---------------------------------------------------------------------------
	// 以成员信息打开应用
	//---------------------------------------------------------------------------
	private void submitMemberData() {
		// Prefers the record appOperator.findApp2 returns for this app_id and falls back to
		// appData when there is none.
		PersonAppData pa = appOperator.findApp2(appData.app_id);
	
		// Member details come from the query task, the account and preferences; fields the task
		// has not filled yet are passed as null.
		MemberData md = new MemberData();
		md.name = memberName;
			
		md.mobile = AccountData.getInstance().getBindphonenumber();
		md.enter_code = enterCode;
		md.empid = empId;
		md.enterid = enterId;
		
		if (pa == null) {
			pa = appData;
		}
		appOperator.openApp(pa, md);
	}
	
}
