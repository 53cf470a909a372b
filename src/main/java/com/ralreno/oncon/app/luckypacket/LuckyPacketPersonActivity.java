/*
 * Screen for sending a packet to one person. It hosts a PersonPacketView, whose scene is the
 * "data" extra, and it wires the title buttons to close the screen or show the controller's help.
 */
package com.ralreno.oncon.app.luckypacket;

import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import unnamed.LuckyPacketController;

/**
 * 红包发放界面（个人）
 */
public class LuckyPacketPersonActivity extends BaseActivity {

	LuckyPacketController sendHelper;
	
	PersonPacketView packetView;
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_luckypacket_send_person);
		
		sendHelper = new LuckyPacketController(this);
		
		initViews();
	}

	private void initViews() {
		titleView = (TitleView) this.findViewById(R.id.title);
		titleView.setBG(R.color.luckypacket_my_head_bg);
		
		packetView = (PersonPacketView) findViewById(R.id.packet);
		// Copied from the intent once here. The view is not told again if the activity receives a
		// new intent.
		packetView.scene = getIntent().getStringExtra("data");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			sendHelper.showHelp();
		}
	}
	
}
