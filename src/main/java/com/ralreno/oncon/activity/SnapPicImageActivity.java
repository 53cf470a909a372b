/*
 * Takes a photo with the front camera and returns its path and a chosen time to the caller.
 * onResume calls startCamera, which finds the front camera, opens it and adds a CameraPreview
 * surface that starts the preview once created. The capture button calls takePicture with this
 * activity as the JPEG callback. onPictureTaken writes, rotates and rewrites the file, then posts
 * message 2 to switch the buttons from capture mode to send-or-retake mode. The camera is released
 * on pause and reopened on resume or retake, and the send button returns imagepath and snapTime.
 */
package com.ralreno.oncon.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ArrayWheelAdapter;
import unnamed.CameraPathHelper;
import unnamed.DensityUtil;
import unnamed.LogTags;

@SuppressWarnings("deprecation")
public class SnapPicImageActivity extends BaseActivity implements
		Camera.PictureCallback, View.OnClickListener {

	private Button captureButton;
	private Button cancelButton;
	private Button timeSettingButton;
	private Button sendButton;
	private Button repeatButton;
	private Camera camera;
	private FrameLayout previewLayout;
	private CameraPreview cameraPreview;
	/**
	 * Keeps its previous value, initially 0, if the lookup throws, and becomes -1 when no front
	 * camera exists.
	 */
	private int cameraId = 0;
	/**
	 * Choices offered by the time wheel; currentTitle holds the chosen entry and starts at "2",
	 * matching the button text set in initViews.
	 */
	private String[] titles = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private String currentTitle = "2";
	/**
	 * Set by onPictureTaken; it is still empty if send is pressed before any capture.
	 */
	private String imagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.snappic_image);
		captureButton = (Button) findViewById(R.id.snappic_capture);
		captureButton.setOnClickListener(this);
		timeSettingButton = (Button) findViewById(R.id.snappic_time_setting);
		timeSettingButton.setOnClickListener(this);
		timeSettingButton.setText("2"
				+ getResources().getString(R.string.time_setting));
		cancelButton = (Button) findViewById(R.id.snappic_cancal);
		cancelButton.setOnClickListener(this);
		repeatButton = (Button) findViewById(R.id.snappic_repeat);
		repeatButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.snappic_send);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		startCamera();
	}

	private void startCamera() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(this, "No camera feature on this device",
					Toast.LENGTH_LONG).show();
		} else {

			// Message 1 puts the buttons back into capture mode, which matters when this is
			// reached from the retake button.
			uiHandler.sendEmptyMessage(1);

			try {
				cameraId = findFrontCameraId();
			} catch (Exception e) {
			}

			if (cameraId < 0) {
				Toast.makeText(this, "No front facing camera found.",
						Toast.LENGTH_LONG).show();
			} else {
				previewLayout = (FrameLayout) findViewById(R.id.camPreview);
				// Old preview surfaces are removed so a retake does not stack a second one.
				previewLayout.removeAllViews();
				openCameraInto(previewLayout, cameraId);
			}
		}
	}

	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int findFrontCameraId() {
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(camIdx, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return camIdx;
			}
		}
		return -1;
	}

	
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void openCameraInto(FrameLayout previewLayout, int cameraId) {

		// A camera still held by this activity is released first, since the same camera cannot be
		// opened twice.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			camera = null;
			Toast.makeText(this, "Camera is not available.",
					Toast.LENGTH_LONG).show();
		}
		
		if (camera != null) {
			cameraPreview = new CameraPreview(this, camera);
			previewLayout.addView(cameraPreview);
		}
	}

	@Override
	protected void onPause() {

		// Releasing on pause frees the camera for other apps; onResume opens it again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The timestamp in the name keeps each capture in its own file.
		imagePath = Environment.getExternalStorageDirectory() + "/"
				+ LogTags.appDirName + "/oncon/photos/camera_"
				+ System.currentTimeMillis() + ".jpg";
		File dir = new File(imagePath).getParentFile();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final int defaultSIZE = 160 * 960;
		FileOutputStream fos = null;
		Bitmap imgWithOrientation = null;
		try {

			// The raw JPEG bytes are written first so the bitmap can be decoded from the file
			// below.
			fos = new FileOutputStream(imagePath);
			fos.write(data);
			fos.flush();
			fos.close();

			Camera.CameraInfo chosen = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, chosen);
			int frontCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
			int angle;
			// getRotation returns 0 to 3, so this is 0, 90, 180 or 270 degrees.
			int displayAngle = getWindowManager().getDefaultDisplay()
					.getRotation() * 90;

			// Front images are mirrored, so the summed angle is reversed: a front sensor at 270
			// with the display at 0 gives 270, then 90. A back sensor at 90 with the display at 0
			// gives 90.
			if (chosen.facing == frontCamera) {
				angle = (chosen.orientation + displayAngle) % 360;
				angle = (360 - angle) % 360;
			} else {
				angle = (chosen.orientation - displayAngle + 360) % 360;
			}

			// A bounds-only decode reads the size without loading pixels, so
			// calculateInSampleSize, given -1 and 160 * 960, can pick a sample size before the
			// full, reduced decode.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inSampleSize = DensityUtil.calculateInSampleSize(
					options, -1, defaultSIZE);
			options.inJustDecodeBounds = false;
			imgWithOrientation = BitmapFactory.decodeFile(imagePath, options);

			Matrix matrix = new Matrix();
			matrix.setRotate(angle, (float) imgWithOrientation.getWidth() / 2,
					(float) imgWithOrientation.getHeight() / 2);
			// The rotated, filtered copy replaces the reference and is written back over the same
			// file at JPEG quality 100.
			imgWithOrientation = Bitmap.createBitmap(imgWithOrientation, 0, 0,
					imgWithOrientation.getWidth(),
					imgWithOrientation.getHeight(), matrix, true);
			fos = new FileOutputStream(imagePath);
			imgWithOrientation.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			File file = new File(imagePath);
			// After the thumbnail call, imagePath switches to the path built by CameraPathHelper,
			// and that path is what send returns.
			String resolvedPath = CameraPathHelper.buildPicturePath(imagePath);
			if (null != file && file.exists()) {
				ThumbnailUtils.createImageThumbnail(resolvedPath, imagePath, 1,
						false);
				imagePath = resolvedPath;
			}

			// Message 2 is posted only when every step above succeeded; on any exception the
			// screen stays in capture mode with a toast.
			uiHandler.sendEmptyMessage(2);
		} catch (Exception e) {
			Toast.makeText(SnapPicImageActivity.this, "Can't save image.",
					Toast.LENGTH_LONG).show();
		} finally {
			// On success fos is already closed, and closing a FileOutputStream again has no
			// effect, so this only matters when an exception left it open.
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
			if (imgWithOrientation != null && !imgWithOrientation.isRecycled()) {
				imgWithOrientation.recycle();
			}
		}

	}

	/**
	 * Message 1 shows the capture and time buttons, 2 swaps them for send and retake after a
	 * capture, and 3 writes the chosen time into the time button.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendButton.setVisibility(View.GONE);
				repeatButton.setVisibility(View.GONE);
				captureButton.setVisibility(View.VISIBLE);
				timeSettingButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				sendButton.setVisibility(View.VISIBLE);
				repeatButton.setVisibility(View.VISIBLE);
				captureButton.setVisibility(View.GONE);
				timeSettingButton.setVisibility(View.GONE);

				break;
			case 3:
				timeSettingButton
						.setText(currentTitle
								+ getResources().getString(
										R.string.time_setting));
				break;
			}
		}
	};

	/**
	 * Surface that shows the preview of the camera passed in; it starts the preview when created
	 * and restarts it with a corrected orientation when its size changes.
	 */
	public class CameraPreview extends SurfaceView implements
			SurfaceHolder.Callback {

		private SurfaceHolder holder;
		private Camera camera;

		public CameraPreview(Context context, Camera camera) {
			super(context);

			this.camera = camera;

			holder = getHolder();
			holder.addCallback(this);

			// Push buffers are required for a camera preview surface on older platforms; newer
			// ones set the type themselves.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
			}

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {


			if (this.holder.getSurface() == null) {
				return;
			}

			try {
				// The preview is stopped before its orientation changes; an exception from a
				// preview that was not running is ignored.
				camera.stopPreview();
			} catch (Exception e) {
				
			}

			try {
				adjustDisplayOrientation();
				camera.setPreviewDisplay(this.holder);
				camera.startPreview();
			} catch (Exception e) {
				
			}
		}

		
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void adjustDisplayOrientation() {

			Camera.CameraInfo currentChoice = new Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, currentChoice);

			int frontCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
			int displayOrientation;
			int displayAngle = getWindowManager().getDefaultDisplay()
					.getRotation() * 90;

			if (currentChoice.facing == frontCamera) {
				displayOrientation = (currentChoice.orientation + displayAngle) % 360;
				displayOrientation = (360 - displayOrientation) % 360;
			} else {
				displayOrientation = (currentChoice.orientation + 360 - displayAngle) % 360;
			}

			camera.setDisplayOrientation(displayOrientation);

			Camera.Parameters parameters = SnapPicImageActivity.this.camera
					.getParameters();

			Camera.Size previewSize = parameters.getPreviewSize();

			/* previewSize width / height assume landscape unless adjusted */
			if ((displayOrientation == 90) || (displayOrientation == 270)) {

				this.holder.setFixedSize(previewSize.height, previewSize.width);

			}else{
				this.holder.setFixedSize(previewSize.width, previewSize.height);
			}

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.snappic_cancal) {
			finish();
		} else if (v.getId() == R.id.snappic_capture) {
			if (camera != null) {
				try {
					// onPictureTaken receives the JPEG data; a RuntimeException from takePicture
					// is ignored, leaving the buttons in capture mode.
					camera.takePicture(null, null, this);
				} catch (RuntimeException e) {
				}
			}
		} else if (v.getId() == R.id.snappic_time_setting) {
			// The wheel shows five of the nine titles at a time and wraps around; confirm stores
			// the selected title and posts message 3 to relabel the button, while cancel changes
			// nothing.
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(getResources().getText(R.string.snapp_select));
			final WheelView wheelView = new WheelView(this);
			dialog.setButton(getResources().getText(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							currentTitle = titles[wheelView.getCurrentItem()];
							uiHandler.sendEmptyMessage(3);
						}
					});
			dialog.setButton2(getResources().getText(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			wheelView.setVisibleItems(5);
			wheelView.setCyclic(true);
			wheelView.setViewAdapter(new ArrayWheelAdapter<String>(titles));
			dialog.setView(wheelView);
			dialog.show();
		} else if (v.getId() == R.id.snappic_repeat) {
			// Retake reopens the camera and, through startCamera, returns the buttons to capture
			// mode.
			startCamera();
		} else if (v.getId() == R.id.snappic_send) {

			Intent intent = new Intent();
			intent.putExtra("imagepath", imagePath);
			// A "0" title falls back to the default of "2"; parseInt needs a numeric title, and
			// all nine choices are digits.
			if (currentTitle != null && currentTitle.equals("0"))
				currentTitle = "2";
			int snapTime = Integer.parseInt(currentTitle);// snap pic 收到作为一个string转化为整型数据
			intent.putExtra("snapTime", snapTime);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
