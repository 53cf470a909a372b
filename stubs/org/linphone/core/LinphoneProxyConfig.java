// Stand-in for linphone's org.linphone.core.LinphoneProxyConfig (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** A SIP account: the identity registered at a proxy, and its registration state. */
public class LinphoneProxyConfig {

    private final LinphoneAddress identity;
    private final String proxy;
    private final boolean registerEnabled;
    private LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(String identity, String proxy, boolean registerEnabled) {
        this.proxy = proxy;
        this.identity = LinphoneAddress.parse(identity, proxy);
        this.registerEnabled = registerEnabled;
    }

    public LinphoneAddress getIdentity() {
        return identity;
    }

    /** The proxy the account registers at (host or host:port). */
    public String getProxy() {
        return proxy;
    }

    public String getDomain() {
        return identity.getDomain() != null ? identity.getDomain() : proxy;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public LinphoneCore.RegistrationState getState() {
        return state;
    }

    void setState(LinphoneCore.RegistrationState state) {
        this.state = state;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }
}
