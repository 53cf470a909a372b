package com.ralreno.oncon.activity.friendcircle.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import unnamed.ImageItem;

/**
 * One page of the local picture preview: the picture, fitted to the screen, and (outside the
 * "preview" channel, where pages are only shown or deleted) a box that selects or unselects it,
 * up to the most pictures allowed.
 */
public class Fc_LocalImageView extends FrameLayout {

    /** Decides whether one more picture may be selected; by default up to the most allowed. */
    public interface ImageLimitListener {
        default boolean canSelectMore(int selectedCount, int maxCount) {
            return selectedCount < maxCount;
        }
    }

    private final ImageView imageView;
    private final CheckBox selectBox;
    private List<ImageItem> images;
    private ImageItem item;
    private int maxCount;
    private Bitmap bitmap;
    private ImageLimitListener limitListener = new ImageLimitListener() {
    };
    private Fc_PicPreviewOrSelectActivity.TextCallback textCallback;

    public Fc_LocalImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectBox = new CheckBox(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        addView(selectBox, lp);
    }

    /** Shows images[index]; maxCount is the most pictures that may be selected. */
    public void setup(List<ImageItem> images, int index, int maxCount, String channel) {
        this.images = images;
        this.item = images.get(index);
        this.maxCount = maxCount;
        selectBox.setOnCheckedChangeListener(null);
        selectBox.setChecked(item.isSelected);
        selectBox.setVisibility("preview".equals(channel) ? View.GONE : View.VISIBLE);
        selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                onSelect(checked);
            }
        });
    }

    public void setImageLimitListener(ImageLimitListener listener) {
        this.limitListener = listener;
    }

    public void setTextcallback(Fc_PicPreviewOrSelectActivity.TextCallback callback) {
        this.textCallback = callback;
    }

    private void onSelect(boolean checked) {
        if (checked && !item.isSelected && !limitListener.canSelectMore(selectedCount(), maxCount)) {
            selectBox.setOnCheckedChangeListener(null);
            selectBox.setChecked(false);
            selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    onSelect(isChecked);
                }
            });
            if (textCallback != null) {
                textCallback.onLimited();
            }
            return;
        }
        item.isSelected = checked;
        if (textCallback != null) {
            textCallback.onListen(selectedCount());
        }
    }

    private int selectedCount() {
        int count = 0;
        for (ImageItem image : images) {
            if (image != null && image.isSelected && !image.isCamera) {
                count++;
            }
        }
        return count;
    }

    /** Decodes the picture, scaled down to about the screen's size, and shows it. */
    public void loadImage() {
        if (bitmap != null || item == null || item.imagePath == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.imagePath, options);
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(item.imagePath, options);
        imageView.setImageBitmap(bitmap);
    }

    /** Lets the picture go. */
    public void release() {
        imageView.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
