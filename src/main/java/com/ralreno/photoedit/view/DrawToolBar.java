/*
 * A drawing tool bar that inflates a layout holding a brush-size SeekBar, a default colour button
 * and a container for colour swatches. The SeekBar handler turns progress into brushSize and
 * forwards it. setColorlist appends one ColorSelectBtn per colour resource. A tap on a swatch
 * updates selectedColorIndex and the selected flags, then calls toolListener. Both listeners are
 * public fields read at event time, so while one is null, events still update brushSize or
 * selectedColorIndex but notify no one.
 */
package com.ralreno.photoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralreno.oncon.R;

public class DrawToolBar extends LinearLayout {
    public interface OnToolListener {
        public void onDefaultColorClick();
        public void onColorSelected(int idx);
    }
    public interface OnBrushSizeListener {
        public void onBrushSizeChanged(int size);
    }

    public RelativeLayout brushSizeLayout;
    public SeekBar brushSizeBar;
    LinearLayout colorContainer;
    public ImageView defaultColorBtn;
    /**
     * brushSize holds the last progress divided by 10. selectedColorIndex holds the tag of the
     * last tapped swatch and stays 0 until the first tap.
     */
    public int brushSize, selectedColorIndex;
    public OnToolListener toolListener;
    public OnBrushSizeListener brushListener;

    public DrawToolBar(Context context) {
        super(context);
        initViews();
    }

    public DrawToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DrawToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi
    public DrawToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_photoedit_drawtool_bar, this);
        brushSizeLayout = (RelativeLayout) findViewById(R.id.brushSize_layout);
        brushSizeBar = (SeekBar) findViewById(R.id.brushSize);
        brushSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Uses integer division: progress 57 gives 5, and any progress from 0 to 9 gives
                // 0. This runs on every progress change, from a drag or from setProgress alike,
                // because the fromUser flag is ignored.
                brushSize = i / 10;
                if (brushListener != null) {
                    brushListener.onBrushSizeChanged(brushSize);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        colorContainer = (LinearLayout) findViewById(R.id.clorlist);
        defaultColorBtn = (ImageView) findViewById(R.id.color0_iv);
        // Tapping the default colour only notifies toolListener. It leaves selectedColorIndex and
        // the swatch selection flags unchanged.
        defaultColorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toolListener != null) {
                    toolListener.onDefaultColorClick();
                }
            }
        });
    }

    /**
     * clrs holds colour resource ids that are passed to ColorSelectBtn.setColor. Swatches are
     * appended without clearing and tagged from 0 in array order. Each is sized dp41 by dp42, and
     * the first one added starts selected.
     */
    public void setColorlist(int[] clrs) {
        int colorWidth = getContext().getResources().getDimensionPixelSize(R.dimen.dp41);
        int colorHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp42);
        int i = 0;
        for (int c : clrs) {
            ColorSelectBtn clr = new ColorSelectBtn(getContext());
            clr.setColor(c);
            clr.setTag(R.id.idx, i);
            if (i == 0) {
                clr.setSelected(true);
            } else {
                clr.setSelected(false);
            }
            LayoutParams layoutParams = new LayoutParams(colorWidth, colorHeight);
            colorContainer.addView(clr, layoutParams);
            clr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColorIndex = (Integer) view.getTag(R.id.idx);
                    int childCount = colorContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = colorContainer.getChildAt(i);
                        // Child positions are compared with the tag offset by one. Tapping the
                        // swatch tagged 2 selects the container child at position 3 and clears
                        // every other child.
                        if (i - 1 == selectedColorIndex) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }
                    if (toolListener != null) {
                        // The listener receives the tag, which is the position in clrs, not the
                        // child position.
                        toolListener.onColorSelected(selectedColorIndex);
                    }
                }
            });
            i++;
        }
    }
}
