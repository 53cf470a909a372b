/*
 * Sets up the Weex engine for the app. It runs the superclass init, adds two custom options and
 * initializes the engine with an image loader, an HTTP adapter and a JS exception adapter. It then
 * registers native modules under the names page scripts use to reach them. A static helper splits
 * long text into 1000-character log lines.
 */
package unnamed;

import android.app.Application;

import com.ralreno.oncon.weex.module.YXAccount;
import com.ralreno.oncon.weex.module.YXAlbum;
import com.ralreno.oncon.weex.module.YXCacheData;
import com.ralreno.oncon.weex.module.YXDB;
import com.ralreno.oncon.weex.module.YXDevice;
import com.ralreno.oncon.weex.module.YXEvent;
import com.ralreno.oncon.weex.module.YXFileTransfer;
import com.ralreno.oncon.weex.module.YXLocal;
import com.ralreno.oncon.weex.module.YXLocation;
import com.ralreno.oncon.weex.module.YXLogIn;
import com.ralreno.oncon.weex.module.YXNavigatorModule;
import com.ralreno.oncon.weex.module.YXPay;
import com.ralreno.oncon.weex.module.YXSession;
import com.ralreno.oncon.weex.module.YXShare;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class WeexManagerImpl extends WeexManager {

    @Override
    public void init(Application application) {

        super.init(application);
        // All setup shares one try block, so a WXException thrown by any call skips every
        // registration after it.
        try {
            WXSDKEngine.addCustomOptions("appName", "OnCon");
            WXSDKEngine.addCustomOptions("appGroup", "OnConApp");
            WXSDKEngine.initialize(application,
                    new WeexInitConfig.Builder()
                            .setImageLoader(new WeexImageLoader())
                            .setHttpAdapter(new TimeoutHttpAdapter()) // 设置请求超时
                            .setJsExceptionAdapter(new JsExceptionLogger())
                            .build()
            );

            // The string is the module name scripts call. Here "navigator" is bound to
            // YXNavigatorModule rather than to a class of the same name.
            WXSDKEngine.registerModule("navigator", YXNavigatorModule.class);
            WXSDKEngine.registerModule("YXAccount", YXAccount.class);
            WXSDKEngine.registerModule("YXSession", YXSession.class);
            WXSDKEngine.registerModule("YXLocal", YXLocal.class);
            WXSDKEngine.registerModule("YXDB", YXDB.class);
            WXSDKEngine.registerModule("YXCacheData", YXCacheData.class);
            WXSDKEngine.registerModule("YXDevice", YXDevice.class);
            WXSDKEngine.registerModule("YXLocation", YXLocation.class);
            WXSDKEngine.registerModule("YXEvent", YXEvent.class);
            WXSDKEngine.registerModule("YXLogIn", YXLogIn.class);
            WXSDKEngine.registerModule("YXShare", YXShare.class);
            WXSDKEngine.registerModule("YXAlbum", YXAlbum.class);
            WXSDKEngine.registerModule("YXFileTransfer", YXFileTransfer.class);
            WXSDKEngine.registerModule("YXPay", YXPay.class);
        } catch (WXException e) {
            // The failure is only printed and init returns normally, leaving later modules
            // unregistered.
            e.printStackTrace();
        }
    }

    // 按 1000 字符分段输出长日志
    public static void logLongMessage(String msg, String action) {
        // Chunk size in characters. The count below is the length divided by this, rounded up.
        int p = 1000;
        // Example: a length of 2500 gives 2500/1000 = 2, and the remainder 500 raises it to 3
        // chunks. An empty string gives 0 chunks and logs nothing.
        int l = msg.length() / p;
        if (msg.length() % p != 0) {
            l++;
        }
        for (int i = 0; i < l; i++) {
            int f = i * p;
            int t = (i + 1) * p;
            // Clamps the last chunk's end to the length. In the 2500 example, chunk 2 runs from
            // 2000 to 2500 instead of to 3000.
            t = t > msg.length() ? msg.length() : t;
            String m = msg.substring(f, t);
            // Each line carries the action, the total chunk count and the zero-based index, so the
            // pieces can be put back in order.
            Logger.d(AppConfig2.logTag, "WeexIF:" + action + ":" + l + ":" + i + ":" + m);
        }
    }
}
