/*
 * Passes only chat-type messages whose sender's bare address is 901@ on the account domain, from
 * any resource. A MultiChatException from JidUtils.createJid reaches the caller.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;

import unnamed.JidUtils;
import unnamed.MultiChatException;

public class From901PacketFilter extends AndFilter {

    public From901PacketFilter() throws MultiChatException {
        super(MessageTypeFilter.CHAT, new FromMatchesFilter(JidUtils.createJid("901@"
                + SIXmppAccout.domain), true));
    }
}
