/*
 * Shows one level of a customer organization tree: the customers of a department followed by its
 * sub-departments. LoadOrgTask calls fetchOrgTree off the UI thread, which posts the parsed list
 * as message 1000; the handler swaps it into the shared items list, then starts
 * CheckAuthorityTask, which may post 1005 to show an add icon. Clicking a department opens another
 * OrgActivity for it, clicking a customer opens its detail, and the right title button opens the
 * add screen, each with request code 100. A child result of 1 sets needRefresh and reloads, and
 * leaving returns result 1 so the parent reloads as well.
 */
package com.ralreno.oncon.app.contact.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.CustomerTreeAdapter;
import unnamed.Customer;
import unnamed.CustomerDeptItem;
import unnamed.CustomerApi;
import unnamed.NetworkInfoHelper;

public class OrgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private CustomerTreeAdapter adapter = null;
	
	/**
	 * Holds Customer and CustomerDeptItem objects shared with the adapter; it is changed only in
	 * the handler on the UI thread.
	 */
	private ArrayList items = new ArrayList();
	private ListView listView;

	/**
	 * Cancelling this dialog, including through its confirm button, finishes the activity.
	 */
	AlertDialog errorDialog;
	private NetworkInfoHelper networkChecker;// 网络 检察器

	CustomerApi customerService;
	/**
	 * Number of customers in the latest load, reset at the start of each fetch.
	 */
	int custCount;
	/**
	 * Becomes true once any child returns result 1 and stays true until the activity finishes.
	 */
	boolean needRefresh=false;
	
	/**
	 * nodeId starts from the "dept_id" extra but can be replaced by the server's node_id during a
	 * load.
	 */
	String nodeId,deptName,enterCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.app_contact_customer_org_tree);
		initServices();
		initViews();
		loadData();
		setListeners();
	}

	public void initServices() {
		customerService=new CustomerApi(this);
		networkChecker = new NetworkInfoHelper(this);
	}
	
	public void initViews() {
		listView = (ListView) findViewById(R.id.list);
		errorDialog = new AlertDialog.Builder(this).setTitle(R.string.memo)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								OrgActivity.this.finish();
							}
						}).create();
		
	}

	public void setListeners() {
		listView.setOnItemClickListener(this);
	}

	/**
	 * Called again after a child returns result 1. The adapter is rebuilt right away over the
	 * shared items list, which is refilled once the background task's load arrives.
	 */
	public void loadData() {
		// Each reload rereads the extras, so nodeId returns to the intent value until the next
		// response replaces it; without "enter_code" the stored preference is used.
		enterCode=(getIntent().hasExtra("enter_code"))?
				getIntent().getStringExtra("enter_code"):MyApplication.getInstance().appPreferences.getEnterCode();
		nodeId=(getIntent().hasExtra("dept_id"))?
				getIntent().getStringExtra("dept_id"):"";
		deptName=(getIntent().hasExtra("dept_name"))?
				getIntent().getStringExtra("dept_name"):"";
		if (networkChecker.isAnyNetworkConnected()) {
			showProgressDialog(R.string.toast_fresh_customer,false);
			new LoadOrgTask().execute();
		} else {
			// Offline, no task runs and the dialog's cancel handler closes the screen.
			if (errorDialog != null && (!errorDialog.isShowing())) {
				errorDialog.setMessage(getString(R.string.enter_error_servernoresponse));
				errorDialog.show();
			}
		}
		adapter = new CustomerTreeAdapter(this, items);
		adapter.deptName=deptName;
		adapter.deptId=nodeId;
		adapter.enterCode=enterCode;
		listView.setAdapter(adapter);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The adapter is normally already set by loadData; the fields are reassigned because
			// fetchOrgTree may have changed nodeId. The authority check starts only after the
			// load, so it uses that updated nodeId.
			case 1000:
				hideProgressDialog();
				items.clear();
				items.addAll((ArrayList) msg.obj);
				if (adapter == null) {
					adapter = new CustomerTreeAdapter(OrgActivity.this, items);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				adapter.deptName=deptName;
				adapter.deptId=nodeId;
				adapter.enterCode=enterCode;
				new CheckAuthorityTask().execute();
				break;
			case 1001:
				hideProgressDialog();
				loadData();
				break;
			case 1002:
				hideProgressDialog();
				toastToMessage(R.string.toast_enter_del_branch_fail);
				break;
			case 1003:
				hideProgressDialog();
				// The isShowing check prevents showing the same dialog twice when failures repeat.
				if (errorDialog != null && (!errorDialog.isShowing())) {
					errorDialog.setMessage(getString(R.string.enter_error_servernoresponse));
					errorDialog.show();
				}
				break;
			case 1004:
				toastToMessage(R.string.get_operate_authority_fail);
				break;
			// Falls through to default, which only breaks.
			case 1005:
				((TitleView)findViewById(R.id.title)).setRightImg(R.drawable.ic_add_contact);
			default:
				break;
			}
		}
	};
	
	/**
	 * Results reach the UI only through handler messages; the returned string is always "" and
	 * carries nothing.
	 */
	class LoadOrgTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onProgressUpdate(Integer... values) {
			onLoadProgress(values);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				fetchOrgTree();
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
			return "";
		}

		protected void onLoadProgress(Integer[] values) {

		}

		protected void onLoadDone(String result) {

		}

		@Override
		protected void onPostExecute(String result) {
			onLoadDone(result);
		}

	}

	/**
	 * Runs on the background thread and builds the new entries, which replace items on the UI
	 * thread; items is replaced only when status is "0", so failed loads keep the old entries.
	 */
	public void fetchOrgTree(){
		// Any failure below, whether a null response, a non-"0" status, or a missing "custs",
		// "depts", "dept_name" or "dept_id", ends in message 1003, and items is left as it was.
		custCount = 0;
		JSONObject json=customerService.listCustomerDepts(nodeId);
		if(json!=null){
			try {
				if("0".equals(json.getString("status"))){
					final ArrayList loaded = new ArrayList();
					
					// The new node_id becomes each loaded customer's deptId and is later used for
					// the authority check and for child intents.
					if(json.has("node_id")){nodeId=json.getString("node_id");}
					
					// Customers are added before departments, so two customers and one department
					// give items [Customer, Customer, CustomerDeptItem] and custCount 2.
					JSONArray customerJsonArray=json.getJSONArray("custs");
					for (int i = 0; i < customerJsonArray.length(); i++) {
						custCount++;
						Customer employee = new Customer();
						JSONObject e = customerJsonArray.getJSONObject(i);
						employee.clientId=e.has("client_id")?e.getString("client_id"):"";
						employee.name=e.has("client_name")?e.getString("client_name"):"";
						employee.nickname=e.has("client_nickname")?e.getString("client_nickname"):"";
						employee.sex=e.has("client_sex")?e.getString("client_sex"):"";
						employee.mobile=e.has("mphone")?e.getString("mphone"):"";
						employee.officePhone=e.has("ophone")?e.getString("ophone"):"";
						employee.email=e.has("email")?e.getString("email"):"";
						employee.deptId=nodeId;
						employee.privType=e.has("priv_type")?e.getString("priv_type"):"";
						// authority and type both take priv_type, which becomes "" when absent.
						employee.authority=employee.type=employee.privType;
						employee.enterCode=enterCode;
						loaded.add(employee);
					}
					
					JSONArray deptJsonArray=json.getJSONArray("depts");
					for (int i = 0; i < deptJsonArray.length(); i++) {
						JSONObject d=deptJsonArray.getJSONObject(i);
						CustomerDeptItem dept = new CustomerDeptItem();
						dept.name=d.getString("dept_name");
						// The department's id goes into parentId and the enter code into id;
						// onItemClick reads parentId back as the child's dept_id.
						dept.parentId=d.getString("dept_id");
						dept.id=enterCode;
						loaded.add(dept);
					}
					handler.obtainMessage(1000, loaded).sendToTarget();
				}else{
					handler.sendEmptyMessage(1003);
				}

			} catch (Exception e) {
				handler.sendEmptyMessage(1003);
			}
		}else{
			handler.sendEmptyMessage(1003);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id=v.getId();
		if(id==R.id.common_title_TV_left){
			finishWithResult();
		}else if(id==R.id.common_title_TV_right){
			Intent intent = new Intent(OrgActivity.this,CustomerAddActivity.class);
			intent.putExtra("enter_code", enterCode);
			intent.putExtra("dept_id", nodeId);
			intent.putExtra("dept_name", deptName);
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any child returning 1 triggers needRefresh and a
		// full reload.
		if(resultCode==1){
			needRefresh=true;
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used directly as an index into items.
		Object obj = items.get(position);
		if (obj instanceof CustomerDeptItem) {
			Intent intent = new Intent(OrgActivity.this,OrgActivity.class);
			intent.putExtra("enter_code", enterCode);
			CustomerDeptItem dept=(CustomerDeptItem) obj;
			intent.putExtra("dept_id", dept.parentId);
			intent.putExtra("dept_name", dept.name);
			startActivityForResult(intent, 100);
		}else if (obj instanceof Customer) {
			Intent intent = new Intent(OrgActivity.this,CustomerDetailActivity.class);
			intent.putExtra("employee_key",(Customer) obj);
			intent.putExtra("enter_code", enterCode);
			intent.putExtra("dept_id", nodeId);
			intent.putExtra("dept_name", deptName);
			startActivityForResult(intent, 100);
		}
	}
	
	class CheckAuthorityTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onProgressUpdate(Integer... values) {
			onCheckProgress(values);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				queryAuthority();
			} catch (Exception ex) {
				Log.e(AppConfig2.logTag, ex.getMessage(), ex);
			}
			return "";
		}

		/**
		 * Posts 1005 only for status "0" with authority "M" in either case; every other reply, and
		 * any exception, sends nothing, so the icon stays hidden.
		 */
		private void queryAuthority() {
			JSONObject json=customerService.getOperateAuthority(nodeId, "1");
			if (json != null) {
				try {
					if ("0".equals(json.getString("status"))) {
						if("M".equalsIgnoreCase(json.getString("authority"))){
							handler.sendEmptyMessage(1005);
						}
					}

				} catch (Exception e) {
				}

			}
		}

		protected void onCheckProgress(Integer[] values) {

		}

		protected void onCheckDone(String result) {

		}

		@Override
		protected void onPostExecute(String result) {
			onCheckDone(result);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handling the Back key here makes it carry needRefresh just like the
		// title's left button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithResult()
	{
		// Without needRefresh the activity finishes with the default result, which is not 1, so
		// the parent does not reload.
		if(needRefresh){
			setResult(1);
		}
		finish();
	}

}
