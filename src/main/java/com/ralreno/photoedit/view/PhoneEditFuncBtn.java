/*
 * A compound button that shows an icon and a label from an inflated layout. The label text is
 * translucent black while pressed and opaque black otherwise. setImg and setTxt forward resource
 * ids to the two child views.
 */
package com.ralreno.photoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class PhoneEditFuncBtn extends LinearLayout {
    ImageView icon;
    TextView label;

    public PhoneEditFuncBtn(Context context) {
        super(context);
        initViews();
    }

    public PhoneEditFuncBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhoneEditFuncBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_phoneedit_func, this);
        icon = (ImageView) findViewById(R.id.img);
        label = (TextView) findViewById(R.id.txt);
        // Colours pair with states by index. Pressed gets black at alpha 0x7A (122 of 255), and
        // the empty state set, which matches anything, gets opaque black. The empty set must stay
        // last because ColorStateList takes the first match.
        int[] colors = new int[] {Color.parseColor("#7A000000"), Color.parseColor("#000000")};
        int[][] states = new int[2][];
        states[0] = new int[] {android.R.attr.state_pressed};
        states[1] = new int[] {};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        label.setTextColor(colorStateList);
    }

    public void setImg(@DrawableRes int img) {
        icon.setImageResource(img);
    }

    /**
     * msg is a string resource id that setText resolves, so the number itself is never shown as
     * text.
     */
    public void setTxt(@StringRes int msg) {
        label.setText(msg);
    }
}
