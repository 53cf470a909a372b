/*
 * Form that adds one customer to a department of an enterprise directory. checkAndSubmit validates
 * name, mobile and nickname and checks for a network. It is reached from the title's right button
 * or from an Enter key press in the email field. On success, submit shows a progress dialog and
 * runs AddCustomerTask with five trimmed field values. The background thread calls
 * CustomerApi.addCustomer, stores status and description in fields, and posts message 1 to the
 * handler. The handler, on the main thread, either sets result 1 and finishes or toasts the
 * failure with the description.
 */
package com.ralreno.oncon.app.contact.customer;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NetworkInfoHelper;
import unnamed.Customer;
import unnamed.CustomerApi;
import unnamed.LogTags;

public class CustomerAddActivity extends BaseActivity {

    EditText nameEdit;
    EditText mobileEdit;
    EditText officePhoneEdit;
    EditText nicknameEdit;
    EditText emailEdit;
    /**
     * Starts as the localized "man" string and is replaced by the radio listener. The customer's
     * sex is sent as this display string.
     */
    String sex = MyApplication.getInstance().getString(R.string.detail_man);
    RadioGroup sexGroup;

    TextView deptText;

    CustomerApi customerService;
    /**
     * resultStatus and resultDesc are written on the background thread and read by the handler
     * after message 1. deptId and enterCode come from the intent extras.
     */
    String resultStatus, resultDesc, deptId, deptName, enterCode;

    private NetworkInfoHelper networkChecker;

    /**
     * Created on the main thread, so messages sent from the background task are handled on the UI
     * thread where views can be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                hideProgressDialog();
                if ("0".equals(resultStatus)) {
                    toastToMessage(R.string.toast_enter_add_branch_suc);
                    // Result code 1 tells the caller that a customer was added.
                    setResult(1);
                    finish();
                } else {
                    toastToMessage(getString(R.string.toast_enter_add_branch_fail) + resultDesc);
                }

            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initContentView(R.layout.app_contact_customer_add);
        initServices();
        initViews();
        // Runs after initViews because it writes the department name into deptText.
        readIntentExtras();
        initListeners();
    }

    public void initServices() {
        networkChecker = new NetworkInfoHelper(this);
        customerService = new CustomerApi(this);
    }

    public void initViews() {

        deptText = (TextView) findViewById(R.id.chooseBTV);
        sexGroup = (RadioGroup) findViewById(R.id.sexGroup);
        nameEdit = (EditText) findViewById(R.id.name);
        mobileEdit = (EditText) findViewById(R.id.mphone);
        officePhoneEdit = (EditText) findViewById(R.id.ophone);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        emailEdit = (EditText) findViewById(R.id.email);
    }

    public void initListeners() {

        emailEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts only to a real Enter key event. Editor actions that come with a null
                // event fall through and return false. This path runs the same field checks and
                // network check that the title button runs, once per key press.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        checkAndSubmit();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioMale) {
                    sex = MyApplication.getInstance().getString(R.string.detail_man);
                } else if (checkedId == R.id.radioFemale) {
                    sex = MyApplication.getInstance().getString(R.string.detail_woman);
                }
            }
        });
    }

    private void checkAndSubmit() {
        String mphoneStr = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            toastToMessage(getString(R.string.empty_enter_name));
        } else if (TextUtils.isEmpty(mphoneStr) || mphoneStr.length() < 11) {
            toastToMessage(getString(R.string.empty_enter_phone));
        } else if (TextUtils.isEmpty(nicknameEdit.getText().toString().trim())) {
            toastToMessage(getString(R.string.empty_nickname));
        } else if (networkChecker.isAnyNetworkConnected()) {
            submit();
        } else {
            toastToMessage(R.string.im_warning_network_check);
        }
    }

    public void submit() {
        showProgressDialog(R.string.toast_enter_adding_branch, false);
        // Parameter order is name, mobile, email, nickname, office phone, and addCustomer reads
        // them by that same index.
        new AddCustomerTask().execute(nameEdit.getText().toString().trim(), mobileEdit.getText().toString().trim(), emailEdit.getText().toString().trim(), nicknameEdit.getText().toString().trim(), officePhoneEdit.getText().toString().trim());
    }

    public void readIntentExtras() {
        // The enterprise code falls back to the stored preference. Department id and name fall
        // back to empty strings, so an empty deptId is sent when no department was passed.
        enterCode = getIntent().hasExtra("enter_code") ?
                getIntent().getStringExtra("enter_code") : MyApplication.getInstance().appPreferences.getEnterCode();
        deptId = getIntent().hasExtra("dept_id") ?
                getIntent().getStringExtra("dept_id") : "";
        deptName = getIntent().hasExtra("dept_name") ?
                getIntent().getStringExtra("dept_name") : "";
        deptText.setText(deptName);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.common_title_TV_right) {
            checkAndSubmit();
        }
    }

    class AddCustomerTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return addCustomer(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onAddResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onAddProgress(values);
        }

        protected String addCustomer(String... params) {
            try {
                Customer emp = new Customer();
                // Reads params by position, matching the argument order in submit.
                emp.name = params[0];
                emp.mobile = params[1];
                emp.email = params[2];
                emp.nickname = params[3];
                emp.officePhone = params[4];
                emp.sex = sex;
                emp.deptId = deptId;
                List<Customer> employees = new ArrayList<Customer>();
                employees.add(emp);
                JSONObject json = customerService.addCustomer(emp);
                try {
                    // A null response is mapped to status "1" with a failure description, so the
                    // handler shows the failure toast.
                    if (null != json) {
                        resultStatus = json.getString("status");
                        resultDesc = json.getString("resp_desc");
                    } else {
                        resultStatus = "1";
                        resultDesc = getString(R.string.enter_getenter_fail);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent from the worker thread, so the UI result is handled on the main thread by
                // the handler.
                handler.sendEmptyMessage(1);

            } catch (Exception e) {
                Log.e(LogTags.logTag, e.getMessage(), e);
            }
            // The return value carries nothing. Results reach the UI through the handler, which is
            // why onAddResult is empty.
            return "";
        }

        protected void onAddResult(String result) {

        }

        protected void onAddProgress(Integer... values) {

        }
    }

}
