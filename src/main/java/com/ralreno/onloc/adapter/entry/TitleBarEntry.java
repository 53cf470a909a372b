/*
 * Inflates a section heading row and shows the stored text in it. The text is fixed at
 * construction because there is no setter, and each getView call builds a fresh heading view.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class TitleBarEntry  extends BaseSelfControlInfoEntry{
	
	private TextView titleTv;
	private String value;
	
	public TitleBarEntry(String value,Context mContext){
		this.value = value;
		this.mContext = mContext;
	}

	@Override
	public View getView() {

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_tb, null);
		titleTv = (TextView) v.findViewById(R.id.sci_tb_title);

		titleTv.setText(value);
		return v;
	}

	public String getValue(){
		return value;
	}

}
