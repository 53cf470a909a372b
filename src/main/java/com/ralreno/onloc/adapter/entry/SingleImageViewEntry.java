/*
 * Inflates a row holding a single image and exposes that image view through its getter, so callers
 * can set its picture or handlers after getView. The getter returns null until getView has run,
 * and each later getView call replaces it with the newest row's view.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/**
 * 在一行进行显示的图片
 * 
 */
public class SingleImageViewEntry extends BaseSelfControlInfoEntry {

	private ImageView icau_complete_iv;
	private LinearLayout valueLL;

	public ImageView getIcau_complete_iv() {
		return icau_complete_iv;
	}

	public void setIcau_complete_iv(ImageView icau_complete_iv) {
		this.icau_complete_iv = icau_complete_iv;
	}

	public SingleImageViewEntry(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_sinimage, null);
		icau_complete_iv = (ImageView) v
				.findViewById(R.id.icau_complete_iv);
		return v;
	}
}
