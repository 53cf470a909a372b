package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.music.MusicService;

/**
 * Singleton holder for the bound MusicService; the instance is built on the application context,
 * so it outlives any one activity.
 */
public class MusicServiceHolder {
    public static MusicServiceHolder instance;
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

    public MusicServiceHolder(Context context) {
	this.context = context;
    }

    // Lazily creates the shared instance bound to the application context
    public static MusicServiceHolder getInstance() {
	if (instance == null) {
	    instance = new MusicServiceHolder(MyApplication.getInstance());
	}
	return instance;
    }

    private int openChats = 0;

    /** A chat screen opened: binds the music service that plays its music messages. */
    public void onActivityCreated() {
	openChats++;
	if (!bound) {
	    bound = context.bindService(new Intent(context, MusicService.class), serviceConnection,
		    Context.BIND_AUTO_CREATE);
	}
    }

    /** A chat screen closed: the last one unbinds the music service unless it still plays. */
    public void onActivityDestroyed() {
	if (openChats > 0) {
	    openChats--;
	}
	if (openChats == 0 && bound && (musicService == null || !musicService.isPlaying())) {
	    context.unbindService(serviceConnection);
	    bound = false;
	    musicService = null;
	}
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
