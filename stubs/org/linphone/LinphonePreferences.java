// Stand-in for linphone's org.linphone.LinphonePreferences (settings of the SIP/VoIP engine, native code not served).
package org.linphone;

/** The engine's user settings. */
public class LinphonePreferences {

    private static LinphonePreferences instance;

    /** Video offered by the caller is taken as offered, as linphone does by default. */
    private boolean automaticallyAcceptVideoRequests = true;

    public static synchronized LinphonePreferences instance() {
        if (instance == null) {
            instance = new LinphonePreferences();
        }
        return instance;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return automaticallyAcceptVideoRequests;
    }
}
