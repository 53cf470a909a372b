/*
 * Shows a camera preview that scans QR and bar codes, or decodes a picture picked from the photo
 * album, and passes each result to QrCodeResultHandler. The camera opens in initCamera only once
 * the preview surface exists: resetPreview calls it directly when hasSurface is true, and
 * otherwise surfaceCreated does. initCamera also creates the CaptureHandler that runs camera
 * decoding; onPause and restartScan stop that handler and close the camera in the same order.
 * Album pictures are decoded on a worker thread, and the result is posted to mainHandler so it is
 * handled on the main thread. Intent extras appid, dealCode, returnCode and isWeex decide how a
 * result is processed.
 */
package com.ralreno.oncon.barcode.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralreno.core.util.js.OpenScan;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import unnamed.ImageCropHelper;
import unnamed.AppConfig2;
import unnamed.CameraManager;
import unnamed.CaptureHandler;
import unnamed.RetryClickListener;
import unnamed.InactivityTimer;
import unnamed.QrCodeResultHandler;
import unnamed.QrCodeReader;
import unnamed.BitmapLuminanceSource;
import unnamed.ScanLauncher;
import unnamed.ScanResultSender;
import unnamed.WeexManager;

public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Null whenever the camera is closed. It is created in initCamera, and cleared in onPause,
     * restartScan and resetPreview.
     */
    private CaptureHandler captureHandler;

    private Result pendingResult;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether resetPreview opens the
     * camera itself or waits for the callback, and whether pausing removes that callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    ScanResultSender resultSender;
    private QrCodeResultHandler scanResultHandler;
    private CameraManager cameraManager;
    /**
     * resetPreview sets this to NONE, so with a result on screen, the back key and back button
     * return to scanning.
     */
    private DecodeMode decodeMode;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    /**
     * Non-null while a result is shown, which makes back restart the preview instead of leaving.
     * showDefaultStatus clears it.
     */
    private Result currentResult;

    // 相册选图的请求码
    private final int albumRequestCode = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture);

        resultSender = new ScanResultSender(this);
        scanResultHandler = new QrCodeResultHandler(this);

        // When the extras are absent, appid defaults to empty and dealCode to true; returnCode and
        // isWeex default to false.
        appId = getIntent().hasExtra("appid") ? getIntent().getStringExtra("appid") : "";
        dealCode = getIntent().hasExtra("dealCode") ? getIntent().getBooleanExtra("dealCode", true) : true;
        returnCode = getIntent().getBooleanExtra("returnCode", false);
        isWeex = getIntent().getBooleanExtra("isWeex", false);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // Created before the viewfinder so the viewfinder can be given it right away.
        cameraManager = new CameraManager(this);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        statusView = (TextView) findViewById(R.id.status_view);

        backButton = (TextView) findViewById(R.id.common_title_TV_left);
        albumButton = (TextView) findViewById(R.id.common_title_TV_right);
        //两个视图
        qrcodeTab = (TextView) findViewById(R.id.qrcode);
        barcodeTab = (TextView) findViewById(R.id.barcode);

        if (Build.VERSION.SDK_INT < 11) {
            qrcodeTab.setVisibility(View.GONE);
            barcodeTab.setVisibility(View.GONE);
        }

        initListeners();
    }

    public void initListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request code 8 equals albumRequestCode, which is how onActivityResult
                // recognises the picked picture.
                ScanLauncher.openAlbum(CaptureActivity.this, 8);
            }
        });
    }

    /**
     * Loads the file as a bitmap, binarizes it with HybridBinarizer and reads it with
     * QrCodeReader. Any Throwable shows a toast from the calling thread and returns null. Because
     * of that toast, the album worker thread prepares a Looper before calling this.
     */
    public Result decodeImage(String path) {
        Result result = null;

        Hashtable hints = new Hashtable();

        hints.put(EncodeHintType.CHARACTER_SET, "UTF8"); //设置二维码内容的编码

        try {
            Bitmap srcBitMap = BitmapFactory.decodeFile(path);

            BitmapLuminanceSource source = new BitmapLuminanceSource(srcBitMap);

            BinaryBitmap binaryBitmap = new BinaryBitmap(
                    new HybridBinarizer(source));

            QrCodeReader reader = new QrCodeReader();
            result = reader.decode(binaryBitmap, hints);
        } catch (Throwable e) {
            toastToMessage(R.string.barcode_msg_fail);
            Log.e(AppConfig2.logTag, e.getMessage(), e);
        }

        return result;
    }

    /**
     * Because && binds tighter than ||, this reads: empty, or contains neither marker. For example
     * "hello" counts as plain, while any data containing "yixin=1" does not.
     */
    public boolean isPlainCode(String data) {
        return TextUtils.isEmpty(data)
                || data.indexOf("d1ea3d6dce37eaf0=") < 0
                && data.indexOf("yixin=1") < 0;
    }

    /**
     * Opens data as a Weex page when isWeex is set, otherwise through ScanResultSender.openUrl. On
     * failure message 16 is posted, which shows a toast. The activity finishes in both cases.
     */
    public void sendQrcodeData(String data) {

        try {
            if (isWeex) {
                WeexManager.getInstance().openWeexPage(data);
            } else {
                resultSender.openUrl(data, "", false, "", "");
            }
        } catch (Throwable e) {
            Log.e(AppConfig2.logTag, e.getMessage(), e);
            mainHandler.sendEmptyMessage(16);
        }
        finish();
    }

    /**
     * Written on the main thread in onActivityResult, then read by the decode worker thread it
     * starts.
     */
    String imagePath;
    String appId = "";
    private boolean dealCode = true;
    private boolean isWeex = false;
    private boolean returnCode = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            showProgressDialog(R.string.barcode_scanning, false);
            // Only a successful album pick is decoded. Both messages the worker posts, 3035 and
            // 3036, make mainHandler hide the progress dialog again.
            if (requestCode == albumRequestCode && resultCode == RESULT_OK) {
                imagePath = ImageCropHelper.getInstance(this).getImagePath(data);

                // Decoding runs off the main thread. Looper.prepare lets the failure toast inside
                // decodeImage create a Handler. The looper is quit once the result is posted, so
                // the thread ends.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Looper.prepare();

                        Result rawResult = decodeImage(imagePath);
                        if (rawResult != null) {
                            Message msg = Message.obtain();
                            // 3035 carries the decoded Result. 3036 carries a failure text, but
                            // mainHandler shows its own fixed message for it.
                            msg.what = 3035;
                            msg.obj = rawResult;
                            mainHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 3036;
                            msg.obj = getString(R.string.barcode_msg_fail);
                            mainHandler.sendMessage(msg);
                        }
                        Looper.myLooper().quit();
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetPreview();
    }

    /**
     * Prepares a fresh scan: clears the handler and result, shows the default status, then opens
     * the camera now or waits for surfaceCreated.
     */
    private void resetPreview() {
        captureHandler = null;
        currentResult = null;


        showDefaultStatus();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Needed for camera preview surfaces on old Android versions; from API 11 on it is
            // ignored.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        inactivityTimer.onResume();
        decodeMode = DecodeMode.NONE;
        decodeFormats = null;
    }

    /**
     * Stops the handler first, then the timer, then the camera driver. Without a surface, the
     * callback is removed so a later surfaceCreated cannot open the camera while paused.
     */
    @Override
    protected void onPause() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Back with a result on screen restarts the preview at once and consumes the key. Otherwise an
     * initialised OpenScan gets empty values and the key falls through, so the activity closes by
     * default. Volume up and down switch the torch on and off instead of changing the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ((decodeMode == DecodeMode.NONE || decodeMode == DecodeMode.ZXING_LINK) && currentResult != null) {
                    restartPreviewAfter(0L);
                    return true;
                }

                if (OpenScan.isInit()) {
                    OpenScan.getInstance(this, null).returnOpenScan("", "");
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Applies the same rule as the back key. Since no key event falls through here, it calls
     * finish itself.
     */
    private void onBackClick() {
        if ((decodeMode == DecodeMode.NONE || decodeMode == DecodeMode.ZXING_LINK) && currentResult != null) {
            restartPreviewAfter(0L);
            return;
        }
        if (OpenScan.isInit()) {
            OpenScan.getInstance(this, null).returnOpenScan("", "");
        }
        finish();
    }

    /**
     * A result that arrives before the handler exists is kept in pendingResult. initCamera calls
     * this with nulls to send it once the handler is ready.
     */
    private void handleDecode(Bitmap barcode, Result obj) {
        // When a handler exists, a non-null obj replaces any pending result. The pending result is
        // then sent as decode_succeeded and cleared, so each result is delivered at most once.
        if (captureHandler == null) {
            pendingResult = obj;
        } else {
            if (obj != null) {
                pendingResult = obj;
            }
            if (pendingResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, pendingResult);
                captureHandler.sendMessage(message);
            }
            pendingResult = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * hasSurface stops a repeated callback from opening the camera twice. A null holder is only
     * logged here, and initCamera then throws IllegalStateException.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(AppConfig2.logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Resets the inactivity timer and records the result so back restarts scanning. Only when a
     * barcode bitmap is given is the dialog hidden and the result passed on: with dealCode it goes
     * to handleResult along with appId and returnCode, otherwise showResult displays it.
     * scaleFactor is not read.
     */
    public void onResultFound(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();

        currentResult = rawResult;

        if (barcode != null) {
            hideProgressDialog();

            if (dealCode) {
                scanResultHandler.handleResult(rawResult, dealCode, appId, returnCode);
            } else {
                scanResultHandler.showResult(rawResult);
            }

        }
    }

    /**
     * An open camera means a late surface callback, so it returns without opening again. The
     * handler is created once per open. handleDecode(null, null) then sends any result that
     * arrived before the handler existed. Open failures show a dialog rather than crashing.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(AppConfig2.logTag, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            handleDecode(null, null);
        } catch (IOException ioe) {
            Log.w(AppConfig2.logTag, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(AppConfig2.logTag, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    /**
     * The confirm button and cancelling the dialog both use RetryClickListener.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.barcode_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.confirm, new RetryClickListener(this));
        builder.setOnCancelListener(new RetryClickListener(this));
        builder.show();
    }

    /**
     * Restarts the preview after the given delay and shows the default status.
     *
     * @param millis The delay in milliseconds
     */
    public void restartPreviewAfter(long millis) {
        // Without a handler only the status is reset. With one, a delay of 0 posts restart_preview
        // at once.
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, millis);
        }
        showDefaultStatus();
    }

    private TextView statusView;
    TextView backButton;
    TextView albumButton;

    private TextView qrcodeTab;
    private TextView barcodeTab;

    /**
     * Also clears currentResult, so after this the back key leaves the screen again.
     */
    private void showDefaultStatus() {
        statusView.setText(R.string.barcode_msg_default_status);
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
        currentResult = null;
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }


    enum DecodeMode {
        ZXING_LINK,
        NONE
    }

    /**
     * Built during activity construction on the main thread with the no-argument Handler
     * constructor, so messages from the album thread are handled on the main thread. 16 toasts and
     * finishes, 3035 handles the Result the same way onResultFound does, and 3036 shows a dialog
     * whose confirm restarts scanning.
     */
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    toastToMessage(R.string.read_2dbarcode_error);
                    finish();// 返回上一个窗口
                    break;
                case 3035:
                    hideProgressDialog();
                    Result rawResult = (Result) msg.obj;
                    if (dealCode) {
                        scanResultHandler.handleResult(rawResult, dealCode, appId, returnCode);
                    } else {
                        scanResultHandler.showResult(rawResult);
                    }
                    break;
                case 3036:
                    hideProgressDialog();
                    new AlertDialog.Builder(CaptureActivity.this).setTitle(R.string.memo).setMessage(R.string.barcode_msg_fail).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restartScan();
                            dialog.dismiss();
                        }
                    }).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs the same teardown as onPause, then resetPreview. The camera reopens right away if the
     * surface still exists, or on the next surfaceCreated.
     */
    public void restartScan() {
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();

        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }

        resetPreview();
    }

    /**
     * Each tab locks the screen orientation (portrait for QR, landscape for barcode) and restarts
     * scanning. The chosen tab is drawn in the highlight color and the other in white.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.qrcode:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                restartScan();

                qrcodeTab.setTextColor(Color.parseColor("#20BEDF"));
                barcodeTab.setTextColor(Color.WHITE);
                break;

            case R.id.barcode:
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                restartScan();

                barcodeTab.setTextColor(Color.parseColor("#20BEDF"));
                qrcodeTab.setTextColor(Color.WHITE);
                break;
        }
    }
}
