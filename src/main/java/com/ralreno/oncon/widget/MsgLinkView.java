/*
 * Renders a shared-link message bubble. setMessage parses the message text into key/value pairs,
 * shows the title, description, optional source line and thumbnail, and styles the bubble by
 * direction. Tapping the bubble opens WebViewActivity with the link under the "url" extra. Tags
 * and long-click listeners are redirected to the inner content layout, so whoever handles long
 * presses on the list item receives contentLL together with the same tags.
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
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.HashMap;

import unnamed.CachePaths;
import unnamed.ChatMessageUtils;
import unnamed.ImUtils;

/**
 * 链接消息
 */
public class MsgLinkView extends LinearLayout {
    public LinearLayout contentLL;
    public LinearLayout sourceLL;
    public LinearLayout rootLL;
    public ImageView imageView;
    public TextView titleView;
    public TextView descView;
    public TextView sourceView;
    /**
     * Stored on the instance, so the click listener reads the values from the most recent
     * setMessage.
     */
    private String linkUrl, title, source, imgUrl, desc, msgId;

    public MsgLinkView(Context context) {
        super(context);
        initViews();
    }

    public MsgLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLinkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_link, this);
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.desc);
        sourceView = (TextView) findViewById(R.id.source);
        contentLL = (LinearLayout) findViewById(R.id.content);
        sourceLL = (LinearLayout) findViewById(R.id.sourceLL);
        rootLL = (LinearLayout) findViewById(R.id.rootLL);
        // The width is fixed at three fifths of BaseActivity.screenWidth with integer math, so 720
        // px gives 432 px. The height wraps the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BaseActivity.screenWidth * 3 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLL.setLayoutParams(params);
    }

    public void setMessage(final SIXmppMessage message) {
        // Parsing sits outside the try, so errors from it propagate to the caller. Later failures
        // are swallowed and may leave fields from a previous message in place.
        HashMap<String, String> maps = ChatMessageUtils.parseParams(message.textContent);
        try {
            msgId = message.id;
            // Missing keys become empty strings. This view reads "title", "desc", "source", "link"
            // and "img_url".
            title = maps.containsKey("title") ? maps.get("title") : "";
            this.titleView.setText(title);
            desc = maps.containsKey("desc") ? maps.get("desc") : "";
            this.descView.setText(desc);
            source = maps.containsKey("source") ? maps.get("source") : "";
            // When empty, the source row is removed with GONE; otherwise its text is set before it
            // is made visible.
            if (TextUtils.isEmpty(source)) {
                sourceLL.setVisibility(GONE);
            } else {
                this.sourceView.setText(source);
                sourceLL.setVisibility(VISIBLE);
            }
            linkUrl = maps.containsKey("link") ? maps.get("link") : "";
            imgUrl = maps.containsKey("img_url") ? maps.get("img_url") : "";
            // Sent messages use the outgoing background with the source row aligned right. All
            // other source types use the incoming style aligned left.
            if (message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE) {
                contentLL.setBackgroundResource(R.drawable.bg_msg_outgoing);
                sourceLL.setGravity(Gravity.RIGHT);
            } else {
                contentLL.setBackgroundResource(R.drawable.bg_msg_incoming);
                sourceLL.setGravity(Gravity.LEFT);
            }
            // The thumbnail is requested only when img_url is present. Its cache path is
            // newsPicDir plus the message id plus the file name taken from the URL.
            if (!TextUtils.isEmpty(imgUrl)) {
                String fileName = TextUtils.isEmpty(imgUrl) ? "" : ImUtils.getFileNameFromPath(imgUrl);
                String fileTmpPath = CachePaths.newsPicDir + msgId + fileName;
                FaceHelper.loadPicByGlide(getContext(), imgUrl, fileTmpPath, R.drawable.file_post, imageView);
            }
            // The listener is replaced on every setMessage. An empty link still launches
            // WebViewActivity, with an empty "url" extra.
            contentLL.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("url", linkUrl);
                    getContext().startActivity(intent);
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
