package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date helpers of DateUtils2, which it extends, plus the forms that only these callers use.
 */
public class DateUtils extends DateUtils2 {

    public static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;

    public static String formatMillis(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 当前时间 "yyyy-MM-dd HH:mm:ss" */
    public static String getNowDate(String ds, String ts) {
        return currentFullDateTime(ds, ts);
    }
}
