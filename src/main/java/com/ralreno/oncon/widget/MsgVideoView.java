/*
 * Displays a video message's thumbnail, sized to the picture's proportions. setMessage picks a
 * local thumbnail or image path. If that file is missing, it builds a temp-directory path and a
 * download URL from the thumbnail file id instead. loadMedia shows the local file when it exists.
 * Otherwise Glide downloads the URL into the view, the result is saved to the path, and it is
 * reloaded from disk so setWH can size the view from the real bounds.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;

import unnamed.DensityUtil;

public class MsgVideoView extends FrameLayout{

    /**
     * Edge limits for the thumbnail in pixels, read once from dimension resources.
     */
    private static final int minThumbPx = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_min_w);
    private static final int maxThumbPx = MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.image_max_w);
    /**
     * portraitParams and tallParams are both minThumbPx wide and maxThumbPx tall, and
     * landscapeParams swaps the two. These instances are shared by every MsgVideoView.
     */
    private static final LayoutParams portraitParams = new LayoutParams(minThumbPx,maxThumbPx);
    private static final LayoutParams tallParams = new LayoutParams(minThumbPx,maxThumbPx);
    private static final LayoutParams landscapeParams = new LayoutParams(maxThumbPx,minThumbPx);

    public BubbleImageView imageView;
    public ImageView playIcon;
    public ImageView loadingView;
    private Resources resources;
    private float density;

    private boolean isIncoming;

    /**
     * Created on the constructing thread, so reloads posted after a download run on that thread.
     */
    private Handler handler;

    public MsgVideoView(Context context) {
        super(context);
        initViews();
    }

    public MsgVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_video, this);
        imageView = (BubbleImageView)findViewById(R.id.message_image_image);
        playIcon = (ImageView)findViewById(R.id.message_play_image);
        loadingView = (ImageView)findViewById(R.id.camera_loading);
        resources = MyApplication.getInstance().getResources();
        density = resources.getDisplayMetrics().density;
        handler = new Handler();
    }

    public void setMessage(SIXmppMessage message) {
        try {
            // Reset to 0 on every binding and raised to 1 for sent messages, so a recycled view
            // never keeps the previous message's mode.
            imageView.visitMode = 0;
            String centerIconPath = "";
            String url = "";

            // thumbnailPath takes priority over imagePath. If both are empty, the path stays
            // empty.
            if (!TextUtils.isEmpty(message.thumbnailPath)) {
                centerIconPath = message.thumbnailPath;
            } else if (!TextUtils.isEmpty(message.imagePath)) {
                centerIconPath = message.imagePath;
            }

            File sourceFile = null;
            if (!TextUtils.isEmpty(centerIconPath)) {
                sourceFile = new File(centerIconPath);
            }
            // A missing path or missing file falls back to a temp-directory file named after
            // thumbnailFileId.
            if (sourceFile == null || !sourceFile.exists()) {
                if (!TextUtils.isEmpty(message.thumbnailFileId)) {
                    String tempPath = IMDataDB.FILE_TEMP_DIC
                            + message.thumbnailFileId;
                    // Comparing canonical paths that end in a separator rejects ids such as "../x"
                    // that resolve outside the temp directory. In that case the path is empty, and
                    // a download is shown but not saved.
                    String tempDir = new File(IMDataDB.FILE_TEMP_DIC).getCanonicalPath() + File.separator;
                    // Only a path that stays inside the temp directory is used for saving.
                    centerIconPath = new File(tempPath).getCanonicalPath().startsWith(tempDir)
                            ? tempPath : "";

                    // The URL is the download base plus the id with its first 11 characters
                    // removed. An id of 11 characters or fewer gives no URL, and nothing is
                    // loaded.
                    if (message.thumbnailFileId.length() > 11)
                        url = FastdfsHttp.DOWNLOAD_URL
                                + message.thumbnailFileId.substring(11);
                }
            }

            isIncoming = (SIXmppMessage.SourceType.RECEIVE_MESSAGE == message.sourceType);

            if (!isIncoming) {// 发出图
                imageView.visitMode = 1;
            }

            loadMedia(centerIconPath, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadMedia(final String path, String url) {
        File sourceFile = null;
        if (!TextUtils.isEmpty(path)){
            sourceFile = new File(path);
        }
        // A local file that exists is shown directly, with no network request.
        if (sourceFile != null && sourceFile.exists()) {
            loadLocalFile(path);
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            // Resetting gives the download a portrait-sized default picture until the real bounds
            // are known.
            resetImage();
            RequestOptions options = new RequestOptions().placeholder(
                    isIncoming ? R.color.color_bg_msg_incoming
                            : R.color.color_bg_msg_outgoing).fitCenter();
            Glide.with(MyApplication.getInstance()).load(url).apply(options)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource,
                                                       Object model, Target target,
                                                       DataSource dataSource, boolean isFirstResource) {

                            // Returning false below lets Glide still put the drawable into
                            // imageView. The saved copy is then reloaded on the handler's thread,
                            // so setWH can size the view from the real bounds.
                            Drawable drawable = (Drawable)resource;
                            // 下载后保存到本地，再按本地文件显示
                            if (!TextUtils.isEmpty(path)) {
                                // An empty path skips saving, so the downloaded picture keeps the
                                // reset portrait size.
                                DensityUtil.saveDrawable(path, drawable);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadLocalFile(path);
                                    }
                                });
                            }
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model, Target target,
                                                    boolean isFirstResource) {
                            return false;
                        }
                    }).into(this.imageView);
        }


    }

    private void resetImage() {
        this.imageView.setLayoutParams(portraitParams);
        this.imageView.setMaxWidth(maxThumbPx);
        this.imageView.setMaxHeight(maxThumbPx);
        this.imageView.setImageResource(R.drawable.defaultpic);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void setWH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds are decoded without pixels and then scaled by density. With integer division,
        // h / w > 3 holds only when h is at least four times w. For example, 400x100 uses
        // tallParams, while 300x100 falls through to the scaling below.
        int h = (int)(density * options.outHeight);
        int w = (int)(density * options.outWidth);
        if (h / w > 3) {
            imageView.setLayoutParams(tallParams);
        } else  if (w / h > 3) {
            imageView.setLayoutParams(landscapeParams);
        } else {
            if (h > w) {
                // Example with a maxThumbPx of 400: h=600 and w=200 become w=(400/600)*200=133 and
                // h=400, so the proportions are kept.
                if (h > maxThumbPx) {
                    int highPx = maxThumbPx;
                    w = (int) (((double) highPx / h) * w);
                    h = highPx;
                } else if (h < minThumbPx) {
                    int highPx = minThumbPx;
                    w = (int) (((double) highPx / h) * w);
                    h = highPx;
                }
            } else {
                // Wide and square pictures are clamped the same way, using the width against the
                // limits.
                if (w > maxThumbPx) {
                    int widePx = maxThumbPx;
                    h = (int) (((double) widePx / w) * h);
                    w = widePx;
                } else if (w < minThumbPx) {
                    int widePx = minThumbPx;
                    h = (int) (((double) widePx / w) * h);
                    w = widePx;
                }
            }
            imageView.setLayoutParams(new LayoutParams(w, h));
        }
    }

    private void loadLocalFile(String path) {
        setWH(path);
        RequestOptions options = new RequestOptions().placeholder(
                isIncoming ?R.color.color_bg_msg_incoming
                        : R.color.color_bg_msg_outgoing).fitCenter();
        Glide.with(MyApplication.getInstance()).load(path).apply(options)
                .listener(new RequestListener() {
                    @Override
                    public boolean onResourceReady(Object resource,
                                                   Object model, Target target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // After a successful load, FIT_START aligns the picture to the top left of
                        // the sized view, replacing the FIT_CENTER set by resetImage.
                        imageView.setScaleType(ImageView.ScaleType.FIT_START);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e,
                                                Object model, Target target,
                                                boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
    }
}
