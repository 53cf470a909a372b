/*
 * Builds a customer header row with a photo, a name and a mobile number, plus two icons that pass
 * the number to the dialer and to a messaging app. The constructor stores the data and the
 * context. getView inflates a fresh row on each call and attaches listeners that read the mobile
 * number only when an icon is clicked.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class CustomerInfoTileEntry extends BaseSelfControlInfoEntry {
	private String name;
	private String mobilePhone;
	
	private Bitmap bitmap;
	
	private ImageView photoIv;
	private TextView nameTv;
	private TextView mobileTv;
	private ImageView callIv;
	private ImageView smsIv;
	
	/**
	 * Starts a direct call with a tel: URI through mContext. This action needs the call permission
	 * on the device.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobilePhone));    
			mContext.startActivity(intent);    
		}
	};

	private View.OnClickListener mSMSClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number;
			// nothing is sent automatically.
			Uri uri = Uri.parse("smsto:" + mobilePhone);    
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);     
			mContext.startActivity(intent);  
		}
	};
	
	public CustomerInfoTileEntry(String name, String mobilePhone, Bitmap bitmap, Context context){
		this.name = name;
		this.mobilePhone = mobilePhone;
		this.bitmap = bitmap;
		this.mContext = context;
	}
	
	@Override
	public View getView() {
		// Each call inflates a new row and rebinds the view fields, so those fields always refer
		// to the most recently returned view.
		View v = LayoutInflater.from(mContext).inflate(R.layout.w_cust_info_title, null);
		photoIv = (ImageView) v.findViewById(R.id.cit_photo_iv);
		nameTv = (TextView) v.findViewById(R.id.cit_name_tv);
		mobileTv = (TextView) v.findViewById(R.id.cit_mobile_tv);
		callIv = (ImageView) v.findViewById(R.id.cit_mobilecall_iv);
		smsIv = (ImageView) v.findViewById(R.id.cit_sms_iv);
		
		// A null bitmap falls back to the default customer icon.
		if(bitmap != null){
			photoIv.setImageBitmap(bitmap);
		}else{
			photoIv.setImageResource(R.drawable.w_ic_cus_list);
		}
		
		nameTv.setText(name);
		mobileTv.setText(mobilePhone);
		callIv.setOnClickListener(mOnClickListener);
		smsIv.setOnClickListener(mSMSClickListener);
		// Fake bold thickens the text through the paint, so no bold font is needed.
		nameTv.getPaint().setFakeBoldText(true);
		mobileTv.getPaint().setFakeBoldText(true);
		
		return v;
	}

	public String getName() {
		return name;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}
	 
}
