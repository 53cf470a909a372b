package com.telnorio.calendarview.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telnorio.calendarview.R;

public class HeaderView extends RelativeLayout {

    private static final String TAG = "HeaderView";

    private int mode = 0;

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // isInEditMode exists from API 3 (Cupcake), hence the version check. In the layout editor
        // preview, attributes are not read and no title is inflated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE && isInEditMode()) {
            return;
        }

        // Attributes are read before inflating so the setup steps after it can use them.
        readAttributes(context, attrs);
        inflateTitle(context);

    }

    public HeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateTitle(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        int titleResource = R.layout.material_calendar_title;
        // With attachToRoot false the title comes back unattached, so it is not a child of this
        // header unless added.
        View titleLayout = inflater.inflate(titleResource, this, false);
        setupTitleStyle(titleLayout);
        setupTitleView(titleLayout);
        setupTitleListeners(titleLayout);
        addView(titleLayout);
    }

    private void readAttributes(Context context, AttributeSet attrs) {

    }

    private void setupTitleStyle(View title) {

    }

    private void setupTitleView(View titleLayout) {

    }

    private void setupTitleListeners(View titleLayout) {

    }

}
