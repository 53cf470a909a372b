/*
 * Builds a labelled read-only text row whose look depends on a style code: 0 keeps the divider, 1
 * hides it, 2 shows a location icon, and 3 shows an email icon that opens a mail chooser. The
 * constructors only store data. getView inflates the row and applies the style, and setValue
 * updates the shown text once the row exists. A location click handler can be attached only after
 * getView has run with style 2 or 3, because the icon view is looked up there.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 简单的textView控件
 * 
 * 
 */
public class SimpleTextViewEntry extends BaseSelfControlInfoEntry {

	private TextView titleTv;
	private TextView valueTv;
	/** 位置或电子邮件按钮 */
	private ImageView latitudeIv;
	private String name;
	private String value;
	private int style = 0;// 样式 0 分割线类型 1不分割类型 2位置 3邮箱

	/**
	 * Only styles 0 and 1 have named codes; the location and email styles use the literals 2 and
	 * 3.
	 */
	public static final int SPLIT = 0;
	public static final int NO_SPLIT = 1;

	/**
	 * 创建指定样式
	 * 
	 * @param name
	 * @param value
	 * @param mContext
	 * @param style
	 *            样式
	 */
	public SimpleTextViewEntry(String name, String value, Context mContext,
			int style) {
		this.name = name;
		this.value = value;
		this.mContext = mContext;
		this.style = style;
	}

	/**
	 * 默认分割线样式
	 * 
	 * @param name
	 * @param value
	 * @param mContext
	 */
	public SimpleTextViewEntry(String name, String value, Context mContext) {

		// Style keeps its field default of 0, so this row keeps its divider.
		this.name = name;
		this.value = value;
		this.mContext = mContext;

	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_tv, null);
		titleTv = (TextView) v.findViewById(R.id.sci_tv_title);
		valueTv = (TextView) v.findViewById(R.id.sci_tv_value);

		titleTv.setText(name);
		valueTv.setText(value);

		titleTv.getPaint().setFakeBoldText(true);

		// 不分割样式
		if (style == 1) {
			v.findViewById(R.id.sci_view_split).setVisibility(android.view.View.GONE);
		}

		// 位置样式
		if (style == 2) {
			latitudeIv = (ImageView) v.findViewById(R.id.sci_locv_lociv);
			latitudeIv.setImageResource(R.drawable.w_location_but);
			latitudeIv.setVisibility(android.view.View.VISIBLE);
		}

		// 邮箱样式
		if (style == 3) {
			latitudeIv = (ImageView) v.findViewById(R.id.sci_locv_lociv);
			latitudeIv.setImageResource(R.drawable.w_email_but);
			latitudeIv.setVisibility(android.view.View.VISIBLE);
			// The click reads value when tapped, so a later setValue changes the recipient.
			latitudeIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 启动邮箱
					Intent i = new Intent();
					// ACTION_SEND with the message/rfc822 type offers apps that handle email
					// messages, listed through a chooser.
					i.setAction(android.content.Intent.ACTION_SEND);
					i.setType("message/rfc822");
					// EXTRA_EMAIL is defined to take a String array.
					i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { value }); // 收件人
					mContext.startActivity(Intent.createChooser(i, "发送邮件..."));

				}
			});
		}

		return v;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public TextView getValueTv() {
		return valueTv;
	}

	public void setValueTv(TextView valueTv) {
		this.valueTv = valueTv;
	}

	public void setValue(String value) {
		this.value = value;
		// Before getView the view is null, so only the stored value changes and getView shows it
		// later.
		if (valueTv != null) {
			valueTv.setText(value);
		}
	}

	public void setLocBtnOnClickListener(View.OnClickListener listener) {
		// latitudeIv is assigned only in getView for styles 2 and 3; calling this earlier or for
		// other styles fails with a NullPointerException.
		latitudeIv.setClickable(true);
		latitudeIv.setOnClickListener(listener);
	}
}
