/*
 * Callback that receives the SIXmppMessage tied to a clicked push.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppMessage;

public interface ThirdPushListener {
    void onThirdPushClicked(SIXmppMessage msg);
}
