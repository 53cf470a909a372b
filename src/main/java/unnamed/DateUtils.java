package unnamed;

import com.ralreno.onloc.common.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的格式化与解析。分隔符参数：ds 为日期分隔符，ts 为时间分隔符，
 * 如 ("-", ":") 得 "yyyy-MM-dd HH:mm:ss"。
 */
public class DateUtils {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private static String fullPattern(String ds, String ts) {
        return "yyyy" + ds + "MM" + ds + "dd HH" + ts + "mm" + ts + "ss";
    }

    /** 当前时间 "yyyy-MM-dd HH:mm:ss" */
    public static String currentFullDateTime(String ds, String ts) {
        return DateUtil.getFullDateTimeString(ds, ts);
    }

    public static String currentDateTimeWithSeparators(String ds, String ts) {
        return currentFullDateTime(ds, ts);
    }

    public static String formatCurrentTime(String ds, String ts) {
        return currentFullDateTime(ds, ts);
    }

    /** 当前日期 "yyyy-MM-dd" */
    public static String currentDateWithSeparator(String ds) {
        return formatDate(new Date(), ds);
    }

    /** "yyyyMMddHHmmssSSS" */
    public static String currentTimeMillisCompact() {
        return DateUtil.getDateTimeString();
    }

    /** "yyyyMMddHHmmss" */
    public static String currentTimeCompact() {
        return DateUtil.getDateString();
    }

    public static String formatDate(Date date, String ds) {
        return DateUtil.getDateString(date, ds);
    }

    /** 毫秒时间戳 "yyyy-MM-dd HH:mm:ss" */
    public static String formatMillis(long millis) {
        return DateUtil.getFullDateTimeString("-", ":", millis);
    }

    public static String formatCalendarFull(String ds, String ts, Calendar calendar) {
        return new SimpleDateFormat(fullPattern(ds, ts), Locale.CHINA).format(calendar.getTime());
    }

    /** "yyyy-MM-dd HH:mm" */
    public static String formatCalendarDateTime(String ds, String ts, Calendar calendar) {
        return new SimpleDateFormat("yyyy" + ds + "MM" + ds + "dd HH" + ts + "mm", Locale.CHINA)
                .format(calendar.getTime());
    }

    /** 一周前的毫秒时间戳（文本） */
    public static String oneWeekAgoMillis() {
        return String.valueOf(System.currentTimeMillis() - 7 * DAY);
    }

    /** 90 天前的毫秒时间戳（文本） */
    public static String ninetyDaysAgoMillis() {
        return String.valueOf(System.currentTimeMillis() - 90 * DAY);
    }

    /** 解析 "yyyy-MM-dd HH:mm:ss"，无法解析时为 null */
    public static Date parseDateTime(String text, String ds, String ts) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(fullPattern(ds, ts), Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" 的毫秒值，无法解析时为 0 */
    public static Long parseDateTimeMillis(String text) {
        Date date = parseDateTime(text, "-", ":");
        return date == null ? 0L : date.getTime();
    }

    /** 时长（毫秒）："mm:ss"，满一小时为 "H:mm:ss" */
    public static String formatDuration(long millis) {
        long total = Math.max(0, millis / 1000);
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        String ms = String.format(Locale.CHINA, "%02d:%02d", m, s);
        return h > 0 ? h + ":" + ms : ms;
    }

    /** 今天是星期几，如 "星期一" */
    public static String weekdayChineseName() {
        return WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** 今天在一周中的序号，周日为 1，周六为 7 */
    public static String currentWeekDayIndex() {
        return DateUtil.getLocalWeekDay();
    }

    /** 本地时区与 UTC 的偏移，如 "+0800" */
    public static String timezoneOffset() {
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }

    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    public static String formatMillis(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 当前时间 "yyyy-MM-dd HH:mm:ss" */
    public static String getNowDate(String ds, String ts) {
        return currentFullDateTime(ds, ts);
    }
}
