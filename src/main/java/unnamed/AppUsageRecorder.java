/*
 * Stores, in the private "imcm" preferences, the time an app was last recorded as used, keyed by
 * user, app id and version, through one process-wide instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;

/**
 * 应用使用记录
 */
public class AppUsageRecorder {

    private static AppUsageRecorder instance = null;

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    private AppUsageRecorder(Context context){
        preferences = context.getSharedPreferences("imcm", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * The context of the first call picks the preferences file; contexts passed later are ignored.
     */
    public static AppUsageRecorder getInstance(Context context){
        if (instance == null) {
            instance = new AppUsageRecorder(context);
        }
        return instance;
    }

    /**
     *  按用户、应用id和版本缓存时间
     */
    public void record(PersonAppData app, long time) {

        // For user "u1", app_id 12 and app_version 3 the key is "u1_id12_ver3"; recording the same
        // app and version again overwrites the stored time.
        String key = AccountData.getInstance().getUsername() + "_id" + app.app_id + "_ver"
                + app.app_version;

        editor.putLong(key, time);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();

    }

}
