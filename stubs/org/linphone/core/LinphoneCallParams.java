// Stand-in for linphone's org.linphone.core.LinphoneCallParams (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** What a call carries: video or not, and the low bandwidth mode. */
public class LinphoneCallParams {

    private boolean videoEnabled;
    private boolean lowBandwidth;

    public LinphoneCallParams() {
    }

    public LinphoneCallParams(LinphoneCallParams other) {
        this.videoEnabled = other.videoEnabled;
        this.lowBandwidth = other.lowBandwidth;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void enableLowBandwidth(boolean enable) {
        this.lowBandwidth = enable;
    }

    public boolean isLowBandwidthEnabled() {
        return lowBandwidth;
    }
}
