/*
 * The sender of a packet, together with the identifiers of its payment.
 */
package unnamed;

import java.io.Serializable;

public class LuckyPacketSender implements Serializable {
    public String senderName;
    public String senderMobile;
    /** The payment order of the packet and the request that created it, as the pay server names them. */
    public String orderNo;
    public String requestNo;
}
