/*
 * Shows a call notice as two head images, a call icon and a fixed text, inflated once in init and
 * refilled by each setMessage.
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
import com.ralreno.oncon.data.AccountData;

import unnamed.ChatMessageUtils;

public class MsgSIPView extends LinearLayout {

    public MsgSIPView(Context context) {
        super(context);
        init();
    }

    public MsgSIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgSIPView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public HeadImageView fromHead;
    public ImageView typeIcon;
    public HeadImageView toHead;
    public TextView msgText;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_sip, this);
        msgText = (TextView) findViewById(R.id.message_sip_msg);
        fromHead = (HeadImageView) findViewById(R.id.message_sip_from);
        typeIcon = (ImageView) findViewById(R.id.message_sip_type);
        toHead = (HeadImageView) findViewById(R.id.message_sip_to);
    }

    public void setMessage(SIXmppMessage message) {
        // For a received message the sender goes in fromHead and the bound account number in
        // toHead. For any other direction the two swap, with message.from placed in toHead.
        if (message.sourceType == SIXmppMessage.SourceType.RECEIVE_MESSAGE) {
            fromHead.setMobile(message.from);
            toHead.setMobile(AccountData.getInstance().getBindphonenumber());
        } else {
            fromHead.setMobile(AccountData.getInstance().getBindphonenumber());
            toHead.setMobile(message.from);
        }
        // equals is called on the constant, so a null text compares false and shows the ordinary
        // call icon and text. Only an exact match shows the missed-call variant.
        if (ChatMessageUtils.missedSipMsgInfo.equals(message.textContent)) {
            typeIcon.setImageResource(R.drawable.ic_im_missed_sip);
            msgText.setText(R.string.missed_sip_msg_info);
        } else {
            typeIcon.setImageResource(R.drawable.ic_im_sip);
            msgText.setText(R.string.sip_msg_info);
        }
    }
}
