/*
 * Switches call audio between the loudspeaker and the earpiece through the AudioManager fetched in
 * the constructor. The speaker path sets normal mode before turning the speakerphone on; the
 * earpiece path turns it off first and then picks a call mode by API level.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

@SuppressWarnings("deprecation")
public class AudioRouter {
    Context context ;
    AudioManager audioManager;
    
    public AudioRouter(Context context) {
        this.context = context;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void enableSpeaker() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    public void enableEarpiece() {
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from API level 11; older devices use MODE_IN_CALL instead.
        if (Build.VERSION.SDK_INT >= 11) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    public void routeToSpeaker() {
        enableSpeaker();
    }

    public void routeToEarpiece() {
        enableEarpiece();
    }
}
