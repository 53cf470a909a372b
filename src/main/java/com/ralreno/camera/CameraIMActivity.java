package com.ralreno.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import com.ralreno.core.util.js.GetVideo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

import unnamed.AppConfig2;
import unnamed.CameraPathHelper;
import unnamed.ConfigSets;
import unnamed.CameraMediaFiles;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.Logger;

/**
 * 拍照 / 录像，供聊天、朋友圈、相册和网页调用。
 * <p>
 * Extra "type": 257 photo only, 258 video only, 259 either (the default). The capture is handed
 * back in ConfigSets.keys as one path: the photo, or for a video its cover
 * ".../Thumbnail/NAME.jpg" beside the video ".../Video/NAME.mp4". With "isFC" the friend circle
 * post screen opens with the capture instead; "fromViewName" is passed back unchanged. With "isJs"
 * (a page asking through GetVideo) the page hears of the video: uploaded, as its address, or with
 * "willUpload" false as the local file. The captures are kept in the album's folders.
 */
public class CameraIMActivity extends BaseActivity {

    public static final int TYPE_PHOTO = 257;
    public static final int TYPE_VIDEO = 258;
    public static final int TYPE_BOTH = 259;

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    private int type;
    private String videoPath;
    private boolean isJs;
    private boolean willUpload;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", TYPE_BOTH);
        isJs = getIntent().getBooleanExtra("isJs", false);
        willUpload = getIntent().getBooleanExtra("willUpload", true);
        initContentView(R.layout.activity_camera_im);
        ((TextView) findViewById(R.id.camera_im_photo)).setText(R.string.camera_take_photo);
        ((TextView) findViewById(R.id.camera_im_video)).setText(R.string.camera_record_video);
        findViewById(R.id.camera_im_photo).setVisibility(type == TYPE_VIDEO ? View.GONE : View.VISIBLE);
        findViewById(R.id.camera_im_video).setVisibility(type == TYPE_PHOTO ? View.GONE : View.VISIBLE);
        if (savedInstanceState == null) {
            if (type == TYPE_PHOTO) {
                takePhoto();
            } else if (type == TYPE_VIDEO) {
                recordVideo();
            }
        } else {
            videoPath = savedInstanceState.getString("videoPath");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoPath", videoPath);
    }

    /** The album's folder (AlbumAty lists "Cameras") of videos or of their covers. */
    private File mediaDir(String name) {
        return CameraMediaFiles.getMediaDir(this, "Video".equals(name) ? CameraMediaFiles.TYPE_VIDEO : CameraMediaFiles.TYPE_THUMBNAIL, "Cameras");
    }

    private void takePhoto() {
        CameraPathHelper.takePhoto(this, REQUEST_PHOTO);
    }

    private void recordVideo() {
        try {
            File video = new File(mediaDir("Video"), "video_" + System.currentTimeMillis() + ".mp4");
            videoPath = video.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", video);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            toastToMessage(getString(R.string.camera) + getString(R.string.fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // a single-purpose camera closes when the capture is cancelled
            if (type != TYPE_BOTH) {
                answerPage(null);
                setResult(RESULT_CANCELED);
                finish();
            }
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            String path = CameraPathHelper.getPhotoPath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                return;
            }
            deliver(path, null);
        } else if (requestCode == REQUEST_VIDEO) {
            if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                return;
            }
            String cover = writeCover(videoPath);
            if (cover == null) {
                toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                return;
            }
            deliver(cover, videoPath);
        }
    }

    /**
     * The first frame of the video as ".../Thumbnail/NAME.jpg", the name of ".../Video/NAME.mp4".
     */
    private String writeCover(String video) {
        String cover = video.replace("/Video/", "/Thumbnail/").replace(".mp4", ".jpg");
        mediaDir("Thumbnail");
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Images.Thumbnails.MINI_KIND);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cover);
            if (frame != null) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return cover;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void deliver(String path, String video) {
        answerPage(video != null ? video : path);
        HashSet<String> keys = new HashSet<String>();
        keys.add(path);
        ConfigSets.keys = keys;
        if (getIntent().getBooleanExtra("isFC", false)) {
            ImageItem item = new ImageItem();
            item.fromCamera = true;
            item.thumbnailPath = path;
            if (video == null) {
                item.imagePath = path;
            } else {
                item.imagePath = "";
                item.videoPath = video;
            }
            item.dateAdded = String.valueOf(System.currentTimeMillis() / 1000);
            ImageSelection.selectImageWithFlag(item, true);
            Intent post = new Intent(this, FriendCircleNewSendImgTxtActivity.class);
            post.putExtra("isRecord", video != null);
            startActivity(post);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra("imagepath", path);
        if (video != null) {
            result.putExtra("videopath", video);
        }
        String fromViewName = getIntent().getStringExtra("fromViewName");
        if (fromViewName != null) {
            result.putExtra("fromViewName", fromViewName);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            answerPage(null);
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.camera_im_photo) {
            takePhoto();
        } else if (id == R.id.camera_im_video) {
            recordVideo();
        }
    }

    @Override
    public void onBackPressed() {
        answerPage(null);
        super.onBackPressed();
    }

    /**
     * Answers the page that asked through GetVideo, once: the video uploaded (status 1 and its
     * address, status 0 when the upload fails or nothing was taken), or the local file.
     */
    private void answerPage(final String video) {
        if (!isJs || answered) {
            return;
        }
        answered = true;
        if (!willUpload) {
            GetVideo.getInstance(this, null).returnVideoLocal(video == null ? "" : video);
            return;
        }
        if (TextUtils.isEmpty(video)) {
            GetVideo.getInstance(this, null).returnVideo("");
            return;
        }
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                try {
                    String fileid = FastdfsFactory.create(context, FastdfsFactory.NetworkType.HTTP).uploadFile(video);
                    // the address drops the id's group prefix, as AlbumAty's upload does
                    if (!TextUtils.isEmpty(fileid) && fileid.length() > 12) {
                        url = FastdfsHttp.DOWNLOAD_URL + fileid.substring(11);
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
                GetVideo.getInstance(context, null).returnVideo(url);
            }
        }).start();
    }
}
