package com.ralreno.oncon.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView for viewing a photo: it fits the picture in the view, zooms with a pinch or a
 * double tap, pans a zoomed picture within its edges, and reports taps on the photo (as a
 * fraction of its width and height) and on the view.
 */
public class PhotoView extends ImageView {

    /** 点击图片，x/y 为点击处在图片内的比例（0~1） */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /** 点击控件任意位置，x/y 为控件内坐标 */
    public interface OnViewTapListener {
        void onViewTapped(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 2.0f;
    private static final float MAX_SCALE = 4.0f;

    /** Fits the drawable into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                float scale = getScale();
                float target = Math.max(MIN_SCALE * 0.75f, Math.min(scale * factor, MAX_SCALE));
                float applied = target / scale;
                suppMatrix.postScale(applied, applied, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap steps 1x -> 2x -> 4x -> back to fit.
                float scale = getScale();
                float target;
                if (scale < MID_SCALE - 0.01f) {
                    target = MID_SCALE;
                } else if (scale < MAX_SCALE - 0.01f) {
                    target = MAX_SCALE;
                } else {
                    target = MIN_SCALE;
                }
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Zooming needs the matrix scale type; other types are ignored.
    }

    /**
     * The current zoom, 1 when the photo just fits.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Zooms about a point of the view, clamped to the allowed range.
     */
    public void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
        float applied = scale / getScale();
        suppMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    /**
     * Where the photo is drawn now, in view coordinates, or null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void handleTap(float x, float y) {
        if (viewTapListener != null) {
            viewTapListener.onViewTapped(this, x, y);
        }
        RectF rect = getDisplayRect();
        if (photoTapListener != null && rect != null && rect.contains(x, y)) {
            photoTapListener.onPhotoTap(this, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                if (parent != null && getScale() > MIN_SCALE + 0.01f) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    if (!dragging && Math.hypot(dx, dy) > 8) {
                        dragging = true;
                    }
                    if (dragging) {
                        boolean atEdge = panBy(dx, dy);
                        // At a horizontal edge the parent (a pager) may take the swipe.
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(!atEdge);
                        }
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    zoomTo(MIN_SCALE, rect != null ? rect.centerX() : getWidth() / 2f,
                            rect != null ? rect.centerY() : getHeight() / 2f);
                }
                break;
            default:
                break;
        }
        // The view keeps the gesture even when no detector used this event.
        return true;
    }

    /**
     * Pans the photo; returns true when it could not move further sideways.
     */
    private boolean panBy(float dx, float dy) {
        RectF before = new RectF(getDisplayRect());
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
        RectF after = getDisplayRect();
        return dx != 0 && Math.abs(after.left - before.left) < 0.5f;
    }

    /**
     * Keeps the photo within the view: centred on an axis where it is smaller, edge to edge
     * where it is larger.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        float deltaX = 0;
        float deltaY = 0;
        if (rect.height() <= viewH) {
            deltaY = (viewH - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewH) {
            deltaY = viewH - rect.bottom;
        }
        if (rect.width() <= viewW) {
            deltaX = (viewW - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < viewW) {
            deltaX = viewW - rect.right;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private void applyMatrix() {
        checkBounds();
        super.setImageMatrix(getDrawMatrix());
    }

    /**
     * Fits the drawable into the view, centred, and drops any zoom.
     */
    private void resetMatrix() {
        if (suppMatrix == null) {
            // Called from ImageView's constructor, before this class's fields are set.
            return;
        }
        Drawable d = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        suppMatrix.reset();
        if (d == null || viewW <= 0 || viewH <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (dw > 0 && dh > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewW, viewH),
                    Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }
}
