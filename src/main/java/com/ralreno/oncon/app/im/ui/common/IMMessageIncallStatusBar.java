/*
 * Bar that shows whether a call is in progress and, when tapped, opens the screen for the current
 * call. refreshStatus makes the bar visible and labels it voice or video from the first call in
 * the CallManager core. The click handler routes on the prefix of the current call's remote
 * username: 2* and 3* start a video call through CallHelperImpl, 1* opens IMIntercomActivity, and
 * any other prefix opens IncallActivity. With no core or no current call, a click only hides the
 * bar.
 */
package com.ralreno.oncon.app.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;
import com.ralreno.oncon.app.sip.ui.IncallActivity;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;

import unnamed.CallHelper;
import unnamed.CallManager;
import unnamed.Logger;
import unnamed.CallHelperImpl;

public class IMMessageIncallStatusBar extends LinearLayout {

	public TextView statusText;

	public IMMessageIncallStatusBar(Context context) {
		super(context);
		init();
	}

	public IMMessageIncallStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public IMMessageIncallStatusBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.app_im_message_incallstatusbar, this);
		statusText = (TextView) findViewById(R.id.content);

		setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (CallManager.getCore() == null) {
					hide();
					return;
				}

				LinphoneCall call = CallManager.getCore().getCurrentCall();

				if (call == null) {
					hide();
					return;
				}

				// The routing below depends only on the first two characters of this username.
				String remoteUri = call.getRemoteAddress().getUserName();

				if (remoteUri.startsWith("2*") || remoteUri.startsWith("3*")) {
					String phoneNum = remoteUri.substring(2);

					// Only the part before the next '*' is used. For example, "2*555*9" becomes
					// "555*9", then "555". A '*' at index 0 is not cut, because the check requires
					// an index greater than 0.
					if (phoneNum.indexOf("*") > 0) {
						phoneNum = phoneNum.substring(0, phoneNum
								.indexOf("*"));
					}

					new CallHelperImpl(getContext()).dispatchCall("", phoneNum, CallHelper.CallType.VIDEO);
				} else if (remoteUri.startsWith("1*")) {
					Intent intent = new Intent(getContext(),
							IMIntercomActivity.class);
					// the session is the group, or the two numbers of a one-to-one intercom
					String session = remoteUri.substring(2);
					String me = com.ralreno.oncon.data.AccountData.getInstance().getBindphonenumber();
					boolean p2p = session.contains("_");
					// In a session containing '_', the own bound number and its underscore are
					// removed to leave the peer. For example, with own number 100, "100_200" and
					// "200_100" both become "200". A session without '_' is passed whole as a
					// group number.
					intent.putExtra("number", p2p ? session.replace(me + "_", "").replace("_" + me, "") : session);
					intent.putExtra("numType", p2p ? "P2P" : "GROUP");
					getContext().startActivity(intent);
				} else {
					Intent incallIntent = new Intent(getContext(),
							IncallActivity.class);
					incallIntent
							.putExtra("VideoEnabled", false);
					// Only the IncallActivity intent carries FLAG_ACTIVITY_NEW_TASK; the intercom
					// intent is started without it.
					incallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(incallIntent);
				}
			} catch (Throwable t) {
				// Any Throwable is caught and logged, so a failed lookup or start never propagates
				// out of the click.
				Logger.logError(t);
			}
		}
	};

	public void refreshStatus() {
		setVisibility(View.VISIBLE);
		
		LinphoneCall[] calls;
		try {
			if (CallManager.getCore() == null) {
				return;
			}
			calls = CallManager.getCore().getCalls();
		} catch (Exception e){
			return;
		}
		if (calls == null || calls.length == 0) {
			return;
		}
		
		// Only the first call in the core's list determines the label.
		LinphoneCall call = calls[0];

		if (isVideoCall(call)) {
			statusText.setText(R.string.sipcal_video_ing);
		} else {
			statusText.setText(R.string.sipcal_voice_ing);
		}
	}

	public void hide() {
		setVisibility(GONE);
	}

	private boolean isVideoCall(LinphoneCall call) {
		if (call != null) {
			// The label follows the video flag of the call's current parameters; a null call
			// counts as voice.
			LinphoneCallParams params = call.getCurrentParamsCopy();
			return params.getVideoEnabled();
		}
		return false;
	}

}
