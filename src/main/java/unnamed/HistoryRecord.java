package unnamed;

/**
 * One sent SMS/MMS job in the send history: who sent it, when, the text, and how many messages
 * went out or failed. status is "0" while sending, "1" when sent and "2" when it failed.
 */
public class HistoryRecord {
    public String id;
    public String source;
    /** The sending account's phone number. */
    public String phone;
    public String sentCount;
    public String failCount;
    public String datetime;
    public String status;
    public String content;
    public String errorMsg;
}
