package unnamed;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Small checks and conversions for the JS bridge handlers: empty values, numbers, resource texts
 * and calendar dates in CalendarManager.dateFormat ("yyyy-MM-dd HH:mm").
 */
public class CommonUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Digits only, with an optional leading minus; null and "" are not numbers. */
    public static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        int start = s.charAt(0) == '-' ? 1 : 0;
        if (start == s.length()) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getString(int resId) {
        return MyApplication.getInstance().getString(resId);
    }

    /** The date as a calendar in the device time zone; now when the text is empty or unreadable. */
    public static Calendar parseCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        if (isEmpty(date)) {
            return calendar;
        }
        try {
            calendar.setTime(new SimpleDateFormat(CalendarManager.dateFormat, Locale.US).parse(date.trim()));
        } catch (ParseException e) {
            Logger.error(AppConfig2.logTag, "bad date " + date, e);
        }
        return calendar;
    }

    public static String formatCalendar(Calendar calendar) {
        return new SimpleDateFormat(CalendarManager.dateFormat, Locale.US).format(calendar.getTime());
    }
}
