/*
 * Activity that shows and edits one permission code, 1 for accept and 2 for refuse, starting from
 * the value kept in PreferencesMan. Tapping the title's left image fetches the code with
 * mobileLocAuthGet, and the upload button sends the radio choice with mobileLocAuthUpload. Both
 * replies reach mHandler with arg1 set to the request type. The success case uses it to decide
 * whether to show the fetched code or store the uploaded one.
 */
package com.ralreno.onloc.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.onloc.widget.RefreshTitleView;

public class LocationPermissionsActivity extends BaseActivity{
	
	RadioButton w_location_permissions_radio_accept;
	RadioButton w_location_permissions_radio_refuse;
	private RefreshTitleView title;
	private static final int REQUEST_TYPE_CODE_1=1;
	private static final int REQUEST_TYPE_CODE_2=2;
	private static final int MESSAGE_SUCCESS=0;
	private static final int MESSAGE_NETWORK_OVER=1;
	private static final int MESSAGE_IF_AUTHENSUC=2;
	private static final int MESSAGE_WONLOC_DESPONSE=3;
	/**
	 * Stays 0 until loaded; only 1 and 2 map to a radio, and other values leave both radios as
	 * they are.
	 */
	private int locationPermissions=0;
	
	@Override
	public void initContentView() {
		setContentView(R.layout.w_location_permissions);
	}
	
	@Override
	public void initViews() {
		title = (RefreshTitleView) findViewById(R.id.w_location_permissions_title_titlev);
		w_location_permissions_radio_accept=(RadioButton)findViewById(R.id.w_location_permissions_radio_accept);
		w_location_permissions_radio_refuse =(RadioButton)findViewById(R.id.w_location_permissions_radio_refuse);
		// Read here so that setValues, which checks the matching radio, has a value to show.
		locationPermissions=PreferencesMan.getInstance(this).getLocationPermissions();
	}
	
	@Override
	public void setValues() {
		title.setTitle(getResources().getString(R.string.w_title_location_permissions));
		// Also called after a successful fetch; because default does nothing, a code other than 1
		// or 2 leaves the previous check in place.
		switch (locationPermissions) {
		case 1:
			w_location_permissions_radio_accept.setChecked(true);
			break;
		case 2:
			w_location_permissions_radio_refuse.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setListeners() {
		title.setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				requestFromInterface(REQUEST_TYPE_CODE_1);
			}
		});
	}
	
	@Override
	public void initAbility() {
		
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.w_location_permissions_radio_accept){
			// The code changes only when the tapped radio ends up checked; nothing is sent until
			// the upload button is pressed.
			boolean checked=((RadioButton)v).isChecked();
			if(checked){
				locationPermissions=1;
			}
		}
		else if(id==R.id.w_location_permissions_radio_refuse){
			boolean checked=((RadioButton)v).isChecked();
			if(checked){
				locationPermissions=2;
			}
		}
		else if(id==R.id.w_location_permissions_button){
			requestFromInterface(REQUEST_TYPE_CODE_2);

		}
	}

	public void requestFromInterface(final int requestType) {
		if(requestType==REQUEST_TYPE_CODE_1){
			new NetInterfaceWithUI(LocationPermissionsActivity.this , new NetInterfaceWithUI.NetInterfaceListener() {
				
				@Override
				public void finish(NetInterfaceStatusDataStruct result) {
					if ("1".equals(result.getStatus())) {
						Message msg = new Message();
						msg.what = MESSAGE_SUCCESS;
						msg.obj = result.getMessage();
						// arg1 tells the handler this reply came from the fetch, not the upload.
						msg.arg1=requestType;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MESSAGE_NETWORK_OVER;
						msg.obj = result.getMessage();
						msg.arg1=requestType;
						mHandler.sendMessage(msg);
						//服务器返回失败
					}
				}
			}).mobileLocAuthGet();
			// Only the fetch starts the animation; the handler ends it for either request.
			title.startRefreshAnimation();
		}
		else if(requestType==REQUEST_TYPE_CODE_2){
			new NetInterfaceWithUI(LocationPermissionsActivity.this, new NetInterfaceWithUI.NetInterfaceListener() {
				
				@Override
				public void finish(NetInterfaceStatusDataStruct result) {
					if ("1".equals(result.getStatus())) {
						Message msg = new Message();
						msg.what = MESSAGE_SUCCESS;
						msg.obj = result.getMessage();
						msg.arg1=requestType;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MESSAGE_NETWORK_OVER;
						msg.obj = result.getMessage();
						msg.arg1=requestType;
						mHandler.sendMessage(msg);
						//服务器返回失败
					}
				}
			}).mobileLocAuthUpload(locationPermissions+"");
		}
	}
	
	@Override
	public void setKeyCodeBackAnim() {
		
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			title.endRefreshAnimation();
			switch (msg.what) {
			case MESSAGE_SUCCESS:
				int arg=msg.arg1;
				if(arg==REQUEST_TYPE_CODE_1){
					//如果是查询结果,则将结果带入到页面
					locationPermissions=Integer.parseInt((String)msg.obj);
					setValues();
					// The server text is replaced with a fixed success text before the dialog.
					msg.obj="手机定位权限获取成功";
				}
				else if(arg==(REQUEST_TYPE_CODE_2)){
					//如果是上传结果,则将结果存入到sharedpreference中
					PreferencesMan.getInstance(LocationPermissionsActivity.this).setLocationPermissions(locationPermissions);
				}
				publicDilog(msg);
				break;
			case MESSAGE_NETWORK_OVER:
				// Shows the server message, or the network-error string when StringUtil.isNull
				// rejects it; failures get no dialog.
				Toast.makeText(context, StringUtil.isNull((String)msg.obj)?getString(R.string.tip_network_error):(String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
}
