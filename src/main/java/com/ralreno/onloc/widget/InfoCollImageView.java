/*
 * One cell in an image list that holds either a picture or a video thumbnail. setLocalPath decides
 * which overlay icons show and loads the path through Glide. A tap on the cell then opens a
 * picture preview or a video player, based on the same path. A path counts as a video thumbnail
 * when it contains both "Thumbnail" and ".jpg". The matching video file is found by rewriting
 * those parts of the path.
 */
package com.ralreno.onloc.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.VideoViewActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.PicPreviewActivity;

import java.io.File;

import unnamed.StringUtils;

/**
 * 信息采集图片列表 单个条目
 */
public class InfoCollImageView extends RelativeLayout {
    public ImageView iv;
    public ImageView del;

    public ImageView play;

    private String localPath;

    /**
     * Read only inside setLocalPath, so setIsEdit must be called before setLocalPath for the
     * delete icon to match the edit state.
     */
    private boolean isEdit = false;

    public InfoCollImageView(Context context) {
        super(context);
        init();
    }

    public InfoCollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfoCollImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InfoCollImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.w_selfcontrol_info_miv_item, this);
        iv = findViewById(R.id.iv);
        del = findViewById(R.id.del);
        play = findViewById(R.id.play);
        del.setVisibility(GONE);
        play.setVisibility(GONE);


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no path set, a tap does nothing.
                if (TextUtils.isEmpty(localPath)) return;
                String videoPath = null;
                if (localPath.indexOf("Thumbnail") != -1 && localPath.indexOf(".jpg") != -1) {
                    // Example: "/x/Thumbnail/a.jpg" becomes "/x/Video/a.mp4". Note that replace
                    // changes every occurrence of each part, not only the first.
                    videoPath = localPath.replace("Thumbnail", "Video").replace(".jpg", ".mp4");
                }
                if (!TextUtils.isEmpty(localPath)) {
                    if (TextUtils.isEmpty(videoPath)) {
                        Intent intent = new Intent(getContext(), PicPreviewActivity.class);
                        // Plain pictures go to PicPreviewActivity, with the path first passed
                        // through StringUtils.convertPath.
                        intent.putExtra("localPath", StringUtils.convertPath(localPath));
                        getContext().startActivity(intent);
                    } else {
                        // The video opens only if the rewritten file exists on disk. Otherwise a
                        // short toast reports the failure and no activity starts.
                        if (new File(videoPath).exists()) {
                            Intent intent = new Intent(getContext(), VideoViewActivity.class);
                            intent.putExtra("local_path", videoPath);
                            getContext().startActivity(intent);
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.w_read_video_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    public void setIsEdit(boolean b) {
        isEdit = b;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * 设置iv，是一个image或者是video
     *
     * @param localPath
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        // Uses the same "Thumbnail" and ".jpg" test as the click handler, so the play icon shows
        // exactly when a tap will look for a video.
        if (!TextUtils.isEmpty(localPath) && localPath.indexOf("Thumbnail") != -1 && localPath.indexOf(".jpg") != -1) {
            play.setVisibility(VISIBLE);
        } else {
            play.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(localPath)) {
            RequestOptions maxRequestOptions = new RequestOptions().fitCenter();
            // Glide is bound to the application instance rather than this view's context, and
            // fitCenter scales the whole image to fit inside iv.
            Glide.with(MyApplication.getInstance()).load(localPath).apply(maxRequestOptions).into(iv);
            if (isEdit) {
                del.setVisibility(VISIBLE);
            } else {
                del.setVisibility(GONE);
            }
        } else {
            // An empty path hides the delete icon and loads nothing, so iv keeps whatever image it
            // showed before.
            del.setVisibility(GONE);
        }
    }

}
