/*
 * Shows a bold name label, an optional value text and a location button that opens
 * CustInfolocActivity for the stored coordinates. The button's listener reads the fields when it
 * is clicked, not when the row is built. Without both coordinates the label and the button are
 * hidden.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.CustInfolocActivity;
import com.ralreno.onloc.common.util.StringUtil;

public class SimpleLocationViewEntry extends BaseSelfControlInfoEntry {
	public static final int NO_SPLIT = 1;
	public static final int SPLIT = 0;
	private String name;
	private String longitude;
	private String latitude;
	/**
	 * Only sent with the coordinates to the map screen; name is what the label shows.
	 */
	private String title;
	private TextView titleTv;
	private TextView valueTv;
	private ImageView locationIv;
	private String value;
	
	public SimpleLocationViewEntry(String name, String longitude,
			String latitude, String title, Context mContext) {
		super();
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.title = title;
		this.mContext = mContext;
	}
	public SimpleLocationViewEntry(String name, String longitude,
			String latitude, String title,String value, Context mContext) {
		super();
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.title = title;
		this.mContext = mContext;
		this.value = value;
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CustInfolocActivity.class);
			/** 客户定位 */
			String[] locationString = new String[] {longitude
					+ "," + latitude + "," + title };
			// Packs one "longitude,latitude,title" string, for example "116.4,39.9,Shop", into a
			// one-element array under the extra LOCATIONS.
			intent.putExtra("LOCATIONS", locationString);
			mContext.startActivity(intent);
		}
	};
	@Override
	public View getView() {
		View row = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_locv, null);
		titleTv = (TextView) row.findViewById(R.id.sci_locv_title);
		valueTv = (TextView) row.findViewById(R.id.sci_locv_value);
		locationIv = (ImageView) row.findViewById(R.id.sci_locv_lociv);
		titleTv.setText(name);
		// The value text keeps its layout text when value is null or empty per StringUtil.isNull.
		if (!StringUtil.isNull(value)) {
			valueTv.setText(value);
		}
		locationIv.setImageResource(R.drawable.w_location_but);
		locationIv.setOnClickListener(mOnClickListener);
		/** 检查定位数据 做出相应处理 */
		if (longitude == null || longitude.length() < 1 || latitude == null
				|| latitude.length() < 1) {
			/** 没有定位数据 */
			titleTv.setVisibility(View.GONE);
			// An empty coordinate counts as missing just like null. The listener stays attached,
			// but a GONE icon receives no taps.
			locationIv.setVisibility(View.GONE);
		}
		titleTv.getPaint().setFakeBoldText(true);
		return row;
	}
	public String getName() {
		return name;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}

}
