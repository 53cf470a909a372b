/*
 * Shows a public-account name card inside a chat message and opens that account when the card is
 * tapped. init inflates the layout, sizes the card and attaches the click handler once. setMessage
 * only stores the account id and name parsed from the message text. The click handler reads the
 * stored id at tap time, so it acts on the last bound message.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.HashMap;

import unnamed.ChatMessageUtils;
import unnamed.PublicAccountManager;

public class MsgPublicAccountNameCardView extends LinearLayout {
    public RoundHeadImageView head;
    public TextView name;
    private LinearLayout container;

    private String pubaccountId, pubaccountName;

    public MsgPublicAccountNameCardView(Context context) {
        super(context);
        init();
    }

    public MsgPublicAccountNameCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MsgPublicAccountNameCardView(Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgPublicAccountNameCardView(Context context, @Nullable AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private PublicAccountManager accountOpener;

    private void init() {
        this.accountOpener = new PublicAccountManager(this
                .getContext());
        LayoutInflater.from(getContext()).inflate(
                R.layout.message_publicaccount_namecard, this);
        head = (RoundHeadImageView) this.findViewById(R.id.head);
        head.setDefaultImage(R.drawable.head_publicaccount);
        name = (TextView) this.findViewById(R.id.name);
        container = (LinearLayout) findViewById(R.id.publicaccount_namecard_LL);
        // Card width is half of BaseActivity.screenWidth, rounded down by integer division.
        LinearLayout.LayoutParams param = new LayoutParams(
                1 * BaseActivity.screenWidth / 2, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(param);
        bindClickListener();

    }


    public void setMessage(SIXmppMessage message) {

        // Missing keys become empty strings, so the name is blank and the head image gets an empty
        // id rather than null.
        HashMap<String, String> params = ChatMessageUtils
                .parseParams(message.textContent);
        pubaccountId = params.containsKey("pubaccount_id") ? params
                .get("pubaccount_id") : "";
        pubaccountName = params.containsKey("pubaccount_name") ? params
                .get("pubaccount_name") : "";

        name.setText(pubaccountName);
        head.setMobile(pubaccountId);
    }


    private void bindClickListener() {
        // 点击跳转页面
        container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses whatever id the latest setMessage stored; before any setMessage the field
                // is still null.
                accountOpener.openAccount(pubaccountId);

            }
        });

    }

    /**
     * The tag is mirrored onto the inner container, which receives the clicks and long clicks, so
     * its listeners see the same tag as this view.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        container.setTag(key, tag);
    }

    /**
     * Only the inner container gets the long-click listener; this outer layout is left without
     * one.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        container.setOnLongClickListener(l);
    }
}
