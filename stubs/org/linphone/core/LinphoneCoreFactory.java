// Stand-in for linphone's org.linphone.core.LinphoneCoreFactory (SIP/VoIP engine, native code not served).
package org.linphone.core;

import android.content.Context;

/** Makes the core. */
public class LinphoneCoreFactory {

    private static LinphoneCoreFactory instance;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactory();
        }
        return instance;
    }

    /** A new core that reports to the given listener. */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Context context) {
        LinphoneCore core = new LinphoneCore();
        if (listener != null) {
            core.addListener(listener);
        }
        return core;
    }
}
