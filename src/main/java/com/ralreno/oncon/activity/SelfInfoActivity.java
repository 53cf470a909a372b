/*
 * Personal-information screen. It loads the user's sex and area in the background, lets the user
 * change the sex through a dialog or the area through SettingAreaActivity, and links to other
 * account screens. Every background call posts to ProfileHandler. Message 1 means the profile
 * loaded, 2 means loading failed, 3 means an update succeeded and 4 means an update failed. Sex
 * codes "1" and "2" map to entries 0 and 1 of R.array.Sex. An area change is sent as an update
 * with an empty sex and shown only after the server accepts it.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.data.db.ContactManager;

import java.lang.ref.WeakReference;

import unnamed.AppConfig2;
import unnamed.UserAccountManager;
import unnamed.AppCenterBase;
import unnamed.OnconServiceClient;
import unnamed.ServiceResult;

/**
 * 个人信息界面
 */
public class SelfInfoActivity  extends BaseActivity {

	public AppCenterBase	profileOperator;
	ContactManager contactManager;
	private RelativeLayout recentlyLayout;//最近使用
	private RelativeLayout qrcodeLayout;//二维码 

	private TextView	sexView;
	private TextView	areaView;
	/**
	 * Display names for sex. A server sex code is turned into an index by subtracting one.
	 */
	private String		sexNames[];
	private String		areaCode;
	/**
	 * Set from SettingAreaActivity's result. areaInfo is displayed only after the update succeeds.
	 */
	private String		areaInfo;

	AlertDialog.Builder sexDialogBuilder;

	/**
	 * The handler holds the activity only through a weak reference, so messages still pending do
	 * not keep a finished activity alive.
	 */
	private ProfileHandler handler = new ProfileHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		// sexNames must be loaded before loadProfile, because handler case 1 indexes into it.
		sexNames = getResources().getStringArray(R.array.Sex);
		initViews();
		initManagers();
		loadProfile();
	}

	/** Loads the user's sex and area: message 1 shows them, message 2 tells the failure. */
	private void loadProfile() {
		showProgressDialog(R.string.wait, false);
		new Thread(new Runnable() {
			public void run() {
				ServiceResult result = new OnconServiceClient(SelfInfoActivity.this).getUserInfo(new String[0]);
				// The message type depends on the result's data. UserInfoData gives 1, and
				// anything else, including a failed call, gives 2.
				handler.obtainMessage(result.getData() instanceof UserInfoData ? 1 : 2, result).sendToTarget();
			}
		}).start();
	}
	public void initManagers(){
		profileOperator = new UserAccountManager(this);

		contactManager = ContactManager.instance(this);
	}

	private void initViews() {
		this.sexView = ((TextView)super.findViewById(R.id.sex_value));
		this.areaView = ((TextView)super.findViewById(R.id.area_value));
		this.recentlyLayout = ((RelativeLayout)findViewById(R.id.more_recently));
		this.qrcodeLayout = ((RelativeLayout)findViewById(R.id.more_qrcode));

		this.sexDialogBuilder = new AlertDialog.Builder(this);

		//qrcode
		if(AppConfig2.showQrcode){
			this.qrcodeLayout.setVisibility(View.VISIBLE);
		}
		else{
			this.qrcodeLayout.setVisibility(View.GONE);
		}

		//recently
		if(AppConfig2.showRecently){
			this.recentlyLayout.setVisibility(View.VISIBLE);
		}
		else{
			this.recentlyLayout.setVisibility(View.GONE);
		}
	}

	public void setLayout(){
		setContentView(R.layout.activity_self_info);
	}

	private void updateProfile(final String sex, final String area) {
		showProgressDialog(R.string.wait, false);
		new Thread(new Runnable(){
			public void run() {
				OnconServiceClient client = new OnconServiceClient(SelfInfoActivity.this);
				ServiceResult serverResult = client.setUserInfo(sex, area);
				// A code of "0" counts as success; any other code is reported through message 4.
				if("0".equals(serverResult.getCode())) {
					Message msg = Message.obtain();
					msg.obj = serverResult;
					// arg1 carries the sex code, and -1 marks an area-only update. For example,
					// updateProfile("2", "") sets arg1 to 2, and the handler shows sexNames[1].
					if (!TextUtils.isEmpty(sex)) {
						msg.arg1 = Integer.parseInt(sex);
					} else {
						msg.arg1 = -1;
					}
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.obj = serverResult;
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewID = v.getId();
		if(viewID == R.id.common_title_TV_left){
			SelfInfoActivity.this.finish();
		}else if(viewID == R.id.my_accountinfo){
			startActivity(new Intent(this, MngSelfInfoActivity.class));

		}
			else if(viewID == R.id.my_modifypwd){
			startActivity(new Intent(this, UpdPasswordActivity.class));
		}

		else if (viewID == R.id.more_recently) {//最近使用
			startActivity(new Intent(this,CurrentActivity.class));
		}
		else if (viewID == R.id.more_qrcode) {//二维码
			startActivity(new Intent(this,MyQRCodeActivity.class));
		}
		else if (viewID == R.id.more_sex) {
			this.sexDialogBuilder.setItems(this.sexNames,new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The first dialog entry sends code "1" and any other entry sends "2", with an
					// empty area.
					if (which == 0)
						SelfInfoActivity.this.updateProfile("1", "");
					else
						SelfInfoActivity.this.updateProfile("2", "");
				}
			});
			this.sexDialogBuilder.show();
		}else if(viewID == R.id.more_area){
			Intent intent = new Intent(SelfInfoActivity.this,SettingAreaActivity.class);
			// onActivityResult checks only the result code 10001, not this request code.
			startActivityForResult(intent, 10000);

		} else if (viewID == R.id.more_address) {//设置收货地址
			Intent intent = new Intent(SelfInfoActivity.this,SettingRecGoodsActivity.class);
			startActivity(intent);
		}else if (viewID == R.id.more_Consummation_Info) {
			startActivity(new Intent(this, ConsummationInfoActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 10001){
			// The area's display text is kept here until the server confirms the change in message
			// 3.
			areaInfo = data.getStringExtra("areaInfo");
			areaCode = data.getStringExtra("areaCode");
			updateProfile("", areaCode);
		}
	}

	static class ProfileHandler extends Handler{
		WeakReference<SelfInfoActivity> activityRef;
		ProfileHandler(SelfInfoActivity activity){
			activityRef = new WeakReference<SelfInfoActivity>(activity);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SelfInfoActivity activity = activityRef.get();
			final ServiceResult data = (ServiceResult) msg.obj;
			switch (msg.what) {
				case 1:
					activity.hideProgressDialog();
					UserInfoData userInfoData = (UserInfoData) data.getData();
					if(!TextUtils.isEmpty(userInfoData.sex))
						activity.sexView.setText(activity.sexNames[Integer.parseInt(userInfoData.sex) - 1]);
					if(!TextUtils.isEmpty(userInfoData.district))
						activity.areaView.setText(userInfoData.district_zh_cn);
					break;
				case 2:
					activity.hideProgressDialog();
					// When the server gives no message, a generic no-response string is shown
					// instead.
					if(TextUtils.isEmpty(data.getMessage()))
						activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
					else
						activity.toastToMessage(data.getMessage());
					break;
				case 3:
					// arg1 tells which field changed: a sex code updates the sex text, and -1
					// updates the area text.
					if(-1 != msg.arg1)
						activity.sexView.setText(activity.sexNames[msg.arg1 - 1]);
					else
						activity.areaView.setText(activity.areaInfo);
					activity.hideProgressDialog();
					break;
				case 4:
					activity.hideProgressDialog();
					if(TextUtils.isEmpty(data.getMessage()))
						activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
					else
						activity.toastToMessage(data.getMessage());
					break;
			}
		}
	}
}
