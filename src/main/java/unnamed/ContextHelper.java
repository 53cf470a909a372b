package unnamed;

import android.content.Context;

/**
 * Keeps the application's base context from the moment it is attached, for code that runs before
 * MyApplication.onCreate has set the instance.
 */
public class ContextHelper {

    private static Context baseContext;

    public static void install(Context base) {
        baseContext = base;
    }

    public static Context getBaseContext() {
        return baseContext;
    }
}
