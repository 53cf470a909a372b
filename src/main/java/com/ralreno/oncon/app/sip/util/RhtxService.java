package com.ralreno.oncon.app.sip.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;
import com.ralreno.oncon.data.AccountData;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import unnamed.AppConfig2;
import unnamed.CallManager;
import unnamed.Logger;

/**
 * 网络电话服务：启动 SIP 核心，用绑定手机号注册 SIP 账号，来电时打开来电界面，并记下当前通话的
 * 类型、结束方式与起止时间（callInfo）。
 */
public class RhtxService extends Service implements LinphoneCoreListener.LinphoneCallStateListener {

    private static RhtxService instance;

    /** The record of the current (or last) call. */
    public CallInfo callInfo = new CallInfo();

    public static RhtxService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CallManager.createAndStart(this);
        LinphoneCore core = CallManager.getCore();
        core.addListener(this);
        registerAccount(core);
        instance = this;
    }

    /** The SIP account is the bound phone number at the app server's host. */
    private void registerAccount(LinphoneCore core) {
        String number = AccountData.getInstance().getBindphonenumber();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String domain = Uri.parse(AppConfig2.serverUrl).getHost();
        if (TextUtils.isEmpty(domain)) {
            domain = "localhost";
        }
        try {
            LinphoneProxyConfig cfg = core.createProxyConfig("sip:" + number + "@" + domain, domain, null, true);
            core.addProxyConfig(cfg);
            core.setDefaultProxyConfig(cfg);
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        if (state == LinphoneCall.State.IncomingReceived || state == LinphoneCall.State.OutgoingInit) {
            // A new call: unanswered until its streams run
            callInfo = new CallInfo();
            callInfo.callType = call.getRemoteParams() != null && call.getRemoteParams().getVideoEnabled()
                    ? CallInfo.CallType.VIDEO : CallInfo.CallType.VOICE;
            if (state == LinphoneCall.State.IncomingReceived) {
                Intent intent = new Intent(this, IncomingCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (state == LinphoneCall.State.StreamsRunning) {
            if (callInfo.startStreamTimeInMil == 0) {
                callInfo.startStreamTimeInMil = System.currentTimeMillis();
            }
            callInfo.opType = CallInfo.OpType.HANGUP;
        } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            callInfo.endCallTimeInMil = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        LinphoneCore core = CallManager.getCoreIfAvailable();
        if (core != null) {
            core.removeListener(this);
        }
        CallManager.destroy();
        instance = null;
        super.onDestroy();
    }
}
