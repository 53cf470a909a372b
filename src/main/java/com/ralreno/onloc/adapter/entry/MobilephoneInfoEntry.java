/*
 * Shows a labelled phone number with call and message icons, and hides both icons when the number
 * is empty. Each getView call inflates a new row. The listeners read the value field when clicked
 * and pass it to the dialer as a tel: URI or to a messaging app as an smsto: URI.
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

public class MobilephoneInfoEntry extends BaseSelfControlInfoEntry {
	private String name;
	private String value;
	
	private TextView titleTv;
	private TextView valueTv;
	private ImageView callIv;
	private ImageView smsIv;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This direct call action places the call immediately and needs the call permission.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + value));
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener mSMSClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// ACTION_SENDTO opens a messaging app addressed to the number without sending
			// anything.
			Uri uri = Uri.parse("smsto:" + value);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			mContext.startActivity(intent);  
		}
	};
	
	public MobilephoneInfoEntry(String name, String value, Context context){
		this.name = name;
		this.value = value;
		this.mContext = context;
	}
	
	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.w_selfcontrol_info_mp, null);
		titleTv = (TextView) v.findViewById(R.id.sci_mp_title);
		valueTv = (TextView) v.findViewById(R.id.sci_mp_value);
		callIv = (ImageView) v.findViewById(R.id.sci_mp_call_iv);
		smsIv = (ImageView) v.findViewById(R.id.sci_mp_sms_iv);
		
		titleTv.setText(name);
		valueTv.setText(value);
		titleTv.getPaint().setFakeBoldText(true);
		callIv.setOnClickListener(mOnClickListener);
		smsIv.setOnClickListener(mSMSClickListener);
		
		// This must run after setText. The length is that of the displayed text, so a null or
		// empty value gives 0, and GONE removes both icons from the layout.
		if(valueTv == null || valueTv.length()<1){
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

}
