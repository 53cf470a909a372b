/*
 * Declares a message extension that Smack serializes as <x xmlns="jabber:x:oncon_active"
 * value="1"></x>, marking the message as active.
 */
package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * 消息是否已动效<br>
 * 加在message元素中<br>
 */
public class ActivePacket implements ExtensionElement {
    
    public String active = "1";
    
    public ActivePacket() {

    }
    
    /**
     * The namespace appears here and again in getNamespace, so both must change together to keep
     * the name and namespace pair matching.
     */
    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append('<').append(getElementName()).append(" xmlns=\"")
                .append("jabber:x:oncon_active").append("\" value=\"").append("1");
        buf.append("\"></x>");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:oncon_active";
    }
    
}
