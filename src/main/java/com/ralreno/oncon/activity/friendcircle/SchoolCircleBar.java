/*
 * A bar view that inflates school_circle_bar into itself from each of its three constructors and,
 * when bar_layout is tapped, opens the Weex page at WeexPageUrls.MY_SCHOOL_URL through the
 * WeexManager singleton.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;

import unnamed.WeexPageUrls;
import unnamed.WeexManager;

public class SchoolCircleBar extends RelativeLayout {

	public SchoolCircleBar(Context context) {
		super(context);
		initViews();
	}

	public SchoolCircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@SuppressLint("NewApi")
	public SchoolCircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	public void initViews(){
		// Inflating with this as the parent lets bar_layout be found right after.
		LayoutInflater.from(getContext()).inflate(R.layout.school_circle_bar, this);
		
		findViewById(R.id.bar_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WeexManager.getInstance().openWeexPage(WeexPageUrls.MY_SCHOOL_URL);
			}
		});
	}
	

}
