/*
 * Lets a web page pick album images, take a photo or video, or choose a file, and hands the
 * outcome back through WeexIFBridge. onCreate reads the "method" extra and starts one child
 * activity for result. onActivityResult routes on the request code. Successful results and
 * cancellations go to uploadImageList, uploadMedia or uploadFile. Each helper calls the bridge off
 * the UI thread and then finishes the activity. Selection results pass through shared static
 * holders (ImageSelection, StringListHolder, ConfigSets.keys), which this class clears before or
 * after use. openCamera must run before its result arrives because it fills mediaType.
 */
package com.ralreno.oncon.weex.module;

import android.content.Intent;
import android.os.Bundle;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.ImageFilterActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.app.im.ui.FileSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.CameraPathHelper;
import unnamed.ConfigSets;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.StringListHolder;
import unnamed.WeexIFBridge;

/**
 * weex 展示界面
 *
 */
public class WeexIFActivity extends BaseActivity {

    /**
     * Filled by openCamera from the launching intent's "type" extra and sent back alongside the
     * captured path in uploadMedia, so the reported type always matches what the camera was asked
     * for.
     */
    String mediaType;
    /**
     * Read only in the photo branch of onActivityResult, where the value "1" turns on the
     * thumbnail step.
     */
    String thumbnailFlag;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_getphoto);

        // Compared without case against the three names; a missing extra or any other value starts
        // no child activity, so nothing arrives in onActivityResult.
        String method = getIntent().getStringExtra("method");
        if ("showAlbumView".equalsIgnoreCase(method)) {
            openAlbum();
        } else if ("showCameraView".equalsIgnoreCase(method)) {
            openCamera();
        } else if ("showSelectFileView".equalsIgnoreCase(method)) {
            openFileSelector();
        }
    }

    /**
     * 启动文件选择器
     */
    public void openFileSelector() {
        Intent intent = new Intent(WeexIFActivity.this, FileSelectActivity.class);
        // Request code 10008 pairs this launch with the onActivityResult branch that reads the
        // "path" extra.
        startActivityForResult(intent, 10008);
    }

    /**
     * 启动摄像头
     */
    public void openCamera() {
        Intent intent = new Intent(WeexIFActivity.this, CameraIMActivity.class);
        intent.putExtra("willUpload", false);
        // Kept in the field rather than a local so uploadMedia can report it later.
        mediaType = getIntent().getStringExtra("type");
        // 257：图片，258：视频，259：图片和视频
        intent.putExtra("type", "image".equalsIgnoreCase(mediaType) ? 257 :
                "video".equalsIgnoreCase(mediaType) ? 258 : 259);
        // Request code 10007 pairs this launch with the branch that reads ConfigSets.keys.
        startActivityForResult(intent, 10007);
    }

    /**
     * 打开相册
     */
    public void openAlbum() {
        //最多选取图片数量
        int maxNum = getIntent().getIntExtra("maxNum", 9);
        String isSupportVideo = getIntent().getStringExtra("isSupportVideo");
        //清空选中图标
        ImageSelection.clearSelected();

        // ImageSelection is static state shared with the picker, and its selected list is what
        // onActivityResult reads back; resetting the selection, image list and folder name first
        // keeps a previous session's picks out of this result.
        ImageSelection.allImages.clear();
        ImageSelection.currentFolderName = "";

        Intent it = new Intent(WeexIFActivity.this, FriendCicleSelectImageActivity.class);
        // maxNum comes from the "maxNum" extra and falls back to 9 when the extra is absent.
        it.putExtra("need_select", maxNum);
        it.putExtra("channel", "jsapi_getphotofile");
        it.putExtra("showCamera", false);
        // Video is offered unless the extra is "no" in any case; a null extra leaves it on.
        it.putExtra("showVideo", !"no".equalsIgnoreCase(isSupportVideo));
        startActivityForResult(it, 200100);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Set only by the photo branch and used by the editor launch at the end of this method.
        String imagePath = null;

        if(resultCode == RESULT_OK) {
            if(requestCode == 1 ||
                    requestCode == 1001) {// 照相
                imagePath = CameraPathHelper.getCameraImagePath();
                File file = new File(imagePath);
                // The same path is passed as source and target, so the thumbnail step works on the
                // captured file in place.
                if (file != null && file.exists() && "1".equals(thumbnailFlag)) {
                    ThumbnailUtils.createImageThumbnail(imagePath,imagePath,1,false);
                }
                // A missing file shows a failure toast and returns before the editor is opened.
                if (file != null && !file.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
            } else if(requestCode == 3) {// 编辑图片
            } else if(200100 == requestCode) {
                // The picks are copied into a fresh list before the static holders are cleared, so
                // the background upload thread works on its own list.
                List<ImageItem> selectedImages = ImageSelection.getSelectedImages();
                if(selectedImages != null && selectedImages.size() > 0) {
                    final List<ImageItem> imageItem4InputStream = new ArrayList<>();
                    imageItem4InputStream.addAll(selectedImages);
                    uploadImageList(imageItem4InputStream);

                    StringListHolder.list.clear();
                    ImageSelection.allImages.clear();
                }
                // Returning here skips the editor step at the bottom for album results.
                return;
            } else if(10007 == requestCode ) {
                // The first key in the set is sent as the media path; a null or empty set sends
                // "". The set is then nulled so a later capture cannot report this one's key
                // again.
                Set<String> keys = ConfigSets.keys;
                if(keys != null && keys.size() > 0){
                    String key = keys.iterator().next();
                    uploadMedia(key);
                }else{
                    uploadMedia("");
                }
                ConfigSets.keys = null;
                return;
            }else if(10008 == requestCode ) {
                // The selector's chosen path comes back in the "path" extra.
                uploadFile(data.getStringExtra("path"));
                return;
            }
        } else {
            // On cancel or failure the three known request codes still report an empty result (""
            // or a null list), so the waiting JS callback fires.
            if(10007 == requestCode ) {
                uploadMedia("");
            } else if(200100 == requestCode ) {
                uploadImageList(null);
            } else if(10008 == requestCode ) {
                uploadFile("");
            }
            // Finishes right away instead of waiting for the helper thread that was just started.
            finish();
            return;
        }

        // Only OK results that did not return above reach this point. Codes 1 and 2 open
        // ImageFilterActivity on imagePath, and its result comes back as request code 3.
        if(requestCode == 1 ||
                requestCode == 2){
            // 编辑图片
            Intent it = new Intent(WeexIFActivity.this, ImageFilterActivity.class);
            it.putExtra("image_path", imagePath);
            startActivityForResult(it, 3);
        }
    }

    /**
     * 多张照片回传H5
     * @param imageItem4InputStream
     */
    private void uploadImageList(final List<ImageItem> imageItem4InputStream) {
        // The dialog is shown on the calling UI thread. The bridge call runs on a new thread.
        // Hiding the dialog and finishing are posted back to the UI thread. When peekInstance()
        // returns null the list is dropped, but the activity still finishes.
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeexIFBridge.peekInstance() != null) {
                    WeexIFBridge.peekInstance().sendFileList(imageItem4InputStream);
                }

                WeexIFActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Wrapped so any throwable from hiding the dialog cannot stop finish()
                            // from running.
                            hideProgressDialog();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        WeexIFActivity.this.finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 上传拍照图片
     * @param mediaPath
     */
    private void uploadMedia(final String mediaPath) {
        // Follows the same thread hand-off as uploadImageList and passes the mediaType captured in
        // openCamera.
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeexIFBridge.peekInstance() != null) {
                    WeexIFBridge.peekInstance().sendMediaInfo(mediaPath, mediaType);
                }

                WeexIFActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgressDialog();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        WeexIFActivity.this.finish();
                    }
                });
            }
        }).start();
    }

    /**
     * 上传文件
     * @param filePath
     */
    private void uploadFile(final String filePath) {
        // Follows the same thread hand-off as uploadImageList. The path is "" when the selector
        // was cancelled.
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WeexIFBridge.peekInstance() != null) {
                    WeexIFBridge.peekInstance().sendFileInfo(filePath);
                }

                WeexIFActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideProgressDialog();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        WeexIFActivity.this.finish();
                    }
                });
            }
        }).start();
    }

}
