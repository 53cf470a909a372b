/*
 * Item type constant selects image, camera, audio or scan, defaulting to image; both local paths
 * start empty, and fromViewName starts null.
 */
package com.ralreno.oncon.data;

public class ImageTextViewData {
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_CAMERA = 1;
	public static final int TYPE_AUDIO = 2;
	public static final int TYPE_SCAN = 3;
	
	public int type = TYPE_IMAGE;
	
	public String audio_localpath = "";
	
	public String image_localpath = "";
	
	public String fromViewName;
}
