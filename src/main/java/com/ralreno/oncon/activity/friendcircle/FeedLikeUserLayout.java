/*
 * One line of liking users' names. Each appendUser call adds a clickable name, in the link colour
 * and without underline, plus a ", " separator when more follow. Tapping a name opens that
 * contact's detail by normalized phone number.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonInfoData;

import unnamed.ImUtils;
import unnamed.ContactDetailLauncher;
import unnamed.StringUtils;

// 点赞用户中的单个用户控件
public class FeedLikeUserLayout extends LinearLayout {


	private TextView nameText;
	private Context context;
	private View divider;
	private LinearLayout rootLayout;
	private String displayName ;
	@SuppressLint("NewApi")
	public FeedLikeUserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;
		initView();
	}
	
	public FeedLikeUserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public FeedLikeUserLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_feedlike_item, this);
		rootLayout = (LinearLayout)findViewById(R.id.friendcircle_feedlike_root);
		nameText = (TextView)findViewById(R.id.friendcircle_name);
		divider = findViewById(R.id.fc_drivier_view);
	}

	/**
	 * appendUser only adds to the existing text, so call this before rebuilding the list for
	 * another feed.
	 */
	public void clearText(){
		nameText.setText("");
	}

	public void appendUser(String name, String mobile, String phone, boolean hasNext) {
		displayName = StringUtils.toDisplayText(name);
		SpannableString userSpan = new SpannableString(displayName);
		// The span covers the whole display name. The phone number rides in the span rather than
		// in the visible text.
		userSpan.setSpan(new NoLineURLSpan(phone,displayName), 0, displayName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		if (hasNext){
			nameText.append(userSpan);
			nameText.append(StringUtils.toDisplayText(", "));
		} else{
			nameText.append(userSpan);
		}
		// Without LinkMovementMethod, taps would not reach the spans' onClick. Long click is
		// turned off so a long press does not act on the link text.
		nameText.setMovementMethod(LinkMovementMethod.getInstance());
		nameText.setLongClickable(false);
	}

	class NoLineURLSpan extends URLSpan {
		String mobile;
		String name;

		public NoLineURLSpan(String url, String name) {
			// URLSpan gets the display name as its URL; the phone number is kept in mobile and
			// used for the click.
			super(name);
			mobile = url;
			this.name = name;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.friendc_textlink_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			// A name with no phone, or an empty display name, is not clickable in effect.
			if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(name)) {
				return;
			}

			PersonInfoData personInfo = new PersonInfoData();
			personInfo.mobile = mobile;
			personInfo.name = name;

			ContactDetailLauncher.openDetailByMobile(getContext(), ImUtils.normalizePhoneNumber(personInfo.mobile));

		}
	}
	
}
