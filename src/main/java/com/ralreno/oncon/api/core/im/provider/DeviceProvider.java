package com.ralreno.oncon.api.core.im.provider;

import com.ralreno.oncon.api.core.im.packet.DevicePacket;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceProvider extends ExtensionElementProvider<DevicePacket> {

    @Override
    public DevicePacket parse(XmlPullParser parser, int initialDepth)
            throws XmlPullParserException, IOException, SmackException {

        DevicePacket ap = new DevicePacket();
        // The value attribute of the start tag; a missing attribute keeps the packet's default.
        String v = parser.getAttributeValue("", "value");
        if (v != null) {
            ap.device = v;
        }
        return ap;
    }

}
