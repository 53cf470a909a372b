/*
 * Shows a two-item dialog for an image slot. Item 0 starts capture through CameraPathHelper. Item
 * 1 clears the slot: it recycles the bitmap, restores the add-photo drawable on the ImageView and
 * removes the slot's entry from picPathMap. After the built-in action, each registered
 * OnChoiceClickListener is told the chosen index, in the order added.
 */
package com.ralreno.onloc.widget;

import android.app.AlertDialog;
import android.content.Context;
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

public class CameraGalleryWithClearChoiceDialog {
	private BaseActivity mContext ;
	private String fromViewName;
	private Bitmap bitmap;
	private ImageView iv;
	/**
	 * Maps slot names to picture paths; the entry keyed by fromViewName is removed on clear. The
	 * three-argument constructor leaves it null, and clearing then skips the map.
	 */
	private HashMap<String, String> picPathMap;
	public static int CAMERA = 0;
	public static int IMAGE_LIB = 1;
	public static int CLEAR_PIC = 2;

	public interface OnChoiceClickListener {
		/**
		 * click call back
		 * 0 ,camera
		 * 1 ,clear
		 * @param which
		 */
		public void onClicked(int which);
	}
	
	private List<OnChoiceClickListener> mOnChoiceClickListeners;
	
	public CameraGalleryWithClearChoiceDialog(BaseActivity context,ImageView iv,Bitmap bitmap,String fromViewName,HashMap<String,String> picPathMap) {
		this.mContext=context;
		this.iv = iv;
		this.bitmap = bitmap;
		this.fromViewName = fromViewName;
		this.picPathMap = picPathMap;
	}

	public CameraGalleryWithClearChoiceDialog(BaseActivity context,ImageView iv,Bitmap bitmap) {
		this.mContext=context;
		this.iv = iv;
		this.bitmap = bitmap;
	}
	
	public void show(){
		Context wrapContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
        String[] data = new String[]{mContext.getString(R.string.w_camera),mContext.getString(R.string.w_clear_pic)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapContext,android.R.layout.simple_list_item_1,data);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapContext);
        builder.setTitle(mContext.getString(R.string.w_camera_gallery_dialog_title))
		.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The slot name is put in the host intent's extras before either action
						// runs, so it is already there when the camera is launched.
						if(!StringUtil.isNull(fromViewName)){
							mContext.getIntent().putExtra("fromViewName", fromViewName);
						}
						
						switch(which){
						case 0:{
							CameraPathHelper.startCameraCapture(mContext, BaseActivity.CAMERA_RESULT_CODE);
							break;
						}case 1:{
							// Recycles only a bitmap that exists and is not yet recycled, then
							// points the ImageView at the placeholder resource.
							if(bitmap!= null && !bitmap.isRecycled()){
								bitmap.recycle();
							}
							iv.setImageResource(R.drawable.w_common_add_photo_a);
							if(!StringUtil.isNull(fromViewName) && picPathMap != null){
								picPathMap.remove(fromViewName);
							}
							break;
						}
						}// end of inner switch
						
						// Listeners run after the built-in handling, so on a clear they see the
						// ImageView already reset and the map entry gone.
						if(mOnChoiceClickListeners != null){
							for(OnChoiceClickListener l : mOnChoiceClickListeners){
								l.onClicked(which);
							}
						}
						
					}
				}).show(); // end of builder
	}

	public String getFromViewName() {
		return fromViewName;
	}

	public void setFromViewName(String fromViewName) {
		this.fromViewName = fromViewName;
	}
	public void addOnChoiceClickListener(OnChoiceClickListener l){
		// The list is created on first registration; a listener added twice is called twice.
		if(mOnChoiceClickListeners == null){
			mOnChoiceClickListeners = new ArrayList<CameraGalleryWithClearChoiceDialog.OnChoiceClickListener>();
		}
		mOnChoiceClickListeners.add(l);
	}
	
	
}
