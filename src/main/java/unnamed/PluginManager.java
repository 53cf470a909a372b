package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.ryg.dynamicload.internal.DLIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * The plugin apps (apks run inside this app): reads a plugin apk's package information and keeps
 * the plugins that were installed. Running a plugin's activities needs the dynamic loading host,
 * which is not part of this build: startPluginActivity says so and starts nothing.
 */
public class PluginManager {

    /** startPluginActivity results. */
    public static final int START_RESULT_SUCCESS = 0;
    public static final int START_RESULT_NO_PKG = 1;
    public static final int START_RESULT_NO_HOST = 2;

    private static PluginManager instance;

    private final Context context;
    private final Map<String, PluginInfo> byPath = new HashMap<String, PluginInfo>();
    private final Map<String, PluginInfo> installed = new HashMap<String, PluginInfo>();

    private PluginManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager(context);
        }
        return instance;
    }

    /** The plugin in the apk at path, or null when the file is no apk. */
    public synchronized PluginInfo loadApk(String apkPath) {
        PluginInfo info = byPath.get(apkPath);
        if (info != null) {
            return info;
        }
        PackageInfo packageInfo = ApkParser.getPackageInfo(context, apkPath);
        if (packageInfo == null) {
            return null;
        }
        info = new PluginInfo();
        info.packageName = packageInfo.packageName;
        info.versionName = packageInfo.versionName;
        info.packageInfo = packageInfo;
        info.activities = packageInfo.activities;
        info.apkPath = apkPath;
        byPath.put(apkPath, info);
        return info;
    }

    /** Marks the loaded plugin of packageName as installed. */
    public synchronized void loadPlugin(String packageName) {
        for (PluginInfo info : byPath.values()) {
            if (info.packageName.equals(packageName)) {
                installed.put(packageName, info);
            }
        }
    }

    public void installPlugin(String packageName) {
        loadPlugin(packageName);
    }

    public int startPluginActivity(Context from, DLIntent intent) {
        synchronized (this) {
            if (!installed.containsKey(intent.getPluginPackage()) && !hasLoaded(intent.getPluginPackage())) {
                return START_RESULT_NO_PKG;
            }
        }
        Toast.makeText(from, "插件应用无法在此运行", Toast.LENGTH_SHORT).show();
        return START_RESULT_NO_HOST;
    }

    private boolean hasLoaded(String packageName) {
        for (PluginInfo info : byPath.values()) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
