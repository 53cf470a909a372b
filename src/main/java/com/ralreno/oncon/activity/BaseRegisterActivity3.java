/*
 * Collects nickname, password and head picture for the last registration step, reached from
 * BaseRegisterActivity2.openChangeMobile with the number in "needChangemobile". initPresenter must
 * run before setupListeners, and initViews before readIntentExtras, because these use the
 * presenter, title view and head image. registerAccount logs in with the password already stored
 * in AccountData. onLogined turns the answer into a Message for RegisterMessageHandler, which
 * opens the main screen on success, optionally after starting contact sync, and shows a toast on
 * failure.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import unnamed.AnalyticsAgent;
import unnamed.AppCenterBase;
import unnamed.AppConfig2;
import unnamed.AppConstants;
import unnamed.UserAccountManager;
import unnamed.AppUtil;
import unnamed.ImageCropHelper;
import unnamed.StringUtils;

public class BaseRegisterActivity3 extends BaseActivity implements UserAccountManager.LoginCallback {

	protected TitleView titleView;
	protected TextView nextButton;
	protected EditText nicknameEdit, passwordEdit, confirmPasswordEdit;
	protected HeadImageView headImage;
	protected LinearLayout headLayout;

	/**
	 * cropBitmap is passed to ImageCropHelper on each picture result; both bitmaps are recycled in
	 * onDestroy.
	 */
	protected Bitmap headBitmap, cropBitmap;
	protected Intent intent;
	protected String mobile;
	protected String password;
	/**
	 * True only when the "isFind" int extra is 0; in that case nextButton reads "finish" instead
	 * of "register".
	 */
	protected boolean isFindMode;
	protected boolean isFirstStep = true;
	protected boolean isSecondStep = true;

	public AppCenterBase presenter;

	protected RegisterMessageHandler handler = new RegisterMessageHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void initPresenter() {
		presenter = new UserAccountManager(this);
	}

	public void initViews() {
		titleView = (TitleView) findViewById(R.id.title);
		titleView.getRightView().setTextColor(getResources().getColor(R.color.title_center_text_color));
		// Each optional view is looked up only if it exists, so a layout without that id leaves
		// the field null; setupListeners and readIntentExtras check for null before using these
		// fields.
		if (findViewById(R.id.nickname_ET) != null) {
			nicknameEdit = (EditText) findViewById(R.id.nickname_ET);
		}
		if (findViewById(R.id.password_ET) != null) {
			passwordEdit = (EditText) findViewById(R.id.password_ET);
		}
		if (findViewById(R.id.confirm_password_ET) != null) {
			confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_ET);
		}
		if (findViewById(R.id.next) != null) {
			nextButton = (TextView) findViewById(R.id.next);
		}
		headImage = (HeadImageView) findViewById(R.id.head_IV);
		if (findViewById(R.id.head_ll) != null) {
			headLayout = (LinearLayout) findViewById(R.id.head_ll);
		}
	}

	public void setupListeners() {
		((UserAccountManager) presenter).setLoginCallback(this);
		if (nicknameEdit != null) {
			nicknameEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				// The title's right button is enabled and clickable only while the nickname is
				// non-empty; its colour is the same in both states.
				@Override
				public void afterTextChanged(Editable s) {
					if (StringUtils.isEmpty(nicknameEdit.getText().toString())) {
						titleView.getRightView().setTextColor(
								getResources().getColor(R.color.title_center_text_color));
						titleView.getRightView().setClickable(false);
						titleView.getRightView().setEnabled(false);
					} else {
						titleView.getRightView().setTextColor(
								getResources().getColor(R.color.title_center_text_color));
						titleView.getRightView().setClickable(true);
						titleView.getRightView().setEnabled(true);
					}

				}

			});
		}
	}

	/**
	 * Reads the password before clearCurrAcc so the value from before clearing is written back
	 * onto the account, with mobile as user name; the IM and SIP passwords are set to null. The
	 * result arrives in onLogined.
	 */
	protected void registerAccount() {
		AccountData tmpAcc = AccountData.getInstance();

		String password = tmpAcc.getPassword();
		tmpAcc.clearCurrAcc();
		tmpAcc.setUsername(mobile);
		tmpAcc.setPassword(password);
		tmpAcc.setLoginType("0");
		tmpAcc.setIMPassword(null);
		tmpAcc.setSIPPassword(null);

		((UserAccountManager) presenter).loginAccount(tmpAcc, false, 30000, "", true);
	}

	public void readIntentExtras() {
		intent = this.getIntent();
		String nPhone = intent.getStringExtra("needChangemobile");
		password = intent.getStringExtra("password");
		// A missing extra defaults to 1, which means normal registration.
		isFindMode = intent.getIntExtra("isFind", 1) == 0;
		if (nextButton != null) {
			if (isFindMode) {
				nextButton.setText(R.string.finish);
			} else {
				nextButton.setText(R.string.register);
			}
		}

		// Without "needChangemobile", mobile keeps its previous value, which is null in a fresh
		// activity.
		if (!TextUtils.isEmpty(nPhone)) {
			mobile = nPhone;
			headImage.setMobile(mobile);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewID = view.getId();
		if (viewID == R.id.common_title_TV_left) {// 左侧标题栏按钮：返回
			this.finish();
		} else if (viewID == R.id.nickname_ET) {

		} else if (viewID == R.id.head_IV || viewID == R.id.head_ll) {
			// Request code 200100 brings the chosen picture back through onActivityResult to the
			// crop helper.
			Intent intent2 = new Intent(BaseRegisterActivity3.this, FriendCicleSelectImageActivity.class);
			intent2.putExtra("channel", "mng_self_head");
			intent2.putExtra("need_select", 1);
			intent2.putExtra("showVideo", false);
			startActivityForResult(intent2, 200100);
		} else if (viewID == R.id.info_btn) {
			Intent intent1 = new Intent(this, ConsummationInfoActivity.class);
			startActivity(intent1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All four request codes, including 200100 from the picture picker, go to ImageCropHelper
		// along with cropBitmap, the result data and headImage; its errors are logged, not thrown.
		// Other codes are ignored.
		switch (requestCode){
		case 1001:
		case 1002:
		case 200100:
		case 2002:
			try {
				ImageCropHelper.getInstance(BaseRegisterActivity3.this).onActivityResult(requestCode, cropBitmap, data,
						headImage);
			} catch (Exception e) {
				Log.e(AppConfig2.logTag, e.getMessage(), e);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.setAppVersion(AppConstants.PAGE_START);
		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.RESUME_EVENT, null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AnalyticsAgent.logEventCode(getApplicationContext(), AppConstants.PAUSE_EVENT, null, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling a bitmap twice.
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
		}
		if (cropBitmap != null && !cropBitmap.isRecycled()) {
			cropBitmap.recycle();
		}

	}

	private void finishToMain() {
		AppUtil.ensureImLogin();
		AppUtil.startBackgroundTask();
		startActivity(AppUtil.createMainIntent(this));
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed; the title's left button finishes the screen instead.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLogined(String code, String resultMessage, AccountData accountData) {
		Message m = Message.obtain();
		if ("0".equals(code)) {
			m.what = 3;
		} else if ("-1".equals(code)) {
			m.what = 5;
		} else {
			m.what = 4;
			m.obj = resultMessage;
		}
		handler.sendMessage(m);
	}

	@Override
	public void onCheckContactsed(String status, String info, String managerversion, String contactversion) {

	}

	/**
	 * Keeps only a weak reference to the activity so pending messages do not hold it; unlike
	 * LoginMessageHandler, it does not catch exceptions.
	 */
	public static class RegisterMessageHandler extends Handler {

		WeakReference<BaseRegisterActivity3> activityRef;

		protected RegisterMessageHandler(BaseRegisterActivity3 a) {
			activityRef = new WeakReference<BaseRegisterActivity3>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseRegisterActivity3 activity = activityRef.get();
			String info = null;
			switch (msg.what) {
				case 3:
					// With sync enabled, the event is logged and the contact sync service started
					// before the main screen opens; otherwise the main screen opens directly.
					if (AppConfig2.syncEnabled) {
						MobclickAgent.onEvent(activity, "oncon_register_syncentercontacts");

						AppUtil.startSynService(false);
						activity.finishToMain();
					} else {
						activity.finishToMain();
					}
					break;
				case 4:
					info = (String) msg.obj;
					if (StringUtils.isEmpty(info)) {
						info = activity.getString(R.string.login) + " " + activity.getString(R.string.fail);
					}
					activity.toastToMessage(info);
					break;
				default:
					break;

			}
		}
	}
}
