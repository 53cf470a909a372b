/*
 * Lets the user create a department under a chosen parent branch of an enterprise and submit it to
 * the server. onCreate runs initData, which reads the starting parent from the "key_dept" extra,
 * and then initViews, which shows that parent's name and loads every branch with the same
 * enterprise code into a picker dialog; picking an item replaces the parent. The title bar's right
 * button checks the name and connectivity, then calls createDepartment on a worker thread. That
 * thread stores the reply in resultStatus and resultDesc and posts message 1 to resultHandler,
 * which on the UI thread either sets the shared EnterpriseEditTreeActivity.needReload flag and
 * leaves, or shows the server's failure text.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EnterpriseBranch;
import com.ralreno.oncon.data.db.RegDeptHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BranchPickerDialog;
import unnamed.EnterpriseApi;
import unnamed.NetworkInfoHelper;

/**
 * 添加企业部门
 */
public class EnterpriseDeptAddActivity extends BaseActivity {
    
    EditText deptNameEdit;
    EditText sortEdit;
    /**
     * Parent of the new department: it starts as the "key_dept" extra and is replaced by picker
     * choices, and its id and enterCode are what createDepartment receives.
     */
    EnterpriseBranch selectedBranch;
    Handler resultHandler;
    /**
     * Written by the worker thread before message 1 is sent and read by resultHandler; only "0"
     * counts as success.
     */
    String resultStatus;
    String resultDesc;
    EnterpriseApi deptApi;
    NetworkInfoHelper networkChecker;
    TitleView titleView;
    RegDeptHelper deptHelper;
    BranchPickerDialog branchPopup;
    RelativeLayout chooseBranchLayout;
    TextView chooseBranchText;
    
    /**
     * Rows shown in branchPopup; itemClickListener indexes into this same list, so it is filled in
     * initViews before the dialog is built from it.
     */
    ArrayList<EnterpriseBranch> branches = new ArrayList<EnterpriseBranch>();
    
    public EnterpriseDeptAddActivity() {
        // Created in the constructor, so the no-argument Handler binds to the looper of the thread
        // building the activity, the main thread; only what == 1 is acted on.
        resultHandler = new Handler(){
            
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    hideProgressDialog();
                    if ("0".equals(resultStatus)) {
                        EnterpriseEditTreeActivity.needReload = true;
                        toastToMessage(R.string.toast_enter_add_branch_suc);
                        // In MAIN mode the caller gets result code 1; in LISTITEM mode, which
                        // EnterpriseEditActivity sets, a fresh tree screen is started with the
                        // current enterprise instead. Either way this screen then finishes.
                        if(EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.MAIN) {
                            setResult(1);
                        }
                        else if(EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.LISTITEM) {
                            Intent intent3 = new Intent(EnterpriseDeptAddActivity.this, EnterpriseEditTreeActivity.class);
                            intent3.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
                            startActivity(intent3);
                        }
                        
                        finish();
                    } else {
                        
                        // Failure text is the localized prefix followed by resultDesc, which holds
                        // either the server's resp_desc or the local fetch-failure string set for
                        // a null reply.
                        new AlertDialog.Builder(EnterpriseDeptAddActivity.this)
                                .setTitle(getString(R.string.memo))
                                .setMessage(getString(R.string.toast_enter_add_branch_fail) + resultDesc)
                                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before initViews, which reads selectedBranch and deptHelper, so the
        // launching intent is expected to carry a "key_dept" branch.
        initData();
        initLayout();
        initViews();
        initExtras();
        initListeners();
    }

    public void initLayout() {
        setContentView(R.layout.enter_dept_add);
    }

    public void initData() {
        networkChecker = new NetworkInfoHelper(EnterpriseDeptAddActivity.this);
        deptApi = new EnterpriseApi(EnterpriseDeptAddActivity.this);
        deptHelper = new RegDeptHelper(AccountData.getInstance().getUsername());    
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedBranch = (EnterpriseBranch) extras
                    .getSerializable("key_dept");
        }
    }

    public void initViews() {
        deptNameEdit =(EditText) findViewById(R.id.nameEdit);
        sortEdit =(EditText) findViewById(R.id.sortEdit);
        
        titleView = (TitleView) findViewById(R.id.dept_add_title);
        chooseBranchLayout = (RelativeLayout)findViewById(R.id.chooseBranchLayout);
        chooseBranchText = (TextView)findViewById(R.id.chooseBTV);

        
        chooseBranchText.setText(selectedBranch.name);
        // Only branches sharing the starting branch's enterCode become choices, so the new
        // department stays inside that enterprise.
        branches = deptHelper.getAll(selectedBranch.enterCode);
        
        branchPopup = new BranchPickerDialog(EnterpriseDeptAddActivity.this, branches, itemClickListener);
        
    }

    public void initListeners() {
        chooseBranchLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The isShowing check keeps a second tap from showing a dialog that is already
                // visible.
                if(!branchPopup.isShowing()){
                    branchPopup.show();
                }
            }
        });
        
        titleView.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setRightImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Because of trim(), a name of only spaces counts as empty and nothing is sent.
                if ("".equals(deptNameEdit.getText().toString().trim())) {

                    toastToMessage(R.string.empty_enter_deptname);
                } else {
                    // 检查网络
                    if (networkChecker.isAnyNetworkConnected()) {
                        showProgressDialog(R.string.toast_enter_adding_branch, false);
                        // The request runs off the UI thread, and the progress dialog stays up
                        // until resultHandler hides it.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                JSONObject jObject;
                                String sortNo = sortEdit.getText().toString().trim();
                                // An empty sort field is sent as "0"; for example " 12 " is
                                // trimmed and sent as "12".
                                if(sortNo.equals("")) { sortNo = "0"; }
                                jObject = deptApi.createDepartment(deptNameEdit
                                        .getText().toString().trim(),
                                        selectedBranch.id,
                                        selectedBranch.enterCode,
                                        AccountData.getInstance().getBindphonenumber(), sortNo);
                                if (jObject != null) {
                                    // A JSONException leaves any field not yet read at its earlier
                                    // value; on a first attempt with no status read, resultStatus
                                    // is still null and the handler takes the failure branch.
                                    try {
                                        resultStatus = jObject.getString("status");
                                        resultDesc = jObject.getString("resp_desc");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null reply becomes the non-"0" status "1", so the handler
                                    // reports failure with the local message.
                                    resultStatus = "1";
                                    resultDesc = getString(R.string.enter_getenter_fail);
                                }

                                // Sent only after both result fields are written, so handleMessage
                                // reads this attempt's outcome.
                                resultHandler.sendEmptyMessage(1);
                            }
                        }).start();
                    } else {
                        
                        new AlertDialog.Builder(EnterpriseDeptAddActivity.this)
                        .setTitle(getString(R.string.memo))
                        .setMessage(getString(R.string.im_warning_network_check))
                        .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
                    }
                }
            }
        });
    }

    public void initExtras() {

    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            branchPopup.dismiss();
            // position indexes the same list that was handed to branchPopup in initViews.
            selectedBranch = branches.get(position);
            chooseBranchText.setText(selectedBranch.name);
        }
    };

}
