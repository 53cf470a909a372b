package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

import java.util.ArrayList;

import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

/**
 * The settings of one contact (extra "mobile"), opened from the detail screen's title button:
 * whether the contact is on the user's blacklist. The switch starts from the server's blacklist
 * and each change is sent at once; a failed change is undone with a toast.
 */
public class ContactDetailRightSettingActivity extends BaseActivity {

    private String mobile;
    private CheckBox blacklistSwitch;
    private boolean updating;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contact_setting_title);
        mobile = getIntent().getStringExtra("mobile");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        blacklistSwitch = new CheckBox(this);
        blacklistSwitch.setText(R.string.contact_setting_blacklist);
        blacklistSwitch.setEnabled(false);
        layout.addView(blacklistSwitch);
        setContentView(layout);

        blacklistSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updating) {
                    changeBlacklist(isChecked);
                }
            }
        });
        loadBlacklist();
    }

    @SuppressWarnings("unchecked")
    private void loadBlacklist() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = new OnconServiceClient(ContactDetailRightSettingActivity.this).queryBlacklist();
                final boolean listed = "0".equals(result.getCode()) && result.getData() instanceof ArrayList
                        && ((ArrayList<String>) result.getData()).contains(mobile);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showChecked(listed);
                        blacklistSwitch.setEnabled(mobile != null);
                    }
                });
            }
        }).start();
    }

    private void changeBlacklist(final boolean add) {
        blacklistSwitch.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceResult result = new OnconServiceClient(ContactDetailRightSettingActivity.this)
                        .setBlacklist(mobile, add);
                final boolean ok = "0".equals(result.getCode());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            showChecked(!add);
                            toastToMessage(R.string.setting_fail);
                        }
                        blacklistSwitch.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    private void showChecked(boolean checked) {
        updating = true;
        blacklistSwitch.setChecked(checked);
        updating = false;
    }
}
