/*
 * Shows one work-experience entry as read-only: onCreate reads a JobInfo parcelable stored under
 * "experience", plus some flags, from the intent. initViews then fills labelled rows for company,
 * position and duration, and a description box. Label and content views are looked up by ids
 * shared across rows, scoped to each row's container, and every content view is disabled.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.JobInfo;

import unnamed.MenuBar;

public class JobDetailActivity extends BaseActivity {

	private MenuBar titleBar;
	private JobInfo jobInfo;
	private EditText descriptionText;

	private boolean editable = false;

	private boolean showTips;

	private int unusedCount = 0;
	private boolean unusedFlag = false;

	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience_detail);
		// The intent must carry an "experience" extra, since initViews reads jobInfo fields
		// without a null check.
		jobInfo = (JobInfo) getIntent().getParcelableExtra("experience");
		username = getIntent().getStringExtra("username");
		editable = getIntent().getBooleanExtra("editable", false);
		showTips = getIntent().getBooleanExtra("showtips", false);
		initViews();
	}

	public void initViews() {
		titleBar = MenuBar.bind(this);
		titleBar.setTitle(getString(R.string.job_experience));
		titleBar.setLeftButton("", R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Both section headers use the same section_flag_txt id, so the lookup is scoped to each
		// section container to reach the right view.
		TextView txt_1 = (TextView) findViewById(R.id.experience_detail_section_1)
				.findViewById(R.id.section_flag_txt);
		txt_1.setText(R.string.job_experience);
		TextView txt_2 = (TextView) findViewById(R.id.experience_detail_section_2)
				.findViewById(R.id.section_flag_txt);
		txt_2.setText(R.string.job_experience_desc);

		((TextView) findViewById(R.id.experience_detail_company_item).findViewById(R.id.form_item_view_label)).setText(R.string.company);
		TextView company = (TextView) findViewById(R.id.experience_detail_company_item).findViewById(R.id.form_item_view_content);
		company.setText(jobInfo.company);
		company.setEnabled(false);

		((TextView) findViewById(R.id.experience_detail_position_item).findViewById(R.id.form_item_view_label)).setText(R.string.job_position);
		TextView position = (TextView) findViewById(R.id.experience_detail_position_item).findViewById(R.id.form_item_view_content);
        position.setText(jobInfo.jobtitle);
        position.setEnabled(false);

        ((TextView) findViewById(R.id.experience_detail_duration_item).findViewById(R.id.form_item_view_label)).setText(R.string.job_time);
        TextView duration = (TextView) findViewById(R.id.experience_detail_duration_item).findViewById(R.id.form_item_view_content);
        duration.setText(jobInfo.time);
        duration.setEnabled(false);

		descriptionText = (EditText) findViewById(R.id.experience_detail_description_txt);
		// Making the EditText non-clickable, not long-clickable and unfocusable in touch mode
		// turns it into a read-only display. Clearing the hint leaves an empty description blank.
		descriptionText.setLongClickable(false);
		descriptionText.setClickable(false);
		descriptionText.setFocusableInTouchMode(false);
		descriptionText.setHint("");
		descriptionText.setText(jobInfo.jobdesc);

	}
}
