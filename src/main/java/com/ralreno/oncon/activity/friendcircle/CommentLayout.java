/*
 * Renders one comment as a single line of text in a post's comment list, either "name: text" or
 * name, reply label, "target: text", with the names as clickable spans. bind composes the text
 * into one TextView. It attaches a click listener that opens a reply-or-copy menu and a long-click
 * listener that opens a copy-or-delete menu. The name spans open contact pages, and a long press
 * tags the view so the span click raised by the same touch is ignored once. Menu choices reach the
 * activity through the CommentCallback, together with the list position given at construction.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonInfoData;

import unnamed.AppConfig2;
import unnamed.ImUtils;
import unnamed.ClipboardUtil;
import unnamed.ContactDetailLauncher;
import unnamed.StringUtils;

/**
 * 评论布局信息及点击操作
 */
public class CommentLayout extends LinearLayout {
	private Context context;
	/**
	 * Set only by the three-argument constructor, like position. Rows built from XML have a null
	 * callback and position 0.
	 */
	private FriendCircleActivity.CommentCallback callback;
	private int position;
	private TextView contentView;
	/**
	 * Comment body. The copy actions put this on the clipboard, not the displayed line with names.
	 */
	private String replyText;
	private String replyContent;
	private String replyName;
	private String ownerMobile;

	public CommentLayout(Context context,
			FriendCircleActivity.CommentCallback callback, int position) {
		super(context);
		this.context = context;
		this.callback = callback;
		this.position = position;
		initViews();
	}

	public CommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public CommentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.fc_comment_item,
				this);
		contentView = (TextView) findViewById(R.id.com_TV);
	}

	/**
	 * Null or empty replyName, replyContent and replyText are first turned into "", so the span
	 * lengths and concatenations below never see null.
	 */
	public void bind(String replyName, String replyText, String ownerMobile,
			String tagID, String flag, String replyContent, String replyMobile) {
		this.ownerMobile = ownerMobile;
		this.replyName = replyName;
		this.replyText = replyText;
		this.replyContent = replyContent;
		if (TextUtils.isEmpty(replyName)) {
			this.replyName = "";
		}
		if (TextUtils.isEmpty(replyContent)) {
			this.replyContent = "";
		}
		if (TextUtils.isEmpty(replyText)) {
			this.replyText = "";
		}
		// Example with flag "1", replyName "A", replyContent "B" and replyText "hi": the view
		// shows A, then the reply label, then "B: hi". A links to ownerMobile and B links to
		// replyMobile. Any other flag gives "A: hi".
		if ("1".equals(flag)) {
			contentView.setVisibility(View.VISIBLE);
			SpannableString ss = new SpannableString(this.replyName);
			ss.setSpan(new NoLineURLSpan(ownerMobile, this.replyName), 0,
					this.replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// append adds to whatever the TextView already holds, so a second bind on the same
			// instance shows both results one after the other.
			contentView.append(ss);
			contentView.append(getResources().getString(
					R.string.fc_del_dynamic_reply));
			SpannableString ss2 = new SpannableString(this.replyContent);
			ss2.setSpan(new NoLineURLSpan(replyMobile, this.replyContent), 0,
					this.replyContent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			contentView.append(ss2);
			contentView.append(": " + this.replyText);
			// LinkMovementMethod delivers taps to the NoLineURLSpan.onClick handlers. Without it,
			// the names would be plain coloured text.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setOnClickListener(new CommentClickListener(position,
					tagID));
			contentView.setOnLongClickListener(new CommentLongClickListener(
					ownerMobile, position, tagID));
		} else {
			contentView.setVisibility(View.VISIBLE);
			SpannableString ss = new SpannableString(this.replyName);
			ss.setSpan(new NoLineURLSpan(ownerMobile, this.replyName), 0,
					this.replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			contentView.append(ss);
			contentView.append(": " + this.replyText);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setOnLongClickListener(new CommentLongClickListener(
					ownerMobile, position, tagID));
			contentView.setOnClickListener(new CommentClickListener(position,
					tagID));
		}
	}

	public class CommentLongClickListener implements View.OnLongClickListener {
		int position = -1;
		String mobile = "";
		String replyID = "";

		public CommentLongClickListener(String mobile, int position,
				String replyID) {
			this.mobile = mobile;
			this.position = position;
			this.replyID = replyID;
		}

		public boolean onLongClick(View v) {
			try {
				// The non-null tag tells NoLineURLSpan.onClick to skip the click this same touch
				// produces on release, so a long press on a name opens only the menu.
				v.setTag("tag");
				// Clears the selection that LinkMovementMethod placed on the touched span.
				Selection.removeSelection((Spannable) ((TextView) v).getText());
				showDeleteMenu(mobile, position, replyID);
			} catch (Throwable e) {
				Log.d(AppConfig2.logTag, e.getMessage(), e);
			}
			return true;
		}

	}

	public class CommentClickListener implements View.OnClickListener {
		int position = -1;
		String replyID = "";

		public CommentClickListener(int position, String replyID) {
			this.position = position;
			this.replyID = replyID;
		}

		public void onClick(View v) {
			try {
				// Throwables raised while building the menu are logged instead of propagating into
				// the view's touch handling.
				showReplyMenu(position, replyID);
			} catch (Throwable e) {
				Log.d(AppConfig2.logTag, e.getMessage(), e);
			}
		}

	}

	/**
	 * The URL handed to URLSpan is the name, but onClick is overridden, so it is never opened as a
	 * link. The mobile and name choose the contact page instead.
	 */
	class NoLineURLSpan extends URLSpan {
		String mobile;
		String name;

		public NoLineURLSpan(String mobile, String name) {
			super(name);
			this.mobile = mobile;
			this.name = name;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the span in the link colour and without an underline.
			ds.setColor(getResources().getColor(R.color.friendc_textlink_color));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			try {
				// Consumes the tag set by a long press: the first click after it is dropped and
				// the tag is cleared, so the next tap works normally.
				if (widget.getTag() != null) {
					widget.setTag(null);
					return;
				}

				if (StringUtils.isEmpty(mobile)
						|| StringUtils.isEmpty(name)) {
					return;
				}

				PersonInfoData infoData = new PersonInfoData();
				infoData.mobile = mobile;
				infoData.name = name;
				infoData.isFriendCircle = true;
				// The number is normalized before lookup. The PersonInfoData, including
				// isFriendCircle, is built, but only its mobile is passed on.
				ContactDetailLauncher.openDetailByMobile(getContext(), ImUtils
						.normalizePhoneNumber(infoData.mobile));
			} catch (Throwable e) {
				Log.d(AppConfig2.logTag, e.getMessage(), e);
			}
		}

	}

	private void showDeleteMenu(String mobile, final int position,
			final String replyID) {
		try {
			// For the user's own comment, item 0 copies replyText and item 1 asks the callback to
			// delete by position and replyID. Otherwise the menu offers copy only. Any Throwable
			// here is logged and no menu appears.
			if (mobile.equals(AccountData.getInstance().getBindphonenumber())) {
				final String[] items = {
						context.getResources().getString(
								R.string.fc_del_dynamic_copy),
						context.getResources().getString(
								R.string.fc_message_detele) };
				new AlertDialog.Builder(context).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									ClipboardUtil.copyText(context, replyText);
								} else if (which == 1) {
									callback.deleteComment(position, replyID);
								}
							}
						}).show();
			} else {
				final String[] items = { context.getResources().getString(
						R.string.fc_del_dynamic_copy) };
				new AlertDialog.Builder(context).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ClipboardUtil.copyText(context, replyText);
							}
						}).show();
			}

		} catch (Throwable e) {
			Log.d(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	/**
	 * 回复评论
	 * 
	 * @param position
	 * @param replyID
	 */
	private void showReplyMenu(final int position, final String replyID) {
		// Compares the ownerMobile from bind with the account's bound number. Reply calls
		// onReplyStart and then replyComment without checking position; for one's own comment, the
		// only item copies replyText.
		if (!this.ownerMobile
				.equals(AccountData.getInstance().getBindphonenumber())) {
			final String[] items = { context.getResources().getString(
					R.string.fc_del_dynamic_reply) };
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							callback.onReplyStart();
							callback.replyComment(position, replyID);
						}
					}).show();
		} else {
			final String[] items = { context.getResources().getString(
					R.string.fc_del_dynamic_copy) };
			new AlertDialog.Builder(context).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ClipboardUtil.copyText(context, replyText);
						}
					}).show();
		}
	}
}
