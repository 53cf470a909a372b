/*
 * Provides one zoomable image page: a PhotoView with a progress indicator over it. bindData or
 * bindPaths must run before loadImage, which reads the bound local path and URL. loadImage shows
 * the local file if it is present and non-empty. Otherwise it shows a thumbnail and downloads the
 * full image to that path. Results go through ImageHandler: message 1 displays the local file and
 * message 2 hides progress and shows an error toast. A long press offers saving the image or
 * decoding a QR code from it, and a tap finishes the host. The context must be an Activity that is
 * also a BaseActivity.
 */
package com.ralreno.oncon.activity.friendcircle.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.Result;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.photoview.PhotoView;

import java.io.File;

import unnamed.AdvertiseImage;
import unnamed.AppConfig2;
import unnamed.ButtonPopupWindow;
import unnamed.DensityUtil;
import unnamed.FileTransfer;
import unnamed.LogTags;
import unnamed.Logger;
import unnamed.QrCodeHelper;
import unnamed.QrCodeResultHandler;
import unnamed.StringUtils;

public class Fc_NetImageView extends AbsoluteLayout {

    /**
     * Remote source that loadImage downloads into imagePath.
     */
    private String imageUrl;

    /**
     * Local file path used for display, saving and QR decoding; a null value makes loadImage
     * report an error.
     */
    public String imagePath;

    public PhotoView photoView;

    public View progressView;

    public AdvertiseImage photoItem;

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that created the view. Download callbacks therefore reach the views there.
     */
    private ImageHandler messageHandler = new ImageHandler();

    public ButtonPopupWindow actionMenu;

    private Result qrResult;

    private QrCodeHelper qrDecoder;

    private boolean hasQrCode;

    public Fc_NetImageView(Context context) {
        super(context);
        initView();
    }

    public Fc_NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public Fc_NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_net_image, this);
        photoView = (PhotoView) findViewById(R.id.image);
        progressView = findViewById(R.id.progress);
        qrDecoder = new QrCodeHelper();
    }

    /**
     * photoItem is replaced only when the argument is non-null, so bindPaths keeps an earlier
     * item. Each call installs new long-press and tap listeners that replace the old ones.
     */
    public void bindData(String imagePath, String imageUrl, AdvertiseImage photoItem) {
        this.imagePath = imagePath;
        this.imageUrl = imageUrl;
        if (photoItem != null) {
            this.photoItem = photoItem;
        }
        photoView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(), "当前图片的地址为:" + imagePath, Toast.LENGTH_SHORT).show();
                showQrMenu();
                return true;
            }
        });

        photoView.setOnPhotoTapListener(new PhotoView.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void bindPaths(String absolutePath, String imageUrl) {
        bindData(absolutePath, imageUrl, null);
    }

    public void loadImage() {
        // An unbound page goes straight to the error message.
        if (imagePath == null) {
            messageHandler.sendEmptyMessage(2);
            return;
        }
        File localFile = new File(imagePath);
        // A leftover ".tmp" file does not count as present, so an interrupted download is started
        // again. A zero-length final file is downloaded again.
        if (localFile.exists() && localFile.length() > 0) {
            messageHandler.sendEmptyMessage(1);
            return;
        }
        // show the thumbnail while the full image downloads
        displayWithGlide();
        // With no URL nothing is downloaded, and no message is sent.
        if (imageUrl != null) {
            File localDir = localFile.getParentFile();
            if (!localDir.exists()) {
                localDir.mkdirs();
            }
            FileTransfer fileTransfer = new FileTransfer();
            // Success and failure are turned into messages 1 and 2, so all UI work runs through
            // the handler.
            fileTransfer.startDownload(imageUrl, imagePath, new FileTransfer.DownloadListener() {
                @Override
                public void onDownloadFinish(boolean success, String message) {

                    if (success) {
                        messageHandler.sendEmptyMessage(1);
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    private void hideProgress() {
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    class ImageHandler extends Handler {

        private ImageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: {
                        if (photoView != null) {
                            // Both listener methods hide progress and return false, so Glide still
                            // applies the result or error to photoView itself.
                            RequestOptions options = new RequestOptions().fitCenter();
                            Glide.with(MyApplication.getInstance())
                                    .load(imagePath)
                                    .apply(options)
                                    .listener(new RequestListener() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
                                            hideProgress();
                                            ((BaseActivity) getContext()).toastToMessage(R.string.im_imageshow_error);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object o, Object o1, Target target, DataSource dataSource, boolean b) {
                                            hideProgress();
                                            return false;
                                        }
                                    })
                                    .thumbnail(0.1f)//显示原始图片的10%作为预览图
                                    .into(photoView);
                        }
                    }
                        break;
                    // Used for an unbound path, a failed download, or any other failure signalled
                    // by the caller.
                    case 2: {
                        hideProgress();
                        ((BaseActivity) getContext())
                                .toastToMessage(R.string.im_imageshow_error);
                    }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * BitmapFactory treats an inSampleSize of 1 or less as 1, so 0 decodes at full size, 2 at half
     * width and height, and 4 at a quarter.
     */
    private BitmapFactory.Options createSampleOptions(int sampleSize) {
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * Reads only the image bounds, without decoding pixels. Examples: 120x100 gives 0 and 400x600
     * gives 2. Both sides must fall in 150..699 for 2, so 400x800 or 100x400 gives 4. An
     * unreadable file reports negative bounds and gives 0.
     */
    private int computeSampleSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        Logger.logDebug(AppConfig2.logTag, "outHeight === " + height + ", outWidth === " + width);
        int outSample = 0;
        if (height < 150 && width < 150) {
            outSample = 0;
        } else if (height >= 150 && height < 700 && width >= 150 && width < 700) {
            outSample = 2;
        } else {
            outSample = 4;
        }
        return outSample;
    }

    /**
     * Called by the activity for each page on destroy; it holds nothing to free here.
     */
    public void release() {

    }

    /**
     * A new menu is built on each long press, and each button clears actionMenu after it runs.
     */
    private void showQrMenu() {
        actionMenu = new ButtonPopupWindow((Activity)getContext());
        actionMenu.addButton(R.string.save_qrcode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DensityUtil.saveImage((BaseActivity) getContext(), imagePath,DensityUtil.saveType);
                actionMenu = null;
            }
        }, false);
        actionMenu.addButton(R.string.decode_pic_qrcode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sample size only ever comes back as 0, 2 or 4, so one of the cases below
                // always decodes the file.
                int decodeSize = computeSampleSize(imagePath);
                Bitmap decodeBmp = null;
                switch (decodeSize) {
                    case 0:
                        decodeBmp = BitmapFactory.decodeFile(imagePath, createSampleOptions(0));
                        break;
                    case 2:
                        decodeBmp = BitmapFactory.decodeFile(imagePath, createSampleOptions(2));
                        break;
                    case 4:
                        decodeBmp = BitmapFactory.decodeFile(imagePath, createSampleOptions(4));
                        break;
                }
                // The decoded bitmap goes to the QR helper. A found code is passed to
                // QrCodeResultHandler with the flag true and AppConfig2.wxAppId.
                qrResult = qrDecoder.decode(decodeBmp);
                if (qrResult != null) {
                    hasQrCode = true;
                    Toast.makeText(getContext(), "当前图片含有二维码!", Toast.LENGTH_SHORT).show();
                    new QrCodeResultHandler((Activity) getContext()).handle(qrResult, true, AppConfig2.wxAppId);
                } else {
                    hasQrCode = false;
                    Toast.makeText(getContext(), "当前图片不含有二维码!", Toast.LENGTH_SHORT).show();
                }
                actionMenu = null;
            }
        }, false);
        // The menu is anchored to the host's topLayout view, at the bottom centre.
        actionMenu.showAtLocation((View) ((Activity) getContext()).findViewById(R.id.topLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Thumbnail paths mirror the full-image scheme: a local file under LogTags.imageBaseUrl and a
     * remote one under AppConfig2.circleMediaUrl. The local file is used when it exists; otherwise
     * the remote URL is requested.
     */
    private void displayWithGlide() {
        if (photoItem != null) {
            String thumbUrl = StringUtils.isEmpty(photoItem.thumbUrl) ? "" : AppConfig2.circleMediaUrl + photoItem.thumbUrl;
            String localThumb = StringUtils.isEmpty(photoItem.thumbUrl) ? "" : LogTags.imageBaseUrl + photoItem.thumbUrl;
            RequestOptions options = new RequestOptions()
                    .fitCenter();
            if (!StringUtils.isEmpty(localThumb) && new File(localThumb).exists()) {
                Glide.with(MyApplication.getInstance())
                        .load(localThumb)
                        .apply(options)
                        .into(photoView);
            } else {
                Glide.with(MyApplication.getInstance())
                        .load(thumbUrl)
                        .apply(options)
                        .into(photoView);
            }
        }
    }

}
