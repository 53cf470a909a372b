package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 来电名片：通话时浮在屏幕上方，显示对方在企业通讯录中的姓名、号码和部门，可点“关闭”收起。
 */
public class CallerIDView extends LinearLayout {

    private final TextView nameView;
    private final TextView mobileView;
    private final TextView deptView;
    private final TextView closeView;

    public CallerIDView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE0303030);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        nameView = text(context, 18);
        top.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeView = text(context, 14);
        closeView.setText("关闭");
        closeView.setPadding(dp(8), dp(4), dp(8), dp(4));
        top.addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mobileView = text(context, 14);
        addView(mobileView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        deptView = text(context, 14);
        addView(deptView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return tv;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setMobile(String mobile) {
        mobileView.setText(mobile);
    }

    public void setDept(String dept) {
        deptView.setText(dept);
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
