package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Keeps the language the app shows ("language_COUNTRY", such as "zh_CN") and whether it follows
 * the system, and builds contexts whose resources use a given locale (API 24 and above).
 */
public class LocaleUtil {

    private static final String PREFS = "app_locale";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_FOLLOW_SYSTEM = "follow_system";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSavedLocale(Context context) {
        return prefs(context).getString(KEY_LOCALE, "");
    }

    public static String getSavedLanguage(Context context) {
        return getSavedLocale(context);
    }

    public static void saveLocale(Context context, String language, String country) {
        prefs(context).edit().putString(KEY_LOCALE, language + "_" + country).commit();
    }

    public static void setFollowSystem(Context context, boolean follow) {
        prefs(context).edit().putBoolean(KEY_FOLLOW_SYSTEM, follow).commit();
    }

    public static boolean isFollowSystem(Context context) {
        return prefs(context).getBoolean(KEY_FOLLOW_SYSTEM, true);
    }

    public static boolean isLocaleUninitialized(Context context) {
        return TextUtils.isEmpty(getSavedLocale(context));
    }

    /** True when the user picked a language of their own rather than following the system. */
    public static boolean hasCustomLocale(Context context) {
        return !isFollowSystem(context) && !isLocaleUninitialized(context);
    }

    public static boolean hasSavedLocale(Context context) {
        return hasCustomLocale(context);
    }

    public static boolean hasSavedLanguage(Context context) {
        return hasCustomLocale(context);
    }

    /**
     * True once after the system language changed while the app follows it and an account is
     * signed in: the new system language is saved, so the data kept in the old language is
     * refreshed a single time.
     */
    public static boolean needsLanguageReset(Context context) {
        // Only a signed-in account has data kept in a language.
        if (!isFollowSystem(context) || isLocaleUninitialized(context)
                || TextUtils.isEmpty(com.ralreno.oncon.data.AccountData.getInstance().getUsername())) {
            return false;
        }
        Locale system = systemLocale();
        String current = system.getLanguage() + "_" + system.getCountry();
        if (current.equals(getSavedLocale(context))) {
            return false;
        }
        saveLocale(context, system.getLanguage(), system.getCountry());
        return true;
    }

    /** "zh_CN" gives {"zh", "CN"}; a value without a country gives an empty country. */
    public static String[] splitLocale(String value) {
        String[] parts = value == null ? new String[0] : value.split("_");
        String language = parts.length > 0 ? parts[0] : "";
        String country = parts.length > 1 ? parts[1] : "";
        return new String[]{language, country};
    }

    public static Locale systemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (config.getLocales() != null && !config.getLocales().isEmpty()) {
            return config.getLocales().get(0);
        }
        return Locale.getDefault();
    }

    public static Context createLocaleContext(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /** A context in the saved language, or in the system's when the app follows the system. */
    public static Context createSavedLocaleContext(Context context) {
        if (isFollowSystem(context) || isLocaleUninitialized(context)) {
            return createDefaultLocaleContext(context);
        }
        String[] split = splitLocale(getSavedLocale(context));
        return createLocaleContext(context, split[0], split[1]);
    }

    public static Context createDefaultLocaleContext(Context context) {
        Locale system = systemLocale();
        return createLocaleContext(context, system.getLanguage(), system.getCountry());
    }

    public static Context createSystemLocaleContext(Context context) {
        return createDefaultLocaleContext(context);
    }

    public static Context getDefaultContext(Context context) {
        return createDefaultLocaleContext(context);
    }

    /** Applies the locale to the context's own resources and saves it. */
    @SuppressWarnings("deprecation")
    public static void updateLocale(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        resources.updateConfiguration(config, dm);
        saveLocale(context, language, country);
    }
}
