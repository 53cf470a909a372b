/*
 * Keeps an Android view shifted by chosen top and left offsets from its laid-out position.
 * captureLayout must run after each layout pass to record the new base position and reapply the
 * offsets. setTopOffset and setLeftOffset store a new offset and move the view at once.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewOffsetHelper {
    private final View view;

    private int layoutTop;
    private int layoutLeft;
    private int topOffset;
    private int leftOffset;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void captureLayout() {
        this.layoutTop = this.view.getTop();
        this.layoutLeft = this.view.getLeft();
        applyOffsets();
    }

    private void applyOffsets() {
        // Subtracting the offset already in place makes repeated calls idempotent. For example,
        // layoutTop 100, current top 110 and topOffset 15 move the view by 5 more.
        final int currentTopOffset = view.getTop() - layoutTop;
        final int currentLeftOffset = view.getLeft() - layoutLeft;
        ViewCompat.offsetTopAndBottom(view, topOffset - currentTopOffset);
        ViewCompat.offsetLeftAndRight(view, leftOffset - currentLeftOffset);
    }

    /**
     * Returns true only when the offset changed and was applied; an equal value leaves the view
     * untouched.
     */
    public boolean setTopOffset(int i) {
        if (topOffset != i) {
            topOffset = i;
            applyOffsets();
            return true;
        }
        return false;
    }

    public boolean setLeftOffset(int i) {
        if (leftOffset != i) {
            leftOffset = i;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getLayoutTop() {
        return this.layoutTop;
    }
}
