/*
 * Registers the device with a vendor push service chosen by manufacturer and configured app id,
 * and reports the push token to the server through NetInterface. init uses HMS on Huawei devices
 * with HUAWEI_APPID set, Xiaomi push on Xiaomi devices with both Xiaomi id and key set, and
 * otherwise only reports an empty token when ONCON_APPID is set. clear undoes the matching
 * registration and reports an empty token, and reportToken always sends from a new background
 * thread. Notification clicks come in through pushClicked, are turned into messages and passed to
 * the listeners in the shared static list.
 */
package com.ralreno.oncon.api.core.im.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.HmsConnectHandler;
import unnamed.HmsDeleteTokenHandler;
import unnamed.HmsEnableReceiveHandler;
import unnamed.HmsGetTokenHandler;
import unnamed.Logger;
import unnamed.MiPushLogger;
import unnamed.PushLoggerInterface;
import unnamed.XiaomiPush;

public class ThirdIMCore {
    /**
     * Passed to deleteToken in clear and reset to empty once deletion completes.
     */
    public static String HW_TOKEN = "";
    /**
     * Public, static and not final, so every caller shares one list; add and remove ignore null
     * listeners.
     */
    public static ArrayList<ThirdPushListener> mThirdPushListeners = new ArrayList<ThirdPushListener>();

    public static void addThirdPushListener(ThirdPushListener  listener) {
        if(mThirdPushListeners != null && listener != null) {
            mThirdPushListeners.add(listener);
        }
    }

    public static void removeThirdPushListener(ThirdPushListener listener) {
        if(mThirdPushListeners != null && listener != null) {
            mThirdPushListeners.remove(listener);
        }
    }

    /**
     * An instance method that returns the static list itself, so changing the result changes who
     * notifyThirdPushClicked reaches.
     */
    public ArrayList<ThirdPushListener> getThirdPushListener() {
        return mThirdPushListeners;
    }

    public static void init(Context context) {
        try {
            if(enableHMS()) {
                // The cast requires an Application context on Huawei devices; any other Context
                // throws, the catch below logs it, and nothing is initialized.
                HMSAgent.init((Application) context);
                HMSAgent.connect(null, new HmsConnectHandler() {
                    @Override
                    public void onConnect(int rst) {
                        Logger.info(AppConfig.logTag, "HMSAgent.connect:" + rst);
                        // Connecting is asynchronous, so the token is requested only from this
                        // callback, after connect reports its result code.
                        getToken();
                    }
                });
            } else if(enableMiPush()) {
                // Both the id and the key must be set, although enableMiPush checks only the id.
                if(TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID)
                        || TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPKEY)) {
                    return;
                }
                // Registration happens only in the main process, while the logger below is set in
                // every process.
                if (shouldInit(context)) {
                    XiaomiPush.register(context, IMConfig.getInstance().XIAOMI_APPID, IMConfig.getInstance().XIAOMI_APPKEY);
                }
                MiPushLogger.setLogger(context, new PushLoggerInterface() {

                    @Override
                    public void log(String content, Throwable t) {
                        Logger.error(AppConfig.logTag, "xiaomi push:" + content, t);
                    }

                    @Override
                    public void log(String content) {
                        Logger.debug(AppConfig.logTag, "xiaomi push:" + content);
                    }

                    public void setTag(String s) {

                    }
                });
            } else {
                if(!TextUtils.isEmpty(IMConfig.getInstance().ONCON_APPID)) {
                    // Without a vendor service, empty appid and token values are still reported so
                    // the server gets the terminal's username.
                    reportToken("", "");
                }
            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    public static void clear(Context context) {
        try{
            if(enableHMS()) {
                // Deletion is asynchronous; the empty token is reported with HUAWEI_APPID from the
                // callback whatever retCode is returned.
                HMSAgent.Push.deleteToken(HW_TOKEN, new HmsDeleteTokenHandler() {
                    @Override
                    public void onResult(int retCode) {
                        HW_TOKEN = "";
                        Logger.debug(AppConfig.logTag, "hw push deleteToken end code = " + retCode);
                        reportToken(IMConfig.getInstance().HUAWEI_APPID, HW_TOKEN);
                    }
                });
            } else if(enableMiPush()) {
                XiaomiPush.unregister(context);
                reportToken(IMConfig.getInstance().XIAOMI_APPID, "");
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    public static void getToken() {
        try {
            if(enableHMS()) {
                // The callback only logs the result code; no token value is received or stored
                // here.
                HMSAgent.Push.getToken(new HmsGetTokenHandler() {
                    @Override
                    public void onResult(int rst) {
                        Logger.info(AppConfig.logTag, "HMSAgent.Push.getToken:" + rst);
                    }
                });
            }else if(enableMiPush()){
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Returns at once; each call starts its own thread, so two calls may reach the server in
     * either order, and failures are only printed.
     */
    public static void reportToken(final String otherappid, final String othertoken) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    NetInterface netInterface = new NetInterface();
                    netInterface.report_terminal_info(IMConfig.getInstance().ONCON_APPID,
                            ConnectionManager.getInstance().getUsername(),
                            otherappid,
                            othertoken,
                            ConnectionManager.getInstance().getUsername());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void enableReceiveNormalMsg(final boolean enable) {
        try {
            if(enableHMS()) {
                HMSAgent.Push.enableReceiveNormalMsg(enable, new HmsEnableReceiveHandler() {
                    @Override
                    public void onResult(int rst) {
                        Logger.info(AppConfig.logTag, "HMSAgent.Push.enableReceiveNormalMsg:" + enable + "+:" + rst);
                    }
                });
            } else if(enableMiPush()) {

            }
        } catch(Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * True only when a running process has this pid and a name equal to the package name, which is
     * the name of the app's default process.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    public static void pushClicked(String extMsg) {
        SIXmppMessage message = OnconIMMessage.createExt49MsgByThridPush(extMsg);
        // A notification payload that cannot be turned into a message is dropped without notifying
        // anyone.
        if(message == null) return;
        notifyThirdPushClicked(message);
    }

    private static void notifyThirdPushClicked(SIXmppMessage message) {
        try {
            // Iterating over a copy lets listeners add or remove themselves during the callback;
            // an exception from one listener stops delivery to the rest.
            ArrayList<ThirdPushListener> listeners = new ArrayList<ThirdPushListener>();
            listeners.addAll(mThirdPushListeners);
            for (ThirdPushListener tempListener : listeners) {
                if (tempListener == null)
                {
                    continue;
                }
                tempListener.onThirdPushClicked(message);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean enableHMS() {
        // Case-insensitive, so "HUAWEI" and "Huawei" both match.
        return Build.MANUFACTURER.equalsIgnoreCase("huawei")
                && !TextUtils.isEmpty(IMConfig.getInstance().HUAWEI_APPID);
    }

    private static boolean enableMiPush() {
        return Build.MANUFACTURER.equalsIgnoreCase("xiaomi")
                && !TextUtils.isEmpty(IMConfig.getInstance().XIAOMI_APPID);
    }
}
