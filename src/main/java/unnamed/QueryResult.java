/*
 * Holds the result of querySendStatus: status is "0", "1" or "unknown", errorMsg carries the
 * server's text on "1", and data holds a RecordPage on success.
 */
package unnamed;

public class QueryResult {

    private String status;
    private String errorMsg;

    private Object data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
