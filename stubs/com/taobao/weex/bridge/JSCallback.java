// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: the answer of a module method to the page.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Answers once; the callback is dropped afterwards. */
    void invoke(Object data);

    /** Answers and stays alive for more answers (progress). */
    void invokeAndKeepAlive(Object data);
}
