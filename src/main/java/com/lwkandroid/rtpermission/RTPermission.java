/*
 * Gathers requested permission names into a PermissionOptions through the Builder, then launches
 * PermissionActivity from the caller's activity with those options and a result listener.
 */
package com.lwkandroid.rtpermission;

import android.app.Activity;

import com.lwkandroid.rtpermission.data.PermissionOptions;
import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;
import com.lwkandroid.rtpermission.ui.PermissionActivity;

public class RTPermission
{
    private PermissionOptions mOptions;

    private RTPermission(PermissionOptions options)
    {
        mOptions = options;
    }

    private void start(Activity activity, OnPermissionResultListener listener)
    {
        // The listener is handed over through a static setter rather than the launch call, and it
        // is set before the activity starts.
        PermissionActivity.setOnGrandResultListener(listener);
        PermissionActivity.start(activity, mOptions);
    }

    public static class Builder
    {
        private PermissionOptions mOptions;

        public Builder()
        {
            mOptions = new PermissionOptions();
        }

        public Builder permissions(String... permissions)
        {
            mOptions.setPermissions(permissions);
            return this;
        }

        /**
         * Each call wraps the same options object that the builder has been filling.
         */
        public void start(Activity activity, OnPermissionResultListener listener)
        {
            RTPermission rtPermission = new RTPermission(mOptions);
            rtPermission.start(activity, listener);
        }
    }
}
