package com.ralreno.oncon.app.sip.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralreno.oncon.widget.HeadImageView;

/**
 * The caller's head on the incoming call screen, framed by a shadow.
 */
public class AvatarWithShadow extends FrameLayout {

    private final HeadImageView headView;

    public AvatarWithShadow(Context context) {
        this(context, null);
    }

    public AvatarWithShadow(Context context, AttributeSet attrs) {
        super(context, attrs);
        int shadow = (int) (6 * getResources().getDisplayMetrics().density);
        setPadding(shadow, shadow, shadow, shadow);
        setBackgroundColor(Color.argb(0x40, 0, 0, 0));
        headView = new HeadImageView(context);
        addView(headView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The head picture inside the shadow. */
    public HeadImageView getView() {
        return headView;
    }
}
