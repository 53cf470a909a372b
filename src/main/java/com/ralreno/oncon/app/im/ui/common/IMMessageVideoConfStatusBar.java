package com.ralreno.oncon.app.im.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppVideoConfInfo;
import com.ralreno.oncon.api.SIXmppVideoConfListener;

import java.util.ArrayList;

import unnamed.ChatSessionManager;
import unnamed.ContactNameResolver;
import unnamed.ImGroupInfo;
import unnamed.ImManager;
import unnamed.CallHelperImpl;

/**
 * The bar over a group chat that tells a video conference of the group is going on; a tap enters
 * it. Once it has a group it listens to the conferences and follows their start and end (the
 * screen removes it as listener when it closes).
 */
public class IMMessageVideoConfStatusBar extends LinearLayout implements SIXmppVideoConfListener {

    private final TextView statusText;
    private ContactNameResolver contactController;
    private ImGroupInfo groupInfo;

    public IMMessageVideoConfStatusBar(Context context) {
        this(context, null);
    }

    public IMMessageVideoConfStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF2F7BD8);
        statusText = new TextView(context);
        statusText.setTextColor(Color.WHITE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        statusText.setPadding(pad, pad, pad, pad);
        statusText.setText(R.string.im_video_conf_running);
        addView(statusText);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupInfo != null) {
                    new CallHelperImpl(getContext()).enterVideoConf(displayName(), groupInfo.getGroupId());
                }
            }
        });
    }

    public void setContactController(ContactNameResolver contactController) {
        this.contactController = contactController;
    }

    /** The group; the bar shows while a video conference with the group's id is known. */
    public void setInfo(ImGroupInfo groupInfo) {
        if (this.groupInfo == null && groupInfo != null) {
            ImManager.getInstance().getConnection().addVideoConfListener(this);
        }
        this.groupInfo = groupInfo;
        boolean running = groupInfo != null
                && ChatSessionManager.getInstance().getVideoConfInfo(groupInfo.getGroupId()) != null;
        setVisibility(running ? VISIBLE : GONE);
    }

    private void refresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setInfo(groupInfo);
            }
        });
    }

    @Override
    public void initConf(ArrayList<SIXmppVideoConfInfo> confInfos) {
        refresh();
    }

    @Override
    public void startConf(String confno, String confname) {
        refresh();
    }

    @Override
    public void endConf(String confno) {
        refresh();
    }

    @Override
    public void updConf(SIXmppVideoConfInfo info) {
        refresh();
    }

    private String displayName() {
        String name = groupInfo.getDisplayName();
        if ((name == null || name.length() == 0) && contactController != null) {
            name = contactController.getDisplayName(groupInfo.getGroupId());
        }
        return name;
    }
}
