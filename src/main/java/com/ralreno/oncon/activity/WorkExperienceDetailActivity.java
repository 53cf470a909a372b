package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.WorkExperienceData;

import org.json.JSONObject;

import unnamed.AsyncRequester;
import unnamed.ServiceResult;

/**
 * Adds or edits one work experience (an existing one comes in "detail_data") and deletes it.
 * Like the education screen it answers ExperienceActivity with result code 3 and the entry in
 * "exp_new" after a save, or result code 4 and the id in "exp_id" after a delete.
 */
public class WorkExperienceDetailActivity extends BaseActivity {

    private WorkExperienceData experience;
    private EditText companyEdit;
    private EditText positionEdit;
    private EditText timeEdit;
    private EditText descriptionEdit;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.job_experience);
        experience = (WorkExperienceData) getIntent().getSerializableExtra("detail_data");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        companyEdit = addEdit(layout, R.id.work_exp_company, R.string.work_exp_company_hint);
        positionEdit = addEdit(layout, R.id.work_exp_position, R.string.job_position);
        timeEdit = addEdit(layout, R.id.work_exp_time, R.string.work_exp_time_hint);
        descriptionEdit = addEdit(layout, R.id.work_exp_description, R.string.job_experience_desc);
        Button saveButton = new Button(this);
        saveButton.setId(R.id.work_exp_save);
        saveButton.setText(R.string.submit);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(saveButton);
        if (experience != null) {
            companyEdit.setText(experience.company);
            positionEdit.setText(experience.position);
            timeEdit.setText(experience.time);
            descriptionEdit.setText(experience.description);
            Button deleteButton = new Button(this);
            deleteButton.setId(R.id.work_exp_delete_btn);
            deleteButton.setText(R.string.work_exp_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
            layout.addView(deleteButton);
        }
        setContentView(layout);
    }

    private EditText addEdit(LinearLayout layout, int id, int hintRes) {
        EditText edit = new EditText(this);
        edit.setId(id);
        edit.setHint(hintRes);
        layout.addView(edit);
        return edit;
    }

    private void save() {
        String company = companyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(company) || TextUtils.isEmpty(timeEdit.getText().toString().trim())) {
            toastToMessage(R.string.must_input_info_not_null);
            return;
        }
        final boolean adding = experience == null;
        final WorkExperienceData data = new WorkExperienceData();
        data.expid = adding ? null : experience.expid;
        data.company = company;
        data.position = positionEdit.getText().toString().trim();
        data.time = timeEdit.getText().toString().trim();
        data.description = descriptionEdit.getText().toString().trim();
        AsyncRequester requester = new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(final ServiceResult result) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String expid = expidOf(result, data.expid);
                        if ("0".equals(result.getCode()) && !TextUtils.isEmpty(expid)) {
                            data.expid = expid;
                            setResult(3, new Intent().putExtra("exp_new", data));
                            WorkExperienceDetailActivity.this.finish();
                        } else {
                            toastToMessage(R.string.setting_fail);
                        }
                    }
                });
            }
        });
        if (adding) {
            requester.saveWorkExperience(data);
        } else {
            // AsyncRequester sends the changed entry as an update under this name.
            requester.deleteWorkExperience(data);
        }
    }

    private void delete() {
        final String expid = experience.expid;
        // AsyncRequester deletes a work experience by id under this name.
        new AsyncRequester(this, new AsyncRequester.FinishCallback() {
            @Override
            public void finish(final ServiceResult result) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("0".equals(result.getCode())) {
                            setResult(4, new Intent().putExtra("exp_id", expid));
                            WorkExperienceDetailActivity.this.finish();
                        } else {
                            toastToMessage(R.string.setting_fail);
                        }
                    }
                });
            }
        }).fetchDetailById(expid);
    }

    /** The id the server gave the entry ("expid" of the reply), else the one it had. */
    private static String expidOf(ServiceResult result, String known) {
        if (result.getData() instanceof String && !TextUtils.isEmpty((String) result.getData())) {
            return (String) result.getData();
        }
        if (result.getJsonResult() instanceof JSONObject) {
            String expid = ((JSONObject) result.getJsonResult()).optString("expid", "");
            if (expid.length() > 0) {
                return expid;
            }
        }
        return known;
    }
}
