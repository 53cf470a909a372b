package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the package information (name, version, activities) of an apk file that is not installed.
 */
public class ApkParser {

    /** The apk's PackageInfo with its activities, or null when the file is no apk. */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null && info.applicationInfo != null) {
            info.applicationInfo.sourceDir = apkPath;
            info.applicationInfo.publicSourceDir = apkPath;
        }
        return info;
    }

    public static PackageInfo parsePackageInfo(Context context, String apkPath) {
        return getPackageInfo(context, apkPath);
    }
}
