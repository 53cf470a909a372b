package com.ralreno.core.util.js;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.AppConfig2;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.PermissionCallback;

/**
 * A page's calendar events, kept in the phone's first calendar: query them, add one (with its
 * reminders) or delete some by id. Each answers the listener with JSON text whose "status" is "1"
 * on success and "0" otherwise (also when the calendar permission is refused). Dates are
 * "yyyy-MM-dd HH:mm".
 */
public class CalendarEventUtil {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private final Activity activity;

	public CalendarEventUtil(Activity activity) {
		this.activity = activity;
	}

	public void queryEvents(final JSApi.ResultListener listener) {
		withPermission(listener, new Runnable() {
			@Override
			public void run() {
				JSONObject res = new JSONObject();
				Cursor c = null;
				try {
					c = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
							new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE,
									CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION,
									CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
									CalendarContract.Events.ALL_DAY},
							CalendarContract.Events.DELETED + "=0", null, CalendarContract.Events.DTSTART);
					JSONArray events = new JSONArray();
					while (c != null && c.moveToNext()) {
						JSONObject e = new JSONObject();
						e.put("id", c.getString(0));
						e.put("title", c.getString(1));
						e.put("description", c.getString(2));
						e.put("location", c.getString(3));
						e.put("startDate", format(c.getLong(4)));
						e.put("endDate", format(c.getLong(5)));
						e.put("allDay", c.getString(6));
						events.put(e);
					}
					res.put("status", "1");
					res.put("events", events);
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
					put(res, "status", "0");
				} finally {
					if (c != null) c.close();
				}
				listener.deal(res.toString());
			}
		});
	}

	/**
	 * datas: title, description, location, startDate, endDate, timeZone, hasAlarm and allDay as
	 * text, and "reminders", a list of maps with minutes and method.
	 */
	public void addEvent(final Map<String, Object> datas, final JSApi.ResultListener listener) {
		withPermission(listener, new Runnable() {
			@Override
			public void run() {
				JSONObject res = new JSONObject();
				try {
					ContentResolver cr = activity.getContentResolver();
					long calendarId = firstCalendar(cr);
					if (calendarId < 0) {
						throw new IllegalStateException("no calendar");
					}
					ContentValues v = new ContentValues();
					v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
					v.put(CalendarContract.Events.TITLE, text(datas, "title"));
					v.put(CalendarContract.Events.DESCRIPTION, text(datas, "description"));
					v.put(CalendarContract.Events.EVENT_LOCATION, text(datas, "location"));
					v.put(CalendarContract.Events.DTSTART, parse(text(datas, "startDate")));
					v.put(CalendarContract.Events.DTEND, parse(text(datas, "endDate")));
					String tz = text(datas, "timeZone");
					v.put(CalendarContract.Events.EVENT_TIMEZONE, TextUtils.isEmpty(tz) ? TimeZone.getDefault().getID() : tz);
					v.put(CalendarContract.Events.ALL_DAY, "1".equals(text(datas, "allDay")) ? 1 : 0);
					v.put(CalendarContract.Events.HAS_ALARM, "1".equals(text(datas, "hasAlarm")) ? 1 : 0);
					Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, v);
					long eventId = ContentUris.parseId(uri);
					Object reminders = datas.get("reminders");
					if (reminders instanceof List) {
						for (Object o : (List<?>) reminders) {
							Map<?, ?> r = (Map<?, ?>) o;
							ContentValues rv = new ContentValues();
							rv.put(CalendarContract.Reminders.EVENT_ID, eventId);
							rv.put(CalendarContract.Reminders.MINUTES, Integer.parseInt(String.valueOf(r.get("minutes"))));
							rv.put(CalendarContract.Reminders.METHOD, Integer.parseInt(String.valueOf(r.get("method"))));
							cr.insert(CalendarContract.Reminders.CONTENT_URI, rv);
						}
					}
					res.put("status", "1");
					res.put("id", String.valueOf(eventId));
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
					put(res, "status", "0");
				}
				listener.deal(res.toString());
			}
		});
	}

	public void deleteEvent(final ArrayList<String> ids, final JSApi.ResultListener listener) {
		withPermission(listener, new Runnable() {
			@Override
			public void run() {
				JSONObject res = new JSONObject();
				try {
					int deleted = 0;
					for (String id : ids) {
						deleted += activity.getContentResolver().delete(ContentUris.withAppendedId(
								CalendarContract.Events.CONTENT_URI, Long.parseLong(id)), null, null);
					}
					res.put("status", deleted > 0 ? "1" : "0");
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
					put(res, "status", "0");
				}
				listener.deal(res.toString());
			}
		});
	}

	private void withPermission(final JSApi.ResultListener listener, final Runnable job) {
		DeviceInfo.requestPermissions(new PermissionCallback() {
			@Override
			public void onPermissionGranted(String[] permissions) {
				new Thread(job).start();
			}

			@Override
			public void onDeined(String[] permissions) {
				listener.deal("{\"status\":\"0\"}");
			}
		}, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
	}

	private static long firstCalendar(ContentResolver cr) {
		Cursor c = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID},
				null, null, CalendarContract.Calendars._ID);
		try {
			return c != null && c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			if (c != null) c.close();
		}
	}

	private static String text(Map<String, Object> datas, String key) {
		Object v = datas.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static long parse(String date) throws java.text.ParseException {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date).getTime();
	}

	private static String format(long time) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(time);
	}

	private static void put(JSONObject o, String k, String v) {
		try {
			o.put(k, v);
		} catch (Exception ignored) {
		}
	}
}
