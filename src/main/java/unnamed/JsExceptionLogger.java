/*
 * Receives JavaScript exceptions reported by the Weex runtime and writes them to the Android error
 * log under "TAG". It writes one entry with code, message, function, bundle URL and instance id,
 * then two entries for each extra parameter.
 */
package unnamed;

import android.util.Log;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.common.WXJSExceptionInfo;

import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 * 实现 {@link IWXJSExceptionAdapter}，通过日志输出错误码、错误链接等信息
 *
 * </pre>
 */
public class JsExceptionLogger implements IWXJSExceptionAdapter {
    @Override
    public void onJSException(WXJSExceptionInfo exception) {
        Log.e("TAG", "WXJSExceptionInfo==\r\n" +
                "错误码：" + exception.getErrCode() +
                "\r\n错误信息：" + exception.getException() +
                "\r\n错误方法：" + exception.getFunction() +
                "\r\n错误链接：" + exception.getBundleUrl() +
                "\r\ngetInstanceId" + exception.getInstanceId());

        // Each extra parameter yields a key entry and a value entry, so three keys add six log
        // lines.
        Map<String, String> map = exception.getExtParams();
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            String v = map.get(key);
            Log.e("TAG", "111=" + key);
            Log.e("TAG", "222==" + v);
        }
    }
}
