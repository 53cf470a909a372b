// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: options of an image load.
package com.taobao.weex.common;

public class WXImageStrategy {
    public boolean isClipping;
    public boolean isSharpen;
    public String placeHolder;
}
