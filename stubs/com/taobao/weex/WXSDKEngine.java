// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here. It keeps the
// adapters, the custom options and the registered modules, so that pages can be loaded
// (WXSDKInstance); no script runs. A page's call of a module method is dispatched by module and
// method name as the runtime does it (callModuleMethod), so that the start's steps can make it.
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

    /**
     * Calls a registered module's method as the runtime does when a page calls
     * weex.requireModule(module)[method](args...): a new module object for the page instance, the
     * method marked @JSMethod under the name (or its alias), each parameter taken from the page's
     * argument at its place (JSON; a String parameter gets an object as its JSON text) and a
     * JSCallback parameter given the callback. Returns what the method returns.
     */
    public static Object callModuleMethod(WXSDKInstance instance, String module, String method,
            org.json.JSONArray args, com.taobao.weex.bridge.JSCallback callback) throws Exception {
        Class<? extends WXModule> type;
        synchronized (WXSDKEngine.class) {
            type = modules.get(module);
        }
        if (type == null) {
            throw new WXException("no module " + module);
        }
        for (java.lang.reflect.Method m : type.getMethods()) {
            com.taobao.weex.annotation.JSMethod mark = m.getAnnotation(com.taobao.weex.annotation.JSMethod.class);
            if (mark == null || !(m.getName().equals(method) || mark.alias().equals(method))) {
                continue;
            }
            WXModule target = type.getDeclaredConstructor().newInstance();
            target.mWXSDKInstance = instance;
            Class<?>[] params = m.getParameterTypes();
            Object[] values = new Object[params.length];
            int next = 0;
            for (int i = 0; i < params.length; i++) {
                if (com.taobao.weex.bridge.JSCallback.class.isAssignableFrom(params[i])) {
                    values[i] = callback;
                    continue;
                }
                Object arg = args == null || next >= args.length() ? null : args.opt(next);
                next++;
                values[i] = arg == null || arg == org.json.JSONObject.NULL ? null
                        : params[i] == String.class ? String.valueOf(arg)
                        : params[i] == int.class || params[i] == Integer.class ? Integer.valueOf(String.valueOf(arg))
                        : params[i] == long.class || params[i] == Long.class ? Long.valueOf(String.valueOf(arg))
                        : params[i] == double.class || params[i] == Double.class ? Double.valueOf(String.valueOf(arg))
                        : params[i] == boolean.class || params[i] == Boolean.class ? Boolean.valueOf(String.valueOf(arg))
                        : params[i].isInstance(arg) ? arg : null;
            }
            return m.invoke(target, values);
        }
        throw new WXException("no method " + module + "." + method);
    }
}
