/*
 * A small label shown beside a chat message. It aligns left with left padding for received
 * messages and right with right padding for everything else. It uses a fixed colour and an 11 dp
 * text size, and shows the sender name only when one has been set.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.StringUtils;

public class MsgDeviceView extends TextView {
    private String fromName;
    public boolean showFromName = false;
    /**
     * Kept for the colour lookup in setMessage.
     */
    private Context context;

    public MsgDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MsgDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MsgDeviceView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must be called before setMessage, because setMessage reads fromName to decide whether to
     * show it.
     */
    public void setFromName(String fromName){
        this.fromName = fromName;
    }

    public void setMessage(final SIXmppMessage sixmppMessage) {
        int resourcePaddingBottom = getResources().getDimensionPixelSize(R.dimen.dp1p5);
        int resourcePadding = getResources().getDimensionPixelSize(R.dimen.dp10);
        // Comparing ordinals gives the same result as comparing the enum constants directly. Any
        // source other than a received message takes the right-aligned branch.
        if (sixmppMessage.sourceType.ordinal() == SIXmppMessage.SourceType.RECEIVE_MESSAGE.ordinal()) {
            setGravity(Gravity.LEFT);
            setPadding(resourcePadding, 0, 0, resourcePaddingBottom);
        } else {
            setGravity(Gravity.RIGHT);
            setPadding(0, 0, resourcePadding, resourcePaddingBottom);
        }
        setTextColor(context.getResources().getColor(R.color.im_send));
        // Dip units ignore the user's font scale, so this label stays at 11 dp whatever the system
        // text size.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        // Recomputed on every bind. Text is only set when a name exists, so an empty name leaves
        // whatever text the view already holds.
        showFromName = !StringUtils.isEmpty(fromName);
        if (showFromName) {
            setText(fromName);
        }
    }
}
