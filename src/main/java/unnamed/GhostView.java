package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.transition.R;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
@RequiresApi
class GhostView extends View implements VisibilityTransition {

    /**
     * Counts the createTransition calls that prepareView has not yet balanced; the ghost leaves
     * its parent when this reaches zero.
     */
    int refCount;

    final View originalView;

    ViewGroup startParent;
    View startView;

    /**
     * Null until the first pre-draw; Matrix.set with null resets drawMatrix to identity, so an
     * early draw uses only the offset.
     */
    Matrix animMatrix;

    private final Matrix drawMatrix = new Matrix();
    private int offsetX;
    private int offsetY;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener =
            new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Just update the matrix
                    animMatrix = originalView.getMatrix();
                    ViewCompat.postInvalidateOnAnimation(GhostView.this);

                    if (startParent != null && startView != null) {
                        // 结束起始父容器中对该视图的过渡
                        startParent.endViewTransition(startView);
                        ViewCompat.postInvalidateOnAnimation(startParent);
                        startParent = null;
                        startView = null;
                    }
                    // Returning true lets the current frame proceed.
                    return true;
                }
            };

    GhostView(View view) {
        super(view.getContext());
        originalView = view;
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setGhostView(originalView, this);
        final int[] thisLoc = new int[2];
        final int[] origLoc = new int[2];
        getLocationOnScreen(thisLoc);
        originalView.getLocationOnScreen(origLoc);

        // 获取在动画前的手动位移值
        origLoc[0] -= originalView.getTranslationX();
        origLoc[1] -= originalView.getTranslationY();

        // 计算一开始的偏移
        offsetX = origLoc[0] - thisLoc[0];
        offsetY = origLoc[1] - thisLoc[1];

        originalView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        // The original is hidden so that only the ghost's copy of it is seen.
        originalView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        originalView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        originalView.setVisibility(View.VISIBLE);
        setGhostView(originalView, null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMatrix.set(animMatrix);
        // Post-translating after the animation matrix moves the drawing from the original's
        // position into the ghost's coordinates.
        drawMatrix.postTranslate(offsetX, offsetY);
        canvas.setMatrix(drawMatrix);
        originalView.draw(canvas);
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The original always takes the opposite state, so exactly one of the two is visible.
        originalView.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void applyTo(ViewGroup startParent, View startView) {
        this.startParent = startParent;
        this.startView = startView;
    }

    private static void setGhostView(@NonNull View view, GhostView ghostView) {
        // The tag ties the ghost to the original, which lets the factory find and reuse it.
        view.setTag(R.id.ghost_view, ghostView);
    }

    static GhostView getGhostView(@NonNull View view) {
        return (GhostView) view.getTag(R.id.ghost_view);
    }

    static class GhostViewFactory implements VisibilityTransition.TransitionFactory {

        @Override
        public VisibilityTransition createTransition(View view, ViewGroup parent, Matrix matrix) {
            GhostView ghostView = getGhostView(view);
            // A ghost is created only when the view has none and a FrameLayout ancestor exists;
            // otherwise null is returned and the count stays unchanged.
            if (ghostView == null) {
                FrameLayout frameLayout = findFrameLayout(parent);
                if (frameLayout == null) {
                    return null;
                }
                ghostView = new GhostView(view);
                frameLayout.addView(ghostView);
            }
            ghostView.refCount++;

            return ghostView;
        }

        @Override
        public void prepareView(View view) {
            GhostView ghostView = getGhostView(view);
            if (ghostView != null) {
                ghostView.refCount--;
                // Using less than or equal also removes the ghost if prepareView is called more
                // often than createTransition.
                if (ghostView.refCount <= 0) {
                    ViewParent ghostParent = ghostView.getParent();
                    if (ghostParent instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) ghostParent;
                        parent.endViewTransition(ghostView);
                        parent.removeView(ghostView);
                    }
                }
            }
        }

        private static FrameLayout findFrameLayout(ViewGroup view) {
            // The walk starts at the given parent itself, so a FrameLayout parent is returned
            // directly; reaching a non-ViewGroup parent ends the walk with null.
            while (!(view instanceof FrameLayout)) {
                ViewParent parent = view.getParent();
                if (!(parent instanceof ViewGroup)) {
                    return null;
                }
                view = (ViewGroup) parent;
            }
            return (FrameLayout) view;
        }
    }
}
