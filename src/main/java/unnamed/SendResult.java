/*
 * Outcome of one SmsApiClient request: status "1" marks failure, errorMsg is filled only then, and
 * id is copied from the reply.
 */
package unnamed;

public class SendResult {

    private String id;
    private String status;
    private String errorMsg;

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

    public void setId(String id) {
         this.id = id;
    }
}
