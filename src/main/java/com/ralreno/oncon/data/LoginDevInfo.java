/*
 * Plain holder of the fields uploaded to record a login device.
 */
package com.ralreno.oncon.data;

/**
 * 上传登录设备信息的数据结构
 */
public class LoginDevInfo {

    public String username;
    public String appId;
    public String devUUID;
    public String devType;
    public String devGID;
    public String optime;
    public String res;

}
