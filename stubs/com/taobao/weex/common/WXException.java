// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
