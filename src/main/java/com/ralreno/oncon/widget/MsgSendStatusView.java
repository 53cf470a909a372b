/*
 * Shows the delivery state under an outgoing chat message, plus an unread count and a link to the
 * read list when an onconId is bound. bind stores the message and onconId and calls refreshStatus,
 * which sets the text, colour, icon and a short-lived unread tip. setPosition must come before
 * bind so the tip logic compares the right list row. The click listener is set in init but reads
 * the bound message, so bind has to run before the view is tapped.
 */
package com.ralreno.oncon.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageReadListActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.LogTags;

public class MsgSendStatusView extends LinearLayout implements View.OnClickListener {

    public MsgSendStatusView(Context context) {
        super(context);
        init();
    }

    public MsgSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public MsgSendStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set by refreshStatus: true for the four listed statuses, false for any other status, in
     * which case the text is cleared.
     */
    public boolean handled = false;

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_sendstatus,
                this);
        memoView = (TextView) findViewById(R.id.memo);
        iconView = (ImageView) findViewById(R.id.icon);
        unreadTip = (TextView) findViewById(R.id.im_message_listitem_unreadtip);
        setOnClickListener(this);
    }

    private TextView memoView;
    private ImageView iconView;
    private TextView unreadTip;

    private SIXmppMessage message;
    /**
     * When empty or null, the unread count, the icon, the unread tip and the read list are all
     * turned off.
     */
    private String onconId;

    public void bind(SIXmppMessage message, String onconId) {
        this.message = message;
        this.onconId = onconId;
        refreshStatus();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    private void refreshStatus() {
        iconView.setVisibility(GONE);
        switch (message.status) {
            case STATUS_SENT:
                memoView.setText(R.string.send);
                memoView.setTextColor(getContext().getResources().getColor(
                        R.color.im_send));
                handled = true;

                break;
            case STATUS_ARRIVED:
                // Read counts appear only with readStatusEnabled and a non-empty onconId;
                // otherwise an arrived message just shows the server-reached text. A noread_count
                // that is empty or "0" shows the partial-unread text, and any other value is
                // inserted into the unread text.
                if (LogTags.readStatusEnabled) {
                    if (!TextUtils.isEmpty(onconId)) {
                        memoView.setTextColor(getContext().getResources()
                                .getColor(R.color.im_noread));
                        if (TextUtils.isEmpty(message.noread_count)
                                || message.noread_count.equals("0")) {
                            memoView.setText(R.string.msg_sendstatus_partnoread);
                        } else {
                            memoView.setText(getContext().getString(
                                    R.string.msg_sendstatus_noread,
                                    message.noread_count));
                            memoView.setTextColor(getContext().getResources()
                                    .getColor(R.color.im_noread));
                        }
                        iconView.setVisibility(VISIBLE);

                    } else {
                        memoView.setText(R.string.msg_sendstatus_toserver);
                        memoView.setTextColor(getContext().getResources()
                                .getColor(R.color.im_send));
                    }
                } else {
                    memoView.setText(R.string.msg_sendstatus_toserver);
                    memoView.setTextColor(getContext().getResources().getColor(
                            R.color.im_send));
                }
                handled = true;
                break;
            case STATUS_ERROR:
                memoView.setText(R.string.im_unarrived);
                memoView.setTextColor(Color.RED);
                handled = true;
                break;
            case STATUS_READED:
                memoView.setText(R.string.msg_sendstatus_readed);
                memoView.setTextColor(getContext().getResources().getColor(
                        R.color.im_send));
                if (!TextUtils.isEmpty(onconId))
                    iconView.setVisibility(VISIBLE);
                handled = true;
                break;
            default:
                handled = false;
                memoView.setText("");
                break;
        }
        // The unread tip applies only to arrived messages with an onconId. When preferences allow
        // it, the tip is shown, recorded against this position and time, and hidden again after
        // 4000 ms. new Handler() binds to the calling thread's Looper, so this must run on a
        // thread that has one.
        if (!TextUtils.isEmpty(onconId)
                && message.status == SIXmppMessage.SendStatus.STATUS_ARRIVED) {
            if (MyApplication.getInstance().appPreferences
                    .shouldShowUnreadTip()) {
                lastPosition = position;
                lastShowTime = System.currentTimeMillis();
                unreadTip.setVisibility(VISIBLE);
                MyApplication.getInstance().appPreferences
                        .onUnreadTipShown();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        unreadTip.setVisibility(GONE);
                    }
                }, 4000);
            } else {
                // 在有效时间内再次刷新到时候 显示未读
                if (position == lastPosition && lastShowTime != 0
                        && lastShowTime < System.currentTimeMillis()
                        && System.currentTimeMillis() - lastShowTime < 4000) {
                    // Reached on a rebind while the tip is still up: same position and less than
                    // 4000 ms since it was shown. If the tip was shown at 10000 ms, a rebind at
                    // 12000 ms keeps it visible. A rebind at 15000 ms takes the else branch, which
                    // hides the tip and clears lastShowTime.
                    unreadTip.setVisibility(VISIBLE);
                    MyApplication.getInstance().appPreferences
                            .onUnreadTipShown();
                } else {
                    lastShowTime = 0;
                    unreadTip.setVisibility(GONE);
                }

            }
        } else
            unreadTip.setVisibility(GONE);
    }

    /**
     * Per-view record of the last tip shown; a lastShowTime of 0 means no tip is active.
     */
    private int lastPosition = -1;
    private long lastShowTime = 0;

    /**
     * The context must be an Activity because of the cast. The read list is started for a result
     * with the edit-message request code.
     */
    private void openReadList() {
        Intent intent = new Intent(getContext(),
                IMMessageReadListActivity.class);
        intent.putExtra("onconid", onconId);
        intent.putExtra("msgId", message.id);
        ((Activity) getContext()).startActivityForResult(intent,
                IMGroupMessageListActivity.editMsgRequestCode);
    }

    /**
     * Only arrived or read messages open the read list, and only under the same readStatusEnabled
     * and onconId condition that shows the count.
     */
    @Override
    public void onClick(View v) {
        switch (message.status) {
            case STATUS_ARRIVED:
            case STATUS_READED:
                if (LogTags.readStatusEnabled && !TextUtils.isEmpty(onconId))
                    openReadList();
                break;
        }

    }

    private RefreshHandler handler = new RefreshHandler();

    @SuppressLint("HandlerLeak")
    class RefreshHandler extends Handler {

        private RefreshHandler() {
        }

        /**
         * Only what 0 triggers a refresh; other codes go to the superclass and are otherwise
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                refreshStatus();
            }
        }

    }
}
