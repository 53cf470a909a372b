package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Xiaomi push client (MiPush is not available on this machine). It keeps the
 * app id and key it was registered with, but no push service answers, so no registration id is
 * ever handed out and the app stays on its own XMPP connection.
 */
public class XiaomiPush {

    private static final String PREFS = "xiaomi_push";

    public static void register(Context context, String appId, String appKey) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString("app_id", appId).putString("app_key", appKey).commit();
        MiPushLogger.log("register " + appId + ": no Xiaomi push service, no registration id");
    }

    public static void unregister(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        MiPushLogger.log("unregister");
    }

    /** The app id given to the last register, empty when unregistered. */
    public static String getAppId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("app_id", "");
    }
}
