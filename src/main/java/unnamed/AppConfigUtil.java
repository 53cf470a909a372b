package unnamed;

import android.content.Context;

/**
 * A value of the app's configuration by name (for example "friendcircle.appid"): a system property
 * "oncon." + name, the manifest meta-data, or the "app_config" preferences, in that order; "" when
 * none holds it.
 */
public class AppConfigUtil {

    public static String getConfig(Context context, String name) {
        return AppConfig2.setting(name, "");
    }

    public static String getValue(Context context, String name) {
        return getConfig(context, name);
    }
}
