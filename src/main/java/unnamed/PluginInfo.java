package unnamed;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

/**
 * A plugin apk known to the PluginManager: its package, version, activities and apk path.
 */
public class PluginInfo {
    public String packageName;
    public String versionName;
    public PackageInfo packageInfo;
    public ActivityInfo[] activities;
    public String apkPath;
}
