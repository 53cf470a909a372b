// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: how a page is laid out.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC,
    APPEND_ONCE
}
