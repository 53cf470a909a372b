package unnamed;

import java.io.Serializable;

public class LuckyPacketSender implements Serializable {
    public String senderName;
    public String senderMobile;
}
