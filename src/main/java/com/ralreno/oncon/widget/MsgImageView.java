/*
 * Shows an image message as a bubble sized to the picture's aspect ratio. setMessage picks a local
 * file (the full image, the thumbnail, or a temp file named after the thumbnail file id) and
 * builds a server URL from the thumbnail id. loadImage then either shows the local file directly
 * or downloads from the server. After a download, the image is written to the local path and
 * loadScaledImage reloads it from disk, so setWH can size the view from the file's real
 * dimensions. All Glide requests target the same BubbleImageView, and the stored message supplies
 * the placeholder colour.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.io.IOException;

import unnamed.DensityUtil;

public class MsgImageView extends LinearLayout {
    /**
     * These values are read from application resources when the class first loads, so
     * MyApplication.getInstance() must already return an instance by then. minWidth and maxWidth
     * bound both sides of the sized image.
     */
    private static final int minWidth = MyApplication.getInstance()
            .getResources().getDimensionPixelSize(R.dimen.image_min_w);
    private static final int maxWidth = MyApplication.getInstance()
            .getResources().getDimensionPixelSize(R.dimen.image_max_w);
    /**
     * These LayoutParams are static and shared by every instance. Portrait and default are
     * minWidth wide and maxWidth tall; landscape is the reverse.
     */
    private static final LayoutParams portraitLayoutParams = new LayoutParams(minWidth, maxWidth);
    private static final LayoutParams defaultLayoutParams = new LayoutParams(minWidth, maxWidth);
    private static final LayoutParams landscapeLayoutParams = new LayoutParams(maxWidth, minWidth);
    public BubbleImageView imageView;
    public TextView textView;
    private Resources resources;
    private float density;
    private SIXmppMessage message;
    private Handler handler;

    public MsgImageView(Context context) {
        super(context);
        initViews();
    }

    public MsgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_image, this);
        imageView = (BubbleImageView) findViewById(R.id.message_image_image);
        textView = (TextView) findViewById(R.id.message_image_text);
        resources = MyApplication.getInstance().getResources();
        // setWH multiplies decoded bitmap sizes by this density, which is taken from application
        // resources rather than the view's context.
        density = resources.getDisplayMetrics().density;
        // The Handler is bound to the looper of the thread running the constructor; loadImage
        // posts the post-download reload through it.
        handler = new Handler();
    }

    public void setMessage(final SIXmppMessage message) {
        try {
            this.message = message;
            // direction is reset first because views are reused: it is 1 for sent messages and 0
            // for everything else.
            imageView.direction = 0;
            if (SIXmppMessage.SourceType.SEND_MESSAGE == message.sourceType) {
                imageView.direction = 1;
            }
            // Only ids longer than 11 characters produce a URL: the first 11 characters are
            // dropped and the rest is appended to FastdfsHttp.DOWNLOAD_URL. Otherwise the URL is
            // empty and no download is attempted.
            String thumbnailUrl = !TextUtils.isEmpty(message.thumbnailFileId)
                    && message.thumbnailFileId.length() > 11 ? FastdfsHttp.DOWNLOAD_URL + message.thumbnailFileId.substring(11) : "";
            String localPath = "";
            // imagePath wins over thumbnailPath, and either may be set without the file existing
            // yet.
            if (!TextUtils.isEmpty(message.imagePath)) {
                localPath = message.imagePath;
            } else if (!TextUtils.isEmpty(message.thumbnailPath)) {
                localPath = message.thumbnailPath;
            }
            // When no usable local file exists, the path falls back to a temp file named by the
            // thumbnail id, which is also where a downloaded image is saved. If the thumbnail id
            // is empty, a missing file stays missing, and loadImage leaves the view unchanged.
            if ((TextUtils.isEmpty(localPath) || !new File(localPath).exists())
                    && !TextUtils.isEmpty(message.thumbnailFileId)) {
                localPath = IMDataDB.FILE_TEMP_DIC + message.thumbnailFileId;
                // The canonical-path check keeps the resolved file inside FILE_TEMP_DIC. An id
                // whose "../" segments lead outside yields an empty path, so the image is still
                // fetched from the server but never saved.
                if (!isInsideDir(IMDataDB.FILE_TEMP_DIC, localPath)) {
                    localPath = "";
                }
            }
            loadImage(localPath, thumbnailUrl);
        } catch (Exception ignored) {
        }
    }

    private void loadImage(final String localPath, String serverUrl) {
        File f = null;
        if (!TextUtils.isEmpty(localPath)) {
            f = new File(localPath);
        }
        // An existing local file is sized and shown directly. The network is used only when that
        // file is absent and a URL exists.
        if (f != null && f.exists()) {
            loadScaledImage(localPath);
        } else if (!TextUtils.isEmpty(serverUrl)) {
            // Before downloading, the view gets portrait params, a default picture and FIT_CENTER,
            // because no real size is known until the file is on disk.
            resetImageView();
            RequestOptions options = new RequestOptions().fitCenter().placeholder(message.sourceType ==
                    SIXmppMessage.SourceType.RECEIVE_MESSAGE ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing);
            Glide.with(MyApplication.getInstance()).load(serverUrl).apply(options).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Glide still draws the downloaded drawable because the listener returns
                    // false. The save and the resized reload happen only when there is a path to
                    // save to.
                    if (!TextUtils.isEmpty(localPath)) {
                        // 保存图片
                        DensityUtil.saveDrawable(localPath, resource);
                        // The reload is posted rather than called directly, so the new Glide
                        // request into the same imageView starts after this listener returns and
                        // after saveDrawable has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 缩放图片
                                loadScaledImage(localPath);
                            }
                        });
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide; nothing is saved or resized.
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Both paths are resolved canonically, so ".." segments are settled before a plain
     * string-prefix test. A trailing separator on dir is put back because getCanonicalPath drops
     * it, so "/tmp/a/" does not match "/tmp/ab/x". Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (dir.endsWith(File.separator) || dir.endsWith("/")) {
                base = base.endsWith(File.separator) ? base : base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void resetImageView() {
        imageView.setLayoutParams(portraitLayoutParams);
        imageView.setMaxWidth(maxWidth);
        imageView.setMaxHeight(maxWidth);
        imageView.setImageResource(R.drawable.defaultpic);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    private void setWH(String filePath) {
        // 获取图片的原始宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, filling outWidth and outHeight without
        // allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 按屏幕密度换算
        int h = (int) (density * options.outHeight);
        int w = (int) (density * options.outWidth);
        // Integer division means only ratios of 4 or more count. A height of 1000 over a width of
        // 250 gives 4 and uses the tall default params, while 900 over 250 gives 3 and falls
        // through to scaling; the width test below works the same way.
        if (h / w > 3) {
            imageView.setLayoutParams(defaultLayoutParams);
            return;
        }
        if (w / h > 3) {
            imageView.setLayoutParams(landscapeLayoutParams);
            return;
        }
        int finalHeight;
        int finalWidth;
        // The longer side is clamped into the range minWidth to maxWidth, and the other side is
        // scaled by the same factor. With a maxWidth of 600, a 200x400 image at density 2 becomes
        // 400x800; the height clamps to 600 and the width becomes 600/800*400 = 300.
        if (h > w) {
            finalHeight = h;
            if (finalHeight > maxWidth) {
                finalHeight = maxWidth;
            } else if (finalHeight < minWidth) {
                finalHeight = minWidth;
            }
            // 设置高度后宽度
            finalWidth = (int) ((double) finalHeight / h * w);
        } else {
            finalWidth = w;
            if (finalWidth > maxWidth) {
                finalWidth = maxWidth;
            } else if (finalWidth < minWidth) {
                finalWidth = minWidth;
            }
            // 设置宽度后高度
            finalHeight = (int) ((double) finalWidth / w * h);
        }
        // 缩放后设置控件的宽高
        imageView.setLayoutParams(new LayoutParams(finalWidth, finalHeight));
    }

    /**
     * 缩放适当比例显示
     */
    private void loadScaledImage(String filePath) {
        // 设置宽高
        setWH(filePath);
        // Sizing runs first, so Glide fits the file into the final box. The placeholder colour
        // matches the bubble side of the current message.
        RequestOptions options = new RequestOptions().fitCenter().placeholder(message.sourceType ==
                SIXmppMessage.SourceType.RECEIVE_MESSAGE ? R.color.color_bg_msg_incoming : R.color.color_bg_msg_outgoing);
        Glide.with(MyApplication.getInstance()).load(filePath).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Once loaded, the scale type switches to FIT_START, so the picture sits at the
                // start of the sized view instead of in its centre.
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }
}
