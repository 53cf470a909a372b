/*
 * Shows one sent-SMS record as a list row: the recipient's name or phone, the time, the message
 * body and a status line built from the record's status code and counts. A pre-draw listener
 * measures the body's line height and line count, then sizes it to one line or to all lines
 * depending on singleLine. Tapping the body flips singleLine. When a multi-line body expands, a
 * background thread steps the height up and passes each height through a Handler to the UI thread.
 * The fields lineHeight, lineCount, fullHeight, collapsed and singleLine are shared by the
 * pre-draw listener, the click listener and the animation thread.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.MemberData;
import com.ralreno.oncon.data.db.MemberHelper;

import java.util.ArrayList;

public class SmsHistoryItemView extends LinearLayout {

	private TextView nameView;
	private TextView datetimeView;
	private TextView contentView;
	private TextView errorView;
	/**
	 * Looks up member names by phone, scoped to the signed-in account's username.
	 */
	private MemberHelper memberHelper;
	private Context context;
	private LinearLayout.LayoutParams layoutParams;
	private boolean measured = false;
	/**
	 * These three sizes are written by the pre-draw listener and read by the click listener and
	 * animation thread, so they stay 0 until the body has been drawn once; a tap before that never
	 * animates, because lineCount is 0.
	 */
	private int lineCount;
	private int lineHeight;
	private int fullHeight;
	/**
	 * True while the body is treated as one line; only the animation thread sets it false, once
	 * the full height is sent.
	 */
	private boolean collapsed = true;
	/**
	 * Chooses the height the pre-draw listener applies: one line when true, all lines when false.
	 */
	private boolean singleLine = true;

	public SmsHistoryItemView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(getContext()).inflate(
				R.layout.activity_mas_sms_history_item, this);
		nameView = (TextView) findViewById(R.id.sms_history_item_name);
		datetimeView = (TextView) findViewById(R.id.sms_history_item_datetime);
		contentView = (TextView) findViewById(R.id.sms_history_item_content);
		errorView = (TextView) findViewById(R.id.sms_history_item_errormsg);
		memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
	}

	public void setHistoryData(HistoryRecord record) {
		String member = "";
		if (!TextUtils.isEmpty(record.phone)) {
			ArrayList<MemberData> mList = memberHelper
					.mobileFindName(record.phone);
			// A non-null lookup result is read at index 0, so it must hold at least one entry; a
			// null result leaves the phone number as the shown name.
			if (mList != null) {
				member = mList.get(0).name;
			}
		}

		if (!TextUtils.isEmpty(member)) {
			nameView.setText(member);
		} else {
			nameView.setText(record.phone);
		}
		datetimeView.setText(record.datetime);
		contentView.setText(record.content);
		// Code 0 uses the sending text, 1 the count texts and 2 the failure texts; any other value
		// leaves errorView with whatever text it had before.
		String status = record.status;
		if ("0".equals(status)) {
			errorView.setText(context
					.getString(R.string.sms_history_sending));
		} else if ("1".equals(status)) {
			// sentCount and failCount must be decimal integer strings, or Integer.valueOf throws
			// NumberFormatException; for example, "8" and "2" give countSum 10, and since fail is
			// 2 the text is formatted with 10 and 2.
			int success = Integer.valueOf(record.sentCount);
			int fail = Integer.valueOf(record.failCount);
			int countSum = success + fail;
			if (fail > 0) {
				errorView.setText(String.format(context
						.getString(R.string.sms_history_send_s_f), countSum,
						fail));
			} else {
				errorView.setText(String.format(context
						.getString(R.string.sms_history_send_s), countSum));
			}
		} else if ("2".equals(status)) {
			// Uses the format that includes the record's error text when there is one, else the
			// fixed failure text.
			if (!TextUtils.isEmpty(record.errorMsg)) {
				errorView.setText(String.format(context
						.getString(R.string.sms_history_send_f),
						record.errorMsg));
			} else {
				errorView.setText(context
						.getString(R.string.sms_history_send_f_m));
			}
		}

		// Runs before every draw of the body and, while measured is false, recomputes its size
		// from the rendered text.
		contentView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!measured) {
							lineHeight = contentView.getLineHeight();
							lineCount = contentView.getLineCount();
							// Full height is line height times line count; for example, 20 px
							// lines and 4 lines give 80 px.
							fullHeight = lineHeight * lineCount;
							if (singleLine) {
								layoutParams = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, lineHeight);
							} else {
								layoutParams = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, fullHeight);
							}
							// Set only when the height changes: each setting asks for another layout
							// and draw, so setting it on every draw would never end.
							if (contentView.getLayoutParams().height != layoutParams.height) {
								contentView.setLayoutParams(layoutParams);
							}
						}
						return true;
					}
				});
		contentView.setOnClickListener(listener);
	}

	/**
	 * Public and also returned by getListener, so other views can trigger the same toggle as the
	 * body.
	 */
	public ToggleClickListener listener = new ToggleClickListener();

	public OnClickListener getListener() {
		return listener;
	}

	public class ToggleClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Expanding animates only when the body has more than one line; a one-line body just
			// switches singleLine. Collapsing sets both flags at once and leaves the height change
			// to the next pre-draw pass.
			if (collapsed) {
				singleLine = false;
				if (lineCount > 1) {
					startExpandAnimation();
				}
			} else {
				singleLine = true;
				collapsed = true;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	public void startExpandAnimation() {
		// Created on the calling thread, the UI thread when reached from onClick, so handleMessage
		// applies each height there; the height travels in msg.what.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int height = msg.what;
				SmsHistoryItemView.this.layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, height);
				SmsHistoryItemView.this.contentView
						.setLayoutParams(SmsHistoryItemView.this.layoutParams);
				SmsHistoryItemView.this.contentView.postInvalidate();
			}
		};
		if (animThread != null) {
			handler.removeCallbacks(animThread);
		}
		animThread = new Thread() {
			@Override
			public void run() {
				// Starts at one line and grows 10 px every 10 ms while another full step fits,
				// then sends fullHeight itself; for example, lineHeight 20 and fullHeight 80 send
				// 30, 40, 50, 60, 70 and then 80.
				int currentHeight = lineHeight;
				while (currentHeight + 10 < fullHeight) {
					currentHeight += 10;
					Message msg = new Message();
					msg.what = currentHeight;
					handler.sendMessage(msg);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// collapsed turns false only after the last step, so a tap during the animation
				// takes the expanding branch again.
				collapsed = false;
				Message msg = new Message();
				msg.what = fullHeight;
				handler.sendMessage(msg);
				super.run();
			}
		};
		animThread.start();
	}

	private Thread animThread;

}
