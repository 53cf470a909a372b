/*
 * Builds a labelled phone-number row with call and SMS icons whose click handlers act on the
 * stored number. getView inflates the row, binds the text and both handlers, and hides the icons
 * when the shown number is empty.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class TelephoneInfoEntry extends BaseSelfControlInfoEntry {

	private TextView titleTv;
	private TextView valueTv;
	private ImageView callIv;


	private ImageView smsIv;
	private String name;
	private String value;

	public TelephoneInfoEntry(String name, String value, Context mContext) {

		this.name = name;
		this.value = value;
		this.mContext = mContext;
	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_tp, null);
		titleTv = (TextView) v.findViewById(R.id.sci_tp_title);
		valueTv = (TextView) v.findViewById(R.id.sci_tp_value);
		callIv = (ImageView) v.findViewById(R.id.sci_tp_calliv);
		smsIv = (ImageView) v.findViewById(R.id.cit_sms_iv);

		titleTv.setText(name);
		valueTv.setText(value);

		titleTv.getPaint().setFakeBoldText(true);

		callIv.setOnClickListener(mOnClickListener);
		
		smsIv.setOnClickListener(mSMSClickListener);
		
		// 没有号码时隐藏拨号和短信按钮
		if(valueTv == null || valueTv.getText().length() < 1){
			callIv.setVisibility(View.GONE);
			smsIv.setVisibility(View.GONE);
		}
		return v;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 拨号
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call without a confirmation screen, which Android allows only
			// when the app holds the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + value));
			mContext.startActivity(callIntent);
		}
	};
	
	
	/**
	 * 发短信
	 */
	private View.OnClickListener mSMSClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // The smsto scheme with ACTION_SENDTO opens a messaging app with this number filled
			 // in as the recipient.
			 Uri smsToUri = Uri.parse("smsto:"+value);  
			 Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
	         mContext.startActivity(intent);  
			
		}
	};

}
