/*
 * Shows the detail screen of a public account the user does not follow yet and lets them follow
 * it. The account comes from the intent, or from the local account table by an "id" extra, and is
 * drawn without any server fetch. Following sends a request; on code "0" the account is marked
 * followed and saved locally, and the handler opens the followed-account screen with it and closes
 * this one.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PublicAccountData;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;

import unnamed.AccountFetchContract.AccountFetchCallback;
import unnamed.AccountFetchTask;
import unnamed.NetworkInfoHelper;
import unnamed.ServiceResult;

public class PublicAccUnAttentionActivity extends BaseActivity {

    private PublicAccountData account;
    private ImageView authIcon;
    private RoundHeadImageView headImage;
    private TextView nameText;
    private TextView detailNameText;
    private TextView descText;

    private AllPublicAccountHelper accountHelper;

    private TextView addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_acc_unattention);
        accountHelper = new AllPublicAccountHelper(AccountData.getInstance().getUsername());
        initViews();
        loadAccount();

    }

    /**
     * An account passed whole in the intent wins over an "id" extra; a locally found row gets the
     * intent id set on it.
     */
    private void loadAccount() {
        if (getIntent().getSerializableExtra("publicAccountData") != null) {
            account =  (PublicAccountData) getIntent().getSerializableExtra("publicAccountData");
        } else if(getIntent().getStringExtra("id") != null) {
            String accountId = getIntent().getStringExtra("id");
            if (accountHelper.findOne(accountId) != null) {
                account = accountHelper.findOne(accountId);
                account.id = accountId;
            }
        }
        if(account != null){
            headImage.setMobile(account.id);
            nameText.setText(account.name);
            detailNameText.setText(account.name);
            descText.setText(account.desc);
            // Authenticated accounts ("1") show the auth icon and get the auth label put before
            // their description.
            if ("1".equals(account.is_auth)) {
                authIcon.setVisibility(View.VISIBLE);
                String desc = MyApplication.getInstance().getString(R.string.yixin_auth) + "  " + account.desc;
                descText.setText("      "+desc);
            } else {
                authIcon.setVisibility(View.GONE);
                descText.setText(account.desc);
            }
        } else {
            // Nothing was found in the intent or locally, so a network timeout message is shown.
            toastToMessage(R.string.networktimeout);
        }
    }

    private void initViews() {
        headImage = (RoundHeadImageView) findViewById(R.id.mng_publicacc_IV_headpic);
        nameText = (TextView) findViewById(R.id.publicacc_name);
        detailNameText = (TextView) findViewById(R.id.detail_info_name);
        authIcon = (ImageView) findViewById(R.id.yixinauth);
        descText = (TextView) findViewById(R.id.detail_info_desc);
        addButton = (TextView) findViewById(R.id.add_attention);
    }
    
  
    /**
     * Handler created with the activity, so the switch to the followed-account screen runs on the
     * main thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1002:
                // Passes the updated account, now marked followed, so the followed-account screen
                // can draw it straight from the intent.
                Intent intent = new Intent(PublicAccUnAttentionActivity.this,PublicAccAttentionActivity.class);
                intent.putExtra("publicAccountData", account);
                startActivity(intent);
                finish();
                break;
            }
        }
    };
    
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.add_attention) {
            // The request is only sent when an account is loaded and the network is available;
            // otherwise the user sees a timeout message.
            if(account != null && NetworkInfoHelper.isNetworkAvailable(this)) {
                new AccountFetchTask(this,new AccountFetchCallback() {
                    @Override
                    public void onResult(ServiceResult result) {
                        if ("0".equals(result.getCode())) {
                            // Marks the account followed and saves it locally before switching
                            // screens, so the stored list matches the server.
                            if (account != null) {
                                account.is_attend = "1";
                                accountHelper.upd(account
                                        );
                            }
                            handler.obtainMessage(1002).sendToTarget();
                        }
                    }
                }).setAttention("1",account.id);
            } else {
                toastToMessage(R.string.networktimeout);
            }
            
        } else if (id == R.id.common_title_TV_left) {
            finish();
        }
    }

}
