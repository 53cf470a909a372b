/*
 * Finishes the given activity when run, such as when posted to a handler.
 */
package unnamed;

import android.app.Activity;

final class FinishActivityRunnable implements Runnable {
    final Activity activity;

    FinishActivityRunnable(Activity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.finish();
    }
}
