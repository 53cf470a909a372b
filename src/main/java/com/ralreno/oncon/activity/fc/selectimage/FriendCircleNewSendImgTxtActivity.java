/*
 * Lets the user compose a friend-circle post of text plus pictures, or of one recorded video, and
 * publish it. Chosen items live in the static list ImageSelection.allImages, and onResume appends
 * a "+" tile to it whenever there is room and the screen is not in record mode. Tapping the tile
 * opens a popup leading to the image picker or the camera; both save the typed text in
 * ImageSelection.currentFolderName and close this screen, and initData restores that text later.
 * The right title button uploads files on one worker thread, then publishBlog sends the post on
 * another. Results come back as messageHandler codes, which update the UI.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_PicPreviewOrDeleteActivity;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.ApiCallbackHolder;
import unnamed.AppConfig2;
import unnamed.BlogApi;
import unnamed.BlogItem;
import unnamed.AdvertiseImage;
import unnamed.ButtonPopupWindow;
import unnamed.CameraPathHelper;
import unnamed.DeviceInfo;
import unnamed.DensityUtil;
import unnamed.FileTransfer;
import unnamed.FileUploader;
import unnamed.FileUtils;
import unnamed.FriendCircleApi;
import unnamed.FriendCircleSendImageAdapter;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.LogTags;
import unnamed.NetworkInfoHelper;
import unnamed.PermissionCallback;
import unnamed.ServiceResult;
import unnamed.StringUtils;

public class FriendCircleNewSendImgTxtActivity extends BaseActivity {
    private FriendCircleApi friendCircleApi;
    /**
     * 服务请求结果
     */
    private ServiceResult serviceResult;
    private NetworkInfoHelper networkHelper;
    private EditText contentEdit;
    private GridView gridView;
    private TextView tv_desc;
    private TextView tv_location;
    private ImageView iv_location_clear;
    private FriendCircleSendImageAdapter gridViewAdapter;
    /**
     * Marks the trailing "+" tile in ImageSelection.allImages. Code tells the tile from a real
     * picture by comparing this value with an item's imagePath.
     */
    public String plusTag = "plus";
    private CompanyListHelper companyListHelper;
	private CompanyData primaryCompany;
    private ButtonPopupWindow popupWindow;

    public String extraText = "";
    private ArrayList<String> imagePaths = null;

    /**
     * Filled from the LocInfoActivity result and emptied by the clear icon. publishBlog attaches a
     * location only when locLongitude is non-empty.
     */
    private String locLongitude;
    private String locLatitude;
    private String locAddr;
    private String locCity;
    private String locName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the close, so the rest of onCreate still runs for a user who is
        // not logged in.
        if (!MyApplication.getInstance().appPreferences.isLogined()) {//未登录
            finish();
        }
        setContentView(R.layout.fc_activity_friendcircle_sendimgtxt);
        // The order matters. initData needs companyListHelper from initServices and contentEdit
        // and gridView from initViews. initListeners needs gridView and the popup.
        initServices();
        initViews();
        initData();
        initListeners();
    }

    /**
     * 服务初始化
     */
    public void initServices() {
        // publishBlog checks this helper before any request and sends message 3 when no network is
        // connected.
        networkHelper = new NetworkInfoHelper(this);
        friendCircleApi = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {
        });

        serviceResult = new ServiceResult();
        // Scoped to the current account's username. initData uses it to look up the primary
        // company.
        companyListHelper = new CompanyListHelper(AccountData.getInstance().getUsername());
    }

    /**
     * 控件加载
     */
    public void initViews() {
        contentEdit = (EditText) findViewById(R.id.friendcircle_sendtxt_content);
        gridView = (GridView) findViewById(R.id.friendcircle_sendtxt_gridview);
        tv_desc = findViewById(R.id.fc_set_des_tv);
        tv_location = findViewById(R.id.fc_set_location_tv);
        iv_location_clear = findViewById(R.id.fc_set_location_clear_iv);

        // Shown only from the "+" tile. Its first button opens the image picker and its second
        // opens the camera.
        popupWindow = new ButtonPopupWindow(this);
        popupWindow.addButton(R.string.publish_image, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The popup opens only when the last item is the "+" tile, so subtracting one
                // gives the real picture count. For example, 3 pictures plus the tile give size 4,
                // so selectedCount is 3 and the picker may add maxSelectCount − 3 more.
                int selectedCount = ImageSelection.allImages.size() - 1;
                Intent intent = new Intent(FriendCircleNewSendImgTxtActivity.this, FriendCicleSelectImageActivity.class);
                intent.putExtra("need_select", FriendCicleSelectImageActivity.maxSelectCount - selectedCount);
                intent.putExtra("showCamera", false);
                //缓存当前输入的文本内容
                if (contentEdit!=null && !StringUtils.isEmpty(contentEdit.getText().toString())){
                    // The text is parked in static state because this activity finishes next.
                    // initData puts it back into the edit box when the composer opens again.
                    ImageSelection.currentFolderName = contentEdit.getText().toString();
                }
                startActivity(intent);
                finish();
            }
        }, false);
        popupWindow.addButton(R.string.im_camera, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The camera screen opens only after the CAMERA permission is granted. A denial
                // leaves the screen as it is.
                DeviceInfo.requestPermission(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        Intent intent = new Intent(FriendCircleNewSendImgTxtActivity.this, CameraIMActivity.class);
                        intent.putExtra("isFC", true);
                        intent.putExtra("type", 257);
                        if (contentEdit!=null && !StringUtils.isEmpty(contentEdit.getText().toString())){
                            ImageSelection.currentFolderName = contentEdit.getText().toString();
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onDeined(String[] permissions) {
                    }
                },"android.permission.CAMERA");
            }
        }, false);

        // The location row is visible only when AppConfig2.locationEnabled is set, so location can
        // be picked only then.
        if (AppConfig2.locationEnabled){
            findViewById(R.id.fc_set_location_ll).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.fc_set_location_ll).setVisibility(View.GONE);
        }
    }

    /**
     * 数据初始化.
     */
    public void initData() {
    	// The map is cleared and then holds at most the primary company, keyed by its enterCode.
    	// publishBlog sends this map with the post. With no primary company the map goes out
    	// empty.
    	primaryCompany = companyListHelper.findPrimaryCompany();
    	ImageSelection.companyDataByKey.clear();
    	if(primaryCompany!=null){
    		ImageSelection.companyDataByKey.put(primaryCompany.enterCode, primaryCompany);
    	}
        // Restores text saved in currentFolderName by the picker or camera buttons, if any.
        String content = ImageSelection.currentFolderName;
        if (!StringUtils.isEmpty(content)) {
            contentEdit.setText(content);
        }

        // Shared images are appended to whatever allImages already holds. Only the incoming list
        // is capped at nine: 12 shared URLs add indices 0 to 8, and 5 add all 5.
        ArrayList<ImageItem> allEmImages = getExtraImages();
        if (allEmImages != null) {
            if (allEmImages.size() < 9) {
                ImageSelection.allImages.addAll(allEmImages);
            } else {
                for (int i = 0; i < 9; i++) {
                    ImageSelection.allImages.add(allEmImages.get(i));
                }
            }
        }

        // Record mode treats item 0 as a video. In this mode onResume adds no "+" tile and
        // uploadImages uploads a thumbnail and a video.
        isRecord = getIntent().getBooleanExtra("isRecord", false);

        // The adapter wraps the static list itself. Any change to allImages shows once messages 5
        // or 6 call notifyDataSetChanged.
        gridViewAdapter = new FriendCircleSendImageAdapter(this, ImageSelection.allImages);
        gridView.setAdapter(gridViewAdapter);

    }

    /**
     * 从扩展数据读取待分享的图片
     */
    private ArrayList<ImageItem> getExtraImages() {
        Intent intent = getIntent();
        ArrayList<ImageItem> ret = new ArrayList<>();

        // Images are taken only when the extra exists, its result equals 23 and its MIME type
        // starts with "image/". Otherwise null is returned. An empty picUrls gives an empty list,
        // not null.
        ExtraShareData data = (ExtraShareData) intent.getSerializableExtra("extraShareData");
        if (data != null && data.result == 23 &&
                !TextUtils.isEmpty(data.mimeType) &&
                data.mimeType.startsWith("image/")) {

            for (String url : data.picUrls) {
                ImageItem imageItem = new ImageItem();
                imageItem.imagePath = url;
                // Each item keeps the share's original-image flag. uploadImages passes that flag
                // on when uploading.
                imageItem.originalSelected = data.original_isSelected;//原图
                ret.add(imageItem);
            }
            return ret;
        }
        return null;
    }


    public void initListeners() {

        // 图片子项被点击时处理.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap counts as the "+" tile only at the last position with the plusTag path.
                // Any other valid position opens the preview.
                if (position == ImageSelection.allImages.size() - 1 && plusTag.equals(ImageSelection.allImages.get(ImageSelection.allImages.size() - 1).imagePath)) {
                    //点了+号…
                    hideKeyboard(FriendCircleNewSendImgTxtActivity.this,contentEdit);
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation((View) findViewById(R.id.friendcircle_sendtxt_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else if (ImageSelection.allImages.size() >= 1 && ImageSelection.allImages!=null
                        &&position < ImageSelection.allImages.size() && ImageSelection.allImages.get(position)!=null){
                    //图片预览页面
                    Intent intent = new Intent(getApplicationContext(),
                            Fc_PicPreviewOrDeleteActivity.class);
                    intent.putExtra("position", position);
                    // The tile is removed before the list goes to the preview, so the preview gets
                    // only real pictures. onResume appends it again on return if there is room.
                    if (ImageSelection.allImages.size()>1
                            && ImageSelection.allImages.get(ImageSelection.allImages.size() - 1)!=null
                            && plusTag.equals(ImageSelection.allImages.get(ImageSelection.allImages.size() - 1).imagePath)) {
                        ImageSelection.allImages.remove(ImageSelection.allImages.size()-1);//人工删除最后一个“+”图标
                    }
                    // The static list itself is put into the intent as a serializable extra.
                    intent.putExtra("imagelist",
                            ImageSelection.allImages);
                    intent.putExtra("channel", "preview");
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping a trailing tile first keeps onResume from stacking a second "+" on every
        // resume. The tile is appended again below.
        if (ImageSelection.allImages.size()>0
                && ImageSelection.allImages.get(ImageSelection.allImages.size() - 1)!=null
                && plusTag.equals(ImageSelection.allImages.get(ImageSelection.allImages.size() - 1).imagePath)) {
            ImageSelection.allImages.remove(ImageSelection.allImages.size() - 1);//人工删除最后一个“+”图标
        }
	    //已选列表中有图片时，刷新一下列表。
	    if (ImageSelection.getSelectedCount()>0) {
        	ImageSelection.getExistingImages(ImageSelection.allImages);
	    }
        // With maxSelectCount real items, or in record mode, no tile is added. That is why the
        // grid then shows no "+".
        if (ImageSelection.allImages.size() < FriendCicleSelectImageActivity.maxSelectCount && !isRecord) {
            ImageItem imageItem = new ImageItem();
            imageItem.imagePath = plusTag;
            imageItem.isCamera = true;
            ImageSelection.allImages.add(imageItem);//人工添加最后一个“+”图标
        }
        ImageSelection.clearSelected();
        // Message 6 redraws the grid and resets the visibility label from preferences. Changes
        // made in Fc_SetActivity therefore show after returning.
        this.messageHandler.sendEmptyMessage(6);
    }

    /**
     * 控件监听事件回调.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            exitPage();
        } else if (id == R.id.common_title_TV_right) {
			// Every outcome code from 0 to 4 calls stopPro(1) in the handler, which ends this
			// progress display.
			startPro(R.id.friendcircle_sendtxt_root);
			
            // The list may hold only the "+" tile. The upload loop skips the tile, so no file is
            // sent for it.
            if (ImageSelection.allImages.size()>0) {
                uploadImages(new ImagesCallback() {
                    @Override
                    public void onImagesReady(ArrayList<String> photo_up_suc_list) {
                        if (photo_up_suc_list == null || photo_up_suc_list.size() <= 0) {
                            publishBlog(null, "","");
                        } else {
                        	
                        	// The code takes index 0 as the thumbnail and index 1 as the video.
                        	// For example, ["t.jpg","v.mp4"] gives images ["t.jpg"] and videos
                        	// ["v.mp4"]. Index 1 is removed so only the thumbnail remains in the
                        	// list. In record mode with one path, the else branch sends it as an
                        	// image.
                        	if(isRecord && photo_up_suc_list.size()>1){
                        		JSONArray photo_up_suc_array = new JSONArray();
                        		photo_up_suc_array.put(photo_up_suc_list.get(0));
                                JSONArray video_up_suc_array = new JSONArray();
                                video_up_suc_array.put(photo_up_suc_list.get(1));
                                photo_up_suc_list.remove(1);
                                
    	                        publishBlog(photo_up_suc_list, photo_up_suc_array.toString(),video_up_suc_array.toString());
    	                       
                        	}else{
	                            // Builds the image JSON from every path. For example, paths a and
	                            // b give the string ["a","b"], and no video JSON is sent.
	                            JSONArray photo_up_suc_array = new JSONArray();
	                            for (int i = 0; i < photo_up_suc_list.size(); i++) {
	                            	photo_up_suc_array.put(photo_up_suc_list.get(i));
	                                Log.d(AppConfig2.logTag, "imagepath(" + i + ")=" + photo_up_suc_list.get(i));
	                            }
	                            publishBlog(photo_up_suc_list, photo_up_suc_array.toString(),"");
                        	}
                            
                        }
                    }
                });
            } else {
                publishBlog(null, "","");
            }


        } else if (id == R.id.frientcircle_set_ll) {
            // Opens the settings screen. The publish type it stores is read again by message 6 and
            // by publishBlog.
            Intent intent = new Intent(FriendCircleNewSendImgTxtActivity.this, Fc_SetActivity.class);
            startActivity(intent);
        } else if (id == R.id.fc_set_location_ll) {
            // Request code 1001 is matched in onActivityResult, together with result code 10087,
            // to read the picked place.
            startActivityForResult(new Intent(FriendCircleNewSendImgTxtActivity.this, LocInfoActivity.class),1001);
        } else if (id == R.id.fc_set_location_clear_iv) {
            // Resets the label, hides the icon and empties all five fields. publishBlog then sends
            // no location, because locLongitude is empty.
            tv_location.setText(R.string.fc_set_location);
            iv_location_clear.setVisibility(View.GONE);
            locLongitude = "";
            locLatitude = "";
            locAddr = "";
            locCity = "";
            locName = "";
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the shared selection and list before closing. The key event is still passed
        // to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Read from the "isRecord" intent extra in initData. uploadImages, onResume and the success
     * message branch on it.
     */
    private boolean isRecord = false;
    /**
     * 上传缩略图
     */
    public void uploadImages(final ImagesCallback callback) {
        // Uploads run on a worker thread. The callback is invoked on that same thread, so
        // publishBlog starts a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上传成功的地址收集到 uploadedPaths，发布时向服务端发送地址
                if (ImageSelection.allImages.size()>0){
                	//上传录制的视屏
                	if (isRecord) {
            			// Record mode uses only item 0. With no videoPath, the video path is
            			// derived from the thumbnail path. String.replace changes every match, so
            			// /x/Thumbnail/a.jpg becomes /x/Video/a.mp4.
            			final boolean originalPic = ImageSelection.allImages.get(0).originalSelected;
                		final String thumbnailPath = ImageSelection.allImages.get(0).thumbnailPath;
                        final String videoPath = TextUtils.isEmpty(ImageSelection.allImages.get(0).videoPath) ?
                        		ImageSelection.allImages.get(0).thumbnailPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4")
                                : ImageSelection.allImages.get(0).videoPath;
                        //下载到本地

                        File file = new File(thumbnailPath);
                        // The download runs only when the thumbnail file is missing locally,
                        // before the thumbnail upload.
                        if (!file.exists()) {
                            DensityUtil.downloadFile(videoPath, thumbnailPath);
                        }

               			FileTransfer fileTransfer = new FileTransfer();
                        fileTransfer.uploadImage(thumbnailPath, originalPic, new FileTransfer.UploadCallback() {

                            @Override
                            public void onUploadResult(boolean uploadSuccess, String uploadedFilePath) {
                                if (uploadSuccess) {
                                 
                                    // Each successful upload adds its server path. The local file
                                    // is also copied to LogTags.imageDir plus that path.
                                    uploadedPaths.add(uploadedFilePath);
                                    FileUtils.copyFile(thumbnailPath, LogTags.imageDir + uploadedFilePath, true);
                                }
                            }
                        }, "");

                        // 视频压缩
                        String videoUploadPath = originalPic ? videoPath : ThumbnailUtils.createCompressVideo(FriendCircleNewSendImgTxtActivity.this, videoPath, IMDataDB.FILE_TEMP_DIC);
                        FileUploader uploader = new FileUploader();
                        uploader.uploadWithCallback(videoUploadPath, originalPic, new FileUploader.UploadCallback() {
                            @Override
                            public void onResult(boolean uploadSuccess, String uploadedFilePath) {
                                if (uploadSuccess) {
                                    uploadedPaths.add(uploadedFilePath);
                                    FileUtils.copyFile(videoUploadPath, LogTags.videoDir + uploadedFilePath, true);
                                }
                            }
                        }, "");


					} else {
	                    // Every entry that is non-null, has a path and is not the "+" tile is
	                    // uploaded. Each success adds its server path to uploadedPaths.
	                    for (int i = 0; i < ImageSelection.allImages.size(); i++) {
	                        if (ImageSelection.allImages.get(i) != null && ImageSelection.allImages.get(i).imagePath != null && !plusTag.equals(ImageSelection.allImages.get(i).imagePath)) {
	                            final boolean originalPic = ImageSelection.allImages.get(i).originalSelected;
	                            final String imagePath = ImageSelection.allImages.get(i).imagePath;
	
	                            FileTransfer fileTransfer = new FileTransfer();
	                            fileTransfer.uploadImage(ImageSelection.allImages.get(i).imagePath, originalPic, new FileTransfer.UploadCallback() {
	
	                                @Override
	                                public void onUploadResult(boolean uploadSuccess, String uploadedFilePath) {
	                                    if (uploadSuccess) {
	                                        uploadedPaths.add(uploadedFilePath);
                                            FileUtils.copyFile(imagePath, LogTags.imageDir+uploadedFilePath, true);
	                                    }
	                                }
	                            }, "");
	                        }
	                    }
					}
                 // The callback receives the uploadedPaths field itself, so whatever that field
                 // holds at this point is published.
                 callback.onImagesReady(uploadedPaths);
                }
            }
        }).start();
    }

    /**
     * Holds server paths gathered across uploads. Failure messages 1 and 4 clear it so the next
     * attempt starts empty.
     */
    public ArrayList<String> uploadedPaths = new ArrayList<String>();
    /**
     * Called on the upload thread with the collected server paths. onClick turns them into the
     * image and video JSON for publishBlog.
     */
    public static interface ImagesCallback {
        void onImagesReady(ArrayList<String> photo_up_suc_list);
    }

    /**
     * 发布服务端请求,成功后更新list,刷新界面.
     *
     * @param photo_up_suc_list 上传成功的地址
     */
    public void publishBlog(final ArrayList<String> photo_up_suc_list, final String sourcetext_images, final String sourcetext_videos) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without any connected network nothing is sent, and message 3 shows a network
                // notice.
                if (networkHelper.isAnyNetworkConnected()) {
                    String content = contentEdit.getText().toString();
                    // Publishing is refused only when the trimmed text is empty and no picture is
                    // chosen (the "+" tile that onResume appends is no picture); message 2 shows
                    // the empty-content notice.
                    int pictures = ImageSelection.allImages.size();
                    if (pictures > 0 && plusTag.equals(ImageSelection.allImages.get(pictures - 1).imagePath)) {
                        pictures--;
                    }
                    if (TextUtils.isEmpty(content.trim()) && pictures<=0) {//没有内容，也没有图片
                        messageHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Each publish starts from a new BlogItem. This object mirrors the sent post
                    // and is returned to the caller as "source_Dynamic" in message 0.
                    ImageSelection.currentFolder = null;
                    if (ImageSelection.currentFolder == null) {
                        ImageSelection.currentFolder = new BlogItem();
                    }
                    ImageSelection.currentFolder.mobile = AccountData.getInstance().getBindphonenumber();
                    ImageSelection.currentFolder.content = content.trim();
                    ImageSelection.currentFolder.time = String.valueOf(System.currentTimeMillis());


                    // Each non-empty path becomes one image, with its source, thumbnail and medium
                    // URLs all set to that path. Empty entries are dropped.
                    if (photo_up_suc_list != null && photo_up_suc_list.size() > 0) {
                    	ArrayList<AdvertiseImage> images1 = new ArrayList<>();
                        for (int m = 0; m < photo_up_suc_list.size(); m++) {
                            System.out.println("photo_up_suc_list.get(" + m + ")="
                                    + photo_up_suc_list.get(m));
                            AdvertiseImage image = new AdvertiseImage();
                            if (!StringUtils.isEmpty(photo_up_suc_list.get(m))) {
                                image.source = photo_up_suc_list.get(m);
                                image.thumbUrl = photo_up_suc_list.get(m);
                                image.medium = photo_up_suc_list.get(m);
                                images1.add(image);
                            }
                        }
                        ImageSelection.currentFolder.images = images1;
                    }
                    
                    // Videos are set only when video JSON was passed, which happens only in record
                    // mode with two uploaded paths.
                    if (!TextUtils.isEmpty(sourcetext_videos)) {
                    	ImageSelection.currentFolder.videos = sourcetext_videos;
                    }

                    // A location is attached only when a longitude was picked. Its label joins
                    // city and name with "·", as onActivityResult does for the on-screen text.
                    if (TextUtils.isEmpty(locLongitude)){
                        ImageSelection.currentFolder.location = null;
                    }else{
                        ImageSelection.currentFolder.location = new UI_ActivityLocationInfo();
                        ImageSelection.currentFolder.location.latitude = locLatitude;
                        ImageSelection.currentFolder.location.longitude = locLongitude;
                        ImageSelection.currentFolder.location.locationContent = locCity+"·"+locName;
                        ImageSelection.currentFolder.location.locationImg = "";
                    }


                    BlogApi blogApi = new BlogApi(FriendCircleNewSendImgTxtActivity.this);

                    // This is the same preference that message 6 maps onto the description label.
                    // It is sent with the post.
                    int pubType = MyApplication.getInstance().appPreferences.getPubType();
                    // The request blocks this worker thread until it returns. toSafeString
                    // converts the image and video JSON strings before they are sent.
                    ServiceResult result = blogApi.putBlog(AccountData.getInstance().getBindphonenumber(),
                            content.trim(), StringUtils.toSafeString(sourcetext_images), StringUtils.toSafeString(sourcetext_videos), pubType,"blog", "",
                    		ImageSelection.companyDataByKey,
                            ImageSelection.currentFolder.location);

                    // No result or no code gives message 4. Code "0" is success and stores any
                    // returned data as the post id. Any other code gives message 1.
                    if (result == null || result.getCode() == null) {
                        messageHandler.sendEmptyMessage(4);
                        return;
                    }

                    if (result.getCode().equals("0")) {

                        if (result.getData() != null) {
                            ImageSelection.currentFolder.id = (String) result.getData();
                        }
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        messageHandler.sendEmptyMessage(1);
                    }

                } else {
                    messageHandler.sendEmptyMessage(3);
                }

            }
        }).start();
    }

    /**
     * Created in a field initializer with the no-argument constructor, so it runs on the looper of
     * the thread that constructs the activity. Worker threads post only bare codes to it.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success returns result 17 with the new BlogItem. In record mode the screen
                // closes at once. Otherwise, when WeChat or Sina sharing is configured, the share
                // screen first opens with the first item's path.
                case 0:
                    // 发布成功
                    stopPro(1);

                    Intent intent = new Intent();
                    if (ImageSelection.currentFolder != null) {
                    	if (isRecord) {
    						intent.putExtra("source_Dynamic", ImageSelection.currentFolder);
							setResult(17, intent);
							finish();
						} else {
	                        if (PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured()
	                                || PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()) {
	                            Intent intent2 = new Intent(FriendCircleNewSendImgTxtActivity.this, Fc_ShareActivity.class);
	                            intent2.putExtra("imagePath", ImageSelection.allImages.get(0).imagePath);
	                            intent2.putExtra("source_Dynamic", ImageSelection.currentFolder);
	                            startActivity(intent2);
	
	                            intent.putExtra("source_Dynamic", ImageSelection.currentFolder);
	                            setResult(17, intent);
	                        } else {
	                            intent.putExtra("source_Dynamic", ImageSelection.currentFolder);
	                            setResult(17, intent);
	                            finish();
	                        }
						}
                    }
                    // The shared list and selection are emptied before closing, so the next
                    // composer starts with no pictures.
                    ImageSelection.allImages.clear();
                    ImageSelection.clearSelected();
					finish();
                    finish();
                    break;
                case 1:
                    // 发布失败
                    stopPro(1);
                    // Server paths from this failed attempt are dropped, so a retry does not send
                    // them again.
                    uploadedPaths.clear();

                    toastToMessage(R.string.fc_imgtxt_send_fails);
                    break;
                case 2:
                    // 内容为空
                    stopPro(1);
                    toastToMessage(R.string.fc_imgtxt_content_cannotnull);
                    break;
                case 3:
                    // 网络不可用
                    stopPro(1);
                    toastToMessage(R.string.fc_check_network);
                    break;
                case 4:
                    // 服务端无有效返回
                    stopPro(1);
                    uploadedPaths.clear();
                    toastToMessage(R.string.fc_server_is_bug);
                    break;
                // Redraws the grid after onActivityResult adds a camera picture or returns from
                // request 200100.
                case 5:
                    if(gridViewAdapter!=null){
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    if(gridViewAdapter!=null){
                        gridViewAdapter.notifyDataSetChanged();
                    }

                    int publishType = MyApplication.getInstance().appPreferences.getPubType();

                    // 0 and 1 map to their own labels. Any other value falls to the third label.
                    if(publishType==0){
                        tv_desc.setText(getResources().getString(R.string.fc_set_allpub));
                    }else if(publishType==1){
                        tv_desc.setText(getResources().getString(R.string.fc_set_orgpub));
                    }else{
                        tv_desc.setText(getResources().getString(R.string.fc_set_attention_pub));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
        if (resultCode == Activity.RESULT_OK) {
            // 如果是直接从相机获取
            if (requestCode == 1) {
                String path = CameraPathHelper.getImagePath();
            	File imageFile = new File(path);
                if (imageFile != null && imageFile.exists()) {
                	ThumbnailUtils.createImageThumbnail(path, path, 1, false);
                }
                if (imageFile != null && !imageFile.exists()) {
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
                // The picture is marked fromCamera and appended after any existing entries.
                // Message 5 then redraws the grid.
                ImageItem imageItem = new ImageItem();
                imageItem.fromCamera = true;
                imageItem.imagePath = path;
                ImageSelection.allImages.add(imageItem);
                messageHandler.sendEmptyMessage(5);
            }
            if (requestCode == 200100) {
                gridViewAdapter.notifyDataSetChanged();
                messageHandler.sendEmptyMessage(5);
            }
        }
        // A picked place needs both request code 1001 and result code 10087. All five fields are
        // copied, and the label shows city·name with the clear icon visible.
        if (resultCode == 10087 && requestCode == 1001){
            locLongitude = data.getStringExtra("longitude");
            locLatitude = data.getStringExtra("latitude");
            locAddr = data.getStringExtra("addr");
            locCity = data.getStringExtra("city");
            locName = data.getStringExtra("name");
            tv_location.setText(locCity+"·"+locName);
            iv_location_clear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 退出页面
     */
    public void exitPage() {
        // 清空所有选择
        ImageSelection.clearSelected();
        // Clearing the static list here keeps its items and the "+" tile from showing up in the
        // next composer.
        ImageSelection.allImages.clear();
        finish();
    }
}
