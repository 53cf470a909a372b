package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.ActivePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ActiveProvider extends ExtensionElementProvider<ActivePacket> {

    @Override
    public ActivePacket parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        ActivePacket ap = new ActivePacket();
        // The value attribute of the start tag; a missing attribute keeps the packet's default.
        String v = parser.getAttributeValue("", "value");
        if (v != null) {
            ap.active = v;
        }
        return ap;
    }

}
