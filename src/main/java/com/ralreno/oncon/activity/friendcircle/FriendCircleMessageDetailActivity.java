/*
 * Shows one friend-circle post, passed in the launching intent's "dynamic" extra, with its author,
 * text or share card, images, time, comments and likes, and lets the user comment, reply, like,
 * delete the post or delete comments. onCreate binds the views and reads the post in findViews,
 * then refreshDetail rebuilds every section from the BlogItem held in dynamic. Server requests
 * report back only by sending codes to messageHandler, whose cases edit dynamic's comment and like
 * lists in place and then send message 5, which calls refreshDetail again. Objects given this
 * activity call back through the FriendCircleActivity.CommentListener methods to change the send
 * button's reply target, ask for the keyboard, delete comments or change the like.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

import unnamed.ApiCallbackHolder;
import unnamed.AsyncRequester;
import unnamed.BlogComment;
import unnamed.BlogItem;
import unnamed.BlogLike;
import unnamed.ChatSessionManager;
import unnamed.ClipboardUtil;
import unnamed.CommentClickListener;
import unnamed.ContactNameResolver;
import unnamed.DensityUtil;
import unnamed.FriendCircleApi;
import unnamed.HtmlUtil;
import unnamed.NetworkInfoHelper;
import unnamed.PicClickListener;
import unnamed.PicGridAdapter;
import unnamed.ProfileClickListener;
import unnamed.ServiceResult;
import unnamed.StringUtils;
import unnamed.TimeFormatter;

/**
 * classname: FriendCircleMessageDetailActivity<br/>
 * describe: 动态消息详情页面<br/>
 */
public class FriendCircleMessageDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        FriendCircleActivity.CommentListener {
    private LinearLayout detailLayout;

    private LinearLayout shareLayout;
    private TextView shareTextView;


    private TextView usernameView;
    private TextView contentView;
    private TextView timeView;
    private TextView deleteView;
    private GridView imageGrid;
    private LinearLayout commentLayout;
    private LinearLayout likeLayout;
    private TextView commentPopupView;
    private EditText commentInput;
    private Button sendButton;
    private BlogItem dynamic = null;
    private NetworkInfoHelper loadingHelper;
    private ContactNameResolver resolver;
    private FriendCircleApi shareHelper;
    private HeadImageView avatarImage;


    /**
     * The order matters: the layout must be set before findViews looks up views, and findViews
     * must fill dynamic and the view fields before refreshDetail reads them. onResume sends
     * message 5 afterwards, so the page is drawn again right after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        initEvents();
        findViews();
        refreshDetail();
        initExtras();
    }

    public void initLayout() {
        setContentView(R.layout.fc_activity_friendcircle_detailmessage);
    }

    public void findViews() {
        avatarImage = (HeadImageView) findViewById(R.id.fc_item_avatar);
        usernameView = (TextView) findViewById(R.id.fc_item_username);
        contentView = (TextView) findViewById(R.id.fc_item_txtContent);
        imageGrid = (GridView) findViewById(R.id.fc_item_gridview);
        timeView = (TextView) findViewById(R.id.fc_item_time);
        deleteView = (TextView) findViewById(R.id.fc_item_delete);
        commentLayout = (LinearLayout) findViewById(R.id.fc_item_comment_ll);
        likeLayout = (LinearLayout) findViewById(R.id.fc_item_up_ll);
        commentPopupView = (TextView) findViewById(R.id.fc_item_commentANDup_popup);
        detailLayout = (LinearLayout) findViewById(R.id.fc_item_layout);
        commentInput = (EditText) findViewById(R.id.friendcircle_comment_rl_et);
        sendButton = (Button) findViewById(R.id.friendcircle_comment_rl_btn);

        shareLayout = (LinearLayout) findViewById(R.id.fc_share_layout);
        shareTextView = (TextView) findViewById(R.id.share_tv);
        // Until a comment view picks a reply target, the send button posts a top-level comment; -1
        // and an empty name are the same values that message 1 restores after a successful send.
        sendButton.setOnClickListener(new ReplyClickListener(-1, ""));
        // This resolver is used for the comment and like names in refreshDetail; the author name
        // is resolved by a separate instance.
        resolver = ChatSessionManager.getInstance().getContactHelper();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // With no extras, dynamic stays null and refreshDetail leaves every view as the layout
            // defines it.
            dynamic = (BlogItem) extras.getSerializable("dynamic");
        }
        loadingHelper = new NetworkInfoHelper(this);
        shareHelper = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {

        });


    }

    /**
     * 刷新页面
     */
    public void refreshDetail() {
        // Every container is emptied with removeAllViews before it is filled, so running this
        // again after each change through message 5 replaces rows instead of duplicating them.
        if (dynamic != null) {
            String username = "";
            if (!StringUtils.isEmpty(dynamic.mobile)) {
                // A new ContactNameResolver local shadows the field for the author only; the
                // comment and like sections below use the field set in findViews.
                ContactNameResolver resolver = new ContactNameResolver(this);
                username = resolver.resolveName(dynamic.mobile, true, false);
            }
            // 头像
            if (!StringUtils.isEmpty(dynamic.mobile)) {
                avatarImage.setMobile(dynamic.mobile);
                // The avatar and the user name become clickable only when a non-empty name comes
                // back for the author's mobile; otherwise the user name shows the raw mobile and
                // no profile listener is set.
                if (!StringUtils.isEmpty(username)) {
                    ProfileClickListener listener = new ProfileClickListener(this, username, dynamic.mobile);
                    listener.userId = dynamic.userId;
                    avatarImage.setOnClickListener(listener);
                }
            }
            // 昵称
            if (!StringUtils.isEmpty(dynamic.mobile)) {
                if (!StringUtils.isEmpty(username)) {
                    usernameView.setText(username);
                    ProfileClickListener listener = new ProfileClickListener(this, username, dynamic.mobile);
                    listener.userId = dynamic.userId;
                    usernameView.setOnClickListener(listener);
                } else {
                    usernameView.setText(dynamic.mobile);
                }
            }
            shareLayout.removeAllViews();
            // 文本
            if ("2".equals(StringUtils.nullToEmpty(dynamic.type))) {
                shareTextView.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                Fc_shareToFriends fc_shareToFriends = new Fc_shareToFriends(FriendCircleMessageDetailActivity.this);
                fc_shareToFriends.bindShare(dynamic.content, dynamic.shareImage, dynamic.shareTitle,
                        dynamic.shareUrl, dynamic.shareSource);
                shareLayout.addView(fc_shareToFriends);

            } else {
                shareTextView.setVisibility(View.GONE);
            }

            // Plain text shows only when shareUrl is empty and content is not, so a share post
            // with a URL keeps contentView hidden. The text is parsed as HTML with clickable
            // links, and a long press offers to copy the raw string.
            if (StringUtils.isEmpty(dynamic.shareUrl) && !StringUtils.isEmpty(dynamic.content)) {
                try {
                    contentView.setVisibility(View.VISIBLE);
                    String content = StringUtils.nullToEmpty(dynamic.content);
                    contentView.setText(HtmlUtil.fromHtml(content));
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.setOnLongClickListener(new CopyLongClickListener(content));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentView.setVisibility(View.GONE);
            }
            // 时间
            if (!StringUtils.isEmpty(dynamic.time)) {
                // time must hold a number that Long.valueOf can parse; when time is empty the view
                // keeps whatever text it had before.
                timeView.setText(TimeFormatter.formatRelativeTime(this, Long.valueOf(dynamic.time)));
            }

            // 删除
            if (dynamic.mobile != null
                    && dynamic.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new DeleteClickListener(this,
                        dynamic.id));
            } else {
                deleteView.setVisibility(View.GONE);
            }

            if (dynamic.images != null && dynamic.images.size() != 0) {
                imageGrid.setVisibility(View.VISIBLE);
                // Height is picked by image count: 1 image wraps its content, 2 to 3 give 110dp, 4
                // to 6 give 110*2+4 = 224dp, and 7 or more give 110*3+6 = 336dp, each converted to
                // pixels by dip2px. For example, five images fall in the second range, so the grid
                // is 224dp tall.
                int height = 0;
                if (dynamic.images.size() == 1) {// 有且只有一张大图
                    height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else if (dynamic.images.size() <= 3) {// 一排的图
                    height = DensityUtil.dip2px(this, 110);
                } else if (dynamic.images.size() > 3 && dynamic.images.size() <= 6) {// 两排的图
                    height = DensityUtil.dip2px(this, 110 * 2 + 4);
                } else if (dynamic.images.size() > 6) {// 三排的图
                    height = DensityUtil.dip2px(this, 110 * 3 + 2 * 3);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, height);
                imageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
                imageGrid.setLayoutParams(params);

                PicGridAdapter adapter = new PicGridAdapter(
                        this, dynamic.images);
                imageGrid.setAdapter(adapter);
                imageGrid.setOnItemClickListener(new PicClickListener(
                        this, dynamic));
            } else {
                imageGrid.setVisibility(View.GONE);
            }

            // 遍历所有评论
            ArrayList<BlogComment> comments = dynamic.comments;
            ArrayList<BlogLike> likes = dynamic.likes;

            // 获取评论和点赞列表
            LayoutInflater msgInflater = LayoutInflater.from(FriendCircleMessageDetailActivity.this);

            // detailLayout holds both lists. This branch hides it when comments is null, or when
            // comments is empty and there are no likes; the like branch below can show it again,
            // so its final state follows the last rule applied.
            commentLayout.removeAllViews();
            if (comments != null) {
                if (comments.size() > 0) {
                    detailLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    if (likes == null || likes.size() == 0) {
                        detailLayout.setVisibility(View.GONE);
                    }
                    commentLayout.setVisibility(View.GONE);
                }
                String onName = "";
                String nickName = "";
                String replyMobile = "";
                // Comments are walked from the last index down to 0, so index 0 is added last and
                // appears at the bottom, which is where message 1 inserts new comments. Entries
                // with no mobile are skipped, and so are those whose mobile resolves to an empty
                // name.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    if (StringUtils.isEmpty(comments.get(i).mobile)) {
                        continue;
                    }
                    onName = resolver.resolveName(comments.get(i).mobile, true, false);
                    // nickName and replyMobile are declared outside the loop and set for each
                    // comment. A comment without its own replyMobile is bound with empty values.
                    if (!StringUtils.isEmpty(comments.get(i).replyMobile)) {
                        replyMobile = comments.get(i).replyMobile;
                        nickName = resolver.resolveName(replyMobile, true, false);
                    } else {
                        replyMobile = "";
                        nickName = "";
                    }
                    if (!StringUtils.isEmpty(onName)) {
                        try {
                            CommentDeailLayout cdLayout = new CommentDeailLayout(
                                    FriendCircleMessageDetailActivity.this, FriendCircleMessageDetailActivity.this);
                            // isLast is true for the highest index, which is the first row added;
                            // i is passed to bind as that row's position.
                            boolean isLast = (i == comments.size() - 1);
                            cdLayout.bind(onName, comments
                                            .get(i).content, StringUtils.nullToEmpty(comments
                                            .get(i).mobile),
                                    StringUtils.nullToEmpty(comments.get(i).id),
                                    comments.get(i).replyId, nickName, replyMobile,
                                    StringUtils.nullToEmpty(comments.get(i).time),
                                    isLast, i);
                            commentLayout.addView(cdLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            } else {
                detailLayout.setVisibility(View.GONE);
            }
            // hasLiked turns true as soon as one like carries the bound phone number, and
            // firstLike then stops further checks; the value is handed to CommentClickListener
            // below.
            boolean hasLiked = false;
            likeLayout.removeAllViews();
            if (likes != null) {
                if (likes.size() > 0) {
                    detailLayout.setVisibility(View.VISIBLE);
                    likeLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no likes, detailLayout is hidden only when there are also no comments,
                    // so a post with comments alone keeps its detail block.
                    if (comments == null || (comments != null && comments.size() == 0)) {
                        detailLayout.setVisibility(View.GONE);

                    }
                    likeLayout.setVisibility(View.GONE);
                }
                String likeName = "";
                FeedLikeUserDetailLayout feedLikeUserDetailLayout = new FeedLikeUserDetailLayout(
                        this);
                boolean firstLike = true;
                for (int i = likes.size() - 1; i >= 0; i--) {
                    if (StringUtils.isEmpty(likes.get(i).mobile)) {
                        continue;
                    }
                    // likeName only gathers resolved names so the section can tell whether any
                    // like has a displayable name; bindUsers builds the rows from the full list.
                    String tempLikeName = resolver.resolveName(likes.get(i).mobile, true, false);
                    if (!StringUtils.isEmpty(tempLikeName)) {
                        likeName += tempLikeName;
                    }
                    if (firstLike) {
                        if (AccountData.getInstance().getBindphonenumber().equals(likes.get(i).mobile)) {
                            hasLiked = true;
                            firstLike = false;
                        }
                    }
                }
                feedLikeUserDetailLayout.bindUsers(likes, resolver);

                if (feedLikeUserDetailLayout != null) {
                    likeLayout.addView(feedLikeUserDetailLayout);
                }
                // Even with a non-empty list, the like section is hidden when no like's mobile
                // resolved to a name; detailLayout is left as it is in that case.
                if (!StringUtils.isEmpty(likeName)) {
                    likeLayout.setVisibility(View.VISIBLE);
                    detailLayout.setVisibility(View.VISIBLE);
                } else {
                    likeLayout.setVisibility(View.GONE);
                }
            } else {
                likeLayout.setVisibility(View.GONE);
            }

            // The popup listener gets -1, the post id and hasLiked; like changes come back through
            // onLikeChanged.
            CommentClickListener commentClickListener = new CommentClickListener(this, this, -1,
                    dynamic.id, hasLiked);
            commentPopupView.setOnClickListener(commentClickListener);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sending message 5 rather than calling refreshDetail directly queues the redraw on the
        // handler, so it runs after onResume returns.
        messageHandler.sendEmptyMessage(5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back id closes the page; the clear id does nothing.
            case R.id.friendcircle_back:
                finish();
                break;
            case R.id.friendcircle_clear:
                break;
        }
    }

    // ********* 以下是其他方法 **********//
    public Handler messageHandler = new Handler() {
        // Runs on the thread that created the activity. The three request callbacks, onLikeChanged
        // and requestCommentInput only send codes here: 1 and 2 for comment sent or failed, 3 and
        // 4 for like added or removed, 5 to redraw, 6 and 7 for post deleted or not, 8 and 9 for
        // comment deleted or not, 10 to show the keyboard, 11 for empty input. Cases 1, 3 and 4
        // change dynamic and always send 5; case 8 sends 5 only when it removed something.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 评论成功
                    // Resets the send button so the next send is a top-level comment again and not
                    // another reply to the same target.
                    sendButton.setOnClickListener(new ReplyClickListener(-1, ""));
                    toastToMessage(R.string.fc_comment_success);
                    int index = (Integer) msg.arg1;
                    BlogComment replyComment = (BlogComment) msg.obj;//如果进行了回复评论操作
                    BlogComment comment = new BlogComment();
                    int replyId = 0;
                    String nickName = "";
                    if (replyComment != null) {
                        // The returned comment supplies the id and the reply target. An empty
                        // replyId becomes 0; otherwise it must be numeric for Integer.valueOf. For
                        // example, "12" with a replyMobile stores a reply to that mobile, while ""
                        // stores "0" and no replyMobile.
                        replyId = StringUtils.isEmpty(replyComment.replyId) ? 0
                                : Integer.valueOf(replyComment.replyId);
                        nickName = replyComment.replyMobile;
                        comment.id = replyComment.id;
                    }
                    ArrayList<BlogComment> commentList = dynamic.comments;
                    comment.replyId = String.valueOf(replyId);
                    comment.mobile = AccountData.getInstance().getBindphonenumber();
                    // The input text is read here, before it is cleared further down; swapping the
                    // two steps would store an empty comment.
                    comment.content = commentInput.getText().toString();
                    if (replyId != 0 && !StringUtils.isEmpty(nickName)) {
                        comment.replyMobile = nickName;
                    }

                    if (commentList != null) {
                        // The new comment goes in at index 0 because refreshDetail draws the list
                        // from the end, which puts index 0 at the bottom.
                        commentList.add(0, comment);
                    } else {
                        ArrayList<BlogComment> tempCommentList = new ArrayList<BlogComment>();
                        tempCommentList.add(comment);
                        dynamic.comments = tempCommentList;
                    }
                    messageHandler.sendEmptyMessage(5);
                    commentInput.setText("");
                    hideKeyboard(commentInput);
                    break;
                case 2: // 评论失败
                    toastToMessage(R.string.fc_comment_fail);
                    break;
                case 3: // 点赞成功
                    // msg.obj holds the position from onLikeChanged as an Integer. The new like
                    // has only the bound number set and is appended to the end of the list.
                    int index_3 = (Integer) msg.obj;
                    ArrayList<BlogLike> likeList = dynamic.likes;
                    BlogLike like = new BlogLike();
                    like.mobile = AccountData.getInstance().getBindphonenumber();
                    if (likeList != null) {
                        likeList.add(like);
                    } else {
                        ArrayList<BlogLike> tempLikeList = new ArrayList<BlogLike>();
                        tempLikeList.add(like);
                        dynamic.likes = tempLikeList;
                    }
                    messageHandler.sendEmptyMessage(5);
                    break;
                case 4: // 取消点赞成功
                    int index_4 = (Integer) msg.obj;
                    ArrayList<BlogLike> likeList_2 = dynamic.likes;
                    if (likeList_2 != null && likeList_2.size() > 0) {
                        // Every like whose mobile equals the bound number is a removal target.
                        // The bound number is compared against each entry, so a like with a null
                        // mobile is simply not a match.
                        for (int i = 0; i < likeList_2.size(); i++) {
                            if (AccountData.getInstance().getBindphonenumber()
                                    .equals(likeList_2.get(i).mobile)) {
                                likeList_2.remove(i);
                            }
                        }
                    }
                    messageHandler.sendEmptyMessage(5);
                    break;
                case 5: // 刷新
                    refreshDetail();
                    break;
                case 6: // 删除动态成功
                    finish();
                    break;
                case 7: // 删除动态失败
                    toastToMessage(R.string.fc_del_dynamic_fail);
                    break;
                case 8: // 删除评论成功
                    int index_5 = (Integer) msg.arg1;
                    String id_5 = (String) msg.obj;
                    ArrayList<BlogComment> commentList_1 = dynamic.comments;
                    if (commentList_1 != null) {
                        // Removes only the first comment whose id equals the id the delete request
                        // was made with, then redraws; if nothing matches, no refresh is sent.
                        for (int i = 0; i < commentList_1.size(); i++) {
                            BlogComment tempC = commentList_1.get(i);
                            if (tempC != null && id_5.equals(tempC.id)) {
                                commentList_1.remove(i);
                                messageHandler.sendEmptyMessage(5);
                                break;
                            }
                        }
                    }
                    break;
                case 9: // 删除评论失败
                    toastToMessage(R.string.fc_detele_comment_fail);
                    break;
                case 10: // 弹起输入框
                    showKeyboard(commentInput);
                    break;
                case 11:
                    toastToMessage(R.string.fc_comment_content_isnonull);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 长按弹出提示框
     *
     * @param content
     */
    private void showCopyDialog(final String content) {
        String copy = getResources().getString(R.string.fc_del_dynamic_copy);
        final String[] groupNames = {
                copy
        };

        // A one-item list; choosing its entry copies content to the clipboard through
        // ClipboardUtil.
        new AlertDialog.Builder(this)
                .setItems(groupNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardUtil.copy(FriendCircleMessageDetailActivity.this,
                                content);
                    }
                })
                .show();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * 发送评论<br>
     */
    public void sendComment(final int position, String replyName) {
        // position is not sent to the server and only comes back as msg.arg1. submitImage receives
        // the bound number, the post's sourceId, sourceType and id, the reply name (empty when
        // there is none) and the current input text. Code "0" posts message 1 with the returned
        // data; a null result, a null code, any other code, or an exception while starting the
        // request posts message 2.
        try {
            new AsyncRequester(FriendCircleMessageDetailActivity.this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult serviceResult) {
                    if (serviceResult == null || serviceResult.getCode() == null) {
                        messageHandler.sendEmptyMessage(2);
                        return;
                    }
                    if (serviceResult.getCode().equals("0")) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = position;
                        // getData is cast to BlogComment; message 1 treats null data as a plain
                        // comment with replyId 0.
                        msg.obj = (BlogComment) serviceResult
                                .getData();
                        messageHandler.sendMessage(msg);
                    } else {
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            }).submitImage(AccountData.getInstance().getBindphonenumber()
                    , dynamic.sourceId
                    , dynamic.sourceType
                    , StringUtils.isEmpty(replyName) ? ""
                            : replyName, dynamic.id, commentInput.getText()
                            .toString());
        } catch (Exception ex) {
            ex.getStackTrace();
            messageHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 删除动态<br>
     */
    public void deleteDynamic(String dynamicId) {
        // Same pattern as sendComment: uploadAttachment gets the post id (null turned into empty)
        // and the bound number. Code "0" leads to message 6, which closes the activity, and every
        // other outcome leads to message 7.
        try {
            new AsyncRequester(FriendCircleMessageDetailActivity.this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult serviceResult) {
                    if (serviceResult == null || serviceResult.getCode() == null) {
                        messageHandler.sendEmptyMessage(7);
                        return;
                    }
                    if (serviceResult.getCode().equals("0")) {
                        Message msg = new Message();
                        msg.what = 6;
                        messageHandler.sendMessage(msg);
                    } else {
                        messageHandler.sendEmptyMessage(7);
                    }
                }
            }).uploadAttachment(StringUtils.nullToEmpty(dynamicId)
                    , AccountData.getInstance().getBindphonenumber());
        } catch (Exception ex) {
            ex.getStackTrace();
            messageHandler.sendEmptyMessage(7);
        }
    }

    /**
     * 删除评论<br>
     */
    public void deleteComment(final int index, final String commentId) {
        // Code "0" sends message 8 with index in arg1 and commentId in obj; the handler finds the
        // comment by commentId, not by index. Every other outcome sends message 9.
        try {
            new AsyncRequester(FriendCircleMessageDetailActivity.this, new AsyncRequester.FinishCallback() {
                @Override
                public void finish(ServiceResult serviceResult) {
                    if (serviceResult == null || serviceResult.getCode() == null) {
                        messageHandler.sendEmptyMessage(9);
                        return;
                    }
                    if (serviceResult.getCode().equals(
                            "0")) {
                        Message msg = new Message();
                        msg.what = 8;
                        msg.arg1 = index;
                        msg.obj = commentId;
                        messageHandler.sendMessage(msg);
                    } else {
                        messageHandler.sendEmptyMessage(9);
                    }
                }
            }).submitAvatar(StringUtils.nullToEmpty(commentId), AccountData.getInstance()
                    .getBindphonenumber());
        } catch (Exception ex) {
            ex.getStackTrace();
            messageHandler.sendEmptyMessage(9);
        }
    }

    public void initEvents() {

    }

    @Override
    public void onReplyTo(int position, String onName) {
        // Turns the next send into a reply: position and name are stored in a new
        // ReplyClickListener and passed to sendComment when it is clicked.
        sendButton.setOnClickListener(new ReplyClickListener(position, onName));
    }

    @Override
    public void requestCommentInput() {
        commentInput.requestFocus();
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        // The keyboard is shown by message 10 posted 100 ms later instead of directly, so it runs
        // after the focus changes above have been handled.
        messageHandler.sendEmptyMessageDelayed(10, 100);

    }

    @Override
    public void onDeleteComment(int position, String commentId) {
        deleteComment(position, commentId);
    }


    @Override
    public void onReplyPosition(int position) {
        // Same as onReplyTo but with an empty name, so sendComment receives this position and an
        // empty reply name.
        sendButton.setOnClickListener(new ReplyClickListener(position, ""));
    }

    public void initExtras() {

    }

    @Override
    public void onLikeChanged(int position, int likeSum) {
        // likeSum 0 adds a like (message 3) and 1 removes it (message 4); any other value leaves
        // what at 0, which falls to the handler's default case and does nothing. position travels
        // in msg.obj as an Integer.
        Message msg = new Message();
        if (likeSum == 0) {
            msg.what = 3;
        } else if (likeSum == 1) {
            msg.what = 4;
        }
        msg.obj = position;
        messageHandler.sendMessage(msg);
    }

    /**
     * replyId is passed to sendComment as its position, and replyName as the reply name.
     */
    public class ReplyClickListener implements View.OnClickListener {
        public int replyId;
        private String replyName;

        public ReplyClickListener(int id, String replyName) {
            replyId = id;
            this.replyName = replyName;
        }

        @Override
        public void onClick(View v) {
            // Empty input sends message 11, which shows a toast, and no request is made.
            if (StringUtils.isEmpty(commentInput.getText().toString())) {
                messageHandler.sendEmptyMessage(11);
            } else {
                sendComment(replyId, replyName);
            }
        }

    }

    public class DeleteClickListener implements View.OnClickListener {
        private Context mContext;
        private String dynamicId;

        public DeleteClickListener(Context context, String id) {
            mContext = context;
            this.dynamicId = id;
        }

        @Override
        public void onClick(View v) {
            // Asks for confirmation first: only the positive button calls deleteDynamic, and both
            // buttons dismiss the dialog.
            new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.memo))
                    .setPositiveButton(mContext.getString(R.string.fc_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteDynamic(dynamicId);
                        }
                    }).setNegativeButton(mContext.getString(R.string.fc_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setMessage(mContext.getString(R.string.fc_delete_dynamic)).show();
        }

    }

    public class CopyLongClickListener implements View.OnLongClickListener {
        private String copyText;

        public CopyLongClickListener(String text) {
            copyText = text;
        }

        @Override
        public boolean onLongClick(View v) {
            showCopyDialog(copyText);
            // Returning false leaves the long press unconsumed by this listener, so the view's
            // other long-click handling can still run.
            return false;
        }

    }

    /**
     * 弹出软键盘 <br/>
     */
    private void showKeyboard(View v) {
        final InputMethodManager inputMethodManager = (InputMethodManager) v
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(v, 0);
    }

    /**
     * 隐藏软键盘 <br/>
     */
    private void hideKeyboard(View v) {
        final InputMethodManager inputMethodManager = (InputMethodManager) v
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view has to be attached to a window for the
        // keyboard to be hidden.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
