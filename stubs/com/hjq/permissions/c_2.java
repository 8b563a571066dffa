// Stand-in for XXPermissions' result callback (com.hjq.permissions, not served here; the app calls
// it under this shortened name). a: some permissions were denied, never = the system will not ask
// again; b: some were granted, all = every requested one.
package com.hjq.permissions;

import java.util.List;

public interface c_2 {
    void a(List<String> permissions, boolean never);

    void b(List<String> permissions, boolean all);
}
