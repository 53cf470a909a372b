package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.HtmlUtil;
import unnamed.MessageAction;
import unnamed.MessageFactory;

/**
 * HTML 消息: a web page, popup or extension message shows as a card (title, picture, text) that
 * its MessageAction fills; any other HTML message shows its styled text.
 */
public class MsgHtmlTextView extends LinearLayout {
    public TextView titleView;
    public ImageView iconView;
    public ImageView imageView;
    public TextView contentView;
    public TextView bodyView;

    public MsgHtmlTextView(Context context) {
        super(context);
        initViews();
    }

    public MsgHtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        iconView = new ImageView(getContext());
        row.addView(iconView, new LayoutParams(dp(48), dp(48)));
        contentView = new TextView(getContext());
        contentView.setPadding(pad, 0, 0, 0);
        row.addView(contentView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        imageView = new ImageView(getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(120)));
        bodyView = new TextView(getContext());
        addView(bodyView);
        if (BaseActivity.screenWidth > 0) {
            setMinimumWidth(BaseActivity.screenWidth * 3 / 5);
        }
    }

    public void setMessage(SIXmppMessage message) {
        MessageAction action = MessageFactory.create(message);
        if (action != null) {
            titleView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            imageView.setVisibility(VISIBLE);
            bodyView.setVisibility(VISIBLE);
            action.bindView(this);
            hideEmpty(titleView);
            hideEmpty(contentView);
            hideEmpty(bodyView);
        } else {
            titleView.setVisibility(GONE);
            iconView.setVisibility(GONE);
            imageView.setVisibility(GONE);
            bodyView.setVisibility(GONE);
            contentView.setVisibility(VISIBLE);
            contentView.setText(HtmlUtil.fromHtml(message.textContent));
        }
    }

    private static void hideEmpty(TextView view) {
        view.setVisibility(TextUtils.isEmpty(view.getText()) ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
