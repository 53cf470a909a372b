/*
 * Picks one image from the image picker activity or the camera, as the "source" extra selects, and
 * passes its path to GetPhotoFile.returnPhoto. Picker launches are tagged with the channel
 * "jsapi_getphotofile" and share the static ImageSelection state, which is reset before each
 * launch and read back in onActivityResult. Camera shots are found through
 * CameraPathHelper.getPhotoPath. Each delivered path goes through returnPhotoAndFinish, which
 * finishes the activity after delivery.
 */
package com.ralreno.oncon.app.getphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ralreno.core.util.js.GetPhotoFile;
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

public class GetPhotoFileActivity extends BaseActivity {

	/**
	 * The "rate" extra, "1" when absent; a camera photo is run through ThumbnailUtils only when
	 * this equals "1".
	 */
	String rate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_getphoto);

		String source = getIntent().getStringExtra("source");
		rate = getIntent().getStringExtra("rate");
		// An empty or missing source is treated as "0"; values other than "0", "1" and "2" launch
		// nothing, leaving the activity open.
		if (TextUtils.isEmpty(source)) {
			source = "0";
		}
		if (TextUtils.isEmpty(rate)) {
			rate = "1";
		}
		if ("0".equalsIgnoreCase(source)) {
			// Static selection data is cleared first, because onActivityResult takes whatever
			// ImageSelection.getSelectedImages returns.
			ImageSelection.clearSelected();
			ImageSelection.allImages.clear();
			ImageSelection.currentFolderName = "";
			Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
			intent.putExtra("need_select", 1);
			intent.putExtra("show_limit_num", "1");
			intent.putExtra(
					"channel",
					"jsapi_getphotofile");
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
					"jsapi_getphotofile");
			// The only difference from source "0": the picker is told to hide its camera option.
			intent.putExtra("showCamera", false);
			intent.putExtra(
					"showVideo",
					false);
			intent.putExtra("rate", rate);
			startActivityForResult(intent, 200100);
		} else if ("2".equalsIgnoreCase(source)) {
			// The camera is started with request code 1, which onActivityResult handles together
			// with 1001.
			CameraPathHelper.takePhoto(GetPhotoFileActivity.this, 1);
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
			if (requestCode == 1
					|| requestCode == 1001) {
				// The camera writes to the path CameraPathHelper reports. When rate is "1",
				// ThumbnailUtils receives that same path as both arguments. A missing file shows a
				// camera-failure toast and returns without delivering.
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
			// Only list element 0 is considered, and its file must exist. An item marked
			// originalSelected is returned as is. Otherwise ThumbnailUtils is given a fresh path
			// "<external storage>/<appDirName>/oncon/photos/camera_<millis>.jpg" plus the picked
			// path, and the fresh path is returned.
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
			// Results other than OK and -1004 close the activity without returning anything.
			finish();
		}
	}
	/**
	 * Delivery runs on a worker thread while a progress dialog shows. The dialog is hidden and the
	 * activity finished on the UI thread only after returnPhoto has come back.
	 */
	private void returnPhotoAndFinish(final String path) {
		showProgressDialog(R.string.dealing_image, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetPhotoFile.getInstance(GetPhotoFileActivity.this, null).returnPhoto(path);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						GetPhotoFileActivity.this.finish();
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
