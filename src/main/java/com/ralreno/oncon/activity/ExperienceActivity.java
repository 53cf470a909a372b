/*
 * Lists either work or education experiences, chosen by the "experience_type" extra ("work_ex" or
 * "edu_ex"), from the list passed as "work_list" or "edu_list". Tapping an item or the add button
 * opens the matching detail activity for a result, with request 1 for work and 2 for education,
 * and passes the item as "detail_data" only when editing. onActivityResult merges the reply into
 * the in-memory list. Result 3 with "exp_new" replaces the entry with the same expid in place or
 * appends it, and result 4 with "exp_id" removes it. The adapter is then refreshed or created, and
 * the list height is refit.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.WorkExperienceData;
import com.ralreno.oncon.widget.TitleView;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.WorkExperienceAdapter;
import unnamed.WorkAdapter;
import unnamed.ListViewHelper;

public class ExperienceActivity extends BaseActivity {

	private TitleView titleView;
	private ListView listView;

	/**
	 * A missing or unknown type leaves the title unset, sets no adapter, and makes item and add
	 * clicks do nothing.
	 */
	private String experienceType;

	private ArrayList<WorkExperienceData> workList = new ArrayList<WorkExperienceData>();
	private WorkAdapter workAdapter;
	private ArrayList<EduExperienceData> eduList = new ArrayList<EduExperienceData>();
	private WorkExperienceAdapter eduAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initLayout();
		this.findViews();
		this.initExperienceList();
		this.setItemClickListener();
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position is used directly as an index into workList or eduList, so the adapters
				// must show rows in list order.
				if ("work_ex".equals(experienceType)) {
					Intent intent = new Intent(ExperienceActivity.this,
							WorkExperienceDetailActivity.class);
					intent.putExtra("detail_data", (Serializable) workList.get(position));
					startActivityForResult(intent, 1);
				} else if ("edu_ex".equals(experienceType)) {
					Intent intent = new Intent(ExperienceActivity.this,
							EduExperienceDetailActivity.class);
					intent.putExtra("detail_data", (Serializable) eduList.get(position));
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	private void initExperienceList() {
		this.experienceType = this.getIntent().getStringExtra(
				"experience_type");
		if (!TextUtils.isEmpty(this.experienceType)) {
			if ("work_ex".equals(this.experienceType)) {
				this.titleView.setTitle(this.getResources().getString(
						R.string.my_work_experience));
				// The list passed in replaces the empty one created at construction. If the extra
				// is missing, workList is an empty list.
				this.workList = (ArrayList<WorkExperienceData>) this.getIntent().getSerializableExtra("work_list");
				if (this.workList == null) this.workList = new ArrayList<WorkExperienceData>();
				// An adapter is created only for a non-empty list; otherwise onActivityResult
				// creates one when the first reply arrives.
				if (this.workList != null && this.workList.size() > 0) {
					this.workAdapter = new WorkAdapter(this, workList);
					this.listView.setAdapter(this.workAdapter);
					ListViewHelper.fitListViewHeight(this.listView);
				}
			} else if ("edu_ex".equals(this.experienceType)) {
				this.titleView.setTitle(this.getResources().getString(
						R.string.my_edu_experience));
				this.eduList = (ArrayList<EduExperienceData>) this.getIntent().getSerializableExtra("edu_list");
				if (this.eduList == null) this.eduList = new ArrayList<EduExperienceData>();
				if (this.eduList != null && this.eduList.size() > 0) {
					this.eduAdapter = new WorkExperienceAdapter(this, this.eduList);
					this.listView.setAdapter(this.eduAdapter);
					ListViewHelper.fitListViewHeight(listView);
				}
			}
		}
	}

	private void findViews() {
		this.titleView = (TitleView) this.findViewById(R.id.experience_title);
		this.listView = (ListView) this.findViewById(R.id.experienceLV);
	}

	public void initLayout() {
		setContentView(R.layout.activity_experience);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if(null != data) {
				// Result 3 comes from the detail screen after a successful add or edit.
				if(requestCode == 1 && resultCode == 3) {//update or add
					WorkExperienceData experienceData = (WorkExperienceData) data.getSerializableExtra("exp_new");
					if(null != experienceData) {//update or add
						int index = -1;
						// Entries are matched by expid. For ids [a,b,c], a reply for b is removed
						// at 1 and reinserted at 1, keeping the order, while a reply for d is
						// appended. The reply's expid must be non-null, or the call throws and the
						// outer catch leaves the list unchanged.
						for(int i = 0; i < this.workList.size(); i++) {
							if(experienceData.expid.equals(this.workList.get(i).expid)) {//update
								this.workList.remove(i);
								index = i;
								break;
							}
						}
						if(index >= 0) {//update
							this.workList.add(index, experienceData);
						} else {//add
							this.workList.add(experienceData);
						}

						if (null != this.workAdapter) {
							this.workAdapter.setExperiences(this.workList);
							ListViewHelper.fitListViewHeight(this.listView);
						} else {
							this.workAdapter = new WorkAdapter(this, this.workList);
							this.listView.setAdapter(this.workAdapter);
							ListViewHelper.fitListViewHeight(this.listView);
						}
					}
				} else if(requestCode == 1 && resultCode == 4) {//delete
					String expid = data.getStringExtra("exp_id");
					if(!TextUtils.isEmpty(expid)) {//delete success
						// Only the first entry with a matching id is removed.
						for(int i = 0; i < this.workList.size(); i++) {
							if(expid.equals(this.workList.get(i).expid)) {//delete
								this.workList.remove(i);
								break;
							}
						}
						if (null != this.workAdapter) {
							this.workAdapter.setExperiences(this.workList);
							// After a delete, the height refit is skipped on API 19 and above.
							if (Build.VERSION.SDK_INT >= 19) return;
							ListViewHelper.fitListViewHeight(this.listView);
						} else {
							this.workAdapter = new WorkAdapter(this, this.workList);
							this.listView.setAdapter(this.workAdapter);
							if (Build.VERSION.SDK_INT >= 19) return;
							ListViewHelper.fitListViewHeight(this.listView);
						}
					}
				} else if(requestCode == 2 && resultCode == 3) {//update or add
					EduExperienceData eduExperienceData = (EduExperienceData) data.getSerializableExtra("exp_new");
					if(null != eduExperienceData) {//update or add
						int index = -1;
						for(int i = 0; i < this.eduList.size(); i++) {
							if(eduExperienceData.expid.equals(this.eduList.get(i).expid)) {//update
								this.eduList.remove(i);
								index = i;
								break;
							}
						}
						if(index >= 0) {//update
							this.eduList.add(index, eduExperienceData);
						} else {//add
							this.eduList.add(eduExperienceData);
						}

						// The education adapter is refreshed through setWorks rather than
						// setExperiences.
						if (null != this.eduAdapter) {
							this.eduAdapter.setWorks(this.eduList);
							ListViewHelper.fitListViewHeight(this.listView);
						} else {
							this.eduAdapter = new WorkExperienceAdapter(this, this.eduList);
							this.listView.setAdapter(this.eduAdapter);
							// When a new education adapter is created, the height is refit only if
							// the list has rows.
							if (this.eduList.size() > 0) {
								ListViewHelper.fitListViewHeight(this.listView);
							}
						}
					}
				} else if(requestCode == 2 && resultCode == 4) {//delete
					String expid = data.getStringExtra("exp_id");
					if(!TextUtils.isEmpty(expid)) {//delete success
						for(int i = 0; i < this.eduList.size(); i++) {
							if(expid.equals(this.eduList.get(i).expid)) {//delete
								this.eduList.remove(i);
								break;
							}
						}
						if (null != this.eduAdapter) {
							this.eduAdapter.setWorks(this.eduList);
							// An education delete refits only when rows remain and the API level
							// is below 19.
							if (this.eduList.size() > 0 && Build.VERSION.SDK_INT < 19) {
								ListViewHelper.fitListViewHeight(this.listView);
							}
						} else {
							this.eduAdapter = new WorkExperienceAdapter(this, this.eduList);
							this.listView.setAdapter(this.eduAdapter);
							if (Build.VERSION.SDK_INT < 19) {
								ListViewHelper.fitListViewHeight(this.listView);
							}
						}
						// Runs after both branches, so the list redraws even when the refit was
						// skipped.
						this.eduAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			this.finish();
		} else if (id == R.id.add_experience) {
			// No "detail_data" is passed, so the detail screen opens in add mode.
			if ("work_ex".equals(this.experienceType)) {
				Intent intent = new Intent(ExperienceActivity.this, WorkExperienceDetailActivity.class);
				startActivityForResult(intent, 1);
			} else if ("edu_ex".equals(this.experienceType)) {
				Intent intent = new Intent(ExperienceActivity.this, EduExperienceDetailActivity.class);
				startActivityForResult(intent, 2);
			}
		}
	}

}
