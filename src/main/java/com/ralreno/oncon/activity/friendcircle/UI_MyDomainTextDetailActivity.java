/*
 * Shows one friend-circle post received through the launching intent and lets the user comment on
 * it, reply to a comment, like or unlike it, delete their own comments and delete the post. The
 * post is held in feedItem, and refreshView rebuilds every view from it. Server calls go through
 * AsyncRequester, whose callbacks only post numbered messages to the handler. The handler then
 * edits feedItem's comment and like lists in place and posts message 5 to redraw. The send
 * button's listener carries the current reply target: setReplyTarget replaces it and a successful
 * comment resets it.
 */
package com.ralreno.oncon.activity.friendcircle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.ralreno.oncon.activity.LocationQueryActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.db.FaceHelper;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.ChatSessionManager;
import unnamed.AsyncRequester;
import unnamed.NetworkInfoHelper;
import unnamed.ClipboardUtil;
import unnamed.CommentClickListener;
import unnamed.BlogComment;
import unnamed.TimeFormatter;
import unnamed.DensityUtil;
import unnamed.DeviceUtil;
import unnamed.ChatNameResolver;
import unnamed.BlogItem;
import unnamed.BlogLike;
import unnamed.ApiCallbackHolder;
import unnamed.StringUtils;
import unnamed.FriendCircleApi;
import unnamed.HtmlUtil;
import unnamed.PicClickListener;
import unnamed.PicGridAdapter;
import unnamed.ProfileClickListener;

/**
 * Implements FriendCircleActivity.ReplyCallback so that comment rows, the like/comment popup and
 * the reply flow can report back here through setReplyTarget, onFeedAction, onDeleteComment and
 * focusCommentInput.
 */
public class UI_MyDomainTextDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        FriendCircleActivity.ReplyCallback {
    private HeadImageView avatarView;
    private TextView usernameView;
    private TextView contentView;
    private GridView gridView;
    private TextView timeView;
    private TextView deleteView;
    private TextView commentPopupView;
    private TextView locationView;
    private LinearLayout commentContainer;
    private LinearLayout likeContainer;
    private LinearLayout itemLayout;
    /**
     * Stays null unless the intent carries a "dynamic" extra; while null, refreshView draws
     * nothing. Its comments and likes lists are changed in place by the handler, so redraws show
     * local changes without reloading the post.
     */
    private BlogItem feedItem = null;
    private NetworkInfoHelper networkInfoHelper;
    private EditText commentInput;
    private Button sendButton;
    /**
     * Contact helper used everywhere in this screen to turn a mobile number into a display name
     * through resolveName.
     */
    private ChatNameResolver emojiParser;
    private FriendCircleApi friendCircleApi;

    /**
     * Created on the thread that builds the activity, so request callbacks that post here have
     * their UI work run on that thread. Codes: 1/2 comment sent or failed, 3/4 like or unlike, 5
     * redraw, 6 post deleted, 7 post delete failed, 8/9 comment deleted or failed, 10 show
     * keyboard, 11 empty input.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 评论成功
                    sendButton.setOnClickListener(new ReplyClickListener(-1, ""));
                    toastToMessage(R.string.fc_comment_success);
                    int wichPosition = Integer.valueOf(msg.arg1);
                    BlogComment reComment = (BlogComment) msg.obj;

                    BlogComment cm = new BlogComment();
                    int replyRanking = 0;
                    String replyMobile = "";
                    if (reComment != null) {
                        // The server's replyId becomes the reply number, and an empty one counts
                        // as 0. For example, replyId "12" gives replyRanking 12, so the local copy
                        // keeps "12" and the reply mobile. For "" it stays 0 and no reply mobile
                        // is stored.
                        replyRanking = Integer.valueOf(StringUtils.isEmpty(reComment.replyId) ? "0" : reComment.replyId);
                        replyMobile = reComment.replyMobile;
                        cm.id = reComment.id;
                    }
                    ArrayList<BlogComment> cml = feedItem.comments;
                    cm.replyId = String.valueOf(replyRanking);
                    cm.mobile = AccountData.getInstance().getBindphonenumber();
                    // The text must be read before the input is cleared a few lines below;
                    // otherwise the local comment would be empty.
                    cm.content = commentInput.getText().toString();
                    if (replyRanking != 0) {
                        if (!StringUtils.isEmpty(replyMobile)) {
                            cm.replyMobile = replyMobile;
                        }
                    }

                    if (cml != null) {
                        // New comments go to index 0. refreshView draws from the highest index
                        // down, so index 0 ends up as the last row in the container.
                        cml.add(0, cm);
                    } else {
                        cml = new ArrayList<BlogComment>();
                        cml.add(cm);
                        feedItem.comments = cml;
                    }

                    handler.sendEmptyMessage(5);
                    commentInput.setText("");
                    hideKeyboard(commentInput);
                    break;
                case 2:
                    toastToMessage(R.string.fc_comment_fail);
                    break;
                case 3:
                    int wichLike = (Integer) msg.obj;
                    // The like is added only locally, using the bound phone number, and appended
                    // to the end of the list. No server call is made here.
                    ArrayList<BlogLike> lm = feedItem.likes;
                    BlogLike fl = new BlogLike();
                    fl.mobile = AccountData.getInstance().getBindphonenumber();
                    // Like time is stored as a millisecond string, in the same text form as the
                    // other BlogLike times.
                    fl.createTime = System.currentTimeMillis() + "";
                    if (lm != null) {
                        lm.add(fl);
                    } else {
                        lm = new ArrayList<BlogLike>();
                        lm.add(fl);
                        feedItem.likes = lm;
                    }
                    handler.sendEmptyMessage(5);

                    break;
                case 4:
                    int wichLike2 = (Integer) msg.obj;
                    ArrayList<BlogLike> lmf2 = feedItem.likes;
                    if (lmf2 != null && lmf2.size() > 0) {
                        for (int i = 0; i < lmf2.size(); i++) {
                            // Drops entries whose mobile equals the bound phone number, then
                            // redraws.
                            if (lmf2.get(i).mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                                lmf2.remove(i);//不抛异常
                            }
                        }
                    }
                    handler.sendEmptyMessage(5);

                    break;
                case 5:
                    refreshView();
                    break;
                case 6:
                    // The post was deleted on the server, so the screen closes instead of showing
                    // a post that no longer exists.
                    finish();
                    break;
                case 7:
                    //删除说说失败
                    toastToMessage(R.string.fc_del_dynamic_fail);
                    break;

                case 8:
                    int wichDeletePosition = Integer.valueOf(msg.arg1);
                    String comment_id = (String) msg.obj;
                    ArrayList<BlogComment> cmla = feedItem.comments;
                    if (cmla != null) {
                        // Removes only the first comment whose id matches the deleted id. A redraw
                        // is posted only when a match is found.
                        for (int i = 0; i < cmla.size(); i++) {
                            BlogComment com = cmla.get(i);
                            if (com != null
                                    && (comment_id
                                            .equals(com.id))) {

                                cmla.remove(i);
                                handler.sendEmptyMessage(5);
                                break;
                            }

                        }
                    }
                    break;
                case 9:
                    //删除评论
                    toastToMessage(R.string.fc_detele_comment_fail);
                    break;
                case 10:
                    // Reached 100 ms after focusCommentInput, once the input already holds focus.
                    showKeyboard(commentInput);
                    break;
                case 11:
                    toastToMessage(R.string.fc_comment_content_isnonull);
                    break;

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views and feedItem must be set by initViews before refreshView reads
        // them.
        setContentLayout();
        initListeners();
        initViews();
        refreshView();
        initData();
    }

    public void setContentLayout() {
        setContentView(R.layout.fc_activity_domain_textdetailmessage);
    }

    public void initListeners() {

    }

    public void initViews() {
        avatarView = (HeadImageView) findViewById(R.id.fc_item_avatar);
        usernameView = (TextView) findViewById(R.id.fc_item_username);
        locationView = (TextView) findViewById(R.id.fc_item_location);
        contentView = (TextView) findViewById(R.id.fc_item_txtContent);
        gridView = (GridView) findViewById(R.id.fc_item_gridview);
        timeView = (TextView) findViewById(R.id.fc_item_time);
        deleteView = (TextView) findViewById(R.id.fc_item_delete);
        commentPopupView = (TextView) findViewById(R.id.fc_item_commentANDup_popup);
        commentContainer = (LinearLayout) findViewById(R.id.fc_item_comment_ll);
        likeContainer = (LinearLayout) findViewById(R.id.fc_item_up_ll);
        itemLayout = (LinearLayout) findViewById(R.id.fc_item_layout);
        commentInput = (EditText) findViewById(R.id.friendcircle_comment_rl_et);
        sendButton = (Button) findViewById(R.id.friendcircle_comment_rl_btn);
        sendButton.setOnClickListener(new ReplyClickListener(-1, ""));
        // The same helper is fetched again inside refreshView for the post author. Here it is kept
        // for comment and like names.
        emojiParser = ChatSessionManager.getInstance().getContactHelper();
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            feedItem = (BlogItem) extras.getSerializable("dynamic");
            // a reply begun on the timeline: the input is ready for it, as a reply begun here
            if (!StringUtils.isEmpty(extras.getString("replyTo"))) {
                onReplyStart();
                replyComment(0, extras.getString("replyTo"));
            }
        }
        networkInfoHelper = new NetworkInfoHelper(this);
        friendCircleApi = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {
        });
    }

    public void initData() {

    }

    public void refreshView() {

        if (null != feedItem) {

            String userName = "";
            // Falls back to the post's nickName only when the contact lookup returned nothing
            // better than the masked form of the number.
            if (!StringUtils.isEmpty(feedItem.mobile)) {
                userName = ChatSessionManager.getInstance().getContactHelper().resolveName(feedItem.mobile, true, false);
                if (userName.equals(DeviceUtil.maskAfterPrefix(feedItem.mobile))) {
                    if (!StringUtils.isEmpty(feedItem.nickName)) {
                        userName = feedItem.nickName;
                    }
                }
            }

            // Avatar and name clicks are wired only when the post has a mobile. Both open the same
            // profile listener, which is given the resolved name and avatar URL.
            if (!StringUtils.isEmpty(feedItem.mobile)) {
                if (!StringUtils.isEmpty(feedItem.avatar)) {
                    FaceHelper.loadPicByGlide(this, feedItem.avatar, "", R.drawable.qmen, avatarView);
                } else {
                    avatarView.setMobile(feedItem.mobile);
                }

                if (!StringUtils.isEmpty(userName)) {
                    ProfileClickListener pcl = new ProfileClickListener(this, userName, feedItem.mobile);
                    pcl.avatarUrl = feedItem.avatar;
                    avatarView.setOnClickListener(pcl);
                }
            }
            // 设置用户名
            if (!StringUtils.isEmpty(feedItem.mobile)) {
                if (!StringUtils.isEmpty(userName)) {
                    usernameView.setText(userName);
                    ProfileClickListener pcl = new ProfileClickListener(this, userName, feedItem.mobile);
                    pcl.avatarUrl = feedItem.avatar;
                    usernameView.setOnClickListener(pcl);
                } else {
                    usernameView.setText(feedItem.mobile);
                }
            }

            // 设置文字内容
            if (!StringUtils.isEmpty(feedItem.content)) {
                try {
                    contentView.setVisibility(View.VISIBLE);
                    // The raw markup string is kept for the long-press copy, so copying gives the
                    // HTML source rather than the rendered text.
                    String htmlContent = StringUtils.safeString(feedItem.content);
                    contentView.setText(HtmlUtil.fromHtml(htmlContent));
                    contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    contentView.setOnLongClickListener(new CopyLongClickListener(htmlContent));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                contentView.setVisibility(View.GONE);
            }

            // 设置时间
            if (!StringUtils.isEmpty(feedItem.time)) {
                // The post time is parsed as a long number and formatted as a full date.
                timeView.setText(TimeFormatter.formatFullDate(this, Long.valueOf(feedItem.time)));
            }

            // 设置删除图标
            if (feedItem.mobile.equals(AccountData.getInstance().getBindphonenumber())) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new DeleteClickListener(this, feedItem.id));
            } else {
                deleteView.setVisibility(View.GONE);
            }

            // 设置配图
            if (feedItem.images != null && feedItem.images.size() != 0) {

                gridView.setVisibility(View.VISIBLE);

                // Grid height depends on the picture count: 1 picture wraps its content, 2–3 use
                // 110 dp, 4–6 use 224 dp, 7 or more use 336 dp. For example, 5 pictures give
                // dpToPx(224).
                int heightPix = 0;
                if (feedItem.images.size() == 1) {
                    heightPix = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else if (feedItem.images.size() <= 3) {
                    heightPix = DensityUtil.dpToPx(this, 110);
                } else if (feedItem.images.size() > 3 && feedItem.images.size() <= 6) {
                    heightPix = DensityUtil.dpToPx(this, 224);
                } else if (feedItem.images.size() > 6) {
                    heightPix = DensityUtil.dpToPx(this, 336);
                }
                LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, heightPix);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setLayoutParams(ivLp);

                PicGridAdapter picGridAdapter = new PicGridAdapter(this, feedItem.images);
                gridView.setAdapter(picGridAdapter);
                // Pictures can be tapped only when the post's picClickFlag is non-empty.
                if (StringUtils.isEmpty(feedItem.picClickFlag)) {
                    picGridAdapter.setClickable(false);
                } else {
                    picGridAdapter.setClickable(true);
                }

            } else {
                gridView.setVisibility(View.GONE);
            }
            gridView.setOnItemClickListener(new PicClickListener(this, feedItem));

            // 设置评论
            ArrayList<BlogComment> commentItems = feedItem.comments;
            ArrayList<BlogLike> likeItems = feedItem.likes;
            // Old rows are cleared first because refreshView runs again on every resume and every
            // message 5; otherwise rows would pile up.
            commentContainer.removeAllViews();
            if (commentItems != null) {

                // Comment and like visibility share itemLayout. Each section hides it only when
                // the other list is also empty, and the like section, which runs later, can show
                // it again.
                if (commentItems.size() > 0) {
                    itemLayout.setVisibility(View.VISIBLE);
                    commentContainer.setVisibility(View.VISIBLE);
                } else {
                    if (likeItems != null && likeItems.size() > 0) {

                    } else {
                        itemLayout.setVisibility(View.GONE);
                    }
                    commentContainer.setVisibility(View.GONE);
                }

                // Comments with an empty mobile, or whose name resolves to empty, are skipped.
                // Each row is built inside a try, so one bad comment does not stop the rest.
                // isLast is true for the highest index, which is the first row added.
                for (int i = commentItems.size() - 1; i >= 0; i--) {
                    String commentName = "";
                    String replyName = "";
                    String replyMobile = "";
                    if (!StringUtils.isEmpty(commentItems.get(i).mobile)) {
                        commentName = emojiParser.resolveName(commentItems.get(i).mobile, true, false);
                        if (!StringUtils.isEmpty(commentItems.get(i).replyMobile)) {
                            replyMobile = commentItems.get(i).replyMobile;
                            replyName = emojiParser.resolveName(replyMobile, true, false);
                        }
                        if (!StringUtils.isEmpty(commentName)) {
                            try {
                                CommentDeailLayout commentDeailLayout = new CommentDeailLayout(UI_MyDomainTextDetailActivity.this, this);
                                boolean isLast = i == commentItems.size() - 1 ? true : false;
                                commentDeailLayout.bind(commentName,
                                        commentItems.get(i).content,
                                        StringUtils.safeString(commentItems.get(i).mobile),
                                        StringUtils.safeString(commentItems.get(i).id),
                                        commentItems.get(i).replyId,
                                        replyName, replyMobile, StringUtils.safeString(commentItems.get(i).createTime), isLast, i);
                                commentContainer.addView(commentDeailLayout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }

            } else {

                // With no comment list at all, the shared layout is hidden here. The like section
                // below can still show it.
                itemLayout.setVisibility(View.GONE);
            }
            boolean isLike = false;
            likeContainer.removeAllViews();
            if (likeItems != null) {

                if (likeItems.size() > 0) {
                    itemLayout.setVisibility(View.VISIBLE);
                    likeContainer.setVisibility(View.VISIBLE);
                } else {

                    if (commentItems != null && commentItems.size() > 0) {

                    } else {
                        itemLayout.setVisibility(View.GONE);
                    }
                    likeContainer.setVisibility(View.GONE);
                }
                String likeLabel = "";
                FeedLikeUserDetailLayout likeList = new FeedLikeUserDetailLayout(
                        UI_MyDomainTextDetailActivity.this);
                boolean isLiked = true;
                // isLike ends true if the bound phone number matches any like with a non-empty
                // mobile. For likes [A, me, B], checking B sets it false, me sets it true and
                // stops further checks, and A is skipped. likeLabel only collects resolved names
                // to decide visibility.
                for (int i = likeItems.size() - 1; i >= 0; i--) {
                    if (!StringUtils.isEmpty(likeItems.get(i).mobile)) {
                        String liker = emojiParser.resolveName(likeItems.get(i).mobile, true, false);
                        if (!StringUtils.isEmpty(liker)) {
                            likeLabel += liker;
                        }
                        if (isLiked) {
                            if (AccountData.getInstance().getBindphonenumber().equals(likeItems.get(i).mobile)) {
                                isLiked = false;
                                isLike = true;
                            } else {
                                isLike = false;
                            }

                        }
                    }
                }
                likeList.bindUsers(likeItems, emojiParser);
                if (likeList != null) {
                    likeContainer.addView(likeList);
                }
                // If every liker resolves to an empty name, the like container is hidden even
                // though the list view was added.
                if (!StringUtils.isEmpty(likeLabel)) {
                    likeContainer.setVisibility(View.VISIBLE);
                    itemLayout.setVisibility(View.VISIBLE);
                } else {
                    likeContainer.setVisibility(View.GONE);
                }

            } else {
                likeContainer.setVisibility(View.GONE);
            }

            //地理位置
            if (feedItem.location != null && !TextUtils.isEmpty(feedItem.location.locationContent)) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(feedItem.location.locationContent);
                locationView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UI_MyDomainTextDetailActivity.this,
                                LocationQueryActivity.class);
                        intent.putExtra("LONGITUDE", feedItem.location.longitude);
                        intent.putExtra("LATITUDE", feedItem.location.latitude);
                        intent.putExtra("ADDRESS", feedItem.location.locationContent);
                        startActivity(intent);
                    }
                });
            } else {
                locationView.setVisibility(View.GONE);
            }

            // 设置点赞和评论
            CommentClickListener cl = new CommentClickListener(this, this,
                    -1, feedItem.id, isLike);
            commentPopupView.setOnClickListener(cl);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume through message 5, so names and lists reflect any changes made
        // while the screen was hidden.
        handler.sendEmptyMessage(5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        // The back view closes the screen; the clear view takes no action here.
        if (v.getId() == R.id.friendcircle_back) {
            finish();
        } else if (v.getId() == R.id.friendcircle_clear) {

        }
    }

    /**
     * Built with the post's raw markup string, so the copy dialog copies that string.
     */
    public class CopyLongClickListener implements View.OnLongClickListener {
        private String content;

        public CopyLongClickListener(String content) {
            this.content = content;
        }

        @Override
        public boolean onLongClick(View v) {
            showCopyMenu(content);
            // Returning false leaves the long click unconsumed.
            return false;
        }
    }

    private void showCopyMenu(final String content) {
        String[] items = {getResources().getString(R.string.fc_del_dynamic_copy)};
        // A dialog with a single item; choosing it copies the text given to the clipboard.
        new AlertDialog.Builder(UI_MyDomainTextDetailActivity.this)
                .setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ClipboardUtil.copyText(UI_MyDomainTextDetailActivity.this, content);
                            }
                        }).show();
    }

    /**
     * 发表评论
     *
     * @param replymobile
     */
    public void sendComment(int positon, String replymobile) {

        // Sends the bound phone number, the post owner's mobile, post type, reply mobile (or ""
        // for a top-level comment), post id and the current input text. Code "0" posts message 1
        // with the position and the returned BlogComment. Any other code, a null result or a
        // thrown exception posts message 2.
        try {
            AsyncRequester ar = new AsyncRequester(this,
                    new AsyncRequester.DeleteCallback() {

                        @Override
                        public void finish(ApiResult result) {
                            if (result != null && result.getCode() != null) {
                                if (result.getCode().equals("0")) {
                                    //发表评论成功
                                    Message mg = new Message();
                                    mg.what = 1;
                                    mg.arg1 = positon;
                                    mg.obj = (BlogComment) result
                                            .getData();
                                    handler.sendMessage(mg);
                                } else {
                                    // 发表评论失败
                                    handler.sendEmptyMessage(2);
                                }
                            } else {
                                // 发表评论失败
                                handler.sendEmptyMessage(2);
                            }

                        }

                    });
            ar.submitImage(AccountData.getInstance()
                            .getBindphonenumber(), feedItem.ownerMobile, feedItem.type,
                    StringUtils.isEmpty(replymobile) ? "" : replymobile, feedItem.id,
                    commentInput.getText().toString());
        } catch (Exception e) {
            e.getStackTrace();
            handler.sendEmptyMessage(2);
        }

    }

    /**
     * 删除朋友圈说说
     *
     * @param blog_id
     */
    public void deleteBlog(String blog_id) {

        // Asks the server to delete the post by id for the bound phone number. Code "0" posts
        // message 6, which closes the screen. Any other outcome, including an exception, posts
        // message 7.
        try {
            AsyncRequester ar = new AsyncRequester(this,
                    new AsyncRequester.DeleteCallback() {

                        @Override
                        public void finish(ApiResult result) {

                            if (result != null && result.getCode() != null) {
                                if (result.getCode().equals("0")) {
                                    // 删除道友圈说说成功
                                    Message mg = new Message();
                                    mg.what = 6;
                                    handler.sendMessage(mg);
                                } else {
                                    //删除说说失败
                                    handler.sendEmptyMessage(7);
                                }
                            } else {
                                //删除说说失败
                                handler.sendEmptyMessage(7);
                            }

                        }

                    });
            ar.uploadAttachment(StringUtils.safeString(blog_id), AccountData
                    .getInstance().getBindphonenumber());
        } catch (Exception e) {
            e.getStackTrace();
            handler.sendEmptyMessage(7);
        }

    }

    /**
     * The delete request is sent only after the user confirms in the dialog; cancelling just
     * dismisses it.
     */
    public class DeleteClickListener implements View.OnClickListener {
        private Context context;
        private String blog_id;

        public DeleteClickListener(Context context, String blog_id) {
            this.context = context;
            this.blog_id = blog_id;
        }

        @Override
        public void onClick(View v) {

            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.memo))
                    .setPositiveButton(context.getString(R.string.fc_confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // 删除说说
                                    deleteBlog(blog_id);

                                }
                            })
                    .setNegativeButton(context.getString(R.string.fc_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setMessage(context.getString(R.string.fc_delete_dynamic))
                    .show();
        }

    }

    /**
     * 删除评论
     *
     * @param comment_id
     */
    public void deleteComment(int positon, String comment_id) {

        // Sends the comment id and the bound phone number. On code "0", message 8 carries the
        // comment id so the handler can drop that comment locally. Any other outcome, including an
        // exception, posts message 9.
        try {
            AsyncRequester ar = new AsyncRequester(this,
                    new AsyncRequester.DeleteCallback() {

                        @Override
                        public void finish(ApiResult result) {

                            if (result != null && result.getCode() != null) {
                                if (result.getCode().equals("0")) {
                                    //删除评论成功
                                    Message mg = new Message();
                                    mg.what = 8;
                                    mg.arg1 = positon;
                                    mg.obj = comment_id;
                                    handler.sendMessage(mg);
                                } else {
                                    //删除评论失败
                                    handler.sendEmptyMessage(9);
                                }
                            } else {
                                //删除评论失败
                                handler.sendEmptyMessage(9);
                            }

                        }

                    });
            ar.submitAvatar(StringUtils.safeString(comment_id), AccountData
                    .getInstance().getBindphonenumber());
        } catch (Exception e) {
            e.getStackTrace();
            handler.sendEmptyMessage(9);
        }

    }

    @Override
    public void focusCommentInput() {
        // The input is focused right away, and the keyboard is requested 100 ms later through
        // message 10.
        commentInput.requestFocus();
        commentInput.setFocusable(true);
        commentInput.setFocusableInTouchMode(true);
        //延迟弹出键盘
        handler.sendEmptyMessageDelayed(10, 100);
    }

    private void showKeyboard(View editText) {
        // Asks the input method service to show the soft keyboard for the given view.
        InputMethodManager mInputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.showSoftInput(editText, 0);
    }

    private void hideKeyboard(View editText) {
        // Hides the keyboard using the input's window token.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Holds the reply target for the next send: position -1 with an empty mobile means a top-level
     * comment.
     */
    public class ReplyClickListener implements View.OnClickListener {
        public int position;
        private String mobile;

        public ReplyClickListener(int position, String mobile) {
            this.position = position;
            this.mobile = mobile;
        }

        @Override
        public void onClick(View v) {
            // Empty input only shows a toast through message 11; nothing is sent.
            if (StringUtils.isEmpty(commentInput.getText().toString())) {
                //评论内容不能为空
                handler.sendEmptyMessage(11);
            } else {
                sendComment(position, mobile);
            }
        }

    }

    /**
     * 点赞评论回调
     */
    @Override
    public void setReplyTarget(int position) {
        // Sets a target position without a reply mobile.
        sendButton.setOnClickListener(new ReplyClickListener(position, ""));
    }

    @Override
    public void onFeedAction(int position, int action) {
        Message msg = new Message();
        // Action 0 maps to message 3 (like) and action 1 to message 4 (unlike). Any other action
        // leaves the code at 0, which the handler ignores.
        if (action == 0) {
            msg.what = 3;//点赞
        } else if (action == 1) {
            msg.what = 4;//取消赞
        }
        msg.obj = position;
        handler.sendMessage(msg);

    }

    @Override
    public void setReplyTarget(int position, String mobile) {
        // Sets both the target position and the mobile of the person being replied to.
        sendButton.setOnClickListener(new ReplyClickListener(position, mobile));
    }

    @Override
    public void onDeleteComment(int position, String commentId) {
        // Forwards the delete request to deleteComment.
        deleteComment(position, commentId);
    }
}
