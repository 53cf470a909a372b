package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Utility helper for managing the 'offsets' of a view.
 */
public class DesignViewOffsetHelper {
    private final View view;

    private int top;
    private int left;
    private int targetOffsetTop;
    private int targetOffsetLeft;

    public DesignViewOffsetHelper(View view) {
        this.view = view;
    }

    /**
     * Call after each layout. It records the laid-out position as the base, then reapplies the
     * target offset that layout reset.
     */
    public void onViewLayout() {
        // Now grab the intended top
        top = view.getTop();
        left = view.getLeft();

        // And offset it as needed
        applyOffsets();
    }

    /**
     * Moves only by the gap between target and current offset. Example: base top 100, current top
     * 110, target 30 moves by 30 - 10 = 20, ending at 130.
     */
    private void applyOffsets() {
         // 移动自身的top和bottom
        ViewCompat.offsetTopAndBottom(view, targetOffsetTop - (view.getTop() - top));
         // 移动自身的left和right
        ViewCompat.offsetLeftAndRight(view, targetOffsetLeft - (view.getLeft() - left));
    }

    /**
     * Set the top and bottom offset for this helper's view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setTopAndBottomOffset(int offset) {
        // An unchanged offset returns false without moving the view.
        if (targetOffsetTop != offset) {
            targetOffsetTop = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    /**
     * Set the left and right offset for this helper's view.
     *
     * @param offset the offset in px.
     * @return true if the offset has changed
     */
    public boolean setLeftAndRightOffset(int offset) {
        if (targetOffsetLeft != offset) {
            targetOffsetLeft = offset;
            applyOffsets();
            return true;
        }
        return false;
    }

    public int getTopAndBottomOffset() {
        return targetOffsetTop;
    }

}
