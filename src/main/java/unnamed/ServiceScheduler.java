package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts a service on a fixed period with a repeating alarm, so it comes back if the system
 * stopped it. Scheduling the same service again replaces its alarm.
 */
public class ServiceScheduler {

    public static void scheduleRepeating(Context context, Class<? extends Service> service, int intervalSeconds) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null || intervalSeconds <= 0) {
            return;
        }
        Intent intent = new Intent(context, service);
        PendingIntent pending = PendingIntent.getService(context, service.getName().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long interval = intervalSeconds * 1000L;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, pending);
    }

    /** Stops restarting the service. */
    public static void cancel(Context context, Class<? extends Service> service) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, service);
        PendingIntent pending = PendingIntent.getService(context, service.getName().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pending);
    }
}
