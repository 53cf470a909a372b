/*
 * Edits an enterprise's organisation tree: it fetches the enterprise list for the bound phone
 * number, picks the entry whose code matches the requested one, and, if that entry's authority is
 * "1", downloads all departments and employees. The download replaces the local department and
 * employee tables and adds a root row to the list. Rows are then expanded and collapsed lazily by
 * reading those tables. Background work never touches views directly: it posts numeric codes to
 * messageHandler, which runs on the UI thread and chains the next step, so each fetch runs in
 * order: list (200x codes), then tree (100x codes). Add, delete, modify and import buttons work on
 * a branch picked from the local tables. Child screens that return result code 1 trigger a full
 * reload.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralreno.core.util.js.EditContacts;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.Enterprise;
import com.ralreno.oncon.data.EnterpriseBranch;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.db.RegDeptHelper;
import com.ralreno.oncon.data.db.RegEmployeeHelper;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogTags;
import unnamed.StringUtils;
import unnamed.BranchPickerDialog;
import unnamed.EnterpriseTreeAdapter;
import unnamed.SelectionManager;
import unnamed.EnterpriseApi;
import unnamed.NetworkInfoHelper;

public class EnterpriseEditTreeActivity extends BaseActivity {
	public enum ViewMode {
		LISTITEM, MAIN
	};

	// -------------------------------------------------------------------------
	// data
	public static boolean needReload = false;
	private EnterpriseTreeAdapter adapter = null;
	
	
	/**
	 * Static and so shared by every instance of this screen; cleared in onCreate and onDestroy,
	 * set by the fetch task on a worker thread only when a matching code is found, and read by the
	 * 2002 handler and syncFromServer.
	 */
	public static Enterprise currentEnterprise = null;
	public static ViewMode mode = ViewMode.MAIN;
	/**
	 * Taken at the start of each sync so the debug log can report how long parsing and storing
	 * took.
	 */
	long start_time;

	// object
	Button addBranchButton;
	Button delBranchButton;
    Button modifyBranchButton;
	Button addEmployeeButton;
	Button importContactsButton;
	ListView treeList;
	TitleView titleView;
	
	RegEmployeeHelper employeeHelper;
	RegDeptHelper deptHelper;
	EnterpriseApi enterpriseApi;
	private NetworkInfoHelper networkChecker;
	private EnterpriseBranch rootBranch;
	
	/**
	 * Reset to 0 at each sync and incremented once per employee record, so it counts records, not
	 * distinct people.
	 */
	int employeeCount;
	String enterprise_code;
	/**
	 * Written by the delete worker thread and read by the 1002 handler to build the failure toast.
	 */
	String status;
	String respdesc;
	/**
	 * Target of the pending action; set by the picker or, for add-branch, to the root row, and
	 * reset to the root after every successful sync.
	 */
	EnterpriseBranch selectedBranch;
	
	AlertDialog messageDialog;
	BranchPickerDialog branchHelper;
	
	/**
	 * Filled in depth-first order by collectBranches for the picker, so index 0 is always the root
	 * when the root exists.
	 */
	ArrayList<EnterpriseBranch> allBranches = new ArrayList<EnterpriseBranch>();
	/**
	 * branchList and employeeList are staging lists for one sync; they are cleared and refilled
	 * before being written to the database.
	 */
	ArrayList<EnterpriseBranch> branchList = new ArrayList<EnterpriseBranch>();
	ArrayList<EnterpriseEmployee> employeeList = new ArrayList<EnterpriseEmployee>();
	/**
	 * The flattened visible tree backing the adapter; expanding inserts children after a row,
	 * collapsing removes its deeper rows.
	 */
	ArrayList<EnterpriseBranch> allList = new ArrayList<EnterpriseBranch>();
	/**
	 * 2:删除部门, 3:修改部门, 4:添加员工, 5:从通讯录导入
	 * */
	int pendingAction = 0;
	/**
	 * Read from the launch intent; false makes loadEnterprise ask EditContacts to return to the
	 * scan screen.
	 */
	private boolean dealCode = true;
	private String enterNum = "";

	/**
	 * The order matters: loadEnterprise needs networkChecker from initHelpers and messageDialog
	 * from bindViews, and setListeners needs the buttons found by bindViews.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentEnterprise = null;
		// 初始化数据库之类
		initHelpers();
		// 设置view
		setLayout();
		// 查找控件
		bindViews();
		// 获取企业信息
		loadEnterprise();
		// 设置监听
		setListeners();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentEnterprise = null;
	}

	/**	
	 * 设置view
	 * */
	public void setLayout() {
		setContentView(R.layout.enter_tree);
	}

	/**
	 * 获得各种数据库帮助类
	 *  */
	public void initHelpers() {
		// Both helpers are scoped to the logged-in username, so every query below reads that
		// account's local tables.
		deptHelper = new RegDeptHelper(AccountData.getInstance().getUsername());
		employeeHelper = new RegEmployeeHelper(AccountData.getInstance()
				.getUsername());
		enterpriseApi = new EnterpriseApi(this);
		networkChecker = new NetworkInfoHelper(this);
	}

	public void bindViews() {
		addBranchButton = (Button) findViewById(R.id.addBranch);
		delBranchButton = (Button) findViewById(R.id.delBranch);
		modifyBranchButton = (Button)findViewById(R.id.modifyBranch);
		addEmployeeButton = (Button) findViewById(R.id.addEmployee);
		importContactsButton = (Button) findViewById(R.id.importFromContacts);

		treeList = (ListView) findViewById(R.id.treeList);
		titleView = (TitleView) findViewById(R.id.edit_title);
		// The adapter holds allList itself, so every change to allList must be followed by
		// notifyDataSetChanged on the UI thread.
		adapter = new EnterpriseTreeAdapter(this, R.layout.enter_edit_item,allList);
		treeList.setAdapter(adapter);

		// Confirm calls cancel, and cancel finishes the activity, so any way of closing this
		// dialog also closes the screen.
		messageDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.memo)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).create();
	}
	
	public void setListeners() {
		// All five buttons are handled by the onClick override further down.
		addBranchButton.setOnClickListener(this);
		delBranchButton.setOnClickListener(this);
		modifyBranchButton.setOnClickListener(this);
		addEmployeeButton.setOnClickListener(this);
		importContactsButton.setOnClickListener(this);
		titleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		treeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EnterpriseBranch eb = allList.get(position);
				// 关闭本对象
				if (eb.expanded) {
					eb.expanded = false;
					EnterpriseBranch branch = allList.get(position);
					ArrayList<EnterpriseBranch> toRemove = new ArrayList<EnterpriseBranch>();
					int p = position + 1;
					while (p < allList.size()) {
						if (branch.level >= allList.get(p).level) {
							break;
						}
						toRemove.add(allList.get(p));
						++p;
					}
					allList.removeAll(toRemove);
					adapter.notifyDataSetChanged();
				} else {
					// 打开对象，加载孩子节点
					eb.expanded = true;
					ArrayList<EnterpriseBranch> children = new ArrayList<EnterpriseBranch>();
					children.addAll(employeeHelper
							.getAllByDeptid(enterprise_code, eb.id));
					children.addAll(deptHelper.getAllSub(enterprise_code,
							eb.id));
					int p = 1;
					for (int i = 0; i < children.size(); ++i) {
						EnterpriseBranch child = children.get(i);
						child.expanded = false;
						// Inserting at position + p with p counting up from 1 keeps the children
						// in query order below their parent.
						allList.add(position + p, child);
						++p;
					}
					adapter.notifyDataSetChanged();
				}

			}

		});
	}

	/**
	 * 获取企业信息
	 * 1.读取传入的参数
	 * 2.判断是否有网络
	 * 3.向服务器请求企业列表
	 *  */
	public void loadEnterprise() {
		// Each call re-reads the intent, so a reload after a child screen uses the same enterprise
		// code as the first load.
		Intent i0 = getIntent();
		dealCode = true;
		if (i0.hasExtra("dealCode"))
			dealCode = i0.getBooleanExtra("dealCode", true);
		enterNum = "";
		if (i0.hasExtra("enterNum"))
			enterNum = i0.getStringExtra("enterNum");
		
		if (!dealCode) {
			// 返回到扫一扫
			EditContacts.getInstance(EnterpriseEditTreeActivity.this, null).returnOpenScan();
		}
		
		// With no enterNum extra the code saved in the application preferences is used instead.
		if(StringUtils.isEmpty(enterNum))
			this.enterprise_code = MyApplication.getInstance().appPreferences.getEnterCode();
		else
			this.enterprise_code = enterNum;
		// 判断是否有网络
		if (networkChecker.isAnyNetworkConnected()) {
			showProgressDialog(R.string.toast_enter_fresh_enter,false);
			EnterpriseFetchTask task = new EnterpriseFetchTask();
			task.execute();
		} else {
			// If the dialog is already up, a toast is shown and the screen closes at once rather
			// than stacking messages.
			if (messageDialog!=null&&!messageDialog.isShowing()) {
				messageDialog.setMessage(getString(R.string.im_warning_network_check));
				messageDialog.show();
			} else {
				toastToMessage(R.string.im_warning_network_check);
				finish();
			}
		}
		// Cleared here so onNewIntent reloads only after something sets the flag again.
		needReload = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (needReload)
			loadEnterprise();
	}

	/**
	 * 从服务器同步数据
	 * 1.判断当前企业是否为空
	 * 2.获取请求到的通讯录对象和员工对象，存储到对应的数据表中
	 * 3.查询根部门作为 selectedBranch
	 * 4.发送完成请求，更新视图 
	 * */
	public void syncFromServer() {
		// Runs on the BranchSyncTask worker thread; views are only touched through runOnUiThread
		// or messageHandler.
		start_time = System.currentTimeMillis();
		
		employeeCount = 0;
		if (currentEnterprise != null) {
			JSONObject json = enterpriseApi.getAllDeptEmp(enterprise_code,AccountData.getInstance().getBindphonenumber());
			// A null reply means the server gave no usable answer; 1003 shows the no-response
			// message, and closing it ends the screen.
			if (json == null) {
				messageHandler.sendEmptyMessage(1003);
			} else {
				try {
					// A status other than "0" sends no message and leaves the local tables as they
					// were.
					if ("0".equals(json.getString("status"))) {

						branchList.clear();
						employeeList.clear();
						
						// The synthetic root has id "0" and level 0, so later lookups of id "0"
						// find it once it is stored with the other branches.
						rootBranch = new EnterpriseBranch("0", enterprise_code, currentEnterprise.enter_name,
								"", 0, false, true, 1);
						// The root row is added to allList, on the UI thread that the adapter reads
						// it on, but allList is never cleared here; BranchSyncTask clears it before
						// calling this method, so a direct call would duplicate rows.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								allList.add(rootBranch);
								adapter.notifyDataSetChanged();
							}
						});
						branchList.add(rootBranch);

						JSONArray data1 = json.getJSONArray("data1");
						int len1 = data1.length();
						for (int i = 0; i < len1; ++i) {
							JSONObject obj = data1.getJSONObject(i);
							String dept_name = obj.getString("dept_name");
							String dept_id = obj.getString("dept_id");
							String level = obj.getString("level");
							String dept_pid = obj.getString("dept_pid");
							String sortno = obj.getString("sort_no");
							// A non-numeric sort_no falls back to 0, but level is parsed without a
							// guard, so a bad level jumps to the outer catch before the tables are
							// deleted.
							int sn = 0;
							try {
								sn = Integer.parseInt(sortno);
							} catch (Exception e) {
								e.printStackTrace();
								sn = 0;
							}
							String em_num = obj.getString("emp_num");
							EnterpriseBranch b = new EnterpriseBranch(dept_id,enterprise_code, dept_name, dept_pid,
									Integer.parseInt(level), false, true, sn);
							// An empty emp_num is shown as "0".
							if ("".equals(em_num))
								b.empNumber = "0";
							else
								b.empNumber = em_num;
							branchList.add(b);

						}

						JSONArray data2 = json.getJSONArray("data2");
						int len2 = data2.length();
						for (int i = 0; i < len2; ++i) {
							++employeeCount;
							JSONObject obj = data2.getJSONObject(i);
							String emp_name = obj.getString("emp_name");
							String dept_id = obj.getString("dept_id");
							String emp_sex = obj.getString("emp_sex");
							String level = obj.getString("level");
							String emp_position = obj.getString("emp_position");
							String emp_id = obj.getString("emp_id");
							String emp_mob = obj.getString("emp_mobile");
							String sortno = obj.getString("sort_no");
							String emp_email = obj.getString("emp_email");
							String emp_enterid = obj.getString("enter_id");
							int sn = 0;
							try {
								sn = Integer.parseInt(sortno);
							} catch (Exception e) {
								e.printStackTrace();
								sn = 0;
							}
							EnterpriseEmployee employee = new EnterpriseEmployee(
									emp_id,
									enterprise_code,
									emp_name,
									false,
									dept_id,
									Integer.parseInt(level),
									false,
									emp_mob, sn);
							// The server may send the literal text "null" for position and email;
							// both become empty strings.
							if ("null".equals(emp_position))
								employee.postion = "";
							else
								employee.postion = emp_position;

							if ("null".equals(emp_email)) {
								employee.email = "";
							} else {
								employee.email = emp_email;
							}
							employee.enterid = emp_enterid;
							employee.sex = emp_sex;
							employeeList.add(employee);
						}
						// Set after the root row is queued for display; it is the same object, so
						// the next refresh shows the count, e.g. 12 employee records give "12".
						rootBranch.empNumber = ""+employeeCount;
						// Both tables are emptied and rewritten in full, so local data always
						// mirrors the last successful download.
						deptHelper.delAll();
						employeeHelper.delAll();
						deptHelper.insertEBTransaction(branchList);
						employeeHelper.insertEETransaction(employeeList);
						selectedBranch = deptHelper.getEnterpriseBranchById(this.enterprise_code, "0");
						// 通知刷新
						messageHandler.sendEmptyMessage(1000);
						
						Log.d("jordan", " 入库时间毫秒：" + (System.currentTimeMillis() - start_time));
						
					}
				} catch (Exception e) {
					// Any parse or storage failure still sends 1000 so the progress dialog closes
					// and the list redraws.
					messageHandler.sendEmptyMessage(1000);
				}

			}
		}
	}

	/**
	 * 收集组织机构
	 * */
	public void collectBranches(EnterpriseBranch branch) {
		// Depth-first preorder: each branch is added before its subtree, with sub-departments read
		// from the local table.
		if (branch == null)
			return;
		allBranches.add(branch);
		ArrayList<EnterpriseBranch> children = deptHelper.getAllSub(
				enterprise_code, branch.id);
		int len = children.size();
		for (int i = 0; i < len; ++i) {
			collectBranches(children.get(i));
		}
	};

	/**
	 * 展示组织机构
	 * */
	public void showBranchPicker() {
		allBranches.clear();
		// The walk starts at the stored root, id "0"; if no sync has stored it, nothing is
		// collected and a toast is shown instead.
		collectBranches(deptHelper.getEnterpriseBranchById(enterprise_code, "0"));
		if (allBranches.size() > 0) {
			// One picker dialog is created and then reused with the refreshed list on later calls.
			if (branchHelper == null) {
				branchHelper = new BranchPickerDialog(this, allBranches, branchPickListener);
			} else {
				branchHelper.setBranches(allBranches);
			}
			branchHelper.show();
		} else {
			toastToMessage(R.string.no_branch_4_choose);
		}
	}
	
	public void performPendingAction() {
		// Deletion asks for confirmation first, with the branch name in quotes in the message.
		if (pendingAction == 2) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.memo))
					.setMessage(String.format(getString(R.string.enter_deldept_confirm), "\""+ selectedBranch.name + "\""))
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							deleteBranch();
						}
					})
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.show();
		} else if (pendingAction == 3) {
			// 进行部门编辑
			Intent intent = new Intent(this,EnterpriseDeptEditActivity.class);
			intent.putExtra("key_dept", selectedBranch);
			// All child screens use request code 100; onActivityResult ignores the code and
			// reloads only when the result is 1.
			startActivityForResult(intent, 100);
		} else if (pendingAction == 4) {
			Intent intent = new Intent(this,EmployeeAddActivity.class);
			intent.putExtra("key_dept", selectedBranch);
			startActivityForResult(intent,100);
		} else if (pendingAction == 5) {
			// The shared selection is cleared so an import starts with nothing chosen.
			SelectionManager.getInstance().clear();
			Intent intent = new Intent(this,EnterpriseImportContactActivity.class);
			intent.putExtra("key_dept", selectedBranch);
			startActivityForResult(intent, 100);
		} 
	}
	
	public void deleteBranch() {
		// The request runs on a plain thread and reports through messageHandler: 1001 on status
		// "0", 1002 otherwise.
		if (networkChecker.isAnyNetworkConnected()) {
			showProgressDialog(R.string.toast_enter_deling_branch,false);

			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject json = enterpriseApi.removeDepartment(selectedBranch.id,
							enterprise_code,
							AccountData.getInstance().getBindphonenumber(),
							"1");
					if (json != null) {
						try {
							status = json.getString("status");
							respdesc = json.getString("resp_desc");
							if ("0".equals(status)) {
								messageHandler.sendEmptyMessage(1001);
								needReload = true;
							} else {
								messageHandler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// With no reply, a local message fills respdesc so the 1002 toast still
						// has text.
						respdesc = getString(R.string.enter_error_servernoresponse);
						messageHandler.sendEmptyMessage(1002);

					}
				}
			}).start();
		} else {
			toastToMessage(R.string.im_warning_network_check);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.addBranch) {
			// Adding a department always uses the root as parent; no picker is shown.
			selectedBranch = deptHelper.getEnterpriseBranchById(
					this.enterprise_code, "0");
			if (selectedBranch != null) {
				Intent i = new Intent(this, EnterpriseDeptAddActivity.class);
				i.putExtra("key_dept", selectedBranch);
				startActivityForResult(i, 100);
			} else {
				toastToMessage(R.string.no_branch_4_choose);
			}
		} else if (id == R.id.delBranch) {
			// The other buttons only record the action code and open the picker; the action runs
			// once a branch is chosen.
			pendingAction = 2;
			showBranchPicker();
		} else if (id == R.id.modifyBranch) {
			pendingAction = 3;
			showBranchPicker();
		} else if (id == R.id.addEmployee) {
			pendingAction = 4;
			showBranchPicker();
		} else if(id == R.id.importFromContacts){
			pendingAction = 5;
			showBranchPicker();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from a child screen causes a full reload from the server.
		if (resultCode == 1) {
			loadEnterprise();
		}
	}
	
	/**
	 * Adapts AsyncTask to overridable runTask, onResult and onProgress hooks; both subclasses
	 * return an empty string and rely on messageHandler for results.
	 */
	@SuppressWarnings("unchecked")
	abstract class BaseTask<P, T> extends AsyncTask<T, P, String> {

		@Override
		protected String doInBackground(T... params) {
			return runTask(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
		}

		@Override
		protected void onProgressUpdate(P... values) {
			onProgress(values);
		}

		protected abstract String runTask(T... params);

		protected void onResult(String result) {

		}

		protected void onProgress(P... values) {

		}
	}
	// 企业同步任务
	class EnterpriseFetchTask extends
			BaseTask<Integer, String> {

		@Override
		protected String runTask(String... params) {
			try {
				fetchEnterprises();
			} catch (Exception e) {
				Log.e(LogTags.TAG, e.getMessage(), e);
			}
			return "";
		}

		private void fetchEnterprises() {
			JSONObject result = enterpriseApi
					.listCompany(AccountData
							.getInstance().getBindphonenumber());
			parseEnterprises(result);
		}

		/**
		 * Any missing key makes getString throw, which is reported as 2001; a null object is
		 * reported as 2003.
		 */
		private void parseEnterprises(JSONObject object) {
			if (object != null) {
				try {
					String status = object
							.getString("status");
					if ("0".equals(status)) {
						if (object.has("data")) {
							JSONArray list = object
									.getJSONArray("data");
							int count = list
									.length();
							for (int i = 0; i < count; ++i) {
								JSONObject item = list
										.getJSONObject(i);
								Enterprise e = new Enterprise(
										item.getString("enter_name"),
										item.getString("enter_code"),
										item.getString("review_status"));

								e.contact_email = item
										.getString("contact_email");
								e.contact_fax = item
										.getString("contact_fax");
								e.contact_mobile = item
										.getString("contact_mobile");
								e.contact_name = item
										.getString("contact_name");
								e.create_time = item
										.getString("create_time");
								e.creator = item
										.getString("creator");
								e.enter_address = item
										.getString("enter_address");
								String is_primary = item
										.getString("is_primary");
								// Only the string "1" marks the enterprise as primary.
								if ("1".equals(is_primary)) {
									e.primary = true;
								} else {
									e.primary = false;
								}
								e.remark = item
										.getString("remark");
								e.validateStatus = item
										.getString("review_status");
								e.authority = item
										.getString("authority");
								e.pic = "";
								e.postCode = "";

								// The loop stops at the first entry whose code matches; entries
								// before it are built and dropped.
								if (e.enter_code
										.equals(enterprise_code)) {
									currentEnterprise = e;
									break;
								}
							}
						}
						// 2002 is sent even when no code matched; the handler then reports that no
						// enterprise was found.
						messageHandler.sendEmptyMessage(2002);
					} else {
						messageHandler.sendEmptyMessage(2001);
					}
				} catch (Exception e) {
					messageHandler.sendEmptyMessage(2001);
				}

			} else {
				messageHandler.sendEmptyMessage(2003);
			}
		}

	}
	// 部门员工同步任务
	@SuppressWarnings("rawtypes")
	class BranchSyncTask extends
			BaseTask {
		@Override
		protected String runTask(Object... params) {
			try {
				syncBranches();
			} catch (Exception e) {
				Log.e(LogTags.TAG, e.getMessage(), e);
			}
			return "";
		}

		private void syncBranches() {
			// The visible list is cleared on the UI thread before the download, so the root row
			// added during the sync is not duplicated.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					allList.clear();
					adapter.notifyDataSetChanged();
				}
			});
			syncFromServer();
		}

	}
	

	/**
	 * 组织机构选择监听
	 * @see EnterpriseEditTreeActivity#showBranchPicker()
	 * @see BranchPickerDialog
	 * */
	AdapterView.OnItemClickListener branchPickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> a, View v, int which, long id) {
			// Index 0 is the root, so delete and modify are refused there while add employee and
			// import are allowed.
			if (which == 0) {
				if (pendingAction == 2) {
					toastToMessage(R.string.enter_error_del_enter);
				} else if (pendingAction == 3) {
					toastToMessage(R.string.enter_error_modify_enter);
				} else {
					branchHelper.dismiss();
					selectedBranch = allBranches.get(which);
					performPendingAction();
				}
			} else {
				branchHelper.dismiss();
				selectedBranch = allBranches.get(which);
				performPendingAction();
			}
		}
	};
	
	/**
	 * Created on the main thread with this screen, so every code posted from worker threads is
	 * handled on the UI thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1000:
				hideProgressDialog();
				if (adapter == null ) {
					adapter = new EnterpriseTreeAdapter(EnterpriseEditTreeActivity.this, R.layout.enter_edit_item,allList);
					treeList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			// A successful delete reloads the enterprise and tree from the server.
			case 1001:
				hideProgressDialog();
				loadEnterprise();
				break;
			case 1002:
				hideProgressDialog();
				toastToMessage(getString(R.string.toast_enter_del_branch_fail)+ respdesc);
				break;
			case 1003:
				hideProgressDialog();
				if (messageDialog != null && !messageDialog.isShowing()) {
					messageDialog.setMessage(getString(R.string.enter_error_servernoresponse));
					messageDialog.show();
				} 
				break;
			case 2001:
				hideProgressDialog();
				if (messageDialog != null && !messageDialog.isShowing()) {
					messageDialog.setMessage(getString(R.string.enter_getenter_null));
					messageDialog.show();
				}
				break;
			case 2003:
				hideProgressDialog();
				if (messageDialog != null && !messageDialog.isShowing()) {
					messageDialog.setMessage(getString(R.string.enter_getenter_fail));
					messageDialog.show();
				}
				break;
			case 2002:
				hideProgressDialog();
				// Only authority "1" allows the tree download; any other value shows a
				// no-permission message that closes the screen when dismissed.
				if (currentEnterprise != null) {
					if ("1".equals(currentEnterprise.authority)) {
						new BranchSyncTask().execute();
					} else {
						if (messageDialog!=null && !messageDialog.isShowing()){
							messageDialog.setMessage(getString(R.string.enter_no_authority));
							messageDialog.show();
						}
					}
				} else {
					if (messageDialog != null && !messageDialog.isShowing()) {
						messageDialog.setMessage(getString(R.string.enter_getenter_noone));
						messageDialog.show();
					}
				}
				break;
			}
		}
	};

}
