package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Holds the app's SIP core (linphone) for calls, intercoms and video calls: places and accepts
 * calls, routes audio between speaker and receiver, tells the core about the network, and keeps
 * the last registration state of the SIP account.
 */
public class CallManager implements LinphoneCoreListener.LinphoneCallStateListener,
        LinphoneCoreListener.LinphoneRegistrationStateListener {

    /** An address to call: the number or SIP uri typed or chosen, and the name to show. */
    public interface CallAddress {
        String getDisplayedName();

        CharSequence getText();
    }

    /** The last registration state the SIP core reported. */
    public static LinphoneCore.RegistrationState registrationState = LinphoneCore.RegistrationState.RegistrationNone;

    private static CallManager instance;

    private final Context context;
    private final AudioManager audioManager;
    private LinphoneCore core;

    private CallManager(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Creates the SIP core once (the SIP service does this at its start). */
    public static synchronized CallManager createAndStart(Context context) {
        if (instance == null) {
            CallManager manager = new CallManager(context);
            manager.core = LinphoneCoreFactory.instance().createLinphoneCore(manager, manager.context);
            instance = manager;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.updateNetworkState(cm, false);
        }
        return instance;
    }

    /** Stops the core; the manager is gone until the next createAndStart. */
    public static synchronized void destroy() {
        if (instance != null) {
            if (instance.core != null) {
                instance.core.removeListener(instance);
                instance.core.destroy();
            }
            instance = null;
            registrationState = LinphoneCore.RegistrationState.RegistrationNone;
        }
    }

    public static synchronized boolean isInstantiated() {
        return instance != null;
    }

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CallManager not instantiated yet");
        }
        return instance;
    }

    /** The SIP core; throws, as getInstance does, while it is not started. */
    public static synchronized LinphoneCore getCore() {
        return getInstance().core;
    }

    public static LinphoneCore getLinphoneCore() {
        return getCore();
    }

    /** The SIP core, or null when the manager is not started. */
    public static synchronized LinphoneCore getCoreIfAvailable() {
        return instance == null ? null : instance.core;
    }

    public LinphoneCall getCurrentCall() {
        return core == null ? null : core.getCurrentCall();
    }

    /** Calls the address's number, with video when asked; false when the core refused it. */
    public boolean newOutgoingCall(CallAddress address, boolean video) {
        String to = address.getText() == null ? "" : address.getText().toString().trim();
        if (core == null || to.length() == 0) {
            return false;
        }
        try {
            LinphoneAddress lAddress = core.interpretUrl(to);
            String name = address.getDisplayedName();
            if (name != null && name.length() > 0) {
                lAddress.setDisplayName(name);
            }
            LinphoneCallParams params = core.createDefaultCallParameters();
            params.setVideoEnabled(video);
            return core.inviteAddressWithParams(lAddress, params) != null;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        }
    }

    /** Answers the call with the given parameters; false when the core failed to. */
    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (core == null || call == null) {
            return false;
        }
        try {
            core.acceptCallWithParams(call, params);
            return true;
        } catch (Exception e) {
            Logger.error(AppConfig2.logTag, e.getMessage(), e);
            return false;
        }
    }

    /** Turns video on in the current call. */
    public boolean addVideo() {
        LinphoneCall call = getCurrentCall();
        if (call == null) {
            return false;
        }
        LinphoneCallParams params = call.getCurrentParamsCopy();
        if (params.getVideoEnabled()) {
            return false;
        }
        params.setVideoEnabled(true);
        core.updateCall(call, params);
        return true;
    }

    public boolean isHeadsetPlugged() {
        return audioManager != null && (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn());
    }

    public void routeAudioToSpeaker() {
        routeAudio(true);
    }

    public void routeAudioToReceiver() {
        routeAudio(false);
    }

    private void routeAudio(boolean speaker) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(speaker);
        }
        if (core != null) {
            core.enableSpeaker(speaker);
        }
    }

    /**
     * Tells the core whether the network is reachable now; with force the registration is
     * refreshed even when the reachability did not change.
     */
    public void updateNetworkState(ConnectivityManager cm, boolean force) {
        if (core == null) {
            return;
        }
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean reachable = info != null && info.isConnected();
        if (core.isNetworkReachable() != reachable) {
            core.setNetworkReachable(reachable);
        } else if (force && reachable) {
            core.refreshRegisters();
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        // A call that ends gives the audio back to the receiver for the next one.
        if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error) {
            if (lc.getCallsNb() == 0 && audioManager != null) {
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg,
            LinphoneCore.RegistrationState state, String message) {
        registrationState = state;
    }
}
