/*
 * Shows a static new-feature guide screen from activity_newfuncguide; tapping guideLayout closes
 * it.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;

/**
 * 版本更新功能描述
 * 
 * 
 */
public class NewFuncGuideActivity extends BaseActivity {

	ImageView guidePic;
	LinearLayout guideLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		findViews();
		initData();
		setupListeners();
	}

	public void setContentLayout() {
		setContentView(R.layout.activity_newfuncguide);
	}

	private void findViews() {
		guidePic = (ImageView) findViewById(R.id.guide_pic);
		guideLayout = (LinearLayout) findViewById(R.id.guide_LL);
	}

	/**
	 * The whole guide_LL layout acts as the dismiss control; finish returns to whatever screen
	 * launched this one.
	 */
	private void setupListeners() {
		guideLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
	}

}
