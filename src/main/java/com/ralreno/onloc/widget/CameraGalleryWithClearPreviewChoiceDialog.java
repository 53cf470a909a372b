/*
 * Shows a three-item choice dialog for an image slot: take a photo, clear the current picture, or
 * preview. The tapped index drives a built-in action in show(). After that, every listener added
 * through addOnChoiceClickListener receives the index and the current fromViewName. Clearing
 * recycles the held bitmap, resets the ImageView and removes the slot's entry from the picPathMap
 * the caller passed in, so the caller's map changes in place.
 */
package com.ralreno.onloc.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CameraPathHelper;

public class CameraGalleryWithClearPreviewChoiceDialog {
	
	/**
	 * The three constants equal the list positions that arrive as which in the click handler and
	 * are passed on to listeners.
	 */
	public static int CAMERA = 0;
	public static int CLEAR_PIC = 1;
	public static int PREVIEW_PIC = 2;
	
	private BaseActivity mContext;
	private ImageView imageView;
	private Bitmap bitmap;
	private String fromViewName;

	private HashMap<String,String> picPathMap;
	
	private List<OnChoiceClickListener> mOnChoiceClickListeners;
	
	/**
	 * Leaves fromViewName and picPathMap null. The intent extra is skipped until setFromViewName
	 * is called, and clearing never touches a map.
	 */
	public CameraGalleryWithClearPreviewChoiceDialog(BaseActivity context, ImageView imageView, Bitmap bitmap) {
		this.mContext = context;
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	
	public CameraGalleryWithClearPreviewChoiceDialog(BaseActivity context, ImageView imageView, Bitmap bitmap, String fromViewName, HashMap<String,String> picPathMap) {
		this.mContext = context;
		this.imageView = imageView;
		this.bitmap = bitmap;
		this.fromViewName = fromViewName;
		this.picPathMap = picPathMap;
	}
	
	public void show() {
		ContextThemeWrapper ctw = new ContextThemeWrapper( 
				mContext, android.R.style.Theme_Light);
		
		String[] items = new String[] {
			mContext.getString(R.string.w_camera),
			mContext.getString(R.string.w_clear_pic),
			mContext.getString(R.string.more_image_preview)
		};
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ctw, android.R.layout.simple_list_item_1, items);

		final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		
		builder.setTitle(mContext.getString(R.string.w_camera_gallery_dialog_title));
		// Passing -1 means no item starts checked, so the handler runs once for the tapped row.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// The extra is written onto the hosting activity's own intent, where code that
				// reads that intent after the photo result can see which slot started the choice.
				if (!StringUtil.isNull(fromViewName)) {
					mContext.getIntent().putExtra("fromViewName", fromViewName);
				}
				
				switch (which) {
				case 0:
					CameraPathHelper.takePhoto(mContext, BaseActivity.CAMERA_RESULT_CODE);
					break;
				case 1:
					if(bitmap != null && !bitmap.isRecycled()){  
					    bitmap.recycle();  
					}
					
					imageView.setImageResource(R.drawable.w_common_add_photo_a);
					
					if (!StringUtil.isNull(fromViewName) && picPathMap != null) {
						picPathMap.remove(fromViewName);
					}
					break;
				// Preview (index 2) has no built-in action here; only the listeners react to it.
				default:
					break;
				}
				
				// Listeners run after the built-in action, in registration order, for every
				// choice.
				if (mOnChoiceClickListeners != null) {
					for (OnChoiceClickListener occl: mOnChoiceClickListeners) {
						occl.onClicked(which, fromViewName);
					}
				}
			}
		}).show();
	}

	public String getFromViewName() {
		return fromViewName;
	}


	public void setFromViewName(String fromViewName) {
		this.fromViewName = fromViewName;
	}
	
	public void addOnChoiceClickListener(OnChoiceClickListener occl) {
		if (mOnChoiceClickListeners == null) {
			mOnChoiceClickListeners = new ArrayList<OnChoiceClickListener>();
		}
		mOnChoiceClickListeners.add(occl);
	}
	
	public interface OnChoiceClickListener {
		public void onClicked(int choice, String fromViewName);
	}
	
}
