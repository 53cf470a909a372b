/*
 * Shows a floating caller-ID overlay when a call's number matches a member in the logged-in
 * account's organization directory. onReceive first builds the shared telephony and window
 * services, the layout and the CallerIDView, then handles outgoing-call and phone-state
 * broadcasts. Ringing or dialing looks up the number and posts message 1, which adds the view to
 * the window manager. Going idle removes the overlay, and going off-hook removes it only for
 * incoming calls. For outgoing calls, message 2 removes it after eight seconds. State is static,
 * so it is shared across receiver instances.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.DepartmentHelper;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.data.db.OrgHelper;
import com.ralreno.oncon.widget.CallerIDView;

import java.util.ArrayList;

import unnamed.StringUtils;

public class PhoneStateReceiver extends BroadcastReceiver {
	private static TelephonyManager telephonyManager;
	private static WindowManager windowManager;
	private static WindowManager.LayoutParams layoutParams;
	private static CallerIDView callerIdView;
	/**
	 * Set true on ringing and false on dialing; it decides whether off-hook hides the overlay and
	 * whether the eight-second hide timer runs.
	 */
	private static boolean incomingCall;

	@Override
	public void onReceive(final Context context, Intent intent) {

		ensureViews(context);

		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			String phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			showCallerInfo(context, false, phone);
			// This is set after showCallerInfo, but the handler still sees false, because message
			// 1 is only handled once onReceive returns on the same main thread.
			incomingCall = false;
		}
		if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			switch (telephonyManager.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingCall = true;
				String phone = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				showCallerInfo(context, true, phone);
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				hideCallerId();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// An answered incoming call hides the overlay, while an outgoing call keeps it
				// until the timer or the idle state removes it.
				if (incomingCall)
					hideCallerId();

				break;
			}
		}
	}

	private void ensureViews(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		// Half the screen height plus 100 pixels: a 1920-pixel-high display gives 1060. It is only
		// applied when layoutParams is first built, so later calls don't change the height.
		int height = dm.heightPixels/2 + 100;
		
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (windowManager == null) {
			windowManager = (android.view.WindowManager) context.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
		}
		if (layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			// The handler overwrites this type with whichever value addView accepts.
			layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
			// NOT_TOUCH_MODAL lets touches outside the overlay reach the windows below it, and
			// NOT_FOCUSABLE keeps it from taking key focus.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.x = 0;
			layoutParams.y = 0;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = height;
			layoutParams.format = PixelFormat.RGBA_8888;
		}
		if (callerIdView == null) {
			callerIdView = new CallerIDView(context);
			callerIdView.setCloseClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hideCallerId();
				}
			});
		}

	}
	
	private void showCallerInfo(Context context, boolean in, String number) {

		// With no logged-in user there is no directory to search, so nothing is shown.
		if (TextUtils.isEmpty(AccountData.getInstance().getUsername())) {
			return;
		}
		MemberHelper memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		ArrayList<MemberData> list = memberHelper.getMembersByMobile(number);
		if (list == null || list.size() == 0) {
			return;
		}
		MemberData member = null;
		// The query may return several candidates; the first whose stored mobile equals the
		// normalized number is chosen, and without one no overlay appears.
		String phone = StringUtils.normalizePhone(number);
		for (int i = 0; i < list.size(); i++) {
			if(phone.equals(list.get(i).mobile)) {
				member= list.get(i);
				break;
			}
		}
		if(member == null) {
			return;
		}
		
		DepartmentHelper departmentHelper = new DepartmentHelper(AccountData.getInstance().getUsername());
		OrgHelper eorpHelper = new OrgHelper(AccountData.getInstance().getUsername());
		
		// A member whose org cannot be found is skipped; otherwise the dept line reads as the
		// org's real name, a slash, then the full department path.
		if(eorpHelper.findRealOrg(member.enter_code) == null) {
			return;
		}
		StringBuffer dept = new StringBuffer();
		dept.append(eorpHelper.findRealOrg(member.enter_code).real_name).append("/")
				.append(departmentHelper.getWholeDeptNameById(member.enter_code, member.deptid));
			
		if (in) {
			callerIdView.setMobile(number);
			callerIdView.setName(member.name);
			callerIdView.setDept(dept.toString());
		} else {
			callerIdView.setMobile(number);
			callerIdView.setName(member.name);
			callerIdView.setDept(dept.toString());
		}
		try {
			// Message 1 only sets up the view and its text here; the handler attaches it to the
			// window.
			handler.sendEmptyMessage(1);
		} catch (Exception e) {
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Try window types from 2200 down to 2000 until one is accepted
				for (int i = 2200; i >= 2000; i--) {
					try {
						layoutParams.type = i;
						windowManager.addView(callerIdView, layoutParams);
						System.out.println("OKOKOKOK:" + i);
						if (!incomingCall) {
							// The eight-second wait runs on its own thread so the main thread is
							// never blocked; it then posts message 2, so removal still happens on
							// the handler's thread.
							new Thread() {
								public void run() {
									try {
										Thread.sleep(8000);
									} catch (Exception e) {
									}
									try {
										handler.sendEmptyMessage(2);
									} catch (Exception e) {
									}
								}
							}.start();
						}
						// Stops after the first accepted type, and layoutParams keeps that type;
						// if every type throws, the overlay is simply not shown.
						break;
					} catch (Exception e) {
					}
				}
				break;
			case 2:
				hideCallerId();
				break;
			}
		}
	};

	private void hideCallerId() {
		if (windowManager == null || callerIdView == null) {
			return;
		}
		try {
			// removeView fails when the view isn't attached, and that exception is swallowed, so
			// calling this while no overlay is showing, as on each idle state, has no effect.
			windowManager.removeView(callerIdView);
		} catch (Exception e) {
		}
	}
}
