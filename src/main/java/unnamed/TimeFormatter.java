/*
 * Turns millisecond timestamps into short feed texts: an elapsed-time label, a
 * today/yesterday/date label, a time-of-day or month-day label, and a plain month-day-time label.
 * Each method reads the current clock itself. All formatting uses SimpleDateFormat with the
 * default locale and time zone, and unit words come from string resources.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatter {

    public static String formatRelativeTime(Context context, long s) {
        long curr = System.currentTimeMillis();

        // Anything less than a minute old counts as one minute; a timestamp that is not in the
        // past matches no branch and yields an empty string.
        if (curr - s > 0 && curr - s < 60000) {
            return 1 + context.getString(R.string.fc_time_minute);
        } else if (curr - s > 60000 && curr - s < 60 * 60 * 1000) {
            // Integer division rounds down: 150000 ms gives minute 2 and the plural resource,
            // while 119999 ms gives 1 and the singular.
            long minute = (curr - s) / (60 * 1000);
            if (minute == 1l) {
                return String.valueOf(minute) + context.getString(R.string.fc_time_minute);
            } else {
                return String.valueOf(minute) + context.getString(R.string.fc_time_minutes);
            }
        } else if (curr - s > 60 * 60 * 1000 && curr - s < 24 * 60 * 60 * 1000) {
            // For example, 3 h 20 m elapsed is 12000000 ms, which divides to hour 3.
            long hour = (curr - s) / (60 * 60 * 1000);
            if (hour == 1l) {
                return String.valueOf(hour) + context.getString(R.string.fc_time_hour);
            } else {
                return String.valueOf(hour) + context.getString(R.string.fc_time_hours);
            }
        } else if (curr - s > 24 * 60 * 60 * 1000) {
            // Days count whole 24-hour spans, not calendar days, so a timestamp 30 hours old gives
            // 1.
            long day = (curr - s) / (24 * 60 * 60 * 1000);
            if (day == 1l) {
                return String.valueOf(day) + context.getString(R.string.fc_time_day);
            } else {
                return String.valueOf(day) + context.getString(R.string.fc_time_days);
            }
        }

        return "";
    }

    public static String formatDateLabel(Context context, long s) {
        long curr = System.currentTimeMillis();

        // yyyyMMdd strings compare whole calendar days; yyyy-MM-dd is the form returned to the
        // caller.
        SimpleDateFormat days = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dddd = new SimpleDateFormat("yyyy-MM-dd");

        String currDayString = days.format(curr);
        String sDayString = days.format(s);

        if (StringUtils.isEmpty(currDayString) || StringUtils.isEmpty(sDayString)) {
            return dddd.format(s);
        }

        // 前一天按日历计算，跨月时同样有效
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(curr);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // The same day gives today and the calendar day before gives yesterday; anything else,
        // including a future day, gives the full date.
        if (currDayString.equals(sDayString)) {
            return context.getString(R.string.fc_today);
        } else if (days.format(yesterday.getTime()).equals(sDayString)) {
            return context.getString(R.string.fc_yesterday);
        } else {
            return dddd.format(s);
        }
    }

    public static String formatTimeOfDay(Context context, long s) {
        long curr = System.currentTimeMillis();
        String dateString = "";
        String dayString = "";
        String sday = "";
        SimpleDateFormat days = new SimpleDateFormat("yyyy-MM-dd");
        dateString = days.format(curr);
        String sDateString = days.format(s);
        // Extracts the day-of-month; HH:mm is printed only when the full date matches today.
        String[] dateStr = dateString.split("-");
        if (dateStr != null && dateStr.length > 1) {
            if (dateStr.length > 2) {
                dayString = dateStr[2];
            }
        }
        String[] sStr = sDateString.split("-");
        if (sStr != null && sStr.length > 1) {
            if (sStr.length > 2) {
                sday = sStr[2];
            }
        }
        // If either day part could not be taken from the split, the method falls back to the
        // month-day-time pattern.
        if (StringUtils.isEmpty(dayString) || StringUtils.isEmpty(sday)) {
            SimpleDateFormat dddd = new SimpleDateFormat("MM" + context.getString(R.string.fc_message_month) + "dd"
                    + context.getString(R.string.fc_message_day) + " HH:mm");
            return dddd.format(s);
        }
        // Compares full yyyy-MM-dd strings, so the same day of a different month still gets the
        // month-day form.
        if (dateString.equals(sDateString)) {
            SimpleDateFormat dddd = new SimpleDateFormat("HH:mm");
            return dddd.format(s);
        } else {
            SimpleDateFormat dddd = new SimpleDateFormat("MM" + context.getString(R.string.fc_message_month) + "dd"
                    + context.getString(R.string.fc_message_day) + " HH:mm");
            return dddd.format(s);
        }
    }

    public static String formatFullDate(Context context, long s) {
        // Always uses the month-day-time form, without comparing the timestamp to today.
        SimpleDateFormat dddd = new SimpleDateFormat("MM" + context.getString(R.string.fc_message_month) + "dd" + "" + context.getString(R.string.fc_message_day) + " " + "HH:mm");
        return dddd.format(s);
    }

}
