/*
 * Declares a message extension that Smack serializes as <x xmlns="jabber:x:oncon_arrived"
 * value="1"></x>, marking the message as arrived.
 */
package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * 消息是否已到达<br>
 * 加在message元素中<br>
 */
public class ArrivedPacket implements ExtensionElement {
    
    public String arrived = "0";
    
    public ArrivedPacket() {

    }
    
    /**
     * The namespace appears here and again in getNamespace, so both must change together to keep
     * the name and namespace pair matching.
     */
    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append('<').append(getElementName()).append(" xmlns=\"")
                .append("jabber:x:oncon_arrived").append("\" value=\"").append("1");
        buf.append("\"></x>");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:oncon_arrived";
    }
    
}
