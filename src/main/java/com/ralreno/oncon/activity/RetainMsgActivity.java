package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMBatchMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMSysMessageListActivity;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppConfig2;
import unnamed.ChatSessionManager;
import unnamed.DateUtils;
import unnamed.Logger;
import unnamed.MessageNotifier;

/**
 * 消息保留设置：只保留最近90天或最近一周的聊天记录，或清空全部聊天记录，以腾出存储空间。
 */
public class RetainMsgActivity extends BaseActivity {

    static final int KEEP_NINETY_DAYS = 1;
    static final int KEEP_ONE_WEEK = 2;
    static final int KEEP_NONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_retain_msg);
        ((TextView) findViewById(R.id.common_title_TV_center)).setText(R.string.retain_msg);
        ((TextView) findViewById(R.id.retain_msg_90days)).setText(R.string.retain_msg_90days);
        ((TextView) findViewById(R.id.retain_msg_week)).setText(R.string.retain_msg_week);
        ((TextView) findViewById(R.id.retain_msg_clear_all)).setText(R.string.retain_msg_clear_all);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.retain_msg_90days) {
            confirm(KEEP_NINETY_DAYS);
        } else if (id == R.id.retain_msg_week) {
            confirm(KEEP_ONE_WEEK);
        } else if (id == R.id.retain_msg_clear_all) {
            confirm(KEEP_NONE);
        }
    }

    private void confirm(final int keep) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.retain_msg)
                .setMessage(R.string.retain_msg_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        clean(keep);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void clean(final int keep) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                try {
                    if (keep == KEEP_NINETY_DAYS) {
                        ChatSessionManager.getInstance().deleteThreadMessagesBefore(DateUtils.ninetyDaysAgoMillis());
                    } else if (keep == KEEP_ONE_WEEK) {
                        ChatSessionManager.getInstance().deleteThreadMessagesBefore(DateUtils.oneWeekAgoMillis());
                    } else {
                        ChatSessionManager.getInstance().clearAll();
                    }
                    // open chats would keep showing deleted messages
                    MessageNotifier.getInstance().release();
                    MyApplication.getInstance().appController.finishActivity(IMMessageListActivity.class);
                    MyApplication.getInstance().appController.finishActivity(IMGroupMessageListActivity.class);
                    MyApplication.getInstance().appController.finishActivity(IMBatchMessageListActivity.class);
                    MyApplication.getInstance().appController.finishActivity(IMSysMessageListActivity.class);
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                    ok = false;
                }
                hideProgressDialog();
                toastToMessage(ok ? R.string.retain_msg_done : R.string.fail);
            }
        }).start();
    }
}
