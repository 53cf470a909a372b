/*
 * Takes a screenshot on API 21 and later: a MediaProjection built from the capture permission
 * result mirrors the display into a one-image ImageReader. capture() creates the mirror, waits 300
 * ms, takes the latest frame and runs a CaptureTask, which builds and crops a bitmap in the
 * background and saves it as PNG, then on the main thread recycles it, releases the mirror, stops
 * the projection and calls the Callback. Below API 21 capture() does nothing and the callback
 * never runs.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralreno.oncon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class ScreenCapturer {
    private Callback callback;
    private Context context;
    private final SoftReference<Context> contextRef;
    private MediaProjection mediaProjection;
    /**
     * Empty means a path is generated on first save; it then stays here, so later captures on this
     * instance overwrite that file until captureTo sets another.
     */
    private String savePath = "";
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * When true, the crop also skips a dp50-tall band at the top beyond the bar height.
     */
    public boolean includeTitleBar = true;
    /**
     * When true, main_tab_host_height is also trimmed from the bottom of the crop.
     */
    public boolean includeTabBar = true;

    public interface Callback {
        /**
         * Called on the main thread after each capture's cleanup, whether or not the file was
         * saved.
         */
        void onFinished();
    }

    public class CaptureTask extends AsyncTask {

        @TargetApi(19)
        protected Object doInBackground(Object[] images) {
            return imageToBitmap((Image[]) images);
        }

        @TargetApi(19)
        protected void onPostExecute(Object bitmap) {
            finishCapture((Bitmap) bitmap);
        }

        @TargetApi(19)
        protected Bitmap imageToBitmap(Image... images) {//截图的核心代码
            // A null frame, e.g. when none arrived within the delay, yields null and the post step
            // still cleans up.
            if (images != null && images.length >= 1 && images[0] != null) {
                Image image = images[0];
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                // Rows may carry padding, so the bitmap width is rowStride / pixelStride to match
                // the buffer: width 1080, pixelStride 4, rowStride 4352 gives (4352 - 4320) / 4 +
                // 1080 = 1088.
                Bitmap bitmap = Bitmap.createBitmap(((planes[0].getRowStride() - (pixelStride * width)) / pixelStride) + width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // The context must be an Activity for these casts to succeed; the top crop is the
                // bar height from DeviceInfo plus the optional dp50 band.
                int offset = DeviceInfo.getTitleBarHeight((Activity) context) + (includeTitleBar ? context.getResources().getDimensionPixelSize(R.dimen.dp50) : 0);
                int h;
                // Only portrait also subtracts the navigation bar height, e.g. height 1920, offset
                // 213 and bar 126 leave h = 1581.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    h = (height - offset) - DeviceInfo.getNavigationBarHeight((Activity) context);
                } else {
                    h = (height - offset);
                }
                // Cropping with the image width drops the padding columns on the right.
                Bitmap bm = Bitmap.createBitmap(bitmap, 0, offset, width, includeTabBar ? (h - context.getResources().getDimensionPixelSize(R.dimen.main_tab_host_height)) : h);
                // Closing frees the reader's single slot once the pixels are copied.
                image.close();

                File file = null;
                if (bm != null) {
                    try {
                        if (TextUtils.isEmpty(savePath)) {
                            // currentThreadTimeMillis is this thread's running time, not
                            // wall-clock time.
                            savePath = getContext().getExternalFilesDir("screenshot").getAbsoluteFile() + "/" + SystemClock.currentThreadTimeMillis() + ".png";
                        }
                        file = new File(savePath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        if (out != null) {
                            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        file = null;
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        file = null;
                    }
                }
                // The bitmap is returned only when the file was written; a write error gives null.
                if (file != null) {
                    return bm;
                }
                return null;
            }
            return null;
        }

        @TargetApi(19)
        protected void finishCapture(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The saved bitmap is recycled here, so the screenshot survives only as the file.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaProjection != null && Build.VERSION.SDK_INT >= 21) {
                mediaProjection.stop();
            }
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public ScreenCapturer(Context context, Intent mediaProjectionData) {
        this.context = context;
        contextRef = new SoftReference(context);
        if (Build.VERSION.SDK_INT >= 21) {
            // Activity.RESULT_OK is the result code that goes with the projection permission
            // data. The reader holds at most one image at screen size.
            mediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, mediaProjectionData);
            imageReader = ImageReader.newInstance(getScreenWidth(), getScreenHeight(), 1, 1);
        }
    }

    /**
     * Needs the projection and reader from the constructor; mirrors the default display at full
     * screen size and system density into the reader's surface.
     */
    @TargetApi(21)
    private void createVirtualDisplay() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();//打开虚显，并指定Surface
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay("screen-mirror", getScreenWidth(), getScreenHeight(), metrics.densityDpi, flags, this.imageReader.getSurface(), null, null);
    }

    public void captureTo(Callback cb, String savePath) {
        this.savePath = savePath;
        capture(cb);
    }

    @TargetApi(19)
    public void capture(final Callback cb) {//抓图主入口
        this.callback = cb;
        if (Build.VERSION.SDK_INT >= 21) {
            createVirtualDisplay();
            // new Handler() binds to the calling thread's Looper, so capture must be called from a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Image img = ScreenCapturer.this.imageReader.acquireLatestImage();//获取Image
                    new CaptureTask().execute(new Image[]{img});
                }
            }, 300);
        }
    }

    @RequiresApi
    private MediaProjectionManager getMediaProjectionManager() {
        return (MediaProjectionManager) getContext().getSystemService("media_projection");
    }

    private Context getContext() {
        return this.contextRef.get();
    }

    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    private int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
