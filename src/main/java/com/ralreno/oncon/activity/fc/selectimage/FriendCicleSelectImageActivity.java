package com.ralreno.oncon.activity.fc.selectimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreno.camera.CameraIMActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.friendcircle.image.Fc_PicPreviewOrSelectActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigSets;
import unnamed.DefaultBucketNames;
import unnamed.DensityUtil;
import unnamed.ImageBucket;
import unnamed.ImageGridAdapter;
import unnamed.ImageItem;
import unnamed.ImageSelection;
import unnamed.LocalMediaManager;

/**
 * 选择图片（和视频）：列出手机中的图片，选中后交回调用的界面。
 * <p>
 * Extras: "need_select" how many may be picked (default {@link #maxSelectCount}), "channel" who
 * asked, "showCamera" a camera cell first (default true), "showVideo" list videos too (default
 * true), "canSelectImageAndVideo" images and videos may be mixed. The picks are left in
 * ImageSelection's selection. Without a channel (a friend circle post) the post screen opens
 * with them; for "mng_self_head" the result also carries the picture as the crop output Uri.
 */
public class FriendCicleSelectImageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** Most pictures one friend circle post takes. */
    public static int maxSelectCount = 9;
    /** Most pictures shown in a post preview; the same limit. */
    public static int maxImageNum = 9;

    private static final int REQUEST_CAMERA = 200102;

    private GridView gridView;
    private TextView confirmView;
    private ImageGridAdapter adapter;
    private final List<ImageItem> items = new ArrayList<ImageItem>();

    private int needSelect;
    private String channel;
    private boolean showCamera;
    private boolean showVideo;
    private boolean mixAllowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        needSelect = intent.getIntExtra("need_select", maxSelectCount);
        if (needSelect <= 0) {
            needSelect = 1;
        }
        channel = intent.getStringExtra("channel");
        showCamera = intent.getBooleanExtra("showCamera", true);
        showVideo = intent.getBooleanExtra("showVideo", true);
        mixAllowed = intent.getBooleanExtra("canSelectImageAndVideo", false);
        // the post screen's "+" tile is no picture of the post: left in, it would bar a video
        // (ImageSelection.hasImageSelected); the post screen puts it back when it resumes
        int last = ImageSelection.allImages.size() - 1;
        if (last >= 0 && ImageSelection.allImages.get(last).isCamera && "plus".equals(ImageSelection.allImages.get(last).imagePath)) {
            ImageSelection.allImages.remove(last);
        }

        initContentView(R.layout.fc_activity_select_image);
        gridView = (GridView) findViewById(R.id.fc_select_image_grid);
        confirmView = (TextView) findViewById(R.id.common_title_TV_right);
        ((TextView) findViewById(R.id.common_title_TV_center)).setText(R.string.fc_select_image_title);
        gridView.setOnItemClickListener(this);
        adapter = new ImageGridAdapter(this, items, needSelect, true, mixAllowed);
        adapter.setSelectionListener(new Fc_PicPreviewOrSelectActivity.SelectionListener() {
            @Override
            public void onSelectionChanged(int count) {
                updateConfirm();
            }

            @Override
            public void onSelectionLimitReached() {
                toastToMessage(getString(R.string.fc_select_image_limit, needSelect));
            }
        });
        gridView.setAdapter(adapter);
        loadMedia();
    }

    private void loadMedia() {
        showProgressDialog(R.string.loading, true);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalMediaManager manager = LocalMediaManager.getInstance();
                manager.init(getApplicationContext());
                List<ImageBucket> buckets = showVideo ? manager.getAllBuckets(true) : manager.getImageBuckets(true);
                final List<ImageItem> found = manager.getImagesFromBuckets(buckets);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        items.clear();
                        if (showCamera) {
                            ImageItem camera = new ImageItem();
                            camera.isCamera = true;
                            items.add(camera);
                        }
                        items.addAll(found);
                        adapter.notifyDataSetChanged();
                        updateConfirm();
                    }
                });
            }
        }).start();
    }

    private void updateConfirm() {
        confirmView.setText(getString(R.string.fc_select_image_done,
                ImageSelection.getSelectedCount(), needSelect));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ImageItem item = items.get(position);
        if (item.isCamera) {
            Intent intent = new Intent(this, CameraIMActivity.class);
            intent.putExtra("type", showVideo ? 259 : 257);
            startActivityForResult(intent, REQUEST_CAMERA);
            return;
        }
        if (ImageSelection.isSelected(item)) {
            ImageSelection.removeSelected(item);
        } else if (ImageSelection.getSelectedCount() < needSelect) {
            if (ImageSelection.selectImageWithFlag(item, mixAllowed) && needSelect == 1) {
                // a single pick needs no confirmation
                deliver();
                return;
            }
        } else {
            toastToMessage(getString(R.string.fc_select_image_limit, needSelect));
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK) {
            return;
        }
        if (ConfigSets.keys != null) {
            for (String path : ConfigSets.keys) {
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                ImageItem shot = new ImageItem();
                shot.fromCamera = true;
                shot.imagePath = path;
                shot.thumbnailPath = path;
                shot.dateAdded = String.valueOf(System.currentTimeMillis() / 1000);
                String video = path.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                if (path.contains("Thumbnail") && new File(video).exists()) {
                    shot.videoPath = video;
                    shot.imagePath = "";
                }
                items.add(showCamera ? 1 : 0, shot);
                if (ImageSelection.getSelectedCount() < needSelect) {
                    ImageSelection.selectImageWithFlag(shot, mixAllowed);
                }
            }
            ConfigSets.keys = null;
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    /**
     * Hands the picks to whoever asked and closes.
     */
    private void deliver() {
        if (ImageSelection.getSelectedCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (TextUtils.isEmpty(channel)) {
            // a friend circle post: the post screen takes the selection when it resumes; a video
            // is posted as a recording, after its cover (a frame of it where the album has none)
            Intent post = new Intent(this, FriendCircleNewSendImgTxtActivity.class);
            ImageItem picked = ImageSelection.getSelectedImages().get(0);
            if (picked.isVideo()) {
                if (TextUtils.isEmpty(picked.thumbnailPath)) {
                    picked.thumbnailPath = DefaultBucketNames.getDefaultThumbnailPath(this);
                }
                if (TextUtils.isEmpty(picked.thumbnailPath) || !new File(picked.thumbnailPath).exists()) {
                    DensityUtil.createVideoThumbnail(picked.videoPath, picked.thumbnailPath);
                }
                post.putExtra("isRecord", true);
            }
            startActivity(post);
            finish();
            return;
        }
        Intent result = new Intent();
        ImageItem first = ImageSelection.getSelectedImages().get(0);
        String path = TextUtils.isEmpty(first.imagePath) ? first.videoPath : first.imagePath;
        result.putExtra("imagepath", path);
        if ("mng_self_head".equals(channel) && !TextUtils.isEmpty(first.imagePath)) {
            result.putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(new File(first.imagePath)));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.common_title_TV_right) {
            deliver();
        }
    }
}
