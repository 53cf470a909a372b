/*
 * Wipes the app's web-related local storage. clearWebCaches resolves the cache directory and three
 * private directories named "webview", "cache" and "database", and passes each one that exists to
 * deleteRecursively. Below Lollipop it also clears cookies through the CookieManager from
 * com.tencent.smtt.sdk rather than android.webkit's. deleteRecursively removes children before
 * their parent, and clearCookies empties that same cookie store but leaves cookie acceptance
 * switched on.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.tencent.smtt.sdk.CookieManager;

import java.io.File;

public class CacheCleaner {

    public static void clearWebCaches(Context context) {
        File cacheDir = new File(context.getCacheDir().getAbsolutePath());
        Logger.info(AppConfig.logTag, "CacheDir path=" + context.getCacheDir().getAbsolutePath());
        // Context.getDir creates the directory if it is missing, and on disk its name carries an
        // app_ prefix. The exists check below therefore finds it, and the whole tree is deleted,
        // including the directory itself.
        File webviewCacheDir = new File(context.getDir("webview", 0).getAbsolutePath());
        Logger.info(AppConfig.logTag, "webviewCacheDir path=" + context.getDir("webview", 0).getAbsolutePath());
        File webviewCacheDir2 = new File(context.getDir("cache", 0).getAbsolutePath());
        Logger.info(AppConfig.logTag, "webviewCacheDir path=" + context.getDir("cache", 0).getAbsolutePath());
        File webviewdatabaseCacheDir = new File(context.getDir("database", 0).getAbsolutePath());
        Logger.info(AppConfig.logTag, "webviewCacheDir path=" + context.getDir("database", 0).getAbsolutePath());

        if (webviewCacheDir.exists()) {
            deleteRecursively(webviewCacheDir);
        }
        if (cacheDir.exists()) {
            deleteRecursively(cacheDir);
        }
        // 删除webview 缓存目录
        if (webviewCacheDir2.exists()) {
            deleteRecursively(webviewCacheDir2);
        }

        // 删除webview 本地webview数据库目录
        if (webviewdatabaseCacheDir.exists()) {
            deleteRecursively(webviewdatabaseCacheDir);
        }

        // Cookies are cleared here only below API 21; on later releases this method leaves them in
        // place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }

    }

    /**
     * Deletes depth-first: a directory is emptied by recursive calls before its own delete,
     * because File.delete only removes empty directories. Delete results are not checked, so
     * anything that cannot be removed stays without notice.
     */
    public static void deleteRecursively(File file) {
        Logger.debug(AppConfig.logTag, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            file.delete();
        } else {
            Logger.info(AppConfig.logTag, "delete file no exists " + file.getAbsolutePath());
        }
    }


    /**
     * Removes session cookies, then all cookies, and then turns acceptance back on so later pages
     * can store cookies again.
     */
    public static void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setAcceptCookie(true);
    }
}
