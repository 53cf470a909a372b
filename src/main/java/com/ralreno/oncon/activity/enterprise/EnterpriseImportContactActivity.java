/*
 * Lets the user pick phone contacts and add them as members of the enterprise department passed in
 * the launch intent under "key_dept". A background thread loads the contacts into an
 * EmployeeAdapter, then posts message 3008 so the list is attached on the main thread. Messages
 * 3003 and 3004 add and remove a selected contact, keeping selectedEmployees and the selected
 * strip in step. The OK button sends the selection to EnterpriseApi.addMember on another thread,
 * which stores status and resultDesc and posts 3033 for the main thread to report the outcome. A
 * letter index scrolls the list and shows a floating letter that a delayed task hides.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.im.network.NetworkStatusCheck;
import com.ralreno.oncon.app.im.contact.ChooserSelectedListView;
import com.ralreno.oncon.app.im.ui.IMPerContactListView;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EnterpriseBranch;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.db.ContactManager;
import com.ralreno.oncon.widget.MyLetterListView;
import com.ralreno.oncon.widget.SearchBar;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EmployeeAdapter;
import unnamed.EnterpriseApi;
import unnamed.SelectionManager;
import unnamed.StringUtils;

public class EnterpriseImportContactActivity extends BaseActivity implements MyLetterListView.OnTouchingLetterChangedListener{
	
	TitleView titleView;
	private SearchBar searchBar;
	RelativeLayout phoneContactLayout;
	private IMPerContactListView contactListView;
	private MyLetterListView letterListView;
	private ChooserSelectedListView selectedListView;
	EmployeeAdapter adapter;
	HideOverlayTask hideOverlayTask;
	TextView overlayText; 
	EnterpriseBranch dept;
	EnterpriseApi importer;
	/**
	 * Written by the import thread before it posts 3033; the 3033 branch treats "0" as success and
	 * anything else, including a value never set because of a JSONException, as failure.
	 */
	private String status;
	private String resultDesc;
	
	/**
	 * Used only by the first load in initViews; searchContacts reads the search bar into a local
	 * of the same name, so this stays empty.
	 */
	String keyword = "";  
	/**
	 * The list sent to addMember on OK.
	 */
	ArrayList<EnterpriseEmployee> selectedEmployees = new ArrayList<EnterpriseEmployee>();
    ArrayList<EnterpriseEmployee> employees = new ArrayList<EnterpriseEmployee>();
	@Override
	public void onTouchingLetterChanged(String s) {
		// Scrolls only when the adapter is loaded and the letter has an index entry; the overlay
		// letter is shown either way.
		if(adapter != null && adapter.getAlphaIndexer().get(s) != null){
			int position = adapter.getAlphaIndexer().get(s);
			contactListView.setSelection(position);
		}
		 overlayText.setText(s);
		 overlayText.setVisibility(View.VISIBLE);
		 // Dropping any pending hide before reposting restarts the 1.5 s timer, so the letter
		 // stays visible while the finger keeps sliding.
		 handler.removeCallbacks(hideOverlayTask);
		 handler.postDelayed(hideOverlayTask, 1500);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initHelper and loadLayout must run before initViews, which looks up views in the layout
		// and starts the contact load; the letter listener set in setListeners uses overlayText,
		// which initOverlay creates last, so it relies on letter touches arriving only after
		// onCreate returns.
		super.onCreate(savedInstanceState);
		initHelper();
		loadLayout();
		initViews();
		initData();
		setListeners();
		initOverlay();
	}
	
	public void loadLayout() {
		setContentView(R.layout.enter_import_contact);
        Bundle extras = getIntent().getExtras();
		if(extras != null){
			// Left null when the intent has no extras; the import on OK reads its id and
			// enterCode.
			dept = (EnterpriseBranch) extras.getSerializable("key_dept");
		}
	}
	
	public void initHelper() {
		importer = new EnterpriseApi(this);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 3033:
				//导入结果
				hideProgressDialog();
				if("0".equals(status)){
					EnterpriseEditTreeActivity.needReload = true;
					toastToMessage(R.string.toast_enter_add_branch_suc);
					
					// In MAIN mode the caller receives result code 1; in LISTITEM mode a new tree
					// screen is opened for the current enterprise; in both cases this screen then
					// finishes.
					if( EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.MAIN  ){
						
						setResult( 1 );
	 				    finish();
					}else if( EnterpriseEditTreeActivity.mode == EnterpriseEditTreeActivity.ViewMode.LISTITEM  ){

		 				Intent intent = new Intent(EnterpriseImportContactActivity.this, EnterpriseEditTreeActivity.class);
						intent.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise );
						startActivity(intent);
					}
					
					finish();
				}else{
					// On failure the screen stays open and the dialog shows the failure text
					// followed by the server's description.
					new AlertDialog.Builder(EnterpriseImportContactActivity.this)
					.setTitle(getString(R.string.memo))
					.setMessage(getString(R.string.toast_enter_add_branch_fail) + resultDesc)
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 添加成员失败
							dialog.cancel();
						}
						
					}).show();
				}
				break;
			case 3008:
				//联系人加载完成
				contactListView.setAdapter(adapter);
				break;
			case 3003:
				//选中人员
				EnterpriseEmployee selectedEmployee = (EnterpriseEmployee)msg.obj;
				// Before a contact joins the strip and selectedEmployees, sex is set to "-1" and
				// its email is looked up from the local contacts by contactid.
				selectedEmployee.sex = "-1";
				String email = ContactManager.instance(EnterpriseImportContactActivity.this).getEmailById(selectedEmployee.contactid);
				Log.d("EnterpriseImport", " email：" + email);
				selectedEmployee.email = email;
				selectedListView.addItem(selectedEmployee.mobile,selectedEmployee, adapter);
				selectedEmployees.add(selectedEmployee);
				break;
			case 3004:
				//取消选中人员
				String mobile = (String)msg.obj;
				selectedListView.removeItem(mobile, adapter);
				// Matches are collected first and removed afterwards, because removing inside the
				// for-each would throw ConcurrentModificationException; every entry with that
				// mobile is dropped, so duplicates by number go together.
				ArrayList<EnterpriseEmployee> unSelects = new ArrayList<EnterpriseEmployee>();
				for(EnterpriseEmployee selectEm : selectedEmployees){
					if(selectEm.mobile.equals(mobile)){
						unSelects.add(selectEm);
					}
				}
				selectedEmployees.removeAll(unSelects);
				break;
			}
		}
	};
	
	public void initViews(){
		titleView = (TitleView)this.findViewById(R.id.contact_title);
		titleView.setTitle(getString(R.string.chooser_contact_title));
		
		searchBar = (SearchBar) this.findViewById( R.id.search_bar );
		searchBar.callback = new SearchBar.SearchCallback(){
			public void search(){
				searchContacts();
			}

			@Override
			public void clear() {
				searchContacts();
			}
		};
		
		phoneContactLayout = (RelativeLayout)findViewById(R.id.phoneContactLayout); 
		contactListView = (IMPerContactListView) findViewById(R.id.friend_LV);
		letterListView = (MyLetterListView) findViewById(R.id.friend_MLLV);
		selectedListView = (ChooserSelectedListView) findViewById(R.id.im_contactchooser_selectedlist);  
		
		// The first query runs off the main thread; the adapter is built there as well and only
		// attached when 3008 arrives, so searchContacts returns early until then.
		new Thread(new Runnable(){
			public void run(){
				employees = ContactManager.instance(EnterpriseImportContactActivity.this).searchNorepeatE(keyword);
				adapter = new EmployeeAdapter(EnterpriseImportContactActivity.this, employees, handler);
				handler.sendEmptyMessage(3008);
			}
		}).start();
		
	}
	private void searchContacts(){
		String keyword = StringUtils.formatSearchText(searchBar.editText.getText().toString() );
		// Runs on the main thread, unlike the first load, and does nothing until the adapter exists.
		if(adapter == null){
			return;
		}
		// Both search and clear in the search bar land here, replacing the adapter's data with a
		// fresh query and redrawing the list.
		adapter.setData( ContactManager.instance(this).searchNorepeatE( keyword ) );
		adapter.notifyDataSetChanged();
	}
	
	public void initData(){
	}
	
	public void initOverlay() { 
		hideOverlayTask = new HideOverlayTask();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent and added straight to the window manager; the not-focusable
		// and not-touchable flags let it float over the list without taking input.
		overlayText = (TextView) inflater.inflate(R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(hideOverlayTask);
		// The overlay was added to the window manager directly, so it has to be removed here or it
		// outlives the activity's window.
		if(overlayText != null){
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayText);
		}
		super.onDestroy();
	}
	public void setListeners() {
		letterListView.setOnTouchingLetterChangedListener(this);   
		titleView.setLeftImageOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				EnterpriseImportContactActivity.this.finish();
				// Leaving through the back arrow also clears the shared SelectionManager
				// selection.
				SelectionManager.getInstance().clear();
			}
		});
		
		selectedListView.getmOKButton().setOnClickListener(new  View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty selection or a missing network only shows a toast; otherwise a
				// non-cancelable progress dialog covers the import.
				if(selectedEmployees.size() == 0){
					toastToMessage("您还没有选中联系人");
				}else{
					if(!NetworkStatusCheck.isNetworkConnected(EnterpriseImportContactActivity.this)){
						toastToMessage(R.string.im_warning_network_check2);
					}else{
						showProgressDialog(R.string.toast_enter_import_emp, false);
						new Thread(new Runnable(){
							@Override
							public void run() {					
								// Sends the selection with the department's id and enterprise code
								// and the account's bound phone number; a null reply becomes
								// status "1" with the fetch-failure text.
								JSONObject result = importer.addMember(selectedEmployees, dept.id, dept.enterCode, AccountData.getInstance().getBindphonenumber());
								try{
									if(result != null){
										status = result.getString("status");
										resultDesc = result.getString("resp_desc");
									}else{
										status = "1";
										resultDesc = getString(R.string.enter_getenter_fail);
										}
								}catch(JSONException e){
									e.printStackTrace();
								}
								// Posted even after a JSONException, so the progress dialog is
								// dismissed in that case too.
								handler.sendEmptyMessage(3033);
							}
						}).start();
					}
				}
			}
			
		});
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The search button runs the same query as the search bar callbacks.
		if(v.getId() == R.id.search_button){
			searchContacts();
		}
	}
	
	class HideOverlayTask implements Runnable{
		public void run(){
			// GONE rather than INVISIBLE, though the next letter touch sets it back to VISIBLE.
			overlayText.setVisibility(View.GONE);
		}
	}
}
