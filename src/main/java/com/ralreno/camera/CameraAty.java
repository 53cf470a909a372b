/*
 * Camera screen built on CameraContainer. It saves into "Cameras" and shows the first .jpg listed
 * there as a thumbnail. While isPhotoMode is true only the record shutter is shown, and while it
 * is false only the photo shutter is shown. The screen starts with isPhotoMode true and the flash
 * off. Taking a picture disables the photo shutter until onTakePictureEnd re-enables it. Stopping
 * a recording always closes the screen. The back key, the title button and request 200102 all set
 * RESULT_OK before finishing.
 */
package com.ralreno.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvoria.camera.view.CameraContainer;
import com.renvoria.camera.view.CameraView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.File;
import java.util.List;

import unnamed.CameraMediaFiles;

/*
 * 相机主界面
 * 
 */
public class CameraAty extends BaseActivity implements View.OnClickListener,
        CameraContainer.TakePictureListener {
    private ImageView thumbnailView;// 最新拍摄的缩略图
    private ImageButton photoShutterButton;// 拍照按钮
    private ImageButton videoShutterButton;// 录视频按钮

    private ImageView flashModeView;// 闪光灯模式
    private ImageButton switchModeButton;// 切换模式（拍照/录视频）
    private ImageView switchCameraView;// 切换摄像头（前置/后置）
    private ImageView otherSettingView;// 其他设置

    private ImageView videoIconView;// 录视频icon

    private CameraContainer cameraContainer;

    private String rootPath;
    /**
     * true shows videoShutterButton and false shows photoShutterButton. It is flipped only by the
     * mode switch.
     */
    private boolean isPhotoMode = true;
    /**
     * Takes its value from startRecord's return, so it stays false when recording fails to start.
     */
    private boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera);

        cameraContainer = (CameraContainer) findViewById(R.id.container);
        thumbnailView = (ImageView) findViewById(R.id.btn_thumbnail);
        videoIconView = (ImageView) findViewById(R.id.videoicon);
        photoShutterButton = (ImageButton) findViewById(R.id.btn_shutter_camera);
        videoShutterButton = (ImageButton) findViewById(R.id.btn_shutter_record);

        switchCameraView = (ImageView) findViewById(R.id.btn_switch_camera);
        flashModeView = (ImageView) findViewById(R.id.btn_flash_mode);
        switchModeButton = (ImageButton) findViewById(R.id.btn_switch_mode);
        otherSettingView = (ImageView) findViewById(R.id.btn_other_setting);

        thumbnailView.setOnClickListener(this);
        photoShutterButton.setOnClickListener(this);
        videoShutterButton.setOnClickListener(this);
        flashModeView.setOnClickListener(this);
        switchModeButton.setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        otherSettingView.setOnClickListener(this);

        rootPath = "Cameras";
        cameraContainer.setRootPath(rootPath);
        loadThumbnail();
        cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
        switchModeButton.setImageResource(R.drawable.ic_switch_video);

        photoShutterButton.setVisibility(ImageButton.GONE);
        videoShutterButton.setVisibility(ImageButton.VISIBLE);
        isPhotoMode = true;

    }

    /**
     * Uses only the first .jpg that listFiles returns. A path containing lowercase "video" shows
     * the video badge. An empty or null list clears the image and shows the badge.
     */
    private void loadThumbnail() {
        List<File> files = CameraMediaFiles.listFiles(CameraMediaFiles.getMediaDir(
                this, 2, rootPath), ".jpg");
        if (files != null && files.size() > 0) {
            Bitmap bitmap = BitmapFactory
                    .decodeFile(files.get(0).getAbsolutePath());
            if (bitmap != null) {
                thumbnailView.setImageBitmap(bitmap);
                // The check is case-sensitive, so a path containing only "Video" does not match.
                if (files.get(0).getAbsolutePath().contains("video")) {
                    videoIconView.setVisibility(View.VISIBLE);
                } else {
                    videoIconView.setVisibility(View.GONE);
                }
            }
        } else {
            thumbnailView.setImageBitmap(null);
            videoIconView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back sets RESULT_OK and closes. Any other key returns false without calling super, so the
     * activity's default handling never sees it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return false;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            setResult(RESULT_OK);
            finish();
        } else if (id == R.id.btn_shutter_camera) {// 拍照
            // The shutter stays unclickable until onTakePictureEnd, so a second tap cannot start
            // an overlapping capture.
            photoShutterButton.setClickable(false);
            cameraContainer.takePicture(this);
        } else if (id == R.id.btn_thumbnail) {
            // Tapping the thumbnail closes the camera without setting a result.
            finish();
        } else if (id == R.id.btn_flash_mode) {
            // Each tap moves the flash one step through OFF, AUTO, TORCH, ON and back to OFF; for
            // example, two taps from OFF reach TORCH. Each step also updates the icon.
            if (cameraContainer.getFlashMode() == CameraView.FlashMode.ON) {
                cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
                flashModeView.setImageResource(R.drawable.btn_flash_off);
            } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.OFF) {
                cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
                flashModeView.setImageResource(R.drawable.btn_flash_auto);

            } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.AUTO) {
                cameraContainer.setFlashMode(CameraView.FlashMode.TORCH);
                flashModeView.setImageResource(R.drawable.btn_flash_torch);

            } else if (cameraContainer.getFlashMode() == CameraView.FlashMode.TORCH) {
                cameraContainer.setFlashMode(CameraView.FlashMode.ON);
                flashModeView.setImageResource(R.drawable.btn_flash_on);

            }
        } else if (id == R.id.btn_switch_mode) {
            // Zoom is reset to 0 on every switch. Leaving the state where isPhotoMode is true ends
            // a recording under way through stopRecordingAndFinish, which closes this screen.
            if (isPhotoMode) {
                switchModeButton.setImageResource(R.drawable.ic_switch_camera);
                photoShutterButton.setVisibility(ImageButton.VISIBLE);
                videoShutterButton.setVisibility(ImageButton.GONE);
                isPhotoMode = false;
                cameraContainer.setZoom(0);
                if (isRecording) {
                    stopRecordingAndFinish();
                }
            } else {
                switchModeButton.setImageResource(R.drawable.ic_switch_video);
                photoShutterButton.setVisibility(ImageButton.GONE);
                videoShutterButton.setVisibility(ImageButton.VISIBLE);
                isPhotoMode = true;
                cameraContainer.setZoom(0);
            }
        } else if (id == R.id.btn_shutter_record) {
            // Zoom is reset before recording starts. The button shows its recording background
            // only if startRecord returned true.
            if (!isRecording) {
                cameraContainer.setZoom(0);
                isRecording = cameraContainer.startRecord();
                if (isRecording) {
                    videoShutterButton
                            .setBackgroundResource(R.drawable.btn_shutter_recording);
                }
            } else {
                stopRecordingAndFinish();
            }
        } else if (id == R.id.btn_switch_camera) {
            cameraContainer.switchCamera();
        } else if (id == R.id.btn_other_setting) {
            cameraContainer.openSettings();
        }
    }

    private void stopRecordingAndFinish() {
        // Passes this activity as the listener, then clears the flag, restores the record
        // background and closes the screen right away.
        cameraContainer.stopRecord(this);
        isRecording = false;
        videoShutterButton.setBackgroundResource(R.drawable.btn_shutter_record);
        finish();
    }

    @Override
    public void onTakePictureEnd(Bitmap bitmap) {
        // 拍照完毕
        photoShutterButton.setClickable(true);

    }

    @Override
    public void onThumbnailReady(Bitmap bitmap, boolean isVideo) {
        if (bitmap != null) {
            // Crops and scales the bitmap to a 213 by 213 pixel thumbnail. The video badge follows
            // isVideo, and a null bitmap leaves both views unchanged.
            Bitmap thumbnailBM = ThumbnailUtils.extractThumbnail(bitmap, 213,
                    213);
            thumbnailView.setImageBitmap(thumbnailBM);
            if (isVideo) {
                videoIconView.setVisibility(View.VISIBLE);
            } else {
                videoIconView.setVisibility(View.GONE);
            }
        }

    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 200102 the camera closes with RESULT_OK whatever resultCode was. Any
        // exception from these two calls is swallowed.
        if (200102 == requestCode) {
            try {
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
            }
        }
    }

}
