/*
 * Shows a vertical, scrollable column of text tabs built from a list of strings. The first tab
 * starts out selected. Clicking a tab restyles every tab and reports the clicked index to
 * tabListener. The colour fields start from resource colours, and setColors can replace them.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * 带标签的指示条
 */
public class IndicatorView extends ScrollView {
    /**
     * container holds the tab views in display order, and tabViews keeps the same views in the
     * same order, so index j in the list is tab j on screen.
     */
    LinearLayout container;
    ArrayList<View> tabViews = new ArrayList<View>();

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * Only tabs styled afterwards see the new colours: tabs built by a later setDatas, or all tabs
     * on the next click. Call it before setDatas so the first tab is coloured with it.
     */
    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    /**
     * Field initializers run after the ScrollView constructor returns, so the context and its
     * resources are already available here.
     */
    private int selectedColor = getResources()
            .getColor(R.color.publicacc_sel_text);
    private int normalColor = getResources()
            .getColor(R.color.publicacc_nor_text);

    public OnTabSelectedListener tabListener;

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndicatorView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so every tab goes into this one LinearLayout rather
        // than into the ScrollView itself.
        addView(container, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setDatas(ArrayList<String> datas) {
        // Both lists are cleared before the null or empty check, so passing null or an empty list
        // removes every tab.
        tabViews.clear();
        container.removeAllViews();
        if (null == datas || datas.size() <= 0)
            return;
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            View tab = createTab(datas.get(i), i);
            // Final copies so the click listener keeps this tab's index and the tab count from
            // this build.
            final int final_i = i;
            final int tabCount = count;
            tab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every tab is restyled on each click: the clicked one gets the selected text
                    // colour, the selected background and bold text, and all others go back to
                    // normal.
                    for (int j = 0; j < tabCount; j++) {
                        TextView tv = (TextView) tabViews.get(j).findViewById(
                                R.id.tab_tv);
                        if (j == final_i) {
                            tv.setTextColor(selectedColor);
                            tv.setBackgroundColor(getResources().getColor(
                                    R.color.publicacc_sel_bg));
                            tv.getPaint().setFakeBoldText(true);
                        } else {
                            tv.setTextColor(normalColor);
                            tv.setBackgroundColor(getResources()
                                    .getColor(R.color.gray_publicaccount));
                            tv.getPaint().setFakeBoldText(false);
                        }
                    }
                    // The listener is read when the click happens, so it can be assigned before or
                    // after setDatas.
                    if (tabListener != null) {
                        tabListener.onTabSelected(final_i);
                    }
                }
            });
            tabViews.add(tab);
            container.addView(tab, new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private View createTab(String text, int index) {
        // Inflating with no parent means the layout's root layout attributes are dropped, and the
        // parameters passed to addView in setDatas are used instead.
        View tab = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_indicator, null);
        TextView tabTextView = (TextView) tab.findViewById(R.id.tab_tv);
        tabTextView.setText(text);
        // Index 0 is styled as selected so that one tab is highlighted before any click.
        if (index == 0) {
            tabTextView.setTextColor(selectedColor);
            tabTextView.getPaint().setFakeBoldText(true);
            tabTextView.setBackgroundColor(getResources().getColor(
                    R.color.publicacc_sel_bg));
        } else {
            tabTextView.setTextColor(normalColor);
            tabTextView.getPaint().setFakeBoldText(false);
            tabTextView.setBackgroundColor(getResources().getColor(
                    R.color.gray_publicaccount));
        }
        return tab;
    }

}
