package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.activity.friendcircle.FriendCircleSendTxtActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

import java.io.Serializable;

/**
 * Shares a link inside the app: to a friend's or a group's chat, or to the friend circle.
 * show() with a chat target (targetId) opens that chat with the link; without one it first opens
 * the contact chooser, whose share intent comes back here with the target set. The friend circle
 * target opens the post editor with the link. onCloseListener hears when the share is handed on.
 */
public class ShareSheet implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ShareTarget {
        SEND_FRIEND,
        SEND_FRIEND_CIRCLE
    }

    private transient Context context;
    public transient PopupCloseListener onCloseListener;
    /** The chosen chat: a mobile number, or a group id when fromGroup. */
    public String targetId;
    public int launchMode;
    public boolean fromGroup;

    private ShareTarget target = ShareTarget.SEND_FRIEND;
    private String link;
    private String title;
    private String content;
    private String author;
    private String pubAccount;
    private String url;
    private String thumbUrl;

    public ShareSheet(Context context) {
        this.context = context;
    }

    /**
     * @param extraOne  the public account the link comes from, if any
     * @param extraTwo  the author, if any
     * @param flagValue the chat's launch mode for this kind of share (13 a link)
     */
    public void setShareData(String link, String title, String content, String extraOne, String extraTwo,
                             String url, String thumbUrl, boolean flagEnabled, int flagValue, boolean fromGroup) {
        this.link = link;
        this.title = title;
        this.content = content;
        this.pubAccount = extraOne;
        this.author = extraTwo;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.launchMode = flagValue;
        this.fromGroup = fromGroup;
    }

    public void initShareData(String link, String title, String content, String extraOne, String extraTwo,
                              String url, String thumbUrl, boolean flagEnabled, int flagValue, boolean fromGroup) {
        setShareData(link, title, content, extraOne, extraTwo, url, thumbUrl, flagEnabled, flagValue, fromGroup);
    }

    public void setShareTarget(ShareTarget target) {
        this.target = target;
    }

    public void show() {
        Context ctx = context != null ? context : com.ralreno.oncon.application.MyApplication.getInstance();
        Intent intent;
        if (target == ShareTarget.SEND_FRIEND_CIRCLE) {
            intent = sendIntent(ctx, FriendCircleSendTxtActivity.class);
        } else if (TextUtils.isEmpty(targetId)) {
            intent = sendIntent(ctx, ContactMsgCenterActivity.class);
        } else {
            intent = new Intent(ctx, fromGroup ? IMGroupMessageListActivity.class : IMMessageListActivity.class);
            intent.putExtra("mLaunchMode", launchMode);
            intent.putExtra("data", targetId);
            intent.putExtra("title", title);
            intent.putExtra("brief", content);
            intent.putExtra("image_url", thumbUrl);
            intent.putExtra("detail_url", TextUtils.isEmpty(url) ? link : url);
            intent.putExtra("pub_account", pubAccount);
            intent.putExtra("author", author);
            intent.putExtra("share_text", title);
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
        if (onCloseListener != null && !TextUtils.isEmpty(targetId)) {
            onCloseListener.onClose();
        }
    }

    /** A text share of "title url", as another app would send it, for the chooser or the editor. */
    private Intent sendIntent(Context ctx, Class<?> screen) {
        Intent intent = new Intent(ctx, screen);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareUrl = TextUtils.isEmpty(url) ? link : url;
        intent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title) + (shareUrl == null ? "" : shareUrl));
        intent.putExtra("title", title);
        intent.putExtra("brief", content);
        intent.putExtra("image_url", thumbUrl);
        intent.putExtra("detail_url", shareUrl);
        return intent;
    }
}
