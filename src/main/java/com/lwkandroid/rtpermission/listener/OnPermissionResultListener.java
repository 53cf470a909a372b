package com.lwkandroid.rtpermission.listener;

/**
 * Hears how a runtime-permission request ended.
 */
public interface OnPermissionResultListener {

    /** Every permission asked for is held. */
    void onAllGranted(String[] allPermissions);

    /** These permissions were refused. */
    void onDenied(String[] deniedPermissions);
}
