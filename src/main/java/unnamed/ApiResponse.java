package unnamed;

/**
 * A reply of the music interface: status ("0" is success), its description and the payload that
 * the caller reads (a song list, a song's info or its path).
 */
public class ApiResponse {
    private String status = "";
    private String desc = "";
    private Object data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
