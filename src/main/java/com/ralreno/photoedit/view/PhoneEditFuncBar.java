/*
 * A bar of function buttons, each with an icon and a label, that reports which button is tapped.
 * The constructors inflate the layout and expose its resource icon and dashed divider as public
 * fields for callers to adjust. setFuncs fills the container and gives each button a click
 * handler. The handler reads the position stored under R.id.idx and forwards it to listener if one
 * is set.
 */
package com.ralreno.photoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

public class PhoneEditFuncBar extends LinearLayout {
    public interface OnFuncSelectListener {
        public void onFuncSelected(int idx);
    }

    public OnFuncSelectListener listener;
    LinearLayout container;
    public ImageView resIcon;
    public DashView divider;

    public PhoneEditFuncBar(Context context) {
        super(context);
        initViews();
    }

    public PhoneEditFuncBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhoneEditFuncBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi
    public PhoneEditFuncBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_phoneedit_func_bar, this);
        container = (LinearLayout) findViewById(R.id.ll);
        resIcon = (ImageView) findViewById(R.id.photoedit_res);
        divider = (DashView) findViewById(R.id.divider);
    }

    /**
     * icons and texts are parallel arrays of drawable and string resource ids. texts must be at
     * least as long as icons or texts[i] throws, and any extra texts are ignored. Buttons are
     * appended without clearing, in array order, and tagged from 0.
     */
    public void setFuncs(int[] icons, int[] texts) {
        int leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp38);
        int defaultMargin = getContext().getResources().getDimensionPixelSize(R.dimen.dp48);
        int i = 0;
        for (int ic : icons) {
            PhoneEditFuncBtn btn = new PhoneEditFuncBtn(getContext());
            btn.setImg(ic);
            btn.setTxt(texts[i]);
            btn.setTag(R.id.idx, i);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The first button gets the dp38 left margin and every later one gets dp48.
            if (i == 0) {
                layoutParams.leftMargin = leftMargin;
            } else {
                layoutParams.leftMargin = defaultMargin;
            }
            container.addView(btn, layoutParams);
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // No selection state is kept. Each tap reports only the button's array
                        // position.
                        listener.onFuncSelected((Integer) view.getTag(R.id.idx));
                    }
                }
            });
            i++;
        }
    }
}
