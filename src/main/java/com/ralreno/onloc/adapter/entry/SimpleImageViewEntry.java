/*
 * Shows a bold title over up to three scalable images. The first constructor supplies a ready
 * bitmap with an optional local path. The second supplies a TaskFeedback whose three picture paths
 * fill the three views. getView picks the main image in this order: bitmap, then feedback path,
 * then resource id, then a no-photo drawable. Setters that touch views only reach the screen after
 * getView has run.
 */
package com.ralreno.onloc.adapter.entry;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.ImageUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.entry.TaskFeedback;
import com.ralreno.onloc.widget.ScaleImageView;

/**
 * 图片显示控件
 */
public class SimpleImageViewEntry extends BaseSelfControlInfoEntry {
	private String title;
	private ScaleImageView valueIv;
	private ScaleImageView valueIv2;
	private ScaleImageView valueIv3;
	private int valueResourceId;

	private String tagId;
	private TextView titleTv;
	/**
	 * Size override for the main image, set through setPicSize before getView; zero keeps the
	 * layout's size.
	 */
	private int width;
	private int height;
	/** 用来添加图片的 */
	private Bitmap bitmap = null;
	private String path = null;
	private TaskFeedback taskFeedback;
	
	public SimpleImageViewEntry(String title, Bitmap bitmap, String tagId,
			String path, Context mContext) {
		super();
		this.title = title;
		this.bitmap = bitmap;
		this.mContext = mContext;
		this.tagId = tagId;
		this.path = path;
	}
	public SimpleImageViewEntry(String title, String tagId,
			TaskFeedback taskFeedback, Context mContext) {
		super();
		this.title = title;
		this.mContext = mContext;
		this.tagId = tagId;
		this.taskFeedback = taskFeedback;
	}
	@Override
	public View getView() {
		View row = LayoutInflater.from(mContext).inflate(
				R.layout.w_selfcontrol_info_iv, null);
		titleTv = (TextView) row.findViewById(R.id.sci_iv_title);
		valueIv = (ScaleImageView) row.findViewById(R.id.sci_iv_value);
		valueIv2 = (ScaleImageView) row.findViewById(R.id.sci_iv_value2);
		valueIv3 = (ScaleImageView) row.findViewById(R.id.sci_iv_value3);
		if (0 != width) {
			valueIv.getLayoutParams().width = width;
		}
		if (0 != height) {
			valueIv.getLayoutParams().height = height;
		}
		if (null != bitmap) {
			valueIv.setImageBitmap(bitmap);
			if (null != path) {
				// Records the path on the view next to the bitmap only when one was given; the
				// bitmap is shown either way.
				valueIv.setLocalPath(path);
			}
		} else if(taskFeedback!=null && !StringUtil.isNull(taskFeedback.getPicaPath())){
				// Loads the feedback's first picture; if loading returns null the view keeps its
				// layout image but still gets the local path.
				Bitmap bitmap = ImageUtil.loadFromPath(taskFeedback.getPicaPath(),50);
				if(bitmap!=null) valueIv.setImageBitmap(bitmap);
				valueIv.setLocalPath(taskFeedback.getPicaPath());
			} else if(valueResourceId!=0){
				valueIv.setImageResource(valueResourceId);
			}  else{
				valueIv.setImageResource(R.drawable.w_common_no_photo);
			}
			// The second and third views become visible only when the feedback has the matching
			// path; otherwise they keep the visibility the layout gives them.
			if(taskFeedback!=null && !StringUtil.isNull(taskFeedback.getPicaPath1())){
				valueIv2.setVisibility(View.VISIBLE);
				Bitmap bitmap = ImageUtil.loadFromPath(taskFeedback.getPicaPath1(),50);
				if(bitmap!=null) valueIv2.setImageBitmap(bitmap);
				valueIv2.setLocalPath(taskFeedback.getPicaPath1());
			} 
			
			if(taskFeedback!=null && !StringUtil.isNull(taskFeedback.getPicaPath2())){
				valueIv3.setVisibility(View.VISIBLE);
				Bitmap bitmap = ImageUtil.loadFromPath(taskFeedback.getPicaPath2(),50);
				if(bitmap!=null) valueIv3.setImageBitmap(bitmap);
				valueIv3.setLocalPath(taskFeedback.getPicaPath2());
			} 
		titleTv.setText(title);
		titleTv.getPaint().setFakeBoldText(true);
		return row;
	}

	/**
	 * Needs getView first, because valueIv is null until then; only the main image gets the
	 * listener.
	 */
	public void setPhotoOnClickListener(View.OnClickListener onClickListener) {
		valueIv.setClickable(true);
		valueIv.setOnClickListener(onClickListener);
	}

	public String getTitle() {
		return title;
	}

	public ImageView getValueIv() {
		return valueIv;
	}

	public int getValueResourceId() {
		return valueResourceId;
	}

	/**
	 * Stores the id for the next getView, where it is used only when neither a bitmap nor a
	 * feedback path is present, and shows it at once if the view exists.
	 */
	public void setValueResourceId(int valueResourceId) {
		this.valueResourceId = valueResourceId;
		if (valueIv!=null) {
			valueIv.setImageResource(valueResourceId);
		}
	}

	public void setPicSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Changes only the shown bitmap; a local path set earlier on the view stays.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (valueIv!=null){
			valueIv.setImageBitmap(bitmap);
		}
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

	/**
	 * Uses titleTv without a null check, so it may only be called after getView.
	 */
	public void setTitle(String title) {
		this.title = title;
		titleTv.setText(title);
	}

	public void setValueIv(ScaleImageView valueIv) {
		this.valueIv = valueIv;
	}
	
}
