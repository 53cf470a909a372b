/*
 * Received-packet variant of MyPacketView: its constructors only delegate to the superclass, and
 * initContent inflates the received-packet layout into this view and sets packetType to
 * TYPE_RECEIVED.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

/**
 * 我收到的普通红包
 */
public class MyReceivedPacketView extends MyPacketView{
    public MyReceivedPacketView(Context context) {
        super(context);
    }

    public MyReceivedPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyReceivedPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initContent() {
        // Passing this as the root attaches the inflated children directly to this view instead of
        // returning a detached tree.
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_my_received,this);
        packetType= TYPE_RECEIVED;
    }

}
