// Stand-in for linphone's org.linphone.core.CallDirection (SIP/VoIP engine, native code not served).
package org.linphone.core;

/** Whether a call was placed by this side or received. */
public enum CallDirection {
    Outgoing, Incoming
}
