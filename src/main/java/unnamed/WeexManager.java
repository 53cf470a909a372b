/*
 * Holds the app's single Weex manager, opens Weex pages and fragments through intents limited to
 * the app's own package, and builds the page fragment by reflection. init must supply the
 * Application first, because both open methods start activities from it.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

public class WeexManager {

    private static WeexManager instance;

    public static synchronized WeexManager getInstance() {
        if (instance == null) {
            try {
                // The instance is the reflectively loaded WeexManagerImpl; any failure is
                // swallowed, so getInstance returns null and tries again on the next call.
                instance = (WeexManager) Class.forName("unnamed.WeexManagerImpl").newInstance();
            } catch (Exception e) {
            }
        }
        return instance;
    }

    private Application application;

    public void init(Application application) {
        this.application = application;
    }

    /**
     * Returns null when WeexPageFragment cannot be loaded or cast.
     */
    public NetworkAwareFragment createFragment() {
        NetworkAwareFragment fragment = null;
        try {
            fragment = (NetworkAwareFragment) Class
                    .forName("unnamed.WeexPageFragment").newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public void openWeexPage(String url) {
        try {
            Intent intent = new Intent("com.taobao.android.intent.action.WEEX");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(application.getPackageName());
            intent.setData(Uri.parse(url));
            application.startActivity(intent);
        } catch (Exception e) {
            Logger.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }

    public void openWeexFragment(String url, String appid) {
        try {
            Intent intent = new Intent("com.taobao.android.intent.action.WEEXFRAGMENT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(application.getPackageName());
            // The url and appid travel as extras rather than as intent data, unlike in
            // openWeexPage.
            intent.putExtra("appid", appid);
            intent.putExtra("url", url);
            application.startActivity(intent);
        } catch (Exception e) {
            Logger.e(AppConfig2.logTag, e.getMessage(), e);
        }
    }
}
