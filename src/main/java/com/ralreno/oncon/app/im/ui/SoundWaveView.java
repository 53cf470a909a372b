/*
 * Draws a 70dp-high strip of a green sound-wave bitmap whose visible height follows the louder of
 * two volume levels. Both constructors set up the same geometry: the destination spans the screen
 * width minus 20dp, and the source spans the full bitmap width from its top. setVolumeLevels moves
 * the destination top and the source bottom together, then invalidates so onDraw redraws the
 * cropped slice.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.DensityUtil;

public class SoundWaveView extends View {

    /**
     * Decoded once per view in each constructor and drawn on every onDraw.
     */
    Bitmap bitmap = null;

    // 视图的高度
    int viewHeight;

    // 视图的宽度
    int viewWidth;

    // 位图的宽度
    int width;

    /**
     * Destination area in view pixels: left 0, right viewWidth, bottom viewHeight, with top moved
     * by setVolumeLevels.
     */
    Rect screenRect;

    /**
     * Source area in the bitmap: full width from the top, with bottom set by setVolumeLevels.
     */
    Rect bitmapRect;

    public SoundWaveView(Context context) {
        super(context);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundwave_green);

        viewHeight = DensityUtil.dip2px(context, 70);

        width = bitmap.getWidth();

        screenRect = new Rect();
        bitmapRect = new Rect();

        // The context must be an Activity, because it is cast to read the screen width; any other
        // context throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        viewWidth = sw - DensityUtil.dip2px(context, 20);

        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = width;

        screenRect.left = 0;
        screenRect.bottom = viewHeight;
        screenRect.right = viewWidth;

    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewHeight = DensityUtil.dip2px(context, 70);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.soundwave_green);
        width = bitmap.getWidth();

        screenRect = new Rect();
        bitmapRect = new Rect();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int sw = dm.widthPixels;
        viewWidth = sw - DensityUtil.dip2px(context, 20);

        bitmapRect.left = 0;
        bitmapRect.top = 0;
        bitmapRect.right = width;

        screenRect.left = 0;
        screenRect.bottom = viewHeight;
        screenRect.right = viewWidth;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The source slice is scaled into the destination, so only the width is stretched: the two
        // rectangles always have the same height after setVolumeLevels.
        canvas.drawBitmap(bitmap, bitmapRect, screenRect, null);
    }

    // 设置音量大小，0到10，数字越大，力量越大
    public void setVolumeLevels(float playbackLevel, float micLevel) {
        System.out.println("===========playback:" + playbackLevel + ",mic:" + micLevel);
        // A level of 10 or more on either input draws the full height.
        if (playbackLevel >= 10 || micLevel >= 10) {//满幅级别
            screenRect.top = 0;
        } else {
            if (playbackLevel >= micLevel) {
                // The cast applies to (10 - level) before the multiplication, so heights step in
                // tenths; for example, level 6.5 with viewHeight 210 gives (int)3.5 = 3, so top is
                // 63.
                screenRect.top = (int) (10 - playbackLevel) * viewHeight / 10;
            } else {
                screenRect.top = (int) (10 - micLevel) * viewHeight / 10;
            }
        }
        // The source height equals the destination height, viewHeight - top; in the example above
        // both are 147 pixels, taken from the top of the bitmap.
        bitmapRect.bottom = viewHeight - screenRect.top;

        invalidate();

    }

}
