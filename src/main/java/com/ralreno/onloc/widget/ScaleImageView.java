/*
 * An ImageView that opens PicPreviewActivity when tapped. It passes the path last given to
 * setLocalPath through StringUtils.convertPath.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.onloc.activity.PicPreviewActivity;

import unnamed.StringUtils;

public class ScaleImageView extends ImageView{
	private String localPath;
	/**
	 * Kept from the constructor and used both to build the preview intent and to start it.
	 */
	private Context mContext;

	public ScaleImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}


	
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init(){
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext,PicPreviewActivity.class);
				// Reads localPath at tap time, so a path set after construction applies to the
				// next tap.
				i.putExtra("localPath", StringUtils.convertPath(localPath));
				mContext.startActivity(i);
			}
		});
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}


}
