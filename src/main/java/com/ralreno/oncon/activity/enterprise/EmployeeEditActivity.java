/*
 * Lets the user edit or delete one enterprise employee, which arrives in the intent under
 * "employee_key". onCreate runs the init steps in a fixed order because initViews and
 * initBranchList read the employee and branch that initData loads. Save and delete each run their
 * network call on a new thread. The thread stores the reply in resultStatus and resultDesc, then
 * posts message 1 (save) or 2 (delete) to the handler. The handler reads those fields on the main
 * thread to show a toast and move to the next screen.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class EmployeeEditActivity extends BaseActivity {
    EditText nameEdit, mobileEdit, idEdit, emailEdit;
    TextView branchText;
    RadioGroup sexGroup;
    RelativeLayout branchLayout;
    EnterpriseApi employeeService;
    Button deleteButton;
    EnterpriseEmployee employee;
    EnterpriseBranch branch;
    BranchPickerDialog branchPopup;
    private NetworkInfoHelper networkChecker;
    /**
     * Holds the wire value for sex, where the listener maps male to "1" and female to "0". It
     * stays at "1" unless the employee already has a non-empty value.
     */
    String sex = "1";
    /**
     * Written by the worker thread and read by the handler after the message arrives. A status of
     * "0" means success.
     */
    String resultStatus, resultDesc;
    ArrayList<EnterpriseEmployee> employees = new ArrayList<>();
    /**
     * Replaced in initBranchList; the picker's click position is used as an index into this list.
     */
    ArrayList<EnterpriseBranch> branches = new ArrayList<>();

    private RegDeptHelper deptHelper;

    /**
     * Created on the thread that builds the activity, so the worker threads' messages are handled
     * on that thread. Message 1 comes from saveEmployee and message 2 from deleteEmployee.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            switch (msg.what) {
                case 1:
                    hideProgressDialog();
                    if ("0".equals(resultStatus)) {
                        // Marks the tree screen so it reloads and shows the changed data.
                        EnterpriseEditTreeActivity.needReload = true;
                        intent = new Intent(EmployeeEditActivity.this, EmployeeDetailActivity.class);
                        // Passes the same employee object that saveEmployee already overwrote with
                        // the edited values.
                        intent.putExtra("employee_key", employee);
                        startActivity(intent);
                        toastToMessage(getString(R.string.toast_enter_save_branch_suc));
                        finish();
                    } else {
                        // On failure the screen stays open, and the server's description is
                        // appended to the failure text.
                        toastToMessage(getString(R.string.toast_enter_save_branch_fail) + resultDesc);
                    }
                    break;
                case 2:
                    hideProgressDialog();
                    if ("0".equals(resultStatus)) {
                        EnterpriseEditTreeActivity.needReload = true;
                        intent = new Intent(EmployeeEditActivity.this, EnterpriseEditTreeActivity.class);
                        // After a delete there is no employee to show, so the user returns to the
                        // enterprise tree instead.
                        intent.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
                        startActivity(intent);
                        toastToMessage(R.string.toast_enter_del_branch_suc);
                        finish();

                    } else {
                        // Delete failures reuse the save-failure prefix plus the server
                        // description.
                        toastToMessage(getString(R.string.toast_enter_save_branch_fail) + resultDesc);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    AdapterView.OnItemClickListener branchItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            branchPopup.dismiss();
            // Only the in-memory choice changes here; it reaches the server through
            // employee.parentId in saveEmployee.
            branch = branches.get(pos);
            branchText.setText(branch.name);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initData();
        initViews();
        initBranchList();
        afterInit();
        bindListeners();
    }

    public void initData() {
        networkChecker = new NetworkInfoHelper(this);

        employeeService = new EnterpriseApi(this);

        // Branch lookups are scoped to the signed-in username.
        deptHelper = new RegDeptHelper(AccountData.getInstance().getUsername());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            employee = (EnterpriseEmployee) extras.getSerializable("employee_key");

            // Finds the employee's current branch from its enterprise code and parent id;
            // initViews and initBranchList both dereference this result.
            branch = deptHelper.getEnterpriseBranchById(employee.enterCode, employee.parentId);
        }
    }

    public void initViews() {
        setContentView(R.layout.employee_edit);
        branchText = (TextView) this.findViewById(R.id.chooseBTV);
        branchLayout = (RelativeLayout) this.findViewById(R.id.chooseBranchLayout);
        sexGroup = (RadioGroup) this.findViewById(R.id.sexGroup);
        nameEdit = (EditText) this.findViewById(R.id.empName);
        mobileEdit = (EditText) this.findViewById(R.id.empMobile);
        idEdit = (EditText) this.findViewById(R.id.empId);
        emailEdit = (EditText) this.findViewById(R.id.empEmail);
        deleteButton = (Button) this.findViewById(R.id.delButton);

        branchText.setText(branch.name);
        nameEdit.setText(employee.name);
        mobileEdit.setText(employee.mobile);
        // A sort number of 0 is shown as an empty field. saveEmployee turns an empty field back
        // into 0, so the value survives a save.
        if (employee.sort_no != 0) {
            idEdit.setText(employee.sort_no + "");
        }
        emailEdit.setText(employee.email);
        //sex
        if (!TextUtils.isEmpty(employee.sex)) {
            sex = employee.sex;
        }
        // Child 1 is checked for "0" and child 0 for "1". The change listener is attached later in
        // bindListeners, so these calls do not rewrite sex.
        if ("0".equals(employee.sex)) {
            ((RadioButton) sexGroup.getChildAt(1)).setChecked(true);
        } else if ("1".equals(employee.sex)) {
            ((RadioButton) sexGroup.getChildAt(0)).setChecked(true);
        }
        Log.d("dev_user", "employee:" + employee);
    }

    public void initBranchList() {
        // Loads every branch of the employee's enterprise into the picker, keyed by the current
        // branch's enterCode.
        branches = deptHelper.getAll(branch.enterCode);
        branchPopup = new BranchPickerDialog(this, branches, branchItemClickListener);
    }


    public void bindListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (networkChecker.isAnyNetworkConnected()) {
                    // Deletion is refused when the employee's stored mobile, not the edited field,
                    // equals the enterprise creator.
                    if (EnterpriseEditTreeActivity.currentEnterprise.creator.equals(employee.mobile)) {
                        toastToMessage(R.string.enter_error_delete_creator);
                    } else {
                        new AlertDialog.Builder(EmployeeEditActivity.this)
                                .setTitle(getString(R.string.memo))
                                .setMessage(getString(R.string.enter_delemp_confirm))
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // The confirmation dialog is closed before the background
                                        // delete begins.
                                        deleteEmployee();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                } else {
                    toastToMessage(R.string.im_warning_network_check);
                }
            }
        });
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.radioMale) {
                    sex = "1";
                } else if (id == R.id.radioFemale) {
                    sex = "0";
                }
            }
        });
        branchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prevents a second show call while the picker is already open.
                if (!branchPopup.isShowing())
                    branchPopup.show();
            }
        });
    }

    public void deleteEmployee() {
        // The progress dialog stays up until the handler's case 2 hides it.
        showProgressDialog(R.string.toast_enter_deling_branch, false);
        Thread workThread = new Thread(new Runnable() {
            public void run() {
                JSONObject result = employeeService.removeMember(employee.empId,
                        employee.enterCode,
                        AccountData.getInstance().getBindphonenumber());
                // A null reply is turned into status "1" with a generic failure text, so the
                // handler takes its failure branch.
                if (result != null) {
                    try {
                        resultStatus = result.getString("status");
                        resultDesc = result.getString("resp_desc");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    resultStatus = "1";
                    resultDesc = getString(R.string.enter_getenter_fail);
                }
                // Posted on both outcomes, so the progress dialog is always dismissed.
                handler.sendEmptyMessage(2);
            }
        });
        workThread.start();
    }


    public void saveEmployee() {
        showProgressDialog(R.string.toast_enter_saveing_branch, false);
        Thread workThread = new Thread(new Runnable() {
            public void run() {

                String name = nameEdit.getText().toString().trim();
                String mobile = mobileEdit.getText().toString().trim();
                String email = emailEdit.getText().toString().trim();
                String sortNo = idEdit.getText().toString().trim();

                // The employee object is changed before the request is sent, so after a failed
                // save it still holds the edited values.
                employee.name = name;
                employee.mobile = mobile;
                employee.email = email;
                employee.sex = sex;

                // Uses whichever branch is selected now: the original one, or the last one picked
                // in the popup.
                employee.parentId = branch.id;
                // Any text that does not parse becomes 0. For example, "" or "a1" gives 0, while
                // "12" gives 12.
                int sort_no_input = 0;
                try {
                    sort_no_input = Integer.parseInt(sortNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                employee.sort_no = sort_no_input;
                JSONObject result = employeeService.modifyMember(employee, employee.enterCode,
                        AccountData.getInstance().getBindphonenumber());
                try {
                    if (result != null) {
                        resultStatus = result.getString("status");
                        resultDesc = result.getString("resp_desc");
                    } else {
                        resultStatus = "1";
                        resultDesc = getString(R.string.enter_getenter_fail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Message 1 is sent whether the save succeeded or failed; the handler decides
                // which by resultStatus.
                handler.sendEmptyMessage(1);
            }
        });
        workThread.start();
    }

    /**
     * The left title button closes the screen. The right one validates the fields and saves.
     */
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.common_title_TV_left) {
            this.finish();
        } else if (viewId == R.id.common_title_TV_right) {

            String mobile = mobileEdit.getText().toString().trim();
            if ("".equals(nameEdit.getText().toString().trim())) {
                toastToMessage(getString(R.string.empty_enter_name));
                return;
            } else if ("".equals(mobile) || mobile.length() < 11) {
                toastToMessage(getString(R.string.empty_enter_phone));
                return;
            } else if (networkChecker.isAnyNetworkConnected()) {
                saveEmployee();
            } else {
                toastToMessage(R.string.im_warning_network_check);
            }
        }
    }

    /**
     * Empty hook that onCreate calls after the branch list is built and before the listeners are
     * bound.
     */
    public void afterInit() {
    }
}
