/*
 * Lists member entries fetched for the group named by the intent's groupId extra and, after a
 * confirmation dialog, sends one invite SMS to all of them. Fetching and list updates both go
 * through MemberHandler: onCreate posts a request message, the fetch callback posts the loaded
 * list back, and the handler fills the adapter's list. The invite text is read from preferences,
 * or downloaded when the stored copy is missing or a day old, and is used later by the dialog's
 * confirm button.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.SMSTemplateData;

import java.util.ArrayList;

import unnamed.AsyncRequester;
import unnamed.ChatSender;
import unnamed.ServiceResult;
import unnamed.UninstalledMemberAdapter;

public class UnInstalledClientMemListActivity extends BaseActivity {
    private RelativeLayout warningLayout;

    private String groupId;
    /**
     * Backing list shared with the adapter and filled in place, so replacing the reference would
     * leave the adapter showing the old list.
     */
    private ArrayList<String> members = new ArrayList<String>();
    private UninstalledMemberAdapter adapter;
    private ListView listView;
    private TextView emptyView;

    /**
     * Holds the cached template, the downloaded text plus its link, or the bundled string when the
     * download fails.
     */
    private String inviteSmsText;

    private final int MSG_MEMBERS_LOADED = 0;
    private final int MSG_REQUEST_MEMBERS = 1;

    private MemberHandler handler = new MemberHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadInviteSms();
    }

    private void initViews() {
        setContentView(R.layout.app_im_uninstalled_client_mem_list);
        emptyView = (TextView) findViewById(R.id.im_uninstalled_client_mem_TV);
        warningLayout = (RelativeLayout) findViewById(R.id.im_uninstalled_client_mem_list_Layout_warning);
        listView = (ListView) findViewById(R.id.im_uninstalled_client_mem_list_LV);
        adapter = new UninstalledMemberAdapter(
                UnInstalledClientMemListActivity.this, members);
        listView.setAdapter(adapter);

        groupId = getIntent().getStringExtra("groupId");
        // groupId must be read before this, because the handler passes it to fetchDetail; posting
        // the message runs the request on a later pass of the main looper, after onCreate returns.
        handler.sendEmptyMessage(MSG_REQUEST_MEMBERS);
    }

    /**
     * 下载短信文本 每天更新一次
     */
    private void loadInviteSms() {
        long lastUpdateSmsTime = MyApplication.getInstance().appPreferences
                .getSmsInviteTemplateTime();
        // A stored time of zero or less means no template was ever saved; otherwise the limit is
        // 24*60*60*1000 = 86,400,000 ms, so a template saved at 9:00 is reused until 9:00 the next
        // day.
        if (lastUpdateSmsTime <= 0
                || System.currentTimeMillis() - lastUpdateSmsTime >= 24 * 60 * 60 * 1000) {
            AsyncRequester downloader = new AsyncRequester(this,
                    new AsyncRequester.FinishCallback() {
                        @Override
                        public void finish(ServiceResult result) {
                            // Only code "0" stores the new text and timestamp; a null result or
                            // any other code uses the bundled string and leaves preferences alone,
                            // so the next launch downloads again.
                            if (result != null && result.getCode() != null) {
                                if (result.getCode().equals("0")) {
                                    SMSTemplateData data = (SMSTemplateData) result
                                            .getData();
                                    // The template text and its link are joined by one space.
                                    inviteSmsText = data.text + " " + data.href;
                                    MyApplication.getInstance().appPreferences
                                            .setSmsInviteTemplate(inviteSmsText);
                                    MyApplication.getInstance().appPreferences
                                            .setSmsInviteTemplateTime(System.currentTimeMillis());
                                } else {
                                    inviteSmsText = getString(R.string.group_invite_sms_content);
                                }
                            } else {
                                inviteSmsText = getString(R.string.group_invite_sms_content);
                            }
                        }
                    });

            downloader.fetchByCount(
                    MyApplication.getInstance().appPreferences
                            .getAccount(), 1);
        } else {
            inviteSmsText = MyApplication.getInstance().appPreferences
                    .getSmsInviteTemplate();
        }
    }

    class MemberHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REQUEST_MEMBERS:
                AsyncRequester req = new AsyncRequester(
                        UnInstalledClientMemListActivity.this,
                        new AsyncRequester.FinishCallback() {
                            @Override
                            public void finish(ServiceResult result) {
                                // On failure nothing is posted, so the list stays empty and the
                                // empty view is not shown either.
                                if (result != null && "0".equals(result.getCode())) {
                                    handler.obtainMessage(MSG_MEMBERS_LOADED,
                                            result.getData()).sendToTarget();
                                }
                            }
                        });
                req.fetchDetail(groupId);
                break;
            case MSG_MEMBERS_LOADED:
                ArrayList<String> members = (ArrayList<String>) msg.obj;
                // An empty or null list hides the warning layout and shows the empty text instead,
                // leaving the shared list untouched.
                if (members == null || members.size() == 0) {
                    warningLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                // Appends rather than replaces, so a second load message would add its entries
                // again.
                UnInstalledClientMemListActivity.this.members.addAll(members);
                adapter.notifyDataSetChanged();
                break;
            case 2:
                toastToMessage(R.string.no_right_sendsms);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.im_uninstalled_client_mem_list_TV_warning) {
            // Dialog id 1 is built by onCreateDialog on first use and reused on later calls.
            showDialog(1);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.will_send_sms_invite)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg,
                                        int which) {
                                    StringBuffer buffer = new StringBuffer();
                                    // Joins members with semicolons and no trailing separator:
                                    // ["a","b","c"] becomes "a;b;c", and an empty list gives an
                                    // empty string.
                                    for (String member : members) {
                                        if (buffer.length() > 0)
                                            buffer.append(";");
                                        buffer.append(member);
                                    }
                                    // The dialog is closed before sendSms runs with the joined
                                    // recipients and the current invite text.
                                    dlg.dismiss();
                                    ChatSender.sendSms(
                                            UnInstalledClientMemListActivity.this,
                                            buffer.toString(), inviteSmsText);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg,
                                        int which) {
                                    dlg.dismiss();
                                }
                            }).create();
        } else {
            // Any other dialog id is left to the base class.
            return super.onCreateDialog(id);
        }
    }
}
