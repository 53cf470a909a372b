/*
 * Form for adding a new customer or editing an existing one. The TYPE and CUST_ID extras pick the
 * mode and the customer. CustomerInfoAddUpdateAbility supplies the form rows, handles photo and
 * location, and saves. The title buttons cancel or pick a phone contact; the photo row opens a
 * camera/gallery chooser, and in update mode can clear the photo first. Every picker result comes
 * back through onActivityResult, keyed by request code: a contact is read directly, a gallery
 * image or camera shot is sent to cropping, and the cropped photo is read by the ability. Save
 * outcomes come back through sendEmptyMessage into mHandler, which shows a toast and closes the
 * screen on success.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.ability.CustomerInfoAddUpdateAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.widget.CameraGalleryChoiceDialog;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConfig2;
import unnamed.ImageUtils;

/**
 * 
 * 新增客户、修改客户
 *
 */
public class CustomerInfoAddUpdateActivity extends BaseActivity{

	private ImageView mTitleLeftIv;
	private ImageView mTitleRightIv;
	private ImageView submitIv;
	private TextView mTitleTv;
	private SelfControlInfoListView mListView;
	private SelfControlInfoAdapter mSelfControlInfoAdapter;
	private ArrayList<BaseSelfControlInfoEntry> dataList;
	
	/**
	 * Message codes that senders put in Message.what for mHandler; MESSAGE_ERROR and phone_fail
	 * may carry a text in obj.
	 */
	public static final int MESSAGE_SUCCESS = 0;
	public static final int MESSAGE_ERROR = 1;
	public static final int phone_fail=2;
	/**
	 * Passed as the TYPE extra; CustomerInfoActivity sends UPDATE_TYPE together with CUST_ID to
	 * open the editor.
	 */
	public static final int ADD_TYPE = 0; //新增客户类型
	public static final int UPDATE_TYPE = 1; //编辑客户类型
	/**
	 * Request code for cropping, used by both the camera and the gallery paths so each crop result
	 * lands in the same onActivityResult case.
	 */
	public static final int CORP_PHOTO_CODE = 2002; //裁切头像
	private static final int PICK_CONTACT_SUBACTIVITY = 2001;  //联系人请求code
	private int type;
	private int custId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		// onStart calls super.onStart.
		super.onStart();
	}
	
	/**
	 * The location listener started by the location button is stopped whenever the activity
	 * pauses, before super.onPause runs.
	 */
	@Override
	protected void onPause() {
		((CustomerInfoAddUpdateAbility)mAbility).stopLocationListener();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void initAbility() {
		mAbility = new CustomerInfoAddUpdateAbility(CustomerInfoAddUpdateActivity.this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_info_addupdate);
	}

	@Override
	public void initViews() {
		mTitleLeftIv = (ImageView) findViewById(R.id.cia_title_left_iv);
		mTitleRightIv = (ImageView) findViewById(R.id.cia_title_right_iv);
		mTitleTv = (TextView) findViewById(R.id.cia_title_tv);
		mListView = (SelfControlInfoListView) findViewById(R.id.cia_lv);
		submitIv = (ImageView) findViewById(R.id.cia_complete_iv);
		
		Intent intent = getIntent();
		// A missing TYPE extra means add mode; everywhere below, any value other than UPDATE_TYPE
		// is treated as add.
		type = intent.getIntExtra("TYPE", ADD_TYPE);
		custId = intent.getIntExtra("CUST_ID", 0);
	}

	@Override
	public void setValues() {
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(CustomerInfoAddUpdateActivity.this);
		dataList = ((CustomerInfoAddUpdateAbility)mAbility).findCustomerInfo(type, custId);
		mSelfControlInfoAdapter.setList(dataList);
		mListView.setAdapter(mSelfControlInfoAdapter);
		// The title text follows the same add/update split as the data returned by
		// findCustomerInfo.
		if(type != UPDATE_TYPE)
		{
			mTitleTv.setText(getString(R.string.add_customer));
		}
		else
		{
			mTitleTv.setText(getString(R.string.update_customer));
		}
	}

	@Override
	public void setListeners() {
		//取消
		mTitleRightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomerInfoAddUpdateActivity.this.onBackPressed();
				CustomerInfoAddUpdateActivity.this.overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
			}
		});
		
		//导入联系人
		mTitleLeftIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(contactsIntent, PICK_CONTACT_SUBACTIVITY);
			}
		});
		
		//设置头像编辑按钮点击动作
		((CustomerInfoAddUpdateAbility)mAbility).setPhotoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击头像弹出拍照、本地选择交互框
				if(type != UPDATE_TYPE)
				{
					// In add mode there is no photo to clear, so the camera/gallery chooser opens
					// directly.
					CameraGalleryChoiceDialog dialog = new CameraGalleryChoiceDialog(
							CustomerInfoAddUpdateActivity.this);
					dialog.show();
				}else {
					//添加清除头像交互
					Context dialogContext = new ContextThemeWrapper(CustomerInfoAddUpdateActivity.this,
					        android.R.style.Theme_Light);
					String[] items = {getString(R.string.w_clear_pic),getString(R.string.update_pic)};
					ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, items);
					// The dialog and its list adapter both use the Theme_Light wrapper context.
					// Item 0 clears the photo and item 1 opens the same camera/gallery chooser as
					// add mode.
					AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
					builder.setTitle(getString(R.string.w_camera_gallery_dialog_title));
					// -1 preselects no item; each pick dismisses the dialog before acting on it.
					builder.setSingleChoiceItems(aAdapter, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								((CustomerInfoAddUpdateAbility)mAbility).clearPhotoInfo();
								break;
								
							case 1:
								CameraGalleryChoiceDialog dialog2 = new CameraGalleryChoiceDialog(
										CustomerInfoAddUpdateActivity.this);
								dialog2.show();
								break;
								
							default:
								break;
							}
						}
					}).show();
				}
			}
		});
		
		//设置定位按钮点击动作
		((CustomerInfoAddUpdateAbility)mAbility).setLocBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 启动定位服务
				((CustomerInfoAddUpdateAbility)mAbility).startLocationListener();
			}
		});
		
		//提交客户信息
		submitIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CustomerInfoAddUpdateAbility)mAbility).saveCustomInfo(type,custId);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results are routed by requestCode only. The contact, gallery and crop branches do
		// nothing when data is null. super.onActivityResult still runs afterwards for every code.
		switch (requestCode) {
		case PICK_CONTACT_SUBACTIVITY:
			if (data != null) {
				((CustomerInfoAddUpdateAbility)mAbility).readContactInfo(data);
			}
			break;
			
		//from gallery
		case GALLERY_RESULT_CODE:
			// 裁剪
			if (data != null) {
				getCropImageIntent(data.getData(),null);
			}
			break;

		//from camera
		case CAMERA_RESULT_CODE:
			// 裁剪
			String path = getImagePath();
			// The camera image is found on disk through getImagePath. A MediaStore row with the
			// same display name is preferred, taking the first column of the last matching row as
			// the id for a content URI. With no match it falls back to a file URI.
			if(path!=null&&path.length()>0){
				final File file = new File(path);
				final Uri originalUri;
				final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = getContentResolver().query(uri, null, "_display_name=?", new String[] {file.getName()}, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToLast();
					final long id = cursor.getLong(0);
					originalUri = ContentUris.withAppendedId(uri,id);
				}else{
					if (cursor != null) {
						Log.d(AppConfig2.logTag,"cursor="+cursor.getCount());
					}
					originalUri = Uri.fromFile(file);
				}
				// Starts a 50 by 50 crop whose result returns under CORP_PHOTO_CODE and is read by
				// readPhotoInfo.
				ImageUtils.startCrop(originalUri, 50, 50, this, CORP_PHOTO_CODE);
			}
			break;
			
		//读取裁剪后的数据
		case CORP_PHOTO_CODE:
			if (data != null) {
				((CustomerInfoAddUpdateAbility)mAbility).readPhotoInfo(data);
			}
			break;
			
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/***
	 * 剪切图片
	 */
	private void getCropImageIntent(Uri data, Bitmap bitmap) {
		// Builds a system crop request for a URI or, when there is none, an inline bitmap. With
		// both null it returns without starting anything; here it is only called with a gallery
		// URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		if (data != null) {
			intent.setData(data);
		} else if (bitmap != null) {
			intent.putExtra("data", bitmap);
		} else {
			return;
		}
		// Cropping is set to a 1:1 aspect and a 50 by 50 output, and return-data asks for the
		// cropped bitmap to come back inside the result intent read by the CORP_PHOTO_CODE case.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 50);
		intent.putExtra("outputY", 50);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CORP_PHOTO_CODE);
	}
	
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Despite its name, this posts the whole Message, so both what and obj reach mHandler on the
	 * main thread.
	 */
	public void sendEmptyMessage(Message msg) {
		mHandler.sendMessage(msg);
	}
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the screen closes with the same back animation pair as the cancel button.
			case MESSAGE_SUCCESS:
				Toast.makeText(CustomerInfoAddUpdateActivity.this, 
						getString(R.string.save_customer_success), Toast.LENGTH_SHORT).show();
				CustomerInfoAddUpdateActivity.this.onBackPressed();
				CustomerInfoAddUpdateActivity.this.overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
				break;
				
			// Shows the text in obj when it is non-empty, otherwise the default text; for example
			// a null obj with MESSAGE_ERROR shows save_customer_fail, and with phone_fail shows
			// phone_error.
			case MESSAGE_ERROR:
				Toast.makeText(CustomerInfoAddUpdateActivity.this, 
						StringUtil.isNull((String)msg.obj) ? getString(R.string.save_customer_fail) : (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case phone_fail:
				Toast.makeText(CustomerInfoAddUpdateActivity.this, 
						StringUtil.isNull((String)msg.obj) ? getString(R.string.phone_error) : (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		}
		
	};

	/**
	 * Left empty, and super.onRefresh is not called, so a refresh does nothing on this screen.
	 */
	@Override
	public void onRefresh() {
		
	}
}
