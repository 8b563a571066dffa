package info.quanovan.superdownload.util;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Initialises blankj's utilities (SPUtils, ColorUtils, AppUtils...). Their library normally does
 * it through a merged manifest provider, which this build has not.
 */
public class AppInitializer {

    private static Application application;

    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
        Utils.init(application);
    }

    /**
     * Called before a screen is created: makes sure the utilities are ready even when the process
     * started straight into that screen.
     */
    public static void init() {
        if (application == null) {
            application = (Application) AppContextHolder.getContext();
        }
        if (application != null) {
            Utils.init(application);
        }
    }
}
