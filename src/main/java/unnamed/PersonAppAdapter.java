/*
 * Lists apps as rows with logo, name, description, rating and a status button, and drives
 * purchase, download, install and open from that button. getView binds each row, stores its
 * position in the view and button tags, and records position-to-ProgressBar in
 * hashIndexProgressPB; clickListener reads install_status ("0", "1" or "2") and the button text to
 * choose between a registration request, a download or opening the app. The download thread and
 * the request callbacks post numbered messages to MessageHandler, which updates buttons, progress
 * bars and toasts on the looper of the thread that built the adapter. Once a download completes,
 * the handler installs the APK or loads it as a plugin. Messages 1 and 3 cast the context to
 * MoreAppByClassActivity, so the adapter must be built with that activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppByClassActivity;
import com.ralreno.oncon.activity.appcenter.BuyAppGrantEmpActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppMixedViewData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.data.db.MemberHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonAppAdapter extends BaseAdapter {
	/**
	 * One shared downloader: pausing clears its downloading flag, and startDownload sets it again.
	 */
	private AppDownloader downloader;
	private ArrayList<PersonAppData> apps;
	private Context context;
	/**
	 * Written by the download thread; handler case 8 reads it to find the finished file.
	 */
	private static File downloadDir;
	/**
	 * Static, so every new adapter replaces this and appInstaller for all instances.
	 */
	private static AppUrlCache appUrlCache;
	private static AppCenterManager appInstaller;
	private AllAppHelper appHelper;

	private MemberHelper cmemberHpl;

	/**
	 * Maps a position to the progress bar of the row view last bound at that position; the click
	 * handler looks the bar up here before starting a download.
	 */
	Map<Integer,ProgressBar> hashIndexProgressPB = new HashMap<Integer, ProgressBar>();
	/**
	 * These four are filled by initEmp and copied into the MemberData passed to openApp.
	 */
	private String enterCode;
	private String empId;
	private String memberName;
	private String enterId;

	/**
	 * picDir must be set before any row is bound, since loadLogo builds cache paths from it, and
	 * cmemberHpl must exist before initEmp runs because initEmp queries it.
	 */
	public PersonAppAdapter(Context context, ArrayList<PersonAppData> data) {
		this.context = context;
		this.apps = data;

		appInstaller = new AppCenterManager(context);
		appHelper = new AllAppHelper(AccountData.getInstance().getUsername());
		downloader = new AppDownloader(context);

		appUrlCache = new AppUrlCache(context);
		// 有SD卡时图标缓存在SD卡上，否则缓存在应用私有目录
		if (DeviceInfo.isExternalStorageAvailable()) {
			// The result ends with a separator, for example external root + "/" + package +
			// "/pic/app/", so a file name can be appended directly.
			picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ context.getPackageName() + File.separator + "pic" + File.separator + "app"
					+ File.separator;
		} else {
			picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath()
					+ File.separator
					+ context.getPackageName() + File.separator + "pic" + File.separator + "app"
					+ File.separator;
		}
		cmemberHpl = new MemberHelper(AccountData.getInstance().getUsername());
		initEmp();
	}
	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		return apps != null && position < apps.size() ? apps.get(position): null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final AppViewHolder holder;
		if (convertView == null) {
			holder = new AppViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.moreapp_item, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.moreapp_head);
			holder.name = (TextView) convertView.findViewById(R.id.moreapp_name);
			holder.description = (TextView) convertView
					.findViewById(R.id.moreapp_desc);
			holder.statusButton = (Button) convertView
					.findViewById(R.id.moreapp_status_btn);
			holder.downloadProgress = (ProgressBar) convertView
					.findViewById(R.id.downloadPB);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.moreapp_rating);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		// 记录当前位置，供点击处理时取对应的数据
		convertView.setTag(R.id.tag_position, position);

		PersonAppData data = apps.get(position);

		/**
		 * 加载图片
		 */
		loadLogo(data, holder.logo);

		holder.name.setText(data.app_name);
		holder.description.setText(data.app_remarks);
		// Only a non-empty grade updates the rating bar; a grade that is not numeric makes
		// parseFloat throw.
		if (!TextUtils.isEmpty(data.grade)) {
			float grade = Float.parseFloat(data.grade);
			holder.rating.setRating(grade);
		}
		appInstaller.updateButtonText(data, holder.statusButton);

		/**
		 * 保存index和ProgressBar之间的对应关系，以便下载时刷新进度条
		 */
		hashIndexProgressPB.put(position, holder.downloadProgress);

		// clickListener and handler cases 1 and 3 read this tag to find which app the button
		// belongs to.
		holder.statusButton.setTag(R.id.tag_position, position);
		if ("1".equals(data.install_status) || "2".equals(data.install_status)) {
			holder.statusButton.setEnabled(true);
		}

		// 点击按钮进入购买授权页面; 已购买或免费的应用由按钮安装、下载或打开
		holder.statusButton.setOnClickListener(!"0".equals(data.install_status) ? clickListener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BuyAppGrantEmpActivity.class);
				intent.putExtra("data",data);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private String picDir = null;
	/**
	 * The cache name is app_id + "_" + last URL segment, so app_id "12" with a logo URL ending
	 * "/icons/a.png" caches to picDir + "12_a.png"; a null app_logo_url throws here.
	 */
	private void loadLogo(PersonAppData data, ImageView imageView) {
		String [] temp = data.app_logo_url.split("/");
		String logoName = temp[temp.length - 1];
		String temp1 = data.app_id + "_" + logoName;
		String facePath = picDir
				+ temp1;
		String logoUrl = data.app_logo_url;
		FaceHelper.loadPicByGlide(context, logoUrl, facePath, R.drawable.app_default, imageView);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Taps that come too quickly after the previous one are ignored.
			if (ShareIntentParser.isRapidRepeat()) {
				return;
			}
			final String pause = context.getResources().getString(R.string.moreapp_pause);
			Button btnForm = (Button) view;
			// 下载暂停
			if (pause.equals(btnForm.getText())) {
				downloader.setDownloading(false);
				btnForm.setText(R.string.download);
				return;
			}
			final int index = (Integer) view.getTag(R.id.tag_position);
			final ProgressBar progressBar = hashIndexProgressPB.get(index);
			final PersonAppData data = apps.get(index);
			MemberData mData = new MemberData();
			mData.name = memberName;
			mData.mobile = AccountData.getInstance().getBindphonenumber();
			mData.enter_code = enterCode;
			mData.empid = empId;
			mData.enterid = enterId;
			// Status "0" registers with type "0", and the result comes back as message 1 or 2.
			if ("0".equals(data.install_status)) {
				applyInstallAction(data, view, "0");
			} else if ("1".equals(data.install_status)) {
				// With status "1", a "download" or "upgrade" label starts the download and shows
				// the bar; any other label means the app is there and is opened.
				if (context.getResources().getString(R.string.download)
						.equals(btnForm.getText()) ||
						context.getResources().getString(R.string.upgrade)
								.equals(btnForm.getText())) { // 下载或者升级
					startDownload(data, progressBar);
					progressBar.setVisibility(View.VISIBLE);
					btnForm.setText(R.string.moreapp_pause);
				} else {
					appInstaller.openApp(data,mData);
				}
			} else if ("2".equals(data.install_status)) {
				// Status "2" registers with type "1" (messages 3 or 4) and, for a native app not
				// installed on the device, also downloads or opens at once without waiting for
				// that result.
				applyInstallAction(data, view, "1");
				if ("native".equals(data.app_type) && !data.localInstalled) {
					if (context.getResources().getString(R.string.download)
							.equals(btnForm.getText()) ||
							context.getResources().getString(R.string.upgrade)
									.equals(btnForm.getText())) { // 下载或者升级
						startDownload(data, progressBar);
						progressBar.setVisibility(View.VISIBLE);
						btnForm.setText(R.string.moreapp_pause);
					} else {
						appInstaller.openApp(data,mData);
					}
				}
			}
		}
	};

	private MessageHandler handler = new MessageHandler(this);

	class MessageHandler extends Handler {
		WeakReference<PersonAppAdapter> mOuter;

		MessageHandler(PersonAppAdapter aContext) {
			mOuter = new WeakReference<>(aContext);
		}

		@Override
		public void handleMessage(Message msg) {
			final PersonAppAdapter outer = mOuter.get();
			// Codes: 1 purchase done, 2 purchase failed, 3 install registered, 4 install failed, 5
			// no external storage, 6 download error, 7 total size, 8 progress, 9 redraw the list.
			switch (msg.what) {
			case 1:
				AppDataSync.startSync();
				Toast.makeText(context, R.string.moreapp_buy_seccuss, Toast.LENGTH_LONG).show();
				// msg.obj is the tapped button passed by applyInstallAction; its position tag
				// selects the app.
				Button buttonForst = (Button) msg.obj;
				final int idx = (Integer) buttonForst.getTag(R.id.tag_position);
				final PersonAppData dataForst = outer.apps.get(idx);
				appInstaller.updateButton(dataForst, buttonForst);
				((MoreAppByClassActivity) outer.context).updateInstallStatus(dataForst, "0");
				outer.appHelper.updAppStatus(dataForst);
				break;
			case 2:
				Toast.makeText(context, R.string.moreapp_buy_fail_rebuy, Toast.LENGTH_LONG).show();
				break;
			case 3:
				AppDataSync.startSync();
				// 下载到本地
				Button buttonThird = (Button) msg.obj;
				final int idx3 = (Integer) buttonThird.getTag(R.id.tag_position);
				final PersonAppData dataThird = outer.apps.get(idx3);
				appInstaller.updateButton(dataThird, buttonThird);
				((MoreAppByClassActivity) outer.context).updateInstallStatus(dataThird, "2");
				outer.appHelper.updAppStatus(dataThird);
				// Web apps have no file to download, so their download count is reported as soon
				// as the registration succeeds.
				if ("web".equals(dataThird.app_type)) {
					reportDownloadTimes(dataThird);
				}
				break;
			case 4:
				Toast.makeText(context, R.string.moreapp_install_fail_reinstall, Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(context, R.string.moreapp_sdcard_not_exist, Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(context, R.string.moreapp_download_fail, Toast.LENGTH_LONG).show();
				break;
			case 7:
				// The total size in arg1 becomes the bar's maximum, so progress is counted in the
				// same units.
				int size = Integer.valueOf(msg.arg1);// 取得文件总大小
				ProgressBar progressFirst = (ProgressBar) msg.obj;
				progressFirst.setMax(size);
				break;
			case 8:
				// arg1 picks the mode: 0 adds arg2 to the current value (400 plus 100 gives 500),
				// 1 sets it to arg2, and any other value leaves it unchanged.
				int what = msg.arg1;
				int progress = Integer.valueOf(msg.arg2);
				PersonAppMixedViewData pav = (PersonAppMixedViewData) msg.obj;
				ProgressBar progressBar = pav.downloadPB;

				final PersonAppData data = pav.personAppData;
				if (what == 0) {
					progressBar.setProgress(progressBar.getProgress() + progress);
				} else if (what == 1) {
					progressBar.setProgress(progress);
				}
				// Reaching the maximum reports one download; the block below then resets the bar
				// to 0, so the next message does not report it again.
				if (progressBar.getProgress() == progressBar.getMax()) {
					reportDownloadTimes(data);
				}
				
				synchronized (this) {
					if (progressBar.getProgress() == progressBar.getMax()) {
						progressBar.setProgress(0);
						appUrlCache.remove(data.app_install_url);
						progressBar.setVisibility(View.GONE);
						/**
						 * 下载完之后处理相关业务
						 */
						File cacheFile = new File(downloadDir,
								getFileName(data.app_install_url));
						// Native apps are handed to the installer; plugins are loaded by the
						// package name read from the APK, announced with a local broadcast and
						// opened; other types get nothing more.
						if ("native".equals(data.app_type)) {
							appInstaller.installApk(cacheFile);//直接安装apk
						} else if ("plugin".equals(data.app_type)) {
							PluginManager.getInstance(context).loadPlugin(ApkParser.getPackageInfo(context, cacheFile.getAbsolutePath()).packageName);
							AppUtil.sendLocalBroadcast(new Intent("ONCON_MYAPP_CHANGEED"));
							MemberData mData = new MemberData();
							mData.name = memberName;
							mData.mobile = AccountData.getInstance().getBindphonenumber();
							mData.enter_code = enterCode;
							mData.empid = empId;
							mData.enterid = enterId;
							appInstaller.openApp(data,mData);
						}
						return;
					}
				}
				break;
			case 9:
				outer.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * type "0" answers with message 1 or 2 and type "1" with 3 or 4; on success a non-empty result
	 * replaces install_status before the message is posted, so the handler sees the new status.
	 */
	private void applyInstallAction(final PersonAppData data,
									final View view, final String type) {
		AsyncRequester requester = new AsyncRequester(context, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult result) {
				if ("0".equals(result.getCode())) {
					if (!StringUtils.isEmpty((String) result.getData())) {
						data.install_status = (String) result.getData();
					}
					if ("0".equals(type)) {
						handler.obtainMessage(1, view).sendToTarget();
					} else if ("1".equals(type)) {
						handler.obtainMessage(3, view).sendToTarget();
					}
				} else {
					if ("0".equals(type)) {
						handler.obtainMessage(2, view).sendToTarget();
					} else if ("1".equals(type)) {
						// Unlike the others, this message carries no button.
						handler.obtainMessage(4).sendToTarget();
					}
				}
			}
		});
		requester.setShowProgress(false);
		requester.submitRegistration(
				MyApplication.getInstance().appPreferences.getEnterCode(),
				MyApplication.getInstance().appPreferences.getEmpId(),
				AccountData.getInstance().getBindphonenumber(),
				data.app_id, data.app_type, type);
	}

	/**
	 * 汇报下载次数
	 * 
	 * @param data
	 */
	private void reportDownloadTimes(final PersonAppData data) {
		// On code "0", download_times is raised by one as a string ("41" becomes "42") and message
		// 9 redraws the list; a value that is not numeric throws in parseInt.
		AsyncRequester requester = new AsyncRequester(context, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult result) {
				if ("0".equals(result.getCode())) {
					int downloadTimes = Integer.parseInt(data.download_times);
					downloadTimes++;
					data.download_times = String.valueOf(downloadTimes);
					handler.sendEmptyMessage(9);
				}
			}
		});
		requester.setShowProgress(false);
		requester.submitBindInfo(
				MyApplication.getInstance().appPreferences.getEnterCode(),
				MyApplication.getInstance().appPreferences.getEmpId(),
				AccountData.getInstance().getBindphonenumber(),
				data.app_id, data.app_type, "1");
	}

	/**
	 * Static and shared; the download thread reads this field when it runs, not a value captured
	 * at start.
	 */
	private static String downloadUrl;

	/**
	 * 开始下载
	 * 
	 * @param data
	 * @param progressPB
	 */
	private void startDownload(final PersonAppData data, final ProgressBar progressPB) {
		// Only a non-empty URL ending in ".apk" starts a download; anything else returns with no
		// message.
		if (!StringUtils.isEmpty(data.app_install_url)) {
			downloadUrl = data.app_install_url;
			if (downloadUrl.endsWith(".apk")) {
				// TODO WARN 如果有多个下载，则需要加入下载列表
				new Thread() {
					@Override
					public void run() {
						// 如果SD卡装好
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							downloadDir = new File(Environment.getExternalStorageDirectory()
									+ "/" + PersonAppAdapter.this.context.getPackageName() + "/downloadApp");
							try {
								// The listener is called on the download thread, so it posts
								// messages 7 and 8 instead of touching the views itself.
								downloader.download(downloadUrl, downloadDir, new DownloadListener() {
									@Override
									public void onFileSize(int size) {
										Message msg = new Message();
										msg.what = 7;
										msg.arg1 = size;
										msg.obj = progressPB;
										handler.sendMessage(msg);
									}

									@Override
									public void onProgress(int downloadedSize, int what) {
										Message msg = new Message();
										msg.what = 8;
										msg.arg1 = what;
										msg.arg2 = downloadedSize;
										PersonAppMixedViewData pad = new PersonAppMixedViewData();
										pad.downloadPB = progressPB;
										pad.personAppData = data;
										msg.obj = pad;
										handler.sendMessage(msg);
									}
								});
							} catch (Exception e) {
								// Any failure while downloading ends in message 6.
								e.printStackTrace();
								Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							}
						} else {
							Message msg = new Message();
							msg.what = 5;
							handler.sendMessage(msg);
						}
					}
				}.start();
				// The flag is set on the calling thread right after the thread starts, and the
				// pause branch clears it.
				downloader.setDownloading(true);
			}
		}
	}

	/**
	 * Missing preferences become empty strings; memberName and enterId change only when a member
	 * is found for this enterCode and the bound phone number, and otherwise keep their previous
	 * values.
	 */
	public void initEmp() {
		enterCode = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
		empId = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEmpId());
		MemberData em = cmemberHpl.findMem(enterCode,AccountData.getInstance().getBindphonenumber());
		if (em != null) {
			memberName = StringUtils.nullToEmpty(em.name);
			enterId = StringUtils.nullToEmpty(em.enterid);
		}
	}


	/**
	 * 取得文件名，截取URL中最后那个"/"到结尾的字符
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileName(final String url) {
		// "a/b/app.apk" gives "app.apk"; with no slash, lastIndexOf returns -1, so the whole
		// string is returned.
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		return fileName;
	}

	static class AppViewHolder {
		ImageView logo;
		TextView name;
		TextView description;
		Button statusButton;
		ProgressBar downloadProgress;
		RatingBar rating;
	}

}
