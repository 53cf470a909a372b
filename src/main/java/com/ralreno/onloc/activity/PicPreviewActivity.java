/*
 * Displays a local image file, whose path arrives in the "localPath" extra, in a PhotoView.
 * setValues either calls loadBM or, for a null or empty path, posts MSG_RECEIVE_FILE_ERROR to show
 * an error toast. loadBM posts MSG_RESET_IMAGE_URI, and the handler then decodes a thumbnail into
 * bm, sets it on the view and runs showImage. The handler, loadBM and recyleBM all share bm, and
 * onDestroy recycles it.
 */
package com.ralreno.onloc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.onloc.widget.TitleView;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

import unnamed.AppConfig2;
import unnamed.StringUtils;

public class PicPreviewActivity extends BaseActivity{

	private Bitmap bm = null;
	private static final int MSG_RESET_IMAGE_URI = 1;
	private static final int MSG_RECEIVE_FILE_ERROR = 2;

	/**
	 * The empty default means that a missing extra leads to the error toast rather than to a file
	 * lookup.
	 */
	private String localPath = "";
	// 图像控件

	private PhotoView imageV;
	private TitleView title;
	private int screen_width;
	private int screen_height;
	
	private UIHandler mUIHandler = new UIHandler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			localPath = (String) bd.get("localPath");
		}
		// Copies the base class screen size for the centering arithmetic in showImage.
		screen_width = screenWidth;
		screen_height = screenHeight;
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_pic_preview);
		imageV = (PhotoView) findViewById(R.id.pic_pre_iv);
		title = (TitleView) findViewById(R.id.title);

	}

	@Override
	public void setValues() {
		if(!StringUtils.isNullOrEmpty(localPath)){
			loadBM();
		}else{
			mUIHandler.sendEmptyMessage(MSG_RECEIVE_FILE_ERROR);
		}
		
		
	}


	@Override
	public void initViews() {
	}

	@Override
	public void setListeners() {
		title.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * A non-static inner class, because it reads and replaces bm and uses localPath and imageV of
	 * the enclosing activity.
	 */
	class UIHandler extends Handler {

		private UIHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESET_IMAGE_URI:
				// Frees the previous bitmap before decoding a new one, so that two decoded images
				// are never held at once.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
			        System.gc();
				}
				try {
					// Any exception from decoding or display is printed and swallowed, and no
					// toast is shown.
					bm = ThumbnailUtils.createImageThumbnail(localPath,
									320, false);
					imageV.setImageBitmap(bm);
					showImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_RECEIVE_FILE_ERROR:
				toastToMessage(R.string.im_imageshow_error);
				break;
			}
			super.handleMessage(msg);
		}

	}
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_scale_out;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		recyleBM();
	}

	// 文件存在且非空时通知加载bitmap
	public void loadBM() {
		// An early return while a live bitmap is held stops repeated calls from decoding again. A
		// missing or empty file posts nothing and shows no error.
		if (bm != null && !bm.isRecycled()) {
			return;
		}
		File file = new File(localPath);
		if (file.exists() && file.length() > 0) {
			mUIHandler.sendEmptyMessage(MSG_RESET_IMAGE_URI);
		}
	}

	// 释放bitmap内存
	public void recyleBM() {
		try {
			// Exceptions while freeing are ignored, so onDestroy always completes.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
		        System.gc();
			}

		} catch (Exception e) {
		}
	}
	// 计算居中的布局参数,图像大于窗口时按比例缩小
	private void showImage() {
		try {
			int image_width = bm.getWidth();
			int image_height = bm.getHeight();
			int width = 0;
			int height = 0;
			int x = 0;
			int y = 0;
			// Example: on a 1080x1920 screen, a 2160x1920 image gives ratios 2.0 and 1.0. The
			// larger ratio, 2.0, scales it to 1080x960 at x=0, y=480. An image that already fits
			// keeps its size and is only centered.
			if (image_width > screen_width || image_height > screen_height) {
				float widthRatio = ((float) image_width) / screen_width;
				float heightRatio = ((float) image_height) / screen_height;
				float ratio = widthRatio >= heightRatio ? widthRatio : heightRatio;
				// Keeps the divisor positive even if a ratio comes out zero or negative.
				ratio = ratio <= 0 ? 1 : ratio;
				width = (int) (image_width / ratio);
				height = (int) (image_height / ratio);
				x = (screen_width - width) / 2;
				y = (screen_height - height) / 2;
			} else {
				width = image_width;
				height = image_height;
				x = (screen_width - width) / 2;
				y = (screen_height - height) / 2;
			}
			AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(width, height, x, y);

		} catch (Exception e) {
			Log.e(AppConfig2.logTag,e.getMessage(), e);
		}
	}
}
