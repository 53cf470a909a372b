package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Versioned preference files, in the manner of SQLiteOpenHelper: the first open calls onCreate,
 * an open with a higher version than the stored one calls onUpgrade; the version is then saved.
 */
public abstract class SharedPreferenceOpenHelper {

    private static final String VERSION_KEY = "__pref_version__";

    private final Context context;
    private final String name;
    private final int version;
    private SharedPreferences preferences;

    public SharedPreferenceOpenHelper(Context context, String name, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public synchronized SharedPreferences getPreferences() {
        if (preferences != null) {
            return preferences;
        }
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int stored = prefs.getInt(VERSION_KEY, 0);
        if (stored == 0) {
            onCreate(prefs);
        } else if (stored < version) {
            onUpgrade(prefs, stored, version);
        }
        if (stored != version) {
            prefs.edit().putInt(VERSION_KEY, version).commit();
        }
        preferences = prefs;
        return prefs;
    }

    public abstract void onCreate(SharedPreferences prefs);

    public abstract void onUpgrade(SharedPreferences prefs, int oldVersion, int newVersion);
}
