/*
 * Manages the current account's app catalogue. It reads apps and notification records through
 * MyAppHelper and picks how to open each app by app_type ("native", "web", "weex", "plugin"). It
 * also downloads, unpacks and upgrades the packages kept under appInstallDir. A downloadable app
 * opens in a loop: getPackageInfo looks for a local copy, a missing copy starts startDownload on a
 * worker thread, and the listener re-enters the open method on the UI thread once downloadedSize
 * reaches maxSize. Download state lives on the PersonAppData object itself (isDownloading,
 * downloadedSize, maxSize), so one instance must be used for a whole download.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.ryg.dynamicload.internal.DLIntent;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.MoreAppDetailActivity;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.PersonAppCategoryData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.PersonAppGroupData;
import com.ralreno.oncon.data.PersonAppNotiData;
import com.ralreno.oncon.data.db.AllAppHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.MyAppHelper;
import com.ralreno.oncon.widget.WebViewUI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCenterBase, which supplies the context, toasts and the progress dialog. Several paths
 * cast the context to Activity (plugin launch, finish, runOnUiThread), so those paths need an
 * Activity context.
 */
@SuppressLint("ResourceAsColor")
public class AppCenterManager extends AppCenterBase {

	/**
	 * Built once at class load from external storage and the package name, e.g.
	 * <external>/<package>/app/. Every downloaded archive or APK and every unpacked web folder
	 * lives here, whatever DeviceInfo.hasSdCard reports. It ends in a separator, so file names are
	 * appended directly.
	 */
	public static final String appInstallDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + MyApplication.getInstance().getPackageName() + File.separator + "app" + File.separator;
	/**
	 * Created lazily for the account signed in at that moment. init replaces it, so call init
	 * again after the account changes.
	 */
	private MyAppHelper appHelper;
	/**
	 * Logo cache folder read by getLogoBitmap; it ends in a separator.
	 */
	private String picDir;
	/**
	 * One downloader is shared by every download this manager starts; startDownload only calls it
	 * from worker threads.
	 */
	private AppDownloader downloader;

	/**
	 * Entries are removed by app_install_url whenever a download finishes or fails.
	 */
	public AppUrlCache appCache;

	public AppCenterManager(Context ctx) {
		super(ctx);
		// With an SD card, logos go to external storage next to appInstallDir; without one, they
		// go to the app's private files folder.
		if (DeviceInfo.hasSdCard()) {
			picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ ctx.getPackageName() + File.separator + "pic" + File.separator + "app" + File.separator;
		} else {
			picDir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + File.separator
					+ "pic" + File.separator + "app" + File.separator;
		}

		downloader = new AppDownloader(ctx);
		appCache = new AppUrlCache(ctx);
	}

	@Override
	public void init() {
		// The helper is bound to the username read at the moment of this call.
		appHelper = new MyAppHelper(AccountData.getInstance().getUsername());
	}

	public MyAppHelper getAppHelper() {
		// Lazy init lets every method work even if init was never called; this check is not
		// synchronized.
		if (appHelper == null)
			init();
		return appHelper;
	}

    /**
     * Removes the app from the personal list and marks it status "2" in the full catalogue, so
     * updateButtonStyled then shows install or download. For web apps with a valid install URL,
     * the unpacked folder and the archive are deleted too; native and plugin packages stay on
     * disk.
     */
    public void uninstallApp(PersonAppData app) {
        //个人应用
		getAppHelper().delApp(app.enter_code, app.app_id);
        app.install_status = "2";
        new AllAppHelper(AccountData.getInstance().getUsername()).updAppStatus(app);

		//删除web应用解压后的文件和压缩包
		if ("web".equals(app.app_type) && hasInstallPath(app)) {
            final String appDownloadPath = getLocalInstallPath(app);
            // Dropping the last four characters, the archive extension, gives the folder
            // getWebPackageInfo reads: appInstallDir/foo.zip becomes appInstallDir/foo.
            String unzipDir = appDownloadPath.substring(0, appDownloadPath.length() - 4);
            if (FileUtils.fileExists(unzipDir)) {
                FileUtils.deleteDirectory(new File(unzipDir));
            }
            if (FileUtils.fileExists(appDownloadPath)) {
                new File(appDownloadPath).delete();
            }
        }
    }
	/**
	 * 应用分类
	 *
	 * @return
	 */
	public ArrayList<PersonAppCategoryData> findAllCategories() {
		return getAppHelper().findAllviewListCategory();
	}

	/**
	 * 个人应用
	 *
	 * @param app_id
	 * @return
	 */
	public PersonAppData findApp2(String app_id) {
		return getAppHelper().findApp(app_id);
	}

	/**
	 * 获取分级的个人应用
	 *
	 * @param enter_code
	 * @param categoryId
	 * @return
	 */
	public List<Object> getAppsGrouped(String enter_code, String empid, String categoryId) {
		// Returns a list that mixes PersonAppData and PersonAppGroupData items, so adapters must
		// check each element's type. The first pass collects one group per distinct
		// app_class2_code in tmp, and an empty or null code also counts as a distinct code.
		List<Object> ret = new ArrayList<Object>();
		Map<String, PersonAppGroupData> tmp = new HashMap<String, PersonAppGroupData>();
		List<PersonAppData> apps;
		if (StringUtils.isEmpty(categoryId)) {
			//"我的应用"
			apps = getAppHelper().findAllPersonApp(enter_code, empid);
		} else {
			//某一分类
			apps = getAppHelper().findAllAppByCategoryId(enter_code, empid, categoryId);
		}
		for (PersonAppData data : apps) {
			if (tmp.containsKey(data.app_class2_code))
				continue;
			else {
				PersonAppGroupData group = new PersonAppGroupData();
				group.app_class2_code = data.app_class2_code;
				group.app_class2_name = data.app_class2_name;
				group.app_class2_priority = data.app_class2_priority;
				tmp.put(group.app_class2_code, group);
			}
		}
		//当分级数大于1时才进行分级显示, 否则平铺
		if (tmp.size() > 1) {
			for (PersonAppData data : apps) {
				if (StringUtils.isEmpty(data.app_class2_code)) {
					ret.add(data);
				} else {
					boolean in = false;
					// Scans what has been placed so far for an existing group with this code.
					for (int i = 0; i < ret.size(); i++) {
						if (ret.get(i) instanceof PersonAppGroupData) {
							PersonAppGroupData group = (PersonAppGroupData) ret.get(i);
							if (group.app_class2_code.equals(data.app_class2_code)) {
								group.subApps.add(data);
								in = true;
								break;
							}
						}
					}
					if (!in) {
						// This is the first app with this code, so the group from tmp takes it and
						// is placed at this position.
						tmp.get(data.app_class2_code).subApps.add(data);
						ret.add(tmp.get(data.app_class2_code));
					}
				}
			}
		} else {
			ret.addAll(apps);
		}
		return ret;
	}

	/**
	 * 生成个人应用自定义代码json
	 *
	 * @return
	 */
	public String buildCustParamJson(PersonAppData app) {
		// The result has the form {"cust_param": ...}. A JSONException is only logged, so the
		// caller always gets a JSON string.
		JSONObject obj = new JSONObject();
		try {
			obj.put("cust_param", app.param);
		} catch (JSONException e) {
			Logger.log(AppConfig2.logTag, e.getMessage(), e);
		}
		return obj.toString();
	}

	/**
	 * 安装apk
	 *
	 * @param file
	 */
	public void installApk(File file) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the context may not be an Activity. The read grant lets
			// the installer open a content Uri.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			// API 24 and above need a content Uri from FileProvider rather than a file Uri. The
			// authority must match a provider declared as <package>.provider.
			if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
				Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);//在AndroidManifest中的android:authorities值
				intent.setDataAndType(apkUri, context.getContentResolver().getType(apkUri));
			} else if (Build.VERSION.SDK_INT == 23) { // android 6.0
				// API 23 keeps a file Uri, with the MIME type taken from the file extension by
				// getMimeType.
				intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
			} else {
				// Older versions address the system package installer activity directly.
				intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
				intent.setDataAndType(Uri.fromFile(file), "android/vnd.android.package-archive");
			}
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure, including a missing provider or installer, is printed and swallowed, so
			// the caller gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * 打开个人应用
	 *
	 * @param app
	 * @param per
	 */
	public void openApp(PersonAppData app, MemberData per) {
		// Opens without finishing the current screen and with no download listener, so a first
		// download of a web or weex app reports no progress.
		openAppWithListener(app, per, false, null);
	}

	/**
	 * 打开个人应用
	 *
	 * @param app
	 * @param per
	 */
	public void openAppWithListener(PersonAppData app, MemberData per, boolean finishCurrent, DownloadListener listener) {
		// Dispatches on app_type. Native apps, and plugins with a package, go through
		// checkAndInstall. Web and weex apps with an install URL download first through
		// downloadAndOpen; without one they open straight from app_load_url. A package_type of "1"
		// shows an info toast instead of opening, and an unknown type shows a parameter error.
		// finishCurrent only matters for checkAndInstall, and listener only for downloads.
		if ("native".equals(app.app_type)) {
			if ("1".equals(app.package_type)) {
				super.showToast(R.string.app_package_type_info);
			} else {
				checkAndInstall(app, per, finishCurrent);
			}
		} else if ("web".equals(app.app_type)) {
			//如果没有下载地址, 直接打开url
			if (!hasInstallPath(app)) {
				openWebApp(app, per, false, null);
			} else {
				//下载后打开web页面
				downloadAndOpen(app, per, listener);
			}
		} else if ("plugin".equals(app.app_type)) {
			if (!hasInstallPath(app)) {
				if ("plugin://ymt_zhlw".equals(app.app_load_url)) {
					PluginLauncher launcher = PluginRegistry.getLauncher("ymt_zhlw");
					if (launcher == null) {
						showToast(R.string.appcenter_noplugin_activity_error);
						return;
					}
					launcher.setActivity((Activity) context);
					launcher.launch(app, per);
				} else {
					// There is no package to load, so the component resolves against the host app
					// with null info.
					launchInstalledApp(app, null, per);
				}
			} else {
				checkAndInstall(app, per, finishCurrent);
			}
		} else if ("weex".equals(app.app_type)) {
			//如果没有下载地址, 直接打开url
			if (!hasInstallPath(app)) {
				openInstalledApp(app, null, per);
			} else {
				//下载后打开
				downloadAndOpen(app, per, listener);
			}
		} else {
			if ("1".equals(app.package_type)) {
				super.showToast(R.string.app_package_type_info);
			} else {
				super.showToast(R.string.parameter_error);
			}
		}
	}

	private void openWebApp(PersonAppData app, MemberData member, boolean finishOrigin,WebViewUI browserUI){
		if (!TextUtils.isEmpty(app.app_load_url)) {
			try {
					String app_load_url = app.app_load_url;
			if (app.app_type.equals("weex")){
			    String downloadUrl = getLocalInstallPath(app);
			    String appDir = downloadUrl.substring(0, downloadUrl.length() - 4) + "/";
			    String indexJs = appDir + app.app_load_url;
				WeexManager.getInstance().openWeexPage("file://" + indexJs);
			}else{
				Logger.log(AppConfig2.logTag, "准备打开网页 ==== " + System.currentTimeMillis());
				if (finishOrigin) {
					String downloadUrl = getLocalInstallPath(app);
					String appDir = downloadUrl.substring(0, downloadUrl.length() - 4) + "/";
					app_load_url = "file://" + appDir + app.app_load_url;
				}
				// groupId is passed on when set, otherwise an empty string is sent. A null member
				// sends an empty name and enter id.
				if(!TextUtils.isEmpty(app.groupId)) {
                    new ScanResultSender(context).openUrl(app.app_id, app_load_url, app.app_name, true, app.app_transact_key, member == null ? "" : member.name, app.groupId, member == null ? "" : member.enterid,browserUI);
                }else {
                    new ScanResultSender(context).openUrl(app.app_id, app_load_url, app.app_name, true, app.app_transact_key, member == null ? "" : member.name, "", member == null ? "" : member.enterid,browserUI);
                }
                 }
			} catch (Exception e) {
				Logger.log(AppConfig2.logTag, e.getMessage(), e);
			}
			// The app's notification is cleared even when opening threw.
			removeAppNoti(app.app_id);
		} else {
			if ("1".equals(app.package_type)) {
				super.showToast(R.string.app_package_type_info);
			} else {
				super.showToast(R.string.parameter_error);
			}
		}
	}
	/**
	 * Loads a plugin page into the given fragment. Only the finishOrigin branch loads anything,
	 * and it builds the file path from app_load_url. With finishOrigin false, nothing is loaded
	 * but the notification is still cleared.
	 */
	private void openPluginWeb(PersonAppData app, MemberData member, boolean finishOrigin, NetworkAwareFragment fragment){
		if (!TextUtils.isEmpty(app.app_load_url)) {
			try {
                String app_load_url = TextUtils.isEmpty(app.open_url)? app.app_load_url:app.open_url;
				if (finishOrigin) {
					String downloadUrl = getLocalInstallPath(app);
					String appDir = downloadUrl.substring(0, downloadUrl.length() - 4) + "/";
                    app_load_url = "file://" + appDir + app.app_load_url;
                    fragment.loadUrl(app_load_url);
				}
			} catch (Exception e) {
				Logger.log(AppConfig2.logTag, e.getMessage(), e);
			}
			removeAppNoti(app.app_id);
		} else {
			if ("1".equals(app.package_type)) {
				super.showToast(R.string.app_package_type_info);
			} else {
				super.showToast(R.string.parameter_error);
			}
		}
	}

	/**
	 * 下载并打开
	 * @param app
	 * @param memberData
	 * @param downloadListener
	 */
    public void downloadAndOpen(PersonAppData app, MemberData memberData, DownloadListener downloadListener){
		// No WebViewUI is passed on, so openUrl receives null for the browser host.
		downloadAndOpenWeb(app,memberData,downloadListener,null);
	}

	/**
	 * 判断并打开
	 * @param appId
	 */
	public void openAppById(final Activity activity, final WebViewUI browserUI, String appId) {
		// An unknown id does nothing. The member is looked up by the stored enter code and the
		// bound phone number; it may be null, which openWebApp tolerates.
		final PersonAppData app = findApp2(appId);

		final MemberData person = new MemberHelper(AccountData.getInstance().getUsername()).findMem(MyApplication.getInstance().appPreferences.getEnterCode(), AccountData.getInstance().getBindphonenumber());
		if (app != null)
			downloadAndOpenWeb(app, person, new DownloadListener() {
				@Override
				public void onStart(int maxSize) {
					// maxSize must be set before any progress arrives, because completion is
					// detected by downloadedSize >= maxSize.
					app.maxSize = maxSize;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog(R.string.wait, true);
						}
					});
				}

				@Override
				public void onProgress(int size, int action) {
					//2: 下载失败, 0: 增量, 1: 已下载总量
					if (action == 2) {
						app.isDownloading.set(false);
						appCache.remove(app.app_install_url);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.download_failed);
								release();
							}
						});
						return;
					} else if (action == 0) {
						app.downloadedSize += size;
					} else if (action == 1) {
						app.downloadedSize = size;
					}
					// Example: maxSize 1000 with increments of 400, 400 and 200 reaches 1000 on
					// the third call. The flag and cache entry are cleared here on the worker
					// thread.
					if (app.downloadedSize >= app.maxSize) {
						app.isDownloading.compareAndSet(true, false);
						appCache.remove(app.app_install_url);
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (app.downloadedSize >= app.maxSize) {
								release();
								// Re-entering with a null listener should now find the unpacked
								// package and open it. If getPackageInfo still returns null, a new
								// download starts with no progress reporting.
								downloadAndOpenWeb(app, person, null, browserUI);
							}
						}
					});
				}
			},browserUI);
	}
	/**
	 * 判断并打开
	 * @param appId
	 */
	public void openAppByIdWithUrl(final Activity activity, final NetworkAwareFragment fragment, final String appId,final String url) {
		// Follows openAppById, but for plugin pages shown in a fragment. A non-empty url overrides
		// open_url on this app object before downloading.
		final PersonAppData app = findApp2(appId);
		final MemberData person = new MemberHelper(AccountData.getInstance().getUsername()).findMem(MyApplication.getInstance().appPreferences.getEnterCode(), AccountData.getInstance().getBindphonenumber());
		if (app != null){
		    if (!TextUtils.isEmpty(url))
		        app.open_url=url;
			downloadAndOpenPlugin(app, person, new DownloadListener() {
				@Override
				public void onStart(int maxSize) {
					app.maxSize = maxSize;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog(R.string.wait, true);
						}
					});
				}

				@Override
				public void onProgress(int size, int action) {
					if (action == 2) {
						app.isDownloading.set(false);
						appCache.remove(app.app_install_url);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.download_failed);
								release();
							}
						});
						return;
					} else if (action == 0) {
						app.downloadedSize += size;
					} else if (action == 1) {
						app.downloadedSize = size;
					}
					if (app.downloadedSize >= app.maxSize) {
						app.isDownloading.compareAndSet(true, false);
						appCache.remove(app.app_install_url);
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (app.downloadedSize >= app.maxSize) {
								release();
								downloadAndOpenPlugin(app, person, null, fragment);
							}
						}
					});
				}
			},fragment);
		}
	}

	/**
	 * 下载并同步打开
	 *
	 * @param app
	 */
	public void downloadAndOpenWeb(final PersonAppData app, final MemberData person, final DownloadListener listener, final WebViewUI browserUI) {
		// getPackageInfo re-verifies and re-unpacks a web archive on every call. When a local copy
		// exists, it is opened first. If the catalogue version is newer, the new version downloads
		// in the background with isWeb true, and the page already opened is not reloaded.
		final PackageInfo installedInfo = getPackageInfo(app); //已安装包信息
		if (installedInfo == null) {
			// 新下载
			Logger.log(AppConfig2.logTag, "下载开始 ==== " + System.currentTimeMillis());
			// A first download uses isWeb false, and the caller's listener must reopen the app
			// when it completes.
			startDownload(app, listener, false);
		} else {
			//先打开当前
			openWebApp(app, person, true, browserUI);
			if (needsUpgradeFromInfo(app, installedInfo)) {
				//已安装但有新版本, 下载新版本, 并静默安装
				startDownload(app, new DownloadListener() {
					// This background listener shows no dialog on start but still calls release
					// when the download finishes or fails.
					@Override
					public void onStart(int size) {
						//获取新版本的文件大小
						app.maxSize = size;
					}

					@Override
					public void onProgress(int size, int action) {
						if (action == 2) {
							app.isDownloading.set(false);
							appCache.remove(app.app_install_url);
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.download_failed);
									release();
								}
							});
							return;
						} else if (action == 0) {
							app.downloadedSize += size;
						} else if (action == 1) {
							app.downloadedSize = size;
						}
						if (app.downloadedSize >= app.maxSize) {
							app.isDownloading.compareAndSet(true, false);
							appCache.remove(app.app_install_url);
							Logger.log(AppConfig2.logTag, "下载完成 ==== " + System.currentTimeMillis());
						}
						// 下载完毕, 静默升级
						((Activity) context).runOnUiThread(new Runnable() {
							                        @Override
							                        public void run() {
                                                        if (app.downloadedSize >= app.maxSize) {
                                                            release();

                                                            // Completing the upgrade renames
                                                            // appInstallDir/<name>_temp to the archive name,
                                                            // e.g. foo_temp to foo.zip, so the next open unpacks
                                                            // the new version. renameTo just returns false when
                                                            // no temp file exists.
                                                            final String downloadUrl = appInstallDir + stripExtension(getFileName(app.app_install_url)) + "_temp";
                                                            final File temp = new File(downloadUrl);
                                                            temp.renameTo(new File(appInstallDir + getFileName(app.app_install_url)));
                                                        }
                                                    }
						});
					}
				}, true);
				// Usage is recorded only when an upgrade download starts.
				AppUsageRecorder.getInstance(context.getApplicationContext()).record(app, System.currentTimeMillis());
			}
		}
	}

	/**
	 * Counterpart of downloadAndOpenWeb for plugin pages, opening into the fragment through
	 * openPluginWeb. The download, rename and usage steps are the same.
	 */
	public void downloadAndOpenPlugin(final PersonAppData app, final MemberData person, final DownloadListener listener, final NetworkAwareFragment fragment) {
		final PackageInfo installedInfo = getPackageInfo(app); //已安装包信息
		if (installedInfo == null) {
			// 新下载
			startDownload(app, listener, false);
		} else {
			//先打开当前
			openPluginWeb(app, person, true, fragment);
			if (needsUpgradeFromInfo(app, installedInfo)) {
				//已安装但有新版本, 下载新版本, 并静默安装
				startDownload(app, new DownloadListener() {
					@Override
					public void onStart(int size) {
						//获取新版本的文件大小
						app.maxSize = size;
					}

					@Override
					public void onProgress(int size, int action) {
						if (action == 2) {
							app.isDownloading.set(false);
							appCache.remove(app.app_install_url);
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.download_failed);
									release();
								}
							});
							return;
						} else if (action == 0) {
							app.downloadedSize += size;
						} else if (action == 1) {
							app.downloadedSize = size;
						}
						if (app.downloadedSize >= app.maxSize) {
							app.isDownloading.compareAndSet(true, false);
							appCache.remove(app.app_install_url);
						}
						// 下载完毕, 静默升级
						((Activity) context).runOnUiThread(new Runnable() {
							                        @Override
							                        public void run() {
                                                        if (app.downloadedSize >= app.maxSize) {
                                                            release();

                                                            final String downloadUrl = appInstallDir + stripExtension(getFileName(app.app_install_url)) + "_temp";
                                                            final File temp = new File(downloadUrl);
                                                            temp.renameTo(new File(appInstallDir + getFileName(app.app_install_url)));
                                                        }
                                                    }
						});
					}
				}, true);
				AppUsageRecorder.getInstance(context.getApplicationContext()).record(app, System.currentTimeMillis());
			}
		}
	}

	private void startDownload(final PersonAppData app, final DownloadListener listener, final boolean isWeb) {
		// The compareAndSet makes a second call for the same app object a no-op while a download
		// runs; that caller gets no listener events.
		if (app.isDownloading.compareAndSet(false, true)) {
			if (!NetworkStatusCheck.isNetworkConnected(context)) {
				// Without a network, the flag is reset at once so a later call can retry.
				app.isDownloading.set(false);
				showToast(R.string.no_network);
				return;
			}
			new Thread() {
				@Override
				public void run() {
					try {
						File file = new File(appInstallDir);
						// Downloads app_install_url into appInstallDir. If download returns false,
						// the flag is cleared but the listener gets no failure event; only an
						// exception sends onProgress(0, 2).
						if (downloader.download(app.app_install_url, file, listener, isWeb))
							downloader.setCompleted(true);
						else {
							app.isDownloading.set(false);
						}
					} catch (Exception e) {
						app.isDownloading.set(false);
						if (listener != null)
							listener.onProgress(0, 2);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public List<PackageInfo> getInstalledPackages2() {
		// Activities are requested because resolveComponent falls back to a package's first
		// declared activity.
		return context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_ACTIVITIES);
	}
	
	/**
	 * 删除已有解压目录, 校验并解压下载的压缩包, 从解压目录读取版本信息; 失败返回null
	 * 
	 * @param app
	 * @return
	 */
	public static synchronized PackageInfo getWebPackageInfo(final PersonAppData app) {
		// Synchronized on the class, so concurrent opens never delete and unpack the same folder
		// at the same time.
		if (TextUtils.isEmpty(app.app_install_url))
			return null;
		final String appDownloadPath = getLocalInstallPath(app);
		// The archive must unpack into a folder named after its own base name, because
		// webprofile.json is read from there.
		String unzipDir = appDownloadPath.substring(0, appDownloadPath.length() - 4);
		// At first this only records whether an old folder existed. It is overwritten only when
		// the archive itself exists.
		boolean unzipSuccess = FileUtils.fileExists(unzipDir);
		if (unzipSuccess) {
			Logger.debug(AppConfig2.logTag, "本地存在删除开始 ==== " + System.currentTimeMillis());
			FileUtils.deleteDirectory(new File(unzipDir));
			Logger.debug(AppConfig2.logTag, "本地存在删除结束 ==== " + System.currentTimeMillis());
		}
		if (FileUtils.fileExists(appDownloadPath)) {
			try {
				final ZipVerifier verifier = new ZipVerifier(appDownloadPath);
				Logger.debug(AppConfig2.logTag, "压缩包校验开始 ==== " + System.currentTimeMillis());
				if (verifier.verify()) {
					Logger.debug(AppConfig2.logTag, "压缩包校验结束, 通过. 准备解压 ==== " + System.currentTimeMillis());
					// Unpacks into appInstallDir itself, not into unzipDir.
					unzipSuccess = ZipFileUtils.unzip(appDownloadPath, appInstallDir);
					Logger.debug(AppConfig2.logTag, "压缩包校验结束, 通过. 解压完成 ==== " + System.currentTimeMillis());
				} else {
					unzipSuccess = false;
					// An archive that fails verification is deleted, so the next open downloads it
					// again.
					verifier.getFile().delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (unzipSuccess) {
			//原目录中的信息
			String webjson = unzipDir + "/webprofile.json";
			if (FileUtils.fileExists(webjson)) {
				try {
					JSONObject object = new JSONObject(new String(FileUtils.readFileBytes(webjson)));
					//转换为PackageInfo
					PackageInfo info = new PackageInfo();
					// packageName carries the catalogue app id, not an Android package name.
					info.packageName = app.app_id;
					info.versionName = object.getString("version");
					return info;
				} catch (Exception e) {
					Logger.log(AppConfig2.logTag, e.getMessage(), e);
				}
			}
		}
		return null;
	}

	//找出安装的应用中应用对应的PackageInfo
	public PackageInfo findPackageInfo(PersonAppData app, List<PackageInfo> packages) {
		// Native apps are searched only in the caller's list, so an empty list never finds one. A
		// plugin whose file is missing ends at return null. For web and weex apps, this unpacks
		// the archive again as a side effect.
		if ("plugin".equals(app.app_type)) {
			String localInstallPath = getLocalInstallPath(app);
			if (FileUtils.fileExists(localInstallPath)) {
				PluginInfo info = PluginManager.getInstance(context).loadApk(localInstallPath);
				if (info != null) {
					return info.packageInfo;
				}
				return null;
			}
		}
		if ("native".equals(app.app_type)) {
			for (PackageInfo info : packages) {
				if (info.packageName.equals(app.app_packagename))
					return info;
			}
		}
		if ("web".equals(app.app_type) || "weex".equals(app.app_type)) {
			//web应用直接获取包信息
			return getWebPackageInfo(app);
		}
		return null;
	}


	public PackageInfo getPackageInfo(PersonAppData app) {
		// A plugin APK is parsed from its local file by PluginManager. A native app is matched by
		// app_packagename against a fresh query of all installed packages on every call.
		if ("plugin".equals(app.app_type)) {
			String localInstallPath = getLocalInstallPath(app);
			if (FileUtils.fileExists(localInstallPath)) {
				PluginInfo pluginInfo = PluginManager.getInstance(context).loadApk(localInstallPath);
				return pluginInfo != null ? pluginInfo.packageInfo : null;
			}
		}
		if ("native".equals(app.app_type)) {
			List<PackageInfo> packages = getInstalledPackages2();
			for (PackageInfo info : packages) {
				if (info.packageName.equals(app.app_packagename))
					return info;
			}
		}
		if ("web".equals(app.app_type) || "weex".equals(app.app_type)) {
			//web应用直接获取包信息
			return getWebPackageInfo(app);
		}
		return null;
	}

	public Bitmap getLogoBitmap(PersonAppData app) {
		if (TextUtils.isEmpty(app.app_logo_url))
			return null;
		Bitmap bmp = null;
		String[] strs = app.app_logo_url.split("/");
		String tmp = strs[strs.length - 1];
		String fileName = picDir + app.app_id + "_" + tmp;
		File file = new File(fileName);
		if (!file.exists())
			return bmp;
		bmp = BitmapFactory.decodeFile(fileName);
		return bmp;
	}

	public String getPicDir() {
		return picDir;
	}

	public void updateButton(PersonAppData app, Button btn) {
		updateButtonStyled(app, btn, false);
	}

	public void updateButtonText(PersonAppData app, Button btn) {
		if (app == null)
			return;
		// This label is read-only: the button is always disabled. Status "0" shows the price or
		// free, "1" and "2" both show the settings text, and anything else shows nothing.
		btn.setEnabled(false);
		if ("0".equals(app.install_status)) {
			//免费or收费应用
			if (TextUtils.isEmpty(app.price)) {
				btn.setText(R.string.appcenter_more_app_free);
			} else {
				btn.setText(app.price);
			}
		} else if ("1".equals(app.install_status) || "2".equals(app.install_status)) {
			btn.setText(R.string.app_set);
		} else {
			btn.setText("");
		}
	}

	/**
	 * 根据不同状态设置button text和背景
	 *
	 * @param app
	 * @param btn
	 * @param isMyAppActivity
	 */
	public void updateButtonStyled(PersonAppData app, Button btn, boolean isMyAppActivity) {
		if (app == null)
			return;
		// Status "0" shows the price or free. Status "2" is what uninstallApp sets, and it offers
		// install or download. Status "1" offers open, upgrade or download.
		String install_status = app.install_status;
		String app_type = app.app_type;
		if ("0".equals(install_status)) {
			//免费or收费应用
			if (TextUtils.isEmpty(app.price)) {
				btn.setText(R.string.appcenter_more_app_free);
			} else {
				btn.setText(app.price);
			}
			btn.setEnabled(true);
		} else if ("1".equals(install_status)) {
			//打开
			if ("web".equals(app_type) || "plugin".equals(app_type)) {
				// Without an install URL there is nothing to fetch, so the button offers open.
				// With the archive on disk it offers open or upgrade; otherwise it offers
				// download. The empty list is enough because findPackageInfo only searches the
				// list for native apps.
				if (!hasInstallPath(app)) {
					btn.setText(R.string.moreapp_open);
				} else if (FileUtils.fileExists(getLocalInstallPath(app))) {
					// For a web app this check unpacks the archive again, so refreshing the label
					// touches the disk.
					if (needsUpgradeFromList(app, new ArrayList<PackageInfo>())) {
						btn.setText(R.string.upgrade);
					} else {
						btn.setText(R.string.moreapp_open);
					}
				} else
					btn.setText(R.string.download);
				btn.setEnabled(true);
			} else if ("native".equals(app_type)) {
				if (app.localInstalled)
					btn.setText(R.string.moreapp_open);
				else {
					if (needsUpgradeFromList(app, getInstalledPackages2())) {
						btn.setText(R.string.upgrade);
					} else {
						btn.setText(R.string.download);
					}
				}
				btn.setEnabled(true);
			}
		} else if ("2".equals(install_status)) {
			//安装
			if ("web".equals(app_type) || "plugin".equals(app_type)) {
				if (!hasInstallPath(app)) {
					btn.setText(R.string.moreapp_install);
					// On the my-app screen only the text changes; background and colour are left
					// as they are.
					if (!isMyAppActivity) {
						btn.setBackgroundResource(R.drawable.moreapp_install_btn);
						btn.setTextColor(Color.WHITE);
					}
				} else if (FileUtils.fileExists(getLocalInstallPath(app))) {
					btn.setText(R.string.moreapp_install);
					if (!isMyAppActivity) {
						btn.setBackgroundResource(R.drawable.moreapp_install_btn);
						btn.setTextColor(Color.WHITE);
					}
				} else {
					btn.setText(R.string.download);
					if (!isMyAppActivity) {
						btn.setBackgroundResource(R.drawable.moreapp_open_btn);
					}
				}
				btn.setEnabled(true);
			} else if ("native".equals(app_type)) {
				if (app.localInstalled) {
					btn.setText(R.string.moreapp_install);
					if (!isMyAppActivity) {
						btn.setBackgroundResource(R.drawable.moreapp_install_btn);
						btn.setTextColor(Color.WHITE);
					}
				} else {
					btn.setText(R.string.download);
					if (!isMyAppActivity) {
						btn.setBackgroundResource(R.drawable.moreapp_open_btn);
					}
				}
				btn.setEnabled(true);
			}
		} else {
			// An unknown status gives a blank but enabled button.
			btn.setText("");
			btn.setEnabled(true);
		}
	}

	public void addFcNoti(BlogItem blogItem) {
		// Records are keyed by blogItem.id, so adding the same id again updates the existing
		// record.
		getAppHelper().addOrUpdateFcNoti(blogItem.id, blogItem);
	}

	public void clearFcNoti() {
		getAppHelper().clearAllFcNoti();
	}

	public HashMap<String, BlogItem> getNoReadFcNotis() {
		return getAppHelper().getAll_NoReadFcNoti();
	}

	public HashMap<String, BlogItem> getReadFcNotis() {
		return getAppHelper().getAll_ReadFcNoti();
	}

	public void markFcNotisRead() {
		getAppHelper().updateRead();
	}

	public BlogItem getNewNoReadFcNoti() {
		return getAppHelper().getNew_NoReadFcNoti();
	}

	public void notifyListenersRefresh() {
		// Calls close on every listener registered under LISTENER_APP_NOTI. The list is copied
		// first so a listener can unregister while being closed. Each failure, including an object
		// that is not a ScriptBridge, is swallowed so the rest still run.
		List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if (listeners != null && listeners.size() > 0) {
			List<Object> tmp = new ArrayList<Object>();
			tmp.addAll(listeners);
			for (int i = 0; i < tmp.size(); i++) {
				try {
					((ScriptBridge) tmp.get(i)).close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void addAppNoti(final String appId, final String name) {
		// The record is stored first, then pushed to listeners under the same copy-and-swallow
		// rules.
		getAppHelper().addAppNoti(appId, name);
		List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		Logger.debug(AppConfig2.logTag, "listeners === " + listeners + ", listeners.size() === " + (listeners == null ? 0 : listeners.size()));
		if (listeners != null && listeners.size() > 0) {
			List<Object> tmp = new ArrayList<Object>();
			tmp.addAll(listeners);
			for (int i = 0; i < tmp.size(); i++) {
				try {
					((ScriptBridge) tmp.get(i)).sendTaggedMessage(appId, name);
				} catch (Exception e) {
				}
			}
		}
	}
	public String getAppLoadUrl(String appId) {
		PersonAppData app = getAppHelper().findApp(appId);
		// An unknown id gives an empty string, not null.
		return app != null ? app.app_load_url : "";
	}

	/**
	 * Every successful open ends here: the record is deleted, listeners are told by app id, and
	 * MessageNotifier is refreshed.
	 */
	public void removeAppNoti(String appId) {
		getAppHelper().delAppNoti(appId);
		List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_APP_NOTI");
		if (listeners != null && listeners.size() > 0) {
			List<Object> tmp = new ArrayList<Object>();
			tmp.addAll(listeners);
			for (int i = 0; i < tmp.size(); i++) {
				try {
					((ScriptBridge) tmp.get(i)).sendMessage(appId);
				} catch (Exception e) {
				}
			}
		}
		MessageNotifier.getInstance().refresh();
	}

	public HashMap<String, PersonAppNotiData> getAppNotis() {
		return getAppHelper().getAppNoti();
	}

	private void checkAndInstall(final PersonAppData app, final MemberData per, final boolean finishCurrent) {
		// Used for native apps and packaged plugins. With no local package, a dialog's confirm
		// opens the detail page, and its cancel finishes the current screen if asked. With an
		// outdated package, confirm goes to the detail page and cancel launches the current
		// version. An up-to-date package is launched directly.
		final PackageInfo info = getPackageInfo(app);
		if (info == null) {
			showConfirmDialog(app, R.string.download_message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (finishCurrent)
						((Activity) context).finish();
				}
			}, finishCurrent);
		} else {
			//检查更新
			if (needsUpgradeFromList(app, getInstalledPackages2())) {
				showConfirmDialog(app, R.string.upgrade_message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						launchInstalledApp(app, info, per);
						if (finishCurrent)
							((Activity) context).finish();
					}
				}, finishCurrent);
				// Usage is recorded when the upgrade dialog is shown, before the user chooses.
				AppUsageRecorder.getInstance(context.getApplicationContext()).record(app, System.currentTimeMillis());
			} else {
				launchInstalledApp(app, info, per);
			}
		}
	}

	public boolean hasInstallPath(PersonAppData app) {
		if (TextUtils.isEmpty(app.app_install_url))
			return false;
		int schemeEnd = app.app_install_url.indexOf("://");
		if (schemeEnd == -1)
			return false;
		if (app.app_install_url.endsWith("://"))
			return false;
		if (app.app_install_url.endsWith("/"))
			return false;
		int pathStart = app.app_install_url.substring(schemeEnd + "://".length()).lastIndexOf("/");
		if (pathStart == -1)
			return false;
		return true;
	}

	public static String getLocalInstallPath(PersonAppData app) {
		if (TextUtils.isEmpty(app.app_install_url))
			return "";
		int schemeEnd = app.app_install_url.indexOf("://");
		if (schemeEnd == -1) {
			return "";
		}
		if (app.app_install_url.endsWith("://")) {
			return "";
		}
		if (app.app_install_url.endsWith("/")) {
			return "";
		}
		String filePath = app.app_install_url.substring(schemeEnd + "://".length());
		int pathStart = filePath.lastIndexOf("/");
		if (pathStart == -1) {
			return "";
		}
		String fileName = filePath.substring(pathStart + 1);
		return appInstallDir + fileName;
	}

	public void openInstalledApp(PersonAppData app, PackageInfo info, MemberData per) {
		// Here resolveComponent only serves as validation; no Activity is started. Only a weex app
		// without an install URL opens a page, taken from app_load_url. Other types just clear the
		// notification.
		ComponentName cn = resolveComponent(app, info);
		if (cn == null)
			return;
		if ("weex".equals(app.app_type) && !hasInstallPath(app)) {
			WeexManager.getInstance().openWeexPage(app.app_load_url);
		}
		removeAppNoti(app.app_id);
	}

	private void launchInstalledApp(PersonAppData app, PackageInfo info, MemberData per) {
		// per must be non-null, since its fields are read directly. A plugin with a package
		// launches through PluginManager and needs info for the package name. Other apps start the
		// component with NEW_TASK, and a missing activity shows a toast.
		ComponentName cn = resolveComponent(app, info);
		if (cn == null)
			return;
		if ("plugin".equals(app.app_type) && hasInstallPath(app)) {
			PluginManager pm = PluginManager.getInstance(context);
			DLIntent dlIntent = new DLIntent(info.packageName, cn.getClassName());

			// These extras match the Intent branch below; keep the two lists in step.
			dlIntent.putExtra("name", per.name);
			dlIntent.putExtra("enter_code", per.enter_code);
			dlIntent.putExtra("enter_id", per.enterid);
			dlIntent.putExtra("mobile", per.mobile);
			dlIntent.putExtra("key", app.app_transact_key);
			dlIntent.putExtra("persion_info", buildPersonInfoJson(per));
			dlIntent.putExtra("myapp_info", buildCustParamJson(app));
			dlIntent.putExtra("appid", app.app_id);
			pm.startPluginActivity(context, dlIntent);
		} else {
			Intent intent = new Intent();
			intent.setComponent(cn);
			intent.putExtra("name", per.name);
			intent.putExtra("enter_code", per.enter_code);
			intent.putExtra("enter_id", per.enterid);
			intent.putExtra("mobile", per.mobile);
			intent.putExtra("key", app.app_transact_key);
			intent.putExtra("persion_info", buildPersonInfoJson(per));
			intent.putExtra("myapp_info", buildCustParamJson(app));
			intent.putExtra("appid", app.app_id);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception ex) {
				showToast(R.string.appcenter_noplugin_activity_error);
				Logger.log(AppConfig2.logTag, ex.getMessage(), ex);
			}
		}
		removeAppNoti(app.app_id);
	}

	/**
	 * 解析ComponentName
	 *
	 * @param app
	 * @param info
	 * @return
	 */
	private ComponentName resolveComponent(PersonAppData app, PackageInfo info) {
		String clzName = "";
		ComponentName cn = null;
		if (TextUtils.isEmpty(app.app_load_url)) {
			//没有填写打开url, 取默认activity
			if (info == null) {
				super.showToast(R.string.parameter_error);
				return null;
			}
			ActivityInfo[] activities = info.activities;
			if (activities == null || activities.length == 0) {
				super.showToast(R.string.parameter_error);
				return null;
			}
			cn = new ComponentName(info.packageName, activities[0].name);
		} else {
			// 解析activity
			String url = app.app_load_url;
			if (url.indexOf("//") >= 0) {
				//scheme://target 或者 scheme://target/activity
				String target = app.app_load_url.substring(url.indexOf("//") + 2);
				if (target.indexOf("/") >= 0) {
					//target/abc, 显式指定activity
					clzName = target.substring(target.indexOf("/") + 1);
				} else {
					//仅target, 无activity信息
					clzName = ActivityRouter.getActivityClassName(target);
					if (TextUtils.isEmpty(clzName)) {
						super.showToast(R.string.appcenter_noplugin_activity_error);
						return null;
					}
				}
			} else {
				//直接类名
				clzName = app.app_load_url.trim();
			}
			if (TextUtils.isEmpty(clzName)) {
				super.showToast(R.string.parameter_error);
				return null;
			}
			// The package is info's when info is given, otherwise the host app's own package.
			if (info == null) {
				cn = new ComponentName(context.getPackageName(), clzName);
			} else {
				cn = new ComponentName(info.packageName, clzName);
			}
		}
		return cn;
	}

	/**
	 * 个人信息json
	 *
	 * @param member
	 * @return
	 */
	private String buildPersonInfoJson(final MemberData member) {
		// member must be non-null. username comes from the account and the other keys from the
		// member; a null member field leaves its key out, since JSONObject.put with null removes
		// the mapping.
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", member.name);
			obj.put("enter_code", member.enter_code);
			obj.put("mobile", member.mobile);
			obj.put("enter_id", member.enterid);
			obj.put("empid", member.empid);
			obj.put("username", AccountData.getInstance().getUsername());
		} catch (JSONException e) {
			Logger.log(AppConfig2.logTag, e.getMessage(), e);
		}
		return obj.toString();
	}

	private void showConfirmDialog(final PersonAppData app, int msgId, DialogInterface.OnClickListener listener, final boolean finishCurrent) {
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setTitle(app.app_name);
		build.setMessage(msgId);
		// Confirm sets install_status "1" on this object and opens MoreAppDetailActivity with the
		// app serialized under "data"; any error there is swallowed. Cancel runs the caller's
		// listener.
		build.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					app.install_status = "1";
					Intent intent = new Intent(context, MoreAppDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", app);
					intent.putExtras(bundle);
					context.startActivity(intent);
					if (finishCurrent)
						((Activity) context).finish();
				} catch (Exception e) {
				}
			}
		});
		build.setNegativeButton(R.string.cancel, listener);
		build.show();
	}

	/** Same as showToast. */
	public void showMessage(int resId) {
		showToast(resId);
	}

	/** Same as uninstallApp, as the app lists name it. */
	public void deleteApp(PersonAppData app) {
		uninstallApp(app);
	}

	/** Same as deleteLocalPackage: the downloaded package goes before a new download. */
	public void deleteLocalFiles(PersonAppData app) {
		deleteLocalPackage(app);
	}

	/** Same as findAllCategories. */
	public ArrayList<PersonAppCategoryData> getCategories() {
		return findAllCategories();
	}

	public void deleteLocalPackage(PersonAppData app) {
		// Only the archive file is removed; the unpacked web folder stays, unlike in uninstallApp.
		FileUtils.deleteFile(getLocalInstallPath(app));
	}

	/**
	 * 检查自动更新
	 *
	 * @param app
	 * @param packages
	 * @return
	 */
	public boolean needsUpgradeFromList(PersonAppData app, List<PackageInfo> packages) {
		// Status "0" never upgrades, and web or plugin apps without an install URL have nothing to
		// fetch. Otherwise the installed version is passed first and app_version second to
		// VersionInfo.isNewerVersion.
		if ("0".equals(app.install_status)) {
			return false;
		} else if ("web".equals(app.app_type) && !hasInstallPath(app)) {
			return false;
		} else if ("plugin".equals(app.app_type) && !hasInstallPath(app)) {
			return false;
		}
		PackageInfo info = findPackageInfo(app, packages);
		if (info == null)
			return false;
		else
			return VersionInfo.isNewerVersion(info.versionName, app.app_version);
	}

	public boolean needsUpgradeFromInfo(PersonAppData app, PackageInfo info) {
		// Same rules as needsUpgradeFromList, but the caller supplies the PackageInfo, so no
		// lookup or unpacking happens here.
		if ("0".equals(app.install_status)) {
			return false;
		} else if ("web".equals(app.app_type) && !hasInstallPath(app)) {
			return false;
		} else if ("plugin".equals(app.app_type) && !hasInstallPath(app)) {
			return false;
		}
		if (info == null)
			return false;
		else
			return VersionInfo.isNewerVersion(info.versionName, app.app_version);
	}

	/**
	 * 通过路径获取文件名
	 */
	private String getFileName(String path) {
		// A path without a slash is returned whole, since lastIndexOf gives -1 and the cut starts
		// at 0.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static String stripExtension(final String s) {
		// Check for null or empty string
		if (s == null || s.length() <= 0)
			return s;

		// "foo.zip" gives "foo" and "a.b.zip" gives "a.b". A dot earlier in a longer path would
		// also count, so pass a bare file name, as the callers here do.
		int extIndex = s.lastIndexOf('.');

		// If there is an extension, return the string up to it,
		// otherwise return the string itself
		if (extIndex > -1 && extIndex < s.length())
			return s.substring(0, extIndex);
		else
			return s;
	}

	public String getMimeType(File f) {
		String type = "";
		String name = f.getName();
		// A name without a dot uses the whole name as its extension. An unknown extension makes
		// MimeTypeMap return null, and that null is returned.
		String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
		MimeTypeMap map = MimeTypeMap.getSingleton();
		type = map.getMimeTypeFromExtension(ext);
		return type;
	}

	/**
	 * 打开其他APP
	 *
	 * @param appId
	 * @param appProtocol
	 */
	public void openAppFromWeb(final WebViewUI browserUI, final String appId, final String appProtocol) {
		// Opens an app on behalf of a page in the browser.
		if (TextUtils.isEmpty(appId)) {
			showToast(R.string.appid_is_null);
			return;
		}
		final PersonAppData app = findApp2(appId);
		if (app == null) {
			showToast(R.string.app_not_exists);
			return;
		}
		if (!TextUtils.isEmpty(appProtocol)) {
			// appProtocol replaces app_load_url on the looked-up object for this open.
			app.app_load_url = appProtocol;
		}
		String owner_enter_code = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEnterCode());
		String owner_empid = StringUtils.nullToEmpty(MyApplication.getInstance().appPreferences.getEmpid());
		final MemberData member = new MemberHelper(AccountData.getInstance().getUsername()).findMem(owner_enter_code, AccountData.getInstance().getBindphonenumber());
		String owner_name = "";
		String owner_enter_id = "";
		if (member != null) {
			owner_name = member.name;
			owner_enter_id = member.enterid;
		}
		// The user passed on is built from preferences and the account, so it exists even without
		// a member record; name and enter id are then empty.
		final MemberData user = new MemberData();
		user.name = owner_name;
		user.mobile = AccountData.getInstance().getBindphonenumber();
		user.enter_code = owner_enter_code;
		user.empid = owner_empid;
		user.enterid = owner_enter_id;
		if (!hasInstallPath(app)) {
			// nothing to download: the page opens from its address
			openWebApp(app, user, false, browserUI);
			return;
		}
		downloadAndOpenWeb(app, user, new DownloadListener() {
			@Override
			public void onStart(int size) {
				app.maxSize = size;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog(R.string.waiting, true);
					}
				});
			}

			@Override
			public void onProgress(int size, int action) {
				// Action 2 is a failure: the flag is cleared and a toast is posted to the UI
				// thread.
				if (action == 2) {
					app.isDownloading.set(false);
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.download_failed);
							release();
						}
					});
					return;
				} else if (action == 0) {
					app.downloadedSize += size;
				} else if (action == 1) {
					app.downloadedSize = size;
				}
				if (app.downloadedSize >= app.maxSize) {
					app.isDownloading.compareAndSet(true, false);
					appCache.remove(app.app_install_url);
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (app.downloadedSize >= app.maxSize) {
							release();
							// Re-enters with the same arguments. This time downloadAndOpenWeb
							// finds the unpacked copy and opens it.
							openAppFromWeb(browserUI, appId, appProtocol);
						}
					}
				});
			}
		},browserUI);
	}

	@Override
	public void release() {
		// Every download listener calls this after a download finishes or fails, to end what
		// showProgressDialog started.
		super.release();
	}

}
