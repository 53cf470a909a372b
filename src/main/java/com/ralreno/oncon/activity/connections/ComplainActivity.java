/*
 * Lets the user report the person named by the intent's "mobile" extra. Reasons from a string
 * array appear as a multi-choice list whose picks are kept as 1-based indexes, and free text can
 * be added below. Submitting needs at least one pick or some text; the picks are joined with
 * commas and sent with the text through ConnectionsBusinessApi on a background thread.
 * ComplainHandler gets the outcome and closes the screen on success or shows a failure toast.
 */
package com.ralreno.oncon.activity.connections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.ChoiceItem;
import unnamed.ChoiceAdapter;
import unnamed.MenuBar;
import unnamed.ConnectionsBusinessApi;
import unnamed.ApiResult;
import unnamed.NetworkInfoHelper;

/**
 * 举报页面
 */
public class ComplainActivity extends BaseActivity {

	private String mobile;
	private MenuBar titleBar;
	private EditText reasonInput;
	private ArrayList<Integer> selectedReasons;

	/**
	 * Blocks a second submit while a request runs; it is set in the worker thread and cleared only
	 * on failure.
	 */
	private boolean submitting = false;
	/**
	 * Built with the activity, so its messages are handled on the activity's thread; it holds the
	 * activity only weakly.
	 */
	private ComplainHandler handler = new ComplainHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);

		Intent intent = getIntent();
		if (intent != null) {
			mobile = intent.getStringExtra("mobile");
		}

		// finish() does not end onCreate, so initViews still runs before the screen closes.
		if (TextUtils.isEmpty(mobile)) {
			finish();
		}

		initViews();
	}

	public void initViews() {
		titleBar = MenuBar.bind(this);
		titleBar.setTitle(getString(R.string.report));
		titleBar.setRightButton(getString(R.string.submit), 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (reasonInput.getText().toString().trim().length() > 0 || selectedReasons.size() != 0) {
					if (!submitting) {
						hideKeyboard(ComplainActivity.this, reasonInput);

						// Picks are joined in the order they were tapped: tapping the third
						// reason, then the first, gives "3,1".
						String reasons = selectedReasons.size() > 0 ? joinItems(selectedReasons, ",") : "";

						submitComplaint(reasons, reasonInput.getText().toString().trim());
					}
				} else {
					Toast.makeText(ComplainActivity.this, getString(R.string.please_input_complain_reason), Toast.LENGTH_SHORT).show();
				}
			}
		});


		((TextView) findViewById(R.id.section_1).findViewById(R.id.section_flag_txt)).setText(R.string.complain_reason_section);
		String[] reasons = getResources().getStringArray(R.array.complain_reason);
		final List<ChoiceItem> items = new LinkedList<ChoiceItem>();
		final List<String> reasonTexts = new ArrayList<String>();
		for (String s : reasons) {
			items.add(new ChoiceItem(s, false));
			reasonTexts.add(s);
		}
		selectedReasons = new ArrayList<Integer>();
		final ListView reasonList = findViewById(R.id.complain_reasons_listview);
		reasonList.setAdapter(new ChoiceAdapter(this,
				R.layout.check_list_item_view,
				items,
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// 选中的原因按从1开始的序号保存
						if (selectedReasons.contains(position + 1)) {
							items.get(position).checked = false;
							// Integer.valueOf makes remove drop that value; passing position + 1
							// as an int would remove the element at that index instead.
							selectedReasons.remove(Integer.valueOf(position + 1));
						} else {
							items.get(position).checked = true;
							selectedReasons.add(position + 1);
						}

						((ChoiceAdapter) reasonList.getAdapter()).notifyDataSetChanged();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				},
				1));

		((TextView) findViewById(R.id.section_2).findViewById(R.id.section_flag_txt)).setText(R.string.other_complain_reason);
		reasonInput = (EditText) findViewById(R.id.other_complain_reason);
	}

	@Override
	protected void onResume() {
		super.onResume();
		titleBar.setLeftButton("", R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void submitComplaint(final String reasons, final String othercause) {
		// With no network the method returns without a message, so no toast is shown and
		// submitting stays unchanged.
		if (NetworkInfoHelper.isNetworkAvailable(getApplicationContext())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// submitting is set back to false when the submit fails, so the button can be
					// tapped again.
					submitting = true;
					ConnectionsBusinessApi im = new ConnectionsBusinessApi(ComplainActivity.this);
					ApiResult result = im.reportPerson(mobile, reasons, othercause);
					// A result code of "0" counts as success and becomes message 1; any other code
					// becomes message 2.
					if ("0".equals(result.getCode())) {
						Message msg = Message.obtain();
						msg.obj = result;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						submitting = false;
						Message msg = Message.obtain();
						msg.obj = result;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	static class ComplainHandler extends Handler {
		WeakReference<ComplainActivity> activityRef;

		ComplainHandler(ComplainActivity activity) {
			activityRef = new WeakReference<ComplainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ComplainActivity activity = activityRef.get();

			// Success (what 1) shows a toast and closes the screen; a failure (what 2) is told and
			// the screen stays for another try.
			if (msg.what == 1) {
				Toast.makeText(activity, R.string.complain_submit_success, Toast.LENGTH_SHORT).show();
				activity.finish();
			} else if (msg.what == 2) {
				Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String joinItems(List<?> list, String sep) {
		// Returns "" for a null or empty list. The first element is added as is, while later ones
		// are trimmed and skipped when null or blank, so [1, 3] gives "1,3".
		if (list == null) {
			return "";
		}
		if (list.size() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();

		sb.append(String.valueOf(list.get(0)));
		for (int i = 1; i < list.size(); i++) {
			Object o = list.get(i);
			if (o != null) {
				String e = String.valueOf(o).trim();
				if (e.length() > 0) {
					sb.append(sep).append(e);
				}
			}
		}

		return sb.toString();
	}
}
