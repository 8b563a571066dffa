/*
 * Reports overlay permission: always true before Android M, and Settings.canDrawOverlays from M
 * onward.
 */
package info.quanovan.superdownload.ui.view.floatUtil;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatWindowUtils {

    /**
     * 是否有悬浮窗权限
     */
    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
