package com.ralreno.core.util.js;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppConfig2;
import unnamed.CalendarManager;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.PermissionCallback;

/**
 * A page's calendar events, kept in the phone's first calendar: query them, add one (with its
 * reminders) or delete some by id. Each answers the listener with JSON text whose "status" is "1"
 * on success and "0" otherwise (also when the calendar permission is refused). The work is
 * CalendarManager's; dates are its "yyyy-MM-dd HH:mm".
 */
public class CalendarEventUtil {

	private final Activity activity;

	public CalendarEventUtil(Activity activity) {
		this.activity = activity;
	}

	public void queryEvents(final JSApi.ResultListener listener) {
		withPermission(listener, new Runnable() {
			@Override
			public void run() {
				JSONObject res = new JSONObject();
				try {
					JSONArray events = new JSONArray();
					for (Map<String, Object> e : new CalendarManager(activity.getContentResolver()).queryEvents(null)) {
						events.put(new JSONObject(e));
					}
					res.put("status", "1");
					res.put("events", events);
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
					put(res, "status", "0");
				}
				listener.deal(res.toString());
			}
		});
	}

	/**
	 * datas: title, description, location, startDate, endDate, timeZone, hasAlarm and allDay as
	 * text, and "reminders", a list of maps with id, minutes and method. The event goes into the
	 * phone's first calendar, or one made for the account.
	 */
	public void addEvent(final Map<String, Object> datas, final JSApi.ResultListener listener) {
		withPermission(listener, new Runnable() {
			@Override
			public void run() {
				JSONObject res = new JSONObject();
				try {
					CalendarManager calendar = new CalendarManager(activity.getContentResolver());
					datas.put("calendarId", String.valueOf(calendar.getOrCreateCalendarId(activity,
							AccountData.getInstance().getBindphonenumber(), activity.getString(R.string.app_name))));
					Uri uri = calendar.insertEvent(datas);
					if (uri == null) {
						throw new IllegalArgumentException("event not added");
					}
					String eventId = String.valueOf(ContentUris.parseId(uri));
					Object reminders = datas.get("reminders");
					if (reminders instanceof List) {
						for (Object o : (List<?>) reminders) {
							@SuppressWarnings("unchecked")
							Map<String, String> r = new HashMap<String, String>((Map<String, String>) o);
							r.put("eventId", eventId);
							calendar.insertReminder(r, null);
						}
					}
					res.put("status", "1");
					res.put("id", eventId);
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
				String status = "0";
				try {
					Map<String, String> done = new CalendarManager(activity.getContentResolver()).deleteEvents(ids, null, false);
					status = "1".equals(done.get("result")) && !"0".equals(done.get("obj")) ? "1" : "0";
				} catch (Exception e) {
					Logger.error(AppConfig2.logTag, e.getMessage(), e);
				}
				listener.deal("{\"status\":\"" + status + "\"}");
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

	private static void put(JSONObject o, String k, String v) {
		try {
			o.put(k, v);
		} catch (Exception ignored) {
		}
	}
}
