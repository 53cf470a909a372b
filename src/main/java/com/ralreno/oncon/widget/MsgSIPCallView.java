/*
 * Shows a call record in chat, choosing a left or right layout by message direction and filling an
 * icon and a description from ChatMessageUtils.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.sip.data.CallInfo;

import unnamed.ChatMessageUtils;

public class MsgSIPCallView extends LinearLayout {
    public ImageView callType;
    public TextView callDesc;

    public MsgSIPCallView(Context context) {
        super(context);

    }

    public MsgSIPCallView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MsgSIPCallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Children are cleared and inflated on every call, so callType and callDesc are null until the
     * first setMessage. Any exception, including one from parsing the text as call JSON, is
     * swallowed and leaves the view as far as it got, possibly empty.
     */
    public void setMessage(SIXmppMessage message) {
        try {
            removeAllViews();
            CallInfo info = new CallInfo();
            info.parseJsonString(message.textContent);

            // Received messages use the left layout; every other source type uses the right one.
            if (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType) {
                LayoutInflater.from(getContext()).inflate(
                        R.layout.message_sipcall_left, this);

            } else {
                LayoutInflater.from(getContext()).inflate(
                        R.layout.message_sipcall_right, this);

            }

            callType = (ImageView) this.findViewById(R.id.calltype);
            callDesc = (TextView) this.findViewById(R.id.calldesc);

            callType.setImageResource(ChatMessageUtils.callIconRes(message));
            callDesc.setText(ChatMessageUtils.callDescription(message));
        } catch (Exception e) {

        }
    }

}
