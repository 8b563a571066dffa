// Stand-in for XXPermissions' result callback (com.hjq.permissions, not served here). onDenied: some
// permissions were denied, never = the system will not ask again; onGranted: some were granted,
// all = every requested one.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onDenied(List<String> permissions, boolean never);

    void onGranted(List<String> permissions, boolean all);
}
