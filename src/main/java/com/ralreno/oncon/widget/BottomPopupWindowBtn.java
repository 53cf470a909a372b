package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of a bottom pop-up menu (ButtonPopupWindow): its label, with a thin line above that
 * parts it from the title or the button before it.
 */
public class BottomPopupWindowBtn extends LinearLayout {

    public TextView textView;

    public BottomPopupWindowBtn(Context context) {
        this(context, null);
    }

    public BottomPopupWindowBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (hasDivider()) {
            View divider = new View(context);
            divider.setBackgroundColor(0xFFDDDDDD);
            addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setBackgroundColor(Color.WHITE);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    /** Whether the line above the label is drawn. */
    protected boolean hasDivider() {
        return true;
    }
}
