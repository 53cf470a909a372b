package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A title bar whose middle is a search box (searchBar) in place of the title text; the left and
 * right slots work as in TitleView.
 */
public class TitleViewWithSearch extends com.ralreno.oncon.app.luckypacket.TitleView {

    public TitleSearchBar searchBar;

    public TitleViewWithSearch(Context context) {
        super(context);
        addSearchBar(context);
    }

    public TitleViewWithSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSearchBar(context);
    }

    private void addSearchBar(Context context) {
        searchBar = new TitleSearchBar(context);
        centerText.setVisibility(View.GONE);
        int width = getResources().getDisplayMetrics().widthPixels
                - 2 * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        centerLayout.addView(searchBar, new LinearLayout.LayoutParams(width, height));
    }
}
