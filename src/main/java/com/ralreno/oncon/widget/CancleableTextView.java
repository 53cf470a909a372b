package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text bubble that can be removed: tapping the text shows the delete mark beside it (and tells
 * the AfterTVClickListener), tapping the mark removes the bubble from view and tells the
 * OnDispearListener. fillIn marks a bubble that was filled in from a pick rather than typed.
 */
public class CancleableTextView extends LinearLayout {

    public interface OnDispearListener {
        void onDispear();
    }

    public interface AfterTVClickListener {
        void onAfterTVClick();
    }

    private final TextView textView;
    private final ImageView cancelView;
    private OnDispearListener onDispearListener;
    private AfterTVClickListener afterTVClickListener;
    private boolean fillIn;

    public CancleableTextView(Context context) {
        this(context, null);
    }

    public CancleableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        textView = new TextView(context);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        textView.setBackgroundColor(0xFFE3F2FD);
        textView.setTextColor(Color.BLACK);
        cancelView = new ImageView(context);
        cancelView.setImageResource(android.R.drawable.ic_delete);
        cancelView.setVisibility(INVISIBLE);
        addView(textView);
        addView(cancelView);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelView.setVisibility(VISIBLE);
                if (afterTVClickListener != null) {
                    afterTVClickListener.onAfterTVClick();
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if (onDispearListener != null) {
                    onDispearListener.onDispear();
                }
            }
        });
    }

    public void setValue(String value) {
        textView.setText(value);
    }

    public TextView getCancleable_textview_TV() {
        return textView;
    }

    public ImageView getCancleable_textview_IV() {
        return cancelView;
    }

    public void setOnDispearListener(OnDispearListener listener) {
        this.onDispearListener = listener;
    }

    public void setAfterTVClickListener(AfterTVClickListener listener) {
        this.afterTVClickListener = listener;
    }

    public boolean isFillIn() {
        return fillIn;
    }

    public void setFillIn(boolean fillIn) {
        this.fillIn = fillIn;
    }
}
