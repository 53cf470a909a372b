package com.ralreno.oncon.api.core.im.packet;

import com.ralreno.oncon.api.SIXmppMessage;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

/**
 * 发送端设备类型<br>
 * 加在message元素中，值为 android、iphone 或 pc<br>
 */
public class DevicePacket implements ExtensionElement {

    public static final String NAMESPACE = "jabber:x:oncon_devicetype";

    /** This client always sends from an Android device. */
    public String device = "android";

    public DevicePacket() {

    }

    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();
        buf.append('<').append(getElementName()).append(" xmlns=\"")
                .append(NAMESPACE).append("\" value=\"").append(device == null ? "" : device);
        buf.append("\"></x>");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /** The sender's device named by the message's device element; unknown when it has none. */
    public static SIXmppMessage.Device getDeviceByMessage(Message message) {
        ExtensionElement ext = message == null ? null : message.getExtension("x", NAMESPACE);
        String value = ext instanceof DevicePacket ? ((DevicePacket) ext).device : null;
        if ("android".equalsIgnoreCase(value)) {
            return SIXmppMessage.Device.DEVICE_ANDROID;
        } else if ("iphone".equalsIgnoreCase(value) || "ios".equalsIgnoreCase(value)) {
            return SIXmppMessage.Device.DEVICE_IPHONE;
        } else if ("pc".equalsIgnoreCase(value)) {
            return SIXmppMessage.Device.DEVICE_PC;
        }
        return SIXmppMessage.Device.DEVICE_UNKNOWN;
    }
}
