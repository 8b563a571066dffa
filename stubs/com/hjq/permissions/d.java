// Stand-in for XXPermissions' permission constants (com.hjq.permissions, not served here; the app
// names them by these shortened names): a_2 is the group class, a_2.a the storage group.
package com.hjq.permissions;

import android.Manifest;

public class d {
    public static class a_2 {
        public static final String[] a = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
