/*
 * Shows a preview of a multimedia message composed in MMSActivity and sends it after the user
 * confirms. onCreate reads the Intent extras and creates the sender, then inflates the layout,
 * looks up the views, fills them and wires the listeners; fillData and initListeners depend on the
 * view fields that initViews sets. The picture does not travel in the extras: when the FLAG extra
 * is true it is read from MMSActivity's shared bitmap. The recipients are read only at send time,
 * from the child views of MMSActivity.mobileContainer. A send asks for confirmation, checks
 * SmsApiClient.baseUrl, Base64-encodes the compressed image and hands everything to
 * AccountSmsSender.sendToLastBindPhone.
 */
package com.ralreno.mas.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.TitleView;

import unnamed.AccountSmsSender;
import unnamed.AppCenterBase;
import unnamed.SmsApiClient;
import unnamed.StringUtils;

/**彩信的预览和发送*/
public class MMSPreviewActivity extends BaseActivity  {
	
	/**
	 * Recipient count from the MOBILE_NUM extra; it stays 0 when there are no extras, and the send
	 * button then refuses to open the dialog.
	 */
	private int mobileNum;
	private String title;
	private String content;
	/**
	 * Set only when FLAG is true; while it is null the message is sent with an empty image string.
	 */
	private Bitmap image;
	
	//获取Intent传递过来的数据
	private Bundle extras;
	
	//预览界面控件
	private TitleView titleView;
	private ImageView previewImage;
	private TextView titleText;
	private TextView contentText;
	private TextView sendButton;
	
	private AccountData accountData;
	/**
	 * Typed as AppCenterBase but created as AccountSmsSender in initPresenter, which is the type
	 * the send handler casts it back to.
	 */
	public AppCenterBase sender;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		// The sender is created before any view or listener exists, so it is ready by the time a
		// click can reach the send handler.
		initPresenter();
		showLayout();
		initViews();
		fillData();
		initListeners();
	}
	
	public void showLayout() {
		setContentView(R.layout.mas_mms_preview);
	}
	
	public void initPresenter() {
		sender = new AccountSmsSender(this);
	}
	
	public void initViews() {
		titleView = (TitleView) findViewById(R.id.mas_mms_preview_titleview);
		previewImage = (ImageView) findViewById(R.id.mas_mms_image);
		
		titleText = (TextView) findViewById(R.id.mas_mms_preview_title);
		contentText = (TextView) findViewById(R.id.mas_mms_preview_content);
		
		sendButton = (TextView) findViewById(R.id.mas_mms_preview_button);
	}
	
	public void fillData() {
		// Without extras nothing is filled: title and content stay null, image stays null and
		// mobileNum stays 0.
		if(extras != null) {
			title = extras.getString("TITLE");
			titleText.setText(title);
			
			content = extras.getString("CONTENT");
			contentText.setText(content);
			
			// getBoolean returns false for a missing key, so the image view is hidden unless FLAG
			// is present and true.
			if(extras.getBoolean("FLAG")) {
				previewImage.setVisibility(View.VISIBLE);
				image = MMSActivity.getSharedBitmap();
				previewImage.setImageBitmap(image);
			} else {
				previewImage.setVisibility(View.GONE);
			}
			mobileNum = extras.getInt("MOBILE_NUM");
		}
	}
	
	public void initListeners() {
		titleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MMSPreviewActivity.this.finish();
				// Only this activity's reference is dropped; the bitmap comes from
				// MMSActivity.getSharedBitmap and is not recycled here.
				if(image != null && ! image.isRecycled()){
					image = null;
				}
			}
		});
		
		/**发送按钮点击事件*/
		sendButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				//发送前的提示（MessageBox）
				if(mobileNum < 1) {
					toastToMessage("请返回上一界面添加联系人");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MMSPreviewActivity.this);
					// The dialog title is the selected-count prefix string, then the number, then
					// the suffix string; for 3 recipients it reads prefix + "3" + suffix.
					builder.setTitle(getString(R.string.mas_message_selected) + mobileNum + 
							getString(R.string.mas_message_wei));
					builder.setMessage(getString(R.string.mas_message_validate_send));
					builder.setPositiveButton(getString(R.string.mas_message_ok), 
							new DialogInterface.OnClickListener() {							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// With an empty base URL the confirm button only shows a
									// toast, and nothing is sent.
									if(StringUtils.isEmpty(SmsApiClient.baseUrl)){
										toastToMessage(getString(R.string.mas_no_register_tip));
									}else{
										//发送 账号信息、号码、标题、内容、图片
										accountData = AccountData.getInstance();
										
										String receiReceiverNumbers = "";
										/**取到联系人列表*/
										for (int i = 0; i < MMSActivity.mobileContainer.getChildCount(); i++) {
											View view = MMSActivity.mobileContainer.getChildAt(i);
											if(view != null) {
												String tag = view.getTag().toString();
												if(tag != null) {
													receiReceiverNumbers += tag + ",";
												}
											}
										}
										
										if(image != null) {
											//压缩图片并进行Base64编码
											byte[] imageBytes = Base64.encode(MMSActivity.compressToJpegBytes(image), Base64.DEFAULT);
											/**彩信发送状态接口*/
											((AccountSmsSender)sender).sendToLastBindPhone(accountData, 
													receiReceiverNumbers, title, content, new String(imageBytes), true);                                      
										} else {
											/**彩信发送状态接口*/
											((AccountSmsSender)sender).sendToLastBindPhone(accountData, 
													receiReceiverNumbers, title, content, "", true);
										}	
									}
								}
					});
					//取消
					builder.setNegativeButton(getString(R.string.mas_message_cancel), 
							new DialogInterface.OnClickListener() {								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();	
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and drops the image reference, and the event is still
		// passed on to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			MMSPreviewActivity.this.finish();
			if(image != null && ! image.isRecycled()){
				image = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁当前Activity
		this.finish();
		if(image != null && ! image.isRecycled()){
			image = null;
		}
	}
}
