/*
 * Shows one image from a caller-given local path, first downloading it from url through the
 * Fastdfs HTTP client when no non-empty file is cached there. setImage must come first: it stores
 * the path and url, and wires a long press (path toast plus a save/QR-scan menu) and a tap that
 * finishes the host activity. loadImage then posts ImageHandler message 1 to decode and show the
 * file, or message 2 to report a failed download, so view work runs on the handler's thread. The
 * progress layout is never made visible here; message 1 only hides it.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.app.im.ui.ImageBatchShowActivity;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

import unnamed.AppConfig;
import unnamed.ButtonPopupWindow;
import unnamed.DensityUtil;
import unnamed.QrCodeHelper;
import unnamed.QrCodeResultHandler;

public class NetImageView extends AbsoluteLayout {
	// UI
	public PhotoView imageView;
	public LinearLayout progressLayout;
	// DATA
	public String localPath;
	private String url;
	private Bitmap bitmap = null;
	private ImageHandler handler =  new ImageHandler();
	public ButtonPopupWindow popupMenu;

	// 二维码开始
	private QrCodeHelper qrDecoder;
	private Result qrResult ;
	private boolean hasQrCode;

	public NetImageView(Context context) {
		super(context);
		initView();
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_net_image, this);
		imageView = (PhotoView)findViewById(R.id.image);
		progressLayout = (LinearLayout)findViewById(R.id.progress);

		qrDecoder = new QrCodeHelper();
	}
	
	/**
	 * The toast reads the final parameter, not the public field, so it keeps showing the path
	 * passed to this call even if the field is reassigned.
	 */
	public void setImage(final String localPath, final String url) {
		this.localPath = localPath;
		this.url = url;
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Toast.makeText(getContext(), "当前图片的地址为:"+localPath, Toast.LENGTH_SHORT).show();
				showQrMenu();
				return true;
			}
		});
		imageView.setOnPhotoTapListener(new PhotoView.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float v, float v2) {
				((ImageBatchShowActivity) getContext()).finish();
			}
		});
	}

	/**
	 * A zero-length file counts as missing; with no file and a null url nothing is loaded.
	 */
	public void loadImage() {
		// releaseBitmap leaves the recycled object in the field, so after it this guard lets a
		// reload through.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			return;
		}
		File f = new File(localPath);
		if (f.exists() && f.length() > 0) {
			handler.sendEmptyMessage(1);
		} else {
			if (url != null) {
				File lastF = f.getParentFile();
				if (!lastF.exists()) {
					lastF.mkdirs();
				}
				// A new client is created for each download, and its callback only posts a
				// message.
				Fastdfs fd = FastdfsFactory.create(getContext(), FastdfsFactory.NetworkType.HTTP);
				fd.download(url, localPath, new Fastdfs.OnDownloadFinishLisener() {
					@Override
					public void onDownloadFinish(boolean ok) {
						if (ok){
							handler.sendEmptyMessage(1);
						}else
							handler.sendEmptyMessage(2);
					}
				});
			}
		}
	}

	public void releaseBitmap() {
		try{
			if( this.bitmap != null && !this.bitmap.isRecycled() ) {
				this.bitmap.recycle();
				System.gc();
			}
		} catch (Exception e) {

		}
	}

	private void hideProgress() {
		try{
			progressLayout.setVisibility(View.GONE);
		} catch (Exception ex) {
			Log.e(AppConfig.logTag, ex.getMessage(), ex);
		}
	}

	class ImageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 显示图片
				case 1: {
					if (imageView != null) {
						// Recycles the old bitmap, then decodes twice: bounds first, then pixels
						// at the computed sample size.
						if( bitmap != null && !bitmap.isRecycled() ) {
							bitmap.recycle();
							System.gc();
						}
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(localPath, opts);
							opts.inSampleSize = DensityUtil.calculateInSampleSize(opts, -1, 1024 * 1024 * 4);
							opts.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeFile(localPath, opts);
						} catch (Throwable e) {
						}
						// Decode failures, OutOfMemoryError included, are swallowed, and the view
						// is still updated.
						imageView.setImageBitmap(bitmap);
						hideProgress();
						imageView.invalidate();
					}
				}
				break;
				// 下载失败
				case 2: {
					((BaseActivity) getContext()).toastToMessage(R.string.im_imageshow_error);
				}
				break;
			}

			super.handleMessage(msg);
		}
	}

	// region 图片二维码
	/**
	 * 创建指定缩放比例的解码参数
	 */
	private BitmapFactory.Options createDecodeOptions(int sampleSize){
		// Asks for a garbage collection before the scan decodes; an inSampleSize of 0 or 1 decodes
		// at full size.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return options;
	}

	/**
	 * 计算缩放比例
	 */
	private int computeSampleSize(String imagePath){
		int sampleSize = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;
		Log.d(AppConfig.logTag , "outHeight === " + outHeight + ", outWidth === " + outWidth);
		// For example, 120x100 gives 0, 300x500 gives 2, and 800x300 or 100x300 gives 4; an
		// unreadable file leaves both sizes at -1 and gives 0.
		if( outHeight < 150 && outWidth < 150 ){
			sampleSize = 0;
		}
		else if( outHeight >= 150 && outHeight < 700 && outWidth >= 150 && outWidth < 700 ){
			sampleSize = 2;
		}
		else{
			sampleSize = 4;
		}
		return sampleSize;
	}

	/**
	 * 显示二维码操作菜单列表
	 */
	private void showQrMenu(){
		// The host must be an ImageBatchShowActivity with a topLayout view.
		popupMenu = new ButtonPopupWindow((ImageBatchShowActivity) getContext());
		popupMenu.addButton(R.string.save_qrcode, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DensityUtil.saveImage((ImageBatchShowActivity) getContext(), localPath, DensityUtil.SAVE_DIR);
				popupMenu = null;
			}
		}, false);
		popupMenu.addButton(R.string.decode_pic_qrcode,  new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only 0, 2 or 4 come back, so one case always assigns this local, which shadows
				// the displayed bitmap.
				int sampleSize = computeSampleSize(localPath);
				Bitmap bitmap = null;
				switch( sampleSize ){
					case 0:{
						bitmap = BitmapFactory.decodeFile(localPath, createDecodeOptions(0));
						break;
					}
					case 2:{
						bitmap = BitmapFactory.decodeFile(localPath, createDecodeOptions(2));
						break;
					}
					case 4:{
						bitmap = BitmapFactory.decodeFile(localPath, createDecodeOptions(4));
						break;
					}
				}

				qrResult = qrDecoder.decode(bitmap);
				if( qrResult != null ){
					hasQrCode = true;
					Toast.makeText(getContext(), "当前图片含有二维码!", Toast.LENGTH_SHORT).show();
					QrCodeResultHandler handler = new QrCodeResultHandler((ImageBatchShowActivity) getContext());
					handler.handleResult(qrResult, true, AppConfig.wxAppId);
				}
				else{
					hasQrCode = false;
					Toast.makeText(getContext(), "当前图片不含有二维码!", Toast.LENGTH_SHORT).show();
				}
				popupMenu = null;
			}
		}, false);
		popupMenu.showAtLocation((View) ((ImageBatchShowActivity) getContext()).findViewById(R.id.topLayout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
