// Stand-in for linphone's org.linphone.core.LinphoneCallLog (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** The record of a call: its direction, caller and callee. */
public class LinphoneCallLog {

    private final CallDirection direction;
    private final LinphoneAddress from;
    private final LinphoneAddress to;

    LinphoneCallLog(CallDirection direction, LinphoneAddress from, LinphoneAddress to) {
        this.direction = direction;
        this.from = from;
        this.to = to;
    }

    public CallDirection getDirection() {
        return direction;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }
}
