/*
 * Passes groupchat messages that carry no subject, so any groupchat message with a subject is kept
 * off this path.
 */
package com.ralreno.oncon.api.core.im.filter;

import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class GroupChatPacketFilter extends AndFilter {

    public GroupChatPacketFilter() {
        super(MessageTypeFilter.GROUPCHAT, new StanzaFilter() {
            @Override
            public boolean accept(Stanza stanza) {
                if (stanza instanceof Message) {
                    Message msg = (Message)stanza;
                    String subject = msg.getSubject();
                    // A message with any subject is rejected, even if it also has a body.
                    return subject == null;
                }
                // MessageTypeFilter already rejects anything that is not a Message, so this branch
                // only keeps the inner filter neutral for such stanzas.
                return true;
            }            
        });
    }
}
