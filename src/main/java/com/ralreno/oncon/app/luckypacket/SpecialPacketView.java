/*
 * Packet-sending form for a chosen set of group members. It inflates its own layout, wires the
 * inherited money, memo and submit inputs, and marks the packet with the default category and the
 * special type. Tapping the receiver row hands the group's members and the current selection map
 * to packetManager.pickGroupMembers. handleSelectionResult later replaces that map with the
 * returned selection and shows how many members it holds.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.GroupMemberData;

import java.util.HashMap;

import unnamed.LuckyPacket;

public class SpecialPacketView extends PacketView {

    LinearLayout receiverLayout;
    TextView countText;

    public SpecialPacketView(Context context) {
        super(context);
    }

    public SpecialPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_2, this);
        receiverLayout = (LinearLayout) findViewById(R.id.receiver_layout);
        countText = (TextView) findViewById(R.id.number);

        initMoneyInput();
        initMemoInput();
        initSubmit();
        bindReceiverCount(countText);

        receiverLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the group's members are loaded do nothing.
                if (members == null) return;
                packetManager.pickGroupMembers(members, memberMap);
            }
        });

        this.category = LuckyPacket.STATUS_DEFAULT;
        this.type = LuckyPacket.TYPE_SPECIAL;
    }

    /**
     * Expects the result intent to carry the selection as a HashMap under the "selected" key. The
     * map is cleared and then refilled, so members deselected in the picker are dropped. For
     * example, three returned entries produce a count text built from 3.
     */
    protected void handleSelectionResult(int requestCode, int resultCode, Intent data) {
        HashMap<String, GroupMemberData> returnMembers = (HashMap<String, GroupMemberData>) data.getSerializableExtra("selected");
        memberMap.clear();
        memberMap.putAll(returnMembers);
        String readyString=getResources().getString(R.string.luckypacket_receiver_count, returnMembers.size());
        countText.setText(readyString);
    }
}
