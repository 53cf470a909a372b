// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: a failure of a page, as the exception adapter gets it.
package com.taobao.weex.common;

import java.util.HashMap;
import java.util.Map;

public class WXJSExceptionInfo {
    private final String instanceId;
    private final String bundleUrl;
    private final String errCode;
    private final String function;
    private final String exception;
    private final Map<String, String> extParams = new HashMap<>();

    public WXJSExceptionInfo(String instanceId, String bundleUrl, String errCode, String function, String exception) {
        this.instanceId = instanceId;
        this.bundleUrl = bundleUrl;
        this.errCode = errCode;
        this.function = function;
        this.exception = exception;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getFunction() {
        return function;
    }

    public String getException() {
        return exception;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }
}
