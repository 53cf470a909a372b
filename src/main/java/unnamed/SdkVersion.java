package unnamed;

import android.os.Build;

/**
 * API等级
 */
class SdkVersion {
	/**
	 * The SDK level is read once when the class loads.
	 */
	private static final int SDK_INT = Build.VERSION.SDK_INT;
	
    /**
     * Checks whether the current SDK is at least <code>levelApi</code> level or not. 
     * @param levelApi
     * @return  <code>true</code> if the current SDK level is greater than or equal to <code>levelApi</code>.
     */
    public static final boolean isApiLevelAtLeast(int levelApi) {
        return SDK_INT >= levelApi;
    }
}
