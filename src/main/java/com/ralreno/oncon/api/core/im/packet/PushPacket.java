/*
 * Declares the <push xmlns="urn:xmpp:push" encode="..."></push> message extension stating how
 * pushed content is encoded; PushProvider reads encode back into the field.
 */
package com.ralreno.oncon.api.core.im.packet;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * 推送编码声明<br>
 * 加在message元素中<br>
 */
public class PushPacket implements ExtensionElement {
    
    public String encode = "base64";
    
    public PushPacket() {

    }
    
    /**
     * Unlike the x packets, the closing tag is built from getElementName, so renaming the element
     * keeps both tags matched.
     */
    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append('<').append(getElementName()).append(" xmlns=\"")
                .append("urn:xmpp:push").append("\" encode=\"").append(encode);
        buf.append("\"></").append(getElementName()).append(">");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return "push";
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:push";
    }
    
}
