/*
 * Lets the user compose and send a friend-circle text post, or repost a link handed in by another
 * screen, and then reports the outcome. onCreate builds the views and helpers, then loadShareData
 * reads the launching intent to choose the mode: plain text, link share (isShareText), or an image
 * share that is forwarded to the image-and-text screen. The right title button sends either
 * through AsyncRequester in sendText or through BlogApi.shareBlog on a worker thread in
 * sendShareInBackground. Both paths report only by posting numbered messages to mHandler, which
 * shows a toast or, on success, may open Fc_ShareActivity and finishes. The static
 * ImageSelection.companyDataByKey map is refilled here and passed to both send calls.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.LocInfoActivity;
import com.ralreno.oncon.activity.fc.selectimage.Fc_SetActivity;
import com.ralreno.oncon.activity.fc.selectimage.Fc_ShareActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.ExtraShareData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.ralreno.oncon.data.db.CompanyListHelper;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import unnamed.AppConfig2;
import unnamed.AppConfig;
import unnamed.StringUtils;
import unnamed.ImageSelection;
import unnamed.BlogItem;
import unnamed.ShareIntentParser;
import unnamed.ApiCallbackHolder;
import unnamed.FriendCircleApi;
import unnamed.BlogApi;
import unnamed.ServiceResult;
import unnamed.AsyncRequester;
import unnamed.NetworkInfoHelper;
import unnamed.ToastUtils;

/**
 * 
 * @description 发表文本
 */
public class FriendCircleSendTxtActivity extends BaseActivity {

	/**
	 * Post built by whichever send path runs; it is reused if already set and handed on under the
	 * "source_Dynamic" extra after a successful send.
	 */
	public BlogItem mMyDomianDynamic = null;
	/**
	 * Starting text from the "content" intent extra; it becomes null when the extra is absent,
	 * which loadShareData checks before using it.
	 */
	private String content = "";
	private NetworkInfoHelper mNetworkInfoHelper;

	private FriendCircleApi mMyYuleApi;
	private ServiceResult blogResponse;
	private TextView frientcircle_set_des_tv;// 设置权限
	private EditText sendImgTxt_content;// 输入框
	private CompanyListHelper mCompanyListHelper;
	private CompanyData mCompanyData;
	
	/**
	 * Chooses the send path in onClick: true posts through the worker-thread share call, false
	 * through sendText.
	 */
	private boolean isShareText = false;//true:可以分享、false：不能分享
	private LinearLayout frienggcircle_share;
	private ImageView share_icon;//分享图标
	private TextView share_content;//分享内容
	/**
	 * Link taken from a share intent and sent as the shared URL; it stays empty for plain text
	 * posts.
	 */
	private String contentUrl = "";
	
	
	
	private TextView fc_set_location_tv;
	private ImageView fc_set_location_clear_iv;
	/**
	 * Location chosen in LocInfoActivity; the clear button resets these to empty strings, and
	 * sendText attaches a location only while longitude is non-empty.
	 */
	private String longitude;
	private String latitude;
	private String address;
	private String city;
	private String placeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the friend circle is turned off in AppConfig2, the activity asks to finish.
		if (!AppConfig2.friendCircleEnabled) {
			this.finish();
		}

		setTitle(R.string.share_to_friend);
		if (getIntent() != null) {
			content = getIntent().getStringExtra("content");
		}
		// The order matters: initViews finds the views that loadShareData fills, and initHelpers
		// creates mCompanyListHelper before loadShareData reads the primary company.
		initViews();
		initHelpers();
		initInputViews();
		loadShareData();
		onInitDone();
	}

	/**
	 * Empty hook run last in onCreate, after the views and the share data are in place.
	 */
	public void onInitDone() {

	}

	public void initViews() {
		this.setContentView(R.layout.fc_activity_friendcircle_sendtxt);
		frientcircle_set_des_tv = (TextView) findViewById(R.id.fc_set_des_tv);
		fc_set_location_tv = (TextView) findViewById(R.id.fc_set_location_tv);
		fc_set_location_clear_iv = (ImageView) findViewById(R.id.fc_set_location_clear_iv);
		
		//微博分享
		frienggcircle_share = (LinearLayout) findViewById(R.id.friendcircle_share);
		share_icon = (ImageView) findViewById(R.id.share_icon);
		share_content = (TextView) findViewById(R.id.share_content);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Message 6 redraws the visibility label on every resume, so a choice made in
		// Fc_SetActivity shows when the user comes back.
		mHandler.sendEmptyMessage(6);
	}

	public void initHelpers() {
		mNetworkInfoHelper = new NetworkInfoHelper(this);
		mMyYuleApi = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {
		});
		blogResponse = new ServiceResult();
		// The company list is read for the logged-in user's name only.
		mCompanyListHelper = new CompanyListHelper(AccountData.getInstance()
				.getUsername());
	}

	public void initInputViews() {
		sendImgTxt_content = (EditText) this.findViewById(R.id.friendcircle_sendimgtxt_content);
		// The location row is shown or hidden only by AppConfig.enableLocation.
		if (AppConfig.enableLocation) {
			findViewById(R.id.fc_set_location_ll).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.fc_set_location_ll).setVisibility(View.GONE);
		}
		
	}

	public void loadShareData() {
		// 获取主公司
		mCompanyData = mCompanyListHelper.findPrimaryCompany();

		// The static map is cleared first so companies from an earlier screen are not sent, and it
		// then holds at most the primary company.
		ImageSelection.companyDataByKey.clear();
		if (mCompanyData != null) {
			ImageSelection.companyDataByKey.put(mCompanyData.enterCode,
					mCompanyData);
		}

		if (content != null && !"".equals(content)) {
			sendImgTxt_content.setText(content);
		}
		
		// A null parse result finishes the activity. A result of 0 or -1 means a plain text post
		// with the share box hidden.
		ExtraShareData extraShareData = ShareIntentParser.parseShareIntent(FriendCircleSendTxtActivity.this, getIntent() , true);		
		if (extraShareData != null) {
			if(extraShareData.result != 0 && extraShareData.result != -1){
				// For result 23 the mime type decides: "text/" puts the normalized title into the
				// input, "image/" forwards the parsed data to the image-and-text screen and
				// finishes, and any other type leaves isShareText false.
				if(extraShareData.result == 23){
					if (!TextUtils.isEmpty(extraShareData.mimeType) && extraShareData.mimeType.startsWith("text/")) {
						isShareText = false;
						frienggcircle_share.setVisibility(View.GONE);
						String text = StringUtils.normalize(extraShareData.title);
						sendImgTxt_content.setText(text);
					}else if(!TextUtils.isEmpty(extraShareData.mimeType) && extraShareData.mimeType.startsWith("image/")){
						Intent intent = new Intent(FriendCircleSendTxtActivity.this, FriendCircleNewSendImgTxtActivity.class);
						intent.putExtra("extraShareData", extraShareData);
						startActivity(intent);
						this.finish();
					}
				}else{
					// Any other result is a link share: the brief has each "<br/>" removed after
					// normalizing, so "a<br/>b" shows as "ab", and content_url is kept for
					// sending.
					isShareText = true;
					frienggcircle_share.setVisibility(View.VISIBLE);
					String brief = StringUtils.normalize(extraShareData.brief).replaceAll("<br/>", "");
					share_content.setText(brief);
					contentUrl = extraShareData.content_url;
				}
			}else{
				isShareText = false;
				frienggcircle_share.setVisibility(View.GONE);
			}
		}else{
			this.finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		int viewId = v.getId();
		if (viewId == R.id.common_title_TV_left) {
			handleBack();

		} else if (viewId == R.id.common_title_TV_right) {
			if(isShareText){//分享朋友圈
				// The progress dialog stays up until message 7 or 8 hides it.
				showProgressDialog(R.string.wait, false);
				sendShareInBackground();
			}else{
				sendText();
			}
		} else if (viewId == R.id.frientcircle_set_ll) {
			Intent intent = new Intent(this, Fc_SetActivity.class);
			startActivity(intent);
		} else if (viewId == R.id.fc_set_location_ll) {
			Intent intent = new Intent(this, LocInfoActivity.class);
			// Request code 1001 is matched in onActivityResult.
			startActivityForResult(intent, 1001);
		} else if (viewId == R.id.fc_set_location_clear_iv) {
			// Clearing restores the default label and empties all five location fields, so
			// sendText then sends no location.
			fc_set_location_tv.setText(R.string.fc_set_location);
			fc_set_location_clear_iv.setVisibility(View.GONE);
			longitude = "";
			latitude = "";
			address = "";
			city = "";
			placeName = "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 10087 for request 1001 is accepted; other results leave the current
		// location untouched. The label reads city·placeName.
		if (resultCode == 10087 && requestCode == 1001) {
			longitude = data.getStringExtra("longitude");
			latitude = data.getStringExtra("latitude");
			address = data.getStringExtra("addr");
			city = data.getStringExtra("city");
			placeName = data.getStringExtra("name");

			fc_set_location_tv.setText(city + "·" + placeName);
			fc_set_location_clear_iv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills the post as type "2" and calls shareBlog synchronously on a new thread. A code of
	 * exactly "0" posts message 8; any other code, including null, posts message 7.
	 */
	private void sendShareInBackground(){
		new Thread(){
			public void run() {
				if (mMyDomianDynamic == null) {
					mMyDomianDynamic = new BlogItem();
				}
				mMyDomianDynamic.mobile = AccountData.getInstance()
						.getBindphonenumber();

				mMyDomianDynamic.content = sendImgTxt_content.getText().toString();
				// A link share carries no image and no id.
				mMyDomianDynamic.shareImage = "";
				mMyDomianDynamic.shareContent = share_content.getText().toString();
				mMyDomianDynamic.time = String.valueOf(System.currentTimeMillis());
				mMyDomianDynamic.shareUrl = contentUrl;
				mMyDomianDynamic.id = "";
				mMyDomianDynamic.type = "2";

				boolean result;
				// The arguments are the bound phone number, an empty string, the shared brief, the
				// typed text, "1", the link, null, the stored visibility type and the company map.
				if("0".equals(new BlogApi(FriendCircleSendTxtActivity.this).shareBlog(AccountData.getInstance()
						.getBindphonenumber(), "", share_content.getText().toString(), 
						sendImgTxt_content.getText().toString(), "1", contentUrl, null, 
						MyApplication.getInstance().appPreferences.getPubType(), ImageSelection.companyDataByKey).getCode())){
					result = true;
				}else{
					result = false;
				}
				if (result) {//成功
					mHandler.sendEmptyMessage(8);
				} else {
					mHandler.sendEmptyMessage(7);
				}
			}
		}.start();
	}

	/**
	 * 发表文本,
	 * 
	 */
	public void sendText() {
		// With no network, message 3 is posted and nothing is built.
		if (mNetworkInfoHelper.isAnyNetworkConnected()) {
			String content = sendImgTxt_content.getText().toString();
			if (mMyDomianDynamic == null) {
				mMyDomianDynamic = new BlogItem();
			}
			mMyDomianDynamic.mobile = AccountData.getInstance()
					.getBindphonenumber();

			// The trimmed text is stored and later tested, so input of only spaces becomes "" and
			// ends in message 2 with no request.
			mMyDomianDynamic.content = content.trim();
			mMyDomianDynamic.time = String.valueOf(System.currentTimeMillis());
			mMyDomianDynamic.type = "1";
			
			// A location object is attached only when longitude is set; its text uses the same
			// city·placeName form as the screen label.
			if (TextUtils.isEmpty(longitude)) {
				mMyDomianDynamic.location = null;
			}else{
				mMyDomianDynamic.location = new UI_ActivityLocationInfo();
				mMyDomianDynamic.location.latitude = latitude;
				mMyDomianDynamic.location.longitude = longitude;
				mMyDomianDynamic.location.locationContent = city+"·"+placeName;
				mMyDomianDynamic.location.locationImg = "";
			}

			if (!"".equals(content.trim())) {
				try {
					// Visibility type comes from preferences: message 6 labels 0 as all, 1 as
					// organisation, and anything else as attention.
					int visibletype = MyApplication.getInstance().appPreferences.getPubType();
					MyApplication.getInstance().appPreferences.getPubType();
					new AsyncRequester(this, new AsyncRequester.FinishCallback() {
						@Override
						public void finish(ServiceResult response) {
							// A null response or null code posts message 4, code "0" posts message
							// 0, and any other code posts message 1.
							if (response == null
									|| response.getCode() == null) {
								mHandler.sendEmptyMessage(4);
							} else {
								if (response.getCode().equals("0")) {
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							}
						}
					}).submitCompanyLocation(AccountData.getInstance()
									.getBindphonenumber(), content.trim(), "", "",
							visibletype, "blog", "", ImageSelection.companyDataByKey, mMyDomianDynamic.location);
				} catch (Exception e) {
					e.getStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		} else {
			mHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Every result is routed through this handler; it is created with the activity on the main
	 * thread, so the worker thread can post here and the UI work runs on the main thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// On success the caller gets result 17 with the post under "source_Dynamic". When
				// the WEIXIN or SINA platform is configured, Fc_ShareActivity is opened as well.
				// The activity finishes either way.
				Intent intent2 = new Intent();
				if(mMyDomianDynamic != null){
					
					if(PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() || PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()){
						Intent intent = new Intent(FriendCircleSendTxtActivity.this, Fc_ShareActivity.class);
						intent.putExtra("source_Dynamic", mMyDomianDynamic);
						startActivity(intent);
						intent2.putExtra("source_Dynamic", mMyDomianDynamic);
						setResult(17, intent2);
					}else{
						intent2.putExtra("source_Dynamic", mMyDomianDynamic);
						setResult(17, intent2);
					}
				}
				FriendCircleSendTxtActivity.this.finish();
				break;

			case 1:
				toastToMessage(R.string.fc_imgtxt_send_fails);
				break;

			case 2:
				toastToMessage(R.string.fc_imgtxt_content_cannotnull);
				break;

			case 3:
				toastToMessage(R.string.fc_check_network);
				break;

			case 4:
				toastToMessage(R.string.fc_server_is_bug);
				break;

			case 6: {
				int visibleType = MyApplication.getInstance().appPreferences
						.getPubType();
				// Maps the stored visibility type to its label: 0 is all, 1 is organisation,
				// anything else is attention.
				if (visibleType == 0) {
					frientcircle_set_des_tv.setText(getResources().getString(R.string.fc_set_allpub));
				} else if (visibleType == 1) {
					frientcircle_set_des_tv.setText(getResources().getString(R.string.fc_set_orgpub));
				} else {
					frientcircle_set_des_tv.setText(getResources().getString(R.string.fc_set_attention_pub));
				}
			}
				break;
				
			case 7: {
				hideProgressDialog();
				ToastUtils.makeText(FriendCircleSendTxtActivity.this, 
						 getString(R.string.more_weibo_sharefail),
						 Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT).show();
				break;
			}
			case 8: {
				hideProgressDialog();
				if(mMyDomianDynamic != null){
					if(PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() || PlatformConfig.getPlatform(SHARE_MEDIA.SINA).isConfigured()){
						Intent intent = new Intent(FriendCircleSendTxtActivity.this, Fc_ShareActivity.class);
						// The shared brief replaces the post content before it goes to
						// Fc_ShareActivity. Unlike message 0, no result is set here.
						mMyDomianDynamic.content = share_content.getText().toString();
						intent.putExtra("source_Dynamic", mMyDomianDynamic);
						startActivity(intent);
					}
				}
				FriendCircleSendTxtActivity.this.finish();
				break;
			}
			default:
				break;
			}

		};
	};

	// ---------------------------------返回提示
	public void handleBack() {
		// Input that is not blank after trimming asks for confirmation first; otherwise the
		// activity finishes at once.
		if (!"".equals(sendImgTxt_content.getText().toString().trim())) {
			showGiveUpDialog();
		} else {
			finish();
		}
	}

	public void showGiveUpDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.fc_title);
		builder.setMessage(R.string.fc_giveup_edit);
		// The positive button, labelled cancel, only closes the dialog; the negative button,
		// labelled confirm, finishes the activity.
		builder.setPositiveButton(R.string.fc_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.fc_confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FriendCircleSendTxtActivity.this.finish();
					}
				});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it always goes through the discard check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		// Other keys still go on to super.
		return super.onKeyDown(keyCode, event);
	}
}
