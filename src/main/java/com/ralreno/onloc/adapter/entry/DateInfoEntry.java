/*
 * Builds a labelled date field whose value can be typed in or chosen from a date picker opened by
 * the icon beside it. The constructor keeps the label, the initial value and a tag id. getView
 * inflates the row, and the picker writes the chosen date straight into the edit text. Edits stay
 * in that edit text: getValue returns the stored value unless setValue is called, so callers read
 * the current text through getValueEt.
 */
package com.ralreno.onloc.adapter.entry;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.Calendar;

public class DateInfoEntry extends BaseSelfControlInfoEntry {
	private String name;
	private String value;
	private String	tagId;
	
	private TextView titleTv;
	private EditText valueEt;
	private ImageView callIv;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker always opens on the current date, not on the value already in the field.
			Calendar c = Calendar.getInstance();    
			new DatePickerDialog(mContext,    
					new DatePickerDialog.OnDateSetListener() {    
						public void onDateSet(DatePicker dp, int year,    
								int month, int dayOfMonth) {  
							// DatePicker months run from 0 to 11, hence month+1. Fields are not
							// zero-padded, so month 2 and day 5 are written as "-3-5" after the
							// year.
							valueEt.setText(year + "-" + (month+1) + "-" + dayOfMonth);
						}    
			},        
			c.get(Calendar.YEAR), // 传入年份    
			c.get(Calendar.MONTH), // 传入月份    
			c.get(Calendar.DAY_OF_MONTH) // 传入天数    
			).show();
		}
	};
	
	public DateInfoEntry(String name, String value, String tagId, Context context){
		this.name = name;
		this.value = value;
		this.tagId = tagId;
		this.mContext = context;
	}
	
	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.w_selfcontrol_info_date, null);
		titleTv = (TextView) v.findViewById(R.id.sci_date_title);
		valueEt = (EditText) v.findViewById(R.id.sci_date_value);
		callIv = (ImageView) v.findViewById(R.id.sci_date_change_iv);
		
		titleTv.setText(name);
		valueEt.setText(value);
		callIv.setOnClickListener(mOnClickListener);
		// The hint is the label with every space removed, e.g. "Start Day" becomes "StartDay".
		valueEt.setHint(name.replace(" ", ""));
		titleTv.getPaint().setFakeBoldText(true);
		return v;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public EditText getValueEt() {
		return valueEt;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
