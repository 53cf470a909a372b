/*
 * Shows a single chat image in a zoomable PhotoView, centered and scaled to fit the screen, with
 * back, save and share buttons. The file path comes from the "filepath" extra, or from the temp
 * directory plus "fileid" when that extra is empty. An existing non-empty file is decoded right
 * away. Otherwise it is downloaded over HTTP through Fastdfs, and the download callback posts 1 or
 * 2 to ShowHandler, which decodes and fits the image or shows an error toast. Both decode paths
 * read the bounds first and then sample, and the previous bitmap is recycled before a new one
 * replaces it and again in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

import unnamed.AppConfig2;
import unnamed.DensityUtil;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button shareButton;
	private Button saveButton;

	private PhotoView photoView;
	private ViewGroup progressLayout;

	private Bitmap bitmap = null;
	private String fileId;
	private String filePath;

	private int screenWidth;
	private int screenHeight;
	
	private ShowHandler handler = new ShowHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen size is captured once here; fitBitmapToScreen sizes and centers the image
		// against it.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Intent in = getIntent();
		Bundle b = in.getExtras();
		
		this.fileId = b.getString("fileid");
		this.filePath = b.getString("filepath");
		setContentView(R.layout.imageshow);

		progressLayout = (ViewGroup) findViewById(R.id.imageshow__progressbar_layout);
		photoView = (PhotoView) findViewById(R.id.imageshow_image);
		backButton = (Button) findViewById(R.id.imageshow_back);
		saveButton = (Button) findViewById(R.id.imageshow_save);
		shareButton = (Button) findViewById(R.id.imageshow_share);
		bindClicks();
		
		if (filePath == null || filePath.equals("")) {
			filePath = SIXmppMessage.FILE_TEMP_DIC + this.fileId;
		}
		File imageFile = new File(filePath);
		// A zero-length file is treated as missing and goes down the download path.
		if (imageFile.exists() && imageFile.length() > 0) {
        	if (bitmap != null && !bitmap.isRecycled()) {
        		bitmap.recycle();
        		System.gc();
        	}
			BitmapFactory.Options opts=new BitmapFactory.Options();
			// The first decode only reads the image's dimensions; computeSampleSize turns them and
			// the fixed pixel argument into inSampleSize for the real decode.
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(filePath,opts);
			opts.inSampleSize = DensityUtil.computeSampleSize(opts, -1, 1966080);
			opts.inJustDecodeBounds=false;
			bitmap = BitmapFactory.decodeFile(filePath,opts);        	
			photoView.setImageBitmap(bitmap);
			fitBitmapToScreen();
		} else {
			if (this.fileId != null) {
				// The parent directory is created so the download can write to filePath.
				File dirFile = imageFile.getParentFile();
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				// Without a fileId nothing is downloaded and the progress layout stays visible.
				FastdfsFactory.create(ImageShowActivity.this, FastdfsFactory.NetworkType.HTTP).download(this.fileId, this.filePath,
						new Fastdfs.OnDownloadFinishLisener() {
							@Override
							public void onDownloadFinish(boolean flag) {
								if (flag) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						});
			}
		}
	}

	private void bindClicks() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * Scales by the larger of width/screenWidth and height/screenHeight. For example, a 2160x1920
	 * image on a 1080x1920 screen gives a rate of 2, a size of 1080x960 and an offset of x=0,
	 * y=480. Images that already fit keep their size and are only centered.
	 */
	private void fitBitmapToScreen() {
		try {
			photoView.setVisibility(View.VISIBLE);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int x=0;
			int y=0;
			if (width > this.screenWidth || height > this.screenHeight) {// 按比例缩放
				float rw = (float) width / this.screenWidth;
				float rh = (float) height / this.screenHeight;
				float rate = (rw < rh) ? rh : rw;
				// This guard keeps the division below from using a zero or negative rate.
				if (rate <= 0) {
					rate = 1;
				}
				width = (int) (width / rate);
				height = (int) (height / rate);
				x = (screenWidth-width)/2;
				y = (screenHeight-height)/2;
			}else{
				x = (screenWidth-width)/2;
				y = (screenHeight-height)/2;
			}
			AbsoluteLayout.LayoutParams aps = new AbsoluteLayout.LayoutParams(width, height,x,y);
			photoView.setLayoutParams(aps);
			// The progress layout is hidden only after a successful fit; if the bitmap is null,
			// the exception is logged and the progress stays visible.
			progressLayout.setVisibility(View.GONE);
			
		} catch (Exception e) {
			Log.e(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imageshow_back) {
			finish();
		} else if (id == R.id.imageshow_save) { // 保存
			if (filePath != null) {
				DensityUtil.saveImage(ImageShowActivity.this, filePath,DensityUtil.SAVE_PATH);
			}
		} else if (id == R.id.imageshow_share) { // 分享
			// Sharing needs the file on disk; it is sent as a file URI in an ACTION_SEND chooser.
			File file = new File(filePath);
			if (file.exists()) {
				Intent intent;
				try {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.im_imageshow_share_pic));
					intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.im_imageshow_share));
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("image/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, getTitle()));
				} catch (Exception e) {
					Log.e(AppConfig2.logTag, e.getMessage(), e);
					toastToMessage(R.string.im_imageshow_not_surpport);
			  }
			} else {
				toastToMessage(R.string.im_imageshow_pic_not_exist);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
	  // The bitmap is recycled on the way out so its pixel memory is released promptly.
	  if (bitmap != null && !bitmap.isRecycled()) {
		bitmap.recycle();
		bitmap = null;
		System.gc();
      }
	  super.onDestroy();
	}

    /**
     * Receives the Fastdfs download result: 1 means success and 2 means failure.
     */
    class ShowHandler extends  Handler{
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 1:
				if(ImageShowActivity.this.photoView!=null){
					// The old bitmap is recycled before the new decode replaces it.
					if (bitmap != null && !bitmap.isRecycled()) {
		        		bitmap.recycle();
		        		System.gc();
		        	}
					// The downloaded file is sampled to the same pixel budget as the first path.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, opts);
					opts.inSampleSize = DensityUtil.computeSampleSize(opts, -1, 1966080);
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(filePath, opts);
					photoView.setImageBitmap(bitmap);
					fitBitmapToScreen();
					// The view is redrawn with the newly fitted bitmap.
					photoView.invalidate();
				}
				break;
			case 2:
				// A failed download only shows a toast; the progress layout stays on screen.
				toastToMessage(R.string.im_imageshow_error);

			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    }
}
