/*
 * One parsed row of an SMS or MMS record query, kept in RecordCache.
 */
package unnamed;

public class SmsRecord {

    public String sendTime;
    public String operator;
    public String content;
    public String sendNum;
    
}
