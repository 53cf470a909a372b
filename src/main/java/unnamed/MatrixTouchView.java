/*
 * Turns touch events into an affine transform on matrix: one finger pans, and two fingers scale
 * and rotate about their starting midpoint. Each gesture starts from savedMatrix, captured at the
 * down event, and every move rebuilds the transform from that snapshot instead of adding per-event
 * deltas. Subclasses must assign matrix, width and height before touches arrive, and must
 * implement draw. isPointInside tests a screen point against the transformed width×height box.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class MatrixTouchView {
    protected Matrix matrix;
    protected float width;
    protected float height;

    private PointF midPoint = new PointF();
    private Matrix savedMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();

    private int touchMode;
    private float startDistance;
    private float startAngle;
    private float lastX;
    private float lastY;

    public boolean onTouchEvent(MotionEvent event) {
        // touchMode is 0 when idle, 1 while dragging and 2 while pinching; only move events in
        // modes 1 and 2 change the matrix.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.touchMode = 1;
                this.lastX = event.getX();
                this.lastY = event.getY();
                this.savedMatrix.set(this.matrix);
                break;
            case MotionEvent.ACTION_MOVE:
                float x;
                float y;
                // The scale is the current finger spacing over the starting spacing, so fingers
                // moving from 100 to 150 px apart give 1.5. The rotation is the change in finger
                // angle in degrees, and both use the midpoint fixed at pointer-down.
                if (this.touchMode == 2) {
                    this.tempMatrix.set(this.savedMatrix);
                    float s1 = this.angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    float angle = s1 - this.startAngle;
                    x = this.spacing(event);
                    y = x / this.startDistance;
                    this.tempMatrix.postScale(y, y, this.midPoint.x, this.midPoint.y);
                    this.tempMatrix.postRotate(angle, this.midPoint.x, this.midPoint.y);
                    this.matrix.set(this.tempMatrix);
                } else if (this.touchMode == 1) {
                    this.tempMatrix.set(this.savedMatrix);
                    x = event.getX() - this.lastX;
                    y = event.getY() - this.lastY;
                    this.tempMatrix.postTranslate(x, y);
                    this.matrix.set(this.tempMatrix);
                }
                break;
            // Lifting any finger ends the gesture. A finger still down does not resume panning
            // until a new ACTION_DOWN.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The matrix is captured again here, so a pinch starts from whatever pan was
                // already applied.
                this.touchMode = 2;
                this.startDistance = this.spacing(event);
                this.startAngle = this.angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                this.savedMatrix.set(this.matrix);
                computeMidPoint(this.midPoint, event);
                break;
        }

        return true;
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2.0F, y / 2.0F);
    }

    /**
     * atan2 gives degrees in (−180, 180]. A change that wraps past ±180 differs by 360, which
     * rotates to the same orientation.
     */
    protected float angle(float x1, float y1, float x2, float y2) {
        double delta_x = x1 - x2;
        double delta_y = y1 - y2;
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    /**
     * The corners go (0,0), (0,h), (w,h), (w,0) through the matrix. With the identity matrix and w
     * = h = 100, the first edge test is −100·x > 0, which rejects any x < 0. Points exactly on an
     * edge count as inside.
     */
    public boolean isPointInside(float x, float y) {
        float[] corners = new float[]{0.0F, 0.0F, 0.0F, this.height, this.width, this.height, this.width, 0.0F};
        this.matrix.mapPoints(corners);
        int i = 0;

        // the point must not lie on the outer side of any transformed edge
        while (i < 4) {
            // For each edge, the line equation a·x + b·y + c is built from that corner and the
            // next one, wrapping from the fourth corner back to the first.
            float cadj_x = corners[(i * 2 + 2) % 8] - corners[i * 2];
            float cadj_y = -(corners[(i * 2 + 3) % 8] - corners[i * 2 + 1]);
            float c = -(corners[i * 2] * cadj_y + corners[i * 2 + 1] * cadj_x);
            if (x * cadj_y + y * cadj_x + c > 0.0F) {
                return false;
            }

            ++i;
        }

        return true;
    }

    public abstract void draw(Canvas canvas);
}
