package unnamed;

import java.util.Comparator;

/**
 * Orders the packets of "my packets" newest first: by send time, or by creation time when a packet
 * has no send time. The times are the server's millisecond strings; a missing or unreadable time
 * sorts last.
 */
public class PacketRecordComparator implements Comparator<LuckyPacket> {

    @Override
    public int compare(LuckyPacket x, LuckyPacket y) {
        return Long.compare(timeOf(y), timeOf(x));
    }

    private static long timeOf(LuckyPacket packet) {
        if (packet == null) {
            return Long.MIN_VALUE;
        }
        String time = StringUtils.isEmpty(packet.sendTime) ? packet.createTime : packet.sendTime;
        try {
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }
}
