/*
 * On the heartbeat broadcast, fills in the IM account if its username is empty, makes sure the
 * notifier, session manager and string store singletons exist, then starts the connection
 * heartbeat with that account. Other actions are ignored.
 */
package com.ralreno.oncon.app.im.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppAccout;

import unnamed.ImManager;
import unnamed.MessageNotifier;
import unnamed.ChatSessionManager;
import unnamed.StringStore;

/**
 * 接收IM接连需要的广播
 */
public class IMNotiReceiver extends BroadcastReceiver {

	Context context;

	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		if ("ONCON_IM_HEARTBEAT".equals(intent.getAction())) {

			SIXmppAccout account = ImManager.getInstance().getAccount();
			if (TextUtils.isEmpty(account.getUsername())) {
				ImManager.getInstance().configureAccount();
			}
			
			// 确保相关管理器已初始化
			MessageNotifier.getInstance();
			ChatSessionManager.getInstance();
			StringStore.getInstance();
			
			ImManager.getInstance().getConnection().startHeartBeat(account);
		}

	}

}
