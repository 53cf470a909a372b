/*
 * Displays a chat text message sized to fit a bubble. Every constructor sets gravity, colour, text
 * size and a maximum width. setMessage then turns the formatted message into HTML, renders it
 * either with emoji or with links, and makes the links tappable.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.regex.Matcher;

import unnamed.ChatMessageUtils;

public class MsgTextView extends TextView {
	
	public MsgTextView(Context context) {
		super(context);
		initViews();
	}

	public MsgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MsgTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		setGravity(Gravity.CENTER_VERTICAL);
		setTextColor(Color.BLACK);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The screen width minus the bubble's other widths and paddings keeps long lines wrapping
		// inside the bubble.
		setMaxWidth(BaseActivity.screenWidth - ChatMessageUtils.otherWidth - ChatMessageUtils.bgPaddingShort - ChatMessageUtils.bgPaddingLong);//文本消息最大宽度
	}

    public void setMessage(SIXmppMessage message) {
        // The CRLF pair is replaced first below, so "a\r\nb" becomes "a<br/>b". Replacing "\n"
        // first would give "a\r<br/>b" and then two breaks.
        String formatedMsg = ChatMessageUtils.formatMessage(getContext(), message).toString();
        // 0、转换成html
        String html = formatedMsg.replaceAll("\r\n", "<br/>").replaceAll("\n",
                "<br/>").replaceAll("\r", "<br/>");
        // 1 、判断是否需要Html
        Matcher m = ChatMessageUtils.emojiPattern.matcher(html);
        // One emoji match anywhere sends the whole text through the emoji formatter, which is
        // given this view. Otherwise every Linkify link type is marked up.
        if (m.find()) {
            setText(ChatMessageUtils.formatHtmlWithEmoji(getContext(), html, this));
        } else {
            setText(ChatMessageUtils.linkifyHtml(html, Linkify.ALL));
        }

        // 2、处理url链接点击
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}
