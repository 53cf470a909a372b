package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The first button of a bottom pop-up menu that has no title: no line above it.
 */
public class BottomPopupWindowBtnNone extends BottomPopupWindowBtn {

    public BottomPopupWindowBtnNone(Context context) {
        this(context, null);
    }

    public BottomPopupWindowBtnNone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean hasDivider() {
        return false;
    }
}
