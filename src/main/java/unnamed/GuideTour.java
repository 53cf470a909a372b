package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A step of an on-screen guide: dims the screen except for a hole around one view and shows a
 * text bubble next to it. Steps are described with setToolTip / setOverlay / playOn and shown
 * one after another by a handler made with playInSequence; cleanUp removes what is shown.
 */
public class GuideTour {

    private final Activity activity;
    GuideToolTip toolTip;
    GuideOverlay overlay;
    View target;

    private GuideSequence sequence;
    private int next;
    private FrameLayout shown;

    private GuideTour(Activity activity) {
        this.activity = activity;
    }

    public static GuideTour init(Activity activity) {
        return new GuideTour(activity);
    }

    public GuideTour setToolTip(GuideToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public GuideTour setOverlay(GuideOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /** The view this step highlights; the step is shown by the sequence handler. */
    public GuideTour playOn(View target) {
        this.target = target;
        return this;
    }

    /** Shows the sequence's first step; the returned handler shows the others and cleans up. */
    public GuideTour playInSequence(GuideSequence sequence) {
        this.sequence = sequence;
        this.next = 0;
        showNext();
        return this;
    }

    /** Removes the step now on screen, if any. */
    public void cleanUp() {
        if (shown != null) {
            ViewGroup parent = (ViewGroup) shown.getParent();
            if (parent != null) {
                parent.removeView(shown);
            }
            shown = null;
        }
    }

    private void showNext() {
        if (sequence == null || next >= sequence.steps.size()) {
            if (sequence != null && sequence.finishListener != null) {
                sequence.finishListener.run();
            }
            return;
        }
        final GuideTour step = sequence.steps.get(next++);
        if (step.target == null) {
            showNext();
            return;
        }
        // The target may not be laid out yet when the guide starts with the screen.
        step.target.post(new Runnable() {
            @Override
            public void run() {
                show(step);
            }
        });
    }

    private void show(final GuideTour step) {
        cleanUp();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        GuideOverlay stepOverlay = step.overlay != null ? step.overlay : sequence.defaultOverlay;
        if (stepOverlay == null) {
            stepOverlay = new GuideOverlay();
        }
        GuidePointer stepPointer = sequence.defaultPointer;
        float density = activity.getResources().getDisplayMetrics().density;

        int[] contentPos = new int[2];
        int[] targetPos = new int[2];
        content.getLocationInWindow(contentPos);
        step.target.getLocationInWindow(targetPos);
        float pad = stepOverlay.holePadding * density;
        RectF hole = new RectF(targetPos[0] - contentPos[0] - pad, targetPos[1] - contentPos[1] - pad,
                targetPos[0] - contentPos[0] + step.target.getWidth() + pad,
                targetPos[1] - contentPos[1] + step.target.getHeight() + pad);

        FrameLayout layer = new FrameLayout(activity);
        layer.addView(new HoleView(activity, stepOverlay, hole, stepOverlay.roundedCornerRadius * density,
                stepPointer), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final View.OnClickListener listener = stepOverlay.onClickListener;
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (sequence.continueMethod == GuideSequence.ContinueMethod.OVERLAY_LISTENER) {
                    cleanUp();
                    showNext();
                }
            }
        });

        if (step.toolTip != null) {
            layer.addView(bubble(step.toolTip, hole, content.getHeight()));
        }
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shown = layer;
    }

    private TextView bubble(GuideToolTip tip, RectF hole, int contentHeight) {
        TextView text = new TextView(activity);
        text.setText(tip.description);
        text.setTextColor(tip.textColor);
        text.setTypeface(null, tip.textBold ? Typeface.BOLD : Typeface.NORMAL);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (tip.backgroundDrawable != null) {
            text.setBackgroundDrawable(tip.backgroundDrawable);
        }
        if (tip.shadow) {
            text.setShadowLayer(2, 1, 1, 0x66000000);
        }
        if (tip.maxWidth > 0) {
            text.setMaxWidth(tip.maxWidth);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Math.max(0, (int) hole.left);
        if ((tip.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.bottomMargin = Math.max(0, contentHeight - (int) hole.top);
        } else {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.topMargin = (int) hole.bottom;
        }
        text.setLayoutParams(params);
        return text;
    }

    /** Paints the overlay colour everywhere but the hole, and the pointer dot in its centre. */
    private static class HoleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GuideOverlay overlay;
        private final RectF hole;
        private final float radius;
        private final GuidePointer pointer;

        HoleView(Context context, GuideOverlay overlay, RectF hole, float radius, GuidePointer pointer) {
            super(context);
            this.overlay = overlay;
            this.hole = hole;
            this.radius = radius;
            this.pointer = pointer;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (overlay.style == GuideOverlay.Style.ROUNDED_RECTANGLE) {
                path.addRoundRect(hole, radius, radius, Path.Direction.CW);
            } else {
                path.addRect(hole, Path.Direction.CW);
            }
            paint.setColor(overlay.backgroundColor);
            canvas.drawPath(path, paint);
            if (pointer != null) {
                paint.setColor(pointer.color);
                canvas.drawCircle(hole.centerX(), hole.centerY(), 8 * getResources().getDisplayMetrics().density,
                        paint);
            }
        }
    }
}
