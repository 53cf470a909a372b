/*
 * Collects a new employee's name, mobile, sort number, email and sex, lets the user choose a
 * branch from the local department store, and sends the record to the enterprise service on a
 * background thread. onCreate must run initData before initViews, because initViews reads
 * selectedBranch, which initData takes from the "key_dept" extra. The worker thread writes
 * resultStatus and resultDesc and then posts message 1 to resultHandler. On the main thread,
 * resultHandler hides the progress dialog and then either flags the tree screen for reload and
 * leaves, or shows the failure description.
 */
package com.ralreno.oncon.activity.enterprise;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EnterpriseBranch;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.db.RegDeptHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BranchPickerDialog;
import unnamed.EnterpriseApi;
import unnamed.NetworkInfoHelper;

public class EmployeeAddActivity extends BaseActivity{
	/**
	 * Starts as "1", the same code the male radio button sets, and changes only through the
	 * sexGroup listener.
	 */
	String sex = "1";
	RelativeLayout branchLayout;
	TextView branchText;
	EditText nameEdit, mobileEdit, idEdit, emailEdit;

	EnterpriseBranch selectedBranch;
	/**
	 * Replaced on every click of branchLayout, and branchClickListener indexes it by the dialog's
	 * list position, so it must be the same list handed to the dialog.
	 */
	ArrayList<EnterpriseBranch> branches = new ArrayList<EnterpriseBranch>();
	/**
	 * Cleared on the main thread before each worker run adds one entry, so a request carries just
	 * the employee built in that run.
	 */
	ArrayList<EnterpriseEmployee> employees = new ArrayList<EnterpriseEmployee>();
	
	EnterpriseApi employeeRequest;
	/**
	 * Written by the worker thread and read by resultHandler once message 1 arrives.
	 */
	String resultStatus, resultDesc;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so
	 * handleMessage runs on the main thread and may touch views.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				hideProgressDialog();
				// Status "0" is success; a null response is mapped to "1" by submitEmployee, so it
				// takes the failure branch.
				if ("0".equals(resultStatus)) {
					EnterpriseEditTreeActivity.needReload = true;
					toastToMessage(R.string.toast_enter_add_branch_suc);
					// In MAIN mode result code 1 goes back to the caller; in LISTITEM mode the
					// tree screen is started again for currentEnterprise.
					if (EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.MAIN) {
						EmployeeAddActivity.this
								.setResult(1);
						EmployeeAddActivity.this.finish();
					} else if (EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.LISTITEM) {
						Intent intent = new Intent(EmployeeAddActivity.this,
								EnterpriseEditTreeActivity.class);
						intent.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
						EmployeeAddActivity.this.startActivity(intent);
					}
					EmployeeAddActivity.this.finish();
				} else {
					toastToMessage(getString(R.string.toast_enter_add_branch_fail) + resultDesc);
				}
			}
		}
	};
	

	BranchPickerDialog branchDialog;
	AdapterView.OnItemClickListener branchClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes branches, the list this dialog was built with.
			branchDialog.dismiss();
			selectedBranch = branches.get(position);
			branchText.setText(selectedBranch.name);
		}
	};
	RadioGroup sexGroup;
	
	private NetworkInfoHelper networkChecker;

	private RegDeptHelper deptDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initData();
		initViews();
		initExtras();
		initMenus();
		initListeners();
	}

	public void initViews() {
		setContentView(R.layout.employee_add);
		branchText = (TextView) this.findViewById(R.id.chooseBTV);
		branchLayout = (RelativeLayout) this.findViewById(R.id.chooseBranchLayout);
		sexGroup = (RadioGroup) this.findViewById(R.id.sexGroup);
		nameEdit = (EditText) this.findViewById(R.id.empName);
		mobileEdit = (EditText) this.findViewById(R.id.empMobile);
		idEdit = (EditText) this.findViewById(R.id.empId);
		emailEdit = (EditText) this.findViewById(R.id.empEmail);
		// Requires the "key_dept" extra; without it initData leaves selectedBranch null and this
		// line throws.
		branchText.setText(selectedBranch.name);
	}

	public void initData() {
		networkChecker = new NetworkInfoHelper(this);
		employeeRequest = new EnterpriseApi(this);
		deptDb = new RegDeptHelper(AccountData.getInstance().getUsername());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			selectedBranch = (EnterpriseBranch) bundle.getSerializable("key_dept");
	}

	public void initListeners() {
		emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only a real Enter key event submits; callbacks with a null event return false
				// and fall through to the default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					checkAndSubmit();
					handled = true;
				}
				return handled;
			}
		});

		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				if (checkedID == R.id.radioMale) {
					sex = "1";
				} else if (checkedID == R.id.radioFemale) {
					sex = "0";
				}
			}
		});
		branchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the branches of the current branch's enterprise from deptDb each time
				// the picker opens.
				branches = deptDb.getAll(selectedBranch.enterCode);
				branchDialog = new BranchPickerDialog(EmployeeAddActivity.this,
						branches, branchClickListener);
				branchDialog.show();
				
			}
		});
	}
	
	public void submitEmployee(){
		showProgressDialog(R.string.toast_enter_adding_branch,false);
		employees.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String name = nameEdit.getText().toString().trim();
				String mobile = mobileEdit.getText().toString().trim();
				String email = emailEdit.getText().toString().trim();
				String strID = idEdit.getText().toString().trim();
				EnterpriseEmployee employee = new EnterpriseEmployee();

				employee.name = name;
				employee.mobile = mobile;
				employee.email = email;
				// sort_no comes from the ID field; empty or non-numeric text leaves 0, so "" gives
				// 0 and "12" gives 12.
				int id = 0;
				try {
					id = Integer.parseInt(strID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				employee.sort_no = id;
				employee.sex = sex;
				employees.add(employee);
				// A blocking request sending the list with the branch id, enterprise code and the
				// account's bound phone number, which is why it runs off the main thread.
				JSONObject resultJson = employeeRequest.addMember(employees,
						selectedBranch.id, selectedBranch.enterCode,
						AccountData.getInstance().getBindphonenumber());
				try {
					if (resultJson != null) {
						resultStatus = resultJson.getString("status");
						resultDesc = resultJson.getString("resp_desc");

					} else {
						// A null response gets a failure status and the generic fetch-failure
						// text, so the handler shows an error.
						resultStatus = "1";
						resultDesc = getString(R.string.enter_getenter_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sent on every path, so the progress dialog is hidden whatever the outcome.
				resultHandler.sendEmptyMessage(1);

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			checkAndSubmit();
			break;
		}
	}

	/**
	 * Requires a non-blank name and a trimmed mobile of at least 11 characters (a 10-character
	 * entry is rejected), then a live network; email and ID are not checked.
	 */
	private void checkAndSubmit() {
		String mobile = mobileEdit.getText().toString().trim();
		if ("".equals(nameEdit.getText().toString().trim())) {
			toastToMessage(getString(R.string.empty_enter_name));
			return;
		}
		if ("".equals(mobile) || mobile.length() < 11) {
			toastToMessage(getString(R.string.empty_enter_phone));
			return;
		}
		if(networkChecker.isAnyNetworkConnected()){
			submitEmployee();
		}else{
			toastToMessage(R.string.im_warning_network_check);
		}
	}

	public void initExtras() {
		
	}

	public void initMenus() {
		
	}

}
