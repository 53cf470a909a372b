/*
 * Shows one education entry as read-only: onCreate reads an EducationInfo parcelable and some
 * flags from the launching intent, and initViews fills labelled rows for school, major, degree and
 * duration, plus a description box. Each row is a shared include, so its label and content views
 * are found by common ids inside the row's own container. Every content view is disabled and the
 * description field cannot take focus, so nothing on the screen can be edited.
 */
package com.ralreno.oncon.activity.connections;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.EducationInfo;

import unnamed.MenuBar;

public class EducationDetailActivity extends BaseActivity {

	private MenuBar titleBar;
	private EditText descriptionText;

	private boolean editable = false;
	private EducationInfo educationInfo = null;

	private boolean showTips;

	private int unusedCount = 0;
	private boolean unusedFlag = false;

	private String username = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_detail);
		// The intent must carry an "education" extra, because initViews reads educationInfo fields
		// without a null check.
		educationInfo = (EducationInfo) getIntent().getParcelableExtra(
				"education");
		username = getIntent().getStringExtra("username");
		editable = getIntent().getBooleanExtra("editable", false);
		showTips = getIntent().getBooleanExtra("showtips", false);
		initViews();
	}

	public void initViews() {
		titleBar = MenuBar.bind(this);
		titleBar.setTitle(getString(R.string.education_experience));
		titleBar.setLeftButton("", R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		TextView txt_1 = (TextView) findViewById(R.id.education_detail_section_1)
				.findViewById(R.id.section_flag_txt);
		txt_1.setText(getString(R.string.education_experience));
		TextView txt_2 = (TextView) findViewById(R.id.education_detail_section_2)
				.findViewById(R.id.section_flag_txt);
		txt_2.setText(getString(R.string.education_experience_desc));

        ((TextView)findViewById(R.id.education_detail_school_item).findViewById(R.id.form_item_view_label)).setText(R.string.school);
        TextView school = (TextView) findViewById(R.id.education_detail_school_item).findViewById(R.id.form_item_view_content);
        school.setText(educationInfo.school);
        school.setEnabled(false);

        ((TextView)findViewById(R.id.education_detail_major_item).findViewById(R.id.form_item_view_label)).setText(R.string.major);
        TextView major = (TextView) findViewById(R.id.education_detail_major_item).findViewById(R.id.form_item_view_content);
        major.setText(educationInfo.major);
        major.setEnabled(false);

        ((TextView)findViewById(R.id.education_detail_degree_item).findViewById(R.id.form_item_view_label)).setText(R.string.degree);
        TextView degree = (TextView) findViewById(R.id.education_detail_degree_item).findViewById(R.id.form_item_view_content);
		// degree holds an index into the school_record string array as text, so "2" shows the
		// third entry. An empty degree shows nothing, while a non-numeric value or an index past
		// the array's end throws here.
		String[] schoolRecords = getResources().getStringArray(R.array.school_record);
        degree.setText(!TextUtils.isEmpty(educationInfo.degree)?schoolRecords[Integer.parseInt(educationInfo.degree)]:"");
        degree.setEnabled(false);

        ((TextView) findViewById(R.id.education_detail_duration_item).findViewById(R.id.form_item_view_label)).setText(R.string.school_duration);
        TextView duration = (TextView) findViewById(R.id.education_detail_duration_item).findViewById(R.id.form_item_view_content);
        duration.setText(educationInfo.edutime);
        duration.setEnabled(false);

		descriptionText = (EditText) findViewById(R.id.education_detail_description_txt);
		// These four calls stop the EditText from taking focus, clicks or a long-press menu, so it
		// works as a plain text display. The hint is cleared so that an empty description shows a
		// blank box.
		descriptionText.setLongClickable(false);
		descriptionText.setClickable(false);
		descriptionText.setFocusableInTouchMode(false);
		descriptionText.setHint("");
		descriptionText.setText(educationInfo.edudesc);

	}
}
