/*
 * Shows a themed single-choice dialog whose only listed item starts the camera for a full-size
 * photo. Picking an item dismisses the dialog and copies fromViewName, if set, into the host
 * activity's intent extras. The chosen branch then launches an activity for result on the host
 * BaseActivity.
 */
package com.ralreno.onloc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ArrayAdapter;

import com.ralreno.oncon.R;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.common.util.StringUtil;

import java.io.File;

import unnamed.AppConfig2;
import unnamed.ImageUtils;

public class CameraGalleryChoiceDialog {
	private BaseActivity mContext ;
	/**
	 * Read only when an item is clicked, so setFromViewName may be called any time before the user
	 * picks.
	 */
	private String fromViewName;



	public CameraGalleryChoiceDialog(BaseActivity context) {
		this.mContext=context;
	}

	public void show(){
		Context wrapContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
        String[] data = new String[]{mContext.getString(R.string.w_camera)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(wrapContext,android.R.layout.simple_list_item_1,data);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapContext);
        builder.setTitle(mContext.getString(R.string.w_camera_gallery_dialog_title))
		.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(!StringUtil.isNull(fromViewName)){
							mContext.getIntent().putExtra("fromViewName", fromViewName);
						}
						
						switch(which){
						case 0:{
							// The target file is created and its path stored with setImagePath
							// before the camera starts, so the activity already holds the path
							// when CAMERA_RESULT_CODE returns. EXTRA_OUTPUT asks the camera to
							// write the picture into that file.
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							File image = ImageUtils.createTempFile(mContext);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
							Log.d(AppConfig2.logTag, "文件路径:" + image.getAbsolutePath());
							mContext.setImagePath(image.getAbsolutePath());
							mContext.startActivityForResult(intent, BaseActivity.CAMERA_RESULT_CODE);
							break;
						}case 1:{
							Intent intent = new Intent("android.intent.action.GET_CONTENT", null); 
							intent.setType("image/*"); 
							mContext.startActivityForResult(intent, BaseActivity.GALLERY_RESULT_CODE);
							break;
						}
						}// end of inner switch
					}
				}).show(); // end of builder
	}

	public String getFromViewName() {
		return fromViewName;
	}

	public void setFromViewName(String fromViewName) {
		this.fromViewName = fromViewName;
	}
	
	
}
