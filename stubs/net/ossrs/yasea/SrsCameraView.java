// Stand-in for yasea's net.ossrs.yasea.SrsCameraView (the RTMP publisher's camera preview, a
// renderer with native encoders; not served). It keeps the camera choice, preview size and
// orientation and whether the preview runs; it opens no camera and draws no picture.
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SrsCameraView extends SurfaceView {

    private int cameraId;
    private int previewWidth;
    private int previewHeight;
    private int orientation;
    private boolean previewing;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int id) {
        cameraId = id;
    }

    /** The preview size; the stand-in takes the size asked for. */
    public int[] setPreviewResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        return new int[]{previewWidth, previewHeight};
    }

    public void setPreviewOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean startCamera() {
        previewing = true;
        return true;
    }

    public void stopCamera() {
        previewing = false;
    }
}
