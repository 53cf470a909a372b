/*
 * Logs the action of each broadcast it gets and then calls AppUtil.startMyServiceIfNeeded, so
 * every such broadcast, whatever its action, is a chance to bring the app's service back up.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppUtil;
import unnamed.Logger;

public class DaemonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.log("IMReceiver", action);
		AppUtil.startMyServiceIfNeeded();
		if (Intent.ACTION_SHUTDOWN.equals(action)) {
		}
	}

}
