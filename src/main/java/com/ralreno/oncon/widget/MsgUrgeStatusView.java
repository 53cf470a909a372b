/*
 * Shows the urge state of a sent message and opens the urge screen when tapped. bind stores the
 * message and receiver, picks visibility from the delivery status, then sets a label from the urge
 * status. onClick acts only when that label is the not-yet-urged text.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.MsgUrgeActivity;

import java.util.ArrayList;

public class MsgUrgeStatusView extends LinearLayout implements View.OnClickListener {

	private TextView memoView;
	private SIXmppMessage message;
	/**
	 * Paired with message.to as the single receiver entry handed to the urge screen.
	 */
	private String receiver;
	private int position;
	
	public MsgUrgeStatusView(Context context) {
		super(context);
		initViews();
	}

	public MsgUrgeStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public MsgUrgeStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.message_urgestatus, this);
		setOnClickListener(this);

		memoView = (TextView) findViewById(R.id.memo);
	}

	public void bind(SIXmppMessage message,String receiver) {
		this.message = message;
		this.receiver=receiver;
		updateVisibility();
	}

	private void updateVisibility() {
		// Statuses not listed here keep whatever visibility an earlier binding left. A read
		// message is shown only once it has been urged.
		switch (this.message.status) {
			case STATUS_SENT:
				setVisibility(View.VISIBLE);
				updateUrgeText();
				break;

			case STATUS_DRAFT:
				setVisibility(View.GONE);
				break;

			case STATUS_ARRIVED:
				setVisibility(View.VISIBLE);
				updateUrgeText();
				break;

			case STATUS_ERROR:
				setVisibility(View.GONE);
				break;

			case STATUS_READED:
				if (this.message.urgestatus == SIXmppMessage.UrgeStatus.UNURGE) {
					setVisibility(View.GONE);
				} else {
					setVisibility(View.VISIBLE);
					updateUrgeText();
				}
				break;

			case STATUS_NULL:
				setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	public void setPosition(int position) {
		this.position = position;
	}

	private void updateUrgeText() {
		// An urge status not listed here leaves the label from an earlier binding, and that label
		// also decides what onClick does.
		switch (this.message.urgestatus) {
			case UNURGE:
				memoView.setText(R.string.urge);
				break;
	
			case URGE:
				memoView.setText(R.string.urged);
				break;
	
			case URGE_ARRIVED:
				memoView.setText(R.string.urge_arrived);
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// The check compares the displayed text, not urgestatus, so a tap works only while the
		// label reads the R.string.urge text, which is set for UNURGE.
		if(getResources().getString(R.string.urge).equals(memoView.getText())){
			Intent intent = new Intent(getContext(), MsgUrgeActivity.class);
			ArrayList<String[]> receivers = new ArrayList<String[]>();
			// The extras carry a list with one {to, receiver} pair, isGroup set to false, and the
			// whole message.
			receivers.add(new String[]{this.message.to, receiver});
			intent.putExtra("receiver", receivers);
			intent.putExtra("isGroup", false);
			intent.putExtra("msg", this.message);
			getContext().startActivity(intent);
		}
	}
}
