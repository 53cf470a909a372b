/*
 * Shows a colour swatch as an ImageView whose drawable changes with the pressed and selected
 * states. The constructors resolve its pixel sizes and pin its minimum and maximum size to dp30.
 * setColor then builds one StateListDrawable from a single colour resource.
 */
package com.ralreno.photoedit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;

public class ColorSelectBtn extends ImageView {
    /**
     * Pixel sizes resolved from dimension resources in initSizes. inset is the margin left on
     * every side of the selection icon in setColor.
     */
    int size, inset, borderWidth;

    public ColorSelectBtn(Context context) {
        super(context);
        initSizes();
    }

    public ColorSelectBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    public ColorSelectBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSizes();
    }

    private void initSizes() {
        size = getContext().getResources().getDimensionPixelSize(R.dimen.dp30);
        inset = getContext().getResources().getDimensionPixelSize(R.dimen.dp5);
        borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp1);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setMaxHeight(size);
        setMaxWidth(size);
    }

    /**
     * c is a colour resource id, not an ARGB value, and is resolved through getColor. Pressed
     * shows the fill at alpha 122 of 255 (about 48 percent) with the selection icon inset on all
     * sides. Selected shows the full fill with the same icon, and any other state shows the plain
     * fill.
     */
    public void setColor(int c) {
        int color = getContext().getResources().getColor(c);
        Drawable selectedIcon = getResources().getDrawable(R.drawable.photoedit_selectcolor);
        GradientDrawable gdNormal = new GradientDrawable();
        gdNormal.setColor(color);
        GradientDrawable gdStroke = new GradientDrawable();
        gdStroke.setColor(color);
        gdStroke.setAlpha(122);
        Drawable d1[] = new Drawable[]{gdStroke, selectedIcon};
        LayerDrawable pressed = new LayerDrawable(d1);
        pressed.setLayerInset(0, 0, 0, 0, 0);
        pressed.setLayerInset(1, inset, inset, inset, inset);
        Drawable d2[] = new Drawable[]{gdNormal, selectedIcon};
        LayerDrawable selected = new LayerDrawable(d2);
        selected.setLayerInset(0, 0, 0, 0, 0);
        selected.setLayerInset(1, inset, inset, inset, inset);
        // StateListDrawable uses the first entry whose states match. A button that is both pressed
        // and selected therefore shows the pressed layers, and the empty set must stay last as the
        // fallback.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[] {android.R.attr.state_selected}, selected);
        drawable.addState(new int[] {}, gdNormal);
        setImageDrawable(drawable);
    }
}
