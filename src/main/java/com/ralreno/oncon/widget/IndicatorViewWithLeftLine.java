/*
 * Shows a vertical, scrollable column of text tabs in which the selected tab also shows a coloured
 * line at its left edge. The first tab starts out selected, and a click restyles all tabs and
 * reports the index to tabListener. selectedBgColor and normalBgColor colour the text and the
 * line, while selectedColor and normalColor fill each tab's background.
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
public class IndicatorViewWithLeftLine extends ScrollView {
    LinearLayout container;
    ArrayList<View> tabViews = new ArrayList<View>();

    public interface OnLeftLineTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * Used as the selected tab's text colour and left-line colour. normalBgColor plays the same
     * role for unselected tabs.
     */
    private int selectedBgColor = getResources()
            .getColor(R.color.publicacc_sel_text);
    private int normalBgColor = getResources()
            .getColor(R.color.publicacc_nor_text);

    /**
     * Public background colours for selected and unselected tabs. Changing them after setDatas
     * takes effect on the next click, because tabs only read them when styled.
     */
    public int selectedColor = getResources()
            .getColor(R.color.publicacc_sel_bg);
    public int normalColor = getResources()
            .getColor(R.color.gray_publicaccount);

    public OnLeftLineTabSelectedListener tabListener;

    public IndicatorViewWithLeftLine(Context context, AttributeSet attrs,
                                     int defStyle) {
        // Both constructors end in initView, so the container exists before setDatas is called.
        super(context, attrs, defStyle);
        initView();
    }

    public IndicatorViewWithLeftLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setVerticalScrollBarEnabled(false);
        // container is the ScrollView's single child and receives every tab in order.
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setDatas(ArrayList<String> datas) {
        // Both lists are cleared before the null or empty check, so null or an empty list leaves
        // no tabs at all.
        tabViews.clear();
        container.removeAllViews();
        if (null == datas || datas.size() <= 0)
            return;
        int count = datas.size();
        for (int i = 0; i < count; i++) {
            View tab = createTab(datas.get(i), i);
            // Final copies so each listener keeps its own index and the tab count from this build.
            final int final_i = i;
            final int tabCount = count;
            tab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each click restyles every tab, so exactly one tab in this build ends up with
                    // the visible line and bold text.
                    for (int j = 0; j < tabCount; j++) {
                        TextView tv = (TextView) tabViews.get(j).findViewById(
                                R.id.tab_tv);
                        View vwLeftLine = tabViews.get(j).findViewById(
                                R.id.leftline);
                        if (j == final_i) {
                            tv.setTextColor(selectedBgColor);
                            tv.setBackgroundColor(selectedColor);
                            tv.getPaint().setFakeBoldText(true);
                            vwLeftLine
                                    .setBackgroundColor(selectedBgColor);
                            vwLeftLine.setVisibility(View.VISIBLE);
                        } else {
                            tv.setTextColor(normalBgColor);
                            tv.setBackgroundColor(normalColor);
                            tv.getPaint().setFakeBoldText(false);
                            vwLeftLine
                                    .setBackgroundColor(normalBgColor);
                            // INVISIBLE instead of GONE keeps the line's space, so the text does
                            // not shift sideways when the selection moves.
                            vwLeftLine.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The listener is read at click time and gets the zero-based index of the
                    // clicked tab.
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
        // Inflated with no parent, so the root layout attributes are dropped and the parameters
        // from setDatas apply instead.
        View tab = LayoutInflater.from(getContext()).inflate(
                R.layout.widget_indicator_with_leftline, null);
        TextView tabTextView = (TextView) tab.findViewById(R.id.tab_tv);
        tabTextView.setText(text);
        View vwLeftLine = tab.findViewById(R.id.leftline);
        // The first tab gets the selected styling and a visible line before any click.
        if (index == 0) {
            tabTextView.setTextColor(selectedBgColor);
            tabTextView.getPaint().setFakeBoldText(true);
            tabTextView.setBackgroundColor(selectedColor);
            vwLeftLine.setBackgroundColor(selectedBgColor);
            vwLeftLine.setVisibility(View.VISIBLE);
        } else {
            tabTextView.setTextColor(normalBgColor);
            tabTextView.getPaint().setFakeBoldText(false);
            tabTextView.setBackgroundColor(normalColor);
            vwLeftLine.setBackgroundColor(normalBgColor);
            vwLeftLine.setVisibility(View.INVISIBLE);
        }
        return tab;
    }
}
