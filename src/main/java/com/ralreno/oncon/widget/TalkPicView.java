package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

import java.io.File;

import unnamed.DeviceUtil;
import unnamed.FileUtils;

/**
 * 说图片消息: the picture with the length of its spoken comment; the picture is fetched when it
 * is not on the device yet.
 */
public class TalkPicView extends FrameLayout {

    private final ImageView imageView;
    private final TextView durationView;
    private SIXmppMessage message;

    public TalkPicView(Context context) {
        this(context, null);
    }

    public TalkPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(size, size));
        durationView = new TextView(context);
        durationView.setTextColor(Color.WHITE);
        durationView.setBackgroundColor(0x88000000);
        durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.audio_play, 0, 0, 0);
        addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    public void setMessage(SIXmppMessage message) {
        this.message = message;
        showPicture();
        int seconds = DeviceUtil.getAudioDuration(message.audioPath);
        durationView.setText(seconds > 0 ? seconds + "\"" : "");
        if (!FileUtils.fileExists(message.imagePath)) {
            message.downloadFile(MyApplication.getInstance(), SIXmppMessage.DownloadType.TYPE_IMAGE,
                    new SIXmppMessage.OnDownloadFileFinishListener() {
                        @Override
                        public void onDownloadFinish(SIXmppMessage msg, boolean succeed) {
                            if (succeed && msg == TalkPicView.this.message) {
                                showPicture();
                            }
                        }
                    });
        }
    }

    private void showPicture() {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.default_image).centerCrop();
        if (FileUtils.fileExists(message.imagePath)) {
            Glide.with(MyApplication.getInstance()).load(new File(message.imagePath)).apply(options).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
    }
}
