/*
 * Sets a 20000 ms (20 second) timeout on every Weex HTTP request, overwriting any caller value,
 * then passes the request to the default adapter.
 */
package unnamed;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;

/**
 * <pre>
 * 修改 WXRequest.timeoutMs 使请求超时时间为 20 秒
 *
 * </pre>
 */
public class TimeoutHttpAdapter extends DefaultWXHttpAdapter {
    @Override
    public void sendRequest(WXRequest request, IWXHttpAdapter.OnHttpListener listener) {
        request.timeoutMs = 20000;
        super.sendRequest(request, listener);
    }
}
