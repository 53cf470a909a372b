/*
 * Renders a sent lucky packet as a chat bubble. setMessage parses the message text into a
 * LuckyPackeSendMessage and picks one of three layouts: a packet for one person, a special packet
 * addressed to listed recipients (shown with up to three avatars and their joined names), or an
 * ordinary lucky packet. Each layout asks the controller whether the packet with this coupon id is
 * already held. If it is, a received suffix is appended and the cover view is shown; for special
 * packets this happens only when the current user is a recipient. The wishing text is set last in
 * every case, and the bubble width is fixed once at creation from the screen width.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.dealer.LuckyPacketMsgDealer;
import com.ralreno.oncon.api.core.im.message.LuckyPackeSendMessage;
import com.ralreno.oncon.data.AccountData;

import unnamed.ChatSessionManager;
import unnamed.ContactNameResolver;
import unnamed.LuckyPacket;
import unnamed.LuckyPacketController;
import unnamed.StringUtils;

/**
 * 红包消息
 */
public class MsgLuckyPacketView extends LinearLayout {

    public LinearLayout content;
    public LinearLayout specialInfo;
    public LinearLayout pocketInfo;

    public HeadRoundImageView specialHead;
    public HeadRoundImageView specialHead2;
    public HeadRoundImageView specialHead3;
    public TextView specialMsg;

    public ImageView pocketHead;
    public TextView pocketMsg;
    public TextView pocketType;
    public TextView pocketMoney;

    public View divider;
    public View cover;

    LuckyPacketMsgDealer msgDealer;
    ContactNameResolver nameResolver;
    LuckyPacketController packetManager;

    public MsgLuckyPacketView(Context context) {
        super(context);
        initViews();
    }

    public MsgLuckyPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MsgLuckyPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MsgLuckyPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_luckypacket, this);
        content = (LinearLayout) findViewById(R.id.content);

        specialInfo = (LinearLayout) findViewById(R.id.special_info);
        // 指定发给头像
        specialHead = (HeadRoundImageView) findViewById(R.id.special_head);
        // 指定发给头像2
        specialHead2 = (HeadRoundImageView) findViewById(R.id.special_head2);
        // 指定发给头像3
        specialHead3 = (HeadRoundImageView) findViewById(R.id.special_head3);
        // 指定发给红包标题
        specialMsg = (TextView) findViewById(R.id.special_msg);
        cover = findViewById(R.id.cover);
        divider = findViewById(R.id.divider);

        pocketInfo = (LinearLayout) findViewById(R.id.pocket_info);
        // 发给个人封面图
        pocketHead = (ImageView) findViewById(R.id.pocket_head);
        // 红包留言
        pocketMsg = (TextView) findViewById(R.id.pocket_msg);
        // 金额
        pocketMoney = (TextView) findViewById(R.id.pocket_money);
        // 红包类型
        pocketType = (TextView) findViewById(R.id.pocket_type);

        // The cast expects content to sit inside a RelativeLayout in the inflated layout. Width is
        // 5/7 of BaseActivity.screenWidth with integer division; for example, 1080 gives 5400 / 7
        // = 771.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.width = BaseActivity.screenWidth * 5 / 7;

        msgDealer = new LuckyPacketMsgDealer();
        nameResolver = ChatSessionManager.getInstance().getContactHelper();

        packetManager = new LuckyPacketController(getContext());
    }

    public void setMessage(SIXmppMessage msg) {
        // The cover is reset at the start of every bind and shown only when a received state is
        // found, so a recycled row does not keep the mark of a previous message.
        cover.setVisibility(GONE);
        // Only the special branch uses this value, to ask whether the user is among the
        // recipients.
        String selfMobileId = StringUtils.nullToEmpty(AccountData.getInstance().getBindphonenumber());
        final LuckyPackeSendMessage sendMessage = msgDealer.parseSendMessage(msg.textContent);

        // An ntfy_recv_type of "0" takes the one-person layout. Any other value, including null,
        // goes on to the coupon_type check.
        if ("0".equals(sendMessage.ntfy_recv_type)) {
            // 发给个人
            specialInfo.setVisibility(GONE);
            // INVISIBLE hides the divider but keeps its space in the layout, unlike GONE.
            divider.setVisibility(INVISIBLE);

            pocketHead.setImageResource(R.drawable.app_luckypacket_msg_icon);
            pocketType.setText(R.string.luckypacket_person);
            // Holding a packet with this coupon id counts as received. The amount line then
            // becomes the open prompt joined to the received text with a hyphen, and the cover is
            // shown.
            if (packetManager.hasPacket(sendMessage.couponid)) {
                StringBuilder sb = new StringBuilder(getContext().getString(R.string.luckypacket_please_op_view2)).append("-").append(getContext().getString(R.string.luckypacket_has_received2));
                pocketMoney.setText(sb.toString());
                cover.setVisibility(VISIBLE);
            } else {
                pocketMoney.setText(R.string.luckypacket_please_op_view2);
            }
        } else {
            if (sendMessage.coupon_type.equals(LuckyPacket.TYPE_SPECIAL)) {
                specialInfo.setVisibility(VISIBLE);
                divider.setVisibility(VISIBLE);

                // The extra avatars are hidden first and shown again only for a second and third
                // recipient, so a bind with fewer recipients hides stale ones. This branch expects
                // coupon_recv to hold at least one entry. Recipients beyond the third get no
                // avatar but still appear in the name list.
                specialHead2.setVisibility(GONE);
                specialHead3.setVisibility(GONE);
                specialHead.setMobile(sendMessage.coupon_recv.get(0));
                if (sendMessage.coupon_recv.size() > 1) {
                    specialHead2.setMobile(sendMessage.coupon_recv.get(1));
                    specialHead2.setVisibility(VISIBLE);
                }
                if (sendMessage.coupon_recv.size() > 2) {
                    specialHead3.setMobile(sendMessage.coupon_recv.get(2));
                    specialHead3.setVisibility(VISIBLE);
                }
                StringBuffer names = new StringBuffer();
                // Joins display names with commas and no spaces. For example, recipients A, B and
                // C give "A,B,C", and a single recipient gives just its name.
                for (int i = 0; i < sendMessage.coupon_recv.size(); i++) {
                    String s = sendMessage.coupon_recv.get(i);
                    String n = nameResolver.getDisplayName(s);
                    names.append(n);
                    if (i != sendMessage.coupon_recv.size() - 1) {
                        names.append(",");
                    }
                }
                specialMsg.setText(getResources().getString(R.string.luckypacket_special_title, names.toString()));

                pocketHead.setImageResource(R.drawable.app_luckypacket_special);
                // The received state appears only when the current user is among the recipients
                // and the packet is held; everyone else sees the plain special label without the
                // cover.
                if (packetManager.isReceivedBy(sendMessage, selfMobileId)) {
                    if (packetManager.hasPacket(sendMessage.couponid)) {
                        StringBuilder sb = new StringBuilder(getContext().getString(R.string.luckypacket_special)).append("-").append(getContext().getString(R.string.luckypacket_has_received2));
                        pocketType.setText(sb.toString());
                        cover.setVisibility(VISIBLE);
                    } else {
                        pocketType.setText(R.string.luckypacket_special);
                    }
                } else {
                    pocketType.setText(R.string.luckypacket_special);
                }

                // The amount text is the raw coupon_amount followed by the yuan suffix for one
                // recipient or the per-person suffix for more. For example, amount 10 with three
                // recipients gives 10 followed by luckypacket_yuan_person.
                pocketMoney.setText(sendMessage.coupon_amount + (sendMessage.coupon_recv.size() == 1 ? getResources().getString(R.string.luckypacket_yuan) : getResources().getString(R.string.luckypacket_yuan_person)));
            } else {
                specialInfo.setVisibility(GONE);
                divider.setVisibility(INVISIBLE);

                // Ordinary lucky packets use the same layout as the one-person case, except for
                // the type label.
                pocketHead.setImageResource(R.drawable.app_luckypacket_msg_icon);
                pocketType.setText(R.string.luckypacket_lucky);
                if (packetManager.hasPacket(sendMessage.couponid)) {
                    StringBuilder sb = new StringBuilder(getContext().getString(R.string.luckypacket_please_op_view2)).append("-").append(getContext().getString(R.string.luckypacket_has_received2));
                    pocketMoney.setText(sb.toString());
                    cover.setVisibility(VISIBLE);
                } else {
                    pocketMoney.setText(R.string.luckypacket_please_op_view2);
                }
            }
        }

        // This is set after the branches, so every layout shows the wishing text.
        pocketMsg.setText(sendMessage.wishing);
    }


}
