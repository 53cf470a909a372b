/*
 * Formats and parses dates with java.text.SimpleDateFormat and java.util.Calendar, mostly as
 * compact strings such as yyyyMMdd or with separators the caller supplies. The no-argument methods
 * read the current clock through Calendar.getInstance() or new Date(), while the others format a
 * given Date, Calendar or millisecond value. Each method builds its own SimpleDateFormat, so no
 * formatter state is kept between calls. Some helpers work in pairs: getDateFormatString and
 * getDateFormat_String convert between yyyyMMdd and yyyy-MM-dd, and dateCompare relies on the
 * private parser getCompareDate.
 */
package com.ralreno.onloc.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * 得到时间字符串 格式：yyyyMMddHHmmss
	 * 
	 * @return String
	 */
	public static String getDateString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar calendar = Calendar.getInstance();
		return format.format(calendar.getTime()).toString();
	}
	
	/**得到时间（含年月日时分秒毫秒）字符串 yyyyMMddHHmmssSSS
	 * @return
	 */
	public static String getDateTimeString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Calendar calendar = Calendar.getInstance();
		return format.format(calendar.getTime()).toString();
	}
	
	/**得到时间字符串 yyyyMMddHHmmssSSS
	 * @param date 时间，毫秒
	 * @return
	 */
	public static String getDateTimeString(long date){
		// A long argument is boxed to a Long, which DateFormat.format(Object) reads as
		// milliseconds since the epoch.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return format.format(date).toString();
	}
	
	/**
	 * 得到日期字符串 格式 yyyy-MM-dd
	 * 
	 * @param slipString
	 *            分割字符串
	 * @return
	 */
	public static String getDateString(String slipString) {
		// slipString becomes part of the pattern itself, so a separator containing letters or a
		// single quote is read as pattern syntax rather than as literal text; an empty separator
		// gives yyyyMMdd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy" + slipString
				+ "MM" + slipString + "dd");
		Calendar calendar = Calendar.getInstance();
		return format.format(calendar.getTime()).toString();
	}
	
	/**
	 * 得到日期字符串 格式 yyyyMMdd
	 * 
	 * @param date 日期
	 * @return
	 */
	public static String getDateString(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// date must not be null; its getTime() millisecond value is formatted the same way as a
		// long argument.
		return format.format(date.getTime()).toString();
	}

	public static String getDateChinseString() {
		// The characters 年, 月 and 日 are not pattern letters, so they are copied literally between
		// the numbers.
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar ca = Calendar.getInstance();
		return df.format(ca.getTime());

	}

	/**
	 * 前一天日期 格式 yyyy-MM-dd
	 * 
	 * @return String
	 */
	public static String getDateString_JobPlan() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_MONTH arithmetic rolls over month and year boundaries, so on the first of a month
		// this gives the previous month's last day.
		c.add(Calendar.DAY_OF_MONTH, -1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(c.getTime()).toString();
	}
	
	/**
	 * 前一天日期 格式 yyyyMMdd
	 * 
	 * @return String
	 */
	public static String getDateStringJobPlan() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(c.getTime()).toString();
	}

	/**
	 * 得到当前时间字符串 格式 HH:mm
	 * 
	 * @return String
	 */
	public static String getDateMonthString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		return format.format(calendar.getTime()).toString();
	}

	/**
	 * 得到日期字符串 格式 yyyy-MM-dd 输入day格式 yyyyMMdd
	 * 
	 * @param day
	 * @return
	 */
	public static String getDateFormatString(String day) {
		// Only the length is checked, not whether the characters are digits; null or any other
		// length is returned unchanged.
		if (day != null && day.length() == 8) {
			String year = day.substring(0, 4);
			String month = day.substring(4, 6);
			String day_ = day.substring(6, 8);
			// An eight-character yyyyMMdd value is cut at positions 4 and 6 and rejoined as
			// yyyy-MM-dd.
			return year.concat("-").concat(month).concat("-").concat(day_);
		}
		return day;
	}
	/**
	 * 得到日期字符串 格式 yyyyMMdd 输入day格式 yyyy-MM-dd
	 * 
	 * @param day
	 * @return
	 */
	public static String getDateFormat_String(String day) {
		// The characters at positions 4 and 7 are treated as separators and dropped, whatever they
		// are; null or any other length passes through unchanged.
		if (day != null && day.length() == 10) {
			String year = day.substring(0, 4);
			String month = day.substring(5, 7);
			String day_ = day.substring(8, 10);
			return year.concat(month).concat(day_);
		}
		return day;
	}

	/**
	 * 比较day类型为yyyyMMdd的两个日期大小
	 * 
	 * @param day1前一时间
	 * @param day2后一时间
	 * @return -1:day1大于day2,0:相等,1:day2大于day1
	 */
	public static int dateCompare(String day1, String day2) {
		int isBig = 0;
		// getCompareDate returns null for an unparseable string, and the getTime calls below then
		// throw a NullPointerException.
		Date date1 = getCompareDate(day1);
		Date date2 = getCompareDate(day2);
		// 比较时间差，精确到长整 大于0，day1大于day2
		long isTrue1 = date1.getTime() - date2.getTime();
		// A day1 one day after day2 gives a difference of 86400000 ms, which is positive and
		// yields -1, the reverse of the sign compareTo would give.
		if (isTrue1 > 0) {
			isBig = -1;
		} else if (date1.getTime() - date2.getTime() == 0) {
			isBig = 0;
		} else if (date1.getTime() - date2.getTime() < 0) {
			isBig = 1;
		}
		return isBig;
	}

	/**
	 * 转化日期
	 * 
	 * @param date
	 * @return
	 */
	private static Date getCompareDate(String date) {
		SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd");
		try {
			// Parsing is lenient by default, so an out-of-range field such as month 13 rolls
			// forward instead of raising ParseException.
			return sdf0.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 得到当前日期为自然星期中的周几 周日为1 计数 1~7
	 * 
	 * @return
	 */
	public static String getLocalWeekDay() {
		Date date = new Date();
		// 定义一个日历
		Calendar cal = Calendar.getInstance();
		// 设置日历的时间为当前时间
		cal.setTime(date);
		// 判断日是周几
		return String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
	}

	/**
	 * 取得时间
	 * 
	 * @param slipString
	 *            日期分隔符
	 * @param slipString2
	 *            时间分割符
	 * @return 格式：yyyyMMdd HH：mm
	 */
	public static String getDateTimeString(String slipString, String slipString2) {
		// A single space always separates the date part from the time part, and both separators
		// are placed into the pattern unquoted, as in getDateString(String).
		SimpleDateFormat format = new SimpleDateFormat("yyyy" + slipString
				+ "MM" + slipString + "dd HH" + slipString2 + "mm");
		Calendar calendar = Calendar.getInstance();
		return format.format(calendar.getTime()).toString();
	}
	
	/**
	 * 取得时间
	 * 
	 * @param slipString
	 *            日期分隔符
	 * @param slipString2
	 *            时间分割符
	 * @return 格式：yyyyMMdd HH：mm：ss
	 */
	public static String getFullDateTimeString(String slipString, String slipString2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy" + slipString
				+ "MM" + slipString + "dd HH" + slipString2 + "mm"+ slipString2+ "ss");
		Calendar calendar = Calendar.getInstance();
		return format.format(calendar.getTime()).toString();
	}
	
	/**
	 * 格式化时间
	 * 
	 * @param slipString
	 *            日期分隔符
	 * @param slipString2
	 *            时间分割符
	 * @param date 时间，毫秒
	 * @return 格式：yyyyMMdd HH：mm：ss
	 */
	public static String getFullDateTimeString(String slipString,
											   String slipString2, long date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy" + slipString
				+ "MM" + slipString + "dd HH" + slipString2 + "mm"
				+ slipString2 + "ss");
		return format.format(date).toString();
	}

	public static String getDateString(Date date, String slipString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy" + slipString
				+ "MM" + slipString + "dd");
		return format.format(date).toString();
	}

	public static String getDateCalendar(Calendar calendar) {
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())
				.toString();
	}

	public static String getDate_Calendar(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime())
				.toString();
	}

	public static Date getCurrentDate() {
		Calendar cal = Calendar.getInstance();
		return cal.getTime();
	}

	public static Date getDate(String date) {

		// Expects yyyy-MM-dd; a ParseException becomes a null return, so callers must check for
		// null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date birth = sdf.parse(date);

			return birth;

		} catch (ParseException e) {

			return null;

		}
	}
	
	//获取6天前的日期
	public static String getWeekBefore(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// 6 * 24 * 3600000L is 518400000 ms, six spans of 24 hours; the L suffix makes the product
		// a long.
		Date d = new Date(System.currentTimeMillis() - 6 * 24 * 3600000L);
		return format.format(d).toString();
	}
	
	//获取上月
    public static String Pre_MonthString(){
        Calendar cal = Calendar.getInstance();
        // The day is subtracted before the month. On the 1st, the day step lands on the previous
        // month's last day, and the month step then moves back again, clamping to that month's
        // last day if it is shorter.
        cal.add(Calendar.DAY_OF_MONTH, -1);//当前减去1天
        cal.add(Calendar.MONTH, -1);//再减去1个月
        return DateUtil.getDate_Calendar(cal);
    }
    
	public static String getCurrentMonthStartTime(Calendar c) {
	    if (c == null) {
	           c = Calendar.getInstance();
	    }
	    SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
	    String current = null;
	    try {
	           // This sets the caller's Calendar, so an instance that is passed in is left on the
	           // first of its month; null uses the current date.
	           c.set(Calendar.DATE, 1);
	           current = sim.format(c.getTime());
	    } catch (Exception e) {
	           e.printStackTrace();
	    }
	    return current;
	}

	public static String getCurrentMonthEndTime( Calendar c ) {	    
			SimpleDateFormat sim = new SimpleDateFormat("yyyyMMdd");
			if(c == null){
				c = Calendar.getInstance();
			}
			String enddate = "";
			try {
				        // Moving to day 1 before adding a month stops the month step from
				        // clamping; otherwise a 31st plus one month would clamp to a shorter
				        // month's last day, and the minus-one step would land a day short. Day 1
				        // of the next month minus one day is this month's last day, for example 30
				        // in a 30-day month. The passed Calendar is changed in place.
				        c.set(Calendar.DATE, 1);
					    c.add(Calendar.MONTH, 1);
				        c.add(Calendar.DAY_OF_MONTH, -1);
				        enddate = sim.format(c.getTime());
			} catch (Exception e) {
				        e.printStackTrace();
			}
		    return enddate;
	}

	public Date getCurrentWeekDayStartTime() {
		Calendar c = Calendar.getInstance();
	    try {
	         // Worked example: Wednesday is 4, so -4 + 2 = -2 moves back to Monday, and Sunday
	         // counted as 8 gives -6.
	         int weekday = c.get(Calendar.DAY_OF_WEEK);
	         if (weekday == Calendar.SUNDAY) {
	             weekday = 8;
	         }
	         // Sunday is counted as 8, so it moves back to this week's Monday.
	         c.add(Calendar.DATE, -weekday + 2);
	         Date monday = c.getTime();
	         // Formatting to yyyy-MM-dd and reparsing with 00:00:00 drops the time of day, giving
	         // midnight at the start of Monday with zero milliseconds; if this fails, c still
	         // holds Monday at the current time.
	         String preMonday = new SimpleDateFormat("yyyy-MM-dd").format(monday);
	         SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
	                        "yyyy-MM-dd HH:mm:ss");
	         monday = simpleDateFormat.parse(preMonday + " 00:00:00");
	         c.setTime(monday);
         } catch (Exception e) {
	         e.printStackTrace();
	    }
	    return c.getTime();
	}
	
	public Date getCurrentWeekDayEndTime() {
		Calendar c = Calendar.getInstance();
	    try {
	           // Wednesday (4) adds 4 days to reach Sunday, and Monday (2) adds 6.
	           int weekday = c.get(Calendar.DAY_OF_WEEK);
	           if (weekday == Calendar.SUNDAY) {
	               weekday = 8;
	           }
	           // 8 minus weekday reaches the coming Sunday; on a Sunday it stays on the same
	           // day.
	           c.add(Calendar.DATE, 8 - weekday);
	           Date sunday = c.getTime();
	           String preSunday = new SimpleDateFormat("yyyy-MM-dd")
	                           .format(sunday);
	           SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
	                           "yyyy-MM-dd HH:mm:ss");
	           // Reparsing with 23:59:59 sets the last whole second of that Sunday, with
	           // milliseconds at zero.
	           sunday = simpleDateFormat.parse(preSunday + " 23:59:59");
	           c.setTime(sunday);
        } catch (Exception e) {
	           e.printStackTrace();
	    }
	    return c.getTime();
	}
	
	/**
	 * 获取两时间之差的绝对值（毫秒）
	 * @throws ParseException
	 */
	public static long subtractionDate(String timeFormat,String time1,String time2) throws ParseException{
		// Both strings must match timeFormat, and a ParseException propagates to the caller.
		// Math.abs makes argument order irrelevant: "10:00" and "09:30" with HH:mm give 1800000.
		SimpleDateFormat sdf=new SimpleDateFormat(timeFormat);
		Date d1=sdf.parse(time1);
		Date d2=sdf.parse(time2);
		return Math.abs((d2.getTime()-d1.getTime()));
	}
}
