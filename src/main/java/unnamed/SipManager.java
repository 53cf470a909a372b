package unnamed;

import com.ralreno.oncon.application.MyApplication;

import org.linphone.core.LinphoneCore;

/**
 * The SIP core and the audio route that the conference screens use; the core is the one
 * CallManager holds.
 */
public class SipManager {

    private static AudioRouter audioRouter;

    public static LinphoneCore getCore() {
        return CallManager.getCore();
    }

    public static synchronized AudioRouter getAudioRouter() {
        if (audioRouter == null) {
            audioRouter = new AudioRouter(MyApplication.getInstance());
        }
        return audioRouter;
    }
}
