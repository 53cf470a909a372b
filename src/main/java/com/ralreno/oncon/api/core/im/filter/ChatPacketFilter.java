/*
 * Builds a filter that passes chat-type messages unless the sender's bare address is 900@ or 901@
 * on the account domain. The three conditions are joined by AND, so all of them must hold.
 */
package com.ralreno.oncon.api.core.im.filter;

import com.ralreno.oncon.api.SIXmppAccout;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;

import unnamed.JidUtils;
import unnamed.MultiChatException;

/**
 * Accepts chat-type messages from every sender except the 900 and 901 accounts, which
 * From900PacketFilter and From901PacketFilter handle instead.
 */
public class ChatPacketFilter extends AndFilter {

    public ChatPacketFilter() throws MultiChatException {
        // Passing true matches on the bare address, so every resource of these two accounts is
        // excluded. The domain is read once here, so a filter built earlier keeps the domain it
        // saw then.
        super(MessageTypeFilter.CHAT, new NotFilter(new FromMatchesFilter(JidUtils.createJid("900@"
                + SIXmppAccout.domain), true)), new NotFilter(new FromMatchesFilter(JidUtils.createJid("901@"
                + SIXmppAccout.domain), true)));
    }
}
