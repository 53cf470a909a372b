package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;

import java.util.Map;

/**
 * Buying a paid app for employees: opened with the app (extra "data") it first lets the user
 * choose the employees (the contact chooser in launch mode 21, which comes back here with
 * "members"); then the purchase for them is confirmed. No payment service is part of this build,
 * so the purchase is never made and the app stays unpaid.
 */
public class BuyAppGrantEmpActivity extends Activity {

	private static final int LAUNCH_GRANT = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object members = getIntent().getSerializableExtra("members");
		if (!(members instanceof Map)) {
			Intent choose = new Intent(this, ContactMsgCenterActivity.class);
			choose.putExtra("launch", LAUNCH_GRANT);
			startActivity(choose);
			finish();
			return;
		}
		int count = ((Map<?, ?>) members).size();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView info = new TextView(this);
		info.setText("为已选的 " + count + " 位员工购买该应用");
		root.addView(info);
		Button buy = new Button(this);
		buy.setText("确认购买");
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(BuyAppGrantEmpActivity.this, R.string.moreapp_buy_fail_rebuy, Toast.LENGTH_LONG).show();
				finish();
			}
		});
		root.addView(buy);
		setContentView(root);
	}
}
