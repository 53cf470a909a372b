/*
 * Shows a short urge hint under a message row. setMessage picks visibility from the delivery
 * status and then from the urge status. For a message that has not been urged, the hint shows for
 * four seconds when the app preference reports a first showing. It shows again if the same list
 * position is rebound within those four seconds. Call setPosition before setMessage, because the
 * stored position is compared with the one recorded when the hint was first shown.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.application.MyApplication;

public class MsgTipView extends LinearLayout {
	
	private TextView tipView;
	private SIXmppMessage message;

	private int position;
	/**
	 * A value of -1 means no position has shown the hint yet. A shownTime of 0 means no hint is
	 * being timed.
	 */
	private int lastPosition = -1;
	private long shownTime = 0;

	public MsgTipView(Context context) {
		super(context);
		initViews();
	}

	public MsgTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MsgTipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_msg_tip, this);
		tipView = (TextView) findViewById(R.id.tip);
	}

	public void setMessage(SIXmppMessage message) {
		this.message = message;
		updateVisibility();
	}

	private void updateVisibility() {
		// Statuses not listed here, and a read message that was never urged, keep whatever
		// visibility an earlier binding left.
		switch (this.message.status) {
			case STATUS_SENT:
				setVisibility(View.VISIBLE);
				updateUrgeTip();
				break;
			case STATUS_ARRIVED:
				setVisibility(View.VISIBLE);
				updateUrgeTip();
				break;
			case STATUS_READED:
				if(this.message.urgestatus != SIXmppMessage.UrgeStatus.UNURGE){
					setVisibility(View.VISIBLE);
					updateUrgeTip();
				}
				break;

			default:
				break;
		}
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	private void updateUrgeTip() {
		switch (this.message.urgestatus) {
		case UNURGE:
			if(MyApplication.getInstance().appPreferences.isUrgeTipFirstShow()){
				this.lastPosition = this.position;
				this.shownTime = System.currentTimeMillis();
				setVisibility(View.VISIBLE);
				// The preference is marked right after showing, so later bindings take the rebind
				// check below instead of this branch.
				MyApplication.getInstance().appPreferences.setUrgeTipShown();

				new Handler().postDelayed(new Runnable() {
					public void run() {
						setVisibility(View.GONE);
					}
				}, 4 * 1000);
			}else{
				// 同一位置在提示显示期间重新绑定时继续显示
				if(this.position == this.lastPosition
						&&  this.shownTime != 0
						&&  this.shownTime < System.currentTimeMillis()
						&&  System.currentTimeMillis() - this.shownTime < 4 * 1000){
					setVisibility(View.VISIBLE);
					MyApplication.getInstance().appPreferences.setUrgeTipShown();

					new Handler().postDelayed(new Runnable() {
						public void run() {
							setVisibility(View.GONE);
						}
					}, 4 * 1000);
				}else{
					this.shownTime = 0;
					setVisibility(View.GONE);
				}
			}
			break;

		case URGE_ARRIVED:
			// The hide is posted, so it runs after the current binding and overrides the VISIBLE
			// set in updateVisibility.
			new Handler().post(new Runnable() {
				public void run() {
					setVisibility(View.GONE);
				}
			});
			break;

		default:
			break;
		}
	}
}
