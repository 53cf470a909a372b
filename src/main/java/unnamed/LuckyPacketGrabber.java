/*
 * One grabber of a packet, including the mostLucky flag that PayUserAdapter shows.
 */
package unnamed;

import java.io.Serializable;

public class LuckyPacketGrabber implements Serializable {
    public String name;
    public String mobile;
    public String time;
    public String amount;
    public boolean mostLucky = false;
}
