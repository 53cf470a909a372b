/*
 * Wraps a login response: the response code and raw content are set at construction, while msg,
 * status and tgt are filled in later through setters.
 */
package com.ralreno.oncon.data;

public class LoginResultData {
    private String msg;
    private int status;//1登录成功，0登录失败
    private int responseCode;
    private String tgt;
    private String responseContent;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * The only constructor; status stays 0 until setStatus is called, which the field comment
     * defines as a failed login, and msg and tgt stay null.
     */
    public LoginResultData(int responseCode, String responseContent){
        this.responseCode = responseCode;
        this.responseContent = responseContent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getTgt() {
        return tgt;
    }

    public void setTgt(String tgt) {
        this.tgt = tgt;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }
}
