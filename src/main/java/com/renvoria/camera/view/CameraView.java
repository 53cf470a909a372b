package com.renvoria.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * The camera preview: opens the back or front camera while its surface lives, and takes pictures
 * and records videos with the flash mode and zoom set on it.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    public enum FlashMode {
        ON, OFF, AUTO, TORCH
    }

    private Camera camera;
    private boolean front;
    private FlashMode flashMode = FlashMode.OFF;
    private int zoom;
    private MediaRecorder recorder;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecord();
        releaseCamera();
    }

    private void openCamera() {
        releaseCamera();
        try {
            int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            if (camera == null) {
                return;
            }
            camera.setPreviewDisplay(getHolder());
            applyParameters();
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode;
        switch (flashMode) {
            case ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case AUTO:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case TORCH:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
            parameters.setFlashMode(mode);
        }
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.min(zoom, parameters.getMaxZoom()));
        }
        camera.setParameters(parameters);
    }

    public FlashMode getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(FlashMode flashMode) {
        this.flashMode = flashMode;
        applyParameters();
    }

    public int getMaxZoom() {
        if (camera == null) {
            return 0;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public void setZoom(int zoom) {
        this.zoom = Math.max(0, zoom);
        applyParameters();
    }

    /** Front to back or back to front. */
    public void switchCamera() {
        front = !front;
        if (camera != null) {
            openCamera();
        }
    }

    /** False when there is no camera to take the picture with, or it cannot take one now. */
    public boolean takePicture(Camera.PictureCallback callback) {
        if (camera == null) {
            return false;
        }
        try {
            camera.takePicture(null, null, callback);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    /** Restarts the preview after a picture. */
    public void resumePreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** Records into the file; false when recording cannot start. */
    public boolean startRecord(File file) {
        if (camera == null || recorder != null) {
            return false;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            camera.unlock();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
            return true;
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            camera.lock();
            return false;
        }
    }

    /** Stops a recording; false when none ran or it came out empty. */
    public boolean stopRecord() {
        if (recorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
        return ok;
    }
}
