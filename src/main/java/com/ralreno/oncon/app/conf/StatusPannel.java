/*
 * A status bar that inflates its own layout and keeps the status TextView in statusView; all four
 * constructors run the same inflation.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class StatusPannel extends LinearLayout {

    TextView statusView;

    public StatusPannel(Context context) {
        super(context);
        initViews();
    }

    public StatusPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public StatusPannel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusPannel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflating with this view as the root makes the layout's views children of this panel.
     */
    private void initViews() {

        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_status_pannel, this);
        statusView = (TextView) findViewById(R.id.statusTV);
    }

}
