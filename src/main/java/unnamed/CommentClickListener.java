package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.friendcircle.FriendCircleActivity;
import com.ralreno.oncon.data.AccountData;

/**
 * The comment / like button of a friend-circle item: offers to comment, and to like the item or
 * take the like back. A like is sent to the server first; the screen hears of it (action 0 added,
 * 1 removed) only when the server took it.
 */
public class CommentClickListener implements View.OnClickListener {

    private final Context context;
    private final FriendCircleActivity.CommentPopupListener listener;
    private final int position;
    private final String feedId;
    private final boolean liked;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CommentClickListener(Context context, FriendCircleActivity.CommentPopupListener listener, int position,
            String feedId, boolean liked) {
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.feedId = feedId;
        this.liked = liked;
    }

    @Override
    public void onClick(View v) {
        String[] items = {context.getString(R.string.fc_comment),
                context.getString(liked ? R.string.fc_cancel_like : R.string.fc_like)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    listener.onCommentStart();
                    listener.onComment(position);
                } else {
                    sendLike(!liked);
                }
            }
        }).show();
    }

    private void sendLike(final boolean like) {
        if (!new NetworkInfoHelper(context).isAnyNetworkConnected()) {
            Toast.makeText(context, R.string.fc_check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                FriendCircleApi api = new FriendCircleApi(context, new ApiCallbackHolder.ApiConfigListener() {
                });
                String phone = AccountData.getInstance().getBindphonenumber();
                ServiceResult result = like ? api.likeFeed(phone, feedId) : api.cancelLikeFeed(phone, feedId);
                final boolean ok = result != null && "0".equals(result.getCode());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onPraiseChanged(position, like ? 0 : 1);
                        } else {
                            Toast.makeText(context, R.string.fc_server_is_bug, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
