/*
 * Head image for a chat member that opens details on tap and, in atMode, adds a mention on long
 * press. bind must run first: it sets the shown number, stores the name and registers this view as
 * its own click and long-click listener.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.data.AtData;

import unnamed.ImUtils;
import unnamed.ContactDetailLauncher;
import unnamed.PublicAccountManager;

public class MsgRoundAngleImageView extends HeadImageView implements
        View.OnClickListener, View.OnLongClickListener {

    public MsgRoundAngleImageView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MsgRoundAngleImageView(Context context) {
        super(context);
        this.context = context;
    }

    private PublicAccountManager accountOpener;
    private Context context;
    private String memberMobile, memberName;

    public void bind(String memberMobile, String memberName) {
        setMobile(memberMobile);
        this.memberMobile = memberMobile;
        this.memberName = memberName;
        this.setOnClickListener(this);
        this.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (TextUtils.isEmpty(getMobile()))
            return;
        // Numbers starting with "gz" are opened as public accounts through a PublicAccountManager
        // created on first use. Every other non-empty number opens contact details after
        // normalisation.
        if (getMobile().startsWith("gz")) {
            if (accountOpener == null)
                accountOpener = new PublicAccountManager(getContext());
            accountOpener.openAccount(getMobile());
        } else {
            ContactDetailLauncher.openDetailByMobile(context, ImUtils.normalizePhoneNumber(getMobile()));
        }
    }

    public boolean atMode = false;

    @Override
    public boolean onLongClick(View v) {
        // In atMode the long press is always consumed, even when the host is not an
        // IMGroupMessageListActivity. The mention text is "@", the name and a space, so a name abc
        // becomes "@abc ". Outside atMode, returning false lets the press go on.
        if (atMode) {
            if (context instanceof IMGroupMessageListActivity) {
                AtData atData = new AtData();
                atData.membermobile = memberMobile;
                atData.memberName = "@" + memberName + " ";
                ((IMGroupMessageListActivity) context).addAtData(atData);
            }
            return true;
        }
        return false;
    }

}
