package com.ralreno.onloc.adapter.entry;

import java.io.Serializable;

import android.graphics.Bitmap;

/**
 * One row of the common lists: an icon (bitmap or resource), a title, an info line, a right-hand
 * text and an optional background, plus the id and number of the record the row stands for.
 */
public class CommonListItemEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Not serialised: a bitmap does not travel in an intent extra. */
	private transient Bitmap bitmap;
	private int iconResId;
	private String title;
	private String info;
	private String rightText;
	private Integer bgResId;
	private int tagId;
	private String tagNumber;
	private String specialTag;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public Integer getBgResId() {
		return bgResId;
	}

	public void setBgResId(Integer bgResId) {
		this.bgResId = bgResId;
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

	public String getSpecialTag() {
		return specialTag;
	}

	public void setSpecialTag(String specialTag) {
		this.specialTag = specialTag;
	}
}
