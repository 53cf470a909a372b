/*
 * Sent-packet variant of MyPacketView: the constructors only delegate upward, and initContent
 * inflates the sent-packet layout into this view and sets packetType to TYPE_SEND.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

/**
 * 我发送的普通红包
 */
public class MySendPacketView extends MyPacketView{

    public MySendPacketView(Context context) {
        super(context);
    }

    public MySendPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MySendPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initContent() {
        // Passing this as the root attaches the inflated children directly to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_my_send,this);
        packetType=TYPE_SEND;
    }
}
