/*
 * A ListView for the phone-contact list that only stores a FriendPickerAdapter.SelectionListener
 * behind a getter and setter; nothing in this class calls the listener.
 */
package com.ralreno.oncon.app.contactchoose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.FriendPickerAdapter;

/**
 * 联系人展示用的ListView
 */
public class PerContactListView extends ListView {

    private FriendPickerAdapter.SelectionListener onCheckChangedListener;
    private Context context;

    /**
     * The two-argument constructor is the one layout inflation calls, so the view can be declared
     * in XML.
     */
    public PerContactListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 获取选择变化监听器
     */
    public FriendPickerAdapter.SelectionListener getmOnCheckChangedListener()
    {
        return onCheckChangedListener;
    }

    /**
     * 设置选择变化监听器
     *
     * @param onCheckChangedListener
     */
    public void setmOnCheckChangedListener(FriendPickerAdapter.SelectionListener onCheckChangedListener)
    {
        this.onCheckChangedListener = onCheckChangedListener;
    }

}
