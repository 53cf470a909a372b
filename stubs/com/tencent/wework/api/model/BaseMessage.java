// Stand-in for the WeCom (企业微信) share SDK, com.tencent.wework.api.model: what every shared
// message names about the sending app.
package com.tencent.wework.api.model;

public abstract class BaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
