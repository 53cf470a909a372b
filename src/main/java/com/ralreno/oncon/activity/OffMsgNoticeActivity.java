/*
 * Shows and changes two offline-message notification switches, one for SMS and one for email.
 * loadSettings fetches the current values through AsyncRequester. Each request's callback posts
 * its ServiceResult to MessageHandler: what 3 for the initial load, 1 for SMS and 2 for email. A
 * tap requests the opposite of the current flag, and the switch and its boolean change only after
 * the server answers with code "0". This keeps smsEnabled and emailEnabled in step with the
 * selected state of their ImageViews.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.OffMsgNoticeData;
import com.ralreno.onconference.util.Log;

import java.lang.ref.WeakReference;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AnalyticsAgent;
import unnamed.AsyncRequester;
import unnamed.ServiceResult;

/**
 * 离线消息提醒设置
 * 
 */
public class OffMsgNoticeActivity extends BaseActivity {
	ImageView smsToggle, emailToggle;
	private MessageHandler handler = new MessageHandler(this);
	private OffMsgNoticeData entity;
	/**
	 * Local copy of the last server-confirmed state; onClick derives the requested value from it.
	 */
	private boolean smsEnabled;
	private boolean emailEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		findViews();
		loadSettings();
	}

	public void setContentLayout() {
		setContentView(R.layout.activity_offmsgnotice);
	}

	public void findViews() {
		smsToggle = (ImageView) findViewById(R.id.togglebutton_smsmsgnotice);
		emailToggle = (ImageView) findViewById(R.id.togglebutton_emailmsgnotice);
	}

	/**
	 * refreshAll's result arrives as message 3, which sets both switches; until then both flags
	 * stay false.
	 */
	private void loadSettings() {
		AsyncRequester requester = new AsyncRequester(this,
				new AsyncRequester.FinishCallback() {
					@Override
					public void finish(ServiceResult result) {
						handler.obtainMessage(3, result).sendToTarget();
					}
				});
		requester.refreshAll();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.togglebutton_smsmsgnotice) {
			new AsyncRequester(this, new AsyncRequester.FinishCallback() {
				@Override
				public void finish(ServiceResult result) {
					handler.obtainMessage(1, result).sendToTarget();
				}
			}).fetchRelation("1", smsEnabled ? "0" : "1");
		} else if (id == R.id.togglebutton_emailmsgnotice) {
			new AsyncRequester(this, new AsyncRequester.FinishCallback() {
				@Override
				public void finish(ServiceResult result) {
					handler.obtainMessage(2, result).sendToTarget();
				}
			}).fetchRelation("2", emailEnabled ? "0" : "1");
		} else if (id == R.id.common_title_TV_left) {
			finish();
		}
	}

	static class MessageHandler extends Handler {

		WeakReference<OffMsgNoticeActivity> activityRef;

		MessageHandler(OffMsgNoticeActivity activity) {
			activityRef = new WeakReference<OffMsgNoticeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 1 and 2 confirm an SMS or email toggle; 3 carries the initial settings.
			OffMsgNoticeActivity activity = activityRef.get();
			switch (msg.what) {
			case 1:
				ServiceResult result = (ServiceResult) msg.obj;
				if (result != null) {
					// A null result or any code other than "0" leaves the switch unchanged, so a
					// failed request shows no change.
					if ("0".equals(result.getCode())) {
						activity.smsToggle.setSelected(!activity.smsEnabled);
						activity.smsEnabled = !activity.smsEnabled;
					}
				}
				break;
			case 2:
				result = (ServiceResult) msg.obj;
				if (result != null) {
					if ("0".equals(result.getCode())) {
						activity.emailToggle
								.setSelected(!activity.emailEnabled);
						activity.emailEnabled = !activity.emailEnabled;
					}
				}
				break;
			case 3:
				result = (ServiceResult) msg.obj;
				if (result != null) {
					try {
						// For each channel, an empty value or "0" means off and any other value
						// means on; e.g. sms_notify "1" selects the SMS switch. An exception is
						// logged and stops any further updates in this message.
						if ("0".equals(result.getCode())) {
							activity.entity = (OffMsgNoticeData) result
									.getData();
							if (!TextUtils.isEmpty(activity.entity.sms_notify)) {
								if (("0").equals(activity.entity.sms_notify)) {
									activity.smsToggle.setSelected(false);
									activity.smsEnabled = false;
								} else {
									activity.smsToggle.setSelected(true);
									activity.smsEnabled = true;
								}
							} else {
								activity.smsToggle.setSelected(false);
								activity.smsEnabled = false;
							}
							if (!TextUtils.isEmpty(activity.entity.email_notify)) {
								if (("0").equals(activity.entity.email_notify)) {
									activity.emailToggle.setSelected(false);
									activity.emailEnabled = false;
								} else {
									activity.emailToggle.setSelected(true);
									activity.emailEnabled = true;
								}
							} else {
								activity.emailToggle.setSelected(false);
								activity.emailEnabled = false;
							}
						}
					} catch (Exception ex) {
						Log.e(AppConfig.LOG_TAG, ex.getMessage(), ex);
					}
				}
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's constant to AnalyticsAgent on every resume.
		AnalyticsAgent.setAppVersion(AppConstants.OFF_MSG_NOTICE);
	}
}
