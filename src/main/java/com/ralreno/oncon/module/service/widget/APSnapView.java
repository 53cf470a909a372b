package com.ralreno.oncon.module.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar of shortcut icons (scan, order, wallet) that stays in sight when the service page's
 * header has scrolled up.
 */
public class APSnapView extends LinearLayout {

    public APSnapView(Context context) {
        this(context, null);
    }

    public APSnapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
