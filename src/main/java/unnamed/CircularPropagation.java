/*
 * Staggers a visibility transition so each view's start delay grows with its distance from the
 * transition's epicenter, or from the scene root's center when no epicenter is set. That distance
 * is divided by the root's diagonal, multiplied by the duration and divided by durationScale.
 * Views that start visible get a negative delay, so they leave in the opposite order to the views
 * that appear.
 */
package unnamed;

import android.graphics.Rect;
import android.support.transition.Transition;
import android.support.transition.TransitionValues;
import android.support.transition.VisibilityPropagation;
import android.view.View;
import android.view.ViewGroup;

public class CircularPropagation extends VisibilityPropagation {
    /**
     * Larger values narrow the spread of delays; at 3, a view one full diagonal from the center
     * waits a third of the duration.
     */
    private float durationScale = 3.0F;

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
            TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        int directionMultiplier = 1;
        TransitionValues values = endValues;
        int viewX;
        int viewY;
        // A view that disappears (no end values, or visible at the start) is measured at its start
        // position, and its delay is negated.
        if (values == null || getViewVisibility(startValues) == View.VISIBLE) {
            values = startValues;
            directionMultiplier = -1;
        }

        viewX = getViewX(values);
        viewY = getViewY(values);
        int centerX;
        int centerY;

        Rect epicenter = transition.getEpicenter();
        if (epicenter != null) {
            centerX = epicenter.centerX();
            centerY = epicenter.centerY();
        } else {
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            centerX = Math.round(loc[0] + (sceneRoot.getWidth() / 2)
                    + sceneRoot.getTranslationX());
            centerY = Math.round(loc[1] + (sceneRoot.getHeight() / 2)
                    + sceneRoot.getTranslationY());
        }
        // For example, a view 500 px from the center in a 600x800 root (diagonal 1000) gives 0.5.
        float distanceFraction = distance(viewX, viewY, centerX, centerY)
                / distance(0, 0, sceneRoot.getWidth(), sceneRoot.getHeight());

        long duration = transition.getDuration();
        // A negative duration means the transition has none set, so 300 ms is used.
        if (duration < 0) {
            duration = 300;
        }

        // Continuing the example with 300 ms: 300 / 3 * 0.5 = 50 ms for an appearing view and -50
        // ms for a disappearing one.
        return Math.round((duration * directionMultiplier / durationScale)
                * distanceFraction);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.sqrt((x * x) + (y * y));
    }
}
