/*
 * Compound view that, from each of its three constructors, inflates the addmobile_textview layout
 * into itself and keeps the TextView found there.
 */
package com.ralreno.mas.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class AddMobileTextView extends RelativeLayout {

    private TextView textView;

    public AddMobileTextView(Context context) {
        super(context);
        initViews();
    }

    public AddMobileTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddMobileTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Passing this as the parent attaches the inflated children under this RelativeLayout,
        // which is what lets findViewById below locate the text view.
        LayoutInflater.from(getContext()).inflate(
                R.layout.addmobile_textview, this);
        textView = (TextView) findViewById(R.id.addmobile_textview_TV);

    }

}
