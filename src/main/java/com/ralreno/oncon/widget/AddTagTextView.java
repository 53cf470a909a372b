package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The "add tag" button that ends the row of tags on the profile screen.
 */
public class AddTagTextView extends TextView {

    public AddTagTextView(Context context) {
        this(context, null);
    }

    public AddTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF1E88E5);
        setTextColor(0xFFFFFFFF);
        setText(R.string.add_tag);
    }
}
