/*
 * A titleless progress-style screen that shows an optional "msg" extra and cannot be left with the
 * back key. It closes only when a local broadcast "ONCON_NOTI_DIALOG" reaches its receiver, which
 * calls finishNoti. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.receiver.OnNotiReceiver;
import com.umeng.analytics.MobclickAgent;

import unnamed.AppUtil;
import unnamed.StringUtils;

public class AlertActivity extends Activity implements OnNotiReceiver.NotiListener {

	OnNotiReceiver notiReceiver;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.normalprogressdialog);
		messageTextView = (TextView) findViewById(R.id.pdtitle);
		Bundle data = this
				.getIntent().getExtras();
		// A missing extras bundle or an empty message keeps the layout's default text.
		String msg = data == null ? null : data.getString("msg");
		if (!StringUtils.isEmpty(msg))
			messageTextView.setText(msg);
		// 注册通知事件
		IntentFilter filter = new IntentFilter();
		filter.addAction("ONCON_NOTI_DIALOG");
		notiReceiver=new OnNotiReceiver();
		// The listener is keyed by the same action the filter accepts, so only that broadcast can
		// close this screen.
		notiReceiver.addListener("ONCON_NOTI_DIALOG", this);
		AppUtil.registerLocalReceiver(this, notiReceiver, filter);
	}

	TextView messageTextView;

	@Override
	protected void onDestroy() {
		// 取消通知事件
	    AppUtil.unregisterLocalReceiver(this, notiReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is opened here and closed in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finishNoti(String message) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the user cannot dismiss the alert. Any other key returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
