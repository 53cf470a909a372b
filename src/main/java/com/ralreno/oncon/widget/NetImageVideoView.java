/*
 * Shows one remote image or video. setMedia picks the mode from its type string, builds a local
 * cache path and wires the touch listeners; loadMedia then either uses the cached file or
 * downloads it first. Cache hits and download results are all turned into MediaHandler messages (1
 * decodes and shows the image, 2 reports a failure, 3 plays the video), so view updates run on the
 * handler's thread rather than in download callbacks. In image mode a long press opens a
 * save/QR-scan menu and a tap finishes the host activity. In video mode a tap toggles the player
 * controls, which hide themselves after three seconds.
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
import android.webkit.URLUtil;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.Result;
import com.renvoria.video.view.VideoPlayerContainer;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.ui.ImageBatchShowActivity;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

import unnamed.AppConfig;
import unnamed.ButtonPopupWindow;
import unnamed.DefaultBucketNames;
import unnamed.DensityUtil;
import unnamed.FileTransfer;
import unnamed.QrCodeHelper;
import unnamed.QrCodeResultHandler;

public class NetImageVideoView extends AbsoluteLayout {
	// UI
	@BindView(R.id.imageV) PhotoView imageV;
	@BindView(R.id.videoV) VideoPlayerContainer videoV;
	@BindView(R.id.progress) LinearLayout progressL;
	@BindView(R.id.videoLayout) LinearLayout videoL;
	// DATA
	String localPath;
	String url;
	/**
	 * Holds the type string given to setMedia ("image" or "video", any case), not a URL; loadMedia
	 * and releaseMedia branch on it.
	 */
	String imageUrl;
	/**
	 * Set only by message 1; the load methods do nothing while it is non-null and not recycled.
	 */
	private Bitmap bitmap = null;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates this view, and download callbacks reach the views through it.
	 */
	private MediaHandler messageHandler =  new MediaHandler();
	public ButtonPopupWindow popupMenu;

	// 二维码开始
	private QrCodeHelper qrDecoder;
	private Result qrResult ;
	private boolean hasQrCode;

	// 视频
	Handler controlHandler;
	/**
	 * Pending auto-hide task for the video controls; it is non-null only between scheduling and
	 * running, which lets toggleVideoControls cancel it.
	 */
	Runnable hideControlsRunnable;

	public NetImageVideoView(Context context) {
		super(context);
		initView();
	}

	public NetImageVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public NetImageVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	/**
	 * Binding must follow the inflate, because the bound ids are looked up among the inflated
	 * children.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_net_imagevideo, this);
		ButterKnife.bind(this);
		qrDecoder = new QrCodeHelper();
	}
	
	/**
	 * Call this before loadMedia, because localPath is built here from the bucket directory plus a
	 * file name derived from the URL. Any type other than image or video leaves both views hidden
	 * and registers no listeners.
	 */
	public void setMedia(String url, String type) {
		this.url = url;
		this.imageUrl = type;
		// The file name is appended directly to this directory string, with no separator added
		// here.
		localPath = DefaultBucketNames.getBucketDir(getContext(), 4);
		if( "image".equalsIgnoreCase(type) ) {
			// The hex hash of the URL prefixes the guessed name, so two URLs ending in the same
			// file name map to different cache files; String.valueOf lets a null url hash as
			// "null" instead of throwing.
			localPath = localPath + Integer.toHexString(String.valueOf(url).hashCode()) + "_"
					+ URLUtil.guessFileName(url, null, "image/*");

			imageV.setVisibility(View.VISIBLE);
			imageV.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					// Returning true consumes the long press, so no click follows it.
					Toast.makeText(getContext(), "当前图片的地址为:"+localPath, Toast.LENGTH_SHORT).show();
					showQrMenu();
					return true;
				}
			});
			// A tap closes the host, so this view must sit in an ImageBatchShowActivity or the
			// cast throws ClassCastException.
			imageV.setOnPhotoTapListener(new PhotoView.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float v, float v2) {
					((ImageBatchShowActivity) getContext()).finish();
				}
			});
		} else if( "video".equalsIgnoreCase(type) ){
			localPath = localPath + URLUtil.guessFileName(url, null, "video/*");

			videoL.setVisibility(View.VISIBLE);
			// Created only here, so toggleVideoControls, reached only through the listener below,
			// always finds it set.
			controlHandler = new Handler();
			videoV.playerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					toggleVideoControls();
				}
			});
		}
	}

	/**
	 * 视频图片显示
	 */
	public void loadMedia() {
		// Before setMedia the type is null, both comparisons are false and nothing loads.
		if( "image".equalsIgnoreCase(imageUrl) ) {
			loadImage();
		} else if( "video".equalsIgnoreCase(imageUrl) ){
			loadVideo();
		}
	}

	/**
	 * A zero-length file counts as missing and is downloaded again; with no cached file and a null
	 * url nothing happens.
	 */
	public void loadImage() {
		// recycleBitmap leaves the recycled object in the field, so after it this guard lets a
		// reload through.
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			return;
		}
		File f = new File(localPath);
		if (f.exists() && f.length() > 0) {
			messageHandler.sendEmptyMessage(1);
		} else {
			if (url != null) {
				File lastF = f.getParentFile();
				if (!lastF.exists()) {
					lastF.mkdirs();
				}
				FileTransfer fileTransfer = new FileTransfer();
				// Stays visible until message 1 hides it or message 2 sets it GONE.
				progressL.setVisibility(View.VISIBLE);
				fileTransfer.startDownload(url, localPath, new FileTransfer.DownloadListener() {
					@Override
					public void onDownloadFinish(boolean success, String error) {
						if (success) {
							messageHandler.sendEmptyMessage(1);
						} else {
							messageHandler.sendEmptyMessage(2);
						} 
					}
				});
			}
		}
	}

	/**
	 * Same cache-or-download flow as loadImage, but success posts message 3 to start playback
	 * instead of a decode.
	 */
	public void loadVideo() {
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			return;
		}
		File f = new File(localPath);
		if (f.exists() && f.length() > 0) {
			messageHandler.sendEmptyMessage(3);
		} else {
			if (url != null) {
				File lastF = f.getParentFile();
				if (!lastF.exists()) {
					lastF.mkdirs();
				}
				FileTransfer fileTransfer = new FileTransfer();
				progressL.setVisibility(View.VISIBLE);
				fileTransfer.startDownload(url, localPath, new FileTransfer.DownloadListener() {
					@Override
					public void onDownloadFinish(boolean success, String error) {
						if (success) {
							messageHandler.sendEmptyMessage(3);
						} else {
							messageHandler.sendEmptyMessage(2);
						} 
					}
				});
			}
		}
	}

	/**
	 * Only image mode releases anything; the video branch does nothing.
	 */
	public void releaseMedia(){
		if( "image".equalsIgnoreCase(imageUrl) ) {
			recycleBitmap();
		} else if( "video".equalsIgnoreCase(imageUrl) ){

		}
	}

	/**
	 * Any exception from recycling is swallowed.
	 */
	public void recycleBitmap() {
		try{
			if( this.bitmap != null && !this.bitmap.isRecycled() ) {
				this.bitmap.recycle();
				System.gc();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Errors are logged, not rethrown, so message 1 still goes on to invalidate the view.
	 */
	private void hideProgress() {
		try{
			progressL.setVisibility(View.GONE);
		} catch (Exception ex) {
			Log.e(AppConfig.logTag, ex.getMessage(), ex);
		}
	}

	class MediaHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 显示图片
				case 1:{
					if( imageV != null ){
						// The previous bitmap is recycled before the file is decoded again, so
						// this view holds at most one decoded copy.
						if( bitmap != null && !bitmap.isRecycled() ) {
							bitmap.recycle();
							System.gc();
						}
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// The first pass fills only outWidth and outHeight without allocating
							// pixels; those sizes feed the sample size for the real decode below.
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(localPath, opts);
							opts.inSampleSize = DensityUtil.calculateInSampleSize(opts, -1, 1024 * 1024 * 4);
							opts.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeFile(localPath, opts);
						} catch (Throwable e) {
						}
						// Any decode failure, OutOfMemoryError included, is swallowed by the
						// Throwable catch, and the view is still updated and the progress hidden.
						imageV.setImageBitmap(bitmap);
						hideProgress();
						imageV.invalidate();
					}
				}
				break;
				// 下载失败
				case 2: {
					((BaseActivity) getContext()).toastToMessage(R.string.moreapp_download_fail);
					// The host must be a BaseActivity for the failure toast.
					progressL.setVisibility(View.GONE);
				}
				break;
				// 播放视频
				case 3: {
					if( videoV != null ){
						playVideo();
						videoV.invalidate();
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
	 * 播放视频
	 */
	public void playVideo( ){
		try {
			// Progress is hidden before loading starts, while the container becomes visible only
			// once onLoaded fires.
			progressL.setVisibility(View.GONE);
			videoV.load(localPath, new VideoPlayerContainer.OnLoadListener() {
				@Override
				public void onLoaded() {
					videoV.setVisibility(View.VISIBLE);
					videoV.prepared = true;
				}
			});
		}
		catch (Exception ex) {
			// Load errors are only printed, and the container stays hidden.
			ex.printStackTrace();
		}
	}

	// region 图片二维码
	/**
	 * 创建指定缩放比例的解码参数
	 */
	private BitmapFactory.Options createDecodeOptions(int sampleSize){
		// Asks for a garbage collection before each QR scan allocates a new bitmap.
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// BitmapFactory treats values of 1 or less as 1, so 0 decodes at full size, 2 at half
		// width and height, 4 at a quarter.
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
		// For example, 120x100 gives 0, 300x500 gives 2, and both 800x300 and a mixed 100x300 give
		// 4, because the middle case needs both sides within 150..699. An unreadable file leaves
		// both sizes at -1, which gives 0.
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
		// Rebuilt on every long press and anchored bottom-centre on the host's topLayout view;
		// each button clears popupMenu after its action.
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
				// computeSampleSize returns only 0, 2 or 4, so exactly one case below assigns the
				// bitmap.
				int sampleSize = computeSampleSize(localPath);
				// This local shadows the field, so scanning never touches the displayed bitmap.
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

	/**
	 * Showing the controls schedules a runnable that hides them after 3000 ms. Hiding them by tap
	 * first cancels that runnable, so an old timer cannot cut short the next showing.
	 */
	private void toggleVideoControls() {
		if( videoV.controlLayout.getVisibility() == View.GONE ) {
			videoV.controlLayout.setVisibility(View.VISIBLE);
			hideControlsRunnable = new Runnable() {
				@Override
				public void run() {
					videoV.controlLayout.setVisibility(View.GONE);
					hideControlsRunnable = null;
				}
			};
			controlHandler.postDelayed(hideControlsRunnable, 3000);
		} else {
			// The runnable clears itself when it runs, so after that there is nothing to cancel.
			if( hideControlsRunnable != null ) {
				controlHandler.removeCallbacks(hideControlsRunnable);
			}
			videoV.controlLayout.setVisibility(View.GONE);
		}
	}
}
