/*
 * Shows a merchant's comments page by page and lets the user post a new one. onCreate sets the
 * layout, finds the views, installs the load-more listener and then loads data, in that order,
 * because each step uses views or fields set by the one before. Network calls run on worker
 * threads that never touch views. Instead they post numbered messages to MessageHandler on the
 * main thread, which appends a fetched page, puts a just-posted comment at the top, or dismisses
 * the loading dialog. The comments list is shared by the adapter and both result paths, and only
 * the handler changes it.
 */
package com.ralreno.business.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.data.CommentsData;
import com.ralreno.oncon.widget.LoadMoreListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.LogTags;
import unnamed.CommentAdapter;
import unnamed.ConnectionsBusinessApi;
import unnamed.ApiResult;
import unnamed.LoadingDialog;

public class MerchantCommentActivity extends BaseActivity {

    private TextView scoreText;

    private RatingBar ratingBar;

    private LoadMoreListView commentList;
    private Button commentButton;

    /**
     * Wraps the same comments list as the field below, so changes to that list show only after
     * notifyDataSetChanged.
     */
    private CommentAdapter commentAdapter;

    private LoadingDialog loadingDialog;
    private int commentPosition = 0;
    /**
     * Sent to the API as a string, and pageNumber counts pages from 1 upward.
     */
    private String pageSize = "30";
    private int pageNumber = 1;

    /**
     * Merchant code read from the "enter_code" extra and sent with every fetch and post; it is
     * null if the extra is missing.
     */
    private String enterCode = "";
    private ArrayList<CommentData> comments = new ArrayList<CommentData>();
    /**
     * Built while the activity is constructed on the main thread, so it handles its messages
     * there. Code 0 dismisses the loading dialog, 1 is a fetched page, 2 a failed fetch, 3 a
     * posted comment and 4 a failed post.
     */
    private MessageHandler handler = new MessageHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initViews();
        initLoadMore();
        initData();
    }

    public void setLayout() {
        setContentView(R.layout.activity_merchant_comment);
    }

    public void initViews() {
        ratingBar = (RatingBar) findViewById(R.id.star_ratingbar);
        scoreText = (TextView) findViewById(R.id.star_score);
        commentList = (LoadMoreListView) findViewById(R.id.elastsv);
        commentButton = (Button) findViewById(R.id.comment_btn);
        // The activity is the listener; onClick tells the buttons apart by view id.
        commentButton.setOnClickListener(this);
    }

    public void initLoadMore() {
        commentList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The number moves up before the request: after page 1, the first load-more asks
                // for page 2 of 30.
                pageNumber++;
                loadComments(pageSize, pageNumber);
            }

            // Pull-to-refresh is ignored, so pages are only ever appended.
            @Override
            public void onRefresh() {

            }
        });
    }

    public void initData() {

        enterCode = getIntent().getStringExtra("enter_code");

        commentAdapter = new CommentAdapter(MerchantCommentActivity.this, comments);
        commentList.setAdapter(commentAdapter);
        loadingDialog = new LoadingDialog(this);
        // 设置进度条内容
        loadingDialog.setMessage(getString(R.string.moreapp_downloading));

        // Requests page 1; the result comes back through handler code 1.
        loadComments(pageSize, pageNumber);
    }

    /**
     * On a "0" result code the CommentsData is posted as code 1 with arg1 set to 0, and any other
     * code posts code 2. If the cast fails, the error is only logged and no message is posted.
     */
    private void loadComments(final String size, final int page) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ConnectionsBusinessApi api = new ConnectionsBusinessApi(MyApplication.getInstance());
                ApiResult apiResult = api.getCompanyDiscussions(enterCode, size, String.valueOf(page));

                if ("0".equals(apiResult.getCode())) {
                    try {
                        CommentsData commentData = (CommentsData) apiResult.getData();

                        handler.obtainMessage(1, 0, 0, commentData).sendToTarget();

                    } catch (Exception e) {
                        Log.e(LogTags.logTag, e.getMessage(), e);
                    }
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }

            }
        }).start();
    }

    private void showComments(int type, CommentsData commentData) {
        try {
            // A null result, a null list and an empty page are all handled the same way, by
            // reporting zero new items.
            if (commentData != null && commentData.commentDatas != null && commentData
                    .commentDatas.size() > 0) {
                // The overall score is refreshed from every non-empty page. A non-numeric
                // discuss_score makes parseFloat throw, so that page is not added and the catch
                // reports zero items.
                scoreText.setText(commentData.discuss_score);
                ratingBar.setRating(Float.parseFloat(commentData.discuss_score));
                comments.addAll(commentData.commentDatas);
                // Passes the count that arrived, for example 30 on a full page or fewer on the
                // last one.
                commentList.finishLoad(commentData.commentDatas.size());
                commentAdapter.notifyDataSetChanged();
            } else {
                commentList.finishLoad(0);
            }
        } catch (Exception e) {
            Log.e(LogTags.logTag, e.getMessage(), e);
            commentList.finishLoad(0);
        }
    }

    /**
     * Builds the post-comment dialog: a text field and a star rating, with cancel and confirm
     * buttons, shown full width at the bottom of the screen.
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this, R.style.CommentDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.comment_pop_layout, null);

        dialog.setContentView(view);

        final EditText commentText = (EditText) view.findViewById(R.id.comment_content_et);
        final RatingBar commentRating = (RatingBar) view.findViewById(R.id.comment_rating_rb);

        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((Button) view.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The loading dialog stays up until the handler receives code 3 or 4, while the
                // input dialog itself closes right away.
                loadingDialog.show();
                String content = commentText.getText().toString();
                // The cast truncates the stars, so 3.5 stars are sent as 3.
                int score = (int) commentRating.getRating();
                // Posts from this dialog are always sent as not anonymous.
                int anonymous = 0;
                submitComment(content, score, anonymous);

                dialog.dismiss();

            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchoring to the bottom and taking the display width gives a full-width bottom sheet.
        dialogWindow.setGravity(Gravity.BOTTOM);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        lp = dialogWindow.getAttributes();
        lp.width = d.getWidth(); // 宽度设置
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Sends the comment. On a "0" code it builds a local CommentData that mirrors what was sent,
     * so the comment can be shown at the top without reloading the list.
     */
    private void submitComment(final String content, final int score, final int anonymous) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ConnectionsBusinessApi api = new ConnectionsBusinessApi(MyApplication.getInstance());
                ApiResult apiResult = api.addCompanyDiscuss(enterCode, score, "", content, anonymous);

                if ("0".equals(apiResult.getCode())) {
                    try {
                        CommentData commentData = new CommentData();
                        commentData.content = content;
                        commentData.score = String.valueOf(score);
                        // grade is given the same string as score.
                        commentData.grade = commentData.score;
                        commentData.isanonymous = String.valueOf(anonymous);
                        // The author is shown as the current account's bound phone number.
                        commentData.mobile = AccountData.getInstance().getBindphonenumber();

                        Date date = new Date(System.currentTimeMillis());
                        // Stamped with local device time in the yyyy-MM-dd HH:mm:ss pattern.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        commentData.create_date = formatter.format(date);

                        handler.obtainMessage(3, 0, 0, commentData).sendToTarget();

                    } catch (Exception e) {
                        Log.e(LogTags.logTag, e.getMessage(), e);
                    }
                } else {
                    handler.obtainMessage(4).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The title's left button closes the page.
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.comment_btn) {
            showCommentDialog();
        }
    }

    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;

                case 1: {
                    // Each result case first queues code 0 to dismiss the loading dialog and then
                    // handles its own data.
                    handler.sendEmptyMessage(0);

                    // loadComments always sends 0 here, and showComments does not read it.
                    int type = msg.arg1;
                    final CommentsData commentData = (CommentsData) msg.obj;

                    showComments(type, commentData);
                }
                break;

                case 2: {
                    handler.sendEmptyMessage(0);
                }
                break;

                case 3: {
                    handler.sendEmptyMessage(0);

                    final CommentData commentData = (CommentData) msg.obj;
                    // Inserted at index 0 so the newest post comes first, while the loaded pages
                    // keep their order.
                    comments.add(0, commentData);

                    commentAdapter.notifyDataSetChanged();
                }
                break;

                case 4: {
                    handler.sendEmptyMessage(0);

                }
                break;
            }

        }
    }

}
