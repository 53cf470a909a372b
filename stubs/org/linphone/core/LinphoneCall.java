// Stand-in for linphone's org.linphone.core.LinphoneCall (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** One call of the core; its state changes come from LinphoneCore and reach the listeners. */
public class LinphoneCall {

    /** The states a call goes through. */
    public enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote,
        CallUpdatedByRemote, CallIncomingEarlyMedia, CallUpdating, CallReleased, CallEarlyUpdatedByRemote,
        CallEarlyUpdating
    }

    private final LinphoneCallLog log;
    private State state = State.Idle;
    private LinphoneCallParams currentParams;
    private final LinphoneCallParams remoteParams;
    private long connectedAt = -1;

    LinphoneCall(CallDirection direction, LinphoneAddress from, LinphoneAddress to, LinphoneCallParams params) {
        this.log = new LinphoneCallLog(direction, from, to);
        this.currentParams = new LinphoneCallParams(params);
        this.remoteParams = new LinphoneCallParams(params);
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
        if (state == State.Connected && connectedAt < 0) {
            connectedAt = android.os.SystemClock.elapsedRealtime();
        }
    }

    /** Seconds since the call was answered; 0 before. */
    public int getDuration() {
        return connectedAt < 0 ? 0 : (int) ((android.os.SystemClock.elapsedRealtime() - connectedAt) / 1000);
    }

    public CallDirection getDirection() {
        return log.getDirection();
    }

    public LinphoneCallLog getCallLog() {
        return log;
    }

    /** The other side: the caller of an incoming call, the callee of an outgoing one. */
    public LinphoneAddress getRemoteAddress() {
        return log.getDirection() == CallDirection.Incoming ? log.getFrom() : log.getTo();
    }

    /** A copy of the parameters in use; changes take effect through LinphoneCore.updateCall. */
    public LinphoneCallParams getCurrentParamsCopy() {
        return new LinphoneCallParams(currentParams);
    }

    void setCurrentParams(LinphoneCallParams params) {
        this.currentParams = new LinphoneCallParams(params);
    }

    /** The parameters the other side offered. */
    public LinphoneCallParams getRemoteParams() {
        return remoteParams;
    }
}
