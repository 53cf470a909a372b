/*
 * Builds the MessageAction for an incoming SIXmppMessage from its contentType, and each object is
 * filled by its own parse. TYPE_WEBPAGE gives an ExtMessage, TYPE_WEBPAGE2 a WebPageMessage and
 * TYPE_POPUP a PopupMessage. Any other type returns null, so callers must check the result.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

public class MessageFactory {

    public static MessageAction create(SIXmppMessage oncon) {
        MessageAction action = null;
        switch (oncon.contentType) {
            case TYPE_WEBPAGE: {
                ExtMessage msg = new ExtMessage();
                msg.parse(oncon);
                action = msg;
                break;
            }
            case TYPE_WEBPAGE2: {
                WebPageMessage web = new WebPageMessage();
                web.parse(oncon);
                action = web;
                break;
            }
            case TYPE_POPUP: {
                PopupMessage popup = new PopupMessage();
                popup.parse(oncon);
                action = popup;
                break;
            }
            default:

                break;
        }
        return action;
    }

}
