package info.quanovan.superdownload.util;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Initialises blankj's utilities (SPUtils, ColorUtils, AppUtils...). Their library normally does
 * it through a merged manifest provider, which this build has not.
 */
public class AppInitializer {

    public static void init(Context context) {
        Utils.init((Application) context.getApplicationContext());
    }

    /**
     * Called before a screen is created: makes sure the utilities are ready even when the process
     * started straight into that screen.
     */
    public static void init() {
        init(AppContextHolder.getContext());
    }
}
