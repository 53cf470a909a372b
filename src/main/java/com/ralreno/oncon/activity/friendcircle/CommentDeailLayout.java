/*
 * Renders one comment row in a comment detail list: the commenter's avatar, name, time and text,
 * plus an optional reply target. bind fills the views and attaches fresh listeners. A tap on the
 * row opens a reply-or-copy menu, a long press opens a copy-or-delete menu, and a tap on a name
 * opens a contact page. Which menu items appear depends on whether the commenter's mobile matches
 * the account's bound phone number. Chosen reply and delete actions go back to the activity
 * through the CommentCallback given to the first constructor.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.widget.HeadImageView;

import unnamed.ClipboardUtil;
import unnamed.ContactDetailLauncher;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

/**
 * 一条评论信息，包括评论头像、名称、评论内容
 */
public class CommentDeailLayout extends LinearLayout {
	private Context context;
	/**
	 * Only the (Context, CommentCallback) constructor sets this. The reply and delete menu actions
	 * call it, so rows built from XML leave it null.
	 */
	private FriendCircleActivity.CommentCallback callback;
	private HeadImageView headImage;
	private TextView nameText;
	private TextView replyNameText;
	private TextView createTimeText;
	private TextView deleteReplyText;
	private TextView contentText;
	private LinearLayout commentRoot;
	/**
	 * Header that is shown only for the first comment in the list, as signalled by bind's isfirst
	 * argument.
	 */
	private LinearLayout commentTypeView;
	
	public CommentDeailLayout(Context context, FriendCircleActivity.CommentCallback callback) {
		super(context);
		this.context = context;
		this.callback=callback;
		initViews();
	}
	public CommentDeailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	@SuppressLint("NewApi")
	public CommentDeailLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	/**
	 * Inflates the row layout into this LinearLayout and caches its child views. Every constructor
	 * runs it, and bind relies on these fields being set.
	 */
	public void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_comment_detalitem, this);
		commentRoot =(LinearLayout)findViewById(R.id.friendcircle_comment_root);
		commentTypeView=(LinearLayout)findViewById(R.id.comment_type);
		headImage=(HeadImageView)findViewById(R.id.fc_item_message_head);
		createTimeText=(TextView)findViewById(R.id.fc_create_time);
		nameText=(TextView)findViewById(R.id.friendcircle_name);
		deleteReplyText=(TextView)findViewById(R.id.fc_del_dynamic_reply);
		replyNameText=(TextView)findViewById(R.id.friendcircle_reply_name);	
		contentText=(TextView)findViewById(R.id.friendcircle_content);
		
	}
	
	/**
	 * Commenter mobile from the latest bind. showReplyMenu reads it later to decide between
	 * offering reply and offering copy.
	 */
	private String mobile;
	/**
	 * The parameter mobile shadows the field. The field receives fromMobile, while the parameter
	 * mobile is the reply target's number and is used only for the reply-name link.
	 */
	public void bind(String name,String content,String fromMobile,String tagID,String flag,String replyname,String mobile,String createtime,boolean isfirst,final int position)
	{	
		this.mobile=fromMobile;
		// INVISIBLE keeps the header's space in the layout, whereas GONE would remove it.
		if (isfirst) {
			commentTypeView.setVisibility(View.VISIBLE);
		}else
		{
			commentTypeView.setVisibility(View.INVISIBLE);
		}
		// flag "1" marks a comment that replies to someone, so the reply label and target name are
		// shown. Any other flag, including null, hides both with GONE.
		if ("1".equals(flag)) {
			deleteReplyText.setVisibility(View.VISIBLE);
			replyNameText.setVisibility(View.VISIBLE);
			headImage.setMobile(fromMobile);
			nameText.setText(StringUtils.nullToEmpty(name));
			replyNameText.setText(StringUtils.nullToEmpty(replyname));
			// Tapping the target name opens the reply target's profile (the parameter mobile), not
			// the commenter's.
			replyNameText.setOnClickListener(new ProfileClickListener(mobile, replyname));
			// createtime is a decimal millisecond timestamp. An empty or null value falls back to
			// the current time; a non-numeric value makes Long.parseLong throw
			// NumberFormatException out of bind.
			if (StringUtils.isEmpty(createtime)) {
				createTimeText.setText(StringUtils.nullToEmpty(TimeFormatter.formatFullDate(context, System.currentTimeMillis())));	
			}else
			{
				createTimeText.setText(StringUtils.nullToEmpty(TimeFormatter.formatFullDate(context, Long.parseLong(createtime))));	
			}
			
			contentText.setText(StringUtils.nullToEmpty(content));
			// Listeners are recreated on every bind, so a reused row always carries the current
			// position and tagID.
			commentRoot.setOnLongClickListener(new DetailLongClickListener(fromMobile, position, tagID));
			commentRoot.setOnClickListener(new ReplyClickListener(position, tagID));
			nameText.setOnClickListener(new ProfileClickListener(fromMobile, name));
		}else
		{
			deleteReplyText.setVisibility(View.GONE);
			replyNameText.setVisibility(View.GONE);
			headImage.setMobile(fromMobile);
			nameText.setText(StringUtils.nullToEmpty(name));
			if (StringUtils.isEmpty(createtime)) {
				createTimeText.setText(StringUtils.nullToEmpty(TimeFormatter.formatFullDate(context, System.currentTimeMillis())));	
			}else
			{
				createTimeText.setText(StringUtils.nullToEmpty(TimeFormatter.formatFullDate(context, Long.parseLong(createtime))));	
			}
			contentText.setText(StringUtils.nullToEmpty(content));
			commentRoot.setOnLongClickListener(new DetailLongClickListener(fromMobile, position, tagID));
			commentRoot.setOnClickListener(new ReplyClickListener(position, tagID));
			nameText.setOnClickListener(new ProfileClickListener(fromMobile, name));
		}
	}
	
	/**
	 * 回复删除菜单
	 * @param mobile
	 * @param position
	 */
	private void showDeleteMenu(String mobile,final int position,final String tagID) {
		// For the user's own comment, item 0 copies the displayed text and item 1 asks the
		// callback to delete by position and tagID. For someone else's comment, the menu offers
		// copy only.
		if (mobile.equals(AccountData.getInstance().getBindphonenumber())) {
			final String[] items = {context.getResources().getString(R.string.fc_del_dynamic_copy),context.getResources().getString(R.string.fc_message_detele)};
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								ClipboardUtil.copyText(context, contentText.getText().toString());
							}else if (which==1) {
								callback.deleteComment(position,tagID);
							}
						}
					}).show();
		}else
		{
			final String[] items = {context.getResources().getString(R.string.fc_del_dynamic_copy)};
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ClipboardUtil.copyText(context, contentText.getText().toString());
						}
					}).show();
		}
		
	}
	/**
	 * 回复评论
	 */
	private void showReplyMenu(final int  position,final String tagID)
	{
		// Reads the field mobile, i.e. the commenter from the last bind. Reply is offered only on
		// other people's comments; on one's own comment the single item copies the text.
		if (!mobile.equals(AccountData.getInstance().getBindphonenumber())) {
			final String[] items = {context.getResources().getString(R.string.fc_del_dynamic_reply)};
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.onReplyStart();
							// onReplyStart runs even when position is -1, but replyComment is
							// skipped in that case.
							if (position!=-1) {
								callback.replyComment(position,tagID);
							}
						}
					}).show();
		}else
		{
			final String[] items = {context.getResources().getString(R.string.fc_del_dynamic_copy)};
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ClipboardUtil.copyText(context, contentText.getText().toString());
						}
					}).show();
		}
	}
	
	/**
	 * Carries the position and tagID captured at bind time into showReplyMenu. It defaults to
	 * position -1, which suppresses replyComment.
	 */
	public class ReplyClickListener implements View.OnClickListener {
		int position = -1;
		String tagID="";
		public ReplyClickListener(int position,String tagID) {
			this.position = position;
			this.tagID=tagID;
		}
	
		public void onClick(View v) {
			showReplyMenu(position,tagID);
		}
	
	}
	
	/**
	 * Long-press counterpart that also takes the commenter's mobile, so showDeleteMenu can check
	 * ownership.
	 */
	public class DetailLongClickListener implements View.OnLongClickListener {
		int position = -1;
		String mobile="";
		String tagID="";
		public DetailLongClickListener(String mobile,int position,String tagID) {
			this.mobile=mobile;
			this.position = position;
			this.tagID=tagID;
		}
		
		public boolean onLongClick(View v) {
			showDeleteMenu(mobile,position,tagID);
			// Returning true consumes the long press, so no click follows to open the reply menu.
			return true;
		}
	
	}
	public class ProfileClickListener implements View.OnClickListener {
		String mobile = "";
		String name = "";

		public ProfileClickListener(String mobile, String name) {
			this.mobile = mobile;
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// Does nothing unless both mobile and name are non-empty. For example, a reply-name
			// link bound with an empty replyname ignores taps.
			if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(name)) {
				return;
			}
			// Only the mobile reaches the launcher; the name is used only in the emptiness check
			// above.
			PersonInfoData infoData = new PersonInfoData();
			infoData.mobile = mobile;
			infoData.name = name;
			ContactDetailLauncher.openDetailByMobile(context,
					infoData.mobile);
		}
	}
}
