// Stand-in for linphone's org.linphone.core.LinphoneCore, the SIP/VoIP engine whose native code is
// not served. It keeps the accounts, calls and listeners and moves calls through their states:
// calls are placed, answered, updated and ended, and every change reaches the listeners. There is
// no network signalling and no media: registration succeeds while the network is reachable, an
// outgoing call rings and is answered by the other side (see answerLater), and incoming calls
// enter through receiveCall. An intercom call ("1*" + its session) joins and leaves the session
// at the SIP server over HTTP (see intercom): here the backend stand-in, at the account's proxy.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

    /** Registration states of a SIP account. */
    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<LinphoneCoreListener>();
    private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
    private final List<LinphoneProxyConfig> proxies = new ArrayList<LinphoneProxyConfig>();
    private LinphoneProxyConfig defaultProxy;
    private boolean networkReachable = true;
    private boolean speakerEnabled;
    private boolean micMuted;
    private boolean destroyed;

    LinphoneCore() {
    }

    public void addListener(LinphoneCoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    /** Ends every call and forgets the listeners; the core is not used afterwards. */
    public void destroy() {
        terminateAllCalls();
        for (LinphoneProxyConfig cfg : proxies) {
            changeRegistration(cfg, RegistrationState.RegistrationCleared, "Destroyed");
        }
        listeners.clear();
        destroyed = true;
    }

    // ---- accounts ----

    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(identity, proxy, enableRegister);
    }

    /** Adds the account and registers it. */
    public synchronized void addProxyConfig(LinphoneProxyConfig cfg) {
        if (!proxies.contains(cfg)) {
            proxies.add(cfg);
        }
        if (defaultProxy == null) {
            defaultProxy = cfg;
        }
        register(cfg);
    }

    public synchronized void clearProxyConfigs() {
        for (LinphoneProxyConfig cfg : proxies) {
            changeRegistration(cfg, RegistrationState.RegistrationCleared, "Unregistered");
        }
        proxies.clear();
        defaultProxy = null;
    }

    public synchronized void setDefaultProxyConfig(LinphoneProxyConfig cfg) {
        defaultProxy = cfg;
    }

    public synchronized LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxy;
    }

    public synchronized LinphoneProxyConfig[] getProxyConfigList() {
        return proxies.toArray(new LinphoneProxyConfig[proxies.size()]);
    }

    /** Registers every account again. */
    public synchronized void refreshRegisters() {
        for (LinphoneProxyConfig cfg : new ArrayList<LinphoneProxyConfig>(proxies)) {
            register(cfg);
        }
    }

    private void register(LinphoneProxyConfig cfg) {
        if (!cfg.registerEnabled()) {
            return;
        }
        changeRegistration(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        if (networkReachable) {
            changeRegistration(cfg, RegistrationState.RegistrationOk, "Registration successful");
        } else {
            changeRegistration(cfg, RegistrationState.RegistrationFailed, "Network unreachable");
        }
    }

    private void changeRegistration(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.setState(state);
        for (LinphoneCoreListener l : listeners) {
            if (l instanceof LinphoneCoreListener.LinphoneRegistrationStateListener) {
                ((LinphoneCoreListener.LinphoneRegistrationStateListener) l).registrationState(this, cfg, state, message);
            }
        }
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /** Losing the network fails the registrations and ends the calls; getting it back registers again. */
    public void setNetworkReachable(boolean reachable) {
        if (networkReachable == reachable) {
            return;
        }
        networkReachable = reachable;
        if (reachable) {
            refreshRegisters();
        } else {
            for (LinphoneCall call : getCalls()) {
                end(call, LinphoneCall.State.Error, "Network unreachable");
            }
            for (LinphoneProxyConfig cfg : getProxyConfigList()) {
                changeRegistration(cfg, RegistrationState.RegistrationFailed, "Network unreachable");
            }
        }
    }

    // ---- calls ----

    /** Reads a number or SIP uri; a bare number goes to the default account's domain. */
    public LinphoneAddress interpretUrl(String destination) {
        LinphoneProxyConfig cfg = getDefaultProxyConfig();
        return LinphoneAddress.parse(destination, cfg == null ? null : cfg.getDomain());
    }

    public LinphoneCallParams createDefaultCallParameters() {
        return new LinphoneCallParams();
    }

    /** Places a call; null when there is no network or no registered account to call from. */
    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params) {
        LinphoneProxyConfig cfg = getDefaultProxyConfig();
        if (destroyed || !networkReachable || cfg == null || !cfg.isRegistered()) {
            return null;
        }
        LinphoneCall call = new LinphoneCall(CallDirection.Outgoing, cfg.getIdentity(), to, params);
        synchronized (this) {
            calls.add(call);
        }
        changeState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        changeState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
        changeState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        answerLater(call);
        return call;
    }

    /**
     * The other side picks up after it has rung for the system property linphone.answer_ms
     * (default 1500 ms); a call ended before then stays unanswered.
     */
    private void answerLater(final LinphoneCall call) {
        java.util.Timer timer = new java.util.Timer("sip-remote", true);
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                synchronized (LinphoneCore.this) {
                    if (!calls.contains(call)) {
                        return;
                    }
                }
                remoteAnswered(call);
            }
        }, Long.getLong("linphone.answer_ms", 1500L));
    }

    /**
     * A call that reaches this side from the network (the stand-in's entry for incoming calls):
     * it is offered with the caller's parameters and waits to be answered.
     */
    public LinphoneCall receiveCall(LinphoneAddress from, LinphoneCallParams remoteParams) {
        LinphoneProxyConfig cfg = getDefaultProxyConfig();
        if (destroyed || cfg == null || !cfg.isRegistered()) {
            return null;
        }
        LinphoneCall call = new LinphoneCall(CallDirection.Incoming, from, cfg.getIdentity(), remoteParams);
        synchronized (this) {
            calls.add(call);
        }
        changeState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    /** The other side answered an outgoing call that was ringing. */
    public void remoteAnswered(LinphoneCall call) {
        if (call.getDirection() == CallDirection.Outgoing && isRinging(call)) {
            changeState(call, LinphoneCall.State.Connected, "Connected");
            changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
            intercom(call, "join");
        }
    }

    /** Posts to the SIP server in the order the calls change, off the caller's thread. */
    private final java.util.Timer sipServer = new java.util.Timer("sip-server", true);

    /**
     * An answered outgoing call to "1*" + SESSION (a group id, or a chat's two numbers) has joined
     * that session's intercom at the SIP server, and leaves it when it ends: POST
     * http://PROXY/sip/intercom with user, session and op (join or leave), PROXY being the default
     * account's proxy (host:port), where the backend stand-in plays that server.
     */
    private void intercom(LinphoneCall call, String op) {
        LinphoneProxyConfig cfg = getDefaultProxyConfig();
        String to = call.getCallLog().getTo().getUserName();
        if (call.getDirection() != CallDirection.Outgoing || !to.startsWith("1*") || cfg == null) {
            return;
        }
        final String url = "http://" + cfg.getProxy() + "/sip/intercom";
        final String form = "user=" + call.getCallLog().getFrom().getUserName() + "&session=" + to.substring(2)
                + "&op=" + op;
        sipServer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    c.getOutputStream().write(form.getBytes("UTF-8"));
                    c.getResponseCode();
                    c.disconnect();
                } catch (java.io.IOException e) {
                    // the SIP server is out of reach: the call goes on outside the intercom
                }
            }
        }, 0);
    }

    private static boolean isRinging(LinphoneCall call) {
        LinphoneCall.State s = call.getState();
        return s == LinphoneCall.State.OutgoingInit || s == LinphoneCall.State.OutgoingProgress
                || s == LinphoneCall.State.OutgoingRinging || s == LinphoneCall.State.OutgoingEarlyMedia;
    }

    /** Answers an incoming call that is still ringing. */
    public void acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || call.getState() != LinphoneCall.State.IncomingReceived) {
            throw new IllegalStateException("No incoming call to accept");
        }
        if (params != null) {
            call.setCurrentParams(params);
        }
        changeState(call, LinphoneCall.State.Connected, "Connected");
        changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    /** Changes a call's parameters, such as video on or off. */
    public void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        if (params != null) {
            call.setCurrentParams(params);
        }
        if (call.getState() == LinphoneCall.State.StreamsRunning) {
            changeState(call, LinphoneCall.State.CallUpdating, "Updating call");
            changeState(call, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    public void terminateCall(LinphoneCall call) {
        if (call == null || !calls.contains(call)) {
            return;
        }
        end(call, LinphoneCall.State.CallEnd, "Call terminated");
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
    }

    /** The stand-in merges no calls into a conference, so no conference is ever running. */
    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
        if (isInConference()) {
            terminateAllCalls();
        }
    }

    /** A call that ends leaves the list before the listeners hear of it, then is released. */
    private void end(LinphoneCall call, LinphoneCall.State state, String message) {
        synchronized (this) {
            calls.remove(call);
        }
        if (!isRinging(call)) {
            intercom(call, "leave");
        }
        changeState(call, state, message);
        changeState(call, LinphoneCall.State.CallReleased, "Call released");
    }

    private void changeState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.setState(state);
        for (LinphoneCoreListener l : listeners) {
            if (l instanceof LinphoneCoreListener.LinphoneCallStateListener) {
                ((LinphoneCoreListener.LinphoneCallStateListener) l).callState(this, call, state, message);
            }
        }
    }

    /** The call in progress (ended calls have left the list). */
    public synchronized LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(0);
    }

    public synchronized LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[calls.size()]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    // ---- audio ----

    public void enableSpeaker(boolean value) {
        speakerEnabled = value;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void muteMic(boolean isMuted) {
        micMuted = isMuted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /** Playback gain in dB: the stand-in carries no media, so it stays at 0 dB. */
    public float getPlaybackGain() {
        return 0f;
    }

    /** Microphone gain in dB: the stand-in carries no media, so it stays at 0 dB. */
    public float getMicGain() {
        return 0f;
    }
}
