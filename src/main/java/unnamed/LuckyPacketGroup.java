/*
 * Groups lucky packets under a display name and a date.
 */
package unnamed;

import java.util.ArrayList;

public class LuckyPacketGroup {
    public String name;
    public String date;

    public ArrayList<LuckyPacket> packets = new ArrayList<LuckyPacket>();
}
