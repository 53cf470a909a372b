/*
 * Handles callbacks from the Huawei push service. It stores and reports the device token, and once
 * the push connection is up it switches off normal message reception in the IM core. On
 * notification events it cancels the tapped notification and hands the message payload to the IM
 * core as a click.
 */
package com.ralreno.oncon.api.huawei.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.Logger;

public class HuaweiPushRevicer extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        // The token is kept in a static field first, then reported under the Huawei app id taken
        // from IMConfig.
        ThirdIMCore.HW_TOKEN = token;

        ThirdIMCore.reportToken(IMConfig.getInstance().HUAWEI_APPID, token);
    }

    //当推送连接状态变化时触发此方法
    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
        Logger.info(AppConfig2.logTag, "HuaweiPushRevicer.onPushState:" + pushState);
        // Only a connected state changes anything; a false state is logged and normal reception is
        // not turned back on here.
        if (pushState) {
            ThirdIMCore.enableReceiveNormalMsg(false);
        }
    }

    //当通知栏消息状态发生变化时触发此方法
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            Logger.info(AppConfig2.logTag, "HuaweiPushRevicer.onEvent,notifyId:" + notifyId);
            // Zero is the default when the extra is absent, so in that case no notification is
            // cancelled.
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        }
        // Runs for every event type, not only opened or button-click events. The payload must be a
        // JSON array whose first object is wrapped as {"extra": object}; for example [{"a":1}]
        // becomes {"extra":{"a":1}}. A null, malformed or empty payload throws here and is only
        // printed.
        String message = extras.getString("pushMsg");
        try {
            JSONArray array = new JSONArray(message);
            JSONObject content = array.getJSONObject(0);
            JSONObject data = new JSONObject();
            data.put("extra", content);
            ThirdIMCore.pushClicked(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onEvent(context, event, extras);

    }


}
