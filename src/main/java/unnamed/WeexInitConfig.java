package unnamed;

import com.taobao.weex.InitConfig;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

/**
 * The adapters the Weex engine starts with, built with WeexInitConfig.Builder.
 */
public class WeexInitConfig extends InitConfig {

    private WeexInitConfig(Builder builder) {
        super(builder.imageLoader, builder.httpAdapter, builder.jsExceptionAdapter);
    }

    public static class Builder {
        private IWXImgLoaderAdapter imageLoader;
        private IWXHttpAdapter httpAdapter;
        private IWXJSExceptionAdapter jsExceptionAdapter;

        public Builder setImageLoader(IWXImgLoaderAdapter imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        public Builder setJsExceptionAdapter(IWXJSExceptionAdapter jsExceptionAdapter) {
            this.jsExceptionAdapter = jsExceptionAdapter;
            return this;
        }

        public WeexInitConfig build() {
            return new WeexInitConfig(this);
        }
    }
}
