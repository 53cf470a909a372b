/*
 * Keeps a process-wide set of web app ids and syncs their details from the server on a background
 * thread, at most once a day per enter code unless forced. Every public entry point ends in
 * sync(boolean), which reads the stored last-sync time and calls startSyncThread; only one sync
 * thread runs at a time. doSync sends the ids, stores the sync time, rewrites the stored apps on
 * code "0" and then calls every SyncListener registered under "LISTENER_SYNC_WEB_APP".
 */
package unnamed;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.MyAppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存的web应用id，定期向服务器同步应用信息并通知监听者
 */
public class CacheMap {

	public static ConcurrentHashMap<String, String> appIdCache = new ConcurrentHashMap<String, String>();
	/** The same map of open web app ids, under the names its users give it. */
	public static final ConcurrentHashMap<String, String> entries = appIdCache;
	/**
	 * entries and cache are the same map object as appIdCache, so a put through any of the three
	 * names is seen through all of them.
	 */
	public static final ConcurrentHashMap<String, String> cache = appIdCache;

	public interface SyncListener {
		void onSynced();
	}

	/** A screen told when the synced web apps changed; a sync reaches it as onCacheChanged. */
	public interface CacheListener extends SyncListener {
		void onCacheChanged();

		@Override
		default void onSynced() {
			onCacheChanged();
		}
	}

	public static void sync() {
		sync(false);
	}

	/** Syncs the web apps; with forceSync true even when the last sync is less than a day old. */
	public static void setLoading(boolean forceSync) {
		sync(forceSync);
	}

	public static void setEnabled(boolean forceSync) {
		sync(forceSync);
	}

	public static void refresh(boolean forceSync) {
		sync(forceSync);
	}

	public static void sync(boolean forceSync) {
		final String username = AccountData.getInstance().getUsername();
		final String enterCode = MyApplication.getInstance().appPreferences.getEnterCode();
		final String templateKey = MyApplication.getInstance().appPreferences
				.getEmpId();
		if (forceSync) {
			startSyncThread(username, enterCode, templateKey);
		} else {
			String lastTimestr = MyApplication.getInstance().appPreferences
					.getAppSyncTime(enterCode);
			if (StringUtils.isEmpty(lastTimestr)) {
				startSyncThread(username, enterCode, templateKey);
			} else {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date lastSyncDate = sdf.parse(lastTimestr);
					Date currentDate = new Date();
					long diff = currentDate.getTime() - lastSyncDate.getTime();
					// The limit is 86,400,000 ms, so a sync 23 hours ago gives 82,800,000 and is
					// skipped; a stored time that fails to parse only prints the error and starts
					// nothing.
					if (diff > 1000 * 60 * 60 * 24) { // 超过一天
						startSyncThread(username, enterCode, templateKey);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private static Thread syncThread;
	private static final Object syncLock = new Object();

	private static void startSyncThread(final String username,
			final String enterCode, final String templateKey) {
		try {
			// The check is repeated under syncLock so two callers cannot both start a thread; a
			// call made while one is still alive is dropped, not queued.
			if (syncThread == null
					|| syncThread.getState() == Thread.State.TERMINATED) {
				synchronized (syncLock) {
					if (syncThread == null
							|| syncThread.getState() == Thread.State.TERMINATED) {
						syncThread = new Thread() {
							@Override
							public void run() {
								doSync(username, enterCode, templateKey);
							}
						};
						syncThread.start();
					}
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}

	private static void doSync(final String username, final String enterCode,
			String templateKey) {
		try {
			// With no ids there is no request, no stored sync time and no listener call.
			if (appIdCache.size() == 0) {
				return;
			}
			StringBuffer appids = new StringBuffer();
			// Ids are joined with commas, e.g. keys a, b and c give "a,b,c".
			Iterator<String> iter = ((AbstractMap<String, String>) appIdCache).keySet().iterator();
			int index = 0;
			while (iter.hasNext()) {
				if (index > 0) {
					appids.append(",");
				}
				String appId = iter.next();
				appids.append(appId);
				index++;
			}
			ServiceResult result = new ApiClient(MyApplication.getInstance())
					.queryAppBaseInfo(appids.toString());

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The time is stored before the result code is checked, so a reply other than "0"
			// still counts toward the one-day rule.
			MyApplication.getInstance().appPreferences.setAppSyncTime(enterCode,
					sDateFormat.format(Calendar.getInstance().getTime()));

			String resultCode = result.getCode();
			MyAppHelper myappHelper = new MyAppHelper(username);
			// delApp(1) runs before any addApp, so with an empty list only the deletion happens.
			if ("0".equals(resultCode)) {
				myappHelper.delApp(1);
				ArrayList<PersonAppData> list = (ArrayList<PersonAppData>) result
						.getData();
				String upd_time = DateUtils.currentFullDateTime("-", ":");
				if (list.size() != 0) {
					for (PersonAppData appData : list) {
						appData.upd_time = upd_time;
						myappHelper.addApp(appData.enter_code, templateKey,
								appData);
					}
				}

			}
			List listeners = MyApplication.getInstance().getListeners(
					"LISTENER_SYNC_WEB_APP");
			if (listeners != null && listeners.size() > 0) {
				// Callbacks run over a copy, and an exception from one listener, or a failed cast,
				// is swallowed so the rest are still called.
				List<Object> temp = new ArrayList<Object>();
				temp.addAll(listeners);
				for (int i = 0; i < temp.size(); i++) {
					try {
						SyncListener listener = (SyncListener) temp.get(i);
						listener.onSynced();
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			Logger.error(AppConfig2.logTag, e.getMessage(), e);
		}
	}
}
