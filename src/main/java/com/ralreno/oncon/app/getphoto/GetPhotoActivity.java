/*
 * Lets a caller pick one image, from the image picker activity or the camera as the "source" extra
 * selects, and delivers its path through GetPhoto.returnPhoto. onCreate resets the static
 * ImageSelection state and starts the picker with request code 200100, or starts the camera
 * through CameraPathHelper. onActivityResult then reads the result from
 * CameraPathHelper.getPhotoPath or ImageSelection.getSelectedImages. Each delivered path goes
 * through returnPhotoAndFinish, which closes the activity once delivery is done.
 */
package com.ralreno.oncon.app.getphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ralreno.core.util.js.GetPhoto;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.File;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.CameraPathHelper;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.StringListHolder;
import unnamed.StringUtils;

public class GetPhotoActivity extends BaseActivity {

	/**
	 * Holds the "rate" extra, defaulting to "1"; it is forwarded to the picker and decides whether
	 * a camera photo goes through ThumbnailUtils.
	 */
	String rate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_getphoto);

		String source = getIntent().getStringExtra("source");
		rate = getIntent().getStringExtra("rate");
		// A missing or empty source becomes "0"; any value other than "0", "1" or "2" starts
		// nothing.
		if (TextUtils.isEmpty(source)) {
			source = "0";
		}
		if (TextUtils.isEmpty(rate)) {
			rate = "1";
		}
		if ("0".equalsIgnoreCase(source)) {
			// ImageSelection keeps its selection in static state, so it is cleared here; otherwise
			// an earlier pick could come back from getSelectedImages.
			ImageSelection.clearSelected();
			ImageSelection.allImages.clear();
			ImageSelection.currentFolderName = "";
			Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
			intent.putExtra("need_select", 1);
			intent.putExtra("show_limit_num", "1");
			intent.putExtra(
					"channel",
					"jsapi_getphoto");
			intent.putExtra(
					"showVideo",
					false);
			intent.putExtra("rate", rate);
			startActivityForResult(intent, 200100);
		} else if ("1".equalsIgnoreCase(source)) {
			ImageSelection.clearSelected();
			ImageSelection.allImages.clear();
			ImageSelection.currentFolderName = "";
			Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
			intent.putExtra("need_select", 1);
			intent.putExtra("show_limit_num", "1");
			intent.putExtra(
					"channel",
					"jsapi_getphoto");
			// Same launch as source "0" except that the picker's camera entry is turned off.
			intent.putExtra("showCamera", false);
			intent.putExtra(
					"showVideo",
					false);
			intent.putExtra("rate", rate);
			startActivityForResult(intent, 200100);
		} else if ("2".equalsIgnoreCase(source)) {
			// Request code 1 comes back to the camera branch of onActivityResult, which also
			// accepts 1001.
			CameraPathHelper.takePhoto(GetPhotoActivity.this, 1);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StringListHolder.list.clear();
		ImageSelection.allImages.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// Camera result: with rate "1" the photo at getPhotoPath is passed to ThumbnailUtils
			// as both arguments; if the file is missing, a failure toast is shown and nothing is
			// returned.
			if (requestCode == 1
					|| requestCode == 1001) {
				String path = CameraPathHelper.getPhotoPath();
				File pic = new File(path);
				if(pic != null &&  pic.exists() && "1".equals(rate)) {
					ThumbnailUtils.createImageThumbnail(path, path,
							1, false);
				}
				if(pic != null && !pic.exists()) {
					toastToMessage(getString(R.string.camera) + getString(R.string.fail));
					return;
				}
				returnPhotoAndFinish(path);
			} else if (requestCode == 3) {
				if(resultCode == RESULT_OK){
					String imagepath = data.getStringExtra("imagepath");
					returnPhotoAndFinish(imagepath);
					
				}
			}
			// Only the first selected item is used, and only if its file exists. With
			// originalSelected its own path is returned. Otherwise a new path such as
			// ".../oncon/photos/camera_<current millis>.jpg" is built, passed to ThumbnailUtils
			// with the picked path, and that new path is returned.
			if (200100 == requestCode) {
				List<ImageItem> lists = ImageSelection.getSelectedImages();
				if (lists != null && lists.size() > 0) {
					ImageItem item = lists.get(0);
					if(item != null && !StringUtils.isEmpty(item.imagePath) && new File(item.imagePath).exists()) {
						if(item.originalSelected){
							returnPhotoAndFinish(item.imagePath);
						}else {
							String sdPath = Environment.getExternalStorageDirectory() + "/" + AppConfig2.appDirName
									+ "/oncon/photos/camera_" + System.currentTimeMillis()
									+ ".jpg";
							ThumbnailUtils.createImageThumbnail(sdPath, item.imagePath,
									1, false);
							returnPhotoAndFinish(sdPath);
						}
					}
					StringListHolder.list.clear();
					ImageSelection.allImages.clear();
				} 
			}
		} else if(resultCode == -1004) {
			// special result code from the picker: hand back an empty path
			returnPhotoAndFinish("");
			finish();
		} else {
			// Any other result code, such as a cancel, closes the activity without calling
			// returnPhoto.
			finish();
		}
	}
	/**
	 * returnPhoto runs on a new thread so the UI thread is not blocked. Hiding the dialog and
	 * finishing are posted back to the UI thread, so the activity closes only after the path has
	 * been handed over.
	 */
	private void returnPhotoAndFinish(final String path) {
		showProgressDialog(R.string.dealing_image, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetPhoto.getInstance(GetPhotoActivity.this, null).returnPhoto(path);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						GetPhotoActivity.this.finish();
					}
				});
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
