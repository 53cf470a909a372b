/*
 * Returns the app's external cache directory from the given Context, marked as needing API level
 * 8.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;

import java.io.File;

public class ExternalCacheProvider {
    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
