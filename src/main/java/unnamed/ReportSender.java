/*
 * Builds one analytics record as a single string and hands it to LogFileUtils.writeLogLine when
 * the task runs. execute first requires a non-empty AnalyticsConfig.userName, then starts with the
 * base section and appends one event section chosen by reportType.a(). Each section is a fixed
 * sequence of fields joined by the separator "&#&", so the order of append calls is the record
 * layout. Global values from AnalyticsConfig and AnalyticsDeviceInfo are read when execute runs,
 * not when the task is constructed.
 */
package unnamed;

import android.Manifest;
import android.content.Context;

class ReportSender extends PriorityTask {
    private Context context;
    private LogModule reportType;
    private String eventCode;
    private String eventName;
    private String eventLabel;
    private long eventValue;

    /**
     * Stores the integer code as its decimal text, so 42 becomes "42"; both constructors leave
     * eventCode as a String for buildBizInfo.
     */
    public ReportSender(Context context, int eventCode,
                        String eventName, String eventLabel, LogModule reportType,
                        long eventValue) {
        this.context = context;
        this.eventCode = eventCode + "";
        this.eventName = eventName;
        this.eventLabel = eventLabel;
        this.reportType = reportType;
        this.eventValue = eventValue;
    }

    public ReportSender(Context context, String eventCode,
                        String eventName, String eventLabel, LogModule reportType,
                        long eventValue) {
        this.context = context;
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.eventLabel = eventLabel;
        this.reportType = reportType;
        this.eventValue = eventValue;
    }

    @Override
    protected void execute() {
        // Without a non-empty user name nothing is built or written, so no record is produced
        // before a user is set.
        if (AnalyticsConfig.userName == null || "".equals(AnalyticsConfig.userName)) {
            return;
        }

        if (AnalyticsConfig.userName != null && "".equals(AnalyticsConfig.userName)) {
            AnalyticsConfig.userName = null;
        }
        StringBuilder builder = new StringBuilder(buildBaseInfo());
        // Values 1 and 4 add the business section, 2 and 3 the label section, and 5 the network
        // and permission section. Any other value matches no case, and the record written holds
        // only the base section.
        switch (reportType.a()) {
            case 1:
            case 4:
                builder.append(buildBizInfo());
                break;
            case 2:
            case 3:
                builder.append(buildSimpleInfo());
                break;
            case 5:
                builder.append(buildPermissionInfo());
                break;
        }
        LogFileUtils.writeLogLine(context, reportType.a(), AnalyticsConfig.userName, builder.toString());
    }

    public String buildBaseInfo() {
        LogFileUtils.hasLogFile(context, reportType.a(), AnalyticsConfig.userName);
        StringBuilder builder = new StringBuilder();
        // The base section ends with a trailing separator, so the event section appended in
        // execute continues as further fields of the same record.
        builder.append("baseinfo");
        builder.append("&#&");
        builder.append("1.0");
        builder.append("&#&");
        builder.append(reportType.a());
        builder.append("&#&");
        builder.append(AnalyticsConfig.sessionStartTime);
        builder.append("&#&");
        builder.append(AnalyticsConfig.userId);
        builder.append("&#&");
        builder.append(AnalyticsConfig.userName);
        builder.append("&#&");
        builder.append("android");
        builder.append("&#&");
        builder.append(LogFileUtils.getMetaData(context, "analyticsid"));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getAppVersionName(context));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getDeviceId(context));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getModel());
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getOsVersion());
        builder.append("&#&");
        // These two fields are always the literal text "null", which keeps the field count fixed.
        builder.append("null");
        builder.append("&#&");
        builder.append("null");
        builder.append("&#&");
        return builder.toString();
    }

    public String buildBizInfo() {
        // The clock is read once, so the raw millisecond field and the formatted date field
        // describe the same instant.
        long timestamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("bizinfo");
        builder.append("&#&");
        builder.append(reportType.a());
        builder.append("&#&");
        builder.append(eventValue);
        builder.append("&#&");
        builder.append(timestamp);
        builder.append("&#&");
        builder.append(DateUtils.formatMillis(timestamp, "yyyy-MM-dd HH:mm:ss SSS"));
        builder.append("&#&");
        builder.append(AnalyticsConfig.channel);
        builder.append("&#&");
        builder.append(eventCode);
        builder.append("&#&");
        builder.append("0");
        builder.append("&#&");
        // An empty version becomes null, which StringBuilder appends as the text "null", so an
        // empty version and an unset one produce the same field.
        builder.append("".equals(AnalyticsConfig.previousVersion) ? null : AnalyticsConfig.previousVersion);
        builder.append("&#&");
        builder.append("".equals(AnalyticsConfig.appVersion) ? null : AnalyticsConfig.appVersion);
        builder.append("&#&");
        builder.append("null");
        return builder.toString();
    }

    /**
     * Unlike buildBizInfo, this writes the event label instead of eventValue, ends with the
     * formatted time, and has no channel, code or version fields and no trailing separator.
     */
    public String buildSimpleInfo() {
        long timestamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("bizinfo");
        builder.append("&#&");
        builder.append(reportType.a());
        builder.append("&#&");
        builder.append(stripLineBreaks(eventLabel));
        builder.append("&#&");
        builder.append(timestamp);
        builder.append("&#&");
        builder.append(DateUtils.formatMillis(timestamp, "yyyy-MM-dd HH:mm:ss SSS"));
        return builder.toString();
    }

    public String buildPermissionInfo() {
        long timestamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append("bizinfo");
        builder.append("&#&");
        builder.append(reportType.a());
        builder.append("&#&");
        builder.append(timestamp);
        builder.append("&#&");
        builder.append(DateUtils.formatMillis(timestamp, "yyyy-MM-dd HH:mm:ss SSS"));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getPhoneNetworkType(context));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.networkType);
        builder.append("&#&");
        // Boolean device states are written as 1 or 0, while the permission and airplane-mode
        // results are appended as whatever their methods return.
        builder.append(AnalyticsDeviceInfo.isMobileDataEnabled(context) ? 1 : 0);
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.isWifiEnabled(context) ? 1 : 0);
        builder.append("&#&");
        // This call comes before networkName is read, so the appended value is whatever the call
        // leaves in that static field.
        AnalyticsDeviceInfo.updateNetworkName(context);
        builder.append(AnalyticsDeviceInfo.networkName);
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.checkPermission(context,
                Manifest.permission.READ_PHONE_STATE));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.checkPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.checkPermission(context,
                Manifest.permission.CAMERA));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.isSdCardMounted() ? 1 : 0);
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.isAirplaneModeOn(context));
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getLocalIpAddress());
        builder.append("&#&");
        builder.append(AnalyticsDeviceInfo.getMockLocationSetting(context));
        return builder.toString();
    }
}
