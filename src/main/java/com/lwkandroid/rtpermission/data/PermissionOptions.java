package com.lwkandroid.rtpermission.data;

import java.io.Serializable;

/**
 * What a runtime-permission request asks for.
 */
public class PermissionOptions implements Serializable {

    private String[] permissions = new String[0];

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String... permissions) {
        this.permissions = permissions != null ? permissions : new String[0];
    }
}
