package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralreno.analytics.AlarmReceiver;

/**
 * Sets the alarm that wakes AlarmReceiver to record the device state and upload the analytics
 * logs; each run sets the next one, AnalyticsAgent.reportLocInterval later.
 */
public class LogScheduler {

    private static final int REQUEST_CODE = 0x4C47;

    public static void scheduleLogs(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long triggerAt = System.currentTimeMillis() + AnalyticsAgent.reportLocInterval;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending);
    }
}
