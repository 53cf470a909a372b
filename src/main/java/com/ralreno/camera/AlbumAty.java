/*
 * Shows the "Cameras" album as a grid of .jpg items, lets the user pick one, and returns the pick
 * to the caller. Tapping a cell that carries a path opens it in AlbumItemAty. Tapping any other
 * cell first asks for permissions and then starts CameraIMActivity. AlbumGridView reports each
 * selection change through onCheckedChanged, which puts the set in the shared static
 * ConfigSets.keys. The enter-selection button reads that set later, so the grid callback must have
 * run before it. For a JS caller, the pick is either uploaded on a worker thread and its download
 * URL returned through GetVideo, or its local path is returned directly.
 */
package com.ralreno.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoria.album.view.AlbumGridView;
import com.ralreno.core.util.js.GetVideo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;
import com.ralreno.oncon.api.core.util.fastdfs.FastData;
import com.ralreno.oncon.api.core.util.fastdfs.Fastdfs;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsFactory;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AppConfig2;
import unnamed.ConfigSets;
import unnamed.DeviceInfo;
import unnamed.CameraMediaFiles;
import unnamed.LogTags;
import unnamed.Logger;
import unnamed.PermissionCallback;
import unnamed.StringUtils;

/*
 * 相册界面
 * 
 */
public class AlbumAty extends BaseActivity implements View.OnClickListener,
        AlbumGridView.OnCheckedChangeListener {
    private TextView selectCountView;// 选中数量
    private TextView enterSelectionView;// 进入选择模式
    private TextView leaveSelectionView;// 离开选择模式
    private TextView selectAllView;// 全选
    private Button deleteButton;// 删除
    private Button moveButton;// 移动
    private ImageView backView;// 返回

    private AlbumGridView albumGrid;
    private String rootPath;// 根路径
    /**
     * Passed to the grid as its selection limit and printed in the over-limit toast. No shown code
     * reassigns it, so it stays 1.
     */
    private int needSelectCount = 1;// 最多可以选择几个
    /**
     * The 259 default is replaced by the "type" extra. The value decides which permissions a
     * capture tap requests and is forwarded to CameraIMActivity.
     */
    private int mediaType = 259;
    /**
     * Read from the "willUpload" extra, which defaults to true. It picks between the upload and
     * local-path answers for a JS caller, both on selection and on back.
     */
    private boolean willUpload;// 是否要上传
    /** 视频路径 */
    private String videoUrl;
    /** 是否是JS调用的 */
    private boolean isJsCaller = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.album);
        // 跳转参数
        isJsCaller = getIntent().getBooleanExtra("isJs", false);
        willUpload = getIntent().getBooleanExtra("willUpload", true);
        mediaType = getIntent().getIntExtra("type", 259);

        albumGrid = (AlbumGridView) findViewById(R.id.albumview);
        enterSelectionView = (TextView) findViewById(R.id.header_bar_enter_selection);
        leaveSelectionView = (TextView) findViewById(R.id.header_bar_leave_selection);
        selectAllView = (TextView) findViewById(R.id.select_all);
        selectCountView = (TextView) findViewById(R.id.header_bar_select_counter);
        deleteButton = (Button) findViewById(R.id.delete);
        moveButton = (Button) findViewById(R.id.move);
        backView = (ImageView) findViewById(R.id.header_bar_back);

        selectCountView.setText("0");

        enterSelectionView.setOnClickListener(this);
        leaveSelectionView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        // A cell whose tag holds a non-empty string counts as a media item, and the tag is its
        // path. Any cell with a null or empty tag acts as the capture entry.
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (view == null) {
                    return;
                }
                if (view.getTag() != null
                        && !StringUtils.isEmpty(view.getTag().toString())) {
                    // 单击照片
                    Intent it = new Intent(AlbumAty.this, AlbumItemAty.class);
                    it.putExtra("path", view.getTag().toString());
                    startActivity(it);
                    return;
                }
                // Type 257 requests only CAMERA. Every other type also requests RECORD_AUDIO. Both
                // branches start the same activity once the permissions are granted.
                if (257 == mediaType) {
                    DeviceInfo.requestPermissions(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permissionName) {
                            Intent it = new Intent(AlbumAty.this,
                                    CameraIMActivity.class);
                            it.putExtra("type", mediaType);
                            it.putExtra("isJS", isJsCaller);
                            // This class's onActivityResult only calls super, so the result of
                            // request 200102 is not acted on here.
                            startActivityForResult(it, 200102);
                        }

                        @Override
                        public void onDeined(String[] requestPermission) {

                        }
                    }, Manifest.permission.CAMERA);


                } else {
                    DeviceInfo.requestPermissions(new PermissionCallback() {
                        @Override
                        public void onPermissionGranted(String[] permissionName) {
                            Intent it = new Intent(AlbumAty.this,
                                    CameraIMActivity.class);
                            it.putExtra("type", mediaType);
                            it.putExtra("isJS", isJsCaller);
                            startActivityForResult(it, 200102);
                        }

                        @Override
                        public void onDeined(String[] requestPermission) {

                        }
                    }, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                }
            }

        });

        // onResume reads this path, and onResume runs only after onCreate returns, so the value is
        // in place before the first load.
        rootPath = "Cameras";
    }

    @Override
    protected void onResume() {
        // Reloading on every resume makes deletions in AlbumItemAty and new captures show up on
        // return. setEditable registers this activity as the selection listener.
        albumGrid.loadData(rootPath, ".jpg");
        albumGrid.setEditable(true, this);
        albumGrid.setNeed_select(needSelectCount);
        super.onResume();
    }

    /**
     * Shown when enter-selection is tapped with nothing selected. Confirm closes the album with
     * RESULT_OK and no pick. Cancel leaves it open.
     */
    private void showSelectInfoDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.memo)
                .setMessage(R.string.select_video_info)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                AlbumAty.this.setResult(RESULT_OK);
                                AlbumAty.this.finish();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        if (key == R.id.header_bar_enter_selection) {
            // 进入选择模式
            if (ConfigSets.keys == null || ConfigSets.keys.size() == 0) {
                showSelectInfoDialog();
                return;
            }
            String set = "";
            if (isJsCaller) {
                // The loop keeps overwriting set, so if several keys are present only the last one
                // the iterator yields is used.
                Iterator<String> iterator = ConfigSets.keys.iterator();
                while (iterator.hasNext()) {
                    set = iterator.next();
                    Logger.debug(AppConfig2.logTag, "set==" + set);
                }
                // Cleared right after reading, so the static set does not carry this pick into a
                // later album session.
                ConfigSets.keys = null;
                if (willUpload) {
                    showProgressDialog(R.string.wait, false);
                    // Success returns videoUrl and failure returns "". The progress dialog is then
                    // hidden and the album closed, all inside the listener that the worker thread
                    // calls.
                    uploadFile(set, new SIXmppMessage.OnSendFileFinishListener() {
                        @Override
                        public void onSendFileFinish(boolean success) {
                            GetVideo.getInstance(AlbumAty.this, null)
                                    .returnVideo(success ? videoUrl : "");
                            hideProgressDialog();
                            AlbumAty.this.finish();
                        }
                    });

                } else {
                    // A thumbnail path is mapped to its video. For example,
                    // "Cameras/Thumbnail/a.jpg" becomes "Cameras/Video/a.mp4". replace changes
                    // every occurrence, and a path lacking either marker is returned unchanged.
                    if (!StringUtils.isEmpty(set)
                            && set.indexOf("Thumbnail") != -1
                            && set.indexOf(".jpg") != -1) {
                        set = set.replace("Thumbnail", "Video").replace(".jpg",
                                ".mp4");
                    }
                    GetVideo.getInstance(AlbumAty.this, null).returnVideoLocal(
                            set);
                    AlbumAty.this.finish();
                }

            } else {
                // A non-JS caller gets RESULT_OK with no Intent data. Unlike the JS path,
                // ConfigSets.keys is left holding the selection here.
                setResult(RESULT_OK);
                finish();
            }

        } else if (key == R.id.header_bar_leave_selection
                || key == R.id.select_all) {

        } else if (key == R.id.delete) {
            // 删除
            showDeleteConfirmDialog();
        } else if (key == R.id.header_bar_back) {
            onBackPressed();
        }
    }

    /**
     * The positive button deletes every path the grid reports as selected. A failed delete is
     * logged with its path and does not stop the others. The grid is reloaded afterwards so
     * deleted items disappear.
     */
    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u786e\u5b9a\u8981\u8981\u5220\u9664?")
                .setPositiveButton("\u786e\u8ba4",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                List<String> selectedItems = albumGrid
                                        .getSelectedItems();
                                for (String path : selectedItems) {
                                    if (!CameraMediaFiles.deleteFile(path, AlbumAty.this)) {
                                        Log.i(AppConfig2.logTag, path);
                                    }
                                }
                                albumGrid.loadData(rootPath, ".jpg");
                            }
                        })
                .setNegativeButton("\u53d6\u6d88",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    @Override
    public void onCheckedChanged(Set<String> keys) {
        if (keys != null) {
            for (String set : keys) {
                Logger.debug(
                        AppConfig2.logTag,
                        keys == null ? "" : keys.size() + "  set.get(0)==" + set);
            }
        }
        ConfigSets.keys = keys;

    }

    @Override
    public void onBackPressed() {
        // A JS caller gets an empty answer through the same GetVideo channel a selection would
        // use, so backing out still answers it.
        if (isJsCaller) {
            if (willUpload) {
                GetVideo.getInstance(AlbumAty.this, null).returnVideo("");
            } else {
                GetVideo.getInstance(AlbumAty.this, null).returnVideoLocal("");
            }
        }
        // Clearing here keeps a selection from this visit out of the next one.
        ConfigSets.keys = null;
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onSelectLimitExceeded() {
        // Routed through messageHandler instead of toasting directly, so the toast is built on the
        // thread that owns the handler.
        messageHandler.obtainMessage(0).sendToTarget();
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread. What 0 posts the selection-limit toast, and other codes are ignored.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: {
                // The resource string is formatted with needSelectCount, so with the limit at 1
                // the message reports 1.
                String msgInfo = String.format(AlbumAty.this.getResources()
                        .getString(R.string.fc_message_limit_num_video),
                        needSelectCount);
                toastToMessage(msgInfo);
            }
                break;

            default:
                break;
            }
        };
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns at once and does the work on a new thread, so the listener is called on that worker
     * thread, not the main thread. One FastData is built from filePath. A Thumbnail .jpg path is
     * sent as its Video .mp4 with VODIO_TYPE, and any other path as IMAGE_TYPE.
     */
    public void uploadFile(final String filePath,
            final SIXmppMessage.OnSendFileFinishListener listener) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                final List<FastData> data = new ArrayList<FastData>();
                FastData fastData = null;
                if (!StringUtils.isEmpty(filePath)) {
                    String filepath = filePath;
                    if (!StringUtils.isEmpty(filePath)
                            && filePath.indexOf("Thumbnail") != -1
                            && filePath.indexOf(".jpg") != -1) {
                        // 封面是图片 且是用于视频 上传对应的文件
                        fastData = new FastData();
                        fastData.localfilePath = filePath.replace(
                                "Thumbnail", "Video").replace(".jpg", ".mp4");
                        fastData.fileType = FastData.VODIO_TYPE;
                    } else {
                        fastData = new FastData();
                        fastData.localfilePath = filepath;
                        fastData.fileType = FastData.IMAGE_TYPE;
                    }
                }
                data.add(fastData);

                // The list holds one entry, and entries with an empty localfilePath are skipped.
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (!StringUtils.isEmpty(data.get(i).localfilePath)) {
                            FastData fatadata = data.get(i);
                            Fastdfs fastdfs = FastdfsFactory.create(
                                    AlbumAty.this, FastdfsFactory.NetworkType.HTTP);
                            File file = null;
                            if (fatadata.fileType == FastData.IMAGE_TYPE
                                    || fatadata.fileType == FastData.SCAN_TYPE) {
                                // Images are uploaded as a cached reduced copy named after the
                                // full path, with "/" replaced by "@@@". For example, "/sd/a.jpg"
                                // becomes FRIEND_CIRCLE_PIC_DIR + "mini_@@@sd@@@a.jpg".
                                String thumbnailPath = LogTags.FRIEND_CIRCLE_PIC_DIR
                                        + "mini_"
                                        + fatadata.localfilePath.replace("/",
                                                "@@@");
                                // The copy is made only when it does not exist yet. If making it
                                // fails, the check below keeps the original path.
                                if (!new File(thumbnailPath).exists())
                                {

                                    ThumbnailUtils.createImageThumbnail(
                                            thumbnailPath,
                                            fatadata.localfilePath, 1,
                                            false);
                                }
                                file = new File(thumbnailPath);
                                if (file != null && file.exists())
                                    fatadata.localfilePath = thumbnailPath;
                            }
                            String fileid = fastdfs
                                    .uploadFile(fatadata.localfilePath);
                            // An id is accepted only if it has more than 12 characters. For a
                            // video, the URL is DOWNLOAD_URL plus the id from index 11 on; a
                            // 20-character id adds its last 9 characters.
                            if (!StringUtils.isEmpty(fileid) && fileid.length() > 12) {
                                if (fatadata.fileType == FastData.VODIO_TYPE) {
                                    videoUrl = FastdfsHttp.DOWNLOAD_URL
                                            + fileid.substring(11);
                                }
                                // The reduced copy is deleted only after an accepted upload, so a
                                // rejected one leaves it cached for the next try.
                                if (file != null && file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                }
                // Success is judged by videoUrl alone, so an image upload reports false. This
                // method never resets videoUrl, so a value left by an earlier upload in this
                // activity also counts.
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (listener != null) {
                        listener.onSendFileFinish(true);
                    }
                    return;
                } else {
                    if (listener != null) {
                        listener.onSendFileFinish(false);
                    }
                }
            }
        });
        thread.start();
    }

}
