/*
 * Shows one shared file and either opens it or downloads it first. onCreate uses the passed path
 * if it names a non-empty file. Otherwise it uses a path under the temp directory built from the
 * url, and it starts a download thread when neither file exists. The single button's label carries
 * the state: open, downloading with a percentage, or retry. Progress and completion arrive through
 * two local broadcast receivers into finishNoti, which posts to the handler; the download thread
 * itself reports only failure.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.receiver.OnNotiReceiver;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

import unnamed.FileUtils;
import unnamed.FileIntentFactory;
import unnamed.StringUtils;
import unnamed.AppUtil;

/**
 * 查看文件
 */
public class FileShowActivity extends BaseActivity {

	/**
	 * Static, so it spans activity instances: while a path is in the map, a reopened screen does
	 * not start a second thread for it. Each entry is removed when its thread ends.
	 */
	static HashMap<String, Thread> downloadingTasks = new HashMap<String, Thread>();

	OnNotiReceiver downloadedReceiver;
	OnNotiReceiver downloadingReceiver;

	TextView nameText, actionButton;
	private String url;
	private String fileName;
	private String filePath;
	Fastdfs fastdfs;
	/**
	 * onClick compares the button text with these labels to decide what a tap does.
	 */
	String openFileLabel = MyApplication.getInstance().getString(
			R.string.open_file);
	String retryLabel = MyApplication.getInstance().getString(
			R.string.download_fail_retry);
	String downloadingLabel = MyApplication.getInstance().getString(
			R.string.downloading);
	private FileShowHandler handler = new FileShowHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		IntentFilter downloadedFilter = new IntentFilter();
		downloadedFilter
				.addAction("ONCON_DOWNLOADED_FILE");
		downloadedReceiver = new OnNotiReceiver();
		downloadedReceiver.addNotiListener(
				"ONCON_DOWNLOADED_FILE", this);
		AppUtil.registerLocalReceiver(this, downloadedReceiver,
				downloadedFilter);

		IntentFilter downloadingFilter = new IntentFilter();
		downloadingFilter
				.addAction("ONCON_DOWNLOADING_FILE");
		downloadingReceiver = new OnNotiReceiver();
		downloadingReceiver.addNotiListener(
				"ONCON_DOWNLOADING_FILE", this);
		AppUtil.registerLocalReceiver(this, downloadingReceiver,
				downloadingFilter);

		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		fileName = bundle.getString("name");
		filePath = bundle.getString("path");
		setContentView(R.layout.fileshow);
		nameText = (TextView) findViewById(R.id.fileshow_name);
		nameText.setText(fileName);
		actionButton = (TextView) findViewById(R.id.fileshow_btn);
		boolean checkPath = false;
		boolean tempPathValid = true;
		File f = null;
		// A passed path is used only if its file exists and is non-empty; a zero-length file
		// counts as missing.
		if (!StringUtils.isEmpty(filePath)) {
			f = new File(filePath);
			if (f.exists() && f.length() > 0) {
				checkPath = true;
			}
		}
		if (!checkPath) {
			filePath = SIXmppMessage.FILE_TEMP_DIC + this.url;
			f = new File(filePath);
			// If the url resolves outside the temp directory, no download starts and the button
			// keeps its layout text.
			tempPathValid = isInsideDir(SIXmppMessage.FILE_TEMP_DIC, f);
			if (tempPathValid && f.exists() && f.length() > 0) {
				checkPath = true;
			}
		}

		if (checkPath) {
			actionButton.setText(openFileLabel);
		} else if (tempPathValid && !StringUtils.isEmpty(url)) {
			// The parent directory is created so the download has a place to write to.
			File dir = f.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}			
			fastdfs = FastdfsFactory.create(this,
					FastdfsFactory.NetworkType.HTTP);
			startDownload();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.fileshow_btn:
			// Taps do nothing while a download runs; the retry label restarts the download.
			if (openFileLabel.equals(actionButton.getText())) {
				try {
					Intent intent = FileIntentFactory.createOpenIntent(filePath);
					startActivity(intent);
				} catch (Exception e) {
					toastToMessage(R.string.cant_open_file);
				}
			} else if (downloadingLabel.equals(actionButton.getText())) {
				return;
			} else if (retryLabel.equals(actionButton.getText())) {
				startDownload();
			}
			break;
		default:
			break;
		}
	}

	private static boolean isInsideDir(String base, File file) {
		try {
			// Canonical paths resolve "..". The separator is appended so that a base of
			// "/data/tmp" does not accept "/data/tmpx/f".
			String basePath = new File(base).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void startDownload() {
		actionButton.setText(downloadingLabel);
		// The label is set even when a thread for this path is already running; that thread's
		// progress notices then update this screen.
		if (!downloadingTasks.containsKey(filePath)) {
			Thread thread = new Thread() {

				@Override
				public void run() {
					String downRealUrl = FastdfsHttp.DOWNLOAD_URL
							+ url.substring(11);

					try {

						FileUtils
								.downloadFile(filePath, downRealUrl);
					} catch (Exception e) {
						// Failure only switches the button to retry. Success sends nothing here,
						// so the open label waits for a downloaded notice in finishNoti.
						handler.sendEmptyMessage(2);
					} finally {
						downloadingTasks.remove(filePath);
					}
				}

			};

			downloadingTasks.put(filePath, thread);
			thread.start();
		}
	}

	@Override
	public void finishNoti(String notiData) {

		// Expects "action|path|..." split on '|', and ignores notices for other paths. For
		// example, "200" at field 2 and "50" at field 3 give 50/200, shown as the downloading
		// label followed by "(25%)".
		String[] data = notiData.split("\\|");
		if (filePath.equals(data[1])) {
			if ("ONCON_DOWNLOADED_FILE"
					.equalsIgnoreCase(data[0])) {
				handler.sendEmptyMessage(1);

			} else if ("ONCON_DOWNLOADING_FILE"
					.equalsIgnoreCase(data[0])) {

				try {
					DecimalFormat fmt = new DecimalFormat("0%");
					Message msg = handler
							.obtainMessage(
									3,
									downloadingLabel
											+ "("
											+ fmt.format(Float.parseFloat(data[3])
													/ Float.parseFloat(data[2]))
											+ ")");
					msg.sendToTarget();
				} catch (Exception e) {
					// A progress field that cannot be parsed, or is missing, switches the button
					// to retry.
					handler.sendEmptyMessage(2);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {

		AppUtil.unregisterLocalReceiver(this, downloadedReceiver);
		AppUtil.unregisterLocalReceiver(this, downloadingReceiver);

		super.onDestroy();
	}

	/**
	 * Message 1 shows the open label, 2 shows the retry label, and 3 sets the progress text
	 * carried in msg.obj.
	 */
	class FileShowHandler extends Handler {

		private FileShowHandler() {}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				actionButton.setText(openFileLabel);
				break;
			case 2:
				actionButton.setText(retryLabel);
				break;
			case 3:
				actionButton.setText((String) msg.obj);
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

}
