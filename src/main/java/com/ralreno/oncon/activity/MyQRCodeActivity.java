/*
 * Shows the signed-in user's QR card: an avatar from a local file, a nickname from the local
 * nickname database, a region from a background service call, and a 200x200 QR bitmap. The
 * bitmap's payload is AppConfig.QRCODE_PREFIX followed by the encrypted "phone,nickname" string.
 * onCreate must run findViews before generateQrCode, because generation writes into the views and
 * reads the nickname back from nicknameView. A long press on the code, or the title's right
 * button, builds a ButtonPopupWindow offering decode, save and scan actions. The worker threads
 * post to QrHandler, which does the UI updates on the main thread.
 */
package com.ralreno.oncon.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralreno.oncon.R;
import com.ralreno.oncon.barcode.core.CaptureActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.UserInfoData;
import com.ralreno.oncon.data.db.NickNameHelper;
import com.ralreno.oncon.widget.RoundAngleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.AppConfig;
import unnamed.UserAccountManager;
import unnamed.BitmapLoader;
import unnamed.ButtonPopupWindow;
import unnamed.CryptoUtil;
import unnamed.DensityUtil;
import unnamed.OnconServiceClient;
import unnamed.QrCodeHelper;
import unnamed.QrCodeResultHandler;
import unnamed.ServiceResult;
import unnamed.StringUtils;

/**
 * 我的二维码
 * 
 */
public class MyQRCodeActivity extends BaseActivity {

	private ImageView qrcodeImage;
	private RoundAngleImageView headPicView;
	private TextView nicknameView, telView;

	/**
	 * qrBitmap is the encoded code shown in qrcodeImage; long-press decoding and saving reuse the
	 * same bitmap.
	 */
	private Bitmap qrBitmap, headBitmap;
	private NickNameHelper nickNameHelper;
	private ButtonPopupWindow actionDialog;
	private QrCodeHelper qrHelper;
	/**
	 * Set by the long-press handler from decoding qrBitmap; showActionMenu reads hasQrResult to
	 * decide whether to offer the decode button, and that button passes qrResult to
	 * QrCodeResultHandler.
	 */
	private boolean hasQrResult;
	private Result qrResult;
	/**
	 * Message Handler.
	 */
	private QrHandler handler = new QrHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		nickNameHelper = new NickNameHelper(AccountData.getInstance()
				.getUsername());
		findViews();
		generateQrCode();
		setupListeners();
	}

	public void setContentLayout() {
		setContentView(R.layout.activity_my_qrcode);
	}

	private void findViews() {
		qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);
		headPicView = (RoundAngleImageView) findViewById(R.id.qrcode_headpic);

		nicknameView = (TextView) findViewById(R.id.qrcode_nickname_v);
		telView = (TextView) findViewById(R.id.qrcode_tel_v);
	}

	/**
	 * loadNickName must run before encoding because the payload reads nicknameView's text.
	 * fetchUserInfo is asynchronous and only fills telView, so it does not affect the payload.
	 * Example: phone P and nickname N give prefix + encrypt("P,N", key); an empty nickname still
	 * leaves the trailing comma.
	 */
	private void generateQrCode() {
		loadHeadPic();
		fetchUserInfo();
		loadNickName();
		qrHelper = new QrCodeHelper();
		// Logs only the payload prefix; the phone and nickname are encrypted below.
		System.out.println("明文:::"
				+ AppConfig.QRCODE_PREFIX);
		qrBitmap = qrHelper.encodeQrCode(AppConfig.QRCODE_PREFIX + CryptoUtil.encrypt(AccountData.getInstance().getBindphonenumber()+","+nicknameView.getText().toString(), AppConfig.ENCRYPT_KEY),
				BarcodeFormat.QR_CODE, 200, 200);
		System.out.println("密文:::"
				+ AppConfig.QRCODE_PREFIX
				+ CryptoUtil.encrypt(AccountData.getInstance().getBindphonenumber() + ","
						+ nicknameView.getText().toString(), AppConfig.ENCRYPT_KEY));
		qrcodeImage.setImageBitmap(qrBitmap);
	}

	/**
	 * Builds a fresh popup on every call but does not show it, so callers call showAtLocation on
	 * actionDialog right after. The decode entry comes first and is added only when the last
	 * long-press decode succeeded.
	 */
	private void showActionMenu() {
		actionDialog = new ButtonPopupWindow(this);
		if (hasQrResult) {
			actionDialog.addButton(R.string.decode_pic_qrcode, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new QrCodeResultHandler(MyQRCodeActivity.this)
							.handleResult(qrResult);
					actionDialog = null;
				}
			}, false);
		}
		actionDialog.addButton(R.string.save_qrcode, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving runs off the main thread; message 3 then lets QrHandler toast the save
				// path on the main thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						qrHelper.saveImage(qrBitmap, MyQRCodeActivity.this);
						handler.obtainMessage(3).sendToTarget();
					}
				}).start();
				actionDialog.dismiss();
				actionDialog = null;
			}
		}, false);
		actionDialog.addButton(R.string.open_camera, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyQRCodeActivity.this,
						CaptureActivity.class);
				intent.putExtra("dealCode", true);
				startActivity(intent);
				actionDialog.dismiss();
				actionDialog = null;
			}
		}, false);
	}

	private void setupListeners() {
		qrcodeImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Decodes the app's own rendered bitmap, so the menu offers decoding only when the
				// code reads back; both branches build the menu and differ only in hasQrResult.
				qrResult = qrHelper.decodeQrCode(qrBitmap);
				if (null != qrResult) {
					hasQrResult = true;
					showActionMenu();
				} else {
					hasQrResult = false;
					showActionMenu();
				}
				// showActionMenu has just replaced actionDialog, so it is non-null here.
				actionDialog
						.showAtLocation((View) findViewById(R.id.topLayout),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				return true;
			}
		});
	}

	/**
	 * 加载昵称
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadNickName() {
		// Lookup is keyed by the formatted bound phone number. Index 0 is the nickname and index 1
		// decides whether it shows, so an empty second field leaves a blank nickname that also
		// goes into the QR payload. A null or short array throws and is caught, leaving the view's
		// text unchanged.
		String[] nickData = nickNameHelper.find(StringUtils
				.formatPhoneNumber(AccountData.getInstance().getBindphonenumber()));
		try {
			String nickName = nickData[0];
			String showXF = nickData[1];
			if (StringUtils.isEmpty(showXF)) {
				nicknameView.setText("");
			} else {
				nicknameView.setText(nickName);
			}
		} catch (Exception e) {
			Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void fetchUserInfo() {
		// The progress dialog stays up until QrHandler receives message 1 or 2; service code "0"
		// marks success and anything else goes to the error toast.
		showProgressDialog(R.string.wait, false);
		new Thread(new Runnable() {
			public void run() {
				final OnconServiceClient serviceClient = new OnconServiceClient(MyQRCodeActivity.this);
				final ServiceResult result = serviceClient.getUserInfo(new String[0]);
				if ("0".equals(result.getCode())) {
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.obj = result;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 加载头像
	 */
	private void loadHeadPic() {
		// Falls back to the qmen drawable when the file is missing or the loader returns null; an
		// IOException is only logged, leaving the view as the layout set it.
		File headPic = UserAccountManager.getFile(
				AccountData.getInstance().getUsername(), ".png");
		if (headPic.exists()) {
			try {
				headBitmap = BitmapLoader.getInstance().loadBitmap(
						headPic.getAbsolutePath());
				if (headBitmap == null) {
					headPicView.setImageResource(R.drawable.qmen);
				} else {
					headPicView.setImageBitmap(headBitmap);
				}
			} catch (IOException e) {
				Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
			}
		} else {
			headPicView.setImageResource(R.drawable.qmen);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// The left title button closes the screen; the right one opens the same menu as a long
		// press, using whatever hasQrResult the last long press left.
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.common_title_TV_right) {
			showActionMenu();
			actionDialog.showAtLocation((View) findViewById(R.id.topLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Holds the activity weakly so a pending message does not keep it alive; handleMessage ignores
	 * the message once the activity is gone.
	 */
	static class QrHandler extends Handler {

		WeakReference<MyQRCodeActivity> activityRef;

		QrHandler(MyQRCodeActivity activity) {
			activityRef = new WeakReference<MyQRCodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns early once the activity has been collected, so late results from the worker
			// threads are dropped.
			MyQRCodeActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			ServiceResult result = (ServiceResult) msg.obj;
			switch (msg.what) {
			case 1:
				activity.hideProgressDialog();
				UserInfoData entity = (UserInfoData) result.getData();
				// The region is written only when district is non-empty, and the text shown is
				// district_zh_cn.
				if (!TextUtils.isEmpty(entity.district))
					activity.telView.setText(entity.district_zh_cn);
				break;
			case 2:
				activity.hideProgressDialog();
				// Falls back to a generic no-response message when the service returned no text.
				if (TextUtils.isEmpty(result.getMessage())) {
					activity.toastToMessage(activity.getResources().getString(
							R.string.enter_error_servernoresponse));
				} else {
					activity.toastToMessage(result.getMessage());
				}
				break;
			case 3:
				// Message 3 carries no obj, so result is null here and is not read.
				activity.toastToMessage(activity.getResources().getString(
						R.string.im_images_saveto)
						+ DensityUtil.savePath);
				break;
			}
		}

	}
}
