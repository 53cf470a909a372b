/*
 * Edits one education-experience entry. If an EduExperienceData arrives as "detail_data", its
 * fields fill the form and the delete button is shown; otherwise the form starts empty and saving
 * creates a new entry. Two wheel dialogs supply the time range as "start-end" and the school
 * record: wheel listeners keep selectedStartYear, selectedEndYear and selectedRecord current, and
 * each confirm button copies them into the visible text. Save and delete hand the data to an
 * AsyncRequester whose callback posts a Message to ResultHandler, which on success returns result
 * 3 with "exp_new" or 4 with "exp_id" and finishes. onCreate's call order matters because each
 * init step reads fields set by the ones before it.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.wheel.WheelView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.ServiceResult;
import unnamed.AsyncRequester;
import unnamed.ArrayWheelAdapter;
import unnamed.OnWheelChangedListener;

public class EduExperienceDetailActivity extends BaseActivity {

	/**
	 * Computed once when the class is loaded, so every screen in the same process uses that year
	 * for its ranges.
	 */
	private static int currentYear = Integer.parseInt(new SimpleDateFormat(
			"yyyy", Locale.CHINA).format(new Date()));

	private EditText schoolEdit;
	private EditText specialityEdit;
	private EditText descriptionEdit;
	private TextView recordValue;
	private TextView timeValue;
	private Button deleteButton;

	private EduExperienceData experience;

	private AlertDialog timeDialog;
	private AlertDialog recordDialog;
	private AlertDialog.Builder timeDialogBuilder;
	private AlertDialog.Builder recordDialogBuilder;
	private View yearPickerView;
	private WheelView startYearWheel;
	private WheelView endYearWheel;
	private OnWheelChangedListener startYearListener;
	private OnWheelChangedListener endYearListener;
	private View recordPickerView;
	private WheelView recordWheel;
	private OnWheelChangedListener recordListener;
	/**
	 * Record labels from R.array.school_record; a stored record value is an index string into this
	 * array, converted by recordIndexToName and recordNameToIndex.
	 */
	String[] recordNames;

	/**
	 * Current wheel choices; they reach timeValue and recordValue only when a dialog's confirm
	 * button is pressed.
	 */
	private String selectedStartYear;
	private String selectedEndYear;
	private String selectedRecord;

	/**
	 * Start years run from currentYear-100 to currentYear (101 entries); end years repeat them and
	 * add the "now" label, so endYears has one more entry than years.
	 */
	private ArrayList<String> yearList = new ArrayList<String>();
	private ArrayList<String> endYearList = new ArrayList<String>();
	String[] years;
	String[] endYears;

	/**
	 * The handler receives results from every requester callback and dispatches on msg.what: 0
	 * add, 1 edit, 2 delete.
	 */
	private ResultHandler handler = new ResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The year and record arrays must exist before initWheels builds adapters and indexes
		// them.
		this.initYearData();
		this.initLayout();
		// findViews must run before loadExperienceData writes into the views and before
		// initDialogs attaches the inflated picker views.
		this.findViews();
		this.loadExperienceData();
		// initWheels reads experience, so it follows loadExperienceData.
		this.initWheels();
		this.initWheelListeners();
		this.initDialogs();
	}

	private void initDialogs() {
		this.timeDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.time)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// This writes "start-end", the format initWheels splits on "-"
								// when an entry is reopened, e.g. "2001-2005".
								timeValue.setText(selectedStartYear + "-"
										+ selectedEndYear);
								timeDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								timeDialog.dismiss();
							}
						});
		// The picker views are inflated once in findViews, so each dialog reuses the same wheels
		// and keeps their positions between shows.
		this.timeDialogBuilder.setView(this.yearPickerView);
		this.timeDialog = this.timeDialogBuilder.create();

		this.recordDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.school_record)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								recordValue.setText(selectedRecord);
								recordDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								recordDialog.dismiss();
							}
						});
		this.recordDialogBuilder.setView(this.recordPickerView);
		this.recordDialog = this.recordDialogBuilder.create();
	}

	private void initWheelListeners() {
		this.startYearListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedStartYear = years[newValue];
				// years[i] and endYears[i] hold the same year, so index i+1 on the end wheel is
				// the following year; when the start is currentYear (index 100), index 101 is the
				// "now" label.
				endYearWheel.setCurrentItem(newValue + 1);
			}
		};
		this.endYearListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedEndYear = endYears[newValue];
			}
		};
		this.recordListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedRecord = recordNames[newValue];
			}
		};

		// Registered only after initWheels has set the starting items, so those calls cannot reach
		// the listeners; initWheels sets the selected fields itself.
		this.startYearWheel.addChangingListener(this.startYearListener);
		this.endYearWheel.addChangingListener(this.endYearListener);
		this.recordWheel.addChangingListener(this.recordListener);
	}

	private void loadExperienceData() {
		// A missing extra means add mode: experience stays null, the delete button keeps its
		// layout visibility, and save builds a new entry.
		this.experience = (EduExperienceData) this.getIntent()
				.getSerializableExtra("detail_data");
		if (null != this.experience) {
			this.deleteButton.setVisibility(View.VISIBLE);

			this.schoolEdit.setText(this.experience.school);
			this.specialityEdit.setText(this.experience.speciality);
			// The stored record is an index string and is shown as its label.
			this.recordValue.setText(this
					.recordIndexToName(this.experience.record));
			this.timeValue.setText(this.experience.time);
			this.descriptionEdit.setText(this.experience.description);
		}
	}

	private void findViews() {
		this.schoolEdit = (EditText) this.findViewById(R.id.school_ET);
		this.specialityEdit = (EditText) this
				.findViewById(R.id.specialized_ET);
		this.descriptionEdit = (EditText) this.findViewById(R.id.description);
		this.recordValue = (TextView) this.findViewById(R.id.school_record_value);
		this.timeValue = (TextView) this.findViewById(R.id.time_value);
		this.deleteButton = (Button) findViewById(R.id.delete);

		// Inflated with no parent because the views become dialog content in initDialogs.
		this.yearPickerView = View.inflate(this, R.layout.wheel_view, null);
		this.startYearWheel = (WheelView) this.yearPickerView
				.findViewById(R.id.startyear);
		this.endYearWheel = (WheelView) this.yearPickerView
				.findViewById(R.id.endyear);

		this.recordPickerView = View.inflate(this, R.layout.wheel_view_record,
				null);
		this.recordWheel = (WheelView) this.recordPickerView
				.findViewById(R.id.record);
	}

	public void initLayout() {
		setContentView(R.layout.activity_edu_exp_detail);
	}

	private void initYearData() {
		for (int i = 0; i < 101; i++) {
			// Both lists get the same value for each i: i = 0 gives currentYear-100, and i = 100
			// gives currentYear.
			yearList.add(Integer.toString(currentYear - (100 - i)));
			endYearList.add(Integer.toString(currentYear - (100 - i)));
		}
		// The "now" label is added only to the end-year list, which is why the end wheel has 102
		// items.
		endYearList.add(this.getResources().getString(R.string.now));
		this.years = this.yearList.toArray(new String[this.yearList.size()]);
		this.endYears = this.endYearList.toArray(new String[this.endYearList
				.size()]);
		this.recordNames = this.getResources().getStringArray(
				R.array.school_record);
	}

	private void initWheels() {
		this.startYearWheel
				.setViewAdapter(new ArrayWheelAdapter<String>(this, years));
		this.startYearWheel.setCyclic(false);
		// With no stored time, start defaults to the last entry (currentYear) and end defaults to
		// the last entry (the "now" label).
		if (this.experience == null
				|| TextUtils.isEmpty(this.experience.time)) {
			this.startYearWheel.setCurrentItem(this.years.length - 1);
			this.selectedStartYear = years[this.years.length - 1];
		} else {
			// "2001-2005" splits into two parts. With fewer parts, or a year that is not in the
			// list, the wheel and selectedStartYear are left unchanged.
			String[] times = this.experience.time.split("-");
			if (times != null && times.length >= 2) {
				String time = times[0].trim();
				// There is no break, but the years are distinct, so at most one entry can match.
				for (int i = 0; i < this.years.length; i++) {
					if (time.equals(this.years[i])) {
						startYearWheel.setCurrentItem(i);
						this.selectedStartYear = this.years[i];
					}
				}
			}
		}

		this.endYearWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				endYears));
		this.endYearWheel.setCyclic(false);
		if (this.experience == null
				|| TextUtils.isEmpty(this.experience.time)) {
			this.endYearWheel.setCurrentItem(this.endYears.length - 1);
			this.selectedEndYear = endYears[this.endYears.length - 1];
		} else {
			String[] times = this.experience.time.split("-");
			if (times != null && times.length >= 2) {
				// The second part may be the "now" label, which exists only in endYears.
				String time = times[1].trim();
				for (int i = 0; i < this.endYears.length; i++) {
					if (time.equals(this.endYears[i])) {
						this.endYearWheel.setCurrentItem(i);
						this.selectedEndYear = this.endYears[i];
					}
				}
			}
		}

		this.recordWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				recordNames));
		this.recordWheel.setCyclic(false);
		if (this.experience == null
				|| TextUtils.isEmpty(this.experience.record)) {
			// The default uses index 4, so school_record must hold at least five labels.
			this.recordWheel.setCurrentItem(4);
			this.selectedRecord = recordNames[4];
		} else {
			// The stored index is turned back into a label so it can be matched against
			// recordNames.
			String choice = this.recordIndexToName(this.experience.record.trim());
			for (int i = 0; i < this.recordNames.length; i++) {
				if (choice.equals(this.recordNames[i])) {
					this.recordWheel.setCurrentItem(i);
					this.selectedRecord = recordNames[i];
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			this.finish();
		} else if (id == R.id.time) {
			this.timeDialog.show();
		} else if (id == R.id.school_record) {
			this.recordDialog.show();
		} else if (R.id.save == id) {
			// Edit mode changes the received object in place and sends it without the empty-field
			// check that new entries get.
			if (this.experience != null) {
				this.experience.school = this.schoolEdit.getText()
						.toString();
				this.experience.speciality = this.specialityEdit.getText()
						.toString();
				this.experience.time = this.timeValue.getText().toString();
				this.experience.record = this
						.recordNameToIndex(this.recordValue.getText().toString());
				this.experience.description = this.descriptionEdit.getText()
						.toString();
				this.updateExperience(this.experience);
			} else {
				// Only school, speciality and time are required; record and description may be
				// left blank.
				if (TextUtils.isEmpty(this.schoolEdit.getText()
						.toString())
						|| TextUtils.isEmpty(this.specialityEdit
								.getText().toString())
						|| TextUtils.isEmpty(this.timeValue.getText()
								.toString())) {
					this.toastToMessage(R.string.must_input_info_not_null);
					return;
				}
				// A new entry carries no server id yet; ResultHandler case 0 writes the id
				// returned by the service into it.
				EduExperienceData experience = new EduExperienceData("",
						this.schoolEdit.getText().toString(),
						this.specialityEdit.getText().toString(),
						this.recordNameToIndex(this.recordValue.getText().toString()),
						this.timeValue.getText().toString(),
						this.descriptionEdit.getText().toString());
				this.addExperience(experience);
			}
		} else if (R.id.delete == id) {
			// The delete button is made visible only in edit mode, where experience is non-null.
			this.deleteExperience(this.experience.expid);
		}
	}

	/**
	 * Parses the index and returns the label at that position, e.g. "2" gives recordNames[2]. A
	 * parse failure or out-of-range index is caught and returns "".
	 */
	private String recordIndexToName(String recordIndex) {
		String recordName = "";
		try {
			recordName = this.recordNames[Integer.parseInt(recordIndex)];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recordName;
	}

	/**
	 * Checks only the first five labels in order and maps every other text, including the sixth
	 * label or an unset view, to "5".
	 */
	private String recordNameToIndex(String recordName) {
		String recordIndex = "";
		try {
			if (this.recordNames[0].equals(recordName)) {
				recordIndex = "0";
			} else if (this.recordNames[1].equals(recordName)) {
				recordIndex = "1";
			} else if (this.recordNames[2].equals(recordName)) {
				recordIndex = "2";
			} else if (this.recordNames[3].equals(recordName)) {
				recordIndex = "3";
			} else if (this.recordNames[4].equals(recordName)) {
				recordIndex = "4";
			} else {
				recordIndex = "5";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recordIndex;
	}
	
	/**
	 * The entry travels in the Message's Bundle so that case 0 of the handler can attach the
	 * returned id and send it back to the caller.
	 */
	private void addExperience(final EduExperienceData eduExperienceData) {
		new AsyncRequester(this, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult serviceResult) {
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = serviceResult;
				Bundle data = new Bundle();
				data.putSerializable("eduExperienceData", eduExperienceData);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}).saveEduExperience(eduExperienceData);
	}

	/**
	 * The result is posted as what 1; the handler takes the id from the service result and stores
	 * it on experience.
	 */
	private void updateExperience(final EduExperienceData eduExperienceData) {
		new AsyncRequester(this, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult serviceResult) {
				handler.obtainMessage(1, serviceResult).sendToTarget();
			}
		}).deleteEduExperience(eduExperienceData);
	}
	
	/**
	 * The result is posted as what 2; the handler returns the id from the service result with
	 * result code 4.
	 */
	private void deleteExperience(String expid) {
		new AsyncRequester(this, new AsyncRequester.FinishCallback() {

			@Override
			public void finish(ServiceResult serviceResult) {
				handler.obtainMessage(2, serviceResult).sendToTarget();
			}
		}).fetchBriefInfo(expid);
	}

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep the activity itself
	 * reachable.
	 */
	static class ResultHandler extends Handler {
		WeakReference<EduExperienceDetailActivity> activityRef;

		ResultHandler(EduExperienceDetailActivity activity) {
			this.activityRef = new WeakReference<EduExperienceDetailActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EduExperienceDetailActivity activity = this.activityRef.get();
			ServiceResult result = (ServiceResult) msg.obj;
			Intent intent;
			switch (msg.what) {
			// Success requires a non-null result, code "0", and a non-empty id from getData; every
			// other outcome shows the fail toast and keeps the screen open.
			case 0:
				if (null != result) {
					if ("0".equals(result.getCode())) {
						String expid = (String) result.getData();
						if (!TextUtils.isEmpty(expid)) {
							Bundle data = msg.getData();
							if (data != null) {
								EduExperienceData eduExperienceData = (EduExperienceData) data.getSerializable("eduExperienceData");
								eduExperienceData.expid = expid;
								intent = new Intent();
								intent.putExtra("exp_new", eduExperienceData);
								// Result code 3 with "exp_new" is what ExperienceActivity treats
								// as add or update, matching on expid.
								activity.setResult(3, intent);
								activity.finish();
							} else {
								activity.toastToMessage(R.string.fail);
							}
						} else {
							activity.toastToMessage(R.string.fail);
						}
					} else {
						activity.toastToMessage(R.string.fail);
					}
				} else {
					activity.toastToMessage(R.string.fail);
				}
				break;
			case 1:
				if (null != result) {
					if ("0".equals(result.getCode())) {
						String expid = (String) result.getData();
						if (!TextUtils.isEmpty(expid)) {
							// Unlike case 0, this branch updates the entry already held by the
							// activity.
							activity.experience.expid = expid;
							intent = new Intent();
							intent.putExtra("exp_new", activity.experience);
							activity.setResult(3, intent);
							activity.finish();
						} else {
							activity.toastToMessage(R.string.fail);
						}
					} else {
						activity.toastToMessage(R.string.fail);
					}
				} else {
					activity.toastToMessage(R.string.fail);
				}
				break;
			case 2:
				if (null != result) {
					if ("0".equals(result.getCode())) {
						String expid = (String) result.getData();
						if (!TextUtils.isEmpty(expid)) {
							intent = new Intent();
							intent.putExtra("exp_id", expid);
							// Result code 4 with "exp_id" tells ExperienceActivity to remove the
							// entry with that id.
							activity.setResult(4, intent);
							activity.finish();
						} else {
							activity.toastToMessage(R.string.fail);
						}
					} else {
						activity.toastToMessage(R.string.fail);
					}
				} else {
					activity.toastToMessage(R.string.fail);
				}
				break;
			default:
				break;
			}
		}
	}

}
