/*
 * Composes an SMS invitation to the phone numbers passed as a comma-separated "mobile" extra.
 * onCreate splits that extra into selectedMobiles and sets up SmsSender, whose success callback
 * clears the input and closes the screen. initView then shows a "Receiver:" label plus one
 * deletable bubble per number, with the name looked up for it, and limits the member area to two
 * rows once the row height is known. Deleting a bubble removes its number and passes the rejoined
 * list to the input bar. Sending requires at least one recipient and non-blank text.
 */
package com.ralreno.oncon.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.common.ContactBubbleView;
import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.widget.AutoWrapViewGroup;

import java.util.ArrayList;

import unnamed.ChatSession;
import unnamed.ContactNameResolver;
import unnamed.DensityUtil;
import unnamed.SmsSender;

public class SMSInviteActivity extends BaseActivity implements View.OnClickListener {
	private IMMessageInputBar inputBar;
	private int padding;
	private AutoWrapViewGroup memberContainer;
	private ArrayList<String> selectedMobiles = new ArrayList<String>();
	private ContactNameResolver nameLookup;
	private String mobileList;
	private SmsSender inviteSender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 5 dp converted to pixels, used for the label's padding and top margin.
		padding = DensityUtil.dipToPx(SMSInviteActivity.this, 5);
		nameLookup = new ContactNameResolver(this);
		inviteSender = new SmsSender(this);
		// Set before any send; on failure nothing happens, so the text and recipients stay for
		// another try.
		inviteSender.resultListener = new SmsSender.SmsResultListener() {
			@Override
			public void onSendResult(boolean success) {
				if (success) {
					inputBar.setText("");
					finish();
				}
			}
		};
		// A missing extra becomes "", which skips the split; "a,b" gives two entries, while "a,,b"
		// also keeps an empty entry between them.
		mobileList = getIntent().hasExtra("mobile") ? getIntent().getStringExtra("mobile") : "";
		if (!TextUtils.isEmpty(mobileList)) {
			String[] mobiles = mobileList.split(",");
			if (mobiles != null && mobiles.length > 0) {
				for (String mobile : mobiles) {
					selectedMobiles.add(mobile);
				}
			}			
		}
		// Runs after parsing because refreshMembers builds bubbles from selectedMobiles.
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_sms_invite);
		inputBar = (IMMessageInputBar) findViewById(R.id.im_message__input_layout);
		inputBar.voiceButton.setVisibility(View.GONE);
		inputBar.moreButton.setVisibility(View.GONE);
		// Puts the cursor after any text already in the bar.
		inputBar.setTextSelection(inputBar.getText().length());
		memberContainer = (AutoWrapViewGroup) findViewById(R.id.membersV);
		refreshMembers();
		final ScrollView membersScroll = (ScrollView) findViewById(R.id.members_sv);
		final RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) membersScroll.getLayoutParams();
		//等待布局测量出行高后，把滚动区域高度设为两行；若尚未测量则再延迟一次
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int height = memberContainer.getLineHeight();
				if (height > 0) {
					// For example, a 60 px line height makes the scroll area 120 px, showing two
					// rows of bubbles.
					scrollParams.height = height * 2;
					membersScroll.setLayoutParams(scrollParams);
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							int height = memberContainer.getLineHeight();
							// If the height is still 0 after this second check, no further retry
							// is made and the scroll area keeps its layout height.
							if (height > 0) {
								scrollParams.height = height * 2;
								membersScroll.setLayoutParams(scrollParams);
							}
						}
					}, 200);
				}
				
			}
		}, 100);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        inputBar.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		inputBar.pause();
	}
	
	private void refreshMembers() {
		// Clearing first and adding the label before the bubbles keeps "Receiver:" as the first
		// child on every refresh.
		memberContainer.removeAllViews();
		addReceiverLabel();
		if (selectedMobiles != null && selectedMobiles.size() > 0) {
			for (String mobile : selectedMobiles) {
				addMemberBubble(mobile, nameLookup.getDisplayName(mobile));
			}
		}
		// Gives the bar the number list as first received; later deletions update it through
		// setmOnconId.
		inputBar.init(ChatSession.ChatType.BATCH, mobileList, "", new ArrayList(), false);
	}
	
	private void addReceiverLabel() {
		LinearLayout item = new LinearLayout(this);

		TextView txt = new TextView(this);
		txt.setPadding(padding, padding, padding, padding);
		txt.setTextColor(Color.BLACK);
		txt.setText(getString(R.string.receiver) + ":");
		txt.setTextSize(20);
		txt.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		txt.setLayoutParams(params);

		item.addView(txt);
		memberContainer.addView(item);
	}
	
	private void addMemberBubble(String mobile, String name) {
		final ContactBubbleView bubble = new ContactBubbleView(this);
		bubble.addBubble(mobile, name);
		bubble.setOnDeleteItemListener(new ContactBubbleView.DeleteItemListener() {            
            @Override
            public void onItemDelete(String id) {
            	memberContainer.removeView(bubble);
            	// Removes the first entry equal to the deleted id, so a repeated number keeps its
            	// other copies.
            	selectedMobiles.remove(id);
        		// Rebuilds the list without a trailing comma: remaining [a, b] gives "a,b", and no
        		// numbers left gives "".
        		StringBuffer sb = new StringBuffer();
        		int i = 0;
        		for (String mobile : selectedMobiles) {
        			if (i > 0) {
        				sb.append(",");
        			}
        			sb.append(mobile);
                    i++;
        		}
        		inputBar.setmOnconId(sb.toString());
            }
        });
		memberContainer.addView(bubble);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.common_title_TV_left) {
			finish();
		} else if (id == R.id.im_message__send) {
			// Guards against sending once every bubble has been deleted.
			if (selectedMobiles.size() == 0) {
				toastToMessage("没有联系人");
				return;
			}
			String text = inputBar.getText().trim();
			if (text == null || text.equals("")) {
				toastToMessage("消息不能为空");
				return;
			}
			// Blankness is checked on the trimmed text, but the untrimmed text is what gets sent.
			inviteSender.sendSms(selectedMobiles, inputBar.getText());
		}
	}
}
