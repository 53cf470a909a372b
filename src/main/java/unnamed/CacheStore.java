package unnamed;

import android.content.Context;

/**
 * The network state checks of NetworkInfoHelper under the name several screens use.
 */
public class CacheStore extends NetworkInfoHelper {

    public CacheStore(Context context) {
        super(context);
    }
}
