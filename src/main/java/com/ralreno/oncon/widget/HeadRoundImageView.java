package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;

/**
 * A person's avatar drawn as a circle, found by mobile number; the default head shows until the
 * avatar is loaded.
 */
public class HeadRoundImageView extends RoundHeadImageView {

    public HeadRoundImageView(Context context) {
        super(context);
        setDefaultImage(R.drawable.qmen);
    }

    public HeadRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultImage(R.drawable.qmen);
    }

    public HeadRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultImage(R.drawable.qmen);
    }
}
