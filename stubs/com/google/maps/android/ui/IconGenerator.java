// Stand-in for the marker icon maker of the Google Maps Android API utility library
// (com.google.maps.android.ui): draws a view, or a text in a bubble, into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {

    private final Context context;
    private Drawable background = new ColorDrawable(Color.WHITE);
    private View contentView;

    public IconGenerator(Context context) {
        this.context = context;
    }

    /** The bubble behind the content; null for none. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /** Draws the content view. */
    public Bitmap makeIcon() {
        View view = contentView;
        if (view == null) {
            view = new TextView(context);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    /** Draws the text in the bubble. */
    public Bitmap makeIcon(CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setPadding(12, 6, 12, 6);
        View previous = contentView;
        contentView = view;
        try {
            return makeIcon();
        } finally {
            contentView = previous;
        }
    }
}
