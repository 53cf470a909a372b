// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: hears of the failures of pages.
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {
    void onJSException(WXJSExceptionInfo exception);
}
