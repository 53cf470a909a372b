// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: a page's HTTP request.
package com.taobao.weex.common;

import java.util.Map;

public class WXRequest {
    public String url;
    public String method = "GET";
    public String body;
    public Map<String, String> paramMap;
    public int timeoutMs = 3000;
}
