/*
 * Shows one saved text favourite from intent extras. loadArguments must run before fillViews,
 * which picks a layout by the title extra. With a title it shows a fixed avatar and the title and
 * hides the sender block. Without one it shows the sender's avatar, resolved display name and
 * receive time. The save time and an optional group name are shown in both layouts.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.Date;

import unnamed.DateUtils;
import unnamed.ContactNameResolver;

/**
 *  展示文本收藏明细.
 */
public class MyCollTextActivity extends BaseActivity{

	private MsgRoundAngleImageView avatarView;
	private TextView nicknameView;
	private LinearLayout infoLayout;
	private TextView titleView;	
	private TextView receiveTimeView;
	private TextView textDetailView;
	private TextView collTimeView;
	private TextView lineView;
	private TextView groupNameView;
	
	private ContactNameResolver avatarLoader;
	
	private String from;
	private String title;
	private String time;
	private String collTime;
	private String textDetail;
	private String groupName;

	@Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycoll_textdetail);
        
        loadArguments();
        bindViews();
        fillViews();
    }
	
	private void loadArguments(){
		Bundle bd = getIntent().getExtras();
		from = bd.getString("from");
		if(bd.getString("groupname") != null){
			groupName = bd.getString("groupname");
		}
		// An empty title extra leaves title null, so fillViews takes the sender layout.
		if(!TextUtils.isEmpty(bd.getString("title"))){
			title = bd.getString("title");
		}
		textDetail = bd.getString("textdetail");
		time = bd.getString("time");
		// The "colltime" extra is kept as text here and parsed as epoch milliseconds in fillViews.
		collTime = bd.getString("colltime");
		avatarLoader = new ContactNameResolver(this);
	}
	
	private void bindViews(){
		avatarView = (MsgRoundAngleImageView)findViewById(R.id.image);
		nicknameView = (TextView)findViewById(R.id.nickname);
		infoLayout = (LinearLayout) findViewById(R.id.info);
		titleView = (TextView)findViewById(R.id.title);
		receiveTimeView = (TextView)findViewById(R.id.msg_receive_time);
		textDetailView = (TextView)findViewById(R.id.textdetail);
		collTimeView = (TextView)findViewById(R.id.coll_time);
		lineView = (TextView) findViewById(R.id.line);
		groupNameView = (TextView) findViewById(R.id.groupname);
	}

	private void fillViews(){
		if(!TextUtils.isEmpty(title)){
			avatarView.setImageResource(R.drawable.qmen);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
			infoLayout.setVisibility(View.GONE);
			receiveTimeView.setVisibility(View.GONE);
		}else{
			titleView.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);
			receiveTimeView.setVisibility(View.VISIBLE);
			avatarView.bind(from, avatarLoader.getDisplayName(from));
			String nickname = avatarLoader.getDisplayName(from);
			nicknameView.setText(nickname);
			receiveTimeView.setText(time);
		}
		textDetailView.setText(textDetail);
		// "colltime" must be a decimal string of milliseconds since the epoch; a null or
		// non-numeric value makes Long.parseLong throw NumberFormatException out of onCreate.
		long timeLong = Long.parseLong(collTime);
		String timeString = DateUtils.formatDate(new Date(timeLong), "-");
		// An empty formatted string leaves the save-time view with its layout text.
		if(!TextUtils.isEmpty(timeString)){
			collTimeView.setText(timeString);
		}
		// The group row and its divider line become visible only when a group name was passed.
		if(groupName != null){
			groupNameView.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			groupNameView.setText(groupName);
		}
	}

	/*单击事件*/
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
			
		}
	}

}
