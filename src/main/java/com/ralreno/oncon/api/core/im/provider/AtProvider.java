/*
 * Parses an incoming oncon_at element into an AtPacket by copying its value attribute into the at
 * field.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.AtPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AtProvider extends ExtensionElementProvider<AtPacket> {

    @Override
    public AtPacket parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        AtPacket ap = new AtPacket();
        // XmlPullParser returns null for a missing attribute, so at can be null and getAtByMessage
        // then returns null too.
        String v = parser.getAttributeValue("", "value");
        ap.at = v;
        
        return ap;
    }
    
}
