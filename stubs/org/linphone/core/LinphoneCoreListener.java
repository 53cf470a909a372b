// Stand-in for linphone's org.linphone.core.LinphoneCoreListener (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** What the core reports; a listener implements the nested interfaces it cares for. */
public interface LinphoneCoreListener {

    interface LinphoneCallStateListener extends LinphoneCoreListener {
        void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);
    }

    interface LinphoneRegistrationStateListener extends LinphoneCoreListener {
        void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state,
                String message);
    }
}
