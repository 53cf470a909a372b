/*
 * Renders a chat-row notice for a lucky packet event: a member claiming a packet, a packet
 * expiring, or a packet being credited to the account. The caller sets isGroup, then calls
 * setMessage. setMessage parses the message text with a LuckyPacketMsgDealer chosen by content
 * type, fills msgText, picks the icon and label for packetText, and replaces the click listener on
 * packetText. The views and helpers are built once in initViews, so a recycled row can be bound
 * again by calling setMessage. A message of any other content type leaves the views as they were.
 */
package com.ralreno.oncon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeDisburseMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeEnterAccountMessage;
import com.ralreno.oncon.api.core.im.message.LuckyPackeOvertimeMessage;
import com.ralreno.oncon.data.AccountData;

import unnamed.ChatSessionManager;
import unnamed.ContactNameResolver;
import unnamed.LuckyPacket;
import unnamed.LuckyPacketController;
import unnamed.StringUtils;

/**
 * 红包到账通知和超时通知
 */

public class MsgLuckyPacketNotiView extends LinearLayout {

    public ImageView icon;
    public TextView msgText;
    public TextView packetText;

    LuckyPacketController packetManager;
    LuckyPacketMsgDealer msgDealer;
    ContactNameResolver nameResolver;

    /**
     * setMessage reads this flag when it runs, so it must be set before that call. When false,
     * every branch shows the generic group icon and label whatever the packet type; only when true
     * does coupon_type select the special look.
     */
    public boolean isGroup;

    /**
     * Every constructor ends in initViews, so the layout and helpers exist whether the view is
     * created in code or inflated from XML.
     */
    public MsgLuckyPacketNotiView(Context context) {
        super(context);
        initViews();
    }

    public MsgLuckyPacketNotiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLuckyPacketNotiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLuckyPacketNotiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // Inflates into this view as root, so the child views below are found with this view's
        // findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket_noti, this);
        icon = (ImageView) findViewById(R.id.icon);
        msgText = (TextView) findViewById(R.id.msg);
        packetText = (TextView) findViewById(R.id.packet);

        // Each instance gets its own controller and dealer, while the name resolver comes from the
        // shared ChatSessionManager instance.
        packetManager = new LuckyPacketController(getContext());
        msgDealer = new LuckyPacketMsgDealer();
        nameResolver = ChatSessionManager.getInstance().getContactHelper();
    }

    public void setMessage(SIXmppMessage msg) {
        // nullToEmpty gives the equals calls below a non-null receiver when no phone number is
        // bound.
        String selfMobileId = StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber());
        // Content types are compared by ordinal, so each branch matches exactly one enum constant.
        if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_RECEIVE.ordinal() == msg.contentType.ordinal()) {
            // 中奖通知
            final LuckyPackeDisburseMessage disburseMessage = msgDealer.parseDisburseMessage(msg.textContent);
            String mobileId = disburseMessage.coupon_payto;
            String senderMobileId = disburseMessage.coupon_sender;
            // Display names are resolved first and then overwritten with the localized you/self
            // words when the current user takes part.
            String nickname = nameResolver.getDisplayName(mobileId);
            String sendername = nameResolver.getDisplayName(senderMobileId);

            // If the user sent the packet and also claimed it, the claimer becomes R.string.you
            // and the sender R.string.self. If they sent it and someone else claimed it, only the
            // sender becomes you. If they only claimed it, only the claimer becomes you. Otherwise
            // both resolved names stay.
            if (selfMobileId.equals(disburseMessage.coupon_sender)) {
                if (disburseMessage.coupon_sender.equals(disburseMessage.coupon_payto)) {
                    // 如果接受者为自己
                    nickname = getResources().getString(R.string.you);
                    sendername = getResources().getString(R.string.self);
                } else {
                    sendername = getResources().getString(R.string.you);
                }
            } else if (selfMobileId.equals(disburseMessage.coupon_payto)) {
                nickname = getResources().getString(R.string.you);
            }

            // The format string takes the claimer first and the sender second.
            String content = getResources().getString(R.string.luckypacket_received_msg, nickname, sendername);

            msgText.setText(content);
            if (!isGroup) {
                icon.setImageResource(R.drawable.app_luckypacket_group);
                packetText.setText(R.string.luckypacket);
            } else {
                // TYPE_SPECIAL is the receiver of equals, so a null coupon_type falls to the
                // generic icon and label.
                if (LuckyPacket.TYPE_SPECIAL.equals(disburseMessage.coupon_type)) {
                    icon.setImageResource(R.drawable.app_luckypacket_special);
                    packetText.setText(R.string.luckypacket_special);
                } else {
                    icon.setImageResource(R.drawable.app_luckypacket_group);
                    packetText.setText(R.string.luckypacket);
                }
            }

            // The packet is built at bind time and captured by the listener, so a tap opens the
            // packet from the message most recently bound.
            LuckyPacket packet = packetManager.fromDisburseMessage(disburseMessage);

            packetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packetManager.openPacket(packet);
                }
            });
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_EXPIRE.ordinal() == msg.contentType.ordinal()) {
            // 超时通知
            final LuckyPackeOvertimeMessage overtimeMessage = msgDealer.parseOvertimeMessage(msg.textContent);

            // The expiry text embeds the packet title from the parsed message.
            msgText.setText(getResources().getString(R.string.luckypacket_overtime_msg, overtimeMessage.title));
            if (!isGroup) {
                icon.setImageResource(R.drawable.app_luckypacket_group);
                packetText.setText(R.string.luckypacket);
            } else {
                if (LuckyPacket.TYPE_SPECIAL.equals(overtimeMessage.coupon_type)) {
                    icon.setImageResource(R.drawable.app_luckypacket_special);
                    packetText.setText(R.string.luckypacket_special);
                } else {
                    icon.setImageResource(R.drawable.app_luckypacket_group);
                    packetText.setText(R.string.luckypacket);
                }
            }

            packetManager.newPacketWithId(overtimeMessage.couponid);

            // Setting a listener here also drops any handler left on packetText by an earlier bind
            // of another message type.
            packetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (SIXmppMessage.ContentType.TYPE_LUCKY_PACKET_ENTRY_RESULT.ordinal() == msg.contentType.ordinal()) {
            // 红包到账通知
            final LuckyPackeEnterAccountMessage enterAccountMessage = msgDealer.parseEnterAccountMessage(msg.textContent);

            // The credit text embeds the alert_msg carried in the message.
            msgText.setText(getResources().getString(R.string.luckypacket_enteraccount_msg, enterAccountMessage.alert_msg));
            if (!isGroup) {
                icon.setImageResource(R.drawable.app_luckypacket_group);
                packetText.setText(R.string.luckypacket);
            } else {
                if (LuckyPacket.TYPE_SPECIAL.equals(enterAccountMessage.coupon_type)) {
                    icon.setImageResource(R.drawable.app_luckypacket_special);
                    packetText.setText(R.string.luckypacket_special);
                } else {
                    icon.setImageResource(R.drawable.app_luckypacket_group);
                    packetText.setText(R.string.luckypacket);
                }
            }

            // Only the coupon id is available here, so the packet is made from the id alone before
            // the listener captures it.
            final LuckyPacket packet = packetManager.newPacketWithId(enterAccountMessage.couponid);

            packetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packetManager.openPacket(packet);
                }
            });
        }
    }
}
