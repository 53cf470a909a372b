// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: the adapters the engine starts with.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

public class InitConfig {
    private final IWXImgLoaderAdapter imgAdapter;
    private final IWXHttpAdapter httpAdapter;
    private final IWXJSExceptionAdapter jsExceptionAdapter;

    protected InitConfig(IWXImgLoaderAdapter imgAdapter, IWXHttpAdapter httpAdapter,
                         IWXJSExceptionAdapter jsExceptionAdapter) {
        this.imgAdapter = imgAdapter;
        this.httpAdapter = httpAdapter;
        this.jsExceptionAdapter = jsExceptionAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return imgAdapter;
    }

    public IWXHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }

    public IWXJSExceptionAdapter getJSExceptionAdapter() {
        return jsExceptionAdapter;
    }
}
