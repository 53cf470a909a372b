/*
 * Shows a small popup with "comment" and "like/unlike" actions for one feed entry, identified by
 * its list position and a comment id. The constructor must run initApis, initView and
 * bindListeners in that order: the label choice reads isUp, and the listeners attach to views that
 * initView inflates. Callers then get the configured window from createPopup. A comment tap
 * dismisses the popup and hands off to the listener. A like tap starts a worker thread that calls
 * the friend-circle API and reports back through handler messages 1 to 4, which drive a wait
 * indicator and the listener's praise callback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.data.AccountData;

public class CommentPopup {

    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    private Context context;
    private View contentView;
    /**
     * Receives the comment-start, comment and praise-change callbacks; each of these carries
     * position so the caller can find the entry.
     */
    private FriendCircleActivity.CommentPopupListener listener;
    private int position = 0;
    /**
     * Set once in the constructor; it picks both the label that is shown and whether a tap likes
     * or unlikes.
     */
    private boolean isUp = false;//是否赞过
    private LinearLayout commentLayout, upLayout;
    private String commentId = "";
    private TextView upText;
    private FriendCircleApi commentApi;
    private NetworkInfoHelper connectionChecker;

    public CommentPopup(Context context, FriendCircleActivity.CommentPopupListener listener, int position, String commentId, boolean isUp) {
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.commentId = commentId;
        this.isUp = isUp;
        initApis();
        initView();
        bindListeners();
    }

    public void initApis() {
        connectionChecker = new NetworkInfoHelper(context);
        commentApi = new FriendCircleApi(context, new ApiCallbackHolder.ApiConfigListener() {
        });
    }

    public void initView() {
        popupWindow = new PopupWindow(context);
        inflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout's own root size is not applied; createPopup
        // sets WRAP_CONTENT sizes on the window instead.
        contentView = inflater.inflate(R.layout.friendcircle_comment_or_up_pop, null);
        upLayout = (LinearLayout) contentView.findViewById(R.id.fc_comment_up_pop_up);
        commentLayout = (LinearLayout) contentView.findViewById(R.id.fc_comment_up_pop_comment);
        upText = (TextView) contentView.findViewById(R.id.fc_comment_up_pop_up_tv);

        // When the entry is already liked the action reads as cancel, otherwise as like.
        if (isUp) {
            upText.setText(R.string.fc_cancel);
        } else {
            upText.setText(R.string.fc_up);
        }
    }

    public PopupWindow createPopup() {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    public void bindListeners() {
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.logEventCode(context, AppConstants.FC_COMMENT_CLICK, null, null);
                // The popup is dismissed before the listener runs, so the listener can open its
                // own input UI without this window on top.
                popupWindow.dismiss();

                // onCommentStart is always called before onComment(position).
                listener.onCommentStart();
                listener.onComment(position);

            }
        });

        upLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsAgent.logEventCode(context, AppConstants.FC_UP_CLICK, null, null);
                popupWindow.dismiss();
                // The state shown decides the call: already liked leads to cancelPraise, otherwise
                // praise. The popup never updates isUp itself, so a new popup must be built with
                // the new state.
                if (isUp) {
                    cancelPraise(commentId);
                } else {
                    praise(commentId);
                }

            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the Looper of the
     * thread that creates this object; the worker threads in praise and cancelPraise use it to get
     * back to that thread. Code 3 shows a wait indicator, 4 hides it, 1 reports a successful like
     * and 2 a successful cancel.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // After a like succeeds the listener gets flag 0; after a cancel succeeds it
                    // gets flag 1, in the case below.
                    listener.onPraiseChanged(position, 0);
                    break;
                case 2:
                    listener.onPraiseChanged(position, 1);
                    break;
                case 3: {
                    // Only BaseActivity and FragmentBaseActivity contexts show a wait indicator;
                    // any other context shows none, and case 4 likewise hides nothing for it.
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showProgressDialog(R.string.wait,
                                true);
                    } else if (context instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) context).showLoading(R.string.wait, true);
                    }
                    break;
                }
                case 4:
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideProgressDialog();
                    } else if (context instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) context).hideLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 点赞
     */
    public void praise(final String id) {
        // The request runs off the calling thread. When no network is connected the thread ends
        // without sending any message, so no indicator appears and the listener hears nothing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (connectionChecker
                        .isAnyNetworkConnected()) {
                    handler.sendEmptyMessage(3);

                    // Sends the bound phone number from AccountData together with the feed id;
                    // only a non-null result whose code equals "0" counts as success.
                    ServiceResult sr = commentApi.likeFeed(AccountData.getInstance().getBindphonenumber(), id);

                    if (sr != null && sr.getCode() != null && sr.getCode().equals("0")) {
                        handler.sendEmptyMessage(1);
                    }

                    // Sent whether or not the call succeeded, so the indicator shown by message 3
                    // is hidden. A failed like only hides it and never calls the listener.
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }

    /**
     * 取消赞
     */
    public void cancelPraise(final String id) {
        // Works like praise but calls cancelLikeFeed and reports success with message 2.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (connectionChecker
                        .isAnyNetworkConnected()) {
                    handler.sendEmptyMessage(3);

                    ServiceResult sr = commentApi.cancelLikeFeed(AccountData.getInstance().getBindphonenumber(), id);

                    if (sr != null && sr.getCode() != null && sr.getCode().equals("0")) {
                        handler.sendEmptyMessage(2);
                    }
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }
}
