package unnamed;

import android.content.Context;

/**
 * Network state checks of NetworkInfoHelper under the name that the music and conference screens
 * use.
 */
public class NetworkChecker extends NetworkInfoHelper {

    public NetworkChecker(Context context) {
        super(context);
    }

    /** True when any network interface is connected. */
    public boolean isNetworkAvailable() {
        return isAnyNetworkConnected();
    }
}
