/*
 * Attendance logic built on two database adapters and on the rule and weekly cycles stored through
 * PreferencesMan. getTodayRule decides whether today is a working day inside the rule's date
 * range, checking a holiday exception row first and the weekday cycle list second; isHoliday
 * applies a similar test to any date. getTodayAttendance builds an unsaved sign-in record from
 * that rule, and saveAttendance inserts or updates it by its row id. getAllDate and
 * getAllData4Week turn queried sign records into seven week-view list items. initDatabase must run
 * first, because the adapter fields are set only there.
 */
package com.ralreno.onloc.ability;

import android.database.Cursor;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DateUtil;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.database.AttendanceDbAdapter;
import com.ralreno.onloc.database.AttendanceQueryDbAdapter;
import com.ralreno.onloc.database.DatabaseMan;
import com.ralreno.onloc.entry.Attendance;
import com.ralreno.onloc.entry.AttendanceResultSearch;
import com.ralreno.onloc.entry.AttendanceRule;
import com.ralreno.onloc.entry.WorkCalendar;
import com.ralreno.onloc.preferences.PreferencesMan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.Logger;

/**
 * 考勤 能力类
 */
public class AttendanceAbility extends BaseAbility {
    /**
     * Backs holiday lookups and the insert, update and delete of attendance records.
     */
    private AttendanceDbAdapter dbAdapter;

    /**
     * Used only by getAllDate, to query sign records between two dates.
     */
    private AttendanceQueryDbAdapter queryDbAdapter;

    public AttendanceAbility(BaseActivity activity) {
        super(activity);
    }

    /**
     * 初始化数据库方法.
     */
    @Override
    public void initDatabase() {
        dbAdapter = (AttendanceDbAdapter) DatabaseMan.getInstance(mActivity).getDbAdapter(
                "AttendanceDbAdapter");

        queryDbAdapter = (AttendanceQueryDbAdapter) DatabaseMan.getInstance(mActivity)
                .getDbAdapter("AttendanceQueryDbAdapter");
    }

    /**
     * 初始化共享参数方法.
     */
    @Override
    public void initPreferences() {
    }

    /**
     * 资源释放方法.
     */
    @Override
    public void onDestroy() {
    }

    /**
     * 获取节假日方法.
     */
    public WorkCalendar.Exception getException(String date) {
        Cursor cursor = null;
        // Stays null unless the query returns at least one row, so callers read null as no
        // exception for that date; columns 0 to 3 map to holiday, work type, day start and day
        // end.
        WorkCalendar.Exception exception = null;
        try {
            cursor = dbAdapter.fetchHolidayData(date);
            if (cursor != null && cursor.getCount() > 0) {
                exception = new WorkCalendar().new Exception();
                exception.setHoliday(cursor.getString(0));
                exception.setWorkType(cursor.getString(1));
                exception.setDayStartTime(cursor.getString(2));
                exception.setDayEndTime(cursor.getString(3));
            }
        } catch (Exception e) {
            // Any failure, including one while reading the cursor, is only logged, and the method
            // goes on to return whatever exception holds.
            Logger.error(AppConfig.logTag, e.getMessage(), e);
        }finally{
            // Closing in finally releases the cursor on both success and failure; an error while
            // closing is logged, not thrown.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.error(AppConfig.logTag, e.getMessage(), e);
                }
            }
          }
        
        return exception;
    }

    /**
     * 获取当前考勤规则方法.
     */
    public AttendanceRule getTodayRule() {
        // The range check below compares this string as text with the rule's start and end, which
        // orders dates correctly only when all three use the same zero-padded year-month-day
        // layout.
        String today = DateUtil.getDateString("-");
        AttendanceRule attendanceRule = PreferencesMan.getInstance(mActivity).getAttendanceRules();

        List<WorkCalendar.Cycle> workCycleList = PreferencesMan.getInstance(mActivity).getCycles();

        WorkCalendar.Exception exception = getException(today);
        boolean isRuleToday = false;
        // Returns null when there is no rule, or when today lies before the rule's start or after
        // its end.
        if (attendanceRule == null) {// 无规则
            return null;
        } else if (today.compareTo(attendanceRule.getRuleStartTime()) < 0
                || today.compareTo(attendanceRule.getRuleEndTime()) > 0) {// 规则不在计划内
            return null;
        } else {
            // An exception row for today overrides the weekly cycle: work type "1" means no rule
            // today, and any other work type keeps the rule even on a weekday outside the cycle.
            if (exception != null) {
                if ("1".equalsIgnoreCase(exception.getWorkType())) {
                    return null;
                }
            } else if (workCycleList != null && workCycleList.size() > 0) {
                // 取当前星期
                String cycife = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + "";
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Monday cycife is
                // "2", and a cycle entry whose someday is "2" makes today a rule day. The loop
                // does not stop at the first match.
                for (WorkCalendar.Cycle tmp : workCycleList) {
                    if (cycife.equals(tmp.getSomeday())) {
                        isRuleToday = true;
                    }
                }
                if (!isRuleToday) {
                    return null;
                }
            } else {
                // With neither an exception row nor any cycle entries, no day counts as a rule
                // day.
                return null;
            }
            return attendanceRule;
        }
    }

    /**
     * Builds an unsaved attendance record for now. Row id "0" marks it for insertion by
     * saveAttendance, and sign flag "1" (sign-in) makes the sign-in time the current date-time.
     * When a rule applies today, its sign-in and sign-out times, coordinates and address are
     * copied in; otherwise those fields stay unset.
     */
    public Attendance getTodayAttendance() {
        String nowDateStr = DateUtil.getDateString("-");
        AttendanceRule todayRule = getTodayRule();
        Attendance attendance = new Attendance();
        // 1签到
        // 2签退
        attendance.setRowid("0");
        attendance.setSignFlag("1");
        // The record is new, so the day is empty here and gets today's date.
        if (StringUtil.isNull(attendance.getDay())) {
            attendance.setDay(nowDateStr);
        }
        if ("1".equals(attendance.getSignFlag())) {// 签到
            attendance.setAttenSigninTime(DateUtil.getDateTimeString("-", ":"));
        } else if ("2".equals(attendance.getSignFlag())) {// 签退
            attendance.setAttenSignoutTime(DateUtil.getDateTimeString("-", ":"));
        }

        if (todayRule != null) {
            if ("1".equals(attendance.getSignFlag())) {// 签到
                attendance.setAttenRuleSigninTime(todayRule.getSigninTime());
                attendance.setAttenRuleSignoutTime(todayRule.getSignoutTime());
                attendance.setAttenRulelonlats(todayRule.getLonlats());
            } else if ("2".equals(attendance.getSignFlag())) {// 签退
                attendance.setAttenRuleSigninTime(todayRule.getSigninTime());
                attendance.setAttenRuleSignoutTime(todayRule.getSignoutTime());
                attendance.setAttenRulelonlats(todayRule.getLonlats());
            }
            attendance.setAttenRuleLocation(todayRule.getAddress());
        }
        return attendance;
    }

    /**
     * 保存考勤记录，返回行号
     */
    public String saveAttendance(Attendance attendance) {
        // Row id "0" means not yet stored: the id returned by the insert replaces it, unless the
        // insert returns 0, in which case the row id stays "0". Any other row id must parse as a
        // long, or parseLong throws NumberFormatException. Callers keep the returned row id to
        // update the same record later.
        if ("0".equals(attendance.getRowid())) {
            // 插入
            long rowid = dbAdapter.insertData(attendance);
            if (rowid != 0) {
                attendance.setRowid(rowid + "");
            }
        } else {
            // 更新
            long rowid = Long.parseLong(attendance.getRowid());
            dbAdapter.updateData(rowid, attendance);
        }
        return attendance.getRowid();
    }

    /**
     * Passes the row id straight to the adapter and returns its result.
     */
    public boolean deleteData(String rowId) {
        return dbAdapter.deleteData(rowId);
    }

    /**
     * Maps each sign record between minDate and maxDate by its sign time, in cursor order. Column
     * 0 is not read, and columns 1 to 10 fill the search entry. Two records with the same sign
     * time collapse into the later one, because put overwrites. A null or empty cursor gives an
     * empty map.
     */
    public Map<String, AttendanceResultSearch> getAllDate(String minDate, String maxDate) {
        Map<String, AttendanceResultSearch> map = new LinkedHashMap<String, AttendanceResultSearch>();
        Cursor cursor = queryDbAdapter.fetchData(minDate, maxDate);
        String signTime = null;
        if (cursor != null && cursor.getCount() > 0) {
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);
                AttendanceResultSearch search = new AttendanceResultSearch();
                search.setRuleName(cursor.getString(1));
                search.setSignTime(cursor.getString(2));
                search.setScheduleName(cursor.getString(3));
                search.setDayStartTime(cursor.getString(4));
                search.setDayEndTime(cursor.getString(5));
                search.setSignType(cursor.getString(6));
                search.setSignStatus(cursor.getString(7));
                search.setIsArea(cursor.getString(8));
                search.setLocationDescription(cursor.getString(9));
                search.setAddTime(cursor.getString(10));
                signTime = search.getSignTime();
                map.put(signTime, search);
            }
        }
        // Closed whether or not any rows were read; a null cursor is skipped.
        if (cursor != null) {
            cursor.close();
        }
        return map;
    }

    /**
     * Produces seven list items, one per day starting at mondayClaendar, and returns an empty list
     * when map is null.
     */
    public ArrayList<CommonListItemEntry> getAllData4Week(Calendar mondayClaendar,
            Calendar sundayClaendar, Map<String, AttendanceResultSearch> map) {
        ArrayList<CommonListItemEntry> list = new ArrayList<CommonListItemEntry>();
        CommonListItemEntry entry = null;

        Map<String, AttendanceResultSearch> tempMap = new LinkedHashMap<String, AttendanceResultSearch>();
        List<AttendanceResultSearch> errorAttenList = new ArrayList<AttendanceResultSearch>();
        AttendanceResultSearch search = null;
        if (map != null) {
            // Re-keys each record by the text before the first space of its sign time, so a
            // date-space-time value becomes just the date. Only the last record per day survives
            // in tempMap, which serves only to tell whether a day has any record.
            for (String key : map.keySet()) {
                search = map.get(key);
                tempMap.put(key.split(" ")[0], search);
            }
            // Cloned so that moving forward one day per pass leaves the caller's calendar
            // unchanged.
            Calendar tempCal = (Calendar) mondayClaendar.clone();
            for (int i = 0; i < 7; i++) {
                String sign1 = DateUtil.getDateString(tempCal.getTime(), "-");
                boolean isHoliday = isHoliday(sign1);
                search = tempMap.get(sign1);
                entry = new CommonListItemEntry();
                // substring(5, 10) keeps the month-day part of a year-month-day string and needs
                // the date string to be at least ten characters long.
                entry.setTitle(sign1.substring(5, 10));
                if (search != null) {
                    // A day's record counts as abnormal when its sign status is "3" or "4", or its
                    // area flag is not "0". The first abnormal record sets the red error look and
                    // ends the scan. Normal records only set the success icon and text, so a
                    // single abnormal record anywhere in the day wins.
                    for (String key : map.keySet()) {
                        search = map.get(key);
                        if (!sign1.equalsIgnoreCase(key.split(" ")[0])) {
                            continue;
                        } else if ("3".equalsIgnoreCase(search.getSignStatus())
                                || "4".equalsIgnoreCase(search.getSignStatus())
                                || !"0".equalsIgnoreCase(search.getIsArea())) {// 异常考勤
                            entry.setIconResId(R.drawable.w_ic_error);
                            entry.setBgResId(R.drawable.w_calendar_week_red);
                            entry.setInfo(mActivity.getString(R.string.has_Error_Attendance));
                            break;
                        } else {// 正常考勤
                            entry.setIconResId(R.drawable.w_ic_succ);
                            entry.setInfo(mActivity.getString(R.string.succeed_Attendance));
                        }
                    }
                } else {// 考勤记录空
                    // A day with no record still gets the success icon, but no info text.
                    entry.setIconResId(R.drawable.w_ic_succ);
                }
                // A non-working day replaces any info text with the holiday label but keeps the
                // icon and background chosen above.
                if (isHoliday) {
                    entry.setInfo(mActivity.getString(R.string.holiday));
                }
                list.add(entry);
                tempCal.add(Calendar.DATE, 1);// 天数加1天
            }
        }
        return list;
    }

    /**
     * 判断指定日期是否为非工作日
     */
    public boolean isHoliday(String date) {
        // A date is a non-working day when its exception row has work type "1", or when it has no
        // exception row and its weekday is missing from a non-empty cycle list. Any other
        // exception work type, or an empty or absent cycle list, counts as a working day, unlike
        // getTodayRule, which returns no rule when there are no cycle entries.
        boolean isHoliday = true;
        MyApplication app = (MyApplication) mActivity.getApplication();
        List<WorkCalendar.Cycle> workCycleList = PreferencesMan.getInstance(mActivity).getCycles();
        WorkCalendar.Exception exception = getException(date);
        boolean isWorkDay = false;
        if (exception != null) {
            if ("1".equalsIgnoreCase(exception.getWorkType())) {
                return isHoliday = true;
            }
        } else if (workCycleList != null && workCycleList.size() > 0) {
            Calendar cal = Calendar.getInstance();
            // The given string is parsed so that the weekday is that date's own, not today's.
            cal.setTime(DateUtil.getDate(date));
            String cycife = cal.get(Calendar.DAY_OF_WEEK) + "";
            for (WorkCalendar.Cycle tmp : workCycleList) {
                if (cycife.equals(tmp.getSomeday())) {
                    isWorkDay = true;
                }
            }
            if (!isWorkDay) {
                return isHoliday = true;
            }
        }
        return isHoliday = false;
    }

}
