package unnamed;

/**
 * 统计日志的配置：当前用户、版本、渠道，各模块日志的上传间隔与保留时长，以及上传地址。
 * The upload address is a setting like the other server addresses (see AppConfig2); the
 * server's configuration (ANALYTICS_UPLOAD) replaces it after login.
 */
public class AnalyticsConfig {

    private static final long HOUR = 60 * 60 * 1000L;

    /** 日志所属的用户；为空时不记录 */
    public static String userName = null;
    public static String userId = "";
    /** 本次会话开始的时间（毫秒） */
    public static long sessionStartTime = System.currentTimeMillis();
    /** 渠道（企业代码） */
    public static String channel = "";
    public static String appVersion = AppConfig2.appVersion;
    public static String previousVersion = "";

    /** 日志上传地址 */
    public static String uploadUrl = AppConfig2.setting("analytics_upload",
            AppConfig2.serverUrl + "/analytics/upload");

    /** 各模块（代码 1 至 5）日志的最短上传间隔 */
    public static long interval1Millis = 24 * HOUR;
    public static long interval2Millis = HOUR;
    public static long interval3Millis = HOUR;
    public static long interval4Millis = HOUR;
    public static long interval5Millis = 24 * HOUR;
    /** 日志文件的保留时长，超过后不再上传并删除 */
    public static long retentionMillis = 7 * 24 * HOUR;
}
