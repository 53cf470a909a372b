/*
 * Builds a form row with a bold title and a checkbox whose label is the value string; the checkbox
 * widget is exposed so callers can read its state, and tagId is only stored for them.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class SimpleCheckboxEntry extends BaseSelfControlInfoEntry{
	private String name; 
	private String value; 
	private String tagId; 
	private TextView titleTv;
	private CheckBox valueCheckbox;
	
	public SimpleCheckboxEntry(String name, String value, String tagId, Context mContext){
		this.name = name;
		this.value = value;
		this.tagId = tagId;
		this.mContext = mContext;
	}
	
	@Override
	public View getView() {
		// Each call inflates a fresh row and replaces titleTv and valueCheckbox, so the getters
		// return the widgets of the last row built.
		View row = LayoutInflater.from(mContext).inflate(R.layout.w_selfcontrol_info_checkbox, null);
		titleTv = (TextView)row.findViewById(R.id.sci_checkbox_title);
		valueCheckbox = (CheckBox)row.findViewById(R.id.sci_checkbox_value);
		titleTv.setText(name);
		// value becomes the checkbox's label, not its checked state, which starts as the layout
		// sets it.
		valueCheckbox.setText(value);
		titleTv.getPaint().setFakeBoldText(true);
		return row;
	}

	public String getName() {
		return name;
	}
	
	public String getTagId() {
			return tagId;
	}

	public void setTagId(String tagId) {
			this.tagId = tagId;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public void setTitleTv(TextView titleTv) {
		this.titleTv = titleTv;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public CheckBox getValueCheckbox() {
		return valueCheckbox;
	}

	public void setValueCheckbox(CheckBox valueCheckbox) {
		this.valueCheckbox = valueCheckbox;
	}
	
	
	
}
