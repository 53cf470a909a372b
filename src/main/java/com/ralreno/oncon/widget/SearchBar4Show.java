package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The search bar at the head of the chat list, shown as a tap-to-search box: inputLayout is the
 * input row and showLayout the box that stands in its place and opens the search screen.
 */
public class SearchBar4Show extends SearchBar {

    public View inputLayout;
    public View showLayout;

    public SearchBar4Show(Context context) {
        super(context);
        initShowBox();
    }

    public SearchBar4Show(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShowBox();
    }

    private void initShowBox() {
        inputLayout = middleSearchBar;
        showLayout = searchHint;
        inputLayout.setVisibility(GONE);
        showLayout.setVisibility(VISIBLE);
        // taps on the box go to the bar's own click listener
        showLayout.setClickable(false);
    }
}
