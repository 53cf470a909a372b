package com.ralreno.oncon.app.sip.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.sip.data.CallInfo;
import com.ralreno.oncon.api.core.sip.data.MissedCallInfo;
import com.ralreno.oncon.api.core.sip.http.MissedcallManager;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.sip.ui.IncallActivity;
import com.ralreno.oncon.app.sip.ui.IncomingCallActivity;
import com.ralreno.oncon.data.AccountData;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppConfig2;
import unnamed.ChatSessionManager;
import unnamed.ChatMessageUtils;
import unnamed.HttpRequest;
import unnamed.HttpUtil;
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
        fetchMissedCalls();
    }

    /**
     * The calls this account missed while it was away (m2d_get_offline_info to the report
     * address): each comes into its caller's chat as a missed SIP call, stored like a received one.
     */
    private void fetchMissedCalls() {
        final String number = AccountData.getInstance().getBindphonenumber();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MissedcallManager manager = new MissedcallManager(number);
                    HttpRequest request = HttpUtil.create(AppConfig2.conferenceServiceUrl);
                    request.setTimeout(5000);
                    InputStream in = request.send(manager.toString());
                    if (in == null) {
                        return;
                    }
                    manager.response(in);
                    @SuppressWarnings("unchecked")
                    ArrayList<MissedCallInfo> calls = (ArrayList<MissedCallInfo>) manager.getResult();
                    for (int i = 0; calls != null && i < calls.size(); i++) {
                        MissedCallInfo info = calls.get(i);
                        SIXmppMessage message = new SIXmppMessage();
                        message.id = "missed_" + info.caller + "_" + info.calltime.replaceAll("\\D", "");
                        message.from = info.caller;
                        message.to = number;
                        message.contentType = SIXmppMessage.ContentType.TYPE_SIP_CALL;
                        message.sourceType = SIXmppMessage.SourceType.RECEIVE_MESSAGE;
                        message.textContent = ChatMessageUtils.missedSipMsgInfo;
                        message.time = parseTime(info.calltime);
                        IMDataDB.getInstance().insertMessage(info.caller, "", message, SIXmppThreadInfo.Type.P2P);
                        ChatSessionManager.getInstance().addMessage(info.caller, message);
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(), e);
                }
            }
        }).start();
    }

    private static long parseTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    /** The SIP account is the bound phone number at the app server's host, registered at the app server. */
    private void registerAccount(LinphoneCore core) {
        String number = AccountData.getInstance().getBindphonenumber();
        if (TextUtils.isEmpty(number)) {
            return;
        }
        String domain = Uri.parse(AppConfig2.serverUrl).getHost();
        if (TextUtils.isEmpty(domain)) {
            domain = "localhost";
        }
        String proxy = Uri.parse(AppConfig2.serverUrl).getEncodedAuthority();
        try {
            LinphoneProxyConfig cfg = core.createProxyConfig("sip:" + number + "@" + domain,
                    TextUtils.isEmpty(proxy) ? domain : proxy, null, true);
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
            LinphoneCallParams params = state == LinphoneCall.State.OutgoingInit
                    ? call.getCurrentParamsCopy() : call.getRemoteParams();
            callInfo.callType = params != null && params.getVideoEnabled()
                    ? CallInfo.CallType.VIDEO : CallInfo.CallType.VOICE;
            if (state == LinphoneCall.State.IncomingReceived) {
                Intent intent = new Intent(this, IncomingCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                openOutgoingScreen(call);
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

    /**
     * The screen of a call this side placed: a group video call ("2*"/"3*" + group) opens the
     * conference screen of the group, an intercom ("1*") has its own screen already, any other
     * call the in-call screen.
     */
    private void openOutgoingScreen(LinphoneCall call) {
        String to = call.getRemoteAddress() == null ? "" : call.getRemoteAddress().getUserName();
        if (to == null || to.startsWith("1*")) {
            return;
        }
        Intent intent;
        if (to.startsWith("2*") || to.startsWith("3*")) {
            String rest = to.substring(2);
            int star = rest.indexOf('*');
            intent = new Intent(getString(R.string.action_conf));
            intent.setPackage(getPackageName());
            intent.putExtra("ROOMID", star > 0 ? rest.substring(0, star) : rest);
        } else {
            intent = new Intent(this, IncallActivity.class);
            intent.putExtra("VideoEnabled", call.getCurrentParamsCopy() != null && call.getCurrentParamsCopy().getVideoEnabled());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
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
