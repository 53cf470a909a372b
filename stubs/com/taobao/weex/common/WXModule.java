// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: the base of a module that pages call.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    /** The page instance that the module serves; set by the engine. */
    public WXSDKInstance mWXSDKInstance;
}
