/*
 * Shows a chat message as HTML in a TextView. Line breaks are turned into <br/> tags, then the
 * text is rendered with emoji formatting when an emoji pattern matches, or with linkified HTML
 * otherwise. Links are then made clickable.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ChatMessageUtils;

public class LineBreaksTextView extends TextView {
    public LineBreaksTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LineBreaksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LineBreaksTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

    }

    public void setMessage(String message) {
        // "\r\n" is replaced first so a CRLF pair becomes one <br/> instead of two. A null message
        // throws here.
        message = message.replaceAll("\r\n", "<br/>").replaceAll("\n", "<br/>").replaceAll("\r", "<br/>");
        // A single match anywhere in the text is enough to take the emoji path.
        if (ChatMessageUtils.emojiPattern.matcher(message).find()) {
            setText(ChatMessageUtils.formatHtmlWithEmoji(getContext(), message, this));
        } else {
            setText(ChatMessageUtils.linkifyHtml(message, Linkify.ALL));
        }
        // Without a link movement method, links in the spanned text would show but not respond to
        // taps.
        setMovementMethod(LinkMovementMethod.getInstance());//使链接可以点击
    }
}
