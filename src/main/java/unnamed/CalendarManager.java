/*
 * Wraps the Android calendar content provider so callers can create, read, update and delete
 * calendars, events and reminders through string-keyed maps instead of ContentValues and cursors.
 * updateReminder, updateEvent and deleteEvents report outcomes in a map whose "result" key is "1"
 * after the provider call, "-1" when the provider throws, and "0" for most rejected input, with
 * "obj" holding a row count or a message. insertEvent and insertReminder instead return the new
 * row's Uri or null, and rethrow exceptions to the caller. Updates and reminder inserts first
 * confirm the target row with eventExists or reminderExists. Date text is converted through
 * CommonUtils.parseCalendar and formatCalendar.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * CalendarProvider操作辅助类
 * <p>
 * 日期时间格式：yyyy-MM-dd HH:mm
 *
 */
public class CalendarManager {
    /**
     * Layout, per the class comment, of the startDate and endDate strings in the maps: four-digit
     * year, month and day, then 24-hour hours and minutes.
     */
    public static String dateFormat = "yyyy-MM-dd HH:mm";
    /**
     * Internal NAME written into the calendar row that createCalendar inserts.
     */
    private static String calendarName = "table";
    /**
     * Account type for the created calendar; createCalendar writes it into the row and also
     * appends it to the sync-adapter insert Uri, so both places use this one value.
     */
    private static String accountType = "com.android.table";

    /**
     * Calendar column projection; queryCalendarId passes a null projection rather than this array.
     */
    public static final String[] calendarColumns = new String[]{
            CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.OWNER_ACCOUNT};

    /**
     * Projection for the main queryEvents cursor; every column the loop reads by name must be
     * listed here, since getColumnIndex returns -1 for a column the cursor lacks.
     */
    public static final String[] eventColumns = new String[]{CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.HAS_ALARM, CalendarContract.Events.ALL_DAY, CalendarContract.Events.AVAILABILITY, CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.STATUS};

    /**
     * Projection for the per-event reminder query inside queryEvents.
     */
    public static final String[] reminderColumns = new String[]{CalendarContract.Reminders._ID, CalendarContract.Reminders.EVENT_ID,
            CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD};

    /**
     * Projection for the per-event attendee query inside queryEvents.
     */
    public static final String[] attendeeColumns = new String[]{CalendarContract.Attendees._ID, CalendarContract.Attendees.ATTENDEE_NAME,
            CalendarContract.Attendees.ATTENDEE_EMAIL, CalendarContract.Attendees.ATTENDEE_STATUS};

    //ContentProvider参数
    private Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    private Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    private Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
    private Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;
    /**
     * Resolver used by every event and reminder operation; getOrCreateCalendarId and its helpers
     * use the passed Context's resolver instead.
     */
    private ContentResolver resolver;

    public CalendarManager(ContentResolver resolver) {
        this.resolver = resolver;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 日历提醒
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 修改提醒设置
     *
     * @param reminder
     */
    public Map<String, String> updateReminder(Map<String, String> reminder) {
        // Partial update of one reminder row: "id" is required and must exist, and at least one of
        // "minutes" or "method" must be non-empty. Only supplied fields go into ContentValues, so
        // the other column keeps its stored value.
        Map<String, String> result = new HashMap<String, String>();

        if (CommonUtils.isEmpty(reminder)) {
            result.put("result", "0");
            result.put("obj", CommonUtils.getString(R.string.calendar_alert_param_empty));
            return result;
        }
        String id = reminder.get("id"); //必填
        // A null or non-numeric id makes Long.parseLong throw NumberFormatException here, before
        // the try block below, so it reaches the caller instead of becoming a "-1" result.
        if (!reminderExists(Long.parseLong(id))) {
            result.put("result", "0");
            result.put("obj", CommonUtils.getString(R.string.calendar_alert_id_empty));
            return result;
        }
        String minutes = reminder.get("minutes");
        String method = reminder.get("method");
        if (CommonUtils.isEmpty(minutes) && CommonUtils.isEmpty(method)) {
            result.put("result", "0");
            result.put("obj", CommonUtils.getString(R.string.calendar_alert_param_upd_empty));
            return result;
        }
        ContentValues values = new ContentValues();
        // Non-numeric minutes text is stored as 0, e.g. "15" stores 15 while "soon" stores 0.
        if (!CommonUtils.isEmpty(minutes))
            values.put(CalendarContract.Reminders.MINUTES,
                    CommonUtils.isNumeric(minutes) ? Integer.parseInt(minutes) : 0);
        if (!CommonUtils.isEmpty(method)) {
            // Each line keeps the previous value unless its text matches, so "2" yields 2 and any
            // text other than "1", "2" or "3" leaves 0.
            int methodInt = 0; // METHOD_DEFAULT
            methodInt = method.equals("1") ? 1 : methodInt; // METHOD_ALERT
            methodInt = method.equals("2") ? 2 : methodInt; // METHOD_EMAIL
            methodInt = method.equals("3") ? 3 : methodInt; // METHOD_SMS
            values.put(CalendarContract.Reminders.METHOD, methodInt);

        }
        try {
            // The selection embeds id, which has already parsed as a long above; the number of
            // updated rows is returned as text in "obj".
            int affected = resolver.update(remindersUri, values, CalendarContract.Reminders._ID + "=" + id, null);
            result.put("result", "1");
            result.put("obj", affected + "");
        } catch (Exception e) {
            Logger.debug(AppConfig2.logTag, e.getMessage());
            result.put("result", "-1");
            result.put("obj", e.getMessage());
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 日历事件
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 修改事件
     *
     * @param event
     */
    public Map<String, String> updateEvent(Map<String, Object> event) {
        // Partial event update: "id" is required and must match an existing event, and fields are
        // written only when present. An empty or null map returns null rather than a result map,
        // unlike the other rejections, which return "0".
        Map<String, String> result = new HashMap<String, String>();
        if (CommonUtils.isEmpty(event)) {
            result.put("result", "0");
            result.put("obj", CommonUtils.getString(R.string.calendar_event_param_empty));
            return null;
        }
        String id = (String) event.get("id"); //必填
        // As in updateReminder, a null or non-numeric id throws from Long.parseLong before any
        // result is returned.
        if (!eventExists(Long.parseLong(id))) {
            result.put("result", "0");
            result.put("obj", CommonUtils.getString(R.string.calendar_event_id_empty));
            return result;
        }
        // 各参数修改
        String calendarId = (String) event.get("calendarId");
        String title = (String) event.get("title");
        String description = (String) event.get("description");
        String location = (String) event.get("location");
        String startDate = (String) event.get("startDate");
        String endDate = (String) event.get("endDate");
        String status = (String) event.get("status");
        String timeZone = (String) event.get("timeZone");
        String hasAlarm = (String) event.get("hasAlarm");
        String allDay = (String) event.get("allDay");
        String availability = (String) event.get("availability");
        String accessLevel = (String) event.get("accessLevel");

        // Rejects the call when none of calendarId, title, description, location, startDate,
        // endDate or status is usable; a request carrying only timeZone, hasAlarm, allDay,
        // availability or accessLevel is refused here.
        if (!CommonUtils.isNumeric(calendarId) && CommonUtils.isEmpty(title) && CommonUtils.isEmpty(description)
                && CommonUtils.isEmpty(location) && CommonUtils.isEmpty(startDate) && CommonUtils.isEmpty(endDate)
                && CommonUtils.isEmpty(status)) {
            result.put("result", "0");
            result.put("obj", CommonUtils.getString(R.string.calendar_event_param_upd_empty));
            return result;
        }
        ContentValues values = new ContentValues();
        if (CommonUtils.isNumeric(calendarId))
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        if (!CommonUtils.isEmpty(title))
            values.put(CalendarContract.Events.TITLE, title);
        if (!CommonUtils.isEmpty(description))
            values.put(CalendarContract.Events.DESCRIPTION, description);
        if (!CommonUtils.isEmpty(location))
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
        Calendar calendar = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        // Only when allDay is "1" and a start is given does the event become a whole day: the
        // start's year, month and day are kept, DTSTART is set to 00:00:00 and DTEND to hour 24 of
        // that day, which the lenient Calendar rolls to the next midnight. Example: a start of day
        // D at 14:30 gives DTSTART D 00:00 and DTEND D+1 00:00, and endDate is ignored.
        if (CommonUtils.isNumeric(allDay) && Integer.parseInt(allDay) == 1
                && !CommonUtils.isEmpty(startDate)) { // 全天事件的时间处理，精确到天
            calendar = CommonUtils.parseCalendar(startDate);
            startCal.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            endCal.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 24, 0, 0);
            values.put(CalendarContract.Events.ALL_DAY, true);
            values.put(CalendarContract.Events.DTSTART, startCal.getTimeInMillis());
            values.put(CalendarContract.Events.DTEND, endCal.getTimeInMillis());
        } else { // 非全天事件的时间处理，精确到分钟
            // Timed branch: startDate and endDate are each written only when non-empty, so a
            // request can move just one end of the event.
            startCal = CommonUtils.parseCalendar(startDate);
            endCal = CommonUtils.parseCalendar(endDate);
            if (!CommonUtils.isEmpty(startDate))
                values.put(CalendarContract.Events.DTSTART, startCal.getTimeInMillis());
            if (!CommonUtils.isEmpty(endDate))
                values.put(CalendarContract.Events.DTEND, endCal.getTimeInMillis());
            // ALL_DAY is stored as false whenever allDay is numeric or any time is supplied, so a
            // request with allDay "1" but no startDate still ends with ALL_DAY false.
            if (CommonUtils.isNumeric(allDay) || !CommonUtils.isEmpty(startDate)
                    || !CommonUtils.isEmpty(endDate))
                values.put(CalendarContract.Events.ALL_DAY, false);
        }
        if (!CommonUtils.isEmpty(timeZone))
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        // hasAlarm, availability and accessLevel are passed through as the given numeric text,
        // whereas insertEvent maps availability and accessLevel onto provider constants.
        if (CommonUtils.isNumeric(hasAlarm))
            values.put(CalendarContract.Events.HAS_ALARM, hasAlarm);
        if (CommonUtils.isNumeric(availability))
            values.put(CalendarContract.Events.AVAILABILITY, availability);
        if (CommonUtils.isNumeric(accessLevel))
            values.put(CalendarContract.Events.ACCESS_LEVEL, accessLevel);

        try {
            // The number of updated rows becomes "obj"; a thrown exception is logged and its
            // message returned with "-1".
            int affected = resolver.update(eventsUri, values, CalendarContract.Events._ID + "=" + id, null);
            result.put("result", "1");
            result.put("obj", affected + "");
        } catch (Exception e) {
            Logger.debug(AppConfig2.logTag, e.getMessage());
            result.put("result", "-1");
            result.put("obj", e.getMessage());
        }
        return result;
    }

    /**
     * 查询事件
     *
     * @param param 查询条件
     * @return
     */
    public List<Map<String, Object>> queryEvents(Map<String, String> param) {
        // Returns one map per matching event, each carrying nested "reminders" and "attendees"
        // lists. A null or empty param sends a null selection, returning every event the provider
        // exposes.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        StringBuffer where = new StringBuffer();
        List<String> args = new ArrayList<String>();
        // The "1=1" prefix lets each filter be appended with AND; if neither calendarId nor id is
        // numeric the selection stays "1=1" and matches every row. Filter values go through "?"
        // placeholders collected in args.
        if (!CommonUtils.isEmpty(param)) { //验证过滤条件
            where.append(" 1=1 ");
            String calendarId = param.get("calendarId");
            String id = param.get("id");
            if (CommonUtils.isNumeric(calendarId)) {
                where.append(" AND " + CalendarContract.Events.CALENDAR_ID + "=? ");
                args.add(calendarId);
            }
            if (CommonUtils.isNumeric(id)) {
                where.append(" AND " + CalendarContract.Events._ID + "=? ");
                args.add(id);
            }
            Logger.debug(AppConfig2.logTag, "查询条件:" + where.toString());
        }
        Cursor cursor = resolver.query(
                eventsUri,
                eventColumns,  // 返回参数
                where.length() == 0 ? null : where.toString(), // 筛选条件
                args.size() == 0 ? null : args.toArray(new String[]{}), // 替换的参数
                null);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            // 根据字段名获取column index，所对应的value
            String eventId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events._ID));
            String calendarId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
            String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
            String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
            String location = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION));
            // DTSTART and DTEND are epoch milliseconds; below they are placed into a Calendar from
            // getInstance, which uses the device's default zone, before being turned back into
            // date text.
            long start = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
            long end = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
            String eventTimezone = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE));
            // Flags and codes such as hasAlarm, allDay, availability, accessLevel and status are
            // returned as strings exactly as the provider stores them.
            String hasAlarm = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.HAS_ALARM));
            String allday = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ALL_DAY));
            String availability = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.AVAILABILITY));
            String accesslevel = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ACCESS_LEVEL));
            String status = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.STATUS));

            // One Calendar is reused for start and end; each formatCalendar call reads it before
            // the next setTimeInMillis replaces the time.
            Calendar calendar = Calendar.getInstance();
            map.put("id", eventId);
            map.put("calendarId", calendarId);
            map.put("title", title);
            map.put("description", description);
            map.put("location", location);

            calendar.setTimeInMillis(start);
            map.put("startDate", CommonUtils.formatCalendar(calendar));

            calendar.setTimeInMillis(end);
            map.put("endDate", CommonUtils.formatCalendar(calendar));

            map.put("timeZone", eventTimezone);
            map.put("hasAlarm", hasAlarm);
            map.put("allDay", allday);
            map.put("availability", availability);
            map.put("accessLevel", accesslevel);
            map.put("status", status);

            // 查询提醒
            Cursor reminderCur = resolver.query(remindersUri, reminderColumns,
                    CalendarContract.Reminders.EVENT_ID + "=?",
                    new String[]{eventId}, null);
            // Reminders and attendees are fetched with two extra queries per event, so N matching
            // events cost 2N+1 provider queries in total, e.g. 10 events make 21 queries.
            List<Map<String, Object>> reminderlist = new ArrayList<Map<String, Object>>();
            while (reminderCur.moveToNext()) {
                Map<String, Object> r = new HashMap<String, Object>();
                String reminderId = reminderCur.getString(reminderCur.getColumnIndex(CalendarContract.Reminders._ID));
                String eventId2 = reminderCur.getString(reminderCur.getColumnIndex(CalendarContract.Reminders.EVENT_ID));
                String minutes = reminderCur.getString(reminderCur.getColumnIndex(CalendarContract.Reminders.MINUTES));
                String method = reminderCur.getString(reminderCur.getColumnIndex(CalendarContract.Reminders.METHOD));

                r.put("id", reminderId);
                r.put("eventId", eventId2);
                r.put("minutes", minutes);
                r.put("method", method);
                reminderlist.add(r);
            }
            // Each child cursor is closed inside the loop so open cursors do not accumulate across
            // events.
            reminderCur.close();
            map.put("reminders", reminderlist);

            // 查询与会者
            Cursor attendeeCur = resolver.query(
                    attendeesUri,
                    attendeeColumns,
                    CalendarContract.Attendees.EVENT_ID + "=?",
                    new String[]{eventId}, null);
            // Attendees for the same event, gathered like the reminders above, with the same "id"
            // key but "name", "email" and "status" fields.
            List<Map<String, Object>> amaplist = new ArrayList<Map<String, Object>>();
            while (attendeeCur.moveToNext()) {
                Map<String, Object> am = new HashMap<String, Object>();
                String attendeeId = attendeeCur.getString(attendeeCur.getColumnIndex(CalendarContract.Attendees._ID));
                String attendeeName = attendeeCur.getString(attendeeCur.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME));
                String attendeeEmail = attendeeCur.getString(attendeeCur.getColumnIndex(CalendarContract.Attendees.ATTENDEE_EMAIL));
                String attendeeStatus = attendeeCur.getString(attendeeCur.getColumnIndex(CalendarContract.Attendees.ATTENDEE_STATUS));
                am.put("id", attendeeId);
                am.put("name", attendeeName);
                am.put("email", attendeeEmail);
                am.put("status", attendeeStatus);
                amaplist.add(am);
            }
            attendeeCur.close();
            map.put("attendees", amaplist);

            Logger.info(AppConfig2.logTag, "查询到日历事件：" + map);
            list.add(map);
        }
        // Closes the event cursor only after every row, including its nested lookups, has been
        // read.
        cursor.close();
        return list;
    }

    /**
     * 添加一条事件提醒
     *
     * @param reminder 事件提醒 eventId必填
     * @param ops      批量操作集合（可为null）如果验证通过且ops不为null则添加到ops，否则直接执行
     * @return 操作后的Uri,如果为批量操作，则为null
     */
    public Uri insertReminder(Map<String, String> reminder, ArrayList<ContentProviderOperation> ops) throws Exception {
        // An empty map returns null without touching ops. A null or non-numeric eventId throws
        // from Long.parseLong, and an unknown one returns null, so a null return alone does not
        // tell a rejected reminder from one queued in ops.
        if (CommonUtils.isEmpty(reminder)) return null;
        try {
            String eventId = reminder.get("eventId");
            if (!eventExists(Long.parseLong(eventId)))
                return null;
            String reminderId = reminder.get("id");
            String minutes = reminder.get("minutes");
            String method = reminder.get("method");
            // "method" is required here, since method.equals is called on it directly; the mapping
            // to 0 through 3 is the same as in updateReminder.
            int methodInt = 0; // METHOD_DEFAULT
            methodInt = method.equals("1") ? 1 : methodInt; // METHOD_ALERT
            methodInt = method.equals("2") ? 2 : methodInt; // METHOD_EMAIL
            methodInt = method.equals("3") ? 3 : methodInt; // METHOD_SMS
            // Missing or non-numeric minutes become 0.
            int minutesInt = CommonUtils.isNumeric(minutes) ? Integer.parseInt(minutes) : 0;

            // With no ops list the reminder is inserted at once and its Uri returned; otherwise an
            // equivalent insert operation, with yield allowed, is appended for the caller to run
            // with applyBatch, and null is returned.
            if (ops == null) {
                // 直接插入操作
                ContentValues values = new ContentValues();
                // A supplied "id" is written as the row _ID; without one the provider assigns the
                // id.
                if (!TextUtils.isEmpty(reminderId))
                    values.put(CalendarContract.Reminders._ID, reminderId);
                values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                values.put(CalendarContract.Reminders.MINUTES, minutesInt);
                values.put(CalendarContract.Reminders.METHOD, methodInt);
                return resolver.insert(remindersUri, values);
            } else {
                // 添加到批量操作集合中
                ops.add(TextUtils.isEmpty(reminderId) ? ContentProviderOperation.newInsert(remindersUri)
                        .withYieldAllowed(true)
                        .withValue(CalendarContract.Reminders.EVENT_ID, eventId)
                        .withValue(CalendarContract.Reminders.MINUTES, minutesInt)
                        .withValue(CalendarContract.Reminders.METHOD, methodInt)
                        .build() : ContentProviderOperation
                        .newInsert(remindersUri)
                        .withYieldAllowed(true)
                        .withValue(CalendarContract.Reminders._ID, reminderId)
                        .withValue(CalendarContract.Reminders.EVENT_ID, eventId)
                        .withValue(CalendarContract.Reminders.MINUTES, minutesInt)
                        .withValue(CalendarContract.Reminders.METHOD, methodInt)
                        .build());
                // 返回NULL，建议在外层执行 resolver.applyBatch(AUTHORITY, ops);
                return null;
            }
        } catch (Exception e) {
            // Exceptions are rethrown unchanged, so parse and provider failures reach the caller
            // instead of becoming a null return.
            throw e;
        }
    }

    /**
     * 添加一条事件
     *
     * @return 操作后最新的Uri
     */
    public Uri insertEvent(Map<String, Object> event) throws Exception {
        // Requires a numeric calendarId and non-empty startDate, endDate and title; any miss
        // returns null without inserting. Other fields are optional and receive the defaults set
        // below.
        if (CommonUtils.isEmpty(event))
            return null;
        try {
            ContentValues values = new ContentValues();
            String calendarId = (String) event.get("calendarId");
            String startDate = (String) event.get("startDate");
            String endDate = (String) event.get("endDate");
            String title = (String) event.get("title");
            String description = (String) event.get("description");
            String eventId = (String) event.get("id");

            if (!CommonUtils.isNumeric(calendarId) || CommonUtils.isEmpty(startDate) || CommonUtils.isEmpty(endDate)
                    || CommonUtils.isEmpty(title))
                return null;

            String location = (String) event.get("location");
            String timeZone = (String) event.get("timeZone");
            String hasAlarm = (String) event.get("hasAlarm");
            String allDay = (String) event.get("allDay");
            String availability = (String) event.get("availability");
            String accessLevel = (String) event.get("accessLevel");

            // A supplied "id" becomes the event's _ID; otherwise the provider assigns one.
            if (!TextUtils.isEmpty(eventId))
                values.put(CalendarContract.Events._ID, eventId);

            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            // STATUS is always 1, the provider's STATUS_CONFIRMED value.
            values.put(CalendarContract.Events.STATUS, 1);
            // Without a timeZone the event zone defaults to "Asia/Shanghai".
            values.put(CalendarContract.Events.EVENT_TIMEZONE,
                    CommonUtils.isEmpty(timeZone) ? "Asia/Shanghai" : timeZone);
            // Missing or non-numeric hasAlarm stores 0.
            values.put(CalendarContract.Events.HAS_ALARM, CommonUtils.isNumeric(hasAlarm) ? Integer.parseInt(hasAlarm) : 0);
            Calendar calendar = Calendar.getInstance();
            Calendar startCal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();
            // The start is parsed once here; the all-day branch uses only its year, month and day.
            calendar = CommonUtils.parseCalendar(startDate);

            if (!CommonUtils.isEmpty(location))
                values.put(CalendarContract.Events.EVENT_LOCATION, location);
            // Whole-day event from the start's date alone, midnight to the next midnight, exactly
            // as in updateEvent; endDate is parsed only by the timed branch.
            if (CommonUtils.isNumeric(allDay) && Integer.parseInt(allDay) == 1) { // 全天事件的时间处理，精确到天
                startCal.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                endCal.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), 24, 0, 0);
                values.put(CalendarContract.Events.ALL_DAY, true);
                values.put(CalendarContract.Events.DTSTART, startCal.getTimeInMillis());
                values.put(CalendarContract.Events.DTEND, endCal.getTimeInMillis());
            } else { // 非全天事件的时间处理，精确到分钟
                // Timed event: both dates are parsed to full minutes and ALL_DAY is stored as
                // false.
                startCal = CommonUtils.parseCalendar(startDate);
                endCal = CommonUtils.parseCalendar(endDate);
                values.put(CalendarContract.Events.ALL_DAY, false);
                values.put(CalendarContract.Events.DTSTART, startCal.getTimeInMillis());
                values.put(CalendarContract.Events.DTEND, endCal.getTimeInMillis());
            }
            // Only "0" maps to AVAILABILITY_BUSY; any other value, or none, stores
            // AVAILABILITY_FREE.
            if (CommonUtils.isNumeric(availability) && Integer.parseInt(availability) == 0) {
                values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            } else {
                values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
            }
            // "1" maps to ACCESS_CONFIDENTIAL, "2" to ACCESS_PRIVATE and "3" to ACCESS_PUBLIC;
            // anything else, including an absent value, stores ACCESS_DEFAULT.
            if (CommonUtils.isNumeric(accessLevel) && Integer.parseInt(accessLevel) == 1) {
                values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_CONFIDENTIAL);
            } else if (CommonUtils.isNumeric(accessLevel) && Integer.parseInt(accessLevel) == 2) {
                values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
            } else if (CommonUtils.isNumeric(accessLevel) && Integer.parseInt(accessLevel) == 3) {
                values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PUBLIC);
            } else {
                values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
            }
            // Returns the provider's Uri for the new event row.
            return resolver.insert(eventsUri, values);
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 检测reminder是否存在
     *
     * @param id
     * @return true:存在
     */
    public boolean reminderExists(long id) {
        // Requests only the _ID column and reports whether the cursor has a first row;
        // updateReminder calls it before writing.
        if (resolver.query(remindersUri, new String[]{CalendarContract.Reminders._ID},
                CalendarContract.Reminders._ID + "=" + id, null, null).moveToFirst()) {
            return true;
        }
        return false;
    }

    /**
     * 检测event是否存在
     *
     * @param id
     * @return true:存在
     */
    public boolean eventExists(long id) {
        // Same check against the events table; updateEvent and insertReminder call it before
        // writing.
        if (resolver.query(eventsUri, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events._ID + "=" + id, null, null).moveToFirst()) {
            return true;
        }
        return false;
    }

    /**
     * 删除日历事件
     *
     * @param ids         事件IDS isCalDelAll=true无效
     * @param calendarId  日历ID isCalDelAll=true无效
     * @param isCalDelAll true:删除所有事件
     * @return
     */
    public Map<String, String> deleteEvents(List<String> ids, String calendarId, boolean isCalDelAll) {
        // Picks one selection in priority order: isCalDelAll, then a numeric calendarId, then the
        // ids list. Only the first that applies is used, so ids are ignored whenever calendarId is
        // numeric.
        Map<String, String> map = new HashMap<>();
        String where = "";
        int result = 0;
        // "_ID > 0" matches every event the provider exposes to this app.
        if (isCalDelAll) { //是否删除所有事件
            where = CalendarContract.Events._ID + " > 0";
        } else if (CommonUtils.isNumeric(calendarId)) {//是否删除指定日历的事件
            where = CalendarContract.Events.CALENDAR_ID + "=" + calendarId;
        } else if (!CommonUtils.isEmpty(ids)) {//是否删除事件
            String idstr = "";
            // Non-numeric ids are skipped, e.g. ["5", "x", "7"] builds "5,7," and the trailing
            // comma is cut off to give "_ID in(5,7)".
            for (String id : ids) {
                if (CommonUtils.isNumeric(id)) {
                    idstr += id + ",";
                }
            }
            where = CalendarContract.Events._ID + " in(" + idstr.substring(0, idstr.length() - 1) + ")";
        } else {
            map.put("result", "0");
            map.put("obj", CommonUtils.getString(R.string.calendar_event_id_del_empty));
            return map;
        }
        try {
            Logger.debug(AppConfig2.logTag, "====："+where);
            // The deleted row count becomes "obj"; a thrown exception yields "-1" with the
            // del_fail text followed by the exception.
            result = resolver.delete(eventsUri, where, null);
            map.put("result", "1");
            map.put("obj", result + "");
        } catch (Exception e) {
            map.put("result", "-1");
            map.put("obj", CommonUtils.getString(R.string.del_fail) + "：" + e.toString());
        }
        return map;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 日历
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 查找一个日历ID，如果没有则创建一个
     *
     * @return
     */
    public int getOrCreateCalendarId(Context context, String syncId, String displayName) {
        // Returns the _ID of the first calendar the provider lists, which need not match syncId or
        // displayName. Only when no calendar is found is a new local one created and the lookup
        // repeated; -1 means the lookup found nothing and creation failed.
        int calId = queryCalendarId(context);
        if (calId >= 0) {
            return calId;
        } else {
            long newCalendarId = createCalendar(context, syncId, displayName);
            if (newCalendarId >= 0) {
                return queryCalendarId(context);
            }
        }
        return -1;
    }

    private int queryCalendarId(Context context) {
        // A null projection returns all columns, so getColumnIndex below finds _ID.
        Cursor cursor = context.getContentResolver().query(calendarsUri, null, null, null, null);

        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return -1;
        }

        try {
            // Only the first row is read; with no rows the result is -1.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
            return -1;
        } finally {
            // The finally block closes the cursor on both the found and the not-found paths.
            if (cursor != null)
                cursor.close();
        }
    }

    private long createCalendar(Context context, String syncId, String displayName) {
        // Builds a visible calendar with owner access and event sync enabled, owned by syncId
        // under the fixed account type and set to the device's current time zone.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, calendarName);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, syncId);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE,
                accountType);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                displayName);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, syncId);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        // Inserting a calendar row requires acting as a sync adapter: CALLER_IS_SYNCADAPTER set to
        // true plus ACCOUNT_NAME and ACCOUNT_TYPE query parameters that equal the values written
        // into the row.
        Uri calendarUri = calendarsUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, syncId)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
        Uri calUri = context.getContentResolver().insert(calendarUri, values);
        // parseId reads the new row id from the Uri's last path segment; a null Uri maps to -1.
        return calUri == null ? -1 : ContentUris.parseId(calUri);
    }
}
