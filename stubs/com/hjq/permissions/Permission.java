// Stand-in for XXPermissions' permission constants (com.hjq.permissions, not served here): Group
// holds the permission groups, Group.STORAGE the storage group.
package com.hjq.permissions;

import android.Manifest;

public class Permission {
    public static class Group {
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
