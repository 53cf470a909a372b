/*
 * A top bar with cancel and confirm buttons and a title, inflated from a layout. Each button's
 * click handler forwards to the matching method of the public listener, and taps while listener is
 * null do nothing. titleView is exposed so callers can set the title text.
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
import android.widget.TextView;

import com.ralreno.oncon.R;

public class PhoneEditSaveBar extends LinearLayout {
    public interface OnSaveActionListener {
        public void onCancel();
        public void onOk();
    }

    public OnSaveActionListener listener;
    public ImageView cancelBtn, okBtn;
    public TextView titleView;

    public PhoneEditSaveBar(Context context) {
        super(context);
        initViews();
    }

    public PhoneEditSaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PhoneEditSaveBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi
    public PhoneEditSaveBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * The handlers read listener at tap time, so it can be set or replaced after construction
     * without rewiring the buttons.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_phoneedit_save_bar, this);
        cancelBtn = (ImageView) findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        okBtn = (ImageView) findViewById(R.id.ok);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        titleView = (TextView) findViewById(R.id.title);
    }
}
