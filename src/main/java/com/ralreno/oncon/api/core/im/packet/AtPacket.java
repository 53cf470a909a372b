/*
 * Carries a message's @-mentioned ids as one comma-separated value attribute on an <x
 * xmlns="jabber:x:oncon_at"> element. Outgoing packets are built from a list that toXML joins.
 * Incoming ones come from AtProvider with only the at string set, and the static helpers fetch
 * that packet from a Message and split the string back into ids.
 */
package com.ralreno.oncon.api.core.im.packet;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息中@信息<br>
 * 加在message元素中<br>
 */
public class AtPacket implements ExtensionElement {

    /**
     * Raw comma-separated ids: AtProvider fills this when parsing, and toXML writes it only when
     * atList is null.
     */
    public String at = "";
    /**
     * Stays null with the no-arg constructor, so toXML then writes the at value instead.
     */
    private ArrayList<String> atList;

    public AtPacket() {

    }

    public AtPacket(ArrayList<String> atList) {
        this.atList = atList;
    }

    @Override
    public CharSequence toXML() {
        StringBuffer buf = new StringBuffer();

        // comma-separated list of @ ids
        StringBuffer buf1 = new StringBuffer();
        if (atList == null) {
            buf1.append(at);
        }
        // Puts a comma between ids but none after the last, so ["a","b","c"] becomes "a,b,c"; an
        // empty list gives an empty value.
        for (int i = 0; atList != null && i < atList.size(); i++) {
            if (i == atList.size() - 1) {
                buf1.append(atList.get(i));
            } else {
                buf1.append(atList.get(i) + ",");
            }
        }
        buf.append('<').append(getElementName()).append(" xmlns=\"")
                .append("jabber:x:oncon_at").append("\" value=\"").append(buf1);
        buf.append("\"></x>");
        return buf.toString();
    }
    
    /**
     * Returns null when the message has no extension under this element name and namespace.
     */
    public static String getAtByMessage(Message message) {
        AtPacket ap = (AtPacket) message.getExtension("x",
                "jabber:x:oncon_at");
        if (ap == null) {
            return null;
        } else {
            return ap.at;
        }
    }

    /**
     * Never returns null: a missing extension gives an empty list, "a,b" gives [a, b], and an
     * empty value gives a list holding one empty string.
     */
    public static ArrayList<String> getAtIdByMessage(Message message) {
        ArrayList<String> aIds = new ArrayList<String>();
        String ats = getAtByMessage(message);
        if (ats != null) {
            String[] atsArr = ats.split(",");
            if (atsArr != null) {
                if (atsArr.length == 1) {
                    aIds.add(atsArr[0]);
                } else {
                    for (int i = 0; i < atsArr.length; i++) {
                        aIds.add(atsArr[i]);
                    }
                }
            }
        }
        return aIds;
    }
    
    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "jabber:x:oncon_at";
    }

}
