package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * A titled edit box. type tells what is typed: "1" and "2" free text over several lines, "3" a
 * mobile number, "4" a telephone number, "5" an email address; null or any other value one line
 * of text. length caps the characters typed (null, 0 or less: no cap); setLines fixes the height of
 * the box in lines.
 */
public class SimpleEditTextEntry extends BaseSelfControlInfoEntry {

	private String name;
	private String value;
	private String tagId;
	private String type;
	private Integer length;
	private int lines;

	private TextView titleTv;
	private EditText valueEt;

	public SimpleEditTextEntry(String name, String value, String tagId, Context mContext, String type, Integer length) {
		this.name = name;
		this.value = value;
		this.tagId = tagId;
		this.mContext = mContext;
		this.type = type;
		this.length = length;
	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.w_selfcontrol_info_et, null);
		titleTv = (TextView) v.findViewById(R.id.sci_et_title);
		valueEt = (EditText) v.findViewById(R.id.sci_et_value);
		titleTv.setText(name);
		titleTv.getPaint().setFakeBoldText(true);
		if ("1".equals(type) || "2".equals(type)) {
			valueEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			valueEt.setSingleLine(false);
			valueEt.setMinLines(3);
		} else if ("3".equals(type) || "4".equals(type)) {
			valueEt.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if ("5".equals(type)) {
			valueEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		if (lines > 0) {
			valueEt.setSingleLine(false);
			valueEt.setLines(lines);
		}
		if (length != null && length.intValue() > 0) {
			valueEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length.intValue()) });
		}
		if (name != null) {
			valueEt.setHint(name.replace(" ", ""));
		}
		valueEt.setText(value);
		return v;
	}

	/** Shows the box lines high, as several lines of free text. */
	public void setLines(int lines) {
		this.lines = lines;
		if (valueEt != null) {
			valueEt.setSingleLine(false);
			valueEt.setLines(lines);
		}
	}

	public String getName() {
		return name;
	}

	/** Also shows the value once the view is built. */
	public void setValue(String value) {
		this.value = value;
		if (valueEt != null) {
			valueEt.setText(value);
		}
	}

	public String getTagId() {
		return tagId;
	}

	public String getType() {
		return type;
	}

	public Integer getLength() {
		return length;
	}

	public TextView getTitleTv() {
		return titleTv;
	}

	public EditText getValueEt() {
		return valueEt;
	}
}
