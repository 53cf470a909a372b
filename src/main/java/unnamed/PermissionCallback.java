/*
 * Callback receiving arrays of permission names, split between two outcome methods.
 */
package unnamed;

public interface PermissionCallback {
    void onPermissionGranted(String permission[]);

    void onDeined(String permission[]);
}
