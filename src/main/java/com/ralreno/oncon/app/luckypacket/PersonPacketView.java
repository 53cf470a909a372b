/*
 * Personal-welfare send form. initLayout inflates its layout, runs the PacketView setup helpers in
 * the order they depend on, and fixes the packet as category TYPE_PERSON with type TYPE_LUCKY and
 * a person count of one.
 */
package com.ralreno.oncon.app.luckypacket;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralreno.oncon.R;

import unnamed.LuckyPacket;

/**
 * 个人福利
 */
public class PersonPacketView extends PacketView {

    public PersonPacketView(Context context) {
        super(context);
    }

    public PersonPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonPacketView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initLayout() {
        //加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.app_luckypacket_send_person_1, this);
        //逻辑初始化
        initMoneyInput();
        initMemoInput();
        initSubmit();
        // Passing null makes the watcher and submit use a count of "1", since no count view is
        // given.
        bindReceiverCount(null);
        //个人福利约定参数
        category=LuckyPacket.TYPE_PERSON;
        type=LuckyPacket.TYPE_LUCKY;
    }
}
