package com.ralreno.oncon.data;

/**
 * 本机登录过的一个账号（登录页账号下拉框的一项）。
 */
public class AccountDataStruct {

    private String username;
    private String loginType;
    private String nationalNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** Empty or "0" for a login with user name and password; other values are third-party logins. */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getNationalNumber() {
        return nationalNumber;
    }

    public void setNationalNumber(String nationalNumber) {
        this.nationalNumber = nationalNumber;
    }
}
