/*
 * Shows the actions available for one department: add a sub-department, rename or move it, add an
 * employee, import from contacts, or delete it. The branch comes from the "key_dept" extra, and
 * the add, edit, import and employee screens all receive that same branch under "key_dept".
 * Opening this screen sets the shared EnterpriseEditTreeActivity.mode to LISTITEM, which makes the
 * add and edit screens start a fresh tree screen on success instead of returning a result.
 * Deletion first checks connectivity and asks for confirmation, then calls removeDepartment on a
 * worker thread and posts UI updates back with runOnUiThread.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EnterpriseBranch;
import com.ralreno.oncon.data.db.RegDeptHelper;
import com.ralreno.oncon.data.db.RegEmployeeHelper;
import com.ralreno.oncon.widget.TitleView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EnterpriseApi;
import unnamed.NetworkInfoHelper;
import unnamed.SelectionManager;

public class EnterpriseEditActivity extends BaseActivity {
	
	/**
	 * All five buttons use this activity as their click listener, and onClick dispatches on the
	 * view id.
	 */
	Button addBranchButton, delBranchButton, modifyBranchButton, addEmployeeButton, importContactsButton;
	TitleView titleView;
	EnterpriseBranch branch;
	/**
	 * These four strings are copied from branch in initLayout and stay empty when no extra is
	 * present; deleteBranch sends branchId as the department to remove.
	 */
	String enterCode = "";
	String branchName = "";
	String branchId = "";
	String parentId = "";
	RegEmployeeHelper employeeHelper;
	RegDeptHelper deptHelper;
    TextView deptNameText;
    
    /**
     * Written by the deleteBranch worker thread and read inside the runnables it posts to the UI
     * thread.
     */
    String resultStatus, resultDesc;
    EnterpriseApi deptApi;
    private NetworkInfoHelper networkChecker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must come before initLayout, and initLayout must set branch before initViews
        // reads branch.parentId.
        initData();
        initLayout();
        initViews();
        initExtras();
        initListeners();
    }

    public void initLayout() {
        setContentView(R.layout.enter_edit);

        Bundle extras = getIntent().getExtras();
		if (extras != null) {
			branch = (EnterpriseBranch) extras
				.getSerializable("key_dept");
		}
		// The intent is expected to carry a "key_dept" branch, because the name label below and
		// initViews read branch directly.
		if(branch != null) {
		    enterCode = branch.enterCode;
		    branchName = branch.name;
		    branchId = branch.id;
		    parentId = branch.parentId;
		}
		
        deptNameText = (TextView) findViewById(R.id.dept_name);
        deptNameText.setText(branch.name);
        // This static mode is read by the add and edit screens' result handlers; LISTITEM makes
        // them restart the tree with currentEnterprise rather than call setResult.
        EnterpriseEditTreeActivity.mode = EnterpriseEditTreeActivity.ViewMode.LISTITEM;
    }

    public void initData() {
        deptApi = new EnterpriseApi(EnterpriseEditActivity.this);
        networkChecker = new NetworkInfoHelper(EnterpriseEditActivity.this);
        deptHelper = new RegDeptHelper(AccountData.getInstance().getUsername());
        employeeHelper = new RegEmployeeHelper(AccountData.getInstance().getUsername());
        
    }

    public void initViews() {
    	addBranchButton = (Button)findViewById(R.id.addBranch);
    	delBranchButton = (Button)findViewById(R.id.delBranch);
    	modifyBranchButton = (Button)findViewById(R.id.modifyBranch);
    	addEmployeeButton = (Button)findViewById(R.id.addEmployee);
    	importContactsButton = (Button)findViewById(R.id.importFromContacts);
        titleView = (TitleView) findViewById(R.id.dept_edit_title);
        
        addBranchButton.setOnClickListener(this);
        delBranchButton.setOnClickListener(this);
        modifyBranchButton.setOnClickListener(this);
        addEmployeeButton.setOnClickListener(this);
        importContactsButton.setOnClickListener(this);
        // A branch with an empty parentId is the top level; its modify and delete buttons are
        // greyed and disabled, so it can be neither moved nor removed here.
        if("".equals(branch.parentId)) {
        	modifyBranchButton.setTextColor(getResources().getColor(R.color.grey));
        	delBranchButton.setTextColor(getResources().getColor(R.color.grey));
        	modifyBranchButton.setEnabled(false);
        	delBranchButton.setEnabled(false);
        }
    }

    public void initListeners() {
        titleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so BaseActivity's own click handling still applies to these
        // buttons.
        super.onClick(v);
        
        switch (v.getId()) {
        case R.id.addBranch:
            Intent intent1 = new Intent(EnterpriseEditActivity.this, EnterpriseDeptAddActivity.class);
            intent1.putExtra("key_dept", branch);
            startActivity(intent1);
            break;
            
        case R.id.modifyBranch:
            Intent intent2 = new Intent(EnterpriseEditActivity.this, EnterpriseDeptEditActivity.class);
            intent2.putExtra("key_dept", branch);
            startActivity(intent2);
            break;
            
        case R.id.importFromContacts:
			// clear() is called on the shared SelectionManager instance before the import screen
			// opens with this branch.
			SelectionManager.getInstance().clear();
            Intent intent3 = new Intent(EnterpriseEditActivity.this, EnterpriseImportContactActivity.class);
            intent3.putExtra("key_dept", branch);
            startActivity(intent3);
            break;
            
        case R.id.addEmployee:
            Intent intent4 = new Intent(EnterpriseEditActivity.this, EmployeeAddActivity.class);
            intent4.putExtra("key_dept", branch);
            startActivity(intent4);
            
            break;
            
        case R.id.delBranch:
            // Connectivity is checked before the confirmation dialog; without a network only the
            // warning appears and nothing is deleted.
            if (networkChecker.isAnyNetworkConnected()) {
                // The branch name is wrapped in double quotes and substituted into the
                // confirmation string's format placeholder.
                new AlertDialog.Builder(EnterpriseEditActivity.this).setTitle(getString(R.string.memo))
                .setMessage(String.format(getString(R.string.enter_deldept_confirm), "\"" + branch.name + "\""))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Deletion starts only from the positive button, after the dialog has been
                        // cancelled.
                        deleteBranch();
                    }
                
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
                
            } else {
                new AlertDialog.Builder(EnterpriseEditActivity.this)
                        .setTitle(getString(R.string.memo))
                        .setMessage(getString(R.string.im_warning_network_check))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
            break;
    	}
    }

    public void initExtras() {

    }
    
    public void deleteBranch(){
        // The progress dialog is shown on the UI thread before the worker starts; the null,
        // success and failure paths each hide it again through runOnUiThread.
        showProgressDialog(R.string.toast_enter_deling_branch, false);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The last argument, "1", is passed exactly as given. A null reply only hides
                // the progress dialog.
                JSONObject jObject = deptApi.removeDepartment(branchId, branch.enterCode, AccountData.getInstance().getBindphonenumber(), "1");
                if (jObject == null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                    return;
                }
                
                try {
                    // status is read before resp_desc; a JSONException from either is only printed
                    // and posts nothing to the UI.
                    resultStatus = jObject.getString("status");
                    resultDesc = jObject.getString("resp_desc");
                    
                    // On success the progress dialog is hidden and this activity finishes after
                    // moving to the tree screen, which reloads because needReload is set.
                    if ("0".equals(resultStatus)) {
                        EnterpriseEditTreeActivity.needReload = true;
                        // This intent is built and started from the worker thread, before the
                        // posted runnable finishes this activity.
                        Intent intent3 = new Intent(EnterpriseEditActivity.this, EnterpriseEditTreeActivity.class);
                        intent3.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
                        startActivity(intent3);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideProgressDialog();
                                finish();
                            }
                        });
                    } else {
                        // dialogs can only be shown from the UI thread
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                hideProgressDialog();
                                // The failure message is the localized delete-failure prefix
                                // followed by the server's resp_desc.
                                new AlertDialog.Builder(EnterpriseEditActivity.this)
                                        .setTitle(getString(R.string.memo))
                                        .setMessage(getString(R.string.toast_enter_del_branch_fail) + resultDesc)
                                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }).show();
                            }
                        });
                    }                    
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
