/*
 * Receives Xiaomi push callbacks and caches the latest message content, topic, alias, user
 * account, registration id and accept-time window in instance fields. Only two callbacks act
 * beyond that cache. A notification click forwards the message content to the IM core. A
 * successful "register" command result reports the registration id under the Xiaomi app id taken
 * from IMConfig.
 */
package com.ralreno.oncon.api.xiaomi.push;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import unnamed.MiPushCommandMessage;
import unnamed.MiPushMessage;

public class XiaoMIiPushReceiver extends PushMessageReceiver {

    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;
    /**
     * Set from the first argument of a successful register result, either by onCommandResult or by
     * onReceiveRegisterResult.
     */
    private String mRegId;

    /**
     * 接收服务器发来的透传消息
     *
     * @param context 应用的上下文对象
     * @param message 小米推送消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        mMessage = message.getContent();

        // Only the first non-empty value among topic, alias and user account is cached. For
        // example, a message carrying both a topic and an alias updates mTopic and leaves mAlias
        // unchanged.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    /**
     * 接收服务器发来的通知栏消息(用户点击通知栏时触发)
     *
     * @param context 应用的上下文对象
     * @param message 小米推送消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
        // The raw content string is passed on as it arrives, without any wrapping or parsing.
        ThirdIMCore.pushClicked(mMessage);
    }

    /**
     * 接收服务器发来的通知栏消息(消息到达客户端时触发)
     *
     * @param context 应用的上下文对象
     * @param message 小米推送消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.getContent();
        // Same first-non-empty rule as the pass-through callback; arrival only caches and triggers
        // nothing else.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount();
        }
    }

    /**
     * 接收客户端向服务器发送命令消息后返回的响应
     *
     * @param context 应用的上下文对象
     * @param message 小米推送命令消息
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list yields nulls instead of throwing. For example, a
        // one-element list gives cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 is treated as success in every branch; any other code leaves the
            // cached fields untouched and reports nothing.
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
                // Only this path reports the token; onReceiveRegisterResult caches the same id
                // without reporting it.
                ThirdIMCore.reportToken(IMConfig.getInstance().XIAOMI_APPID, mRegId);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * 接收客户端向服务器注册后的响应
     *
     * @param context 应用的上下文对象
     * @param message 小米推送命令消息
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only the register command is handled in this callback; any other command is ignored.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        }
    }
}
