/*
 * Parses an incoming push element into a PushPacket, replacing the base64 default with the
 * element's encode attribute.
 */
package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.PushPacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PushProvider extends ExtensionElementProvider<PushPacket> {

    @Override
    public PushPacket parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        PushPacket ap = new PushPacket();
        // A missing encode attribute yields null here, which overwrites the default, and toXML
        // would then write encode="null".
        String v = parser.getAttributeValue("", "encode");
        ap.encode = v;
        
        return ap;
    }
    
}
