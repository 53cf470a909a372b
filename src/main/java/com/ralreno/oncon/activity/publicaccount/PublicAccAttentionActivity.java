/*
 * Shows the detail screen of a public account the user follows and handles the actions on it:
 * switching message receipt, opening a chat, unfollowing, recommending, reporting and clearing
 * messages. The account comes first from the intent or the local account table and is drawn at
 * once, while a server fetch by id later sets the receive switch. Each server request takes a
 * callback that posts a numbered message to the activity's handler, which updates the toggle,
 * shows the report result or finishes the screen. While no account is loaded, every click except
 * back is ignored.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;

import unnamed.AccountFetchContract.AccountFetchCallback;
import unnamed.AccountFetchTask;
import unnamed.ButtonPopupWindow;
import unnamed.ChatSessionManager;
import unnamed.NetworkInfoHelper;
import unnamed.ServiceResult;

public class PublicAccAttentionActivity extends BaseActivity {

    /**
     * Filled from the intent or the local table, and replaced by the server copy when the fetch
     * returns code "0"; the click handlers read its id and name.
     */
    private PublicAccountData account;
    /**
     * Category from the intent's account, kept so it can be written back if the server copy lacks
     * one when the user unfollows.
     */
    private String categoryId;
    private String accountId;
    private ImageView authIcon;
    private RelativeLayout receiveMsgLayout;
    private ImageView toggleButton;
    private RoundHeadImageView headImage;
    private TextView nameText;
    private TextView detailNameText;
    private TextView descText;
    private ButtonPopupWindow actionMenu;
    private AllPublicAccountHelper accountHelper;
    AlertDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_acc_attention);
        accountHelper = new AllPublicAccountHelper(AccountData.getInstance()
                .getUsername());
        initViews();
        loadAccount();

    }

    /**
     * An account passed whole in the intent wins over an "id" extra; the id is looked up locally,
     * and the stored row gets that id set on it.
     */
    @SuppressLint("NewApi")
    private void loadAccount() {
        if (getIntent().getSerializableExtra("publicAccountData") != null) {
            account = (PublicAccountData) getIntent().getSerializableExtra(
                    "publicAccountData");
            categoryId = account.category_id;
        } else if (getIntent().getStringExtra("id") != null) {
            accountId = getIntent().getStringExtra("id");
            if (accountHelper.findOne(accountId) != null) {
                account = accountHelper.findOne(accountId);
                account.id = accountId;
            }
        }
        // The fetch uses the loaded account's id when there is one, else the raw intent id. On
        // success only the receive toggle is refreshed, through message 1000; the name and
        // description fields keep the local values.
        new AccountFetchTask(this, new AccountFetchCallback() {
            @Override
            public void onResult(ServiceResult result) {
                if ("0".equals(result.getCode())) {
                    account = (PublicAccountData) result.getData();
                    Message message = Message.obtain();
                    message.what = 1000;
                    handler.sendMessage(message);
                }
            }
        }).fetchAccount(account == null || account.id == null ? accountId : account.id);
        if (account != null) {
            headImage.setMobile(account.id);
            nameText.setText(account.name);
            detailNameText.setText(account.name);

            if ("1".equals(account.is_auth)) {
                authIcon.setVisibility(View.VISIBLE);
                String desc = MyApplication.getInstance().getString(
                        R.string.yixin_auth)
                        + "  " + account.desc;
                descText.setText("      " + desc);
            } else {
                authIcon.setVisibility(View.GONE);
                descText.setText(account.desc);
            }
        } else {
            // No account could be found in the intent or locally, so a network timeout message is
            // shown while the fetch is still running.
            toastToMessage(R.string.networktimeout);
        }
    }

    private void initViews() {
        headImage = (RoundHeadImageView) findViewById(R.id.mng_publicacc_IV_headpic);
        nameText = (TextView) findViewById(R.id.publicacc_name);
        detailNameText = (TextView) findViewById(R.id.detail_info_name);
        authIcon = (ImageView) findViewById(R.id.yixinauth);
        descText = (TextView) findViewById(R.id.detail_info_desc);

        receiveMsgLayout = (RelativeLayout) findViewById(R.id.recive_msg);
        toggleButton = (ImageView) findViewById(R.id.togglebutton_recive_msg);
        // The receive-message row is shown only when the network is available at creation; it is
        // not rechecked later.
        if (NetworkInfoHelper.isNetworkAvailable(this)) {
            receiveMsgLayout.setVisibility(View.VISIBLE);
        } else {
            receiveMsgLayout.setVisibility(View.GONE);
        }

        toggleButton.setOnClickListener(this);
        /** 初始化更多按钮菜单 ，供点击时弹出 */
        actionMenu = new ButtonPopupWindow(this);

        // Recommending opens the contact message center with launch code 16 and this account's id
        // and name.
        actionMenu.addButton(R.string.Recommendation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
                Intent intent = new Intent(PublicAccAttentionActivity.this,
                        ContactMsgCenterActivity.class);
                intent.putExtra("launch", 16);
                intent.putExtra("id", account.id);
                intent.putExtra("name", account.name);
                startActivity(intent);
            }
        }, false);
        // The report result goes to message 1002, which turns it into a toast.
        actionMenu.addButton(R.string.Reported, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
                new AccountFetchTask(PublicAccAttentionActivity.this,
                        new AccountFetchCallback() {
                            @Override
                            public void onResult(ServiceResult result) {
                                handler.obtainMessage(1002, result)
                                        .sendToTarget();
                            }
                        }).report(account.id, "A");
            }
        }, false);

        actionMenu.addButton(R.string.clear_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionMenu.dismiss();
                // Clears this account's chat messages without any server call.
                ChatSessionManager.getInstance().clearMessages(account.id);
                toastToMessage(R.string.clear_end);
            }
        }, false);
    }

    /**
     * Handler created with the activity, so every callback result posted here is handled on the
     * main thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    // 1000: after the fetch, the toggle is selected only when is_receive is "1".
                    if (account != null) {
                        if ("1".equals(account.is_receive)) {
                            toggleButton.setSelected(true);
                        } else {
                            toggleButton.setSelected(false);
                        }
                    }
                    break;

                case 1001:
                    // 1001: the toggle follows the value that was just sent and accepted, "0"
                    // meaning off.
                    if ("0".equals((String) msg.obj)) {
                        toggleButton.setSelected(false);
                    } else {
                        toggleButton.setSelected(true);
                    }
                    break;
                case 1002:
                    // 1002: an empty code is a failure, "0" is a success, and any other code shows
                    // the server message, or the failure text when that message is empty.
                    ServiceResult result = (ServiceResult) msg.obj;
                    if (result != null) {
                        String text = "";
                        if (TextUtils.isEmpty(result.getCode())) {
                            text = getString(R.string.report_this_content)
                                    + getString(R.string.fail);
                        } else if (result.getCode().equals("0")) {
                            text = getString(R.string.report_this_content)
                                    + getString(R.string.success);
                        } else {
                            if (TextUtils.isEmpty(result.getMessage()))
                                text = getString(R.string.report_this_content)
                                        + getString(R.string.fail);
                            else
                                text = result.getMessage();
                        }
                        toastToMessage(text);
                    }
                    break;
                case 1003:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Until an account is loaded only the back button works; this keeps the branches below
        // from reading a null account.
        if (account == null && id != R.id.common_title_TV_left) {
            return;
        }
        if (id == R.id.togglebutton_recive_msg) {
            // Sends the opposite of the current selection; the toggle only changes when the server
            // answers code "0", through message 1001.
            if (toggleButton.isSelected()) {
                new AccountFetchTask(this, new AccountFetchCallback() {
                    @Override
                    public void onResult(ServiceResult result) {
                        if ("0".equals(result.getCode())) {
                            handler.obtainMessage(1001, "0").sendToTarget();
                        }
                    }
                }).setReceiveMessage(account.id, "0");
            } else {
                new AccountFetchTask(this, new AccountFetchCallback() {
                    @Override
                    public void onResult(ServiceResult result) {
                        if ("0".equals(result.getCode())) {
                            handler.obtainMessage(1001, "1").sendToTarget();
                        }
                    }
                }).setReceiveMessage(account.id, "1");
            }
        } else if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            if (actionMenu != null && !actionMenu.isShowing())

                actionMenu.showAtLocation(
                        (View) findViewById(R.id.common_title_TV_right), Gravity.BOTTOM
                                | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.add_attention) {
            // 进入聊天界面
            Intent intent = new Intent(this, IMMessageListActivity.class);
            // Opens the chat with this account, using the id as the shown name when the name is
            // empty.
            intent.putExtra("data", account.id);
            intent.putExtra("key_contactinfo_name",TextUtils.isEmpty(account.name) ? account.id : account.name);
            startActivity(intent);

        } else if (id == R.id.cancle_attention) {
            // A new confirmation dialog is built on each click, naming the account in its message.
            cancelDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel_attention)
                    .setMessage(
                            getResources().getString(R.string.cancel_attention)
                                    + "\"" + account.name + "\""
                                    + getResources().getString(R.string.cancel_attention_not_recive_msg))
                    .setPositiveButton(R.string.confirm,new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    new AccountFetchTask(PublicAccAttentionActivity.this,new AccountFetchCallback() {
                                        @Override
                                        public void onResult(
                                                ServiceResult result) {
                                            // On success the account is marked unfollowed and
                                            // saved locally, with the intent's category restored
                                            // if the account has none, before message 1003 closes
                                            // the screen.
                                            if ("0".equals(result
                                                    .getCode())) {
                                                if (account != null) {
                                                    account.is_attend = "0";
                                                    if (account.category_id == null) {
                                                        account.category_id = categoryId;
                                                    }
                                                    accountHelper.upd(account);
                                                }
                                                handler.obtainMessage(1003)
                                                        .sendToTarget();

                                            }
                                        }
                                    })
                                            .setAttention("0",
                                                    account.id);
                                }
                            })
                    .setNegativeButton(
                            R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            if (!cancelDialog.isShowing()) {
                cancelDialog.show();
            }
        }
    }

}
