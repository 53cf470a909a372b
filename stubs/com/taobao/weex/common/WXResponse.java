// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: the answer to a page's HTTP request.
package com.taobao.weex.common;

public class WXResponse {
    public String statusCode;
    public byte[] originalData;
    public String errorCode;
    public String errorMsg;
}
