package unnamed;

import android.content.Context;
import android.util.Log;

import com.ralreno.oncon.application.MyApplication;

/**
 * 统计代理：本地记录页面、事件、异常与设备信息。
 * <p>
 * A plain local stand-in for an analytics service. Each record is logged and handed to the
 * app's own log framework (ReportSender writes it as a line of the local log file of its
 * LogModule); upload and logRecord queue an UploadTask that posts those files to
 * AnalyticsConfig.uploadUrl. Module codes: 1 events and pages, 2 exceptions, 3 errors,
 * 4 important events, 5 device information.
 */
public class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";

    private static final int EVENT = 1;
    private static final int EXCEPTION = 2;
    private static final int ERROR = 3;
    private static final int IMPORTANT = 4;
    private static final int DEVICE = 5;

    /** 应用上下文，init 之后可用 */
    public static Context appContext;
    /** reportLocation 两次记录之间的最短间隔（毫秒） */
    public static long reportLocInterval = 5 * 60 * 1000L;

    private static TaskQueue queue;
    private static String deviceId;
    private static long lastLocationReport;

    public static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (queue == null) {
            loadSettings(new AnalyticsPreferences(appContext));
            queue = new TaskQueue(appContext);
            queue.start();
        }
    }

    /** Stored upload intervals and retention replace the defaults; unset (0) ones do not. */
    private static void loadSettings(AnalyticsPreferences prefs) {
        if (prefs.getRetentionTime() > 0) {
            AnalyticsConfig.retentionMillis = prefs.getRetentionTime();
        }
        if (prefs.getUploadInterval1() > 0) {
            AnalyticsConfig.interval1Millis = prefs.getUploadInterval1();
        }
        if (prefs.getUploadInterval2() > 0) {
            AnalyticsConfig.interval2Millis = prefs.getUploadInterval2();
        }
        if (prefs.getUploadInterval3() > 0) {
            AnalyticsConfig.interval3Millis = prefs.getUploadInterval3();
        }
        if (prefs.getUploadInterval4() > 0) {
            AnalyticsConfig.interval4Millis = prefs.getUploadInterval4();
        }
        if (prefs.getUploadInterval5() > 0) {
            AnalyticsConfig.interval5Millis = prefs.getUploadInterval5();
        }
    }

    public static void initAgent(Context context) {
        init(context);
    }

    /** 统计的渠道（企业代码） */
    public static void setAppKey(String key) {
        AnalyticsConfig.channel = key;
    }

    /** 记录日志所属的用户；手机号为空时用账号 */
    public static void setUserInfo(String username, String mobile, String device) {
        AnalyticsConfig.userId = username;
        AnalyticsConfig.userName = StringUtils.isEmpty(mobile) ? username : mobile;
        deviceId = device;
    }

    // ------------------------------------------------------------------
    // 页面
    // ------------------------------------------------------------------

    /** 进入页面 */
    public static void setAppVersion(String page) {
        logPage(page);
    }

    public static void logPage(String page) {
        record(null, EVENT, page, "page", null, 0);
    }

    public static void logPageCode(int page) {
        logPage(String.valueOf(page));
    }

    public static void logPageCode(String page) {
        logPage(page);
    }

    public static void logEventId(int id) {
        logPage(String.valueOf(id));
    }

    public static void logEventId(String id) {
        logPage(id);
    }

    public static void logEvent(String event) {
        record(null, EVENT, event, null, null, 0);
    }

    // ------------------------------------------------------------------
    // 事件
    // ------------------------------------------------------------------

    public static void logEventCode(Context context, int code, String name, String label) {
        record(context, EVENT, String.valueOf(code), name, label, 0);
    }

    public static void logEventCode(Context context, String code, String name, String label) {
        record(context, EVENT, code, name, label, 0);
    }

    public static void onEvent(Context context, int code, String name, String label) {
        logEventCode(context, code, name, label);
    }

    public static void onEvent(Context context, String code, String name, String label) {
        logEventCode(context, code, name, label);
    }

    public static void logEvent(Context context, String code, String name, String label, long value) {
        record(context, EVENT, code, name, label, value);
    }

    public static void reportEvent(Context context, int code, String name, String label) {
        logEventCode(context, code, name, label);
    }

    public static void logImportant(Context context, int code, String label) {
        record(context, IMPORTANT, String.valueOf(code), null, label, 0);
    }

    public static void logImportant(Context context, String code, String label) {
        record(context, IMPORTANT, code, null, label, 0);
    }

    // ------------------------------------------------------------------
    // 异常与错误
    // ------------------------------------------------------------------

    public static void logException(Context context, Throwable t) {
        record(context, EXCEPTION, null, null, Log.getStackTraceString(t), 0);
    }

    public static void reportException(Context context, String text) {
        record(context, EXCEPTION, null, null, text, 0);
    }

    public static void reportError(Context context, String text) {
        record(context, ERROR, null, null, text, 0);
    }

    // ------------------------------------------------------------------
    // 设备信息
    // ------------------------------------------------------------------

    public static void reportDeviceInfo(Context context, long value) {
        record(context, DEVICE, null, deviceId, null, value);
    }

    /** 定时调用；距上次记录满 reportLocInterval 时记录一次设备与网络状态 */
    public static void reportLocation() {
        long now = System.currentTimeMillis();
        if (now - lastLocationReport < reportLocInterval) {
            return;
        }
        lastLocationReport = now;
        record(null, DEVICE, null, deviceId, null, now);
    }

    // ------------------------------------------------------------------
    // 上传
    // ------------------------------------------------------------------

    /** 上传所有模块的日志文件 */
    public static void upload() {
        for (int code = EVENT; code <= DEVICE; code++) {
            LogModule module = module(code);
            if (module != null) {
                logRecord(context(null), module, null);
            }
        }
    }

    public static void uploadLogs() {
        upload();
    }

    /** 上传一个模块的日志文件，结果交给 callback */
    public static void logRecord(Context context, LogModule module, UploadCallback callback) {
        init(context(context));
        queue.add(new UploadTask(appContext, module, callback));
    }

    // ------------------------------------------------------------------

    private static Context context(Context context) {
        if (context != null) {
            return context;
        }
        return appContext != null ? appContext : MyApplication.getInstance();
    }

    private static LogModule module(int code) {
        for (LogModule module : LogModule.values()) {
            if (module.getCode() == code) {
                return module;
            }
        }
        return null;
    }

    private static void record(Context context, int code, String eventCode, String name,
                               String label, long value) {
        Logger.info(TAG, "module=" + code + " event=" + eventCode + " name=" + name
                + " label=" + label + " value=" + value);
        Context ctx = context(context);
        LogModule module = module(code);
        if (ctx == null || module == null) {
            return;
        }
        init(ctx);
        queue.add(new ReportSender(appContext, eventCode, name, label, module, value));
    }
}
