// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here. It keeps the
// adapters, the custom options and the registered modules, so that pages can be loaded
// (WXSDKInstance); no script runs.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, String> customOptions = new HashMap<>();
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static InitConfig config;
    private static IActivityNavBarSetter navBarSetter;

    /**
     * The native handler of a page's navigator calls, as the app's build names them: a push,
     * b pop, c/d set and clear the right item, e/f the left item, g/h the more item, i the title.
     * Each answers true when it handled the call.
     */
    public interface IActivityNavBarSetter {
        boolean a(String param);

        boolean b(String param);

        boolean c(String param);

        boolean d(String param);

        boolean e(String param);

        boolean f(String param);

        boolean g(String param);

        boolean h(String param);

        boolean i(String param);
    }
    private static Application application;

    public static void addCustomOptions(String key, String value) {
        customOptions.put(key, value);
    }

    public static synchronized void initialize(Application app, InitConfig initConfig) {
        application = app;
        config = initConfig;
    }

    public static synchronized void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || name.length() == 0 || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        modules.put(name, moduleClass);
    }

    /** The native navigator handler, or null when pages navigate by themselves. */
    public static synchronized IActivityNavBarSetter getActivityNavBarSetter() {
        return navBarSetter;
    }

    public static synchronized InitConfig getConfig() {
        return config;
    }

    public static synchronized IWXHttpAdapter getHttpAdapter() {
        return config != null && config.getHttpAdapter() != null ? config.getHttpAdapter() : new DefaultWXHttpAdapter();
    }
}
