package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers app package downloads by url (kept in the "app_url_cache" preferences); an entry is
 * dropped once its download is finished or has failed.
 */
public class AppUrlCache {

    private final SharedPreferences prefs;

    public AppUrlCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_url_cache", Context.MODE_PRIVATE);
    }

    public void remove(String url) {
        if (url != null) {
            prefs.edit().remove(url).apply();
        }
    }

    /** The download of url is complete: its entry goes. */
    public void onDownloadFinished(String url) {
        remove(url);
    }

    /** Same as onDownloadFinished, as the app list names it. */
    public void removeAppNoti(String url) {
        remove(url);
    }
}
