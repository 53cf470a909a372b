/*
 * Builds a strip of background thumbnails inside an inflated layout and marks the tapped one as
 * selected. Each constructor inflates the layout and finds the container once. setBGlist then
 * appends one padded, fixed-size ImageView per entry, taken either from drawable resource ids or
 * from image URLs. Every thumbnail stores its position as an Integer tag under R.id.idx. A tap
 * walks the container, selects the child whose tag matches, clears the rest and reports the
 * position to the listener if one is set.
 */
package com.ralreno.photoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.db.FaceHelper;

public class BGBar extends LinearLayout {
    public interface OnBgSelectListener {
        public void onBgSelected(int index, String imgUrl);
    }

    /**
     * Holds the thumbnails. The click handlers cast every child to ImageView and read an Integer
     * idx tag from it, so any other kind of child here would make a tap throw.
     */
    LinearLayout container;
    /**
     * Receives the tapped position and, for the URL list, that entry's URL. It is read at tap
     * time, so it may be assigned after setBGlist. It is not called for the first item's initial
     * selection.
     */
    public OnBgSelectListener listener;

    /**
     * All constructors end in initViews, so the bar is usable whether it is inflated from XML or
     * created in code.
     */
    public BGBar(Context context) {
        super(context);
        initViews();
    }

    public BGBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BGBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi
    public BGBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflating with this view as parent makes the layout's views children of the bar, so
     * findViewById can reach the container.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_photoedit_bg_bar, this);
        container = (LinearLayout) findViewById(R.id.ll);
    }

    /**
     * Each call appends without clearing the container and restarts the tags at 0. A second call
     * therefore leaves two children per index, and a tap then selects both. Only the first item
     * starts selected, and an empty array adds nothing.
     */
    public void setBGlist(int[] imgs) {
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.dp4);
        int leftMargin = res.getDimensionPixelSize(R.dimen.dp3);
        int wrapHeight = res.getDimensionPixelSize(R.dimen.dp88);
        int itemWidth = res.getDimensionPixelSize(R.dimen.dp58);
        int i = 0;
        for (int img : imgs) {
            ImageView iv = new ImageView(getContext());
            // Loads through FaceHelper with empty strings for both text arguments and the resource
            // id as the int argument.
            FaceHelper.loadPicByGlide(getContext(), "", "", img, iv);
            iv.setTag(R.id.idx, i);
            iv.setPadding(padding, padding, padding, padding);
            iv.setBackgroundResource(R.drawable.photoedit_bg_bg);
            // Every item is a fixed dp58 by dp88 box with a dp3 gap on its left, the first item
            // included.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, wrapHeight);
            params.leftMargin = leftMargin;
            container.addView(iv, params);
            if (i == 0) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int childCount = container.getChildCount();
                    int idx = (Integer) view.getTag(R.id.idx);
                    // Compares each child's stored tag rather than the loop position, so the
                    // selection follows the tags.
                    for (int i = 0; i < childCount; i++) {
                        ImageView child = (ImageView) container.getChildAt(i);
                        int selectedIdx = (Integer) child.getTag(R.id.idx);
                        if (selectedIdx == idx) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }
                    if (listener != null) {
                        // The resource-id list has no URL to report, so an empty string is passed.
                        listener.onBgSelected((Integer) view.getTag(R.id.idx), "");
                    }
                }
            });
            i++;
        }
    }

    /**
     * Follows the same layout and selection rules as the resource-id overload. imgUrl is final so
     * that each click handler reports its own entry's URL, and R.drawable.default_playbill is
     * passed as the loader's int argument.
     */
    public void setBGlist(final String[] imgUrls) {
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.dp4);
        int leftMargin = res.getDimensionPixelSize(R.dimen.dp3);
        int wrapHeight = res.getDimensionPixelSize(R.dimen.dp88);
        int itemWidth = res.getDimensionPixelSize(R.dimen.dp58);
        int i = 0;
        for (final String imgUrl : imgUrls) {
            ImageView iv = new ImageView(getContext());
            FaceHelper.loadPicByGlide(getContext(), imgUrl, "", R.drawable.default_playbill, iv);
            iv.setTag(R.id.idx, i);
            iv.setPadding(padding, padding, padding, padding);
            iv.setBackgroundResource(R.drawable.photoedit_bg_bg);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, wrapHeight);
            params.leftMargin = leftMargin;
            container.addView(iv, params);
            if (i == 0) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int childCount = container.getChildCount();
                    int idx = (Integer) view.getTag(R.id.idx);
                    for (int i = 0; i < childCount; i++) {
                        ImageView child = (ImageView) container.getChildAt(i);
                        int selectedIdx = (Integer) child.getTag(R.id.idx);
                        if (selectedIdx == idx) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }
                    if (listener != null) {
                        listener.onBgSelected((Integer) view.getTag(R.id.idx), imgUrl);
                    }
                }
            });
            i++;
        }
    }
}
