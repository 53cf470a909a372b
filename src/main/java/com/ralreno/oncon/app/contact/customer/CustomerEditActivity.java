/*
 * Edits one customer passed in the intent under "employee_key": the form is filled from it, the
 * title's right button checks the input and then saves it on a worker thread through
 * CustomerApi.updateCustomer. The worker writes saveStatus and saveDesc, then posts message 1; the
 * UI-thread handler reads them, so they are the only channel between the two threads. On status
 * "0" the edited customer goes back to the caller with result code 1. onCreate must read the
 * extras and find the views before fillViews, which dereferences employee and the views.
 */
package com.ralreno.oncon.app.contact.customer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Customer;
import unnamed.CustomerApi;
import unnamed.NetworkInfoHelper;

public class CustomerEditActivity extends BaseActivity {
	
	EditText nameEdit;
	EditText nicknameEdit;
	TextView clientIdText;
	TextView chooseBranchText;
	EditText mobileEdit;
	EditText officePhoneEdit;
	EditText emailEdit;
	RadioGroup sexGroup;
	/**
	 * Starts as the male label and is overwritten by fillViews with the customer's own value, so a
	 * save keeps the stored sex unless a radio button is changed.
	 */
	String sex=MyApplication.getInstance().getString(R.string.detail_man);
	
	ArrayList<Customer> employeeList=new ArrayList<Customer>();
	
	CustomerApi customerService;
	/**
	 * Written by the save thread and read by messageHandler on the UI thread after message 1
	 * arrives.
	 */
	String saveStatus,saveDesc;
	
	Customer employee;
	String enterCode,deptId,deptName;
	private NetworkInfoHelper networkChecker;//网络 检察器
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//edittext获取焦点时，不弹出输入法键盘
		initContentView(R.layout.app_contact_customer_edit);
		loadIntentExtras();
		initViews();
		// fillViews runs before setSexListener, so checking a radio button while filling does not
		// go through the listener.
		fillViews();
		setSexListener();
	}
	
	public void loadIntentExtras(){
		networkChecker =  new NetworkInfoHelper(this);
		customerService = new CustomerApi(this);
		// Without extras, employee and the three strings stay null; otherwise each missing string
		// extra becomes "".
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			employee=(Customer) bundle.getSerializable("employee_key");
			//企业编码
			enterCode=(getIntent().hasExtra("enter_code"))?
								getIntent().getStringExtra("enter_code"):"";
			//部门id
			deptId=(getIntent().hasExtra("dept_id"))?
					getIntent().getStringExtra("dept_id"):"";
			//部门名称
			deptName=(getIntent().hasExtra("dept_name"))?
					getIntent().getStringExtra("dept_name"):"";
		}
	}

	public void initViews() {
		chooseBranchText=(TextView) findViewById(R.id.chooseBTV);
		sexGroup=(RadioGroup) findViewById(R.id.sexGroup);
		nameEdit = (EditText) findViewById(R.id.name);
		mobileEdit= (EditText) findViewById(R.id.mphone);
		officePhoneEdit= (EditText) findViewById(R.id.ophone);
		nicknameEdit = (EditText) findViewById(R.id.nickname);
		clientIdText = (TextView) findViewById(R.id.client_id);
		emailEdit = (EditText) findViewById(R.id.email);
	}
	
	public void setSexListener(){
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only these two ids change sex, and each stores the localized label rather than a
				// code.
				if(checkedId==R.id.radioMale){ sex=MyApplication.getInstance().getString(R.string.detail_man);}
				else if(checkedId==R.id.radioFemale){ sex=MyApplication.getInstance().getString(R.string.detail_woman);}
			}
		});
	}
	
	/**
	 * The thread copies the trimmed form values into the same employee object that is later
	 * returned to the caller, and forces deptId to the value from the intent.
	 */
	public void saveEmployee(){
		showProgressDialog(R.string.toast_enter_saveing_branch,false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				employee.name=nameEdit.getText().toString().trim();
				employee.mobile=mobileEdit.getText().toString().trim();
				employee.officePhone=officePhoneEdit.getText().toString().trim();
				employee.email=emailEdit.getText().toString().trim();
				employee.nickname=nicknameEdit.getText().toString().trim();
				employee.sex=sex;
				employee.deptId=deptId;
				// A null response counts as failure with status "1", so the handler shows the
				// failure toast with this description.
				JSONObject json = customerService.updateCustomer(employee);
				try {
					if(json!=null){
						saveStatus=json.getString("status");
						saveDesc=json.getString("resp_desc");
					}else{
						saveStatus="1";
						saveDesc=getString(R.string.enter_getenter_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				messageHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				hideProgressDialog();
				// Comparing on the literal also handles a null saveStatus, which is treated as
				// failure.
				if("0".equals(saveStatus)){
					toastToMessage(getString(R.string.toast_enter_save_branch_suc));
					CustomerEditActivity.this.setResult(1,
							new Intent().putExtra("employee_key", employee));
					finish();
				}else{
					toastToMessage(getString(R.string.toast_enter_save_branch_fail)+saveDesc);
				}
				break;
			// Deletion outcome: on "0" it opens OrgActivity and closes this screen, otherwise it
			// appends saveDesc to the failure toast.
			case 2:
				hideProgressDialog();
				if("0".equals(saveStatus)){
					Intent intent=new Intent(CustomerEditActivity.this,OrgActivity.class);
					startActivity(intent);
					toastToMessage(R.string.toast_enter_del_branch_suc);
					finish();
				}else{
					toastToMessage(getString(R.string.toast_enter_del_branch_fail)+saveDesc);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public void fillViews() {
		// TextUtils.isEmpty hides the branch row for both null and "".
		if(TextUtils.isEmpty(deptName)){
			findViewById(R.id.chooseBranchLayout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.chooseBranchLayout).setVisibility(View.VISIBLE);
			chooseBranchText.setText(deptName);
		}
		nameEdit.setText(employee.name);
		mobileEdit.setText(employee.mobile);
		officePhoneEdit.setText(employee.officePhone);
		nicknameEdit.setText(employee.nickname);
		clientIdText.setText(employee.clientId);
		emailEdit.setText(employee.email);
		sex=employee.sex;
		// Children 0 and 1 of sexGroup are taken as the male and female buttons; a value matching
		// neither label leaves both unchecked and keeps sex as stored.
		if(MyApplication.getInstance().getString(R.string.detail_man).equals(sex)){
			((RadioButton)sexGroup.getChildAt(0)).setChecked(true);
		}else if(MyApplication.getInstance().getString(R.string.detail_woman).equals(sex)){
			((RadioButton)sexGroup.getChildAt(1)).setChecked(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id==R.id.common_title_TV_left){finish();}
		else if(id==R.id.common_title_TV_right){
			String mobile=mobileEdit.getText().toString().trim();
			if(TextUtils.isEmpty(nameEdit.getText().toString().trim())){
				toastToMessage(getString(R.string.empty_enter_name));
				return;
			}
			if(TextUtils.isEmpty(mobile)||mobile.length()<11){
				toastToMessage(getString(R.string.empty_enter_phone));
				return;
			}
			if(TextUtils.isEmpty(nicknameEdit.getText().toString().trim())){
				toastToMessage(getString(R.string.empty_nickname));
				return;
			}
			if(networkChecker.isAnyNetworkConnected()){
				saveEmployee();
			}else{
				toastToMessage(R.string.im_warning_network_check);
			}
		}
	}

}
