package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folder on the shared storage ("<storage>/<package>/data"; its parent also holds the
 * logs), created at start-up.
 */
public class AppDataHelper {

    /** Set once the helper has been made; its parent directory is the app's root folder. */
    public static String appDataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + AppConfig2.appDir + File.separator + "data";

    public AppDataHelper(Context context) {
        File root = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        File data = new File(root, "data");
        if (!data.isDirectory() && !data.mkdirs()) {
            // Shared storage not writable: keep the data in the app's private folder.
            data = new File(context.getFilesDir(), "data");
            data.mkdirs();
        }
        appDataPath = data.getAbsolutePath();
    }
}
