package com.ralreno.oncon.activity.appcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;

/**
 * The terms of a paid app (extra "data", its PersonAppData), to accept before buying it. No
 * payment service is part of this build, so a purchase is never made: accepting reports that the
 * purchase failed and the app stays unpaid.
 */
public class BuyAppAgreeTermActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PersonAppData app = (PersonAppData) getIntent().getSerializableExtra("data");
		setTitle(app != null && app.app_name != null ? app.app_name : "");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		TextView terms = new TextView(this);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		terms.setPadding(pad, pad, pad, pad);
		terms.setText("购买即表示您同意该应用的服务条款。" + (app != null && app.app_remarks != null ? "\n\n" + app.app_remarks : ""));
		scroll.addView(terms);
		root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button agree = new Button(this);
		agree.setText("同意并购买");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(BuyAppAgreeTermActivity.this, R.string.moreapp_buy_fail_rebuy, Toast.LENGTH_LONG).show();
				finish();
			}
		});
		root.addView(agree);
		setContentView(root);
	}
}
