package unnamed;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the shared (external) storage and of the app's internal storage, in bytes.
 */
public class StorageUtil {

    private static long available(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 when no shared storage is mounted. */
    public static long getExternalAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return available(Environment.getExternalStorageDirectory());
    }

    public static long getExternalFreeSpace() {
        return getExternalAvailableSize();
    }

    public static long getInternalAvailableSize() {
        return available(Environment.getDataDirectory());
    }

    public static long getInternalFreeSpace() {
        return getInternalAvailableSize();
    }
}
