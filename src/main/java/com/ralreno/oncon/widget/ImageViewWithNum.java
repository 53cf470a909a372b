/*
 * Builds a compound cell from one inflated layout that holds an icon, a download progress wheel, a
 * name label and a count badge, and exposes each as a public field. iconView, iconImage and
 * progressView are set to the same icon and wheel objects rather than copies. refresh reads the
 * byte counters or the size counters to choose between the wheel and the icon. setNoti turns a
 * count string into a badge that is hidden at zero or below and capped at "99+".
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.DensityUtil;
import unnamed.LogTags;

public class ImageViewWithNum extends LinearLayout {
    public ImageView ivBtn;
    public SuperProgressWheel progressWheel;
    public TextView nameView;
    public int notiFlags;
    public int notiCount;
    public TextView notiView;
    /** The same views under the names the app lists use: the icon and the download wheel. */
    public ImageView iconView;
    public ImageView iconImage;
    public SuperProgressWheel progressView;
    /** Download progress of the app shown, in bytes, as the app lists keep it. */
    public long downloadedLength;
    public long totalLength;
    /**
     * A second pair of progress counters, checked by refresh next to the byte lengths; either pair
     * on its own can mark a download as running.
     */
    public int downloadedSize;
    public int totalSize;

    @TargetApi(11)
    public ImageViewWithNum(android.content.Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each constructor ends in initViews, so the child fields are set however the view is
        // created, from XML or from code.
        initViews();
    }

    public ImageViewWithNum(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ImageViewWithNum(android.content.Context context) {
        super(context);
        initViews();
    }

    @TargetApi(21)
    public ImageViewWithNum(android.content.Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_iv_with_num, this);
        ivBtn = (ImageView) findViewById(R.id.iv);
        progressWheel = (SuperProgressWheel) findViewById(R.id.progress);
        notiView = (TextView) findViewById(R.id.noti);
        nameView = (TextView) findViewById(R.id.name);
        // These point to the same instances as ivBtn and progressWheel, so hiding or changing the
        // image through one name affects the other.
        iconView = ivBtn;
        iconImage = ivBtn;
        progressView = progressWheel;
    }

    /**
     * Shows the icon again, or the download wheel while a download is running, after the cell
     * was rebound.
     */
    public void refresh() {
        // A total of zero turns a pair's test off. For example, totalLength 1000 and
        // downloadedLength 400 make this true, so the wheel shows and the icon is gone. When the
        // download reaches 1000, or both totals are 0, it is false and the icon returns.
        boolean downloading = (totalLength > 0 && downloadedLength < totalLength)
                || (totalSize > 0 && downloadedSize < totalSize);
        progressWheel.setVisibility(downloading ? VISIBLE : GONE);
        ivBtn.setVisibility(downloading ? GONE : VISIBLE);
        invalidate();
    }

    public void setIvBtn(int res) {
        ivBtn.setImageResource(res);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null or non-numeric text. The catch below
     * logs it and leaves the badge as it was.
     */
    public void setNoti(String s) {
        try {
            int value = Integer.parseInt(s);
            // Zero or a negative count hides the badge and sets no text.
            if (value <= 0) {
                notiView.setVisibility(GONE);
            } else {
                notiView.setVisibility(VISIBLE);
                if (value < 10) {
                    notiView.setBackgroundResource(R.drawable.ic_numbg_0);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 20), DensityUtil.dpToPx(getContext(), 20));
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                } else {
                    notiView.setBackgroundResource(R.drawable.ic_numbg_0);
                    if (value < 100) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 36), DensityUtil.dpToPx(getContext(), 30));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 40), DensityUtil.dpToPx(getContext(), 30));
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    }
                }
                // The original string is shown for values under 100, so "7" shows "7", "42" shows
                // "42" and "07" keeps its leading zero. "150" shows "99+".
                if (value < 100) {
                    notiView.setText(s);
                } else {
                    notiView.setText("99+");

                }
            }
        } catch (Exception e) {
            Log.e(LogTags.PACKAGE_NAME, e.getMessage(), e);
        }
    }

    /**
     * Only makes the label visible. The text comes from setName.
     */
    public void showName() {
        nameView.setVisibility(VISIBLE);
    }

}
