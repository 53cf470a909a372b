package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * The "N 条新消息" tip over a chat's message list, shown while new or unread messages lie out of
 * sight; tapping it takes the list to them (IMMessageListView handles the tap).
 */
public class IMMessageMsgPop extends TextView {

    public IMMessageMsgPop(Context context) {
        super(context);
        init();
    }

    public IMMessageMsgPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCC2F7BD8);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        setVisibility(GONE);
    }

    /** Shows the number of messages out of sight; 0 or less hides the tip. */
    public void show(int count) {
        if (count <= 0) {
            hide();
            return;
        }
        setText(getContext().getString(R.string.im_new_msg_count, count));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
