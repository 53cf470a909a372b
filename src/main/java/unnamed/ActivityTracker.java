package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.music.MusicService;

/**
 * Singleton holder for the bound MusicService; the instance is built on the application context,
 * so it outlives any one activity.
 */
public class ActivityTracker {
    public static ActivityTracker instance;
    public MusicService musicService;
    /** The shared music player, under the names the chat views and the application use. */
    public final MusicPlayerManager.Player player = MusicPlayerManager.getInstance().player;
    public final MusicPlayerManager.Player musicPlayer = player;
    private boolean bound = false;
    /**
     * Casts the binder to MusicService.LocalBinder, so it only works for a MusicService bound in
     * the same process. The first service received is kept and later connections leave it
     * unchanged.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		    if (musicService == null) {
			musicService = ((MusicService.LocalBinder)service).getService();
		    }

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	    };
    private Context context;

    public ActivityTracker(Context context) {
	this.context = context;
    }

    // Lazily creates the shared instance bound to the application context
    public static ActivityTracker getInstance() {
	if (instance == null) {
	    instance = new ActivityTracker(MyApplication.getInstance());
	}
	return instance;
    }

    /**
     * Only clears the flag; no unbinding happens here.
     */
    public void resetBound() {
	bound = false;
    }

    public void release() {
    }
}
