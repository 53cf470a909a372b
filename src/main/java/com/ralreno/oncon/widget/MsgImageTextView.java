/*
 * Renders an image-and-text message bubble in a chat list. setMessage parses the message's text
 * content into key/value pairs, fills in the title, brief, author and image, and colours the
 * bubble by direction. Tapping the bubble opens IMNewsDetailActivity with every parsed field.
 * Tapping the author row hands pub_account to PublicAccountManager. The container redirects tags
 * and long-click listeners to the inner content layout, so an adapter working on the outer view
 * ends up driving contentLL.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMNewsDetailActivity;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.HashMap;

import unnamed.CachePaths;
import unnamed.ChatMessageUtils;
import unnamed.ImUtils;
import unnamed.PublicAccountManager;

/**
 * 图文消息
 */
public class MsgImageTextView extends LinearLayout {
    public LinearLayout contentLL;
    public LinearLayout authorLL;
    public LinearLayout rootLL;
    public ImageView imageView;
    public TextView titleView;
    public TextView briefView;
    public TextView authorView;
    /**
     * Parsed fields live on the instance, so the click listeners read whatever the latest
     * setMessage call stored, even after the view is rebound to another message.
     */
    private String detailUrl, title, author, pubAccount, imageUrl, brief, msgId;
    private PublicAccountManager pubAccountHelper;

    public MsgImageTextView(Context context) {
        super(context);
        initViews();
    }

    public MsgImageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_imagetext, this);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        briefView = (TextView) findViewById(R.id.brief);
        authorView = (TextView) findViewById(R.id.author);
        contentLL = (LinearLayout) findViewById(R.id.content);
        authorLL = (LinearLayout) findViewById(R.id.authorLL);
        rootLL = (LinearLayout) findViewById(R.id.rootLL);
        // The bubble width is fixed at three fifths of BaseActivity.screenWidth using integer
        // math, so a 1080 px screen gives 648 px. The height follows the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseActivity.screenWidth * 3 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLL.setLayoutParams(params);
        pubAccountHelper = new PublicAccountManager(getContext());
    }

    public void setMessage(final SIXmppMessage message) {
        // Parsing runs before the try block, so a failure here reaches the caller. Anything thrown
        // by the later view updates is swallowed and leaves the view partly filled.
        HashMap<String, String> maps = ChatMessageUtils.parseParams(message.textContent);
        try {
            msgId = message.id;
            // An absent key yields an empty string rather than null, and the same rule applies to
            // every field below.
            title = maps.containsKey("title") ? maps.get("title") : "";
            this.titleView.setText(title);
            brief = maps.containsKey("brief") ? maps.get("brief") : "";
            this.briefView.setText(brief);
            pubAccount = maps.containsKey("pub_account") ? maps.get("pub_account") : "";
            author = maps.containsKey("author") ? maps.get("author") : "";
            // With no author, the row collapses with GONE and takes no space in the bubble.
            if (TextUtils.isEmpty(author)) {
                authorLL.setVisibility(GONE);
            } else {
                authorLL.setVisibility(VISIBLE);
                this.authorView.setText(author);
            }
            detailUrl = maps.containsKey("detail_url") ? maps.get("detail_url") : "";
            imageUrl = maps.containsKey("image_url") ? maps.get("image_url") : "";
            // Sent messages get the outgoing background with the author row aligned right. Every
            // other source type gets the incoming style aligned left.
            if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                contentLL.setBackgroundResource(R.drawable.bg_msg_outgoing);
                authorLL.setGravity(Gravity.RIGHT);
            } else {
                contentLL.setBackgroundResource(R.drawable.bg_msg_incoming);
                authorLL.setGravity(Gravity.LEFT);
            }
            // With no image URL the file-name part is empty, so the path reduces to newsPicDir
            // plus the message id. Prefixing the id keeps paths distinct for different messages
            // that share an image name.
            String fileName = TextUtils.isEmpty(imageUrl) ? "" : ImUtils.getFileNameFromPath(imageUrl);
            String fileTmpPath = CachePaths.newsPicDir + msgId + fileName;
            FaceHelper.loadPicByGlide(getContext(), imageUrl, fileTmpPath, R.drawable.file_post, imageView);
            // Each setMessage installs a new listener over the old one, so a recycled view opens
            // the detail page for its current message.
            contentLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), IMNewsDetailActivity.class);
                    intent.putExtra("key_news_url", detailUrl);
                    intent.putExtra("key_news_title", title);
                    intent.putExtra("msgIdStr", msgId);
                    intent.putExtra("brief", brief);
                    intent.putExtra("pub_account", pubAccount);
                    intent.putExtra("author", author);
                    intent.putExtra("image_url", imageUrl);
                    // isSend comes from the message captured when this listener was installed,
                    // which is the same call that set the fields.
                    intent.putExtra("isSend", message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE);
                    getContext().startActivity(intent);
                }
            });
            authorLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pubAccountHelper.openAccount(pubAccount);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        // 同时设置到contentLL
        contentLL.setTag(key, tag);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        contentLL.setOnLongClickListener(l);
    }
}
