package com.ralreno.oncon.api.util;

import com.ralreno.oncon.api.core.im.data.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import unnamed.Logger;

public class TimeUtils {


    /**
     * Shifts a UTC epoch time by the gap between GMT+8 and the device's zone. With the device on
     * UTC, the result is the input less 8 hours (28,800,000 ms). The date format is never used.
     */
    public static long getStringByTime(long currentTimeMillis) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
            TimeZone current = TimeZone.getDefault();
            return currentTimeMillis - (tz.getOffset(currentTimeMillis) - current.getOffset(currentTimeMillis));
        } catch (Exception e) {
            Logger.error(Constants.LOG_TAG, e.getMessage(), e);
        }
        return -1;
    }

    //转换成时间戳返回
    public static Long getTimeMillis(String time) {
        Long millis;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            millis = simpleDateFormat.parse(time).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return millis;
    }

}
