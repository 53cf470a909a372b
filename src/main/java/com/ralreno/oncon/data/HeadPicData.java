/*
 * Groups a mobile key, its target ImageView and the bitmap to show there.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 头像对象
 *
 */
public class HeadPicData {
	
	public String mobile;
	public ImageView iv;
	public Bitmap bm;

}
