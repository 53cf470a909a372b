/*
 * One page of send-status history built by querySendStatus; counts stay strings.
 */
package unnamed;

import java.util.ArrayList;

public class RecordPage {
    public String total;
    public String pageNum;
    public  ArrayList<HistoryRecord> records;
}
