package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tabs (the mall's categories) that scrolls sideways; the tapped tab is shown selected,
 * brought into view and reported.
 */
public class HorizontalIndicatorView extends HorizontalScrollView {

    public interface OnIndicatorClickListener {
        void onIndicatorClick(int index);
    }

    public OnIndicatorClickListener onIndicatorClickListener;

    private final LinearLayout container;
    private final ArrayList<TextView> tabs = new ArrayList<TextView>();
    private int selectedColor = Color.parseColor("#FF1E88E5");
    private int normalColor = Color.BLACK;
    private int selected = 0;

    public HorizontalIndicatorView(Context context) {
        this(context, null);
    }

    public HorizontalIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** The text colours of the selected tab and of the others. */
    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        restyle();
    }

    /** Rebuilds the tabs from the names; the first one starts selected. */
    public void setDatas(ArrayList<String> names) {
        tabs.clear();
        container.removeAllViews();
        selected = 0;
        if (names == null) {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < names.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (onIndicatorClickListener != null) {
                        onIndicatorClickListener.onIndicatorClick(index);
                    }
                }
            });
            tabs.add(tab);
            container.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        restyle();
    }

    private void select(int index) {
        selected = index;
        restyle();
        TextView tab = tabs.get(index);
        smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
    }

    private void restyle() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            tab.setTextColor(i == selected ? selectedColor : normalColor);
            tab.getPaint().setFakeBoldText(i == selected);
            tab.invalidate();
        }
    }
}
