package unnamed;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import com.ralreno.oncon.service.MyService;

/**
 * Stops what brings the background service back once it is stopped: its restart alarm and the
 * periodic job (id 1) that MyApplication schedules.
 */
public class ServiceHelper {

    /** The id MyApplication schedules MyJobService under. */
    private static final int HEARTBEAT_JOB_ID = 1;

    public static void stopServices(Context context) {
        ServiceScheduler.cancel(context, MyService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                jobScheduler.cancel(HEARTBEAT_JOB_ID);
            }
        }
    }
}
