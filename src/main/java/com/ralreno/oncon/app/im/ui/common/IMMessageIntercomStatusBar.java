package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.app.im.ui.IMIntercomActivity;

import java.util.List;

import unnamed.ChatSession;
import unnamed.ContactNameResolver;

/**
 * The bar over a chat that tells an intercom is running in it and how many take part; a tap
 * opens the intercom screen to join.
 */
public class IMMessageIntercomStatusBar extends LinearLayout {

    private final TextView statusText;
    private ContactNameResolver contactController;
    private ChatSession session;
    private String name;

    public IMMessageIntercomStatusBar(Context context) {
        this(context, null);
    }

    public IMMessageIntercomStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF4CAF50);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        statusText.setPadding(pad, pad, pad, pad);
        addView(statusText);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntercom();
            }
        });
    }

    public void setContactController(ContactNameResolver contactController) {
        this.contactController = contactController;
    }

    /** The chat whose intercom the bar shows; shown at once when one runs. */
    public void bind(ChatSession session, String name) {
        this.session = session;
        setName(name);
        if (session != null && session.getPosition() > 0) {
            showIntercom();
        } else {
            hideIntercom();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void showIntercom() {
        int count = session == null ? 0 : session.getPosition();
        statusText.setText(getContext().getString(R.string.im_intercom_incall, String.valueOf(count)));
        setVisibility(VISIBLE);
    }

    public void hideIntercom() {
        setVisibility(GONE);
    }

    /** The running intercoms as the server lists them: the bar shows whether chatId has one. */
    public void initIntercom(List<SIXmppThreadInfo> threads, String chatId) {
        if (threads != null && chatId != null) {
            for (SIXmppThreadInfo thread : threads) {
                if (thread != null && chatId.equals(thread.username) && thread.intercomCount > 0) {
                    if (session != null) {
                        session.setPosition(thread.intercomCount);
                        session.getMemberList().clear();
                        session.getMemberList().addAll(thread.intercomMembers);
                    }
                    showIntercom();
                    return;
                }
            }
        }
        hideIntercom();
    }

    private void openIntercom() {
        if (session == null) {
            return;
        }
        String shown = name;
        if (TextUtils.isEmpty(shown) && contactController != null) {
            shown = contactController.getDisplayName(session.getUserName());
        }
        Intent intent = new Intent(getContext(), IMIntercomActivity.class);
        intent.putExtra("number", session.getUserName());
        intent.putExtra("name", shown);
        intent.putExtra("type", "INTERCOM");
        intent.putExtra("numType", session.getType().toString());
        getContext().startActivity(intent);
    }
}
