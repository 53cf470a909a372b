package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 完善资料：从这里去设置头像、昵称、性别和地区、职业信息。
 */
public class ConsummationInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.activity_consummation_info);
        ((TextView) findViewById(R.id.common_title_TV_center)).setText(R.string.consummation_info_title);
        ((TextView) findViewById(R.id.consummation_head)).setText(R.string.consummation_head);
        ((TextView) findViewById(R.id.consummation_nickname)).setText(R.string.consummation_nickname);
        ((TextView) findViewById(R.id.consummation_self)).setText(R.string.consummation_self);
        ((TextView) findViewById(R.id.consummation_profession)).setText(R.string.consummation_profession);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.consummation_head) {
            startActivity(new Intent(this, MngSelfInfoActivity.class));
        } else if (id == R.id.consummation_nickname) {
            startActivity(new Intent(this, ModifyNickActivity.class));
        } else if (id == R.id.consummation_self) {
            startActivity(new Intent(this, SelfInfoActivity.class));
        } else if (id == R.id.consummation_profession) {
            startActivityForResult(new Intent(this, ProfessionInfoActivity.class), 10003);
        }
    }

    /** The profession picked (result 10003, "Info" such as "IT 后端") shows on its row. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10003 && data != null && data.getStringExtra("Info") != null) {
            ((TextView) findViewById(R.id.consummation_profession)).setText(
                    getString(R.string.consummation_profession) + "  " + data.getStringExtra("Info"));
        }
    }
}
