package com.ralreno.onloc.widget;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen figures and drag state shared by DragGridView: whether an item is being dragged, the
 * screen density and height, and the side of one menu cell (a quarter of the screen width, for a
 * grid of four columns).
 */
public class Configure {

	public static boolean isMove = false;
	public static float screenDensity;
	public static int screenHeight;
	public static int screenWidth;
	public static int menuWidth;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenDensity = dm.density;
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		menuWidth = dm.widthPixels / 4;
	}
}
