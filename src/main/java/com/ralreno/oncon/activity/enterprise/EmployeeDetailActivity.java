/*
 * Shows one enterprise employee from the "employee_key" extra: the name, the head image, the
 * mobile number, and a button that reads "chat" when the number is registered and "invite"
 * otherwise. Registration status comes from RosterRegistrationChecker in two ways: at once in
 * loadEmployee, and later through onStatusChanged. Both paths post message 1, 2 or 3 to
 * DetailHandler, which updates the button on the main thread. A loaded head bitmap posts message 0
 * to refresh the image. Invite results are posted as message 5, and message 4 builds a
 * message/call menu from a "first|number" payload.
 */
package com.ralreno.oncon.activity.enterprise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.HeadBigActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.EnterpriseEmployee;
import com.ralreno.oncon.data.HeadBitmapData;
import com.ralreno.oncon.widget.HeadImageView;
import com.ralreno.oncon.widget.TitleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig2;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.MobileListAdapter;
import unnamed.StringStore;
import unnamed.RosterRegistrationChecker;
import unnamed.ImUtils;
import unnamed.CallHelperImpl;
import unnamed.ServiceResult;
import unnamed.AsyncRequester;
import unnamed.NetworkInfoHelper;

public class EmployeeDetailActivity extends BaseActivity implements RosterRegistrationChecker.RegistrationListener,
		HeadBitmapData.LoadHeadBitmapCallback {

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished screen alive.
	 */
	private DetailHandler handler = new DetailHandler(this);
	String mobile, name;
	EnterpriseEmployee employee;
	LinearLayout labelLayout;
	TitleView titleView;
	/**
	 * Built once here, then filled with items and shown each time message 4 arrives.
	 */
	AlertDialog.Builder menuDialogBuilder;

	private HeadImageView headImage;
	private ListView mobileList;
	private TextView nameText, labelText;
	private TextView chatOrInviteButton;
	private MobileListAdapter memberAdapter;
	NetworkInfoHelper networkChecker;
	CallHelperImpl callHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callHelper = new CallHelperImpl(this);
		initNetwork();
		setContentLayout();
		bindViews();
		// Must follow bindViews, since it writes into nameText, headImage and mobileList.
		loadEmployee();
		setTitleAction();
	}

	public void initNetwork() {
		networkChecker = new NetworkInfoHelper(this);
	}

	public void setContentLayout() {
		setContentView(R.layout.employee_detail);
	}

	public void bindViews() {

		headImage = (HeadImageView) findViewById(R.id.detail_headpic);
		nameText = (TextView) findViewById(R.id.detail_name);
		labelText = (TextView) findViewById(R.id.labelDetail);
		chatOrInviteButton = (TextView) findViewById(R.id.friend_detail_TV_ChatOrInvite);
		labelLayout = (LinearLayout) findViewById(R.id.labelLayout);
		titleView = (TitleView) findViewById(R.id.edtail_title);
		mobileList = (ListView) findViewById(R.id.friend_detail_LV_mobile);

		menuDialogBuilder = new AlertDialog.Builder(this);
		menuDialogBuilder.setTitle(R.string.sip_status_invalid);
		menuDialogBuilder.setCancelable(true);

	}

	public void loadEmployee() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// employee must be present, because the lines below dereference it whatever the bundle
			// held.
			employee = (EnterpriseEmployee) bundle.getSerializable("employee_key");
			Logger.debug("jordan", "emp is : " + employee);
		}

		mobile = employee.mobile;
		// This normalized mobile is the one used for the head image, the list, chat, invite and
		// the registration lookup.
		mobile = ImUtils.stripCountryCode(mobile);
		name = employee.name;
		nameText.setText(name);
		if (!StringUtils.isEmpty(mobile)) {
			List<String> mobileList_strings = new ArrayList<String>();
			mobileList_strings.add(mobile);
			headImage.setMobile(mobile);
			HeadBitmapData.getInstance().loadHeadBitmap(mobile, true, this);// 手机号，是否使用缓存，HEAD图片加载回调
			memberAdapter = new MobileListAdapter(this, mobileList_strings, name);
			mobileList.setAdapter(memberAdapter);
		}
		RosterRegistrationChecker c = new RosterRegistrationChecker(this,
				AccountData.getInstance().getUsername());
		c.setListener(this);

		// Builds the lookup key: a "+86" or "0086" prefix is dropped; otherwise, if the user's
		// national number is "0086" the number goes as is; otherwise numbers not starting with
		// "00" get that national number prefixed, e.g. "0044" with "7700" gives "00447700".
		String status = null;
		if (mobile.startsWith("+86")) {
			status = c.fetchRegisterStatus(mobile.substring("+86".length(), mobile.length()));
		} else if (mobile.startsWith("0086")) {
			status = c.fetchRegisterStatus(mobile.substring("0086".length(), mobile.length()));
		} else {
			if ("0086".equals(AccountData.getInstance().getNationalNumber())) {
				status = c.fetchRegisterStatus(mobile);
			} else {
				if (!mobile.startsWith("00")) {
					status = c.fetchRegisterStatus(AccountData.getInstance().getNationalNumber()
							+ mobile);
				} else {
					status = c.fetchRegisterStatus(mobile);
				}
			}
		}

		// REGISTERED maps to 1, NOT_REGISTERED to 2, and anything else, including null, to 3; the
		// messages are handled after onCreate returns.
		if (RosterRegistrationChecker.REGISTERED.equals(status)) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} else if (RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}

	}

	public void setTitleAction() {
		titleView.setRightImageOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmployeeDetailActivity.this,
						EmployeeEditActivity.class);
				// Passes the same employee to the edit screen; this screen stays in the back
				// stack.
				intent.putExtra("employee_key", employee);
				startActivity(intent);
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int i = v.getId();
		// Rather than just popping back, the title's left button reopens the tree screen for
		// currentEnterprise and then finishes.
		if (i == R.id.common_title_TV_left) {
			Intent intent = new Intent(EmployeeDetailActivity.this,
					EnterpriseEditTreeActivity.class);
			intent.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
			startActivity(intent);
			finish();
		} else if (i == R.id.friend_detail_TV_ChatOrInvite) {
			TextView tv = (TextView) v;
			// The action depends on the button text, which DetailHandler sets from the
			// registration status.
			if (tv.getText().equals(getString(R.string.chat))) {
				Intent intent = new Intent(this, IMMessageListActivity.class);
				intent.putExtra("data", mobile);
				intent.putExtra("key_contactinfo_name", name);
				startActivity(intent);
				
			} else if (tv.getText().equals(getString(R.string.invite))) {
				AsyncRequester req = new AsyncRequester(this,
						new AsyncRequester.FinishCallback() {

							@Override
							public void finish(ServiceResult sr) {
								// The invite outcome reaches the handler as message 5, carrying
								// the ServiceResult.
								EmployeeDetailActivity.this.handler.obtainMessage(5, sr)
										.sendToTarget();
							}
						});
				req.checkStatus(AccountData.getInstance().getBindphonenumber(), mobile, "1");
			}
		} else if (i == R.id.detail_headpic) {
			Intent intent = new Intent(this, HeadBigActivity.class);
			intent.putExtra("data", mobile);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left_top, R.anim.slide_out_left);
		}

	}

	@Override
	public void onStatusesChanged(List<String[]> list) {

	}

	@Override
	public void onStatusChanged(String target, String status) {
		// Same mapping as in loadEmployee, so later status updates relabel the button the same
		// way.
		if (RosterRegistrationChecker.REGISTERED.equals(status)) {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		} else if (RosterRegistrationChecker.NOT_REGISTERED.equals(status)) {
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK; Back reopens the tree screen for currentEnterprise, like the
		// title's left button.
		if (4 == keyCode) {
			Intent intent = new Intent(this, EnterpriseEditTreeActivity.class);
			intent.putExtra("enter_info", EnterpriseEditTreeActivity.currentEnterprise);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	static class DetailHandler extends Handler {
		WeakReference<EmployeeDetailActivity> activityRef;

		DetailHandler(EmployeeDetailActivity act) {
			this.activityRef = new WeakReference<EmployeeDetailActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final EmployeeDetailActivity activity = this.activityRef.get();
			switch (msg.what) {
			case 0:
				activity.headImage.setMobile(activity.mobile);
				break;
			case 1:
				activity.chatOrInviteButton.setText(R.string.chat);
				activity.chatOrInviteButton
						.setBackgroundResource(R.drawable.btn_chat_or_invite);
				activity.chatOrInviteButton.setClickable(true);
				break;
			case 2:
				activity.chatOrInviteButton.setText(R.string.invite);
				activity.chatOrInviteButton
						.setBackgroundResource(R.drawable.btn_chat_or_invite);
				activity.chatOrInviteButton.setClickable(true);
				break;
			// An unknown status is shown the same as not registered, as an invite button.
			case 3:
				activity.chatOrInviteButton.setText(R.string.invite);
				activity.chatOrInviteButton
						.setBackgroundResource(R.drawable.btn_chat_or_invite);
				activity.chatOrInviteButton.setClickable(true);
				break;
			case 4:
				// message payload is "<first>|<number>"
				final String[] parts = ((String) msg.obj).split("\\|");
				activity.menuDialogBuilder.setItems(R.array.sip_not_online_menu,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes the sip_not_online_menu entries, whose order must
								// match: 0 opens a chat, 1 calls by choice, 2 dials directly, 3
								// just closes.
								switch (which) {
								case 0:

									dialog.dismiss();

										// Stores the invalid-status text under the number before
										// opening the chat with that number.
										StringStore.getInstance().put(
												parts[1],
												activity.getString(R.string.sip_status_invalid_msg));
										Intent intent = new Intent(activity,
												IMMessageListActivity.class);
										intent.putExtra("data", parts[1]);
										activity.startActivity(intent);

									break;
								case 1:
									dialog.dismiss();

										activity.callHelper.callWithChoice(parts[0], parts[1]);

									break;

								case 2:
									dialog.dismiss();
									// ACTION_CALL needs the call permission; a SecurityException
									// becomes a toast, and other failures are logged.
									try {
										Intent phoneIntent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:" + parts[1]));
										activity.startActivity(phoneIntent);
									} catch (SecurityException e) {
										activity.toastToMessage(R.string.no_right_tel);
									} catch (Exception ex) {
										Logger.error(AppConfig2.logTag, ex.getMessage(), ex);
									}

									break;
								case 3:
									dialog.dismiss();
									break;
								}
							}
						});
				activity.menuDialogBuilder.show();
				break;
			}
		}
	}

	@Override
	public void headBitmapLoaded(String mobile, Bitmap bitmap) {
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);

	}

}
