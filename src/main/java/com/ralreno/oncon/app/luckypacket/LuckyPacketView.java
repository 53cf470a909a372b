/*
 * The lucky packet page of the group send screen. It inflates its own layout, uses the shared
 * money, memo and submit setup from PacketView, and marks its packets as the lucky type.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.ralreno.oncon.R;

import unnamed.LuckyPacket;

/**
 * 红包发放界面
 */
public class LuckyPacketView extends PacketView {

	EditText numberInput;

	public LuckyPacketView(Context context) {
		super(context);
	}

	public LuckyPacketView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public LuckyPacketView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initLayout() {
		LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_group_1, this );
		numberInput = (EditText) findViewById(R.id.number);
		
		initMoneyInput();
		initMemoInput();
		initSubmit();
		
		// The number field is the one handed to the shared receiver-count binding. It is looked up
		// first so a non-null view is passed.
		bindReceiverCount(numberInput);

		// Set after the inputs are bound. This page always sends with the default status and the
		// lucky type.
		category = LuckyPacket.STATUS_DEFAULT;
		type = LuckyPacket.TYPE_LUCKY;
	}

}
