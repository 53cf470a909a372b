/*
 * Edits an existing department's name, sort number and parent, and submits the change to the
 * server. The "key_dept" extra supplies the branch; initLayout looks up its current parent through
 * deptHelper, so initData must run first, and fills the form from both. Tapping the parent row
 * reloads every branch of the same enterprise and opens a fresh picker whose choice replaces
 * parentBranch. The right title button refuses a parent whose id equals the edited branch's own
 * id, checks the name and connectivity, then calls modifyDepartment on a worker thread. That
 * thread records status and description and posts message 1 to resultHandler, which reports the
 * outcome on the UI thread.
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

public class EnterpriseDeptEditActivity extends BaseActivity {
    
    EditText nameEdit;
    EditText sortEdit;
    Handler resultHandler;
    TitleView titleView;
    ArrayList<String> unusedNames = new ArrayList<String>();
    EnterpriseBranch branch;
    RelativeLayout chooseBranchLayout;
    TextView parentText;
    /**
     * Holds the edited branch's own id (branch.id); it is the first argument to modifyDepartment
     * and is compared with the chosen parent's id before saving.
     */
    String originalParentId;
    /**
     * Currently chosen parent; it starts as the branch found through branch.parentId, and when
     * that lookup yields null the parent label is left unset.
     */
    EnterpriseBranch parentBranch;
    
    /**
     * Written by the save worker thread before message 1 is posted and read by resultHandler; only
     * "0" counts as success.
     */
    String resultStatus, resultDesc;
    EnterpriseApi deptApi;
    BranchPickerDialog branchPopup;
    private NetworkInfoHelper networkChecker;
    private RegDeptHelper deptHelper;

    ArrayList<EnterpriseBranch> branches = new ArrayList<EnterpriseBranch>();
    
    public EnterpriseDeptEditActivity() {
        // On status "0" it sets needReload, then either returns result 1 in MAIN mode or restarts
        // the tree screen in LISTITEM mode, and finishes; otherwise it shows the save-failure
        // prefix plus resultDesc.
        resultHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    hideProgressDialog();
                    if ("0".equals(resultStatus)) {
                        EnterpriseEditTreeActivity.needReload = true;
                        toastToMessage(R.string.toast_enter_save_branch_suc);
                        if(EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.MAIN) {
                            setResult(1);
                        }
                        else if(EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.LISTITEM) {
                            Intent intent = new Intent(EnterpriseDeptEditActivity.this, EnterpriseEditTreeActivity.class);
                            intent.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
                            startActivity(intent);
                        }
                        
                        finish();
                    } else {
                        new AlertDialog.Builder(EnterpriseDeptEditActivity.this)
                                .setTitle(getString(R.string.memo))
                                .setMessage(getString(R.string.toast_enter_save_branch_fail) + resultDesc)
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

        // Order matters: initLayout uses deptHelper from initData, and initListeners uses the
        // views found in initLayout and initViews.
        initData();
        initLayout();
        initViews();
        initExtras();
        initListeners();
    }

    public void initLayout() {
        setContentView(R.layout.enter_dept_edit);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            branch = (EnterpriseBranch) extras
                    .getSerializable("key_dept");
            originalParentId = branch.id;
            // The parent is resolved from the local department store by enterprise code plus the
            // branch's parentId.
            parentBranch = deptHelper.getEnterpriseBranchById(branch.enterCode, branch.parentId);
        }
        
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        sortEdit = (EditText) findViewById(R.id.sortEdit);
        nameEdit.setText(branch.name);
        // A sort number of 0 leaves the field blank, and saving a blank field sends "0" again, so
        // an untouched value goes back unchanged.
        if(branch.sort_no != 0) {
            sortEdit.setText(branch.sort_no + "");
        }
        
        chooseBranchLayout = (RelativeLayout) findViewById(R.id.chooseBranchLayout);
        parentText = (TextView) findViewById(R.id.chooseBTV);
        if(parentBranch != null) { 
            parentText.setText(parentBranch.name);
        }
    }

    public void initData() {
        deptApi = new EnterpriseApi(EnterpriseDeptEditActivity.this);
        networkChecker = new NetworkInfoHelper(EnterpriseDeptEditActivity.this);
        deptHelper = new RegDeptHelper(AccountData.getInstance().getUsername());      

    }

    public void initViews() {
        titleView = (TitleView) findViewById(R.id.dept_edit_title);
    }

    public void initListeners() {
        chooseBranchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The list and dialog are rebuilt on each tap, so the choices reflect the store at
                // tap time and itemClickListener indexes the list just loaded.
                branches = deptHelper.getAll(branch.enterCode);
                branchPopup = new BranchPickerDialog(EnterpriseDeptEditActivity.this, branches, itemClickListener);
                branchPopup.show();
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
                
                // Choosing the branch itself as its parent is rejected before any other check; for
                // example, editing branch id "A" and picking branch "A" shows the wrong-parent
                // alert and sends nothing.
                if(originalParentId.equals(parentBranch.id)){
                    new AlertDialog.Builder(EnterpriseDeptEditActivity.this)
                    .setTitle(getString(R.string.memo))
                    .setMessage(getString(R.string.enter_modifydept_parentwrong))
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }else if ("".equals(nameEdit.getText().toString().trim())) {
                    // A name that is empty after trimming stops the save with a toast.
                    toastToMessage(R.string.empty_enter_deptname);
                } else {
                    if (networkChecker.isAnyNetworkConnected()) {
                        // The save request runs on a worker thread, and the progress dialog stays
                        // up until resultHandler hides it.
                        showProgressDialog(R.string.toast_enter_saveing_branch, false);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                JSONObject jObject;

                                String sortNo = sortEdit.getText().toString().trim();
                                // An empty sort field is sent as "0"; any other text is sent
                                // trimmed as typed.
                                if(sortNo.equals("")) { sortNo = "0"; }
                                // Sends the edited branch id, the trimmed name, the chosen
                                // parent's id, the enterprise code, the account's bound phone
                                // number and the sort number.
                                jObject = deptApi
                                        .modifyDepartment(originalParentId, nameEdit
                                                .getText().toString().trim(),
                                                parentBranch.id, 
                                                branch.enterCode,
                                                AccountData.getInstance().getBindphonenumber(), sortNo);
                                if (jObject != null) {
                                    // A JSONException leaves any field not yet read at its earlier
                                    // value; with no status ever read, resultStatus stays null and
                                    // the handler shows the failure dialog.
                                    try {
                                        resultStatus = jObject.getString("status");
                                        resultDesc = jObject
                                                .getString("resp_desc");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A null reply is mapped to status "1" with the local
                                    // fetch-failure text, so the handler reports failure.
                                    resultStatus = "1";
                                    resultDesc = getString(R.string.enter_getenter_fail);
                                }

                                // Posted only after both result fields are written, so the handler
                                // sees this attempt's outcome.
                                resultHandler.sendEmptyMessage(1);
                            }
                        }).start();
                    } else {
                        
                        new AlertDialog.Builder(EnterpriseDeptEditActivity.this)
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

        default:
            break;
        }
    }
    
    public void initExtras() {

    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            branchPopup.dismiss();
            // position indexes the branches list that was loaded by the tap that opened this
            // dialog.
            parentBranch = branches.get(position);
            parentText.setText(parentBranch.name);
        }
    };
}
