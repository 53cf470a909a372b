/*
 * Entry bar for the friend circle that shows one of three states: a notifier's avatar with text,
 * text alone, or nothing. setNotification stores the inputs and posts refreshNotification to
 * handler, so the views change on the thread that built the bar even when the call comes from
 * elsewhere.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.StringUtils;

public class FriendCircleEntryBar extends LinearLayout {
	public TextView notiText;
	public FrameLayout notiFrame;
	public HeadImageView notiAvatar;
	public RelativeLayout rootLayout;
	private String notiMobile = "";
	private boolean showNotiText = false;
	
	@SuppressLint("NewApi")
	public FriendCircleEntryBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public FriendCircleEntryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public FriendCircleEntryBar(Context context) {
		super(context);
		initView();
	}
		
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.friendcircle_entry_bar, this);
		rootLayout = (RelativeLayout) findViewById(R.id.friendcircle_bar_root);
		notiText = (TextView) findViewById(R.id.friendcircle_bar_text_noti_fl);
		notiFrame = (FrameLayout) findViewById(R.id.friendcircle_bar_noti_fl);
		notiAvatar = (HeadImageView) findViewById(R.id.friendcircle_bar_noti_avatar);
	}
	
	/**
	 * The context argument is not used. myBlog only matters when notiMobile is empty.
	 */
	public void setNotification(Context context, boolean myBlog, String notiMobile) {
		this.notiMobile = notiMobile;
		showNotiText = myBlog;
		handler.post(updateRunnable);
	}
	
	private void refreshNotification() {
		// A non-empty notifier number wins: text, frame and avatar all show, with the avatar
		// loaded for that number.
		if (!StringUtils.isEmpty(notiMobile)) {
			notiText.setVisibility(View.VISIBLE);
			notiFrame.setVisibility(View.VISIBLE);
			notiAvatar.setVisibility(View.VISIBLE);
			notiAvatar.setMobile(notiMobile);
		} else if (showNotiText) {
			notiText.setVisibility(View.VISIBLE);
			notiFrame.setVisibility(View.GONE);
			notiAvatar.setVisibility(View.GONE);
		} else {
			notiText.setVisibility(View.GONE);
			notiFrame.setVisibility(View.GONE);
			notiAvatar.setVisibility(View.GONE);
		}
	}
	

	
	/**
	 * Created when the bar is built, so the posted refresh runs on that thread's looper.
	 */
	final Handler handler = new Handler();
	final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			refreshNotification();
		}
	};
}
