/*
 * Shows an image for a limited number of seconds, then closes and reports back to the caller.
 * onCreate reads the file path, file id, source type, list position and starting time. It then
 * starts a one-second Timer whose task posts to uiHandler. It either decodes an existing local
 * file or downloads it through a Fastdfs HTTP client whose callback posts to ImageMessageHandler.
 * The remaining time lives in static minutes and seconds, shared by every instance, and both at -1
 * means no countdown is running. The result intent carries the remaining seconds and the position,
 * set either on timeout or on the back key.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.FileUtils;
import unnamed.LogTags;

public class SnapImageShowActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays visible until showImage hides it, so it remains on screen if no image is ever decoded.
	 */
	private ViewGroup progressLayout;
	private PhotoView imageView;
	/**
	 * The decoded image; it is recycled before each new decode and in onDestroy.
	 */
	private Bitmap bitmap = null;
	private ImageMessageHandler messageHandler = new ImageMessageHandler();
	private String fileId;
	private String filePath;
	/**
	 * Compared against SIXmppMessage.SourceType ordinals: only RECEIVE_MESSAGE images are deleted
	 * on timeout and get one extra second back on the back key.
	 */
	private int sourceType;
	private FileInputStream inputStream = null;
	private FileOutputStream outputStream = null;
	private int position;
	private int screenWidth;
	private int screenHeight;
	
	TextView timeText;

	private int initialSeconds = 0;
	/**
	 * Static, so the values outlive a single instance; -1 in both tells the next onCreate to load
	 * the starting time from the "times" extra, and onDestroy puts that marker back.
	 */
	static int minutes = -1;
	static int seconds = -1;
	Timer countdownTimer;
	TimerTask countdownTask;
	/**
	 * Destination folder for the save button; the copy keeps the source file's name.
	 */
	static final String imageSaveDir = Environment
			.getExternalStorageDirectory() + "/" + LogTags.appDirName
			+ "/oncon/images/";

	/**
	 * Runs once per Timer tick, the first at once. seconds is shown and then decremented, so a
	 * start of 2 shows 00:02, then 00:01, and on the third tick, about two seconds in, it is 0 and
	 * times out. minutes is forced to 0 on every tick, so the countdown only counts seconds.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			minutes = 0;
			if (seconds <= 0) { // 时间结束
				timeText.setText("Time out !");
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				if (countdownTask != null)
					countdownTask = null;
				// Message 3 deletes the file of a received image; it is queued, so it runs after
				// this tick returns.
				messageHandler.sendEmptyMessage(3);
				/*
				 * 秒数到0时关闭，并把结果返回给调用方
				 */
				Intent intent = new Intent();
				// Zero seconds remaining tells the caller the display time is used up.
				intent.putExtra("secondtime", 0);
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (seconds >= 10) {
					timeText.setText("0" + minutes + ":" + seconds);
				} else {
					timeText.setText("0" + minutes + ":0" + seconds);
				}
				seconds--;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen size in pixels, used by showImage to fit and centre the picture.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Bundle bundle = getIntent().getExtras();
		fileId = bundle.getString("fileid");
		filePath = bundle.getString("filepath");
		sourceType = bundle.getInt("sendmessage");
		position = bundle.getInt("position");
		setContentView(R.layout.snap_imageshow_view);
		progressLayout = (ViewGroup) this
				.findViewById(R.id.imageshow__progressbar_layout);
		imageView = (PhotoView) this.findViewById(R.id.imageshow_image);
		
		
	
		timeText = (TextView) findViewById(R.id.myTime);
		
		// Only when no countdown is in progress is the extra read; index 0 is minutes and index 1
		// is seconds.
		if (minutes == -1 && seconds == -1) {
			ArrayList<Integer> times = getIntent().getIntegerArrayListExtra(
					"times");
			minutes = times.get(0);
			seconds = times.get(1);
		}
		// A zero seconds value becomes 2, so the image is shown for two ticks before timing out.
		if (seconds == 0)
			seconds = 2;
		initialSeconds = seconds;
		timeText.setText(minutes + ":" + seconds);
		
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}

		// The task runs on the Timer's own thread, so it only posts a message and leaves all view
		// updates to uiHandler.
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		};

		countdownTimer = new Timer();
		// Zero delay fires the first tick immediately, then one every 1000 ms.
		countdownTimer.schedule(countdownTask, 0, 1000);

		// Without a path the image is looked for in the temp folder under its file id, which is
		// also where a download writes it.
		if (filePath == null || filePath.equals("")) {
			filePath = SIXmppMessage.FILE_TEMP_DIC + fileId;
		}

		File file = new File(filePath);
		// A zero-length file counts as missing and, when a file id is known, is downloaded again.
		if (file.exists() && file.length() > 0) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			bitmap = BitmapFactory.decodeFile(filePath);
			imageView.setImageBitmap(bitmap);
			
			showImage();
		} else if (fileId != null) {
			// The target folder is created first so the download can write to filePath.
			File tmpPath = file.getParentFile();
			if (!tmpPath.exists()) {
				tmpPath.mkdirs();
			}
			Fastdfs client = FastdfsFactory.create(
					SnapImageShowActivity.this,
					FastdfsFactory.NetworkType.HTTP);

			// The callback only posts 1 on success or 2 on failure; ImageMessageHandler then
			// decodes the file or shows an error.
			client.download(fileId, filePath,
					new Fastdfs.OnDownloadFinishLisener() {

						@Override
						public void onDownloadFinish(boolean success) {
							if (success) {
								messageHandler
										.sendEmptyMessage(1);
							} else {
								messageHandler
										.sendEmptyMessage(2);
							}
						}

					});
		}
	}

	/**
	 * Shrinks the bitmap by the larger of its width and height ratios to the screen, so it fits
	 * both ways and keeps its aspect ratio, then centres it with absolute coordinates. For a
	 * 2000x1000 image on a 1000x2000 screen, wScale is 2 and hScale 0.5, so scale 2 gives 1000x500
	 * at left 0, top 750. Images that already fit keep their size and are only centred. bitmap
	 * must be decoded before this is called.
	 */
	private void showImage() {
		imageView.setVisibility(View.VISIBLE);
		
		int width = bitmap.getWidth();
		int heigth = bitmap.getHeight();
		int left, top, compressWidth, compressHeigth;;
		if (width > screenWidth || heigth > screenHeight) {
			float wScale = width / (float) screenWidth;
			float hScale = heigth / (float) screenHeight;
			float scale = wScale >= hScale ? wScale : hScale;
			if (scale <= 0) {
				scale = 1.0f;
			}
			compressWidth = (int) (width / scale);
			compressHeigth = (int) (heigth / scale);
			left = (screenWidth - compressWidth) / 2;
			top = (screenHeight - compressHeigth) / 2;
		} else {
			compressWidth = width;
			compressHeigth = heigth;
			left = (screenWidth - width) / 2;
			top = (screenHeight - heigth) / 2;
		}
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
				compressWidth, compressHeigth, left, top);
		imageView.setLayoutParams(lp);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Stops the countdown and resets the static time to -1 so the next screen loads its own
	 * starting time, then frees the bitmap.
	 */
	@Override
	protected void onDestroy() {

		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null)
			countdownTask = null;
		minutes = -1;
		seconds = -1;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageshow_back) {
			this.finish();
		} else if (id == R.id.imageshow_save) {
			if (filePath == null) {
				return;
			}

			try {
				File fromFile = new File(filePath);
				inputStream = new FileInputStream(fromFile);
				File toPath = new File(imageSaveDir);
				if (!toPath.exists()) {
					toPath.mkdirs();
				}
				String filename = fromFile.getName();
				File toFile = new File(imageSaveDir + filename);
				outputStream = new FileOutputStream(toFile);
				// Copies in 1 KB chunks, flushing after each write.
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buff)) != -1) {
					outputStream.write(buff, 0, len);
					outputStream.flush();
				}
				Toast.makeText(this, getString(R.string.im_images_saveto)
						+ imageSaveDir, Toast.LENGTH_LONG).show();

				Intent intent_broadcast = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan-file broadcast asks the media scanner to index the copy so it
				// shows up in galleries.
				intent_broadcast.setData(Uri.fromFile(toFile));
				this.sendBroadcast(intent_broadcast);
			} catch (FileNotFoundException e) {
				Log.e(LogTags.logTag, e.getMessage(), e);
				Toast.makeText(this, R.string.im_imageshow_save_failed,
						Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Log.e(LogTags.logTag, e.getMessage(), e);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
				}
			}
		} else if (id == R.id.imageshow_share) {
			// Shares the local file as an image stream through a chooser; any exception while
			// building or starting it ends in the not-supported toast.
			File file = new File(filePath);
			if (file.exists()) {
				try {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.im_imageshow_share_pic));
					intent.putExtra(Intent.EXTRA_TITLE,
							getString(R.string.im_imageshow_share));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("image/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, this.getTitle()));
				} catch (Exception e) {
					Log.e(LogTags.logTag, e.getMessage(), e);
					Toast.makeText(this, R.string.im_imageshow_not_surpport,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.im_imageshow_pic_not_exist,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Turns the download result and the timeout signal into UI and file work on the thread that
	 * created the handler.
	 */
	class ImageMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // download failed
				Toast.makeText(SnapImageShowActivity.this,
						R.string.im_imageshow_error, Toast.LENGTH_SHORT).show();
				break;
			case 1: // download finished
				if (imageView != null) {
					// The old bitmap is recycled before the downloaded file is decoded in its
					// place.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						System.gc();
					}
					bitmap = BitmapFactory.decodeFile(filePath);
					imageView.setImageBitmap(bitmap);
					showImage();
					imageView.invalidate();
				}
				break;
			case 3: // time out: delete a received image
				File file = new File(filePath);
				// Only a non-empty file of a received message is deleted; sent images are kept.
				if (file.exists() && file.length() > 0) {
					if (sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE
							.ordinal()) {
						FileUtils.deleteFile(filePath);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 按返回键时，用 intent 带回剩余秒数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// seconds was already decremented after the last display, so for a received image
			// seconds + 1 is the value on screen: a shown 00:05 leaves seconds at 4 and returns 5.
			// Sent images return seconds unchanged.
			int finaltime = seconds;
			if (sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal())
				finaltime = seconds + 1;
			intent.putExtra("secondtime", finaltime);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
