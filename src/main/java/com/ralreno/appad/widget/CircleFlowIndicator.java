package com.ralreno.appad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.ralreno.oncon.R;

import unnamed.ViewFlowListener;

/**
 * Draws one dot per view in the flow (3 when no flow is set) plus an active dot that slides with
 * the scroll. When fadeOutDuration is above 0 it hides itself after that many idle ticks.
 */
public class CircleFlowIndicator extends View implements ViewFlowListener, AnimationListener {

    private ViewFlow viewFlow;

    private float radius = 4;
    /**
     * Separation is measured centre to centre. With radius 4 it is 12, leaving a 4 px gap between
     * 8 px dots.
     */
    private float circleSeparation = radius  * 2 + radius;
    private float activeRadius = 0.5f;
    private Bitmap activeBitmap;
    private Bitmap inactiveBitmap;
    private int fadeOutDuration = 0;

    private final Paint strokePaint = new Paint(
            Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentOffset = 0;
    private int pageWidth = 0;

    private FadeOutTask fadeTask;
    private Animation fadeAnimation;
    public AnimationListener animationListener = this;

    private boolean centered = false;

    class FadeOutTask extends AsyncTask<Void, Void, Void> {

        private int elapsed = 0;
        private boolean running = true;

        private FadeOutTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Counts 1 ms sleeps, so fadeOutDuration is roughly milliseconds since the last reset.
            // Only started when fadeOutDuration > 0; otherwise elapsed would never equal it.
            while (running) {
                try {
                    Thread.sleep(1);
                    elapsed++;
                    if (elapsed == fadeOutDuration) {
                        running = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so the view animation can start here.
            startFadeAnimation();
        }

        /**
         * Rewinds the countdown so continued scrolling postpones the fade.
         */
        public void reset() {
            elapsed = 0;
        }

    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);

        int activeType = typedArray.getInt(
                R.styleable.CircleFlowIndicator_activeType, 1);
        int activeColor = typedArray.getColor(
                R.styleable.CircleFlowIndicator_activeColor, -1);
        int inactiveType = typedArray.getInt(
                R.styleable.CircleFlowIndicator_inactiveType, 0);
        int inactiveColor = typedArray.getColor(
                R.styleable.CircleFlowIndicator_inactiveColor, 1157627903);

        radius = typedArray.getDimension(R.styleable.CircleFlowIndicator_radius,
                4);
        circleSeparation = typedArray.getDimension(
                R.styleable.CircleFlowIndicator_circleSeparation, radius * 3);
        activeRadius = typedArray.getDimension(
                R.styleable.CircleFlowIndicator_activeRadius, 0.5f);
        fadeOutDuration = typedArray.getInt(
                R.styleable.CircleFlowIndicator_fadeOut, 0);
        centered = typedArray.getBoolean(
                R.styleable.CircleFlowIndicator_centered, false);

        updatePaints(activeColor, inactiveColor, activeType, inactiveType);
    }

    private void updatePaints(int activeColor, int inactiveColor,
                              int activeType, int inactiveType) {
        // Inactive dots are filled only for type 1, and the active dot is stroked only for type 0.
        // Any other value gives stroke and fill respectively.
        if (inactiveType != 1) {
            strokePaint.setStyle(Style.STROKE);
        } else {
            strokePaint.setStyle(Style.FILL);
        }
        strokePaint.setColor(inactiveColor);

        if (activeType != 0) {
            fillPaint.setStyle(Style.FILL);
        } else {
            fillPaint.setStyle(Style.STROKE);
        }
        fillPaint.setColor(activeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = 3;
        if (viewFlow != null) {
            count = viewFlow.getViewsCount();
        }

        int paddingLeft = getPaddingLeft();
        int left = paddingLeft;
        for (int iLoop = 0; iLoop < count; iLoop++) {
            if (inactiveBitmap != null) {
                Rect src = new Rect();
                src.left = 0;
                src.top = 0;
                src.right = inactiveBitmap.getWidth();// 横向尺寸
                src.bottom = inactiveBitmap.getHeight();// 纵向尺寸
                Rect des = new Rect();// 实际图片显示
                // Centre of dot n is left + radius + n × separation. With no padding, radius 4 and
                // separation 12, the centres are 4, 16 and 28.
                float cx = left + radius + iLoop * circleSeparation + 0;
                float cy = getPaddingTop() + radius;
                des.left = (int) cx;// 起点X
                des.top = (int) cy;// 起点Y
                des.right = (int) (cx + radius);// 终点X
                des.bottom = (int) (cy + radius);// 终点Y
                canvas.drawBitmap(inactiveBitmap, src, des, null);
            } else {
                canvas.drawCircle(left + radius + iLoop * circleSeparation + 0,
                        getPaddingTop() + radius, radius, strokePaint);
            }
        }

        float cx = 0;
        if (pageWidth != 0) {
            // Maps scrolled pixels to dot spacing. An offset of 600 with pages 400 wide gives 600
            // × 12 / 400 = 18. While pageWidth is 0 the dot stays on the first position.
            cx = (currentOffset * circleSeparation) / pageWidth;
        }

        if (activeBitmap != null) {
            Rect src = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = activeBitmap.getWidth();// 横向尺寸
            src.bottom = activeBitmap.getHeight();// 纵向尺寸
            Rect des = new Rect();// 实际图片显示
            float xx = left + radius + cx + 0;
            float yy = getPaddingTop() + radius;
            des.left = (int) xx;// 起点X
            des.top = (int) yy;// 起点Y
            des.right = (int) (xx + radius + activeRadius);// 终点X
            des.bottom = (int) (yy + radius + activeRadius);// 终点Y
            canvas.drawBitmap(activeBitmap, src, des, null);
        } else {
            // Adding activeRadius lets the active dot be larger than the inactive ones.
            canvas.drawCircle(left + radius + cx + 0,
                    getPaddingTop() + radius, radius + activeRadius, fillPaint);
        }

    }

    @Override
    public void setViewFlow(ViewFlow view) {
        startFade();
        viewFlow = view;
        pageWidth = viewFlow.getWidth();
        invalidate();
    }

    @Override
    public void onPageScrolled(int scrollPosition, int x, int y, int oldX) {
        // Undoes the GONE set when a fade ends.
        setVisibility(View.VISIBLE);
        startFade();
        pageWidth = viewFlow.getWidth();
        // Wraps the offset into one pass over all pages: with 3 pages of 400, scroll 1300 becomes
        // 100. A zero product takes the raw position, avoiding a modulo by zero.
        if (viewFlow.getViewsCount() * pageWidth != 0) {
            currentOffset = scrollPosition
                    % (viewFlow.getViewsCount() * pageWidth);
        } else {
            currentOffset = scrollPosition;
        }

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int count = 3;
            if (viewFlow != null) {
                count = viewFlow.getViewsCount();
            }
            // Gap between dot edges is separation minus diameter. For 3 dots, radius 4 and
            // separation 12: 24 + 2 × 4 + 1 = 33, plus padding.
            float extraSpacing = circleSeparation - radius
                    - radius;
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + (count * 2 * radius) + ((count - 1) * extraSpacing) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Diameter plus vertical padding plus 1; radius 4 with no padding gives 9.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    private void startFade() {
        if (fadeOutDuration > 0) {

            // An AsyncTask runs only once, so a finished task is replaced while a running one is
            // just rewound.
            if (fadeTask != null && fadeTask.running) {
                fadeTask.reset();
            } else {
                fadeTask = new FadeOutTask();
                fadeTask.execute();
            }
        }
    }

    private void startFadeAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(getContext(),
                android.R.anim.fade_out);
        // Replacing the public animationListener means onAnimationEnd here no longer hides the
        // view.
        fadeAnimation.setAnimationListener(animationListener);
        startAnimation(fadeAnimation);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onSwitched(View view, int position) {

    }
}
