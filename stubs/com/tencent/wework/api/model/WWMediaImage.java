// Stand-in for the WeCom (企业微信) share SDK, com.tencent.wework.api.model: a picture file to share.
package com.tencent.wework.api.model;

public class WWMediaImage extends BaseMessage {
    public String fileName;
    public String filePath;
}
