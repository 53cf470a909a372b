/*
 * Draws and edits a crop selection over an image. cropRect is kept in image coordinates, matrix
 * maps it to the on-screen displayRect, and imageBounds limits it. initialize must run first,
 * because it sets the matrix, rectangles, aspect ratio and handle drawables that draw, hitTest and
 * the drag methods read. hitTest turns a screen point into the edge code that dragHandle takes.
 * dragHandle converts screen deltas into image units and calls moveBox or resizeBox, and both of
 * those clamp to the image, recompute displayRect and invalidate the view.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralreno.oncon.R;

public class CropOverlay {
    private RectF imageBounds;
    /**
     * Width divided by height of the crop rectangle as passed to initialize; it is read only when
     * fixedAspect is set.
     */
    private float aspectRatio;
    private final Paint insidePaint;
    private final Paint outsidePaint;
    private final Paint borderPaint;
    /**
     * initialize forces this to true whenever circle is true, so circular crops always keep their
     * ratio.
     */
    private boolean fixedAspect;
    private boolean circle;
    View view;

    private Mode mode;
    private Drawable widthHandle;
    private Drawable heightHandle;
    private Drawable autoCropIndicator;
    public static enum Mode {
        None,
        Move,
        Grow;

        Mode() {
        }
    }

    /**
     * This is a copy of the image matrix made in initialize; it maps image coordinates to view
     * coordinates for getScreenRect.
     */
    public Matrix matrix;
    public Rect displayRect;
    /**
     * initialize stores the caller's RectF itself, so moveBox and resizeBox change that same
     * object in place.
     */
    public RectF cropRect;
    /**
     * When set, draw returns at once and paints nothing.
     */
    boolean hidden;
    /**
     * Selects between the dimmed overlay with border (true) and a border-only rectangle (false) in
     * draw.
     */
    public boolean showing;

    public CropOverlay(View view) {
        this.mode = Mode.None;
        this.fixedAspect = false;
        this.circle = false;
        this.insidePaint = new Paint();
        this.outsidePaint = new Paint();
        this.borderPaint = new Paint();
        this.view = view;
    }

    /**
     * This is called only from initialize; draw in Grow mode dereferences these drawables, so they
     * are null before then.
     */
    private void loadDrawables() {
        Resources res = this.view.getResources();
        this.widthHandle = res.getDrawable(R.drawable.camera_crop_width);
        this.heightHandle = res.getDrawable(R.drawable.camera_crop_height);
        this.autoCropIndicator = res.getDrawable(R.drawable.indicator_autocrop);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing){
        this.showing = showing;
    }

    public void draw(Canvas canvas) {
        if(this.hidden) {
            return;
        }

        canvas.save();
        Path path1 = new Path();
        if(!this.isShowing()) {
            // Not showing: only the outline of displayRect is stroked with borderPaint, and
            // nothing is dimmed.
            this.borderPaint.setColor(-16777216);
            canvas.drawRect(this.displayRect, this.borderPaint);
        } else {
            Rect viewRect;
            float halfHeight;
            float left;
            float radius;
            viewRect = new Rect();
            this.view.getDrawingRect(viewRect);

            if(this.circle) {
                // The circle's radius is half the displayRect width, and it is centered in
                // displayRect. For example, a displayRect of (100,50)-(300,250) gives radius 100
                // and center (200,150).
                radius = (float)this.displayRect.width();
                halfHeight = (float)this.displayRect.height();
                left = (float)this.displayRect.left;
                radius = radius / 2.0F;
                halfHeight = halfHeight / 2.0F;
                path1.addCircle(left + radius, (float)this.displayRect.top + halfHeight, radius, Path.Direction.CW);
                this.borderPaint.setColor(-1112874);
            } else {
                path1.addRect(new RectF(this.displayRect), Path.Direction.CW);
                this.borderPaint.setColor(-30208);
            }

            // DIFFERENCE clipping removes the crop shape, so the next drawRect dims only the area
            // outside it. restore() then drops the clip so the border path is stroked unclipped.
            canvas.clipPath(path1, Region.Op.DIFFERENCE);
            // In this branch isShowing() is true, so insidePaint is used; initialize gives both
            // paints the same translucent gray.
            canvas.drawRect(viewRect, this.isShowing()?this.insidePaint:this.outsidePaint);
            canvas.restore();
            canvas.drawPath(path1, this.borderPaint);
            if(this.mode == Mode.Grow) {
                if(this.circle) {
                    int indicatorWidth = this.autoCropIndicator.getIntrinsicWidth();
                    int indicatorHeight = this.autoCropIndicator.getIntrinsicHeight();
                    // cos(π/4) times the radius places the indicator on the circle at the
                    // upper-right 45° point. For a 200 px wide displayRect: radius 100, offset
                    // round(70.71) = 71, so the indicator is centered at (cx+71, cy−71).
                    int offset = (int)Math.round(Math.cos(0.7853981633974483D) * ((double)this.displayRect.width() / 2.0D));
                    int indicatorLeft = this.displayRect.left + this.displayRect.width() / 2 + offset - indicatorWidth / 2;
                    int indicatorTop = this.displayRect.top + this.displayRect.height() / 2 - offset - indicatorHeight / 2;
                    this.autoCropIndicator.setBounds(indicatorLeft, indicatorTop, indicatorLeft + this.autoCropIndicator.getIntrinsicWidth(), indicatorTop + this.autoCropIndicator.getIntrinsicHeight());
                    this.autoCropIndicator.draw(canvas);
                } else {
                    // In the rectangle case, one handle is centered on the midpoint of each edge;
                    // the small pixel additions shift those anchor points slightly.
                    float leftX = (float)(this.displayRect.left + 1);
                    float rightX = (float)(this.displayRect.right + 1);
                    float topY = (float)(this.displayRect.top + 4);
                    float bottomY = (float)(this.displayRect.bottom + 3);
                    int widthHalfW = this.widthHandle.getIntrinsicWidth() / 2;
                    int widthHalfH = this.widthHandle.getIntrinsicHeight() / 2;
                    int heightHalfH = this.heightHandle.getIntrinsicHeight() / 2;
                    int heightHalfW = this.heightHandle.getIntrinsicWidth() / 2;
                    int centerX = this.displayRect.left + (this.displayRect.right - this.displayRect.left) / 2;
                    int centerY = this.displayRect.top + (this.displayRect.bottom - this.displayRect.top) / 2;
                    this.widthHandle.setBounds(Math.round(leftX) - widthHalfW, centerY - widthHalfH, Math.round(leftX) + widthHalfW, centerY + widthHalfH);
                    this.widthHandle.draw(canvas);
                    this.widthHandle.setBounds(Math.round(rightX) - widthHalfW, centerY - widthHalfH, Math.round(rightX) + widthHalfW, centerY + widthHalfH);
                    this.widthHandle.draw(canvas);
                    this.heightHandle.setBounds(centerX - heightHalfW, Math.round(topY) - heightHalfH, centerX + heightHalfW, Math.round(topY) + heightHalfH);
                    this.heightHandle.draw(canvas);
                    this.heightHandle.setBounds(centerX - heightHalfW, Math.round(bottomY) - heightHalfH, centerX + heightHalfW, Math.round(bottomY) + heightHalfH);
                    this.heightHandle.draw(canvas);
                }
            }
        }
    }

    /**
     * The view is invalidated only when the mode actually changes, so repeated calls with the same
     * mode cause no redraw.
     */
    public void setMode(Mode mode) {
        if(mode != this.mode) {
            this.mode = mode;
            this.view.invalidate();
        }
    }

    // 1: outside, 32: inside (move); edge bits 2 left, 4 right, 8 top, 16 bottom
    public int hitTest(float x, float y) {
        // Uses a 20 px tolerance around each edge in screen coordinates. In the rectangle case,
        // edge bits are ORed onto the starting 1, so corners combine. Example: r =
        // (100,100)-(300,300) and a point at (105,110) is near the left edge (3) and near the top
        // edge (|8), giving 11. The result becomes 32 only when no edge matched and the point lies
        // inside r.
        Rect r = this.getScreenRect();
        int result = 32;
        if(!this.circle) {
            boolean inHorizontalBounds = y >= ((float)r.top - 20.0F) && y < (float)r.bottom + 20.0F;
            boolean inVerticalBounds = x >= ((float)r.left - 20.0F) && x < (float)r.right + 20.0F;
            result = 1;
            if(Math.abs((float)r.left - x) < 20.0F && inHorizontalBounds) {
                result = 3;
            }

            if(Math.abs((float)r.right - x) < 20.0F && inHorizontalBounds) {
                result |= 4;
            }

            if(Math.abs((float)r.top - y) < 20.0F && inVerticalBounds) {
                result |= 8;
            }

            if(Math.abs((float)r.bottom - y) < 20.0F && inVerticalBounds) {
                result |= 16;
            }

            if(result == 1 && r.contains((int)x, (int)y)) {
                result = 32;
            }
        } else {
            // In the circle case, a point within 20 px of the radius gets exactly one edge bit,
            // chosen by whichever of dX and dY is larger in size. Points closer to the center give
            // 32, and points farther out give 1.
            float dX = x - (float)r.centerX();
            float dY = y - (float)r.centerY();
            int distFromCenter = (int)Math.sqrt((double)(dX * dX + dY * dY));
            int radius = this.displayRect.width() / 2;
            boolean isOnCircle = Math.abs(distFromCenter - radius) <= 20.0F;
            if(isOnCircle) {
                if(Math.abs(dY) > Math.abs(dX)) {
                    if(dY < 0.0F) {
                        result = 8;
                    } else {
                        result = 16;
                    }
                } else if (dX < 0.0F) {
                    result = 2;
                } else {
                    result = 4;
                }
            } else if(distFromCenter < radius) {
                result = 32;
            } else {
                result = 1;
            }
        }

        return result;
    }

    /**
     * Screen deltas are scaled by the ratio of cropRect size to screen size. For example, cropRect
     * width 400 shown 200 px wide turns a 10 px drag into 20 image units. Code 1 (outside) does
     * nothing, and 32 moves the box.
     */
    public void dragHandle(int edge, float horizontalDelta, float verticalDelta) {
        Rect r = this.getScreenRect();
        if(edge == 1) {
            return;
        }

        if(edge == 32) {
            this.moveBox(horizontalDelta * (this.cropRect.width() / (float)r.width()), verticalDelta * (this.cropRect.height() / (float)r.height()));
        } else {
            // An axis with no edge bit is zeroed, so a pure left or right edge drag only changes
            // the width. Left and top deltas are negated so that dragging those edges outward
            // grows the box. resizeBox grows the box on both sides, so the opposite edge moves
            // too.
            if((edge & 6) == 0) {
                horizontalDelta = 0.0F;
            }

            if((edge & 24) == 0) {
                verticalDelta = 0.0F;
            }

            float multX = horizontalDelta * (this.cropRect.width() / (float)r.width());
            float multY = verticalDelta * (this.cropRect.height() / (float)r.height());
            if((edge & 2) != 0) {
                multX = -multX;
            }

            if((edge & 8) != 0) {
                multY = -multY;
            }

            this.resizeBox(multX, multY);
        }

    }

    /**
     * After the offset, the box is pushed back inside imageBounds on the left and top, then on the
     * right and bottom. If the box is larger than the image, the right and bottom correction is
     * applied last. The old screen rect is joined with the new one and grown by 10 px per side, so
     * only that region is redrawn.
     */
    void moveBox(float x, float y) {
        Rect r = new Rect(this.displayRect);
        this.cropRect.offset(x, y);
        this.cropRect.offset(Math.max(0.0F, this.imageBounds.left - this.cropRect.left), Math.max(0.0F, this.imageBounds.top - this.cropRect.top));
        this.cropRect.offset(Math.min(0.0F, this.imageBounds.right - this.cropRect.right), Math.min(0.0F, this.imageBounds.bottom - this.cropRect.bottom));
        this.displayRect = this.getScreenRect();
        r.union(this.displayRect);
        r.inset(-10, -10);
        this.view.invalidate(r);
    }

    /**
     * The deltas are per-side growth: inset(-dw, -dh) widens the box by 2·dw. With a fixed aspect,
     * whichever delta is nonzero sets the other. Growth is capped so the box never exceeds the
     * image. For example, image width 500, box 400 and dw 80 gives 400+160 > 500, so dw becomes
     * 50.
     */
    void resizeBox(float deltaWidth, float deltaHeight) {
        float width;
        float height;
        float imageWidth;
        if(this.fixedAspect) {
            if(deltaWidth != 0.0F) {
                deltaHeight = deltaWidth / this.aspectRatio;
            } else if(deltaHeight != 0.0F) {
                deltaWidth = deltaHeight * this.aspectRatio;
            }
        }

        RectF r = new RectF(this.cropRect);
        width = this.imageBounds.width();
        height = this.imageBounds.height();
        if(deltaWidth > 0.0F && r.width() + 2.0F * deltaWidth > width) {
            deltaWidth = (width - r.width()) / 2.0F;
            if(this.fixedAspect) {
                deltaHeight = deltaWidth / this.aspectRatio;
            }
        }

        if(deltaHeight > 0.0F && r.height() + 2.0F * deltaHeight > height) {
            deltaHeight = (height - r.height()) / 2.0F;
            if(this.fixedAspect) {
                deltaWidth = this.aspectRatio * deltaHeight;
            }
        }

        r.inset(-deltaWidth, -deltaHeight);
        float minWidth = 25.0F;
        imageWidth = r.width();
        // A box narrower than 25 units is widened evenly around its center. With a fixed aspect,
        // the minimum height becomes 25 divided by aspectRatio.
        if(imageWidth < minWidth) {
            r.inset(-(minWidth - r.width()) / 2.0F, 0.0F);
        }

        minWidth = 25.0F;
        if(this.fixedAspect) {
            minWidth /= this.aspectRatio;
        }

        if(r.height() < minWidth) {
            r.inset(0.0F, -(minWidth - r.height()) / 2.0F);
        }

        // Only one side per axis is corrected, by shifting the box without resizing it, so a box
        // that was resized near an edge slides back inside imageBounds.
        if(r.left < this.imageBounds.left) {
            r.offset(this.imageBounds.left - r.left, 0.0F);
        } else if(r.right > this.imageBounds.right) {
            r.offset(-(r.right - this.imageBounds.right), 0.0F);
        }

        if(r.top < this.imageBounds.top) {
            r.offset(0.0F, this.imageBounds.top - r.top);
        } else if(r.bottom > this.imageBounds.bottom) {
            r.offset(0.0F, -(r.bottom - this.imageBounds.bottom));
        }

        this.cropRect.set(r);
        this.displayRect = this.getScreenRect();
        this.view.invalidate();
    }

    /**
     * Coordinates are truncated toward zero, not rounded, when converting to the integer crop
     * rectangle.
     */
    public Rect getCropRect() {
        return new Rect((int)this.cropRect.left, (int)this.cropRect.top, (int)this.cropRect.right, (int)this.cropRect.bottom);
    }

    /**
     * mapRect yields the bounding box of the mapped rectangle, which is then rounded to whole
     * pixels. This is the only place displayRect values are derived from.
     */
    private Rect getScreenRect() {
        RectF r = new RectF(this.cropRect.left, this.cropRect.top, this.cropRect.right, this.cropRect.bottom);
        this.matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /**
     * Call this after changing matrix or cropRect from outside, so that draw and hitTest use the
     * current screen position.
     */
    public void syncDisplayRect() {
        this.displayRect = this.getScreenRect();
    }

    /**
     * A circular crop forces a fixed aspect whatever theFixedAspect says. aspectRatio is taken
     * from the crop rectangle as it is at this call, and the mode resets to None.
     */
    public void initialize(Matrix imageMatrix, Rect imageRect, RectF cropRectF,  boolean theCircle, boolean theFixedAspect) {

        boolean theFixedAspect1;
        if(theCircle) {
            theFixedAspect1 = true;
        } else {
            theFixedAspect1 = theFixedAspect;
        }

        // The matrix is copied, so later changes to the caller's matrix do not move the overlay
        // unless initialize runs again.
        this.matrix = new Matrix(imageMatrix);
        this.cropRect = cropRectF;
        this.imageBounds = new RectF(imageRect);
        this.fixedAspect = theFixedAspect1;
        this.circle = theCircle;
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.displayRect = this.getScreenRect();
        this.insidePaint.setARGB(125, 50, 50, 50);
        this.outsidePaint.setARGB(125, 50, 50, 50);
        this.borderPaint.setStrokeWidth(3.0F);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.mode = Mode.None;
        this.loadDrawables();
    }
}
