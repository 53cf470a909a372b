package com.ralreno.oncon.activity.friendcircle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCircleNewSendImgTxtActivity;
import com.ralreno.oncon.data.AccountData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallbackHolder;
import unnamed.ApiResult;
import unnamed.AsyncRequester;
import unnamed.FeedListAdapter;
import unnamed.AppConfig2;
import unnamed.BlogItem;
import unnamed.BlogPage;
import unnamed.FriendCircleApi;
import unnamed.ImageSelection;
import unnamed.Logger;
import unnamed.ServiceResult;

/**
 * 朋友圈：关注的人发表的动态列表，可发表新动态，点开某人的动态进入其个人空间。
 * <p>
 * The nested interfaces are how feed rows, comment rows and the comment popup report to the
 * screen that shows them.
 */
public class FriendCircleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** What the comment / like popup of a feed reports. */
    public interface CommentPopupListener {
        /** The user chose to comment: the input should get the focus. */
        void onCommentStart();

        /** The comment is for the feed at this position. */
        void onComment(int position);

        /** A like was added (action 0) or removed (action 1) on the feed at this position. */
        void onPraiseChanged(int position, int action);
    }

    /** What a comment row reports, besides the popup's events. */
    public interface CommentCallback extends CommentPopupListener {
        void deleteComment(int position, String commentId);

        /** A reply to a comment starts: the input should get the focus. */
        void onReplyStart();

        /** The reply goes to the feed at this position, to the comment's author. */
        void replyComment(int position, String replyTo);
    }

    /** What the feed list reports. */
    public interface FeedCallback extends CommentCallback {
    }

    /** The feed detail screen's callbacks, under its own names. */
    public interface ReplyCallback extends CommentCallback {
        void focusCommentInput();

        void setReplyTarget(int position);

        void setReplyTarget(int position, String mobile);

        void onFeedAction(int position, int action);

        void onDeleteComment(int position, String commentId);

        @Override
        default void onCommentStart() {
            focusCommentInput();
        }

        @Override
        default void onComment(int position) {
            setReplyTarget(position);
        }

        @Override
        default void onPraiseChanged(int position, int action) {
            onFeedAction(position, action);
        }

        @Override
        default void onReplyStart() {
            focusCommentInput();
        }

        @Override
        default void replyComment(int position, String replyTo) {
            setReplyTarget(position, replyTo);
        }
    }

    /** The dynamic-message detail screen's callbacks, under its own names. */
    public interface CommentListener extends CommentCallback {
        void requestCommentInput();

        void onReplyPosition(int position);

        void onReplyTo(int position, String replyTo);

        void onLikeChanged(int position, int action);

        void onDeleteComment(int position, String commentId);

        @Override
        default void onCommentStart() {
            requestCommentInput();
        }

        @Override
        default void onComment(int position) {
            onReplyPosition(position);
        }

        @Override
        default void onPraiseChanged(int position, int action) {
            onLikeChanged(position, action);
        }

        @Override
        default void onReplyStart() {
            requestCommentInput();
        }

        @Override
        default void replyComment(int position, String replyTo) {
            onReplyTo(position, replyTo);
        }
    }

    private static final int MSG_LOADED = 1;
    private static final int MSG_FAILED = 2;
    /** a comment was deleted: the list is loaded again */
    private static final int MSG_CHANGED = 3;
    /** FeedListAdapter's answers to deleting a post */
    private static final int MSG_FEED_DELETED = 18;
    private static final int MSG_FEED_DELETE_FAILED = 19;
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private View emptyView;
    private final ArrayList<BlogItem> feeds = new ArrayList<BlogItem>();
    private FeedListAdapter adapter;
    private FriendCircleApi api;
    private final FeedHandler handler = new FeedHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.fc_activity_friendcircle);
        ((TextView) findViewById(R.id.common_title_TV_center)).setText(R.string.cicle_space);
        ((TextView) findViewById(R.id.common_title_TV_right)).setText(R.string.publish_image);
        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.no_data);
        ((TextView) emptyView).setText(R.string.fc_empty);
        adapter = new FeedListAdapter(this, feeds, null, null, handler, feedCallback);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        api = new FriendCircleApi(this, new ApiCallbackHolder.ApiConfigListener() {
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFeeds();
    }

    private void loadFeeds() {
        showProgressDialog(R.string.loading, true);
        final String phone = AccountData.getInstance().getBindphonenumber();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResult result = api.getFollowerFeeds(phone, "1", "", PAGE_SIZE);
                    ArrayList<BlogItem> items = new ArrayList<BlogItem>();
                    if (result != null && "0".equals(result.getCode()) && result.getData() instanceof BlogPage) {
                        List<BlogItem> page = ((BlogPage) result.getData()).getSources();
                        if (page != null) {
                            items.addAll(page);
                        }
                    }
                    if (result == null || TextUtils.isEmpty(result.getCode())) {
                        handler.sendEmptyMessage(MSG_FAILED);
                    } else {
                        handler.obtainMessage(MSG_LOADED, items).sendToTarget();
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            }
        }).start();
    }

    private void showFeeds(List<BlogItem> items) {
        feeds.clear();
        for (BlogItem item : items) {
            // the pictures open the viewer
            item.picClickFlag = "1";
            feeds.add(item);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(feeds.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= feeds.size()) {
            return;
        }
        openDetail(position, null);
    }

    /** The post's own screen, where it is commented, liked and deleted; replyTo: the comment a reply goes to. */
    private void openDetail(int position, String replyTo) {
        if (position < 0 || position >= feeds.size()) {
            return;
        }
        Intent intent = new Intent(this, UI_MyDomainTextDetailActivity.class);
        intent.putExtra("dynamic", feeds.get(position));
        intent.putExtra("replyTo", replyTo);
        startActivity(intent);
    }

    /** The rows' comment, like and reply buttons: a comment or reply is written on the post's screen. */
    private final FeedCallback feedCallback = new FeedCallback() {
        @Override
        public void onCommentStart() {
        }

        @Override
        public void onComment(int position) {
            openDetail(position, null);
        }

        @Override
        public void onPraiseChanged(int position, int action) {
            loadFeeds();
        }

        @Override
        public void deleteComment(int position, final String commentId) {
            new AsyncRequester(FriendCircleActivity.this, new AsyncRequester.DeleteCallback() {
                @Override
                public void finish(ApiResult result) {
                    handler.sendEmptyMessage(result != null && "0".equals(result.getCode()) ? MSG_CHANGED : MSG_FEED_DELETE_FAILED);
                }
            }).submitAvatar(commentId, AccountData.getInstance().getBindphonenumber());
        }

        @Override
        public void onReplyStart() {
        }

        @Override
        public void replyComment(int position, String replyTo) {
            openDetail(position, replyTo);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            // a new post starts with an empty picture list
            ImageSelection.clearSelected();
            ImageSelection.allImages.clear();
            ImageSelection.currentFolderName = "";
            startActivity(new Intent(this, FriendCircleNewSendImgTxtActivity.class));
        }
    }

    static class FeedHandler extends Handler {
        private final WeakReference<FriendCircleActivity> ref;

        FeedHandler(FriendCircleActivity activity) {
            ref = new WeakReference<FriendCircleActivity>(activity);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            FriendCircleActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.hideProgressDialog();
            if (msg.what == MSG_FEED_DELETED) {
                activity.showFeeds(new ArrayList<BlogItem>(activity.feeds));
            } else if (msg.what == MSG_FEED_DELETE_FAILED) {
                activity.toastToMessage(R.string.fc_server_is_bug);
            } else if (msg.what == MSG_CHANGED) {
                activity.loadFeeds();
            } else if (msg.what == MSG_LOADED) {
                activity.showFeeds((List<BlogItem>) msg.obj);
            } else if (msg.what == MSG_FAILED) {
                activity.toastToMessage(R.string.network_disconnection);
                activity.showFeeds(new ArrayList<BlogItem>());
            }
        }
    }
}
