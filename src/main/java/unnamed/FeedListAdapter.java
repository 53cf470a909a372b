/*
 * Binds feed entries (BlogItem) to list rows. Each row shows the poster's avatar, name and sex
 * icon, either plain text or a share card, a picture grid, the time, the location, comments and
 * likes. getView reuses rows through a ViewHolder kept in the view tag and attaches per-row
 * listeners that open web pages, the location screen, the comment/like popup, the copy dialog and
 * the delete confirmation. Deleting runs from DeleteClickListener through a confirmation dialog to
 * deleteFeed, which removes the entry from the shared feedItems list on success and reports the
 * outcome to the handler as message 18 or 19. The expand or collapse state of long text is kept on
 * each item's expanded field.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.LocationQueryActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.activity.friendcircle.CommentLayout;
import com.ralreno.oncon.activity.friendcircle.Fc_shareToFriends;
import com.ralreno.oncon.activity.friendcircle.FeedLikeUserLayout;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.MemberHelper;
import com.ralreno.oncon.widget.LineBreaksTextView;
import com.ralreno.oncon.widget.MsgRoundAngleImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 动态情景列表adapter
 */
public class FeedListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources, start activities and build dialogs, both here and in
	 * the inner listener classes.
	 */
	public Context context;
	public LayoutInflater inflater;
	/**
	 * The constructor stores the caller's list reference without copying it, so removals made by
	 * deleteFeed change the caller's list too. A null list is reported as empty by getCount.
	 */
	public ArrayList<BlogItem> feedItems;
	/**
	 * Replaced each time a row with pictures is bound, so it refers to the grid adapter of the
	 * most recently bound such row.
	 */
	public PicGridAdapter picAdapter;

	/**
	 * Turns a mobile number into a display name for the poster, for commenters, for reply targets
	 * and for likers.
	 */
	private ChatNameResolver emojiParser;
	/**
	 * Maps a mobile number to a sex code. It is loaded once in the constructor, so member changes
	 * made later are not seen by this adapter.
	 */
	private LinkedHashMap<String, String> sexMobileMap;
	private MemberHelper memberHelper;

	/**
	 * Handed to each CommentLayout and CommentClickListener together with the row position.
	 */
	public FriendCircleActivity.FeedCallback callback;
	private NetworkInfoHelper feedManager;
	private ApiCallbackHolder feedOperator;
	/**
	 * Receives the delete outcome: message 18 after a successful removal and 19 for any failure.
	 */
	private Handler handler;

	/**
	 * Reads the name resolver from the session manager and loads the sex map through a
	 * MemberHelper built for the logged-in username, so that data is fetched once here rather than
	 * for each row.
	 */
	public FeedListAdapter(Context context,
			ArrayList<BlogItem> feedItems,
			NetworkInfoHelper feedManager,
			ApiCallbackHolder feedOperator,
			Handler handler,
			FriendCircleActivity.FeedCallback callback) {
		this.context = context;
		this.feedItems = feedItems;
		this.callback = callback;
		this.feedManager = feedManager;
		this.feedOperator = feedOperator;
		this.handler = handler;
		this.emojiParser = ChatSessionManager.getInstance().getContactHelper();
		memberHelper = new MemberHelper(AccountData.getInstance().getUsername());
		sexMobileMap = memberHelper.findAllSexAndMobile();
	}
	
	@Override
	public int getCount() {
		return feedItems == null ? 0 : feedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return feedItems == null ? null : feedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not stable after an entry is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convetView, ViewGroup v) {
		View view = null;
		final ViewHolder viewHolder;
		if (convetView == null) {
			// View lookups run only when a new row is inflated. Their results are cached in the
			// holder, which is stored as the view's tag for later reuse.
			view = LayoutInflater.from(context)
					.inflate(R.layout.fc_activity_friendcircle_item, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (MsgRoundAngleImageView) view
					.findViewById(R.id.fc_item_avatar);
			viewHolder.username = (TextView) view
					.findViewById(R.id.fc_item_username);
			viewHolder.contentText = (LineBreaksTextView) view
					.findViewById(R.id.fc_item_txtContent);
			viewHolder.showFullText = (TextView) view
					.findViewById(R.id.fc_item_show_full_txt);
			viewHolder.gridView = (GridView) view
					.findViewById(R.id.fc_item_gridview);
			viewHolder.time = (TextView) view.findViewById(R.id.fc_item_time);
			viewHolder.deleteText = (TextView) view
					.findViewById(R.id.fc_item_delete);
			viewHolder.commentOrUpPopup = (TextView) view
					.findViewById(R.id.fc_item_commentANDup_popup);
			viewHolder.commentLayout = (LinearLayout) view
					.findViewById(R.id.fc_item_comment_ll);
			viewHolder.upLayout = (FeedLikeUserLayout) view
					.findViewById(R.id.fc_item_up_ll);
			viewHolder.itemLayout = (LinearLayout) view
					.findViewById(R.id.fc_item_layout);
			viewHolder.shareLayout = (Fc_shareToFriends) view.findViewById(R.id.fc_share_layout);
			viewHolder.shareTv = (TextView) view.findViewById(R.id.share_tv);
			viewHolder.typeIv = (ImageView) view.findViewById(R.id.type_iv);
			viewHolder.fromTv = (TextView) view.findViewById(R.id.fc_item_from);
			viewHolder.sexIv = (ImageView) view.findViewById(R.id.fc_item_sex);
			viewHolder.locationTv = (TextView) view.findViewById(R.id.location);
			view.setTag(viewHolder);
		} else {
			view = convetView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Read directly from feedItems, so position must be valid for the list as it is now.
		final BlogItem item = feedItems.get(position);
		String name = "";
		String sex = "";
		if (!StringUtils.isEmpty(item.mobile)) {
			name = emojiParser.resolveName(item.mobile, true, false);
		}

		if (!StringUtils.isEmpty(item.mobile)) {
			viewHolder.avatar.bind(item.mobile, name);
		}

		if (!StringUtils.isEmpty(item.mobile)) {
			if (!StringUtils.isEmpty(name)) {
				// The profile click listener is attached only when the number resolves to a name.
				// Otherwise the raw mobile number is shown as the name.
				viewHolder.username.setText(name);
				ProfileClickListener profileClickListener = new ProfileClickListener(
						context, name, item.mobile);
				profileClickListener.extra = item.profileExtra;
				viewHolder.username.setOnClickListener(profileClickListener);
			} else {
				viewHolder.username.setText(item.mobile);
			}
			viewHolder.username.setTextColor(context.getResources().getColor(
                    R.color.friendc_textlink_color));
			// 联系人性别
			sex = sexMobileMap.get(item.mobile);
			// Sex codes from the member table: "0" shows the female icon, "1" the male icon. Any
			// other value hides the icon.
			if ("0".equals(sex)) {
                viewHolder.sexIv.setVisibility(View.VISIBLE);
				viewHolder.sexIv.setImageResource(R.drawable.ic_female);
			} else if ("1".equals(sex)) {
                viewHolder.sexIv.setVisibility(View.VISIBLE);
				viewHolder.sexIv.setImageResource(R.drawable.ic_male);
			} else {
				viewHolder.sexIv.setVisibility(View.GONE);
			}
		}

		// sourceType selects the source icon, while item.type selects between a forwarded entry
		// and a normal one.
		String type = item.sourceType;

		// 转发
		if ("2".equals(StringUtils.nullToEmpty(item.type))) {
			viewHolder.typeIv.setVisibility(View.VISIBLE);
			viewHolder.shareTv.setVisibility(View.VISIBLE);
			viewHolder.shareLayout.setVisibility(View.VISIBLE);
			viewHolder.contentText.setVisibility(View.GONE);
			viewHolder.showFullText.setVisibility(View.GONE);
			viewHolder.shareLayout.bindShare(item.content, item.shareImage, item.shareTitle, item.shareUrl, item.sourceId);
			
			// The source icon appears only when the running app's package name equals this
			// literal. Under any other package name the icon is hidden.
			if("com.myyule.android".equals(context.getPackageName())){
				if("blog".equals(type)){
					viewHolder.typeIv.setImageResource(R.drawable.m_domain_type);
					viewHolder.fromTv.setVisibility(View.GONE);
				}else if("clubSubject".equals(type)){
					viewHolder.typeIv.setImageResource(R.drawable.m_club_type);
					viewHolder.fromTv.setVisibility(View.VISIBLE);
					String clubName = item.club!=null?item.club.name:"";
					viewHolder.fromTv.setText(StringUtils.nullToEmpty(clubName));
					viewHolder.fromTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A null club, which the label above allows for, leaves the click
							// without effect.
							if(item.club == null) return;
							String params = item.club.url;
							String clubId = item.club.id;
							// The club's own URL is preferred, and the literal text "null" counts
							// as missing. Otherwise the page is built from LogTags.clubUrl plus
							// the club id. If both are empty, the click does nothing.
							if(!StringUtils.isEmpty(params) && !params.equalsIgnoreCase("null")){
								Intent intent2 = new Intent(context, WebViewActivity.class);
								intent2.putExtra("url", params);
								context.startActivity(intent2);
								return;
							}
							if(!StringUtils.isEmpty(clubId)){
								Intent intent2 = new Intent(context, WebViewActivity.class);
								intent2.putExtra("url", LogTags.clubUrl+clubId);
								context.startActivity(intent2);
								return;
							}
						}
					});
				}else{
					viewHolder.typeIv.setVisibility(View.GONE);
				}
			}else{
				viewHolder.typeIv.setVisibility(View.GONE);
			}
		}else{
			// Normal entry: the share card and share label are hidden. The type icon is made
			// visible here and may be hidden again below, depending on the package name and the
			// source type.
			viewHolder.shareLayout.setVisibility(View.GONE);
			
			viewHolder.typeIv.setVisibility(View.VISIBLE);
			viewHolder.shareTv.setVisibility(View.GONE);
			if("com.myyule.android".equals(context.getPackageName())){
				if("blog".equals(type)){
					viewHolder.typeIv.setImageResource(R.drawable.m_domain_type);
					viewHolder.fromTv.setVisibility(View.GONE);
				}else if("clubSubject".equals(type)){
					viewHolder.typeIv.setImageResource(R.drawable.m_club_type);
					viewHolder.fromTv.setVisibility(View.VISIBLE);
					String clubName = item.club!=null?item.club.name:"";
					viewHolder.fromTv.setText(StringUtils.nullToEmpty(clubName));
					// Same club-link behaviour as the listener in the forwarded branch.
					viewHolder.fromTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(item.club == null) return;
							String params = item.club.url;
							String clubId = item.club.id;
							if(!StringUtils.isEmpty(params) && !params.equalsIgnoreCase("null")){
								Intent intent2 = new Intent(context, WebViewActivity.class);
								intent2.putExtra("url", params);
								context.startActivity(intent2);
								return;
							}
							if(!StringUtils.isEmpty(clubId)){
								Intent intent2 = new Intent(context, WebViewActivity.class);
								intent2.putExtra("url", LogTags.clubUrl+clubId);
								context.startActivity(intent2);
								return;
							}
						}
					});
				}else{
					viewHolder.typeIv.setVisibility(View.GONE);
				}
			}else{
				viewHolder.typeIv.setVisibility(View.GONE);
			}
		}

		// Text is shown only when the entry has no share URL and has non-empty content.
		// displayContent is preferred, and content is the fallback, so content "hi" with an empty
		// displayContent shows "hi".
		if(StringUtils.isEmpty(item.shareUrl) && !StringUtils.isEmpty(item.content)){
			try{
				viewHolder.contentText.setVisibility(View.VISIBLE);				
				// This local named context shadows the field and holds the text, so the long-click
				// listener copies the displayed text.
				String context = TextUtils.isEmpty(item.displayContent)?StringUtils.nullToEmpty(item.content):item.displayContent;
				viewHolder.contentText.setMessage(context);
				viewHolder.contentText.setOnLongClickListener(new CopyLongClickListener(context));
			}catch(Exception ex){
				// Any failure in setting the message is only logged, and the text view stays
				// visible.
				ex.printStackTrace();
			}
		}else{
			viewHolder.contentText.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(item.time)) {
			// item.time must parse as a long, because Long.valueOf is not guarded here.
			viewHolder.time.setText(TimeFormatter.formatRelativeTime(context,
					Long.valueOf(item.time)));
		}

		// A feed with a null mobile is never treated as the user's own.
		if (item.mobile != null && item.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
			viewHolder.deleteText.setVisibility(View.VISIBLE);
			viewHolder.deleteText.setOnClickListener(new DeleteClickListener(
					context, item.id,position));
		} else {
			viewHolder.deleteText.setVisibility(View.GONE);
		}

		if (item.images == null || item.images.size() == 0) {
			viewHolder.gridView.setVisibility(View.GONE);
		} else {
			viewHolder.gridView.setVisibility(View.VISIBLE);
			// 根据图片行数修改gridview高度
			int height;
			// A single image uses wrap-content height. Otherwise the height is 112dp per row of
			// three, so 5 images give 2 rows and 224dp.
			if (item.images.size() == 1) {
				height = LinearLayout.LayoutParams.WRAP_CONTENT;
			} else {
				int rowCount = getRowCount(item.images.size());
				height = DensityUtil.dip2px(context, 112 * rowCount);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, height);
			// A transparent selector removes the grid's press highlight.
			viewHolder.gridView.setSelector(new ColorDrawable(0));
			viewHolder.gridView.setLayoutParams(layoutParams);
			picAdapter = new PicGridAdapter(context, item.images);
			// A non-empty picClickFlag makes the pictures clickable. An empty or null flag
			// disables clicks.
			if(StringUtils.isEmpty(item.picClickFlag)){
				picAdapter.setClickable(false);
			}else{
				picAdapter.setClickable(true);
			}
			viewHolder.gridView.setAdapter(picAdapter);
		}
		// The item-click listener is set even when the grid is hidden.
		viewHolder.gridView.setOnItemClickListener(new PicClickListener(
				context, item));

		// The location row is shown only when it has text. A click passes the longitude, latitude
		// and address to LocationQueryActivity.
		if(item.location != null && !TextUtils.isEmpty(item.location.locationContent)){
			viewHolder.locationTv.setVisibility(View.VISIBLE);
			viewHolder.locationTv.setText(item.location.locationContent);
			viewHolder.locationTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, LocationQueryActivity.class);
					intent.putExtra("LONGITUDE", item.location.longitude);
					intent.putExtra("LATITUDE", item.location.latitude);
					intent.putExtra("ADDRESS",item.location.locationContent);
					context.startActivity(intent);
				}
			});
		}else{
			viewHolder.locationTv.setVisibility(View.GONE);
		}

		final ArrayList<BlogComment> commentItems = item.comments;

		final ArrayList<BlogLike> likeItems = item.likes;

		// 评论内容
		viewHolder.commentLayout.removeAllViews();

		// The comment block and the like block each decide whether itemLayout is visible. A null
		// comment list hides it here, but the like block below may show it again.
		if (commentItems != null) {
			String mobile1 = "";
			String name1 = "";
			if (commentItems.size() > 0) {
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
				viewHolder.commentLayout.setVisibility(View.VISIBLE);
			} else {
				if (likeItems == null
						|| (likeItems != null && likeItems.size() == 0)) {
					viewHolder.itemLayout.setVisibility(View.GONE);
				}
				viewHolder.commentLayout.setVisibility(View.GONE);
			}
			// Walks from the last comment to the first, so the views are added in reverse list
			// order.
			for (int i = commentItems.size() - 1; i >= 0; i--) {
				if (!StringUtils.isEmpty(commentItems.get(i).mobile)) {

					String name2 = emojiParser.resolveName(commentItems.get(i).mobile,
							true, false);
					// name1 and mobile1 are set for each comment; a comment without a reply
					// target is bound with empty values.
					if (!StringUtils.isEmpty(commentItems.get(i).replyMobile)) {
						mobile1 = commentItems.get(i).replyMobile;
						name1 = emojiParser.resolveName(commentItems.get(i).replyMobile,
								true, false);
					} else {
						mobile1 = "";
						name1 = "";
					}

					// 评论
					if (!StringUtils.isEmpty(name2)) {
						try {
							CommentLayout commentLayout = new CommentLayout(
									context, callback, position);
							commentLayout.bind(name2, commentItems.get(i).content,
									StringUtils.nullToEmpty(commentItems.get(i).mobile),
									StringUtils.nullToEmpty(commentItems.get(i).id),
									commentItems.get(i).replyId, name1, mobile1);
							viewHolder.commentLayout.addView(commentLayout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else {
			viewHolder.itemLayout.setVisibility(View.GONE);
		}

		// 创建inflater
		inflater = LayoutInflater.from(context);
		// Set when the bound phone number is among the likers, and passed to the comment/like
		// popup listener.
		boolean upped = false;

		// 赞
		if (likeItems != null) {
			if (likeItems.size() > 0) {
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
				viewHolder.upLayout.setVisibility(View.VISIBLE);
			} else {
				if (commentItems == null
						|| (commentItems != null && commentItems.size() == 0)) {
					viewHolder.itemLayout.setVisibility(View.GONE);
				}
				viewHolder.upLayout.setVisibility(View.GONE);
			}

			String name2 = "";
			boolean flag = true;
			String text = "";
			// Clears the names left from the row's previous feed before appending this feed's
			// likers.
			viewHolder.upLayout.clearText();
			for (int i = likeItems.size() - 1; i >= 0; i--) {
				if (!StringUtils.isEmpty(likeItems.get(i).mobile)) {
					name2 = emojiParser.resolveName(likeItems.get(i).mobile, true,
							false);
					if (!StringUtils.isEmpty(name2)) {
						text += name2;

						// Likers are appended in reverse list order, so index 0 comes last and is
						// the only one appended with false as the final argument.
						if (i == 0) {
							viewHolder.upLayout.appendUser(name2, likeItems.get(i).upId,
									likeItems.get(i).mobile, false);
						} else {
							viewHolder.upLayout.appendUser(name2, likeItems.get(i).upId,
									likeItems.get(i).mobile, true);
						}
					}

					// flag stops the check after the first liker that matches the user's bound
					// phone number.
					if (flag) {
						if (AccountData.getInstance().getBindphonenumber()
								.equals(likeItems.get(i).mobile)) {
							upped = true;
							flag = false;
						}
					}
				}
			}

			// The like section stays visible only if at least one liker's name resolved. This
			// overrides the size-based visibility set above.
			if (!StringUtils.isEmpty(text)) {
				viewHolder.upLayout.setVisibility(View.VISIBLE);
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.upLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.upLayout.setVisibility(View.GONE);
		}

		final boolean upped1 = upped;
		CommentClickListener commentListener = new CommentClickListener(context,
				callback, position, item.id, upped1);

		viewHolder.commentOrUpPopup.setOnClickListener(commentListener);
		// The pre-draw listener measures the line count once the text is laid out. If there are
		// more than 5 lines, it limits the text to 5 and shows the expand link. It then removes
		// itself, so it runs once per bind. Each bind resets expanded to false, so a row bound
		// again after scrolling starts collapsed.
		ViewTreeObserver vto = viewHolder.contentText.getViewTreeObserver();
		viewHolder.showFullText.setText(R.string.expand);
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int line = viewHolder.contentText.getLineCount();
				if (line > 5) {
					viewHolder.showFullText.setVisibility(View.VISIBLE);
					viewHolder.contentText.setMaxLines(5);
					viewHolder.contentText.requestLayout();
					item.expanded = false;
				} else {
					viewHolder.showFullText.setVisibility(View.GONE);
					item.expanded = false;
				}
				viewHolder.contentText.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// Toggles between 5 lines and unlimited lines, based on item.expanded. It writes the new
		// state through feedItems.get(position), which is the same object as long as the list has
		// not changed.
		viewHolder.showFullText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.expanded) {
					viewHolder.contentText.setMaxLines(5);
					viewHolder.contentText.requestLayout();
					feedItems.get(position).expanded =false;
					viewHolder.showFullText.setText(R.string.expand);
				} else {
					viewHolder.contentText.setMaxLines(Integer.MAX_VALUE);
					viewHolder.contentText.requestLayout();
					feedItems.get(position).expanded =true;
					viewHolder.showFullText.setText(R.string.shrink);
				}
			}
		});

		return view;
	}

	/**
	 * Sends the delete request for requestID with the user's bound phone number. Result code "0"
	 * removes the entry at position and sends 18. A null result, a null code, any other code, or
	 * an exception while sending the request sends 19. The adapter itself never calls
	 * notifyDataSetChanged, so the handler's receiver has to refresh the list.
	 */
	public void deleteFeed(String requestID, final int position) {
		try {
			new AsyncRequester(context, new AsyncRequester.DeleteCallback() {
						@Override
						public void finish(ApiResult apiResult) {
							if (apiResult != null
									&& apiResult.getCode() != null) {
								if (apiResult.getCode().equals("0")) {
									Message msg = new Message();
									// Removes by the index captured when the row was bound, not by
									// the feed id.
									feedItems.remove(position);
									msg.what = 18;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(19);
								}
							} else {
								handler.sendEmptyMessage(19);
							}
						}
					})
					.uploadAttachment(StringUtils.nullToEmpty(requestID),
							AccountData.getInstance()
									.getBindphonenumber());
		} catch (Exception e) {
			e.getStackTrace();
			handler.sendEmptyMessage(19);
		}
	}

	/**
	 * Caches one row's child views, so getView can skip findViewById when it reuses a row.
	 */
	static class ViewHolder {
		MsgRoundAngleImageView avatar;
		TextView username;
		LineBreaksTextView contentText;
		TextView showFullText;
		GridView gridView;
		TextView time;
		TextView deleteText;
		TextView commentOrUpPopup;
		LinearLayout commentLayout;
		FeedLikeUserLayout upLayout;
		LinearLayout itemLayout;
		Fc_shareToFriends shareLayout;
		TextView shareTv;
		ImageView typeIv;
		ImageView sexIv;
		TextView fromTv;
		TextView locationTv;
	}

	/**
	 * Returns count divided by 3, rounded up. For example, 7 gives remainder 1, so 2 + 1 = 3 rows,
	 * and 6 gives 2 rows. A count of 0 gives 0.
	 */
	private int getRowCount(int count) {
		int u = count % 3;
		int r = 0;
		if (u == 0) {
			r = count / 3;
		} else if (u > 0) {
			r = count / 3 + 1;
		}
		return r;
	}

	/**
	 * Captures the feed id and row position at bind time. Only the dialog's positive button goes
	 * on to deleteFeed, and the negative button just closes the dialog.
	 */
	public class DeleteClickListener implements View.OnClickListener {
		private Context context;
		private String feedId;
		private int position;
		
		public DeleteClickListener(Context context, String feedId, int position){
			this.context = context;
			this.feedId = feedId;
			this.position = position;
		}
		
		public void onClick(View v) {
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.memo))
											.setPositiveButton(context.getString(R.string.fc_confirm),
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int button) {
															dialog.dismiss();
															deleteFeed(feedId, position);
														}
													})
											.setNegativeButton(context.getString(R.string.fc_cancel), null)
											.setMessage(context.getString(R.string.fc_delete_dynamic))
											.show();
			return;
		}
	}
	
	/**
	 * The constructor parameter named context carries the text to copy. onLongClick returns false,
	 * so the long click is not reported as consumed.
	 */
	public class CopyLongClickListener implements View.OnLongClickListener{
		
		private String text;
		
		public CopyLongClickListener(String context){
			text = context;
		}
		
		@Override
		public boolean onLongClick(View v) {
			showCopyDialog(text);
			return false;
		}
		
	}
	
	/**
	 * Shows a one-item list dialog. Choosing the item copies the text through ClipboardUtil.
	 */
	private void showCopyDialog(final String text){
		
		String[] items = {context.getResources().getString(R.string.fc_del_dynamic_copy)};
		new AlertDialog.Builder(context)
		.setItems(items, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClipboardUtil.copy(context, text);
			}
		}).show();
		
	}

}
