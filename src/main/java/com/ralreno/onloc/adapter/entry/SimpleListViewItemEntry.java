/*
 * Builds a single clickable line with an icon, a bold title, info text and right-side text. The
 * row is inflated on the first getView and cached, so later calls return the same view. Icon, text
 * and bitmap setters only show if called before that first getView.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 这是一个单行的显示控件
 */
public class SimpleListViewItemEntry extends BaseSelfControlInfoEntry {
	private Integer iconResId;
	private Bitmap bitmap;
	private ImageView iconIv;
	private String title;
	private String info;
	private String rightText;
	private TextView titleTv;
	private TextView infoTv;
	private TextView rightTv;
	/**
	 * Cached root view; setOnClickListener uses it, so getView must come first.
	 */
	private View row;
	/**
	 * tagId and tagNumber are not shown in the row; they are carried for callers to tell rows
	 * apart.
	 */
	private int tagId;
	private String tagNumber;
	
	

	public SimpleListViewItemEntry(Integer iconResId, String title,
			String info, String rightText, Context mContext) {
		super();
		this.iconResId = iconResId;
		this.title = title;
		this.info = info;
		this.rightText = rightText;
		this.mContext = mContext;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		row.setOnClickListener(onClickListener);
	}

	@Override
	public View getView() {
		if(row==null){
			row = LayoutInflater.from(mContext).inflate(
					R.layout.w_selfcontrol_info_li, null);
			titleTv = (TextView) row.findViewById(R.id.sci_li_title_tv);
			rightTv = (TextView) row.findViewById(R.id.sci_li_right_tv);
			infoTv = (TextView) row.findViewById(R.id.sci_li_info_tv);
			iconIv = (ImageView) row.findViewById(R.id.sci_li_icon_iv);
			titleTv.setText(title);
			infoTv.setText(info);
			rightTv.setText(rightText);
			// A bitmap takes priority over the resource id; when bitmap is null, iconResId is
			// unboxed, so it must not be null then.
			if (bitmap==null) {
				iconIv.setImageResource(iconResId);
			}else {
				iconIv.setImageBitmap(bitmap);
			}
			titleTv.getPaint().setFakeBoldText(true);
		}
		return row;
	}

	public Integer getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getRightText() {
		return rightText;
	}

	public ImageView getIconIv() {
		return iconIv;
	}

	public void setIconIv(ImageView iconIv) {
		this.iconIv = iconIv;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagNumber() {
		return tagNumber;
	}

	public void setTagNumber(String tagNumber) {
		this.tagNumber = tagNumber;
	}

	public void setIconResId(Integer iconResId) {
		this.iconResId = iconResId;
	}
	
}
