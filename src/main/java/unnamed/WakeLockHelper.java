package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * Partial wake locks that keep the CPU on while an alarm's work runs.
 */
public class WakeLockHelper {

    /** A new, not yet acquired, partial wake lock; null when the power service is missing. */
    public static PowerManager.WakeLock createWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return null;
        }
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                context.getPackageName() + ":alarm");
        wl.setReferenceCounted(false);
        return wl;
    }
}
