package com.ralreno.oncon.activity;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screens that activities build in code: a white column under a blue title bar holding a
 * back button, the centred title and, where given, one action on the right.
 */
public final class CodeScreen {

    private CodeScreen() {
    }

    /**
     * The column with its title bar. onBack runs on "返回" (null finishes the activity); action
     * and onAction may be null for a bar without one.
     */
    public static LinearLayout create(final Activity activity, String title, View.OnClickListener onBack,
                                      String action, View.OnClickListener onAction) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(0xFF1E6FC8);
        TextView back = barText(activity, "返回", density);
        back.setOnClickListener(onBack != null ? onBack : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        header.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView titleView = barText(activity, title, density);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        if (action != null) {
            TextView actionView = barText(activity, action, density);
            actionView.setOnClickListener(onAction);
            header.addView(actionView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        return root;
    }

    private static TextView barText(Activity activity, String text, float density) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }
}
