/*
 * A ListView that holds one FriendPickerAdapter.SelectionListener, set and read through its
 * accessor pair. The class itself never calls the listener; other code gets it through the getter.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.FriendPickerAdapter;

/**
 * 带勾选变化监听器的ListView控件
 */
public class IMPerContactListView extends ListView{
	private FriendPickerAdapter.SelectionListener onCheckChangedListener;
	private Context context;

	public FriendPickerAdapter.SelectionListener getmOnCheckChangedListener() {
		return onCheckChangedListener;
	}

	public void setmOnCheckChangedListener(FriendPickerAdapter.SelectionListener onCheckChangedListener) {
		this.onCheckChangedListener = onCheckChangedListener;
	}

	public IMPerContactListView(Context paramContext,
			AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		context = paramContext;
	}

}
