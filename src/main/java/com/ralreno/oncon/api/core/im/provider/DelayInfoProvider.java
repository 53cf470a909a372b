package com.ralreno.oncon.api.core.im.provider;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.AbstractDelayInformationProvider;
import org.jxmpp.util.XmppDateTime;

/**
 * Parses the delay element (urn:xmpp:delay) of offline messages. The stamp is read as an XEP-0082
 * date-time and, when the server writes another form, as any date format jxmpp knows.
 */
public class DelayInfoProvider extends AbstractDelayInformationProvider {

    @Override
    protected Date parseDate(String string) throws ParseException {
        try {
            return XmppDateTime.parseXEP0082Date(string);
        } catch (ParseException e) {
            return XmppDateTime.parseDate(string);
        }
    }
}
